/*
 * Stand-in for the 7moor customer-service chat SDK (com.moor.imkf); see IMChatManager.
 */
package com.moor.imkf.model.entity;

/** A quick button of the chat's bottom list. */
public class FlowBean {
    private String button;
    private String text;

    public void setButton(String button) {
        this.button = button;
    }

    public void setText(String text) {
        this.text = text;
    }
}

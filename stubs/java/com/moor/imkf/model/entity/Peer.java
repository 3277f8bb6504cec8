/*
 * Stand-in for the 7moor customer-service chat SDK (com.moor.imkf); see IMChatManager.
 */
package com.moor.imkf.model.entity;

/** A skill group the user can chat with. */
public class Peer {
    private String id;

    public Peer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

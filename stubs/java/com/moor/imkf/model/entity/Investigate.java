/*
 * Stand-in for the 7moor customer-service chat SDK (com.moor.imkf); see IMChatManager.
 */
package com.moor.imkf.model.entity;

import java.util.List;

/** One answer of the satisfaction survey, with the reasons the user may tick for it. */
public class Investigate {
    public String name;
    public String value;
    public List<String> reason;

    public Investigate(String name, String value, List<String> reason) {
        this.name = name;
        this.value = value;
        this.reason = reason;
    }
}

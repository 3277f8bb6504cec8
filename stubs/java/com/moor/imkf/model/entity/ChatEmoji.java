/*
 * Stand-in for the 7moor customer-service chat SDK (com.moor.imkf); see IMChatManager.
 */
package com.moor.imkf.model.entity;

public class ChatEmoji {
    private int id;
    private String character;

    public ChatEmoji(int id, String character) {
        this.id = id;
        this.character = character;
    }

    public int getId() {
        return id;
    }

    public String getCharacter() {
        return character;
    }
}

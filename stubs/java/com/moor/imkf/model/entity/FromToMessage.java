/*
 * Stand-in for the 7moor customer-service chat SDK (com.moor.imkf); see IMChatManager.
 */
package com.moor.imkf.model.entity;

/** One chat message. userType "0" is the user, "1" an agent. */
public class FromToMessage {
    public static final String MSG_TYPE_TEXT = "0";
    public static final String MSG_TYPE_IMAGE = "1";
    public static final String MSG_TYPE_FILE = "4";

    public String userType;
    public String message;
    public String msgType;
    public long when;
    public String sessionId;
    public String tonotify;
    public String type;
    public String from;
    public String cardInfo;
    /** "sending", then "true" once sent. */
    public String sendState;
    public String filePath;
    public String fileName;
    public String fileSize;
}

/*
 * Stand-in for the 7moor chat SDK's IMMessage (see IMChatManager): builds the user's outgoing
 * messages.
 */
package com.moor.imkf;

import com.moor.imkf.model.entity.FromToMessage;

public class IMMessage {

    private static FromToMessage create(String msgType, String text) {
        FromToMessage m = new FromToMessage();
        m.userType = "0";
        m.msgType = msgType;
        m.message = text;
        m.when = System.currentTimeMillis();
        m.sessionId = IMChat.getInstance().getSessionId();
        m.tonotify = IMChat.getInstance().get_id();
        m.from = IMChat.getInstance().get_id();
        m.type = "User";
        m.sendState = "sending";
        return m;
    }

    public static FromToMessage createTxtMessage(String text) {
        return create(FromToMessage.MSG_TYPE_TEXT, text);
    }

    public static FromToMessage createImageMessage(String filePath) {
        FromToMessage m = create(FromToMessage.MSG_TYPE_IMAGE, "");
        m.filePath = filePath;
        m.fileName = filePath == null ? "" : filePath.substring(filePath.lastIndexOf("/") + 1);
        return m;
    }

    public static FromToMessage createFileMessage(String filePath, String fileName, String fileSize) {
        FromToMessage m = create(FromToMessage.MSG_TYPE_FILE, "");
        m.filePath = filePath;
        m.fileName = fileName;
        m.fileSize = fileSize;
        return m;
    }
}

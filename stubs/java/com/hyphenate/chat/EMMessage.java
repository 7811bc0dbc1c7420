// Stand-in for the Hyphenate chat SDK's EMMessage: one chat message held in memory.
package com.hyphenate.chat;

public class EMMessage {

    public enum Direct { SEND, RECEIVE }

    String from;
    String to;
    long msgTime;
    boolean unread;
    Direct direct;
    private final EMMessageBody body;

    private EMMessage(EMMessageBody body) {
        this.body = body;
    }

    /** A text message from the current user to toChatUsername. */
    public static EMMessage createTxtSendMessage(String content, String toChatUsername) {
        EMMessage msg = new EMMessage(new EMTextMessageBody(content));
        msg.from = EMClient.getInstance().getCurrentUser();
        msg.to = toChatUsername;
        msg.direct = Direct.SEND;
        msg.msgTime = System.currentTimeMillis();
        return msg;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public boolean isUnread() {
        return unread;
    }

    public Direct direct() {
        return direct;
    }
}

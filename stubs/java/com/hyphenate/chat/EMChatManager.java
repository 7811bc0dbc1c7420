// Stand-in for the Hyphenate chat SDK's EMChatManager: conversations and message listeners kept
// in memory; sending stores the message locally (no server).
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    /** Nothing to load: the conversations live in memory. */
    public void loadAllConversations() {
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }

    /** The conversation with username, or null when there is none. */
    public EMConversation getConversation(String username) {
        return conversations.get(username);
    }

    public EMConversation getConversation(String username, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** Stores msg (from the current user, read) in the conversation with msg.getTo() and reports it delivered. */
    public void sendMessage(EMMessage msg) {
        msg.from = EMClient.getInstance().getCurrentUser();
        msg.direct = EMMessage.Direct.SEND;
        msg.unread = false;
        msg.msgTime = System.currentTimeMillis();
        getConversation(msg.getTo(), true).messages.add(msg);
        List<EMMessage> delivered = Collections.singletonList(msg);
        for (EMMessageListener listener : listeners) {
            listener.onMessageDelivered(delivered);
        }
    }
}

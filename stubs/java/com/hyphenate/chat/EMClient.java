// Stand-in for the Hyphenate chat SDK's EMClient: a local, in-memory chat client (no server).
// It keeps the logged-in user and hands out the managers; callbacks run on the calling thread.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMPushManager pushManager = new EMPushManager();
    private String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** An empty user or password is refused through onError; otherwise user is logged in. */
    public void login(String user, String pwd, EMCallBack callback) {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            callback.onError(1, "empty username or password");
            return;
        }
        currentUser = user;
        callback.onSuccess();
    }

    /** Forgets the current user (the conversations stay); cb may be null. */
    public void logout(boolean unbindToken, EMCallBack cb) {
        currentUser = null;
        if (cb != null) {
            cb.onSuccess();
        }
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** Accepted: the local stand-in shows no nicknames. */
    public boolean updateCurrentUserNick(String nick) {
        return true;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }
}

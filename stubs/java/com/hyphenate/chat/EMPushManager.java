// Stand-in for the Hyphenate chat SDK's EMPushManager: there is no push service here.
package com.hyphenate.chat;

public class EMPushManager {

    EMPushManager() {
    }

    /** Accepted and ignored: no push notifications are shown by the local stand-in. */
    public boolean updatePushNickname(String nickname) {
        return true;
    }
}

// Stand-in for the Hyphenate chat SDK's EMContactManager: the local chat stand-in has no
// contact events.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;

public class EMContactManager {

    EMContactManager() {
    }

    /** No contact ever changes here, so the listener is never called. */
    public void setContactListener(EMContactListener listener) {
    }
}

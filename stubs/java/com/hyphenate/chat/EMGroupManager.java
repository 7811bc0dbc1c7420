// Stand-in for the Hyphenate chat SDK's EMGroupManager: the local chat stand-in has no groups.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;

public class EMGroupManager {

    EMGroupManager() {
    }

    /** Nothing to load: there are no groups. */
    public void loadAllGroups() {
    }

    /** No group ever changes here, so the listener is never called. */
    public void addGroupChangeListener(EMGroupChangeListener listener) {
    }
}

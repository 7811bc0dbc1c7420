// Stand-in for the Hyphenate chat SDK's EMGroupChangeListener: group changes (the local chat
// stand-in has none to report).
package com.hyphenate;

public interface EMGroupChangeListener {

    void onGroupDestroyed(String groupId, String groupName);
}

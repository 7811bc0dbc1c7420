// Stand-in for the Hyphenate chat SDK's EMContactListener: contact changes (the local chat
// stand-in has none to report).
package com.hyphenate;

public interface EMContactListener {

    void onContactAdded(String username);

    void onContactDeleted(String username);
}

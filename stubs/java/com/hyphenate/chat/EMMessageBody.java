// Stand-in for the Hyphenate chat SDK's EMMessageBody: the content of a chat message.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}

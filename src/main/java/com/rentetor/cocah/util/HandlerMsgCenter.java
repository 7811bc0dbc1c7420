/*
 * Process-wide registry that maps string tags to Handlers, so a sender can post a Message to a
 * receiver it holds no reference to. getInstance lazily creates the single instance. addHashMap
 * stores or replaces the handler for a tag, and send hands the message to that handler.
 */
package com.rentetor.cocah.util;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/**
 * 按标签登记Handler并转发消息
 */
public class HandlerMsgCenter {

    private static HandlerMsgCenter instance;
    /**
     * Holds one handler per tag; a later registration under the same tag overwrites the earlier
     * one.
     */
    private HashMap<String, Handler> handlerMap = new HashMap<String, Handler>();

    public static synchronized HandlerMsgCenter getInstance() {
        if (instance == null) {
            instance = new HandlerMsgCenter();
        }
        return instance;
    }

    public void addHashMap(String tag, Handler handler) {
        handlerMap.put(tag, handler);
    }

    /**
     * 没有该标签的Handler时不发送
     */
    public void send(String tag, Message msg) {
        Handler handler = handlerMap.get(tag);
        if (handler != null) {
            // sendMessage queues the message on the handler's Looper, so handleMessage runs later
            // on that thread, not inside send.
            handler.sendMessage(msg);
        }
    }
}

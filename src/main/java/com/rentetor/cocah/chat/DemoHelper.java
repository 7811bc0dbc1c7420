/*
 * Process-wide helper around the chat SDK client. It keeps the current chat user name, turns group
 * and contact events into local broadcasts, caches nicknames and avatars fetched from the server
 * by phone number, and posts a status-bar notice for new messages. The inner UserProfileManager
 * and Notifier belong to the single instance and read its state: the profile manager looks up
 * currentUserName, and the notifier names the sender through getUserNick. So setCurrentUserName
 * should come before asyncGetCurrentUserInfo, and a nickname only appears once setUserInforByHttp
 * has finished for that phone.
 */
package com.rentetor.cocah.chat;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.rentetor.cocah.R;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.dto.User;
import com.rentetor.cocah.model.net.FinalHttpFactory;
import com.rentetor.cocah.model.net.NetUtil;
import com.rentetor.cocah.util.StrParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 聊天帮助类：当前聊天用户、联系人/群组变化广播、聊天对象的昵称头像、新消息通知
 */
public class DemoHelper {

    private static DemoHelper instance;

    private String currentUserName;
    private boolean listenerRegistered = false;
    private UserProfileManager userProfileManager = new UserProfileManager();
    private Notifier notifier = new Notifier();
    /** 前台的Activity，最近的在前 */
    private List<Activity> activityList = new ArrayList<Activity>();
    /** 聊天用户（手机号）的昵称和头像，供聊天界面显示 */
    private Map<String, User> userInfors = new HashMap<String, User>();

    private DemoHelper() {
    }

    /**
     * Synchronized so two threads cannot each create an instance on first use.
     */
    public synchronized static DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public void setCurrentUserName(String username) {
        this.currentUserName = username;
    }

    /**
     * 联系人、群组变化转为本地广播"action_contact_changed"/"action_group_changed"（只注册一次）
     */
    public void registerGroupAndContactListener() {
        // Stops the listeners from being added twice, which would send two broadcasts for one
        // event.
        if (listenerRegistered) {
            return;
        }
        EMClient.getInstance().groupManager().addGroupChangeListener(new EMGroupChangeListener() {
            @Override
            public void onGroupDestroyed(String groupId, String groupName) {
                sendBroadcast("action_group_changed");
            }
        });
        EMClient.getInstance().contactManager().setContactListener(new EMContactListener() {
            @Override
            public void onContactAdded(String username) {
                sendBroadcast("action_contact_changed");
            }

            @Override
            public void onContactDeleted(String username) {
                sendBroadcast("action_contact_changed");
            }
        });
        listenerRegistered = true;
    }

    private void sendBroadcast(String action) {
        // Needs ProjectApplication.onCreate to have run; only receivers registered with
        // LocalBroadcastManager in this process get these intents.
        LocalBroadcastManager.getInstance(ProjectApplication.getInstance()).sendBroadcast(new Intent(action));
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    /**
     * 退出聊天，成功后清除当前用户名；callback可为null
     */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Cleared only on success; a failed logout leaves the name in place.
                currentUserName = null;
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });
    }

    public void pushActivity(Activity activity) {
        // An activity already in the list is skipped, so pushing it again does not move it to the
        // front.
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    public Notifier getNotifier() {
        return notifier;
    }

    /**
     * 从服务器取该用户（手机号）的昵称和头像，保存起来供聊天界面使用
     */
    public void setUserInforByHttp(final String phone) {
        // An empty phone sends no request and leaves the map unchanged.
        if (!StrParseUtil.NotEmpty(phone)) {
            return;
        }
        AjaxParams params = new AjaxParams();
        params.put("phone", phone);
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.GET_USER_INFO, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                // A reply with a false status or no user leaves any earlier entry as it was, and a
                // new user replaces it. The key is the phone passed in, not the User's own phone
                // field.
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                if (NetUtil.getStatus(jsonObject)) {
                    User user = NetUtil.getData(jsonObject, User.class);
                    if (user != null) {
                        userInfors.put(phone, user);
                    }
                }
            }
        });
    }

    /** 该用户的昵称，没有时为用户名（手机号） */
    public String getUserNick(String username) {
        User user = userInfors.get(username);
        // Falls back when nothing is cached or the nickname is empty: a phone with the cached
        // nickname "Coach A" shows "Coach A", and otherwise the phone itself is shown.
        if (user != null && StrParseUtil.NotEmpty(user.getNickname())) {
            return user.getNickname();
        }
        return username;
    }

    public class UserProfileManager {
        /** 从服务器取当前用户的昵称和头像，与其他聊天用户的资料保存在一起 */
        public void asyncGetCurrentUserInfo() {
            // Uses whatever name was last set; the result goes into the same map as other users,
            // keyed by that name.
            setUserInforByHttp(currentUserName);
        }
    }

    public class Notifier {
        /**
         * One fixed id, so each new message notice replaces the previous one instead of stacking.
         */
        private static final String CHANNEL_ID = "chat_message";
        private static final int NOTIFY_ID = 341;

        /** 新消息的状态栏通知：发送人和消息内容 */
        public void onNewMsg(EMMessage message) {
            Context context = ProjectApplication.getInstance();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists changes nothing, so repeating this on
                // every message still leaves one channel.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息",
                        NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            // Expects a text message, since the body is cast to a text body; the sender shows by
            // nickname when one is cached.
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(getUserNick(message.getFrom()) + "：" + ((EMTextMessageBody) message.getBody()).getMessage())
                    .setAutoCancel(true);
            manager.notify(NOTIFY_ID, builder.build());
        }
    }
}

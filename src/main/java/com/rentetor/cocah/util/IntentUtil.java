/*
 * Starts activities. One overload starts from the Application context with FLAG_ACTIVITY_NEW_TASK,
 * so callers need no Activity; the other two start from the given context without changes.
 */
package com.rentetor.cocah.util;

import android.content.Context;
import android.content.Intent;

import com.rentetor.cocah.fragments.ProjectApplication;

/**
 * 页面跳转
 */
public class IntentUtil {

    /**
     * 从Application启动，需要FLAG_ACTIVITY_NEW_TASK
     */
    public static void startIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ProjectApplication.getInstance().startActivity(intent);
    }

    public static void startIntent(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /**
     * No flags are added, so with a non-Activity context the intent must already carry NEW_TASK.
     */
    public static void startIntent(Context context, Intent intent) {
        context.startActivity(intent);
    }
}

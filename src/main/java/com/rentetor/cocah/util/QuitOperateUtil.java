/*
 * Double-back to exit: the first press records the time and shows a toast, and a second press
 * within 2000 ms calls finishAffinity. Presses at 10000 ms and 11500 ms exit, while presses at
 * 10000 ms and 12500 ms only restart the window.
 */
package com.rentetor.cocah.util;

import android.app.Activity;
import android.os.SystemClock;

/**
 * 2秒内按两次返回键退出程序
 */
public class QuitOperateUtil {

    private static long lastPressTime = -1;

    public static void quitProgram(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        if (lastPressTime != -1 && now - lastPressTime <= 2000) {
            lastPressTime = -1;
            activity.finishAffinity();
        } else {
            lastPressTime = now;
            ToastUtil.showToast("再按一次退出程序");
        }
    }
}

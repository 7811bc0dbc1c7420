/*
 * Checks mainland mobile numbers and opens the system dialer with a number filled in; ACTION_DIAL
 * only fills the number, so the user still presses call.
 */
package com.rentetor.cocah.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 手机号校验与拨号
 */
public class CallPhoneUtil {

    /**
     * 大陆手机号：1开头的11位数字
     */
    public static boolean isMobileNO(String mobile) {
        // matches needs the whole string to fit, so "12345678901" passes while a 10-digit string
        // fails.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /**
     * 打开拨号盘
     */
    public static void keyboardcall(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets a non-Activity context start the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

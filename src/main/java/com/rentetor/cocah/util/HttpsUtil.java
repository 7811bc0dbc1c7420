/*
 * Reports whether the device has an active network that is connected, using ConnectivityManager.
 */
package com.rentetor.cocah.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class HttpsUtil {

    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; being connected does not prove
        // the internet is reachable.
        return info != null && info.isConnected();
    }
}

// Stand-in for the Umeng analytics SDK's MobclickAgent: page-time hooks that record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

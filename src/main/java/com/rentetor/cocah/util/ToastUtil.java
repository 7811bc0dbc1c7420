package com.rentetor.cocah.util;

import android.widget.Toast;

import com.rentetor.cocah.fragments.ProjectApplication;

/**
 * Toast提示
 */
public class ToastUtil {

    public static void showToast(String msg) {
        Toast.makeText(ProjectApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}

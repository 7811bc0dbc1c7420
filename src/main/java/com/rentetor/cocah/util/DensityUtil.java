/*
 * Converts dp to pixels with the application's display density and rounds to the nearest pixel:
 * 3dp at density 1.5 gives (int)(4.5 + 0.5) = 5.
 */
package com.rentetor.cocah.util;

import com.rentetor.cocah.fragments.ProjectApplication;

/**
 * 尺寸转换
 */
public class DensityUtil {

    public static int dip2px(float dpValue) {
        float scale = ProjectApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

/*
 * Draws a numeric grade as five star characters in a ViewGroup, filled stars first.
 */
package com.rentetor.cocah.util;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 评分显示为五颗星
 */
public class ViewFixUtil {

    /**
     * @param view  放星星的布局(LinearLayout)
     * @param grade 分数，空或非数字时为0颗
     * @param text  调用方都传""，不显示
     */
    public static void setGrade(View view, String grade, String text) {
        ViewGroup layout = (ViewGroup) view;
        // The old stars are removed first, so calling again on the same layout does not add a
        // second row.
        layout.removeAllViews();
        int stars = 0;
        try {
            // Rounds to the nearest whole star: "3.5" gives 4 and "3.4" gives 3. Grades above 5
            // still show five filled stars, and negative grades show none.
            stars = Math.round(Float.parseFloat(grade));
        } catch (NumberFormatException e) {
            stars = 0;
        }
        for (int i = 0; i < 5; i++) {
            TextView star = new TextView(view.getContext());
            star.setText(i < stars ? "★" : "☆");
            star.setTextColor(Color.parseColor("#faa24b"));
            layout.addView(star);
        }
    }
}

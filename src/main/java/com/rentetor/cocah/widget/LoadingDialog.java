/*
 * Plain Dialog without a title that shows an indeterminate ProgressBar above a centred message,
 * built in code rather than from a layout. setText changes the message and can be called before or
 * after show.
 */
package com.rentetor.cocah.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载框：进度圈加文字
 */
public class LoadingDialog extends Dialog {

    private TextView textView;

    public LoadingDialog(Context context) {
        super(context);
        // Has to come before setContentView below, because a window feature requested after
        // content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 20dp converted to pixels and truncated: at density 2.0 the padding is 40px on every
        // side.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView);
        setContentView(layout);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}

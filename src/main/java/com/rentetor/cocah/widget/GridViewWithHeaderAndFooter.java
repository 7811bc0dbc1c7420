/*
 * Subclass of the in.srain.cube header-and-footer GridView under the app's own package. It changes
 * no behaviour and only forwards the three standard View constructors, so it can be created in
 * code or inflated from XML.
 */
package com.rentetor.cocah.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可加头尾的GridView（in.srain.cube的GridViewWithHeaderAndFooter）
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

/*
 * ViewPager subclass with only the code and XML-inflation constructors; it behaves as a plain
 * ViewPager.
 */
package com.rentetor.cocah.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片浏览用的ViewPager
 */
public class MyJazzyViewPager extends ViewPager {

    public MyJazzyViewPager(Context context) {
        super(context);
    }

    public MyJazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

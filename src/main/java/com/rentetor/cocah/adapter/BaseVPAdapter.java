/*
 * Base for ViewPager adapters whose page count follows mList and whose page keys are the page
 * views themselves; subclasses create and add the views in instantiateItem.
 */
package com.rentetor.cocah.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager适配器基类，viewList按位置保存页面
 */
public abstract class BaseVPAdapter extends PagerAdapter {

    protected ArrayList mList;
    protected Context mContext;
    /**
     * Sized once from the list length in the constructor, so it does not grow if mList grows
     * later.
     */
    protected View[] viewList;

    public BaseVPAdapter(ArrayList mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
        viewList = new View[mList.size()];
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the added view as its key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

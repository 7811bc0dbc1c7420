/*
 * Feeds a ViewPager with fragments from a list the caller supplies; page n is the fragment at list
 * index n.
 */
package com.rentetor.cocah.ui.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器：第position页是列表中的第position个Fragment
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mList;

    public PagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        // The list is kept by reference, so later changes the caller makes to it change what
        // getItem and getCount return.
        this.mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }
}

/*
 * Shared base for list adapters that show a caller-supplied List. Count, item lookup and ids all
 * read mList directly, and subclasses supply getView and finish their image options from the
 * shared builder.
 */
package com.rentetor.cocah.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 列表适配器基类
 */
public abstract class BaseListAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied, so a caller that changes this list must call
     * notifyDataSetChanged itself.
     */
    protected List mList;
    protected Context mContext;
    /**
     * 子类在此基础上生成options
     */
    protected DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true);
    protected DisplayImageOptions options;

    public BaseListAdapter(List mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
    }

    public List getData() {
        return mList;
    }

    /**
     * 清空数据，调用方随后notifyDataSetChanged
     */
    public void clean() {
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list is
        // reordered.
        return position;
    }
}

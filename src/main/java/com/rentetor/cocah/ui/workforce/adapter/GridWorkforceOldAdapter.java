package com.rentetor.cocah.ui.workforce.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentetor.cocah.model.dto.WorkforcetrditionDto;

import java.util.List;

/**
 * 传统排班：每格一个时段名称和它的状态，格子与按时段排班相同
 */
public class GridWorkforceOldAdapter extends BaseAdapter {

    private Context mContext;
    private List<WorkforcetrditionDto> mList;

    public GridWorkforceOldAdapter(Context context, List<WorkforcetrditionDto> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setData(List<WorkforcetrditionDto> list) {
        this.mList = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkforcetrditionDto dto = mList.get(position);
        return GridWorkforceNewAdapter.bindCell(mContext, convertView, dto.getName(), dto.getStatus());
    }
}

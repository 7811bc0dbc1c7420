/*
 * Grid adapter for named schedule slots. It labels each cell with the slot's name and leaves all
 * drawing to GridWorkforceNewAdapter.bindCell, so status words and colours match the hourly grid.
 */
package com.rentetor.cocah.ui.workforce.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rentetor.cocah.adapter.BaseListAdapter;
import com.rentetor.cocah.model.dto.WorkforcetrditionDto;

import java.util.List;

/**
 * 传统排班：每格一个时段名称和它的状态，格子与按时段排班相同
 */
public class GridWorkforceOldAdapter extends BaseListAdapter {

    public GridWorkforceOldAdapter(Context context, List<WorkforcetrditionDto> list) {
        super(list, context);
    }

    public void setData(List<WorkforcetrditionDto> list) {
        // Swaps only the list reference; a redraw needs notifyDataSetChanged.
        this.mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkforcetrditionDto dto = (WorkforcetrditionDto) mList.get(position);
        return GridWorkforceNewAdapter.bindCell(mContext, convertView, dto.getName(), dto.getStatus());
    }
}

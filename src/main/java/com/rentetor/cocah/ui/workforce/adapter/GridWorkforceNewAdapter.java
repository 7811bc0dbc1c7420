/*
 * Grid adapter for hourly schedule slots: each WorkforcetimeDto becomes a cell labelled with its
 * hour plus ":00" and coloured by its status. The static bindCell does the inflating, labelling
 * and colouring. GridWorkforceOldAdapter calls it too, so both schedule grids look alike. setData
 * swaps the backing list.
 */
package com.rentetor.cocah.ui.workforce.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentetor.cocah.R;
import com.rentetor.cocah.adapter.BaseListAdapter;
import com.rentetor.cocah.adapter.ViewHolder;
import com.rentetor.cocah.model.dto.WorkforcetimeDto;

import java.util.List;

/**
 * 按时段排班：每格一个整点时段（如"8:00"）和它的状态
 */
public class GridWorkforceNewAdapter extends BaseListAdapter {

    public GridWorkforceNewAdapter(Context context, List<WorkforcetimeDto> list) {
        super(list, context);
    }

    public void setData(List<WorkforcetimeDto> list) {
        // Replaces only the list reference; the grid redraws only after the caller calls
        // notifyDataSetChanged.
        this.mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkforcetimeDto dto = (WorkforcetimeDto) mList.get(position);
        // An hour of 8 gives the label "8:00".
        return bindCell(mContext, convertView, dto.getHour() + ":00", dto.getStatus());
    }

    /**
     * Fills one grid cell (also used by GridWorkforceOldAdapter): the slot's label, a short word
     * for its status (1 open, 2 booked, 3 past, 4 closed) and that status's background colour.
     */
    static View bindCell(Context context, View convertView, String label, int status) {
        if (convertView == null) {
            // A recycled cell skips inflation; the label, the state and the background are all set
            // again below, so the cell shows no stale state.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_workforce_grid, null);
        }
        TextView tv_workforce_name = ViewHolder.get(convertView, R.id.tv_workforce_name);
        TextView tv_workforce_state = ViewHolder.get(convertView, R.id.tv_workforce_state);
        tv_workforce_name.setText(label);
        int color;
        String state;
        switch (status) {
            case 1:
                state = "可预约";
                // color holds a colour resource id, which is turned into an actual colour only at
                // setBackgroundColor.
                color = R.color.workforce_open;
                break;
            case 2:
                state = "已预约";
                color = R.color.workforce_booked;
                break;
            case 3:
                state = "已过期";
                color = R.color.workforce_past;
                break;
            // Any status other than 1 to 3, such as 4, 0 or an unknown value, is shown as closed.
            default:
                state = "已关闭";
                color = R.color.workforce_closed;
                break;
        }
        tv_workforce_state.setText(state);
        // The resolved colour fills the whole cell background.
        convertView.setBackgroundColor(context.getResources().getColor(color));
        return convertView;
    }
}

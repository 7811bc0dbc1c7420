/*
 * Lists the coach's past orders by posting the coach id, status "2" and the current page to
 * ORDER_LIST through BaseListFragment.postList. The base class reports back through callSuccess or
 * callFail. A failure shows the blank-state layout of this fragment's own view, and tapping it
 * reloads. A success hides that layout and passes the JSON to setData as a list of OrderListDto.
 * Tapping a row opens OrderDetailActivty with that order's id.
 */
package com.rentetor.cocah.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rentetor.cocah.R;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.dto.OrderListDto;
import com.rentetor.cocah.model.net.FinalHttpFactory;
import com.rentetor.cocah.ui.Base.BaseListFragment;
import com.rentetor.cocah.ui.order.adapter.OrderListAdapter;
import com.rentetor.cocah.util.IntentUtil;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class OrderHistoryFragment extends BaseListFragment implements AdapterView.OnItemClickListener {
    private RelativeLayout relativeLayout;
    private TextView tv_blank;

    public OrderHistoryFragment() {
        super(R.layout.frg_order_history, false);
    }

    @Override
    protected void initView(Bundle instance) {
        super.initView(instance);
        // Both views are looked up in the fragment's own layout, which must contain them or the
        // listener line below fails.
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relat_blank_bg);
        tv_blank = (TextView) rootView.findViewById(R.id.tv_blank_msg);


        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads with isShow true, the same flag the first load uses.
                requestList(true);
            }
        });
    }

    @Override
    public void initUploadView() {
        // The adapter starts empty and the first page is requested right after the list is wired.
        adapter = new OrderListAdapter(new ArrayList(), getActivity());
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        requestList(true);

    }

    @Override
    protected void requestList(boolean isShow) {
        AjaxParams params = new AjaxParams();
        // Requires ProjectApplication.getUserData() to be non-null; there is no guard here.
        params.put("coachid", ProjectApplication.getUserData().getId());
        params.put("status", "2");
        // pageIndex belongs to the base class, which decides which page this request fetches.
        params.put("page", String.valueOf(pageIndex));
        postList(params, FinalHttpFactory.ORDER_LIST, isShow);
    }

    @Override
    protected void callSuccess(JSONObject jsonObject) {
        relativeLayout.setVisibility(View.GONE);
        setData(jsonObject, new TypeToken<ArrayList<OrderListDto>>() {
        }.getType());
    }

    @Override
    protected void callFail(Throwable t, int errorNo, String strMsg) {
        relativeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), OrderDetailActivty.class);
        // Rows are cast to OrderListDto, matching the type setData was given.
        intent.putExtra("orderId", ((OrderListDto) adapter.getItem(position)).getId());
        IntentUtil.startIntent(intent);
    }
}

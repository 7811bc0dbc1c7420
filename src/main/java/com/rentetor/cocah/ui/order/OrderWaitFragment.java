/*
 * Lists the signed-in coach's orders with status 1, requesting page pageIndex of the order list.
 * initUploadView builds the adapter, attaches the row listener and sends the first request. The
 * overridden callSuccess hides the blank overlay and parses the reply into OrderListDto rows
 * through setData. callFail shows the overlay, and tapping it calls requestList again. Tapping a
 * row opens the detail screen with that order's id.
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
import com.rentetor.cocah.util.LogUtil;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * @ClassName: OrderWaitFragment
 * @Description: 待确定
 */
public class OrderWaitFragment extends BaseListFragment implements
        AdapterView.OnItemClickListener {
    private RelativeLayout relativeLayout;
    private TextView tv_blank;
    /**
     * Passes this tab's layout and false to the base fragment, which supplies lv, adapter,
     * pageIndex and rootView.
     */
    public OrderWaitFragment() {
        super(R.layout.frg_order_wait, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The base setup runs first, and rootView is read only after it.
        super.initView(savedInstanceState);
        // The blank views are looked up in this fragment's own layout, so each tab has its own.
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relat_blank_bg);
        tv_blank = (TextView) rootView.findViewById(R.id.tv_blank_msg);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestList(true);
            }
        });
    }

    @Override
    public void initUploadView() {
        adapter = new OrderListAdapter(new ArrayList<OrderListDto>(),getActivity());
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // The first load is sent only after the adapter is attached, so the reply has a list to
        // fill.
        requestList(true);
    }

    @Override
    protected void requestList(boolean isShow) {
        AjaxParams params = new AjaxParams();
        params.put("coachid", ProjectApplication.getUserData().getId());
        // Status "1" limits the list to paid orders, as the adapter labels status 1.
        params.put("status", "1");
        params.put("page", String.valueOf(pageIndex));
        postList(params, FinalHttpFactory.ORDER_LIST, isShow);
    }

    @Override
    protected void callSuccess(JSONObject o) {
        // The overlay is hidden before parsing, so even an empty successful page removes an
        // earlier error state.
        relativeLayout.setVisibility(View.GONE);
        LogUtil.e(o.toString());
        setData(o, new TypeToken<ArrayList<OrderListDto>>() {
        }.getType());
    }
    @Override
    protected void callFail(Throwable t, int errorNo, String strMsg) {
        // Any failure shows the overlay, which then acts as the retry button.
        relativeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), OrderDetailActivty.class);
        // The id travels under the "orderId" extra, the same key the search screen uses.
        intent.putExtra("orderId", ((OrderListDto)adapter.getItem(position)).getId());
        IntentUtil.startIntent(intent);
    }
}

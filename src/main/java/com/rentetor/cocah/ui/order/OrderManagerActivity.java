/*
 * Hosts two order tabs in a ViewPager, pending at index 0 and history at index 1, plus a search
 * link that opens OrderSearchActivty. setViewSelector is the one place that colors the tab labels,
 * shows one underline, records currtype and, if asked, moves the pager. Tab taps pass issel true
 * so the pager follows. Swipes pass false because the pager has already moved, and calling
 * setCurrentItem again is not needed.
 */
package com.rentetor.cocah.ui.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rentetor.cocah.R;
import com.rentetor.cocah.ui.Base.BaseActivity;
import com.rentetor.cocah.ui.main.adapter.PagerAdapter;
import com.rentetor.cocah.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class OrderManagerActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.pager_order)
    private ViewPager pager_order;
    @ViewInject(id = R.id.tv_order_search)
    private TextView tv_order_search;
    @ViewInject(id = R.id.tv_order_wait)
    private TextView tv_order_wait;
    @ViewInject(id = R.id.tv_order_history)
    private TextView tv_order_history;
    @ViewInject(id = R.id.v_order_wait)
    private View v_order_wait;
    @ViewInject(id = R.id.v_order_history)
    private View v_order_history;
    private OrderWaitFragment orderWaitFragment;
    private OrderHistoryFragment orderHistoryFragment;
    /**
     * Insertion order fixes the page indexes 0 and 1 that setViewSelector and onPageSelected rely
     * on.
     */
    private List<Fragment> mView_list = new ArrayList<Fragment>();
    /**
     * Index of the highlighted tab; starting at 0 makes the first display select pending orders.
     */
    private int currtype = 0;

    public OrderManagerActivity() {
        super(R.layout.act_order_manager, true);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        leftIv.setVisibility(View.VISIBLE);
        rl_title.setBackgroundColor(getResources().getColor(R.color.tfaa24b));
        titleTv.setText("订单管理");
        titleTv.setVisibility(View.VISIBLE);
        orderWaitFragment = new OrderWaitFragment();
        orderHistoryFragment = new OrderHistoryFragment();
        mView_list.add(orderWaitFragment);
        mView_list.add(orderHistoryFragment);
        pager_order.setAdapter(new PagerAdapter(getSupportFragmentManager(),
                mView_list));
        pager_order.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // With two pages only 0 and 1 arrive, so the default branch does nothing.
                        switch (position) {
                            case 0:
                                setViewSelector(0, false);
                                break;
                            case 1:
                                setViewSelector(1, false);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
        setClick();
        // Runs after the pager and listeners are set up so the labels and underline match the
        // starting tab.
        setViewSelector(currtype, true);
    }

    private void setClick() {
        tv_order_search.setOnClickListener(this);
        tv_order_wait.setOnClickListener(this);
        tv_order_history.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order_search:
                Intent intent = new Intent(OrderManagerActivity.this, OrderSearchActivty.class);
                IntentUtil.startIntent(intent);
                break;
            case R.id.tv_order_wait:
                setViewSelector(0, true);
                break;
            case R.id.tv_order_history:
                setViewSelector(1, true);
                break;
        }
    }

    private void setViewSelector(int p, boolean issel) {
        // Any p other than 0 or 1 changes nothing, leaving currtype as it was.
        switch (p) {
            case 0://待处理
                tv_order_wait.setTextColor(Color.parseColor("#faa24b"));
                tv_order_history.setTextColor(Color.parseColor("#3a3a3c"));
                v_order_wait.setVisibility(View.VISIBLE);
                v_order_history.setVisibility(View.GONE);
                if (issel) {
                    pager_order.setCurrentItem(0);
                }
                currtype = 0;
                break;
            case 1://历史订单
                tv_order_wait.setTextColor(Color.parseColor("#3a3a3c"));
                tv_order_history.setTextColor(Color.parseColor("#faa24b"));
                v_order_history.setVisibility(View.VISIBLE);
                v_order_wait.setVisibility(View.GONE);
                if (issel) {
                    pager_order.setCurrentItem(1);
                }
                currtype = 1;
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from a child screen keeps the tab that was shown, whatever the result.
        setViewSelector(currtype, true);
    }


}

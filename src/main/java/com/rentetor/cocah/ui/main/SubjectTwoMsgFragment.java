/*
 * Shows the day's subject-two students from the home-page index data and opens the order details
 * of a tapped student. The constructor registers a Handler with HandlerMsgCenter under a tag. A
 * message whose what matches and whose obj is present replaces the stored list, and showData
 * copies that list into the adapter once the view exists. initView also calls showData, so data
 * that arrived before the view was built appears then. Subclasses change only the tag, the what
 * value and getSubjectList.
 */
package com.rentetor.cocah.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rentetor.cocah.R;
import com.rentetor.cocah.model.dto.IndexDto;
import com.rentetor.cocah.model.dto.OrderListDto;
import com.rentetor.cocah.ui.Base.BaseFragment;
import com.rentetor.cocah.ui.order.OrderDetailActivty;
import com.rentetor.cocah.ui.order.adapter.OrderListAdapter;
import com.rentetor.cocah.util.HandlerMsgCenter;
import com.rentetor.cocah.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页科目二当日学员；MainActivity通过HandlerMsgCenter把首页数据（what 2）发到"SUBJECTTWO_TAG"。
 * SubjectThreeMsgFragment只换了tag、what和取数据的方法。
 */
public class SubjectTwoMsgFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * The message code this instance accepts; any other code delivered to the same handler is
     * ignored.
     */
    private final int what;
    private ListView lv_subject_msg;
    private OrderListAdapter adapter;
    /** 最近一次收到的学员，视图建好前收到的也先留在这里 */
    private List<OrderListDto> data = new ArrayList<OrderListDto>();

    /**
     * Registered here, when MainActivity creates the fragment, so the index answer is not lost
     * if it arrives before the pager has created the fragment's view.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == what && msg.obj != null) {
                List<OrderListDto> list = getSubjectList((IndexDto) msg.obj);
                // A null list from the index is stored as an empty list, so showData never calls
                // addAll with null.
                data = list != null ? list : new ArrayList<OrderListDto>();
                showData();
            }
        }
    };

    public SubjectTwoMsgFragment() {
        this("SUBJECTTWO_TAG", 2);
    }

    protected SubjectTwoMsgFragment(String tag, int what) {
        super(R.layout.frg_subject_msg, false);
        this.what = what;
        // Registering replaces any handler already under this tag, so only the most recently
        // constructed instance for a tag receives messages.
        HandlerMsgCenter.getInstance().addHashMap(tag, handler);
    }

    /** 本科目的当日学员 */
    protected List<OrderListDto> getSubjectList(IndexDto indexDto) {
        return indexDto.getSubjecttwo();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        lv_subject_msg = (ListView) rootView.findViewById(R.id.lv_subject_msg);
        lv_subject_msg.setEmptyView(rootView.findViewById(R.id.tv_subject_empty));
        adapter = new OrderListAdapter(new ArrayList<OrderListDto>(), getActivity());
        lv_subject_msg.setAdapter(adapter);
        lv_subject_msg.setOnItemClickListener(this);
        showData();
    }

    private void showData() {
        // adapter stays null until initView runs; until then the data waits in the field, and
        // initView shows it.
        if (adapter == null) {
            return;
        }
        // The adapter receives a copy of the rows rather than the index's own list.
        adapter.getData().clear();
        adapter.getData().addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), OrderDetailActivty.class);
        intent.putExtra("orderId", ((OrderListDto) adapter.getItem(position)).getId());
        // Uses the overload that starts from the Application context and adds
        // FLAG_ACTIVITY_NEW_TASK.
        IntentUtil.startIntent(intent);
    }
}

/*
 * Lists student messages for the signed-in coach through BaseListFragment's paged loading. Each
 * request sends the coach id, type "1" and the current page to GET_SYS_INFOR, and a successful
 * reply is parsed into StuInforDto items. A blank-state layout appears when a request fails, and
 * tapping it reloads the list. Tapping a row opens the matching order's detail screen.
 */
package com.rentetor.cocah.ui.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rentetor.cocah.R;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.dto.StuInforDto;
import com.rentetor.cocah.model.net.FinalHttpFactory;
import com.rentetor.cocah.ui.Base.BaseListFragment;
import com.rentetor.cocah.ui.information.adapter.MessagelistAdapter;
import com.rentetor.cocah.ui.order.OrderDetailActivty;
import com.rentetor.cocah.util.IntentUtil;
import com.rentetor.cocah.util.LogUtil;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class StuMsgListFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

	private RelativeLayout relativeLayout;
	private TextView tv_blank;
	public StuMsgListFragment() {
		super(R.layout.frg_stu_msg_list, false);
	}
	@Override
	protected void initView(Bundle instance) {
		super.initView(instance);
		// Looked up on this fragment's own view: both message fragments use the same ids.
		relativeLayout=(RelativeLayout) rootView.findViewById(R.id.relat_blank_bg);
		tv_blank=(TextView) rootView.findViewById(R.id.tv_blank_msg);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestList(true);
			}
		});
	}
	@Override
	public void initUploadView() {
		// The adapter starts with an empty list, and mode 2 sets it up for student messages.
		adapter = new MessagelistAdapter(new ArrayList<>(), getActivity(), 2);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// The first page is requested as soon as the list is wired up, with the loading indicator
		// flag on.
		requestList(true);
	}

	@Override
	protected void requestList(boolean isShow) {
		AjaxParams params = new AjaxParams();
		// Relies on ProjectApplication.getUserData() returning the signed-in user when the request
		// is built.
		params.put("coachid", ProjectApplication.getUserData().getId());
		// Type "1" separates student messages from the system list, which calls the same endpoint
		// with "2".
		params.put("type", "1");
		params.put("page", String.valueOf(pageIndex));
		postList(params, FinalHttpFactory.GET_SYS_INFOR, isShow);
	}

	@Override
	protected void callSuccess(JSONObject o) {
		// Any successful reply hides the blank overlay before the data is parsed and applied.
		relativeLayout.setVisibility(View.GONE);
		LogUtil.e(o.toString());
		setData(o, new TypeToken<ArrayList<StuInforDto>>() {
		}.getType());
	}

	@Override
	protected void callFail(Throwable t, int errorNo, String strMsg) {
		// The overlay is clickable, so a failed load can be retried by tapping it.
		relativeLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast assumes the list holds StuInforDto items, the type callSuccess passes to
		// setData.
		StuInforDto stuInforDto=(StuInforDto) adapter.getItem(position);
		Intent intent = new Intent(getActivity(), OrderDetailActivty.class);
		// The order id goes under the "orderId" key for OrderDetailActivty.
		intent.putExtra("orderId", stuInforDto.getOid());
		IntentUtil.startIntent(intent);
	}
}

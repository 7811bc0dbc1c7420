/*
 * Lists system messages for the signed-in coach, using the same endpoint and paging as the student
 * list but sending type "2". A successful reply is parsed into SysInforDto items. A failed request
 * shows a blank-state layout that reloads the list when tapped. Tapping a row does nothing.
 */
package com.rentetor.cocah.ui.information;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rentetor.cocah.R;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.dto.SysInforDto;
import com.rentetor.cocah.model.net.FinalHttpFactory;
import com.rentetor.cocah.ui.Base.BaseListFragment;
import com.rentetor.cocah.ui.information.adapter.MessagelistAdapter;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SysMegListFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

	private RelativeLayout relativeLayout;
	private TextView tv_blank;
	public SysMegListFragment() {
		super(R.layout.frg_sys_msg_list, false);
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
		// Mode 1 sets up the shared adapter for system messages, starting from an empty list.
		adapter = new MessagelistAdapter(new ArrayList<>(), getActivity(), 1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// The first page is loaded immediately, with the loading indicator flag on.
		requestList(true);
	}

	@Override
	protected void requestList(boolean isShow) {
		AjaxParams params = new AjaxParams();
		params.put("coachid", ProjectApplication.getUserData().getId());
		// Type "2" selects system messages from the endpoint the student list also uses.
		params.put("type", "2");
		params.put("page", String.valueOf(pageIndex));
		postList(params, FinalHttpFactory.GET_SYS_INFOR, isShow);
	}

	@Override
	protected void callSuccess(JSONObject o) {
		// Hides the blank overlay before parsing, so an earlier failure state is cleared by any
		// successful reply.
		relativeLayout.setVisibility(View.GONE);
		setData(o, new TypeToken<ArrayList<SysInforDto>>() {
		}.getType());
	}

	@Override
	protected void callFail(Throwable t, int errorNo, String strMsg) {
		// Shows the clickable overlay, whose click handler calls requestList again.
		relativeLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

}

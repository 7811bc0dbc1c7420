/*
 * Shows the paged list of evaluations the logged-in coach has received, using BaseListActivity's
 * postList and setData for paging. initViews sets up the title, the adapter and a blank/error
 * background, then sends the first request. Each request posts the coach id and the current
 * pageIndex to EVALUATION_LIST. Success hides the background and passes the JSON to setData with a
 * StulaDto list type; failure shows the background, and tapping it retries.
 */
package com.rentetor.cocah.ui.main;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.rentetor.cocah.R;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.dto.StulaDto;
import com.rentetor.cocah.model.net.FinalHttpFactory;
import com.rentetor.cocah.ui.Base.BaseListActivity;
import com.rentetor.cocah.ui.main.adapter.StuEvaListAdapter;
import com.rentetor.cocah.util.LogUtil;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 学员评价：教练收到的评价，分页加载
 */
public class StuEvaluationListActivity extends BaseListActivity {

	private RelativeLayout relativeLayout;

	public StuEvaluationListActivity() {
		super(R.layout.act_stu_evaluation_list, true);
	}

	@Override
	public void getDatas() {
	}

	@Override
	public void initViews() {
		leftIv.setVisibility(View.VISIBLE);
		rl_title.setBackgroundColor(getResources().getColor(R.color.t03b8cd));
		titleTv.setText("学员评价");
		titleTv.setVisibility(View.VISIBLE);
		relativeLayout = (RelativeLayout) findViewById(R.id.relat_blank_bg);
		// Tapping the blank or error background retries the request.
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				request(true);
			}
		});
		adapter = new StuEvaListAdapter(new ArrayList<StulaDto>(), this);
		lv.setAdapter(adapter);
		request(true);
	}

	@Override
	protected void request(boolean isShow) {
		AjaxParams params = new AjaxParams();
		params.put("coachid", ProjectApplication.getUserData().getId());
		// pageIndex is inherited and only read here, so the request carries whatever page the base
		// class currently holds.
		params.put("page", String.valueOf(pageIndex));
		postList(params, FinalHttpFactory.EVALUATION_LIST, isShow);
	}

	@Override
	protected void callSuccess(JSONObject o) {
		relativeLayout.setVisibility(View.GONE);
		LogUtil.e(o.toString());
		// The anonymous TypeToken subclass keeps the generic ArrayList<StulaDto> type, so Gson can
		// build typed items instead of maps.
		setData(o, new TypeToken<ArrayList<StulaDto>>() {
		}.getType());
	}

	@Override
	protected void callFail(Throwable t, int errorNo, String strMsg) {
		// Failure only shows the background, which then acts as the retry target.
		relativeLayout.setVisibility(View.VISIBLE);
	}
}

/*
 * Searches the signed-in coach's orders by free text and shows the matching pages in a list. The
 * keyboard's search action resets pageIndex to 1 and calls request. request posts the coach id,
 * the current text and the page number to the order-search endpoint through the inherited
 * postList. The overridden callSuccess hides the blank overlay and hands the JSON to setData as
 * OrderListDto rows, while callFail shows the overlay, and tapping the overlay repeats the
 * request. Tapping a row opens the order detail screen for that row's order id.
 */
package com.rentetor.cocah.ui.order;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rentetor.cocah.R;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.dto.OrderListDto;
import com.rentetor.cocah.model.net.FinalHttpFactory;
import com.rentetor.cocah.ui.Base.BaseListActivity;
import com.rentetor.cocah.ui.order.adapter.OrderListAdapter;
import com.rentetor.cocah.util.IntentUtil;
import com.rentetor.cocah.util.LogUtil;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class OrderSearchActivty extends BaseListActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.edit_search)
	private EditText edit_search;
	@ViewInject(id = R.id.tv_search_def)
	private TextView tv_search_def;

	private RelativeLayout relativeLayout;
	private TextView tv_blank;

	/**
	 * lv, adapter and pageIndex are not declared here and come from the base list activity, which
	 * receives this layout and false.
	 */
	public OrderSearchActivty() {
		super(R.layout.act_order_search,false);
	}

	@Override
	public void initViews() {
		initClick();
		relativeLayout = (RelativeLayout) findViewById(R.id.relat_blank_bg);
		tv_blank = (TextView) findViewById(R.id.tv_blank_msg);
		// The list starts empty, and nothing is requested on start-up, so rows appear only after a
		// search is submitted.
		adapter = new OrderListAdapter(new ArrayList<OrderListDto>(),OrderSearchActivty.this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Retries with the current text and the unchanged pageIndex, so the page that
					// failed is asked for again.
					request(true);
			}
		});
		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId==EditorInfo.IME_ACTION_SEARCH){
					// A new search starts from the first page, so after page 3 of an earlier
					// search the next request sends page 1.
					pageIndex = 1;
					request(true);
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
	}

	@Override
	public void getDatas() {

	}

	@Override
	protected void request(boolean isShow) {
		AjaxParams params = new AjaxParams();
		// A logged-in user must be available here, since getId is called on the returned user.
		params.put("coachid", ProjectApplication.getUserData().getId());
		// The text is sent exactly as typed, and an empty box is sent as well.
		params.put("searchtext",edit_search.getEditableText().toString());
		LogUtil.e("coachid"+ProjectApplication.getUserData().getId()+"--------searchtext"+edit_search.getEditableText().toString());
		params.put("page", String.valueOf(pageIndex));
		postList(params, FinalHttpFactory.ORDER_SEARCH, isShow);
	}

	@Override
	protected void callSuccess(JSONObject o) {
		relativeLayout.setVisibility(View.GONE);
		LogUtil.e(o.toString());
		setData(o, new TypeToken<ArrayList<OrderListDto>>() {}.getType());
	}
	@Override
	protected void callFail(Throwable t, int errorNo, String strMsg) {
		relativeLayout.setVisibility(View.VISIBLE);
	}

	private void initClick() {
		tv_search_def.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search_def:
			// The button clears the search first and closes the screen second: with text in the
			// box it empties the box and the rows, and a second tap on the now-empty box finishes
			// the activity.
			if (edit_search.getEditableText().toString().equals("")){
				finish();
			}else{
				edit_search.setText("");
				adapter.clean();
				adapter.notifyDataSetChanged();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, OrderDetailActivty.class);
		// The cast holds because this adapter is only ever given OrderListDto rows.
		intent.putExtra("orderId", ((OrderListDto)adapter.getItem(position)).getId());
		IntentUtil.startIntent(intent);
	}
}

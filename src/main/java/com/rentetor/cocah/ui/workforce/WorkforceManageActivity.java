/*
 * Shows a coach's schedule for one date and lets the coach toggle slots. The coach type read at
 * start picks the branch throughout: type 2 uses time-slot records from WORKFORCE_TIME, type 1
 * uses traditional records from WORKFORCE_TRADITION, and any other type loads nothing. The date
 * text in tv_today_date is shared state: request sends it, the date picker rewrites it and
 * reloads, and toggles send it as createdate. Tapping a slot with status 1 or 4 posts to
 * WORKFORCE_CANCEL, and the response decides whether that slot's status is flipped locally and the
 * grid redrawn.
 */
package com.rentetor.cocah.ui.workforce;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rentetor.cocah.R;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.dto.WorkforcetimeDto;
import com.rentetor.cocah.model.dto.WorkforcetrditionDto;
import com.rentetor.cocah.model.net.FinalHttpFactory;
import com.rentetor.cocah.model.net.NetUtil;
import com.rentetor.cocah.model.net.ProjectAjaxCallBack;
import com.rentetor.cocah.ui.Base.BaseActivity;
import com.rentetor.cocah.ui.workforce.adapter.GridWorkforceNewAdapter;
import com.rentetor.cocah.ui.workforce.adapter.GridWorkforceOldAdapter;
import com.rentetor.cocah.util.Json2ObjUtil;
import com.rentetor.cocah.util.LogUtil;
import com.rentetor.cocah.util.ToastUtil;
import com.rentetor.cocah.widget.NoBarGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 功能说明：排班管理
 */
public class WorkforceManageActivity extends BaseActivity implements OnClickListener {

	private GridWorkforceNewAdapter gridWorkforceAdapter;
	private GridWorkforceOldAdapter gridWorkforceOldAdapter;
	private NoBarGridView grid_today_work,grid_today_work_old;
	private TextView tv_today_date,tv_blank;
	private ArrayList<String> arrayList = new ArrayList<String>();

	private LinearLayout lin_work_bottom;
	private RelativeLayout relativeLayout;
	/**
	 * Set from the logged-in user in initView; 2 selects time-slot scheduling and 1 traditional
	 * scheduling, matching the branches below.
	 */
	private int type = 0;//教练类型
	/**
	 * Replaced whole on each successful load; grid positions index straight into these lists, so a
	 * tapped position maps to the record it shows.
	 */
	private ArrayList<WorkforcetimeDto> arrayList_time = new ArrayList<WorkforcetimeDto>();
	private ArrayList<WorkforcetrditionDto> arrayList_tradition  = new ArrayList<WorkforcetrditionDto>();

	public WorkforceManageActivity() {
		super(R.layout.act_workforce_manage, true);
	}

	@Override
	protected void getData() {

	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		leftIv.setVisibility(View.VISIBLE);
		rl_title.setBackgroundColor(getResources().getColor(R.color.td96e5b));
		titleTv.setText("排班管理");
		titleTv.setVisibility(View.VISIBLE);

		tv_today_date = (TextView) findViewById(R.id.tv_today_date);
		grid_today_work = (NoBarGridView) findViewById(R.id.grid_today_work);
		grid_today_work_old = (NoBarGridView) findViewById(R.id.grid_today_work_old);
		lin_work_bottom = (LinearLayout) findViewById(R.id.lin_work_bottom);
		relativeLayout = (RelativeLayout) findViewById(R.id.relat_blank_bg);
		tv_blank = (TextView) findViewById(R.id.tv_blank_msg);
		// Tapping the blank panel, shown after an empty or failed load, retries the request.
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				request();
			}
		});

		// The date is kept as yyyy-MM-dd text, the same pattern the picker writes, because request
		// and the toggle send this text as-is.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String curdate = formatter.format(curDate);
		tv_today_date.setText(curdate);

		// Must be read before request, which branches on it; a type other than 1 or 2 leaves both
		// grids empty.
		type = ProjectApplication.getUserData().getCoachtype();

		initClick();
		request();
	}

	private void request() {
		if(type == 2){
			AjaxParams params = new AjaxParams();
			if (ProjectApplication.getUserData() != null) {
				// coachid is left out when there is no user data, but date is still sent.
				params.put("coachid", ProjectApplication.getUserData().getId());
			}
			String date = tv_today_date.getText().toString();
			params.put("date", date);
			FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.WORKFORCE_TIME,params,
					new ProjectAjaxCallBack("加载中", this, true) {
				@Override
				public void onSuccess(Object o) {
					super.onSuccess(o);
					JSONObject jsonObject = NetUtil.getJsonObject(o
							.toString());
					LogUtil.e(jsonObject.toString());
					// A success status hides the blank panel and shows the schedule area; any
					// other status does the reverse.
					if (NetUtil.getStatus(jsonObject)) {
						relativeLayout.setVisibility(View.GONE);
						lin_work_bottom.setVisibility(View.VISIBLE);
						// The parsed list replaces the old one, and setViewGrid builds a fresh
						// adapter over it.
						arrayList_time = Json2ObjUtil.json2Obj(
								jsonObject.optString("data"),
								new TypeToken<ArrayList<WorkforcetimeDto>>() {
								}.getType());
						setViewGrid();
					}else{
						relativeLayout.setVisibility(View.VISIBLE);
						lin_work_bottom.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Network failures also bring back the blank panel, so the user can tap it to
					// retry.
					relativeLayout.setVisibility(View.VISIBLE);
					lin_work_bottom.setVisibility(View.GONE);
				}
			});
		}else if(type == 1){
			AjaxParams params = new AjaxParams();
			if (ProjectApplication.getUserData() != null) {
				params.put("coachid", ProjectApplication.getUserData().getId());
			}
			String date = tv_today_date.getText().toString();
			params.put("date", date);
			FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.WORKFORCE_TRADITION,params,
					new ProjectAjaxCallBack("加载中", this, true) {
				@Override
				public void onSuccess(Object o) {
					super.onSuccess(o);
					JSONObject jsonObject = NetUtil.getJsonObject(o
							.toString());
					LogUtil.e(jsonObject.toString());
					// Same handling as the time-slot branch, applied to traditional records.
					if (NetUtil.getStatus(jsonObject)) {
						relativeLayout.setVisibility(View.GONE);
						lin_work_bottom.setVisibility(View.VISIBLE);
						arrayList_tradition = Json2ObjUtil.json2Obj(
								jsonObject.optString("data"),
								new TypeToken<ArrayList<WorkforcetrditionDto>>() {
								}.getType());
						setViewGrid();
					}else{
						relativeLayout.setVisibility(View.VISIBLE);
						lin_work_bottom.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					relativeLayout.setVisibility(View.VISIBLE);
					lin_work_bottom.setVisibility(View.GONE);
				}
			});
		}
	}

	private void setViewGrid() {
		// A new adapter is made on each load and is the one the toggle methods later update, so
		// toggling relies on a successful load having set it.
		if(type == 2){
			/** 按时段排班 **/
			gridWorkforceAdapter = new GridWorkforceNewAdapter(this, arrayList_time);
			grid_today_work.setAdapter(gridWorkforceAdapter);
			grid_today_work.setVisibility(View.VISIBLE);
			grid_today_work_old.setVisibility(View.GONE);
		}else if(type == 1){
			/** 传统排班 **/
			gridWorkforceOldAdapter = new GridWorkforceOldAdapter(this, arrayList_tradition);
			grid_today_work_old.setAdapter(gridWorkforceOldAdapter);
			grid_today_work.setVisibility(View.GONE);
			grid_today_work_old.setVisibility(View.VISIBLE);
		}
	}

	private void initClick() {
		tv_today_date.setOnClickListener(this);
		// 按时段排班 onItemClick
		grid_today_work.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				WorkforcetimeDto entity = arrayList_time.get(position);
				// Statuses 2 and 3 ignore the tap; only 1 and 4 send a toggle request, and any
				// other status is ignored as well.
				if ( entity.getStatus() == 2) {
				}else if (entity.getStatus() == 3) {
				}else{
					if(entity.getStatus() == 1){
						initClickRequst( position);
					}else if(entity.getStatus() == 4){
						initClickRequst( position);
					}
				}
			}
		});
		// 传统排班 onItemClick
		grid_today_work_old.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				WorkforcetrditionDto entity = arrayList_tradition.get(position);
				if ( entity.getStatus() == 2) {
				}else if (entity.getStatus() == 3) {
				}else{
					if( entity.getStatus() == 1){
						initClickRequst( position);
					}else if(entity.getStatus() == 4){
						initClickRequst(position);
					}
				} 
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_today_date:
			// Only the date label is registered with this listener, in initClick.
			showDatePickerDialog();
			break;
		default:
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void showDatePickerDialog() {
		// The dialog is shown first, and its window is then given the picker layout and size, so
		// those settings apply to the shown window.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.datepicker_layout);
		window.setGravity(Gravity.CENTER);// 居中
		// 设置动画
		window.setWindowAnimations(R.style.dialogAnimationStyle);
		/** 全屏宽 **/
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为全屏
		// Full screen width and a third of the height; for example, a display 1920 pixels tall
		// gives a dialog 640 pixels tall.
		p.height = d.getHeight() / 3; // 高度设置为屏幕的三分之一
		window.setAttributes(p);
		DatePicker dp = (DatePicker) window.findViewById(R.id.dpPicker);
		// The picker starts at today's date rather than the date on screen; onDateChanged keeps
		// this calendar in step with the picker.
		final Calendar calendar = Calendar.getInstance();
		// 日期格式化对象
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		dp.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// 改变当前日历对象中的年 月 日
				calendar.set(year, monthOfYear, dayOfMonth);
			}
		});
		// 选择确定按钮
		TextView ok = (TextView) window.findViewById(R.id.YES);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Formats the picked day with the same yyyy-MM-dd pattern, shows it, and reloads
				// the schedule for that day before closing.
				String data = format.format(calendar.getTime());
				tv_today_date.setText(data);
				request();
				dlg.cancel();
			}
		});
		// 选择取消按钮
		TextView cancel = (TextView) window.findViewById(R.id.NO);
		// 设置取消按钮关闭对话框
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	/**
	 * Sends a toggle for the slot at position on the shown date; the response decides whether the
	 * local status is flipped.
	 */
	private void initClickRequst(final int position) {
		AjaxParams params = new AjaxParams();
		if (ProjectApplication.getUserData() != null) {
			params.put("coachid", ProjectApplication.getUserData().getId());
		}
		String date = tv_today_date.getText().toString();
		params.put("createdate", date);
		params.put("type",type+"");
		if(type == 2){
			// Time-slot records send their own hour as starthour.
			params.put("starthour",arrayList_time.get(position).getHour()+"");
		}else if(type == 1){
			// Traditional slots send a negative one-based index instead; for example, position 2
			// sends starthour "-3".
			int hour = position+1;
			params.put("starthour","-"+hour);
		}
		FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.WORKFORCE_CANCEL,params,
				new ProjectAjaxCallBack("加载中", this, true) {
			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				JSONObject jsonObject = NetUtil.getJsonObject(o
						.toString());
				LogUtil.e(jsonObject.toString());
				if (NetUtil.getStatus(jsonObject)) {
					if(type == 2){
						// The status passed is the slot's current one, so initClickEmptyTime flips
						// 1 to 4 or 4 to 1.
						initClickEmptyTime( position ,arrayList_time.get(position).getStatus());
					}else if(type == 1){
						initClickEmptyTradition( position ,arrayList_tradition.get(position).getStatus());
					}
				}else{
					if(type == 2){
						// 5 is the failure marker that both update methods turn into an "操作失败！"
						// toast; a network failure uses it too.
						initClickEmptyTime( position ,5);
					}else if(type == 1){
						initClickEmptyTradition( position ,5);
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(type == 2){
					initClickEmptyTime( position ,5);
				}else if(type == 1){
					initClickEmptyTradition( position ,5);
				}
			}
		});
	}

	/**
	 * The status 1 becomes 4 and 4 becomes 1, and the grid is then refreshed.
	 */
	private void initClickEmptyTime (int position , int status){
		if( status == 1 ){
			arrayList_time.get(position).setStatus(4);
			gridWorkforceAdapter.setData(arrayList_time);
			gridWorkforceAdapter.notifyDataSetChanged();
		}else  if( status == 4 ){
			arrayList_time.get(position).setStatus(1);
			gridWorkforceAdapter.setData(arrayList_time);
			gridWorkforceAdapter.notifyDataSetChanged();
		}else  if( status == 5 ){
			// Status 5 marks a failed request: it shows a toast and leaves the list as it was.
			ToastUtil.showToast("操作失败！");
		}
	}

	/**
	 * Same flip-and-refresh as initClickEmptyTime, applied to the traditional list and its
	 * adapter.
	 */
	private void initClickEmptyTradition (int position , int status){
		if( status == 1 ){
			arrayList_tradition.get(position).setStatus(4);
			gridWorkforceOldAdapter.setData(arrayList_tradition);
			gridWorkforceOldAdapter.notifyDataSetChanged();
		}else  if( status == 4 ){
			arrayList_tradition.get(position).setStatus(1);
			gridWorkforceOldAdapter.setData(arrayList_tradition);
			gridWorkforceOldAdapter.notifyDataSetChanged();
		}else  if( status == 5 ){
			ToastUtil.showToast("操作失败！");
		}
	}

}

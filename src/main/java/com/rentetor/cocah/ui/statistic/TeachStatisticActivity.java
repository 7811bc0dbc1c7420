/*
 * Lists the coach's teaching logs for one month, with that month's total income and hours above
 * the list. initViews sets an empty StatisticListAdapter, defaults the month to the current one as
 * yyyy-MM and requests the list from STATISTIC_LIST through the base class's postList. callSuccess
 * updates the two totals, then hands the data object to the base setData to fill the list;
 * callFail shows a blank panel that retries on tap. Tapping the title opens a month picker that
 * resets paging and requests again, and tapping a row opens StatisticDetailActivity with that
 * row's id.
 */
package com.rentetor.cocah.ui.statistic;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rentetor.cocah.R;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.dto.StatisticDto;
import com.rentetor.cocah.model.net.FinalHttpFactory;
import com.rentetor.cocah.model.net.NetUtil;
import com.rentetor.cocah.ui.Base.BaseListActivity;
import com.rentetor.cocah.ui.statistic.adapter.StatisticListAdapter;
import com.rentetor.cocah.util.IntentUtil;
import com.rentetor.cocah.util.LogUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/***
 * 教学日志
 * 
 */
public class TeachStatisticActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	// 返回键
	@ViewInject(id = R.id.iv_statistic_left)
	private ImageView iv_statistic_left;
	/**
	 * Blank/error panel: callFail shows it, callSuccess hides it, and tapping it repeats the
	 * request.
	 */
	private RelativeLayout relativeLayout;
	private TextView tv_blank;
	// 当月总金额
	@ViewInject(id = R.id.tv_mounth_money)
	private TextView tv_mounth_money;
	// 当月总学时
	@ViewInject(id = R.id.tv_mounth_hour)
	private TextView tv_mounth_hour;
	// 时间选择
	@ViewInject(id = R.id.tv_statistic_title)
	private TextView tv_statistic_title;
	// 当前所选日期
	private String totaldate = "";
	// 当前总学时
	private String totalhour = "0";
	// 当前总金额
	private String totalmoney = "0";

	public TeachStatisticActivity() {
		super(R.layout.act_teach_statistic, false);
	}

	@Override
	public void initViews() {
		relativeLayout = (RelativeLayout) findViewById(R.id.relat_blank_bg);
		tv_blank = (TextView) findViewById(R.id.tv_blank_msg);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				request(true);
			}
		});
		adapter = new StatisticListAdapter(new ArrayList<StatisticDto>(), this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		initClick();
		// This yyyy-MM form is what request sends as date and what setData slices to get the
		// month.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		totaldate = formatter.format(curDate);
		tv_statistic_title.setText(totaldate);
		request(true);
	}

	@Override
	public void getDatas() {
	}

	@Override
	protected void request(boolean isShow) {
		AjaxParams params = new AjaxParams();
		// Assumes a logged-in user: getUserData() must be non-null here. pageIndex comes from the
		// base class and is set back to 1 when the month changes.
		params.put("coachid", ProjectApplication.getUserData().getId());
		params.put("coachsn", ProjectApplication.getUserData().getSn());
		params.put("date", totaldate);
		params.put("page", pageIndex + "");
		postList(params, FinalHttpFactory.STATISTIC_LIST, isShow);
	}

	private void setData() {
		// Index 5 skips "yyyy-", leaving the two month digits, so a single-digit month keeps its
		// leading zero in both labels.
		String mounth = totaldate.substring(5);
		tv_mounth_money.setText(mounth + "月当前总收入：" + totalmoney + "元");
		tv_mounth_hour.setText(mounth + "月当前总学时：" + totalhour + "小时");
	}

	@Override
	protected void callSuccess(JSONObject o) {
		LogUtil.e(o.toString());
		// Any response that reaches here hides the blank panel, including one whose status is not
		// accepted.
		relativeLayout.setVisibility(View.GONE);
		JSONObject arrayJsonObject = o.optJSONObject("data");
		// An answer without a data object (an error, or an empty list) is read as it is: its
		// totals are "0", and setData shows its list or its error message.
		if (arrayJsonObject == null) {
			arrayJsonObject = o;
		}
		LogUtil.e(arrayJsonObject.toString());
		// The server's totalamount holds the money and totalhour holds the hours. Both default to
		// "0" when absent.
		totalmoney = arrayJsonObject.optString("totalamount", "0");
		totalhour = arrayJsonObject.optString("totalhour", "0");
		// The totals are redrawn before the list, from the values just read.
		setData();
		Type type = new TypeToken<ArrayList<StatisticDto>>() {
		}.getType();
		// The status is read from the outer object, while the list is read from arrayJsonObject as
		// a StatisticDto list.
		setData(NetUtil.getStatus(o), arrayJsonObject, type);
	}

	@Override
	protected void callFail(Throwable t, int errorNo, String strMsg) {
		// Only shows the retry panel; the totals and the list keep their previous contents.
		relativeLayout.setVisibility(View.VISIBLE);
	}

	/***
	 * item 点击
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(TeachStatisticActivity.this,
				StatisticDetailActivity.class);
		// Passes the row's id under "id", the extra StatisticDetailActivity reads in getData.
		intent.putExtra("id", ((StatisticDto) adapter.getItem(position)).getId());
		IntentUtil.startIntent(intent);
	}

	/***
	 * 初始化事件
	 */
	private void initClick() {
		iv_statistic_left.setOnClickListener(this);
		tv_statistic_title.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_statistic_left:
			finish();
			break;
		case R.id.tv_statistic_title:
			showDatePickerDialog();
			break;
		default:
			break;
		}
	}

	/***
	 * 显示DatePickerDialog界面
	 */
	@SuppressLint("SimpleDateFormat")
	private void showDatePickerDialog() {
		// The dialog is shown before its window gets the custom layout, so AlertDialog's own
		// content setup on first show does not replace it; the window is then sized to full screen
		// width and a third of the screen height.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.datepicker_layout_statisc);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialogAnimationStyle); // 添加动画
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕
		p.height = d.getHeight() / 3;
		window.setAttributes(p);

		DatePicker dp = (DatePicker) window.findViewById(R.id.dpPicker);
		final Calendar c = Calendar.getInstance();
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");

		// 隐藏掉日
		((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
				.getChildAt(2).setVisibility(View.GONE);

		// Starts at today; c follows every change, and its day is kept but has no effect because
		// the output format is yyyy-MM.
		dp.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker dp, int year,
							int monthOfYear, int dayOfMonth) {
						c.set(year, monthOfYear, dayOfMonth);
					}
				});

		final TextView ok = (TextView) window.findViewById(R.id.YES);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirming always resets: the list is cleared, paging restarts at 1 and the
				// chosen month is requested, even when it equals the current one.
				String data = format.format(c.getTime());
				tv_statistic_title.setText(data);
				totaldate = data;
				adapter.clean();
				adapter.notifyDataSetChanged();
				pageIndex = 1;
				request(true);
				dlg.cancel();
			}
		});

		final TextView cancel = (TextView) window.findViewById(R.id.NO);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
}

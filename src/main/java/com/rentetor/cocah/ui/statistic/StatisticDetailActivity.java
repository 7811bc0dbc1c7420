/*
 * Shows one teaching-log record fetched by id. getData reads the "id" extra that request sends, so
 * it has to run before initView triggers the POST. initView sets up the title bar and orders the
 * three thumbnail views, then sends the request and attaches the thumbnail-row click listener.
 * When the response status is accepted, the parsed StatisticDetailDto is kept in a field and
 * setView copies its non-empty values into the views. The same field is read later by the row
 * click, which hands the full image list to TrainPicDetailActivity.
 */
package com.rentetor.cocah.ui.statistic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentetor.cocah.R;
import com.rentetor.cocah.model.dto.StatisticDetailDto;
import com.rentetor.cocah.model.net.FinalHttpFactory;
import com.rentetor.cocah.model.net.ImageLoaderFactory;
import com.rentetor.cocah.model.net.NetUtil;
import com.rentetor.cocah.model.net.ProjectAjaxCallBack;
import com.rentetor.cocah.ui.Base.BaseActivity;
import com.rentetor.cocah.util.IntentUtil;
import com.rentetor.cocah.util.LogUtil;
import com.rentetor.cocah.util.StrParseUtil;
import com.rentetor.cocah.util.ToastUtil;
import com.rentetor.cocah.widget.CircleImageView;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/***
 * 教学日志
 * 
 */
public class StatisticDetailActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_statistic_name)
	private TextView tv_statistic_name;
	@ViewInject(id = R.id.tv_statistic_state)
	private TextView tv_statistic_state;
	@ViewInject(id = R.id.tv_statistic_subj)
	private TextView tv_statistic_subj;
	// 培训时段
	@ViewInject(id = R.id.tv_statistic_time)
	private TextView tv_statistic_time;
	// 训练科目
	@ViewInject(id = R.id.tv_statistic_phone)
	private TextView tv_statistic_phone;
	@ViewInject(id = R.id.tv_statistic_money)
	private TextView tv_statistic_money;
	@ViewInject(id = R.id.tv_statistic_class_time)
	private TextView tv_statistic_class_time;
	@ViewInject(id = R.id.tv_statistic_spech)
	private TextView tv_statistic_spech;
	@ViewInject(id = R.id.tv_statistic_long)
	private TextView tv_statistic_long;
	// 速度规范
	@ViewInject(id = R.id.tv_statistic_sp)
	private TextView tv_statistic_sp;
	// 车牌号
	@ViewInject(id = R.id.tv_statistic_coach_car)
	private TextView tv_statistic_coach_car;
	// 模拟器编号
	@ViewInject(id = R.id.tv_statistic_timing)
	private TextView tv_statistic_timing;
	// 评语
	@ViewInject(id = R.id.tv_statistic_evua)
	private TextView tv_statistic_evua;
	// 头像
	@ViewInject(id = R.id.iv_statistic_img)
	private CircleImageView iv_statistic_img;
	// 教学日志ID
	private String statistic_id = "";
	/**
	 * Null until a successful response is parsed; setView and the thumbnail-row click both check
	 * it.
	 */
	private StatisticDetailDto statisticDetailDto;
	// 右侧图标
	@ViewInject(id = R.id.iv_right_more)
	private ImageView iv_right_more;
	@ViewInject(id = R.id.lin_statistic_pic)
	private LinearLayout lin_statistic_pic;
	@ViewInject(id = R.id.iv_statistic_pic1)
	private ImageView iv_statistic_pic1;
	@ViewInject(id = R.id.iv_statistic_pic2)
	private ImageView iv_statistic_pic2;
	@ViewInject(id = R.id.iv_statistic_pic3)
	private ImageView iv_statistic_pic3;

	/**
	 * Thumbnail slots in display order: slot i shows imgarr entry i, so initView must add them in
	 * this order before setView runs.
	 */
	private ArrayList<ImageView> views_img = new ArrayList<>();

	public StatisticDetailActivity() {
		super(R.layout.act_statistic_detail, true);
	}

	@Override
	protected void getData() {
		// Becomes null when the starting intent has no "id" extra, replacing the "" default; the
		// value is sent to the server as it is.
		statistic_id = getIntent().getStringExtra("id");
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		leftIv.setVisibility(View.VISIBLE);
		rl_title.setBackgroundColor(getResources().getColor(R.color.t8acda4));
		titleTv.setText("教学日志");
		titleTv.setVisibility(View.VISIBLE);
		views_img.add(iv_statistic_pic1);
		views_img.add(iv_statistic_pic2);
		views_img.add(iv_statistic_pic3);
		// setClick runs here, before setView is reached from the response callback; since
		// setOnClickListener makes the row clickable, setView's later setClickable call is what
		// decides whether taps work.
		request();
		setClick();
	}

	private void setClick() {
		lin_statistic_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Before the detail has arrived, or when its request failed, there is nothing to open.
				if (statisticDetailDto == null) {
					return;
				}
				Intent intent = new Intent(StatisticDetailActivity.this,
						TrainPicDetailActivity.class);
				// Passes the whole image list, not just the three thumbnails on screen.
				intent.putExtra("img", statisticDetailDto.getImgarr());
				IntentUtil.startIntent(intent);
			}
		});
	}

	/**
	 * 请求详细
	 */
	private void request() {
		AjaxParams params = new AjaxParams();
		// Sends the id read in getData; on a response the base callback runs first, then the JSON
		// is checked through NetUtil.
		params.put("id", statistic_id);
		FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.STATISTIC_DETAIL,
				params, new ProjectAjaxCallBack("加载中", this, true) {
					@Override
					public void onSuccess(Object o) {
						super.onSuccess(o);
						JSONObject jsonObject = NetUtil.getJsonObject(o
								.toString());
						LogUtil.e(">>>>>>>" + o.toString());
						// On an accepted status the parsed DTO replaces the field and the views
						// are filled; otherwise only the server's error message is toasted and the
						// views keep what they showed.
						if (NetUtil.getStatus(jsonObject)) {
							LogUtil.d(o.toString());
							statisticDetailDto = NetUtil
									.getData(jsonObject,
											StatisticDetailDto.class);
							setView();
						} else {
							ToastUtil.showToast(NetUtil
									.getErrorMsg(jsonObject));
						}
					}
				});
	}

	/**
	 * 赋值
	 */
	private void setView() {
		// Reached with null when parsing produced no object; then no view is touched and a toast
		// reports that no data was received.
		if (statisticDetailDto == null) {
			ToastUtil.showToast("暂未获取到数据！");
		} else {
			// Each value below is written only when non-empty, so an empty or missing value leaves
			// the layout's default text in place.
			if (StrParseUtil.NotEmpty(statisticDetailDto.getPicpath())) {
				ImageLoaderFactory.getImageLoader().displayImage(
						statisticDetailDto.getPicpath(), iv_statistic_img);
			}
			// Mapping as coded: the student name goes into tv_statistic_state, the record number
			// into tv_statistic_name, and dsname into tv_statistic_subj.
			if (StrParseUtil.NotEmpty(statisticDetailDto.getStuname())) {
				tv_statistic_state.setText(statisticDetailDto.getStuname());
			}
			if (StrParseUtil.NotEmpty(statisticDetailDto.getRecnum())) {
				tv_statistic_name.setText(statisticDetailDto.getRecnum());
			}
			if (StrParseUtil.NotEmpty(statisticDetailDto.getDsname())) {
				tv_statistic_subj.setText(statisticDetailDto.getDsname());
			}
			// 培训时段
			if (StrParseUtil.NotEmpty(statisticDetailDto.getPerdritype())) {
				tv_statistic_time.setText(statisticDetailDto.getPerdritype());
			}
			// 训练科目
			if (StrParseUtil.NotEmpty(statisticDetailDto.getSubject())) {
				// Subject codes "1" to "4" become their labels; any other non-empty code leaves
				// tv_statistic_phone unchanged.
				if (statisticDetailDto.getSubject().equals("1")) {
					tv_statistic_phone.setText("科目一");
				} else if (statisticDetailDto.getSubject().equals("2")) {
					tv_statistic_phone.setText("科目二");
				} else if (statisticDetailDto.getSubject().equals("3")) {
					tv_statistic_phone.setText("科目三");
				} else if (statisticDetailDto.getSubject().equals("4")) {
					tv_statistic_phone.setText("科目四");
				}
			}
			if (StrParseUtil.NotEmpty(statisticDetailDto.getDuration())) {
				// tv_statistic_money receives the duration value.
				tv_statistic_money.setText(statisticDetailDto.getDuration());
			}

			// 开始时间
			if (StrParseUtil.NotEmpty(statisticDetailDto.getStarttime())) {
				tv_statistic_class_time.setText(statisticDetailDto
						.getStarttime());
			}
			// 结束时间
			if (StrParseUtil.NotEmpty(statisticDetailDto.getEndtime())) {
				tv_statistic_spech.setText(statisticDetailDto.getEndtime());
			}
			if (StrParseUtil.NotEmpty(statisticDetailDto.getMileage())) {
				tv_statistic_long.setText(statisticDetailDto.getMileage());
			}
			// 速度规范
			if (StrParseUtil.NotEmpty(statisticDetailDto.getAvevelocity())) {
				tv_statistic_sp.setText(statisticDetailDto.getAvevelocity());
			}
			// 车牌号
			if (StrParseUtil.NotEmpty(statisticDetailDto.getLicnum())) {
				tv_statistic_coach_car.setText(statisticDetailDto.getLicnum());
			}
			// 模拟器编号
			if (StrParseUtil.NotEmpty(statisticDetailDto.getSimusn())) {
				tv_statistic_timing.setText(statisticDetailDto.getSimusn());
			}
			// 评语
			if (StrParseUtil.NotEmpty(statisticDetailDto.getComment())) {
				tv_statistic_evua.setText(statisticDetailDto.getComment());
			}
			// More than 3 images: the first three fill the slots, the more icon appears and
			// tapping the row opens the full list. 1 to 3 images: used slots load, unused ones
			// turn INVISIBLE and the row stops responding to taps. None: the whole row is hidden.
			if (statisticDetailDto.getImgarr().size() > 0) {
				if (statisticDetailDto.getImgarr().size() > 3) {
					// 三张以上，显示
					iv_right_more.setVisibility(View.VISIBLE);
					lin_statistic_pic.setClickable(true);
					// Only three slots exist, so images beyond the third are reachable only
					// through TrainPicDetailActivity.
					for (int i = 0; i < 3; i++) {
						ImageLoaderFactory.getImageLoader().displayImage(
								statisticDetailDto.getImgarr().get(i),
								views_img.get(i));
					}
				} else if (statisticDetailDto.getImgarr().size() <= 3) {
					// 三张以下，不显示，点击无用
					iv_right_more.setVisibility(View.GONE);
					lin_statistic_pic.setClickable(false);
					for (int i = 0; i < 3; i++) {
						if (i < statisticDetailDto.getImgarr().size()) {
							ImageLoaderFactory.getImageLoader().displayImage(
									statisticDetailDto.getImgarr().get(i),
									views_img.get(i));
						} else {
							// INVISIBLE rather than GONE keeps each shown thumbnail in its place;
							// with 2 images, slot index 2 is blank but still takes up its space.
							views_img.get(i).setVisibility(View.INVISIBLE);
						}
					}
				}
			} else {
				lin_statistic_pic.setVisibility(View.GONE);
			}
		}
	}
}

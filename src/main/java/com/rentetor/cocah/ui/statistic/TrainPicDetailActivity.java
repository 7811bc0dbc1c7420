/*
 * Shows training picture paths, passed in the intent's "img" string-list extra, as swipeable pages
 * under a titled bar. getData reads the path list and initView hands it to the pager adapter.
 */
package com.rentetor.cocah.ui.statistic;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentetor.cocah.R;
import com.rentetor.cocah.ui.Base.BaseActivity;
import com.rentetor.cocah.ui.statistic.adapter.TrainPicDetailAdapter;
import com.rentetor.cocah.widget.MyJazzyViewPager;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 功能说明：练车图片详情页
 */
public class TrainPicDetailActivity extends BaseActivity {
	@ViewInject(id = R.id.jvp_drive_area)
	private MyJazzyViewPager jvp_drive_area;
	@ViewInject(id = R.id.tv_empty_drive_area)
	private TextView tv_empty_drive_area;
	private TrainPicDetailAdapter trainPicDetailAdapter;
	private ArrayList<String> imgarray = new ArrayList<String>();

	public TrainPicDetailActivity() {
		super(R.layout.act_drive_area_detail, true);
	}

	@Override
	protected void getData() {
		// Replaces the empty default list with the one from the intent, so the adapter gets
		// whatever the caller put under "img".
		imgarray = getIntent().getStringArrayListExtra("img");
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		leftIv.setVisibility(View.VISIBLE);
		rl_title.setBackgroundColor(getResources().getColor(R.color.t8acda4));
		titleTv.setText("练车图片");
		titleTv.setVisibility(View.VISIBLE);
		
		// The adapter is built from imgarray, so it shows the list that getData read.
		trainPicDetailAdapter = new TrainPicDetailAdapter(imgarray, this);
		jvp_drive_area.setAdapter(trainPicDetailAdapter);
	}

}

/*
 * Binds StatisticDto training records to list rows, one row per record. Each row shows the
 * student's photo, name, training duration, time slot and course, with a date header over each run
 * of same-date rows. Row views are inflated once and then recycled. Empty fields get a placeholder
 * instead of being left unset.
 */
package com.rentetor.cocah.ui.statistic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rentetor.cocah.R;
import com.rentetor.cocah.adapter.BaseListAdapter;
import com.rentetor.cocah.adapter.ViewHolder;
import com.rentetor.cocah.model.dto.StatisticDto;
import com.rentetor.cocah.model.net.ImageLoaderFactory;
import com.rentetor.cocah.util.StrParseUtil;
import com.rentetor.cocah.widget.CircleImageView;

import java.util.List;

public class StatisticListAdapter extends BaseListAdapter {

	/**
	 * Stays 0 in this class, so every row reports view type 0 from getItemViewType.
	 */
	private int flag = 0;

	public StatisticListAdapter(List mList, Context mContext) {
		super(mList, mContext);
		// These options are used only for rows with an empty picpath, which get the default square
		// image; builder and options come from BaseListAdapter.
		options = builder.showImageForEmptyUri(R.mipmap.default_image_square)
				.showImageOnFail(R.mipmap.default_image_square)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_statistic_list, null);
		}
		CircleImageView iv_item_infor = ViewHolder.get(convertView,
				R.id.iv_statistic_icon);
		TextView tv_statistic_name = ViewHolder.get(convertView, R.id.tv_statistic_name);
		TextView tv_statistic_phone = ViewHolder
				.get(convertView, R.id.tv_statistic_phone);
		TextView tv_statistic_time = ViewHolder.get(convertView, R.id.tv_statistic_time);
		TextView tv_statistic_sub = ViewHolder.get(convertView,
				R.id.tv_statistic_sub);
		// 日期时间
		TextView tv_statistic_date = ViewHolder.get(convertView,
				R.id.tv_statistic_date);

		// A date header is shown only on the first row of each traindate in the list; later rows
		// with the same date hide it, whatever order the rows are drawn in.
		StatisticDto statisticDto = (StatisticDto) getItem(position);
		// For example, traindates A, A, B give a visible header on rows 0 and 2 and a hidden one
		// on row 1; position 0 always shows its header.
		if (position > 0 && TextUtils.equals(statisticDto.getTraindate(),
				((StatisticDto) getItem(position - 1)).getTraindate())) {
			// 该日期已显示过，无需再显示
			tv_statistic_date.setVisibility(View.GONE);
		} else {
			tv_statistic_date.setVisibility(View.VISIBLE);
			tv_statistic_date.setText(statisticDto.getTraindate());
		}

		// An empty picpath shows the default image, so a recycled row drops the previous row's
		// picture.
		if (StrParseUtil.NotEmpty(statisticDto.getPicpath())) {
			// Non-empty paths are loaded with the loader's default options, not the ones built in
			// the constructor.
			ImageLoaderFactory.getImageLoader().displayImage(
					statisticDto.getPicpath(), iv_item_infor);
		} else {
			ImageLoaderFactory.getImageLoader().displayImage(null, iv_item_infor, options);
		}
		if (StrParseUtil.NotEmpty(statisticDto.getStuname())) {
			tv_statistic_name.setText(statisticDto.getStuname());
		} else {
			// An empty name is cleared rather than skipped, so a recycled row loses the previous
			// student's name.
			tv_statistic_name.setText("");
		}
		if (StrParseUtil.NotEmpty(statisticDto.getDuration())) {
			tv_statistic_phone.setText("培训学时：" + statisticDto.getDuration());
		} else {
			tv_statistic_phone.setText("培训学时：暂无");
		}
		if (StrParseUtil.NotEmpty(statisticDto.getTimeslot())) {
			tv_statistic_time.setText("培训时间：" + statisticDto.getTimeslot());
		} else {
			tv_statistic_time.setText("培训时间：暂无");
		}

		if (StrParseUtil.NotEmpty(statisticDto.getCourse())) {
			// Course codes "1" to "4" map to the labels for subjects one to four; an empty code
			// shows the "暂无" placeholder.
			if (statisticDto.getCourse().equals("1")) {
				tv_statistic_sub.setText("科目一");
			} else if (statisticDto.getCourse().equals("2")) {
				tv_statistic_sub.setText("科目二");
			} else if (statisticDto.getCourse().equals("3")) {
				tv_statistic_sub.setText("科目三");
			} else if (statisticDto.getCourse().equals("4")) {
				tv_statistic_sub.setText("科目四");
			}
		} else {
			tv_statistic_sub.setText("暂无");
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		return flag;
	}

	@Override
	public int getViewTypeCount() {
		// Declares three layout types, while getItemViewType returns only flag.
		return 3;// 3种布局类型
	}

}

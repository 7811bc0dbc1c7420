/*
 * Pager adapter that gives each image path in the list its own page. Each page is a freshly
 * inflated view holding the picture and a "current / total" counter. Pages are stored in viewList
 * by position so that destroyItem can remove the same view.
 */
package com.rentetor.cocah.ui.statistic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rentetor.cocah.R;
import com.rentetor.cocah.adapter.BaseVPAdapter;
import com.rentetor.cocah.model.net.ImageLoaderFactory;

import java.util.ArrayList;

/**
 * 功能说明：练车图片
 */
public class TrainPicDetailAdapter extends BaseVPAdapter {
	
	private DisplayImageOptions options;
	public TrainPicDetailAdapter(ArrayList list, Context context) {
		super(list, context);
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Empty or failing URIs show the default square image, and decoded images are kept in
		// memory.
		options = builder.showImageForEmptyUri(R.mipmap.default_image_square)
				.showImageOnFail(R.mipmap.default_image_square)
				.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_deive_area_detail, null);
		try {
			ImageView iv_drive_area = (ImageView) view
					.findViewById(R.id.iv_drive_area);
			TextView tv_drive_area_detail = (TextView) view
					.findViewById(R.id.tv_drive_area_detail);

			String imgpath;
			imgpath = (String) mList.get(position);
			ImageLoaderFactory.getImageLoader().displayImage(imgpath,
					iv_drive_area,options);

			// The counter is one-based: position 0 of 5 images reads "1 /5".
			tv_drive_area_detail.setText((position + 1) + " /" + mList.size());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The page is stored and attached even if binding threw, so the pager always gets a view
		// for this position.
		viewList[position] = view;
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(viewList[position]);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged
		// and rebuild it.
		return POSITION_NONE;
	}

}

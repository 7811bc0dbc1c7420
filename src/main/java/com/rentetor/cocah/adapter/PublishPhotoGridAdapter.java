/*
 * Shows a grid of image URIs from the base list, loading each one through the shared image loader,
 * while keeping a separate list of server-side paths for the caller to read.
 */
package com.rentetor.cocah.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rentetor.cocah.R;
import com.rentetor.cocah.model.net.ImageLoaderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布图片的网格：getData()为已上传图片的显示地址(showpath)，getUploadPath()为对应的服务器路径(picpath)
 */
public class PublishPhotoGridAdapter extends BaseListAdapter {

	/**
	 * Nothing in this class adds to this list or ties it to mList; getView reads only mList.
	 */
	private ArrayList<String> uploadPath = new ArrayList<String>();

	public PublishPhotoGridAdapter(List<String> mList, Context mContext) {
		super(mList, mContext);
		// Extends the base builder: an empty or failed URI shows the default square image, and
		// images are downsampled by whole-number factors.
		options = builder.showImageForEmptyUri(R.mipmap.default_image_square)
				.showImageOnFail(R.mipmap.default_image_square)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	public ArrayList<String> getUploadPath() {
		return uploadPath;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_publish_photo, null);
		}
		// Cached per convertView, so a recycled row skips findViewById.
		ImageView iv_publish_photo = ViewHolder.get(convertView,
				R.id.iv_publish_photo);
		ImageLoaderFactory.getImageLoader().displayImage(
				(String) getItem(position), iv_publish_photo, options);
		return convertView;
	}
}

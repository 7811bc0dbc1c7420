/*
 * Binds a list of information items into message rows, each showing a picture, a title, a
 * description and a creation time. The constructor's type argument picks the item class: 1 casts
 * each item to SysInforDto and 2 to StuInforDto. The picture comes from the item's path when it is
 * non-empty. Otherwise the constructor-built options are used, so the empty-path default image
 * appears. Every row reports the same view type, flag, which nothing in the class changes from 0.
 */
package com.rentetor.cocah.ui.information.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rentetor.cocah.R;
import com.rentetor.cocah.adapter.BaseListAdapter;
import com.rentetor.cocah.adapter.ViewHolder;
import com.rentetor.cocah.model.dto.StuInforDto;
import com.rentetor.cocah.model.dto.SysInforDto;
import com.rentetor.cocah.model.net.ImageLoaderFactory;
import com.rentetor.cocah.util.StrParseUtil;
import com.rentetor.cocah.widget.CircleImageView;

import java.util.List;

public class MessagelistAdapter extends BaseListAdapter{
	/**
	 * Returned as the view type of every row, so all rows share one recycling pool.
	 */
	private int flag=0;
	/**
	 * Chooses the DTO class that getView casts items to; any value other than 1 or 2 sets no view
	 * at all.
	 */
	private int type=1;
	public MessagelistAdapter(List mlist, Context mcontext,int mtype) {
		super(mlist, mcontext);
		this.type=mtype;		
		// These options are used only for an empty picture path: the null URI then shows the
		// default square image, and the image is downsampled by an integer factor.
		options=builder.showImageForEmptyUri(R.mipmap.default_image_square)
		.showImageOnFail(R.mipmap.default_image_square).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so an empty field clears its text or shows the default image instead
		// of keeping the previous item's.
		if(convertView==null){
			// Inflated without a parent; a recycled convertView skips this and is rebound below.
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_msg_list, null);
		}
		CircleImageView iv_item_sys_infor=ViewHolder.get(convertView, R.id.iv_item_sys_infor);
		TextView tv_name_item_sysinfor=ViewHolder.get(convertView, R.id.tv_name_item_sysinfor);
		TextView tv_msg_item_sysinfor=ViewHolder.get(convertView, R.id.tv_msg_item_sysinfor);
		TextView tv_data_item_sysinfor=ViewHolder.get(convertView, R.id.tv_data_item_sysinfor);
		if (type==1){
			// The cast throws ClassCastException if the list holds anything other than SysInforDto
			// while type is 1.
			SysInforDto sysInforDto=(SysInforDto) getItem(position);
			if(StrParseUtil.NotEmpty(sysInforDto.getPicpath())){
				// A non-empty path is loaded with the loader's default options, not the ones built
				// in the constructor.
				ImageLoaderFactory.getImageLoader().displayImage(sysInforDto.getPicpath(), iv_item_sys_infor);
			}else{
				ImageLoaderFactory.getImageLoader().displayImage(null, iv_item_sys_infor, options);
			}
			if(StrParseUtil.NotEmpty(sysInforDto.getTitle())){
				tv_name_item_sysinfor.setText(sysInforDto.getTitle());
			}else{
				tv_name_item_sysinfor.setText("");
			}
			if(StrParseUtil.NotEmpty(sysInforDto.getDescription())){
				tv_msg_item_sysinfor.setText(sysInforDto.getDescription());
			}else{
				tv_msg_item_sysinfor.setText("");
			}
			if(StrParseUtil.NotEmpty(sysInforDto.getCreatetime())){
				tv_data_item_sysinfor.setText(sysInforDto.getCreatetime());
			}else{
				tv_data_item_sysinfor.setText("");
			}
		}else if(type==2){
			// Same binding as the type 1 branch, but items must be StuInforDto.
			StuInforDto stuInforDto=(StuInforDto)getItem(position);
			if(StrParseUtil.NotEmpty(stuInforDto.getPicpath())){
				ImageLoaderFactory.getImageLoader().displayImage(stuInforDto.getPicpath(), iv_item_sys_infor);
			}else{
				ImageLoaderFactory.getImageLoader().displayImage(null, iv_item_sys_infor, options);
			}
			if(StrParseUtil.NotEmpty(stuInforDto.getTitle())){
				tv_name_item_sysinfor.setText(stuInforDto.getTitle());
			}else{
				tv_name_item_sysinfor.setText("");
			}
			if(StrParseUtil.NotEmpty(stuInforDto.getDescription())){
				tv_msg_item_sysinfor.setText(stuInforDto.getDescription());
			}else{
				tv_msg_item_sysinfor.setText("");
			}
			if(StrParseUtil.NotEmpty(stuInforDto.getCreatetime())){
				tv_data_item_sysinfor.setText(stuInforDto.getCreatetime());
			}else{
				tv_data_item_sysinfor.setText("");
			}
		}
		return convertView;
	}
	@Override
	public int getViewTypeCount() { 
		// Three types are declared, so getItemViewType must return 0, 1 or 2; flag stays at 0.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		return flag;
	}
}

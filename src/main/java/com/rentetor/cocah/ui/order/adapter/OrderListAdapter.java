/*
 * Draws one order row per item: a round avatar, student name, training date, time slot, subject, a
 * coloured status label and a call button. getView reuses convertView when one is given and finds
 * each child view through ViewHolder.get. It then fills each field from the OrderListDto, putting
 * placeholder text in place of any empty field. The image options built in the constructor give
 * the default square picture for a missing or failed image.
 */
package com.rentetor.cocah.ui.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rentetor.cocah.R;
import com.rentetor.cocah.adapter.BaseListAdapter;
import com.rentetor.cocah.adapter.ViewHolder;
import com.rentetor.cocah.model.dto.OrderListDto;
import com.rentetor.cocah.model.net.ImageLoaderFactory;
import com.rentetor.cocah.util.CallPhoneUtil;
import com.rentetor.cocah.util.StrParseUtil;
import com.rentetor.cocah.util.ToastUtil;
import com.rentetor.cocah.widget.CircleImageView;

import java.util.List;

public class OrderListAdapter extends BaseListAdapter {
	/**
	 * 所有列表项共用的视图类型
	 */
	private int flag = 0;

	/**
	 * builder and options come from BaseListAdapter; IN_SAMPLE_INT has the loader subsample large
	 * pictures by a whole-number factor when decoding.
	 */
	public OrderListAdapter(List mList, Context mContext) {
		super(mList, mContext);
		options = builder.showImageForEmptyUri(R.mipmap.default_image_square)
				.showImageOnFail(R.mipmap.default_image_square)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent means the row root's layout params are not resolved
			// against the list.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_order_list, null);
		}
		CircleImageView iv_item_infor = ViewHolder.get(convertView,
				R.id.iv_order_icon);
		TextView tv_order_name = ViewHolder.get(convertView, R.id.tv_order_name);
		TextView tv_order_phone = ViewHolder.get(convertView, R.id.tv_order_phone);
		TextView tv_order_time = ViewHolder.get(convertView, R.id.tv_order_time);
		TextView tv_order_sub = ViewHolder.get(convertView, R.id.tv_order_sub);
		ImageView iv_order_call = ViewHolder.get(convertView,
				R.id.iv_order_call);
		TextView tv_statistic_stat = ViewHolder.get(convertView,
				R.id.tv_statistic_stat);

		// getStatus is compared with equals, so each row needs a non-null status.
		final OrderListDto orderListDto = (OrderListDto) getItem(position);

		// The codes are 0 unpaid, 1 paid, 2 completed, 3 cancelled, 4 refunding and 5 refunded,
		// and codes 3 to 5 share one grey colour.
		if (orderListDto.getStatus().equals("0")) {// 未付款状态
			tv_statistic_stat.setText("未付款");
			tv_statistic_stat.setTextColor(Color.parseColor("#e4715e"));
		} else if (orderListDto.getStatus().equals("1")) {// 已付款状态
			tv_statistic_stat.setText("已付款");
			tv_statistic_stat.setTextColor(Color.parseColor("#8acda4"));
		} else if (orderListDto.getStatus().equals("2")) {// 已完成
			tv_statistic_stat.setText("已完成");
			tv_statistic_stat.setTextColor(Color.parseColor("#faa24b"));
		} else if (orderListDto.getStatus().equals("3")) {// 已取消
			tv_statistic_stat.setText("已取消");
			tv_statistic_stat.setTextColor(Color.parseColor("#cccccc"));
		} else if (orderListDto.getStatus().equals("4")) {// 退款中
			tv_statistic_stat.setText("退款中");
			tv_statistic_stat.setTextColor(Color.parseColor("#cccccc"));
		} else if (orderListDto.getStatus().equals("5")) {// 已退款
			tv_statistic_stat.setText("已退款");
			tv_statistic_stat.setTextColor(Color.parseColor("#cccccc"));
		}
		// With no picture path the default image is shown, so a recycled row drops another
		// order's picture.
		if (StrParseUtil.NotEmpty(orderListDto.getPicpath())){
			// A real path uses the loader's default settings, not this adapter's options.
			ImageLoaderFactory.getImageLoader().displayImage(
					orderListDto.getPicpath(), iv_item_infor);
		}else{
			ImageLoaderFactory.getImageLoader().displayImage(null, iv_item_infor, options);
		}
		if (StrParseUtil.NotEmpty(orderListDto.getStuname())){
			tv_order_name.setText(orderListDto.getStuname());
		}else{
			// The name is cleared explicitly so a reused row never keeps another student's name.
			tv_order_name.setText("");
		}
		if (StrParseUtil.NotEmpty(orderListDto.getTraindate())){
			// This view, whatever its id, shows the training date after a fixed label, or a
			// no-data note.
			tv_order_phone.setText("培训日期："+orderListDto.getTraindate());
		}else{
			tv_order_phone.setText("培训日期："+"暂无数据");
		}
		if (StrParseUtil.NotEmpty(orderListDto.getHour())){
			tv_order_time.setText("培训时段：" + orderListDto.getHour());
		}else{
			tv_order_time.setText("培训时段："+"暂无数据");
		}
		if (StrParseUtil.NotEmpty(orderListDto.getSubject())){
			// Subject "2" shows as subject two and "3" as subject three.
			if (orderListDto.getSubject().equals("2")){
				tv_order_sub.setText("科目二");
			}else if (orderListDto.getSubject().equals("3")){
				tv_order_sub.setText("科目三");
			}
		}else{
			tv_order_sub.setText("暂无");
		}

		// A new listener is set on every bind, and it captures this row's final orderListDto, so a
		// reused row dials its current order's contact.
		iv_order_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no contact number the user gets a toast instead of a call.
				if (StrParseUtil.NotEmpty(orderListDto.getContact())){
					CallPhoneUtil.keyboardcall(mContext,orderListDto.getContact());
				}else{
					ToastUtil.showToast("没有电话");
				}


			}
		});
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {

		// Every row returns the same type 0, so all rows share one recycling pool.
		return flag;

	}

	@Override
	public int getViewTypeCount() {
		// Android needs each type to be below this count, and type 0 is.
		return 3;
	}
}

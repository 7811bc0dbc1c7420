/*
 * Binds each StulaDto in the list to a comment row, filling the avatar, the name or a fixed
 * anonymous label, the time, the teach-level text and a score block drawn by ViewFixUtil.setGrade.
 * The constructor builds image options on the inherited builder. Rows are recycled, so each text
 * field is set on every call to getView. The view type comes from flag, which stays 0, even though
 * three types are declared.
 */
package com.rentetor.cocah.ui.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rentetor.cocah.R;
import com.rentetor.cocah.adapter.BaseListAdapter;
import com.rentetor.cocah.adapter.ViewHolder;
import com.rentetor.cocah.model.dto.StulaDto;
import com.rentetor.cocah.model.net.ImageLoaderFactory;
import com.rentetor.cocah.util.StrParseUtil;
import com.rentetor.cocah.util.ViewFixUtil;
import com.rentetor.cocah.widget.CircleImageView;

import java.util.List;

public class StuEvaListAdapter extends BaseListAdapter {

    /**
     * Never reassigned, so getItemViewType reports type 0 for every row.
     */
    private int flag = 0;

    public StuEvaListAdapter(List mList, Context mContext) {
        super(mList, mContext);
        // The builder and options fields are inherited; an empty or failing image URI shows the
        // default square image.
        options = builder.showImageForEmptyUri(R.mipmap.default_image_square)
                .showImageOnFail(R.mipmap.default_image_square)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is passed in; otherwise the children
        // found through ViewHolder.get keep the values they were last given.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.comment_list_item, null);

        CircleImageView coach_ation_pic = ViewHolder.get(convertView, R.id.coach_ation_pic);
        TextView ation_name = ViewHolder.get(convertView,
                R.id.ation_name);
        TextView ation_time = ViewHolder.get(convertView,
                R.id.ation_time);
        View score_ll = ViewHolder.get(convertView, R.id.score_ll);
        TextView ation_arv = ViewHolder.get(convertView,
                R.id.ation_arv);
        ViewHolder.get(convertView, R.id.ation_line);
        StulaDto dto = (StulaDto) getItem(position);
        // is_anonymous is compared as a string: "0" loads the picture and real name, "1" sets the
        // anonymous label and the default picture, and any other value leaves the name untouched.
        if (dto.getIs_anonymous().equals("0")) {
            if (StrParseUtil.NotEmpty(dto.getPicpath())) {
                ImageLoaderFactory.getImageLoader().displayImage(dto.getPicpath(), coach_ation_pic);
            } else {
                ImageLoaderFactory.getImageLoader().displayImage(null, coach_ation_pic, options);
            }
            if (StrParseUtil.NotEmpty(dto.getName())) {
                ation_name.setText(dto.getName());
            } else {
                ation_name.setText("");
            }
        } else if (dto.getIs_anonymous().equals("1")) {
            ation_name.setText("匿名");
            ImageLoaderFactory.getImageLoader().displayImage(null, coach_ation_pic, options);
        }

        if (StrParseUtil.NotEmpty(dto.getCreatetime())) {
            ation_time.setText(dto.getCreatetime());
        } else {
            ation_time.setText("");
        }

        if (StrParseUtil.NotEmpty(dto.getTeachlevel())) {
            ation_arv.setText(dto.getTeachlevel());
        } else {
            ation_arv.setText("");
        }
        if (StrParseUtil.NotEmpty(dto.getOverall())) {
            // An empty overall is still passed on as "" so setGrade redraws the score block
            // instead of keeping a recycled row's grade.
            ViewFixUtil.setGrade(score_ll, dto.getOverall(), "");
        } else {
            ViewFixUtil.setGrade(score_ll, "", "");
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return flag;
    }

    /**
     * 加入getItemViewType方法以及重写getViewTypeCount
     */
    @Override
    public int getViewTypeCount() {
        // Three types are declared, but getItemViewType only ever returns flag.
        return 3;
    }


}

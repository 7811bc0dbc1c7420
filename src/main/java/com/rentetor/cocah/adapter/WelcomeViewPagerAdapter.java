/*
 * Builds one center-cropped ImageView per ad page, loads that ad's pic through the shared image
 * loader and adds it to the pager; the base class removes it again.
 */
package com.rentetor.cocah.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentetor.cocah.model.dto.WelcomeAdEntity;
import com.rentetor.cocah.model.net.ImageLoaderFactory;

import java.util.ArrayList;

/**
 * 启动广告适配器：显示缓存广告的图片
 */
public class WelcomeViewPagerAdapter extends BaseVPAdapter {

    /**
     * Takes the context first, unlike the base constructor, and passes both arguments on in
     * swapped order.
     */
    public WelcomeViewPagerAdapter(Context mContext, ArrayList<WelcomeAdEntity> mList) {
        super(mList, mContext);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoaderFactory.getImageLoader().displayImage(((WelcomeAdEntity) mList.get(position)).getPic(), imageView);
        container.addView(imageView);
        return imageView;
    }
}

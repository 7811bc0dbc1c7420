package com.rentetor.cocah.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentetor.cocah.model.dto.WelcomeAdEntity;
import com.rentetor.cocah.model.net.ImageLoaderFactory;

import java.util.List;

/**
 * 启动广告适配器：显示缓存广告的图片
 */
public class WelcomeViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<WelcomeAdEntity> mList;

    public WelcomeViewPagerAdapter(Context mContext, List<WelcomeAdEntity> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoaderFactory.getImageLoader().displayImage(mList.get(position).getPic(), imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

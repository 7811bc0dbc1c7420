/*
 * Abstract fragment base that inflates the layout id given to the constructor and, when mHasTitle
 * is set, looks up the title-bar views in it. Subclass setup runs in initView, called from
 * onActivityCreated, after onCreateView has returned rootView. Hiding the fragment stops the
 * shared image loader, and onDestroy hands the fragment to ProjectApplication.watch.
 */
package com.rentetor.cocah.ui.Base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentetor.cocah.R;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.net.ImageLoaderFactory;

/**
 * fragment基类
 */
public abstract class BaseFragment extends Fragment {

    protected int layoutId;
    protected boolean mHasTitle = true;
    protected View rootView;
    protected TextView titleTv,rightTv;
    protected ImageView leftIv,rightIv;
    protected RelativeLayout rl_title;

    public BaseFragment(int layoutId) {
        this.layoutId = layoutId;
        this.mHasTitle = true;
    }

    public BaseFragment(int layoutId, boolean hasTitle) {
        this.layoutId = layoutId;
        this.mHasTitle = hasTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params in the XML are not resolved against
        // the container.
        rootView = inflater.inflate(layoutId, null, false);
        initTitle();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView and the title-bar fields are already set.
        initView(savedInstanceState);
    }

    /**
     * title初始化封装
     */
    protected void initTitle() {
        // Unlike the activity bases, no click listener is set here, so a missing iv_left only
        // leaves leftIv null.
        if (mHasTitle) {
            leftIv = (ImageView) rootView.findViewById(R.id.iv_left);
            rightTv = (TextView) rootView.findViewById(R.id.tv_right);
            rightIv = (ImageView) rootView.findViewById(R.id.iv_right);
            titleTv = (TextView) rootView.findViewById(R.id.tv_title);
            rl_title = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        }
    }

    /**
     * 界面初始化接口，用于在@onActivityCreated()的时候调用的方法
     */
    protected abstract void initView(Bundle savedInstanceState);



    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // ImageLoaderFactory.init must have run first, since getImageLoader returns null
            // before that and stop would throw.
            ImageLoaderFactory.getImageLoader().stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the fragment to the application's watch once destruction has begun.
        ProjectApplication.getInstance().watch(this);
    }

    public void hideKeyboard(View v) {
        // The fragment must be attached, since getActivity returns null otherwise and the next
        // line would throw.
        FragmentActivity activity = getActivity();
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(FragmentActivity.INPUT_METHOD_SERVICE);
        if (imm != null && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }
    @Override
    public void onResume() {
        super.onResume();

    }

}

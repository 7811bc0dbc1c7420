/*
 * Abstract base for portrait, title-less FragmentActivity screens. onCreate sets the constructor's
 * layout, runs FinalActivity's view injection, then calls getData, initTitle and initView in that
 * order. Compared with BaseActivity it has no broadcasts, analytics or loading dialog. It adds
 * getNetData, which posts a request through the shared FinalHttp and delivers the result to the
 * given callback.
 */
package com.rentetor.cocah.ui.Base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentetor.cocah.R;
import com.rentetor.cocah.model.net.AnimateFirstDisplayListener;
import com.rentetor.cocah.model.net.FinalHttpFactory;
import com.rentetor.cocah.model.net.ProjectAjaxCallBack;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

/**
 * activity基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    protected View rootView;
    protected int mLayoutId = 0;
    protected boolean mHasTitle = true;
    protected TextView titleTv;
    protected ImageView leftIv, rightIv;
    protected AnimateFirstDisplayListener mAnimateFirstDisplayListener;

    // -----------------------构造方法---------------------

    public BaseFragmentActivity(int layoutId) {
        this.mLayoutId = layoutId;
        this.mHasTitle = true;
    }

    public BaseFragmentActivity(int layoutId, boolean hasTitle) {
        this.mLayoutId = layoutId;
        this.mHasTitle = hasTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must precede setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(mLayoutId);
        // Runs after setContentView, since injection looks up views in the content already set;
        // initView can then use injected fields.
        FinalActivity.initInjectedView(this);
        rootView = findViewById(mLayoutId);
        // Runs before initTitle and initView, so data read here is ready when the views are set
        // up.
        getData();
        initTitle();
        initView(savedInstanceState);
    }

    // ----------------------抽象方法------------------------------
    protected abstract void getData();

    protected abstract void initView(Bundle savedInstanceState);

    // ----------------------其他方法------------------------------

    protected void initTitle() {
        // With a title, the layout must contain iv_left, because its listener is set without a
        // null check.
        if (mHasTitle) {
            mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
            leftIv = (ImageView) findViewById(R.id.iv_left);
            leftIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the static set shared by all AnimateFirstDisplayListener instances
                    // before finishing, as BaseActivity.exitAct does.
                    AnimateFirstDisplayListener.displayedImages.clear();
                    finish();
                }
            });
            rightIv = (ImageView) findViewById(R.id.iv_right);
            titleTv = (TextView) findViewById(R.id.tv_title);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    public void getNetData(String url, AjaxParams params, ProjectAjaxCallBack callback) {
        // Uses the instance kept by FinalHttpFactory, so settings on it apply to every request
        // made through it.
        FinalHttp finalHttp = FinalHttpFactory.getFinalHttp();
        finalHttp.post(url, params, callback);
    }

    // ----------------------Activity重写方法------------------------------

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    protected Drawable getResDrawable(int id) {
        // Looks up the drawable in this activity's resources.
        return getResources().getDrawable(id);
    }


}

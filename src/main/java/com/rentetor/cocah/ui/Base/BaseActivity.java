/*
 * Abstract base for portrait activities without a window title, built on FinalActivity. onCreate
 * sets the layout passed to the constructor, then calls getData, initTitle and initView in that
 * order. It then registers a local broadcast receiver: subclasses add actions through
 * wrapLocalBroadcastFilter and receive matching intents in dealLocalBroadcast, but only while
 * isDestroyed is false. The class also reports resume and pause to MobclickAgent and keeps at most
 * one ProgressDialog, which onDestroy dismisses along with unregistering the receiver.
 */
package com.rentetor.cocah.ui.Base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.rentetor.cocah.R;
import com.rentetor.cocah.model.net.AnimateFirstDisplayListener;

import net.tsz.afinal.FinalActivity;

/**
 * activity基类
 */
public abstract class BaseActivity extends FinalActivity {

    protected View rootView;
    protected int mLayoutId = 0;
    protected boolean mHasTitle = true;
    protected TextView leftTv, rightTv, titleTv;
    protected ImageView leftIv, rightIv,iv_title;
    protected RelativeLayout rl_title;
    protected AnimateFirstDisplayListener mAnimateFirstDisplayListener;
    protected Context context;
    protected ProgressDialog loadingProgress;
    /**
     * Set false in onCreate and true in onDestroy; the receiver checks it before passing intents
     * on.
     */
    public boolean isDestroyed = false;
    private IntentFilter filter;
    // -----------------------构造方法---------------------

    public BaseActivity(int layoutId) {
        // Subclasses pass the layout resource id here; onCreate hands it to setContentView.
        this.mLayoutId = layoutId;
        this.mHasTitle = true;
    }

    public BaseActivity(int layoutId, boolean hasTitle) {
        this.mLayoutId = layoutId;
        this.mHasTitle = hasTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        isDestroyed = false;
        setContentView(mLayoutId);
        rootView = findViewById(mLayoutId);
        // Runs before initTitle and initView, so whatever a subclass reads here is ready when its
        // views are set up.
        getData();
        initTitle();
        initView(savedInstanceState);
        // The filter is filled by subclasses; m_receiver then gets the app's local broadcasts for
        // it until onDestroy.
        filter = new IntentFilter();

        // The default hook adds nothing, and a filter with no actions matches no broadcasts, so
        // the receiver stays idle unless a subclass overrides it.
        wrapLocalBroadcastFilter(filter);
        LocalBroadcastManager.getInstance(this).registerReceiver(m_receiver, filter);
    }

    // ----------------------抽象方法------------------------------
    protected abstract void getData();

    protected abstract void initView(Bundle savedInstanceState);

    // ----------------------其他方法------------------------------

    protected void initTitle() {
        // With a title, the layout must contain iv_left, since a listener is set on it without a
        // null check; the other lookups may yield null.
        if (mHasTitle) {
            mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
            leftTv = (TextView) findViewById(R.id.tv_left);
            leftIv = (ImageView) findViewById(R.id.iv_left);
            leftIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitAct();

                }
            });
            rightIv = (ImageView) findViewById(R.id.iv_right);
            rightTv = (TextView) findViewById(R.id.tv_right);
            titleTv = (TextView) findViewById(R.id.tv_title);
            rl_title = (RelativeLayout) findViewById(R.id.rl_title);
            iv_title = (ImageView) findViewById(R.id.iv_title);
        }
    }

    protected void exitAct() {
        // Clears the static set shared by all AnimateFirstDisplayListener instances before closing
        // this screen.
        AnimateFirstDisplayListener.displayedImages.clear();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    // ----------------------Activity重写方法------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so each visible period is reported as a
        // whole.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        // Pairs with the registration in onCreate; without it the manager would keep a reference
        // to this finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(m_receiver);
        // Dismisses any open dialog so none is left attached to the destroyed activity's window.
        hiddenLoadingView();
    }

    // ----------------------局部广播相关--------------------------------
    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isDestroy()) {
                dealLocalBroadcast(context, intent);
            }
        }
    };


    /**
     * Hook for subclasses to add actions; it runs once, inside onCreate.
     */
    protected void wrapLocalBroadcastFilter(IntentFilter filter) {

    }

    /**
     * Hook called on the main thread for each matching local broadcast; does nothing by default.
     */
    protected void dealLocalBroadcast(Context context, Intent intent) {

    }

    /**
     * 判断当前启动的activity是否被销毁
     */
    public boolean isDestroy() {
        return isDestroyed;
    }


    protected void showToast(String message) {
        // Uses the context field, which onCreate sets, so this works only after onCreate.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(String message) {
        // Passes a null title, so the dialog shows only the message.
        showLoading(null, message);
    }

    public void showLoading(int titleId, int messageId) {
        showLoading(getString(titleId), getString(messageId));
    }

    public void showLoading(String title, String msg) {
        // Builds a new dialog only when none is showing; while one is visible, later calls change
        // nothing, not even the message.
        if (null == loadingProgress || !loadingProgress.isShowing()) {
            loadingProgress = new ProgressDialog(this);
            loadingProgress.setTitle(title);
            loadingProgress.setMessage(msg);
            loadingProgress.show();
            // Back can cancel the dialog, but a touch outside it cannot.
            loadingProgress.setCancelable(true);
            loadingProgress.setCanceledOnTouchOutside(false);
        }
    }

    protected void hiddenLoadingView() {
        if (null != loadingProgress) {
            loadingProgress.dismiss();
            // Cleared so the next showLoading builds a new dialog.
            loadingProgress = null;
        }
    }


}

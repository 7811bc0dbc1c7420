/*
 * Wraps an afinal AjaxCallBack so that a request can show a cancellable loading dialog between
 * onStart and its outcome. onStart creates the dialog only when isShow is set and the context is
 * an Activity that is not finishing. onSuccess, onFailure and a user cancel all close the dialog
 * through dismissDialog, and a failure also shows a fixed network-failure toast. A cancel sets the
 * cancelled flag, which callers can read through isCancelled.
 */
package com.rentetor.cocah.model.net;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.rentetor.cocah.util.ToastUtil;
import com.rentetor.cocah.widget.LoadingDialog;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 请求回调：isShow时显示加载框，失败时提示；用户取消加载框后调用onCancel()，之后的应答被丢弃
 */
public class ProjectAjaxCallBack extends AjaxCallBack<Object> {

    private String text;
    private Context context;
    private boolean isShow;
    private LoadingDialog loadingDialog;
    /**
     * Set only by the dialog's cancel listener and never reset, so a cancelled instance stays
     * cancelled for the rest of its life.
     */
    private boolean cancelled = false;

    public ProjectAjaxCallBack(String text, Context context, boolean isShow) {
        this.text = text;
        this.context = context;
        this.isShow = isShow;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A dialog needs an Activity window, so a plain Context or a finishing Activity leaves
        // loadingDialog null, and dismissDialog allows for that.
        if (isShow && context instanceof Activity && !((Activity) context).isFinishing()) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setText(text);
            // The back key cancels, which fires the listener below, but touches outside the dialog
            // do not, so a stray tap cannot abandon the request.
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                    // The call is qualified so that a subclass override of onCancel runs; the base
                    // version only dismisses the dialog.
                    ProjectAjaxCallBack.this.onCancel();
                }
            });
            loadingDialog.show();
        }
    }

    @Override
    public void onSuccess(Object t) {
        super.onSuccess(t);
        dismissDialog();
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        dismissDialog();
        ToastUtil.showToast("网络连接失败");
    }

    /**
     * 用户取消了加载框
     */
    public void onCancel() {
        dismissDialog();
    }

    /**
     * true after the user cancelled the loading dialog; FinalHttp then delivers neither onSuccess
     * nor onFailure.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    private void dismissDialog() {
        // The null check covers requests started without a dialog and repeated calls; clearing the
        // field afterwards makes a later call, such as onSuccess after a cancel, do nothing.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }
}

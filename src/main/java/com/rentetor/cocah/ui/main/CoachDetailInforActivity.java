/*
 * Shows the logged-in coach's profile, read from the User that ProjectApplication holds, and links
 * to evaluations, settings and logout. Logout is a chain of steps. The chat client logs out first,
 * and its success only sends an empty message to the handler. The handler then calls logoutUser,
 * which posts the stored phone to the server's logout address. When the server answers, the push
 * tag for that phone is removed, the stored user is cleared, LoginActivity starts and this screen
 * finishes. The stored user must stay set until the tag list has read the phone, because clearing
 * it earlier would leave nothing to read.
 */
package com.rentetor.cocah.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.hyphenate.EMCallBack;
import com.rentetor.cocah.R;
import com.rentetor.cocah.chat.DemoHelper;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.dto.User;
import com.rentetor.cocah.model.net.FinalHttpFactory;
import com.rentetor.cocah.model.net.ImageLoaderFactory;
import com.rentetor.cocah.model.net.ProjectAjaxCallBack;
import com.rentetor.cocah.ui.Base.BaseActivity;
import com.rentetor.cocah.ui.login.LoginActivity;
import com.rentetor.cocah.util.IntentUtil;
import com.rentetor.cocah.util.StrParseUtil;
import com.rentetor.cocah.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class CoachDetailInforActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id=R.id.iv_coach_icon)
    private CircleImageView iv_coach_icon;
    @ViewInject(id=R.id.tv_coach_name)
    private TextView tv_coach_name;
    @ViewInject(id=R.id.tv_coach_sex)
    private TextView tv_coach_sex;
    @ViewInject(id=R.id.tv_coach_school)
    private TextView tv_coach_school;
    @ViewInject(id=R.id.tv_coach_id)
    private TextView tv_coach_id;
    @ViewInject(id=R.id.rela_coach_evula)
    private RelativeLayout rela_coach_evula;
    @ViewInject(id=R.id.rela_coach_set)
    private RelativeLayout rela_coach_set;
    @ViewInject(id=R.id.tv_coach_exit)
    private TextView tv_coach_exit;
    public CoachDetailInforActivity() {
        super(R.layout.act_coach_infor, true);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // leftIv, rl_title and iv_title are title bar views inherited from BaseActivity.
        leftIv.setVisibility(View.VISIBLE);
        rl_title.setBackgroundColor(getResources().getColor(R.color.t03b8cd));
        iv_title.setImageResource(R.mipmap.main_top_title);
        iv_title.setVisibility(View.VISIBLE);
        setClick();
        initData();
    }

    private void initData() {
        // This is the User saved by LoginActivity after a successful login.
        User user=ProjectApplication.getUserData();
        // With an empty picture path no image is requested, so the icon keeps whatever the layout
        // sets.
        if(StrParseUtil.NotEmpty(user.getPicpath())){
            ImageLoaderFactory.getImageLoader().displayImage(user.getPicpath(),iv_coach_icon);
        }
        if(StrParseUtil.NotEmpty(user.getNickname())){
            tv_coach_name.setText(user.getNickname());
        }else {
            tv_coach_name.setText("");
        }
        // Gender code "2" shows 女 and "1" shows 男, and any other non-empty code clears the text;
        // an empty gender leaves the view untouched.
        if(StrParseUtil.NotEmpty(user.getGender())){
            if(user.getGender().equals("2")){
                tv_coach_sex.setText("女");
            }else if(user.getGender().equals("1")){
                tv_coach_sex.setText("男");
            }else {
                tv_coach_sex.setText("");
            }
        }
        if(StrParseUtil.NotEmpty(user.getDsname())){
            tv_coach_school.setText(user.getDsname());
        }else {
            tv_coach_school.setText("");
        }
        if(StrParseUtil.NotEmpty(user.getSn())){
            tv_coach_id.setText(user.getSn());
        }else {
            tv_coach_id.setText("");
        }

    }

    private void setClick() {
        rela_coach_evula.setOnClickListener(this);
        rela_coach_set.setOnClickListener(this);
        tv_coach_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The three ids handled here are exactly the views registered in setClick.
        switch (view.getId()){
            case R.id.rela_coach_evula:
                Intent intent=new Intent(CoachDetailInforActivity.this, StuEvaluationListActivity.class);
                IntentUtil.startIntent(intent);
                break;
            case R.id.rela_coach_set:
                Intent intentset=new Intent(CoachDetailInforActivity.this,SyssettingActivity.class);
                IntentUtil.startIntent(intentset);
                break;
            case R.id.tv_coach_exit:
                // Exit starts with the chat logout; the server logout happens only if that step
                // succeeds.
                logoutEmi();
                break;

        }
    }
    /**
     * The Handler is created with the activity on the main thread, so handleMessage, and with it
     * logoutUser, runs there. The message's content is ignored.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logoutUser();
        }
    };
    private void logoutEmi() {
        DemoHelper.getInstance().logout(false, new EMCallBack() {

            @Override
            public void onSuccess() {
                // The callback hands off to the handler instead of calling logoutUser directly, so
                // the server request starts from the main thread.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onError(int i, String s) {
                // The callback may run off the main thread, so the toast is posted to it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(CoachDetailInforActivity.this, "unbind devicetokens failed",Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });

    }

    /*
    * 退出登录
    * */
    private void logoutUser(){
        AjaxParams logoutparams=new AjaxParams();
        // The server identifies whom to log out by the phone of the stored user.
        logoutparams.put("mobile", ProjectApplication.getUserData().getPhone());
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.EXIT_LOGOUT,logoutparams,new ProjectAjaxCallBack("加载中",CoachDetailInforActivity.this,true){
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                List<String> list=new ArrayList<>();
                // The phone is read here, before setUserData(null) below clears the user it comes
                // from.
                list.add(ProjectApplication.getUserData().getPhone());
                PushManager.delTags(getApplicationContext(), list);
                ProjectApplication.setUserData(null);
                Intent intentexit=new Intent(CoachDetailInforActivity.this,LoginActivity.class);
                IntentUtil.startIntent(intentexit);
                // Finishing removes this screen, so Back from the login screen does not return to
                // a profile with no user.
                finish();
            }
        });

    }
}

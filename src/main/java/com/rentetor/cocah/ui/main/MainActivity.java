/*
 * Home screen for a coach account. On start it signs into the chat SDK if there is no session and
 * fetches an advertisement, downloading its image in the background. It also posts the coach id to
 * the index endpoint and sends the result to the two subject fragments and to the order and
 * message badges. Two handlers registered in HandlerMsgCenter under MAIN_TOG and UPDATE_TAG let
 * other components switch the subject tab or reload the index data. Account-exception extras on an
 * intent open a blocking dialog that logs out and returns to LoginActivity.
 */
package com.rentetor.cocah.ui.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;
import com.rentetor.cocah.R;
import com.rentetor.cocah.chat.DemoHelper;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.dto.IndexDto;
import com.rentetor.cocah.model.dto.WelcomeAdEntity;
import com.rentetor.cocah.model.net.FinalHttpFactory;
import com.rentetor.cocah.model.net.NetUtil;
import com.rentetor.cocah.model.net.ProjectAjaxCallBack;
import com.rentetor.cocah.ui.Base.BaseActivity;
import com.rentetor.cocah.ui.information.MessageNotiListActivity;
import com.rentetor.cocah.ui.interaction.ChatListActivity;
import com.rentetor.cocah.ui.login.LoginActivity;
import com.rentetor.cocah.ui.main.adapter.PagerAdapter;
import com.rentetor.cocah.ui.order.OrderManagerActivity;
import com.rentetor.cocah.ui.showhtml.ShowHtmlActivity;
import com.rentetor.cocah.ui.statistic.TeachStatisticActivity;
import com.rentetor.cocah.ui.workforce.WorkforceManageActivity;
import com.rentetor.cocah.util.HandlerMsgCenter;
import com.rentetor.cocah.util.IntentUtil;
import com.rentetor.cocah.util.LogUtil;
import com.rentetor.cocah.util.QuitOperateUtil;
import com.rentetor.cocah.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(id = R.id.tv_main_msg_noti)
    private TextView         tv_main_msg_noti;
    @ViewInject(id = R.id.tv_main_order)
    private TextView         tv_main_order;
    @ViewInject(id = R.id.tv_main_teach_log)
    private TextView         tv_main_teach_log;
    @ViewInject(id = R.id.tv_main_student_manage)
    private TextView         tv_main_student_manage;
    @ViewInject(id = R.id.tv_teach_interac)
    private TextView         tv_teach_interac;
    @ViewInject(id = R.id.tv_main_work_manage)
    private TextView         tv_main_work_manage;
    @ViewInject(id = R.id.main_subject_pager)
    private ViewPager        main_subject_pager;
    @ViewInject(id = R.id.tv_subject_two)
    private TextView         tv_subject_two;
    @ViewInject(id = R.id.tv_subject_three)
    private TextView         tv_subject_three;
    @ViewInject(id = R.id.v_subject_two)
    private View             v_subject_two;
    @ViewInject(id = R.id.v_subject_three)
    private View             v_subject_three;
    @ViewInject(id = R.id.iv_coach_infor)
    private ImageView        iv_coach_infor;
    @ViewInject(id = R.id.tv_main_empty)
    private TextView         tv_main_empty; // 消息提示
    @ViewInject(id = R.id.tv_main_empty_intr)
    private TextView         tv_main_empty_intr; // 互动提示
    @ViewInject(id = R.id.tv_order_empty)
    private TextView         tv_order_empty; // 订单提示

    /**
     * Fragments in pager order: index 0 is subject two and index 1 is subject three, the same
     * positions that setViewSelector and PagerSelectorHandler use.
     */
    private List<Fragment>   mView_list = new ArrayList<Fragment>();
    private SubjectTwoMsgFragment   subjectTwoMsgFragment;
    private SubjectThreeMsgFragment subjectThreeMsgFragment;

    private Handler         mHandler;                               // 页面切换Handler
    private Handler         uHandler;                               // 刷新首页数据Handler

    /**
     * Reused by showExceptionDialog while non-null; pressing OK sets it to null, so the next
     * dialog gets a new builder.
     */
    private AlertDialog.Builder exceptionBuilder;
    /**
     * Guards showExceptionDialogFromIntent so that initView, onResume and onNewIntent reading the
     * same extras do not stack dialogs; it is reset only when OK is pressed.
     */
    private boolean isExceptionDialogShow = false;
    private boolean isBatteryAsked = false;                             // 电池优化只请求一次
    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Set after an exception dialog is shown; while it or the removed flag is true, onResume skips
     * the unread badge refresh. Both flags are saved in onSaveInstanceState.
     */
    public boolean           isConflict = false;
    private boolean isCurrentAccountRemoved = false;

    /**
     * Keys under which the pager-switch and refresh handlers are registered in HandlerMsgCenter;
     * other components send messages to these keys.
     */
    public final static String MAIN_TOG = "MainActivity_tog";
    public final static String UPDATE_TAG = "UPDATE_TAG";

    /**
     * Grows by one entry on each successful advertisement response; loadImageCache walks the whole
     * list and AdCacheAsyncTask stores the whole list in ProjectApplication.
     */
    private List<WelcomeAdEntity> imageCache = new ArrayList<>();           // 缓存服务器返回参数
    /**
     * Written to the advertisement time cache as its decimal string, for example "20160704", after
     * an image download succeeds.
     */
    private int HttpImageTime = 20160704;                                   // 广告缓存时间

    /**
     * Starts as an empty IndexDto, so onClick can read getNewdriving before the first index
     * response arrives.
     */
    private IndexDto indexDto = new IndexDto();                             // 首页数据


    public MainActivity(){
        super(R.layout.act_main,false);
    }

    @Override
    protected void getData() {
        // Chat login starts only when DemoHelper reports no session; the advertisement request is
        // posted either way, with no parameters.
        if(!DemoHelper.getInstance().isLoggedIn())
            imLogin();
        // 加载广告
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.INIT_ADVERTISE,null,new ProjectAjaxCallBack("",this,true){
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
                // Only a success status adds to imageCache; error statuses and onFailure leave
                // both the list and the ProjectApplication cache flags unchanged.
                if(NetUtil.getStatus(jsonObject)){      //json响应为成功,缓存图片
                    // 解析服务器响应Json并保存
                    WelcomeAdEntity image= NetUtil.getData(jsonObject, WelcomeAdEntity.class);
                    imageCache.add(image);
                    // 图片的预加载
                    loadImageCache(HttpImageTime);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    public boolean getCurrentAccountRemoved() {
        return isCurrentAccountRemoved;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        subjectTwoMsgFragment = new SubjectTwoMsgFragment();
        subjectThreeMsgFragment = new SubjectThreeMsgFragment();
        mView_list.add(subjectTwoMsgFragment);
        mView_list.add(subjectThreeMsgFragment);
        main_subject_pager.setAdapter(new PagerAdapter(getSupportFragmentManager(),mView_list));
        // Keeps the tab styling in step with swipes; flag false stops setViewSelector from calling
        // setCurrentItem on the pager that just changed page.
        main_subject_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0:setViewSelector(0,false);break;
                    case 1:setViewSelector(1,false);break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });


        // The handlers are registered before the saved-state checks, so they are in
        // HandlerMsgCenter even when the activity finishes early and redirects to login.
        mHandler = new PagerSelectorHandler();
        HandlerMsgCenter.getInstance().addHashMap(MAIN_TOG, mHandler); // 页面切换Handler
        uHandler = new UpdateMainHandler();
        HandlerMsgCenter.getInstance().addHashMap(UPDATE_TAG, uHandler);// Notification更新Handler
        // A saved removed-account flag logs out the chat client, then goes to LoginActivity; a
        // saved conflict flag only redirects. Either return skips receiver registration, click
        // setup and the index request.
        if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
            DemoHelper.getInstance().logout(false,null);
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // Reads the conflict, account_removed and user_forbidden extras of the launching intent.
        showExceptionDialogFromIntent(getIntent());
        // 注册内容变化监听
        registerBroadcastReceiver();
        setViewSelector(0,false);           // 保存数据默认是二科数据展示
        updateMsgLabel(0);                  // 保存数据默认是无消息提醒
        initClick();
        request();
    }

    private void request() {
        // Needs logged-in user data for the coachid parameter; without it only a toast is shown,
        // and the badges keep their current values.
        if (ProjectApplication.getUserData() == null) {
            ToastUtil.showToast("用户未登录！") ;
        }
        else
        {
            AjaxParams params = new AjaxParams();
            params.put("coachid", ProjectApplication.getUserData().getId());
            FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.INDEX, params, new ProjectAjaxCallBack("加载中",this,true){
                @Override
                public void onSuccess(Object o) {
                    super.onSuccess(o);
                    JSONObject jsonObject= NetUtil.getJsonObject(o.toString());
                    LogUtil.e(">>>>>>>"+o.toString());
                    // On a success status it replaces indexDto and sends it out through setView;
                    // otherwise it toasts the server's error message.
                    if(NetUtil.getStatus(jsonObject)){
                        indexDto=NetUtil.getData(jsonObject,IndexDto.class);
                        setView();
                    }else{
                        ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
                    }
                }
            });
        }




    }

    private void setView() {

        // Each fragment gets its own Message carrying the same IndexDto: what 2 under
        // SUBJECTTWO_TAG and what 3 under SUBJECTTHREE_TAG. The order and message badges are then
        // set from the counts in that object.
        Message message1 = new Message();
        message1.what = 2;
        message1.obj = indexDto;
        HandlerMsgCenter.getInstance().send("SUBJECTTWO_TAG", message1);

        Message message2 = new Message();
        message2.what = 3;
        message2.obj = indexDto;
        HandlerMsgCenter.getInstance().send("SUBJECTTHREE_TAG", message2);

        updateOrderLabel(indexDto.getOrders());
        updateMsgLabel(indexDto.getMsg());
    }

    private void initClick() {
        tv_main_msg_noti.setOnClickListener(this);
        tv_main_order.setOnClickListener(this);
        tv_main_teach_log.setOnClickListener(this);
        tv_main_student_manage.setOnClickListener(this);
        tv_teach_interac.setOnClickListener(this);
        tv_main_work_manage.setOnClickListener(this);
        tv_subject_two.setOnClickListener(this);
        tv_subject_three.setOnClickListener(this);
        iv_coach_infor.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back press goes to QuitOperateUtil instead of finishing the activity directly.
        QuitOperateUtil.quitProgram(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_coach_infor:           // 教练信息
                IntentUtil.startIntent(this,CoachDetailInforActivity.class);
                break;
            case R.id.tv_subject_two:           // 二科
                setViewSelector(0,true);
                break;
            case R.id.tv_subject_three:         // 三科
                setViewSelector(1,true);
                break;
            // The message and order screens are started for result, so returning from them runs
            // onActivityResult, which reloads the index data and badge counts.
            case R.id.tv_main_msg_noti:         // 消息通知
                Intent intentmsg = new Intent();
                intentmsg.setClass(this,MessageNotiListActivity.class);
                startActivityForResult(intentmsg,0);
                break;
            case R.id.tv_main_order:        // 订单管理
                Intent intentorder = new Intent(this, OrderManagerActivity.class);
                startActivityForResult(intentorder,0);
                break;
            case R.id.tv_main_teach_log:        // 教学统计
                Intent intentstatistic = new Intent(this, TeachStatisticActivity.class);
                IntentUtil.startIntent(intentstatistic);
                break;
            case R.id.tv_main_student_manage:   // 驾考新规
                Intent intent = new Intent(this, ShowHtmlActivity.class);
                // Passes the new-rules URL from the latest index response; before any response it
                // is whatever the empty IndexDto returns.
                intent.putExtra("HTML_URL", indexDto.getNewdriving());
                intent.putExtra("HTML_TITLE", "驾考新规");
                intent.putExtra("HTML_FLAG", 0);
                intent.putExtra("HTML_COLOR", "#8d5690");
                IntentUtil.startIntent(this,intent);
                break;
            case R.id.tv_teach_interac:         // 教学互动
                IntentUtil.startIntent(this,ChatListActivity.class);
                break;
            case R.id.tv_main_work_manage:      // 工时管理
                Intent intentworkforce= new Intent(this, WorkforceManageActivity.class);
                IntentUtil.startIntent(intentworkforce);
                break;
        }
    }


    // 设置科目的互斥选择
    // @params type 选择 TabLayout
    //         flag 是否在设置tab的时候同时切换viewpager
    private void setViewSelector(int type,boolean flag) {
        // Example: type 1 colours subject three #ebaf59, greys subject two and shows only
        // v_subject_three, and also moves the pager when flag is true; a type other than 0 or 1
        // changes nothing.
        switch (type){
            case 0://subjectTwoData   二科
                tv_subject_two.setTextColor(Color.parseColor("#ebaf59"));
                tv_subject_three.setTextColor(Color.parseColor("#999999"));
                v_subject_two.setVisibility(View.VISIBLE);
                v_subject_three.setVisibility(View.GONE);
                if(flag)
                    main_subject_pager.setCurrentItem(0);
                break;
            case 1://subjectThreeData     三科
                tv_subject_two.setTextColor(Color.parseColor("#999999"));
                tv_subject_three.setTextColor(Color.parseColor("#ebaf59"));
                v_subject_three.setVisibility(View.VISIBLE);
                v_subject_two.setVisibility(View.GONE);
                if(flag)
                    main_subject_pager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // isBatteryAsked limits the exemption prompt to once per activity instance, even if
            // the user declines; any exception from startActivity, such as no activity for the
            // settings action, is swallowed.
            if (!isBatteryAsked && !pm.isIgnoringBatteryOptimizations(packageName)) {
                isBatteryAsked = true;
                try{
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                }catch (Exception e){
                }
            }
        }

        // The unread badge is skipped once an account exception has been flagged.
        if(!isConflict && !isCurrentAccountRemoved){
            updateUnreadLabel();
        }


        DemoHelper sdkHelper = DemoHelper.getInstance();
        sdkHelper.pushActivity(this);

        // Removing before adding keeps a single registration, because onResume runs on every
        // return to this screen.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener); // 不重复添加
        EMClient.getInstance().chatManager().addMessageListener(messageListener);

        // Re-checks the current intent on each resume; isExceptionDialogShow prevents a second
        // dialog while one is open.
        showExceptionDialogFromIntent(getIntent());

        // 推送标签（用户的电话号码）
        if(ProjectApplication.getUserData()!=null){
            List<String> list = new ArrayList<String>();
            list.add(ProjectApplication.getUserData().getPhone());
            PushManager.setTags(getApplicationContext(), list);
            LogUtil.e("settag"+ProjectApplication.getUserData().getPhone());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the listener added in onResume and the receiver registered in initView;
        // broadcastManager is null when initView returned early, so no receiver is unregistered
        // then.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These two keys are what initView reads back when the activity is recreated.
        outState.putBoolean("isConflict", isConflict);
        outState.putBoolean("account_removed", isCurrentAccountRemoved);
        super.onSaveInstanceState(outState);
    }


    // 收到新消息时刷新未读数
    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Each received message goes to the notifier, then the badge is refreshed once for the
            // whole batch; read, delivered and changed events are ignored.
            for (EMMessage message : messages) {
                DemoHelper.getInstance().getNotifier().onNewMsg(message);
            }
            // Badge updates go through refreshUIWithMessage, which posts them to the UI thread
            // with runOnUiThread.
            refreshUIWithMessage();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            refreshUIWithMessage();
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
        }
        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };


    // 加载图片缓存
    class AdCacheAsyncTask extends AsyncTask<String,Void,File> {
        private final Context context;
        private String url;

        public AdCacheAsyncTask(Context context ,String url){
            this.url = url;
            this.context = context;
        }

        @Override
        protected File doInBackground(String... params) {
            File file = null;
            try {
                // get() blocks until the download completes, so it runs in doInBackground; any
                // exception gives a null result.
                file = Glide.with(context)
                        .load(url)
                        .downloadOnly(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                        .get();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return file;
        }

        protected void onPostExecute(File result){
            if(result == null)      // 下载失败，不标记广告缓存
                return;
            // Stores the whole imageCache list, not only this task's entry, so with several
            // entries each successful task writes the same values.
            ProjectApplication.setAdvertisementJsonCache(imageCache);
            ProjectApplication.setAdvertisementTimeCache(HttpImageTime+"");
            ProjectApplication.setAdvertisementCache(true);
        }
    }

    // 预加载闪屏广告图片
    private void loadImageCache(int time) {
        for(WelcomeAdEntity bean:imageCache){
            // executeOnExecutor with the thread pool lets the downloads run in parallel instead of
            // one after another on AsyncTask's serial default executor.
            new AdCacheAsyncTask(MainActivity.this,bean.getPic()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 环信自动登录
     */
    private void imLogin() {
        // Without user data no login is attempted; otherwise the phone number is the chat user
        // name.
        if(ProjectApplication.getUserData()!=null)
        EMClient.getInstance().login(ProjectApplication.getUserData().getPhone(), "IM_PASSWORD_PLACEHOLDER", new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.d(">>>1", "login: onSuccess");
                // On success it records the user name, registers group and contact listeners,
                // loads groups and conversations, and updates the nickname for chat and push.
                DemoHelper.getInstance().setCurrentUserName(ProjectApplication.getUserData().getPhone());
                //加载信息
                DemoHelper.getInstance().registerGroupAndContactListener();
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                EMClient.getInstance().updateCurrentUserNick(ProjectApplication.getUserData().getNickname());
                EMClient.getInstance().pushManager().updatePushNickname(ProjectApplication.getUserData().getNickname());

                DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.d(">>>>2", "login: onProgress");
            }

            @Override
            public void onError(final int code, final String message) {
                Log.d(">>>3", "login: onError: " + code);
                // The failure toast is posted with runOnUiThread so that it is shown on the main
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 刷新互动未读数
     */
    public void updateUnreadLabel() {
        // Shows the chat SDK's total unread count, for example "3" for three unread messages; zero
        // hides the badge with INVISIBLE, so the layout keeps its space.
        int count = getUnreadMsgCountTotal();
        if (count > 0) {
            tv_main_empty_intr.setText(String.valueOf(count));
            tv_main_empty_intr.setVisibility(View.VISIBLE);
        } else {
            tv_main_empty_intr.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 刷新消息未读数
     */
    public void updateMsgLabel(int count) {
        // Same rule for the message badge; setView passes the index msg count, and initView passes
        // 0 to hide the badge at start.
        if (count > 0) {
            tv_main_empty.setText(String.valueOf(count));
            tv_main_empty.setVisibility(View.VISIBLE);
        } else {
            tv_main_empty.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 刷新订单未读数
     */
    public void updateOrderLabel(int count){
        // Same rule for the order badge, fed from the index orders count.
        if (count > 0) {
            tv_order_empty.setText(String.valueOf(count));
            tv_order_empty.setVisibility(View.VISIBLE);
        } else {
            tv_order_empty.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取未读消息数
     *
     * @return
     */
    public int getUnreadMsgCountTotal() {
        return EMClient.getInstance().chatManager().getUnreadMsgsCount();
    }

    /**
     * update ui when contact list has changed
     */
    private void registerBroadcastReceiver() {
        // A local broadcast with either the contact-changed or group-changed action recomputes the
        // unread badge; the receiver is removed in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");

        broadcastReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                updateUnreadLabel();
            }
        };

        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * update unread message count
     */
    private void refreshUIWithMessage() {
        runOnUiThread(new Runnable() {
            public void run() {
                // refresh unread count
                updateUnreadLabel();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the index data after any started activity returns, whatever the request or
        // result code, which refreshes the fragments and badges.
        request();
    }


    /**
     * 帐号异常（别处登录、被删除、被禁用）
     */
    private void showExceptionDialogFromIntent(Intent intent) {
        EMLog.e("mainactivity", "showExceptionDialogFromIntent");
        LogUtil.e(isExceptionDialogShow+">>>>"+intent.getBooleanExtra("conflict", false));
        // Extras are checked in the order conflict, account_removed, user_forbidden; only the
        // first one set opens a dialog, and none opens while a dialog is already showing.
        if (!isExceptionDialogShow && intent.getBooleanExtra("conflict", false)) {
            showExceptionDialog("conflict");
        } else if (!isExceptionDialogShow && intent.getBooleanExtra("account_removed", false)) {
            showExceptionDialog("account_removed");
        } else if (!isExceptionDialogShow && intent.getBooleanExtra("user_forbidden", false)) {
            showExceptionDialog("user_forbidden");
        }
    }

    private void showExceptionDialog(String exceptionType) {
        // Sets the guard and logs out the chat client before touching the UI, so the logout still
        // happens when the activity is finishing and no dialog appears.
        isExceptionDialogShow = true;
        DemoHelper.getInstance().logout(false,null);
        String st = getResources().getString(R.string.Logoff_notification);
        if (!MainActivity.this.isFinishing()) {
            try {
                if (exceptionBuilder == null)
                    exceptionBuilder = new AlertDialog.Builder(MainActivity.this);
                exceptionBuilder.setTitle(st);
                exceptionBuilder.setMessage(getExceptionMessageId(exceptionType));
                // OK clears the guard and builder, runs logoutEmi, and starts LoginActivity with
                // NEW_TASK and CLEAR_TASK so the old task's back stack is dropped, then finishes.
                exceptionBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        exceptionBuilder = null;
                        isExceptionDialogShow = false;
                        logoutEmi();
                        Intent intent = new Intent(MainActivity.this,LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        MainActivity.this.finish();
                    }
                });
                // Not cancelable, so OK is the only way out of the dialog.
                exceptionBuilder.setCancelable(false);
                exceptionBuilder.create().show();
                // Set only after show() returns; an exception while building or showing is
                // swallowed and leaves isConflict unchanged.
                isConflict = true;
            } catch (Exception e) {
            }
        }
    }

    private int getExceptionMessageId(String exceptionType) {
        LogUtil.e(exceptionType+">>>>>>>>>>>>");
        // Unknown type strings fall back to the Network_error message.
        if(exceptionType.equals("conflict")) {
            return R.string.connect_conflict;
        } else if (exceptionType.equals("account_removed")) {
            return R.string.em_user_remove;
        } else if (exceptionType.equals("user_forbidden")) {
            return R.string.user_forbidden;
        }
        return R.string.Network_error;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is already running, a new intent with account-exception extras also
        // opens the dialog. getIntent is not replaced here, so onResume keeps checking the
        // launching intent.
        showExceptionDialogFromIntent(intent);
    }

    /**
     * Built on the thread that creates the activity, so logoutUser runs there even though the chat
     * logout callback sends the message.
     */
    private Handler logoutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logoutUser();
        }
    };

    // 退出环信
    private void logoutEmi() {
        // Only a successful chat logout goes on to the app-level logout; an error just shows a
        // toast on the UI thread.
        DemoHelper.getInstance().logout(false, new EMCallBack() {
            @Override
            public void onSuccess() {
                logoutHandler.sendEmptyMessage(0);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
            @Override
            public void onError(int code, String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MainActivity.this, "unbind devicetokens failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    // 退出本系统
    private void logoutUser() {
        AjaxParams logoutparams = new AjaxParams();
        // Expects user data to still be set; on success it deletes the push tag set in onResume
        // and clears the stored user data.
        logoutparams.put("mobile", ProjectApplication.getUserData().getPhone());
        FinalHttpFactory.getFinalHttp().post(FinalHttpFactory.EXIT_LOGOUT,logoutparams,new ProjectAjaxCallBack("加载中",this,true){
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                List<String> list = new ArrayList<String>();
                list.add(ProjectApplication.getUserData().getPhone());
                PushManager.delTags(getApplicationContext(), list);
                ProjectApplication.setUserData(null);
            }
        });
    }

    /**
     * 切换主页面的二三科标签
     */
    class PagerSelectorHandler extends Handler {
        public PagerSelectorHandler() {
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 selects subject two and what 1 selects subject three, also moving the pager;
            // other values are ignored.
            switch (msg.what){
                case 0:
                    setViewSelector(0,true);
                    break;
                case 1:
                    setViewSelector(1,true);
                    break;
            }
        }
    }

    /**
     * 刷新首页数据
     */
    class UpdateMainHandler extends Handler {
        public UpdateMainHandler() {
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 reloads the index data through request; other values are ignored.
            switch (msg.what) {
                case 1:
                    request();
                    break;
            }
        }
    }
}

/*
 * Runs a login screen driven by phone number and verification code. Requesting a code first checks
 * the phone format. When the server answers, the link is disabled and a 60-second countdown
 * starts; it relabels the link each second and re-enables it at the end. Logging in checks the
 * phone and a non-empty code, then posts both. On a success status it stores the parsed User in
 * ProjectApplication and logs into the chat client with the phone as account. When the chat login
 * succeeds, groups and conversations are loaded, nicknames are set and MainActivity opens. Both
 * failure paths dismiss the loading dialog and show a toast.
 */
package com.rentetor.cocah.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.rentetor.cocah.R;
import com.rentetor.cocah.chat.DemoHelper;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.dto.User;
import com.rentetor.cocah.model.net.NetUtil;
import com.rentetor.cocah.model.remote.CommonRemoteFunction;
import com.rentetor.cocah.ui.Base.BaseActivity;
import com.rentetor.cocah.ui.main.MainActivity;
import com.rentetor.cocah.ui.showhtml.ShowHtmlActivity;
import com.rentetor.cocah.util.CallPhoneUtil;
import com.rentetor.cocah.util.LogUtil;
import com.rentetor.cocah.util.QuitOperateUtil;
import com.rentetor.cocah.util.ToastUtil;
import com.rentetor.cocah.widget.LoadingDialog;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText editText_phone,editText_code;
	private TextView tv_getCode,tv_tips;
	private Button btn_login;
	private CountDownTimer countDownTimer;
	private LoadingDialog loadingDialog;
	/**
	 * Seconds a user must wait between code requests; it also sets the timer length.
	 */
	private int NEXT_MESSAGE_TIME=60;
    /**
     * Seconds left as shown on the code link: decremented each tick and reset to NEXT_MESSAGE_TIME
     * when the countdown ends.
     */
    private int number=NEXT_MESSAGE_TIME;
    private String phone="";

	public LoginActivity() {
		super(R.layout.act_login, false);
	}

	@Override
	protected void getData() {

	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		editText_phone=(EditText)findViewById(R.id.edit_login_phone);
		editText_code=(EditText)findViewById(R.id.edit_login_vercode);
		tv_getCode=(TextView)findViewById(R.id.tv_login_getcode);
		btn_login=(Button)findViewById(R.id.btn_sure_login);
		tv_tips=(TextView)findViewById(R.id.tv_login_tips);
		// The tips text is underlined so it reads as a link to the agreement page.
		tv_tips.setText(Html.fromHtml("<u>服务协议</u>"));
		loadingDialog=new LoadingDialog(LoginActivity.this);
		loadingDialog.setText("加载中");
		tv_tips.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the bundled asset page in ShowHtmlActivity, passing its title and colour as
			// extras.
			Intent intent=new Intent(LoginActivity.this,ShowHtmlActivity.class);
			intent.putExtra("HTML_URL","file:///android_asset/policy.html");
			intent.putExtra("HTML_TITLE","服务协议");
			intent.putExtra("HTML_FLAG",0x00);
			intent.putExtra("HTML_COLOR","#01b6f2");
			startActivity(intent);

		}
		});

		/**
		 * 点击登陆按钮的点击事件
		 */
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The phone is checked first, so an invalid phone shows the format message even
				// when the code is also empty.
				if(!CallPhoneUtil.isMobileNO(editText_phone.getText().toString().trim())){
					ToastUtil.showToast("手机格式不符，请重新输入");
				}else if(editText_code.getText().toString().trim().length()<=0){
					ToastUtil.showToast("验证码不能为空");
				}else {
					CommonRemoteFunction.loginPost(editText_phone.getText().toString().trim(), editText_code.getText().toString().trim(), LoginActivity.this, new CommonRemoteFunction.CallBack() {
						@Override
						public void successBackWithString(String result) {
								// The dialog appears only once the server has answered, not while
								// the request is pending.
								loadingDialog.show();
								JSONObject userJson=NetUtil.getJsonObject(result);
								if(NetUtil.getStatus(userJson)){
										LogUtil.d("userJson>>>>>" + userJson);
										// success
										User user= NetUtil.getData(userJson, User.class);
										LogUtil.e(user.toString());
										// The user must be stored before imLogin, because its
										// success callback reads the nickname from
										// ProjectApplication.getUserData().
										ProjectApplication.setUserData(user);
										// The chat account is the trimmed phone as it reads when
										// the response arrives, not when the button was pressed.
										imLogin(editText_phone.getText().toString().trim(), "IM_PASSWORD_PLACEHOLDER");
								}else {
										loadingDialog.dismiss();
										ToastUtil.showToast("用户不存在！");
								}
						}
					});
					
				}
			}
		});

		/**
		 *获取服务器返回的验证码的点击事件
		 */
		tv_getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!CallPhoneUtil.isMobileNO(editText_phone.getText().toString().trim())){
					ToastUtil.showToast("手机格式不符，请重新输入");
				}else {
					CommonRemoteFunction.getCodeAction(editText_phone.getText().toString().trim(),LoginActivity.this, new CommonRemoteFunction.CallBack() {
						@Override
						public void successBackWithString(String result) {
								// The link is disabled only after the server's success callback,
								// so a failed request leaves it clickable.
								tv_getCode.setClickable(false);
								// countDownTimer is assigned later in initView, but clicks can
								// only arrive after initView returns, so it is set by then unless
								// onDestroy has cleared it.
								countDownTimer.start();
						}
					});
				}
			}
		});

		// Runs for 60 × 1000 ms with a tick each 1000 ms; the first tick fires at start, so the
		// link first reads 59s and counts down from there.
		countDownTimer = new CountDownTimer(NEXT_MESSAGE_TIME * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				number--;
				tv_getCode.setText(number+"s后重发");
			}

			@Override
			public void onFinish() {
				tv_getCode.setText("获取验证码");
				tv_getCode.setClickable(true);
				// Resetting here lets the next request count down from 60 again, not from where
				// this run stopped.
				number=NEXT_MESSAGE_TIME;
			}
		};
	}

	/**
	 * 登陆环信
	 */
	private void imLogin(final String phone,String pwd){
		EMClient.getInstance().login(phone, pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				Log.d(">>>1","login: onSuccess");
				// The current user is set and listeners are registered before groups and
				// conversations load for that account.
				DemoHelper.getInstance().setCurrentUserName(phone);
				DemoHelper.getInstance().registerGroupAndContactListener();
				loadingDialog.dismiss();
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations();
				EMClient.getInstance().updateCurrentUserNick(ProjectApplication.getUserData().getNickname());
				EMClient.getInstance().pushManager().updatePushNickname(ProjectApplication.getUserData().getNickname());
				DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
				loadingDialog.dismiss();
				// MainActivity is started without finishing this activity.
				Intent intent=new Intent(LoginActivity.this,MainActivity.class);
				startActivity(intent);
			}

			@Override
			public void onProgress(int progress, String status) {
				Log.d(">>>>2","login: onProgress");
			}

			@Override
			public void onError(int code, final String message) {
				Log.d(">>>3","login: onError: " + code);
				loadingDialog.dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
								Toast.LENGTH_SHORT).show();
					}
				});

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from touching this activity's views after it is destroyed;
		// nulling drops the reference.
		if (countDownTimer!=null){
			countDownTimer.cancel();
			countDownTimer=null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves the program through QuitOperateUtil instead of returning to an earlier
		// screen.
		QuitOperateUtil.quitProgram(LoginActivity.this);
	}
}

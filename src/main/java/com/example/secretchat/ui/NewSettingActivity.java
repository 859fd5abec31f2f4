/*
 * A settings screen with three entries: changing the login password, setting the pay password, and
 * logging out. Each click on an entry goes through onClick. Logging out first opens a confirmation
 * activity. Only when that activity returns RESULT_OK does logout run: it posts to the server and
 * clears local data once the server reports success. A broadcast receiver is registered in
 * onCreate and unregistered in onDestroy. When it gets the app's logout action, it jumps to
 * LoginActivity with a fresh task.
 */
package com.example.secretchat.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.chat.ui.AlertDialog;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.SPUtils;
import com.example.secretchat.utils.Toaster;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECDevice;

import java.lang.reflect.Type;

public class NewSettingActivity extends SwipeBackActivity implements View.OnClickListener{
	/**修改登录密码*/
	private RelativeLayout myAlterPassword;
	/**设置支付密码*/
	private RelativeLayout mPayPwdRl;
	/**返回登录首页*/
	private LinearLayout myReturnLogin;
	/**
	 * Request code for the logout confirmation; onActivityResult checks it so that other results
	 * cannot trigger logout.
	 */
	private static final int REQUEST_CODE_LOGOUT = 50;
	/**
	 * Set to the current activity in initView each time this screen is created.
	 */
	public static NewSettingActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this call
		// comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_setting);
		// Paired with unregisterYTXReceiver in onDestroy, so the receiver lives as long as the
		// activity.
		registerYTXReceiver();
		initView();
		initEvent();
	}

	private void initView(){
		instance = this;
		myAlterPassword = (RelativeLayout)findViewById(R.id.my_setting_alter_password);
		mPayPwdRl = (RelativeLayout)findViewById(R.id.pay_password_rl);
		myReturnLogin = (LinearLayout)findViewById(R.id.my_setting_return_login);
		FontUtils.setTextFont(this, (TextView)findViewById(R.id.setting_title_tv),(TextView)findViewById(R.id.setting_psw_tv),
				(TextView)findViewById(R.id.setting_exit_tv),(TextView)findViewById(R.id.pay_psw_tv));

	}
	
	private void initEvent(){
		myAlterPassword.setOnClickListener(this);
		mPayPwdRl.setOnClickListener(this);
		myReturnLogin.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.pay_password_rl:
			Intent payPwdIntent = new Intent(this, NewSettingPayPasswordAtivity.class);
			startActivity(payPwdIntent);
			break;
		case R.id.my_setting_alter_password :
			Intent intent = new Intent(this, NewModifyPasswordAtivity.class);
			// With CLEAR_TOP, if the password screen is already in the task, the activities above
			// it are closed and that instance is reused.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.my_setting_return_login : 
			// The dialog is an activity whose answer comes back through onActivityResult under
			// REQUEST_CODE_LOGOUT.
			Intent i = new Intent(this, AlertDialog.class);
			i.putExtra("msg", "确定要退出吗？");
			i.putExtra("cancel", true);
			i.putExtra("titleIsCancel", true);
			startActivityForResult(i, REQUEST_CODE_LOGOUT);
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled dialog returns a code other than RESULT_OK, so nothing happens.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_LOGOUT) {
				logout();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterYTXReceiver();
	}
	
	/**
	 * 退出登录时，先通知服务器，成功返回后
	 * 清除本地保存的数据并登出
	 * */
	private void logout() {
		RequestParams params = new RequestParams();
		// Requires SecretChatApplication.sUser to be set; its tel and token identify the session
		// to the server.
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		SecretChatRestClient.post("app/login/logout.php", params, new SecretChatBaseJsonHttpResponseHandler<String, String>() {
			@Override
			public void onSuccess(JsonRet<String> ret) {
				// Preferences, the SDK session and push are cleared only after the server
				// confirms; on failure the user stays logged in locally.
				SPUtils.clear(NewSettingActivity.this);
				SDKCoreHelper.logout(false);
				SecretChatApplication.stopPush();
			}

			@Override
			public void onFailure(JsonRet<String> ret) {
				// Concatenating with an empty string turns a null message into the text "null"
				// instead of throwing.
				Toaster.showShort(getApplicationContext(), ret.getMessage()+"");
			}

			@Override
			public Type getRightType() {
				// The same JsonRet<String> type is used to parse both success and error bodies.
				return new TypeToken<JsonRet<String>>() {
				}.getType();
			}

			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<String>>() {
				}.getType();
			}
		});
		
	}
	
	/**
     * 登出云通信
     */
    private void ytxLogout(){
    	
    	ECDevice.logout(new ECDevice.OnLogoutListener() {
            @Override
            public void onLogout() {
                // Un-initialising runs inside the logout callback, so it happens only after the
                // SDK reports logout finished.
                ECDevice.unInitial();  // 调用反初始方法
                Intent intent = new Intent(NewSettingActivity.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, leaving LoginActivity as the
                // only screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
    
    /**
     * 登出环信
     */
    private void hxLogout(){
		ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在退出");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        
    	
    }
	
	private BroadcastReceiver mYTXReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// TextUtils.equals tolerates a null action, which simply does not match.
			if(TextUtils.equals(intent.getAction(), "com.example.secretchat.SecretChat_logout")){
				Intent intents = new Intent(context, LoginActivity.class);
				intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intents);
			}
		}
	};
	
	private void registerYTXReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.secretchat.SecretChat_logout");
		registerReceiver(mYTXReceiver, intentFilter);
	}
	
	private void unregisterYTXReceiver() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// must pair exactly with the register call.
		unregisterReceiver(mYTXReceiver);
	}
	
}

/*
 * Resets a forgotten password in three server steps. First it requests a verification code for the
 * phone number passed in the "tel" extra, keeping the "key" from the reply and disabling the
 * request button for a 60-second countdown. When the user taps finish it checks the entered code
 * using that phone and key. Only if the server accepts the code does it compare the two
 * new-password fields and post the MD5 hash to the reset endpoint with the "role" extra, then open
 * login. Because phone and key are filled only by the code request, that request has to come
 * before verification.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Rsa;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

public class AlterPasswordFinishActivity extends SwipeBackActivity implements View.OnClickListener,View.OnTouchListener {
	private Button mAlterPasswordFinish;
	private LinearLayout mWholeLl;
	private Button mAlterPasswordGetCodeBtn;
	private EditText mAlterPasswordCodeEt;

	private ActionBar mActionBar;

	private EditText firstPswd;
	private EditText secondPswd;
	
	
	/**
	 * Set as a side effect of parsing the code-request reply, and sent back as "actionid" when the
	 * code is verified.
	 */
	private String key;
	/**
	 * Filled from the "tel" extra only when a code is requested, and read again by verification
	 * and reset.
	 */
	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_password_second);

		mAlterPasswordFinish = (Button) findViewById(R.id.id_alter_password_finish);
		mAlterPasswordFinish.setOnClickListener(this);
		mWholeLl = (LinearLayout) findViewById(R.id.id_ll_whole_alter);
		mWholeLl.setOnTouchListener(this);

		mAlterPasswordGetCodeBtn = (Button) findViewById(R.id.id_alter_password_get_code);
		mAlterPasswordGetCodeBtn.setOnClickListener(this);
		
		/*获取验证码的编辑框*/
		mAlterPasswordCodeEt = (EditText) findViewById(R.id.id_alter_password_code_et);
		
		//新密码的
		firstPswd = (EditText) findViewById(R.id.id_alter_password_first);
		secondPswd = (EditText) findViewById(R.id.id_alter_password_second);

		setActionBar();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from updating the button after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_alter_password_get_code: // 获取验证码，改变获取验证的样式，和调用获取验证码的方法

			/*请求获取验证码*/
			httpGetCode();
			
			break;

		case R.id.id_alter_password_finish: 
			/*点击完成验证验证码是否正确，不正确提示重新输入，正确则验证两次密码是否一致*/
			httpVerifyCode();
			break;
		}
	}

	/**
	 * 验证验证码
	 */
	private void httpVerifyCode() {
		
		/*发送验证 */
		RequestParams params = new RequestParams();
		String code = mAlterPasswordCodeEt.getText().toString().trim();
		// An empty code is rejected locally and no request is sent.
		if(code.equals("")){
			Toaster.showShort(getApplicationContext(), "请输入验证码");
		} else{
			// If no code was requested yet, phone and key are still null at this point.
			params.put("tel", phone);
			params.put("actionid", key);
			params.put("code", code);
			
			SecretChatRestClient.post("app/login/checkVeriCode.php", params, new SecretChatBaseJsonHttpResponseHandler<String, String>(){
				
				@Override
				public void onSuccess(JsonRet<String> ret) {
					// The new passwords are read and checked only after the server has accepted
					// the code, so a wrong code is reported before any password mistake.
					String firstAlterPswd = firstPswd.getText().toString().trim();
					String secondAlterPswd = secondPswd.getText().toString().trim();
					if(firstAlterPswd == null || secondAlterPswd == null
							|| "".equals(firstAlterPswd) || "".equals(secondAlterPswd)) 
					{
						Toaster.showShort(getApplicationContext(), "请输入密码");
						return;
					}
					
					// Both fields must match exactly after trimming, for example "abc" and "abc ".
					if(!firstAlterPswd.equals(secondAlterPswd)) {
						Toaster.showShort(getApplicationContext(), "两次输入的密码不一致");
						return;
					}
					
					/*两次密码一致，提交新密码*/
					pswdSubmit(secondAlterPswd);
					
				}

				@Override
				public void onFailure(JsonRet<String> ret) {
					Toaster.showShort(getApplicationContext(), ret.getMessage()+"");
					
				}

				@Override
				public Type getRightType() {

					return new TypeToken<JsonRet<String>>(){}.getType();
				}

				@Override
				public Type getErrorType() {

					return new TypeToken<JsonRet<String>>(){}.getType();
				}
				
			});
		}
	}

	private void pswdSubmit(String newPswd) {
		// The role comes from the launching intent, just as the phone number does in httpGetCode.
		int role = this.getIntent().getExtras().getInt("role");
		
		RequestParams params = new RequestParams();
		params.put("role", role);
		params.put("tel", phone);
		// The new password goes to the server only as an MD5 hash, the same form used by the
		// modify-password screen.
		params.put("newPswd", Rsa.getMD5(newPswd));
		
		SecretChatRestClient.post("app/more/resetPassword.php", params, new SecretChatBaseJsonHttpResponseHandler<String, String>(){

			@Override
			public void onSuccess(JsonRet<String> ret) {
				Toaster.showShort(getApplicationContext(), "修改成功");
				
				// Opens login so the user signs in with the new password, and finishing removes
				// this screen from the back stack.
				Intent intent = new Intent(AlterPasswordFinishActivity.this, LoginActivity.class);
				startActivity(intent);
				
				finish();
			}

			@Override
			public void onFailure(JsonRet<String> ret) {
				Toaster.showShort(getApplicationContext(), ret.getMessage()+"");
			}

			/*正确的返回类型*/
			@Override
			public Type getRightType() {
				
				return new TypeToken<JsonRet<String>>(){}.getType();
			}

			@Override
			public Type getErrorType() {

				return new TypeToken<JsonRet<String>>(){}.getType();
			}
			
		});
		
	}

	/**
     * 60秒倒计时
     */
	private CountDownTimer timer =new CountDownTimer(60000,1000)
	{
		public void onTick(long millisUntilFinished)
		{
			mAlterPasswordGetCodeBtn.setText(millisUntilFinished / 1000 + "秒重试");
			// Disabling the button stops repeated code requests while the countdown runs.
			mAlterPasswordGetCodeBtn.setClickable(false);
			mAlterPasswordGetCodeBtn.setEnabled(false);
		}

		public void onFinish()
		{
			mAlterPasswordGetCodeBtn.setClickable(true);
			mAlterPasswordGetCodeBtn.setEnabled(true);
			mAlterPasswordGetCodeBtn.setText("获取验证码");
		}
	};

	/**
	 * 获取验证码，需要从上一页面获取电话号码
	 */
	private void httpGetCode() {
		
		RequestParams params = new RequestParams();
		// The phone number is taken from the launching intent's extras and kept in the field for
		// the later verify and reset calls.
		phone = getIntent().getExtras().getString("tel");
		params.put("tel", phone);
		
		// The countdown starts as soon as the request is sent, whether or not the request later
		// succeeds.
		timer.start();
		
		SecretChatRestClient.post("app/login/getVeriCode.php", params, new BaseJsonHttpResponseHandler<Object>() {
		
			/**
			 * 失败
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString, Object errorResponse) {

				
				// A failure with no throwable shows no message.
				if(null != throwable)
				{
					Toaster.showShort(getApplicationContext(), throwable.getMessage());
				}
				
			}

			/**
			 * 成功
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString, Object response) {

				Toaster.showShort(getApplicationContext(), "");
			}

			
			// The library calls this to turn the raw reply into the response object. Storing key
			// here is what makes it available to httpVerifyCode. org.json's getString throws if
			// the reply has no "key" member, which sends the request down the failure path.
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				
				/*从返回数据中取出key*/
				JSONObject obj=new JSONObject(rawJsonData);
				key = obj.getString("key");
				
				return key;
			}
			
		});

	}

	/**
	 * 设置actionbar
	 */
	private void setActionBar() {
		// The same custom back-button bar as the change-password screen, but titled for the
		// forgotten-password flow.
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_return);
		((TextView) mActionBar.getCustomView().findViewById(R.id.id_title_tv))
				.setText("忘记密码");
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The keyboard is hidden before finishing so it does not stay open over
						// the previous screen.
						Utils.hideSoftInput(v);
						finish();
					}
				});

	}

	/**
	 * 当触摸事件发生时，回调该方法
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only ACTION_DOWN on the root layout hides the keyboard.
		switch (v.getId()) {
		case R.id.id_ll_whole_alter:
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				Utils.hideSoftInput(v);
				break;
			}
			break;

		default:
			break;
		}
		// Returning false leaves the touch unconsumed so normal handling continues.
		return false;
	}
}

/*
 * Runs the first registration step, in which the user enters a phone number, requests a
 * verification code and submits it once the privacy checkbox is ticked. httpGetCode checks the
 * number, starts a 60-second countdown that locks the get-code button and posts the number;
 * parseResponse stores the key from the reply. httpVerifyCode later sends that number and key with
 * the typed code, so the get-code request has to succeed first. On success, the role extra from
 * the launching intent picks which second-step screen opens, and this screen finishes.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewRegisterFirstActivity extends SwipeBackActivity implements
		View.OnClickListener, View.OnTouchListener {

	private Button mRegisterNext;
	private TextView mGetCodeBtn;
	private EditText mCodeEt;
	private EditText mTelEt;
	/**
	 * Number taken at the last get-code tap; httpVerifyCode sends this value, not the field's
	 * current text.
	 */
	private String phone;
	/**
	 * Key parsed from the get-code response; stays null until that request returns a body with a
	 * "key" field.
	 */
	private String key;
	private LinearLayout mWholeLl;
	private ImageView  backIv;
	/**
	 * Read once in onCreate; 0 and 1 select the next screen in httpVerifyCode, and any other value
	 * only finishes this screen.
	 */
	private int role;
	CheckBox  cb_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_register_first);
		// getExtras() is dereferenced directly, so the launching intent has to carry a "role"
		// extra bundle.
		role = getIntent().getExtras().getInt("role");
		initView();
		initEvent();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();

	}

	
	@Override
	protected void onResume() {
		super.onResume();  
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so they don't update the button after the activity is gone;
		// cancelling a timer that never started has no effect.
		timer.cancel();
		super.onDestroy();
	}

	private void initEvent() {
		mRegisterNext.setOnClickListener(this);
		mGetCodeBtn.setOnClickListener(this);
		// A touch on the root layout routes to onTouch, which hides the keyboard.
		mWholeLl.setOnTouchListener(this);
		backIv.setOnClickListener(this);
	}

	private void initView() {
		mTelEt = (EditText) findViewById(R.id.register_input_phone_et);
		mRegisterNext = (Button) findViewById(R.id.register_next_tv);
		mGetCodeBtn = (TextView) findViewById(R.id.register_get_code_tv);
		mWholeLl = (LinearLayout) findViewById(R.id.whole_new_register_first);
		mCodeEt = (EditText) findViewById(R.id.register_input_code_et);
		backIv = (ImageView)findViewById(R.id.register_first_back_iv);
		cb_ok = (CheckBox)findViewById(R.id.cb_ok);
		TextView tv_tips = (TextView)findViewById(R.id.tv_tips);
		// Opens the privacy statement in WebActivity with type 2 and the screen title as extras.
		tv_tips.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(NewRegisterFirstActivity.this, WebActivity.class);
				it.putExtra("type", 2);
				it.putExtra("title", "隐私声明");
				startActivity(it);
			}
		});
		FontUtils.setTextFont(this, (TextView) findViewById(R.id.register_first_title_tv),
					mTelEt, mRegisterNext,mGetCodeBtn,mCodeEt,(TextView)findViewById(R.id.find_you_tv));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 获取验证码按钮
		case R.id.register_get_code_tv:
			// Moves focus to the code field so the user can type the code while the request is in
			// flight.
			mCodeEt.requestFocus();
			httpGetCode();
			break;
		case R.id.register_first_back_iv:
			finish();
			break;
		case R.id.register_next_tv:
			// Verification only runs once the privacy terms are accepted; otherwise the user is
			// prompted to accept them first.
			if(cb_ok.isChecked()){
				httpVerifyCode();
			}else{
				Toaster.toast("请先同意隐私条款");
			}
			
			break;
		}

	}
	private long  lastToast = 0;
	/**
	 * Counts 60000 ms in 1000 ms steps, and is started by httpGetCode when a valid number is sent.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {// 按钮倒计时
		/**
		 * @param millisUntilFinished 剩余毫秒数
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			mGetCodeBtn.setTextColor(getResources().getColor(R.color.picture_text_background_color));
			// Whole seconds are shown by integer division, e.g. 59 990 ms left gives "(59S)".
			mGetCodeBtn.setText("(" + millisUntilFinished / 1000 + "S)重新获取验证码");
			// Keeps the button unclickable for the whole countdown, which blocks repeat requests.
			mGetCodeBtn.setClickable(false);

		}

		@Override
		public void onFinish() {
			// Restores the clickable button and its original text and colour; the get-code failure
			// path also calls this directly.
			mGetCodeBtn.setClickable(true);
			mGetCodeBtn.setTextColor(getResources().getColor(R.color.password_text_color));
			mGetCodeBtn.setText("获取验证码");
		}
	};
	private void httpVerifyCode() {
		RequestParams params = new RequestParams();
		String code = mCodeEt.getText().toString().trim();
		// An empty code is rejected locally and no request is sent.
		if (code.equals("")) {
			Toaster.showShort(this, "请输入验证码");
		} else {
			params.put("tel", phone);
			params.put("actionid", key);
			params.put("code", code);
		     
			SecretChatRestClient.post("app/login/checkVeriCode2.php", params,
					new SecretChatBaseJsonHttpResponseHandler<String, String>() {

						@Override
						public void onSuccess(JsonRet<String> ret) {
							
							// Role 0 opens NewUserRegisterSecondActivity and role 1 opens
							// NewRegisterSecondActivity; both receive the role and the phone
							// number.
							if(role == 0){
								Intent registerSecondIntent = new Intent(
										NewRegisterFirstActivity.this,
										NewUserRegisterSecondActivity.class);
								registerSecondIntent
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								registerSecondIntent.putExtra("role", role);
								registerSecondIntent.putExtra("tel", phone);
								startActivity(registerSecondIntent);
							}else if(role == 1){
								Intent registerSecondIntent = new Intent(
										NewRegisterFirstActivity.this,
										NewRegisterSecondActivity.class);
								registerSecondIntent
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								registerSecondIntent.putExtra("role", role);
								registerSecondIntent.putExtra("tel", phone);
								startActivity(registerSecondIntent);
							}
							
							// Runs for every role value, so this screen closes after any
							// successful verification.
							finish();
						
						}

						@Override
						public void onFailure(JsonRet<String> ret) {
							// Appending "" turns a null message into the text "null" instead of
							// passing null to the toast.
							Toaster.showShort(NewRegisterFirstActivity.this.getApplication(), ret.getMessage()+"");
						}

						@Override
						public Type getRightType() {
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
	}

	private void httpGetCode() {

		RequestParams params = new RequestParams();
		// Assigned before validation, so the field holds whatever was typed at the last tap.
		phone = mTelEt.getText().toString().trim();
		if (phone.equals("")) {
			Toaster.showShort(this, "请输入手机号");
		} else if (!phone.matches("^[1][3-9]\\d{9}$")) {
			Toaster.showShort(getApplicationContext(), "请填写正确的手机号");
		} else {
			params.put("tel", phone);
			// The countdown starts before the reply arrives and is rolled back in onFailure.
			timer.start();
			SecretChatRestClient.post("app/login/getVeriCode.php", params,
					new BaseJsonHttpResponseHandler<Object>() {

						@Override
						public void onFailure(int statuscode, Header[] headers,
								Throwable throwable, String rawjsondata,
								Object errorresponse) {
							Toaster.showShort(getApplicationContext(), "获取验证码失败");
							// Cancelling stops the ticks, and the direct onFinish call resets the
							// button at once so the user can retry.
							timer.cancel();
							timer.onFinish();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {

						}

						// 从返回的JSON中取出验证用的key
						@Override
						protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
							// Called to build the response object; if the body lacks "key",
							// getString throws and the handler takes the failure path.
							JSONObject json = new JSONObject(rawJsonData);
							key = json.getString("key");
							return key;
						}

					});

		}

	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.whole_new_register_first:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Utils.hideSoftInput(v);
				break;
			}
		}
		// Returning false lets the touch continue to the views underneath after the keyboard is
		// hidden.
		return false;
	}

}

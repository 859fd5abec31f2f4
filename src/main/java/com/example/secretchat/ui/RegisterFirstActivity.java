/*
 * Runs the first registration screen: the user enters a phone number, requests a verification
 * code, then types the received code. httpGetCode checks the number, starts the 60-second
 * countdown that locks the code button, and posts the number; the code request's response parser
 * stores the returned "key". httpVerifyCode posts the phone, that key and the typed code. On
 * success it opens RegisterSecondActivity with the role and phone and closes this screen. phone
 * and key are only set by httpGetCode, so verifying depends on a code request having been made
 * first.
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
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 注册第一个界面，输入手机号，获取验证码，输入收到的验证码
 * 
 *
 */
public class RegisterFirstActivity extends SwipeBackActivity implements View.OnClickListener, View.OnTouchListener {

	private EditText mTelEt; //手机号
	private Button mRegisterNext; //验证
	private Button mGetCodeBtn; //获取验证码
	private LinearLayout mWholeLl;
	private EditText mCodeEt;
	private EditText mInviteCodeEt;
	
	/**
	 * Set from the phone field each time a code is requested, even if the number then fails
	 * validation. Reused by the verify request and handed to the next screen.
	 */
	private String phone;
	/**
	 * Filled by the code request's parseResponse from the "key" field of the JSON body. Sent as
	 * "actionid" when the code is verified.
	 */
	private String key; //手机号对应key
	/**
	 * Taken from the launching intent and passed on unchanged to RegisterSecondActivity.
	 */
	private int role; //注册的角色
	private long lastToast = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_first);
		// The launching intent must carry extras. Bundle.getInt returns 0 if "role" is absent.
		role = getIntent().getExtras().getInt("role");
		setActionBar();
		// The views must be looked up before initEvent attaches listeners to them.
		initView();
		initEvent();
	}
	
	@Override
	protected void onPause() {
	    // Pairs with onResume so the analytics session covers only the time this screen is in
	    // front.
	    MobclickAgent.onPause( this );
	    super.onPause();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume( this );
	}

	@Override
	protected void onDestroy() {
	    // Stops the countdown so its onTick and onFinish no longer touch the button after the
	    // screen is gone.
	    timer.cancel();
	    super.onDestroy();
	}

	private void initEvent() {
		mRegisterNext.setOnClickListener(this);
		mGetCodeBtn.setOnClickListener(this);
		// Touching the background layout hides the keyboard (see onTouch).
		mWholeLl.setOnTouchListener(this);
	}

	private void initView() {
		mTelEt = (EditText) findViewById(R.id.id_register_tel_et);
		mRegisterNext = (Button) findViewById(R.id.id_register_next);
		mGetCodeBtn = (Button) findViewById(R.id.id_register_get_code_btn);
		mWholeLl = (LinearLayout) findViewById(R.id.id_ll_whole_register);
		mCodeEt = (EditText) findViewById(R.id.id_code_et);
		
		mInviteCodeEt = (EditText) findViewById(R.id.invite_code);
	}
	
	private void setActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		// Shows only the custom return-bar layout in the action bar, without the default title or
		// home views.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_return);
		TextView title = ((TextView) mActionBar.getCustomView()
				.findViewById(R.id.id_title_tv));
		title.setText("注册");
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the keyboard before finishing so it does not stay on screen over
						// the previous screen.
						Utils.hideSoftInput(v);
						RegisterFirstActivity.this.finish();
					}
				});
	}
	@Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.id_register_get_code_btn:
			httpGetCode();
			break;
		case R.id.id_register_next:
			httpVerifyCode();
			break;
		default:
			break;
		}
    }
    
    /**
     * 提交验证码
     */
    private void httpVerifyCode() {
    	RequestParams params = new RequestParams();
    	String code = mCodeEt.getText().toString().trim();
    	// An empty or whitespace-only code only shows a toast, and no request is sent.
    	if (code.equals("")) {
    		Toaster.showShort(this, "请输入验证码");
		}else{
			params.put("tel", phone);
			params.put("actionid", key);
			params.put("code", code);
			SecretChatRestClient.post("app/login/checkVeriCode.php", params,
					new SecretChatBaseJsonHttpResponseHandler<String, String>() {
						@Override
						public void onSuccess(JsonRet<String> ret) {
							Intent registerSecondIntent = new Intent(RegisterFirstActivity.this,RegisterSecondActivity.class);
							// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
							// RegisterSecondActivity instance in the task.
							registerSecondIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							//标记注册的角色
							    registerSecondIntent.putExtra("role", role);
							registerSecondIntent.putExtra("tel", phone);
							startActivity(registerSecondIntent);
							// Finished so that Back from the second step does not return to this
							// screen.
							RegisterFirstActivity.this.finish();
						}
						@Override
						public void onFailure(JsonRet<String> ret) {
							// Appending "" turns a null message into the text "null" instead of
							// passing null.
							Toaster.showShort(RegisterFirstActivity.this.getApplication(), ret.getMessage() + "");
						}
						@Override
						public Type getRightType() {
						    // Gives the handler the Gson type for parsing a success body,
						    // JsonRet<String>.
						    return new TypeToken<JsonRet<String>>() {
						    }.getType();
						}
						
						@Override
						public Type getErrorType() {
						    // Error bodies are parsed into the same JsonRet<String> shape.
						    return new TypeToken<JsonRet<String>>() {
						    }.getType();
						}
					});
		}
    	
    }

    /**
     * 获取验证码按钮的60秒重试倒计时
     */
    private CountDownTimer timer=new CountDownTimer(60000, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			mGetCodeBtn.setText(millisUntilFinished/1000+"秒重试");
			// Both calls are made so the button neither reacts to clicks nor looks active during
			// the countdown.
			mGetCodeBtn.setClickable(false);
			mGetCodeBtn.setEnabled(false);
		}
		
		@Override
		public void onFinish() {
			// Restores the label and re-enables the button when the countdown ends, or when a
			// failed request calls onFinish directly.
			mGetCodeBtn.setText("获取验证码");
			mGetCodeBtn.setClickable(true);
			mGetCodeBtn.setEnabled(true);
			mGetCodeBtn.setText("获取验证码");
		}
	};
    private void httpGetCode() {
    	RequestParams params = new RequestParams();
		phone = mTelEt.getText().toString().trim();
		if (phone.equals("")) {
			Toaster.showShort(this, "请输入手机号");
		}else if (!phone.matches("^[1][3-9]\\d{9}$")) { //手机号匹配正则，避免提交无效手机号
			Toaster.showShort(getApplicationContext(), "请填写正确的手机号");
		}else {
			params.put("tel", phone);
			// The countdown starts before the response arrives, so the button locks at once.
			// onFailure unlocks it again.
			timer.start();
			SecretChatRestClient.post("app/login/getVeriCode.php", params,
					new BaseJsonHttpResponseHandler<Object>() {
				// Nothing to do here, because the key has already been stored by parseResponse.
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, Object response) {
					
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						Object errorResponse) {
					Toaster.showShort(getApplicationContext(), "获取验证码失败");
					// CountDownTimer.cancel does not call onFinish, so onFinish is called by hand
					// to reset the button text and enable it.
					timer.cancel();
					timer.onFinish();
				}
				@Override
				protected Object parseResponse(String rawJsonData, boolean isFailure)
						throws Throwable {
					// Runs on both success and failure bodies (isFailure tells which). key is
					// overwritten on every parse. getString throws JSONException if the body has
					// no "key".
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
		case R.id.id_ll_whole_register:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only ACTION_DOWN on the background layout hides the keyboard.
				Utils.hideSoftInput(v);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so normal touch handling continues.
		return false;
	}
}

/*
 * Second step of a password reset: it requests a verification code for the phone number passed in
 * the intent, checks the code the user types, then submits the new password. httpGetCode stores
 * the phone and the server-issued key in fields and starts a 60-second countdown on the get-code
 * button. httpVerifyCode sends phone, key and code back, and only when the server accepts them
 * does it compare the two password fields and call pswdSubmit. A successful reset opens
 * LoginActivity and closes this screen. Both password fields share a filter that removes a
 * disallowed last character as it is typed.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Rsa;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewAlterPasswordFinishActivity extends SwipeBackActivity implements
		View.OnClickListener, View.OnTouchListener {
	private Button mAlterPasswordFinish;
	private LinearLayout mWholeLl;
	private ImageView mbackIv;
	private TextView mAlterPasswordGetCodeBtn;
	private EditText mAlterPasswordCodeEt;
	private EditText firstPswd;
	private EditText secondPswd;
	/**
	 * Action id read from the get-code response in parseResponse and sent back as "actionid" when
	 * the code is checked; it stays null until a code has been requested.
	 */
	private String key;
	/**
	 * Filled from the "tel" extra only when a code is requested, not in onCreate.
	 */
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_alter_password_finish);
		mAlterPasswordFinish = (Button) findViewById(R.id.alter_psw_finish_tv);
		mAlterPasswordFinish.setOnClickListener(this);
		mWholeLl = (LinearLayout) findViewById(R.id.whole_new_alter_psw_second);
		mWholeLl.setOnTouchListener(this);
		mAlterPasswordGetCodeBtn=(TextView) findViewById(R.id.alter_psw_get_code_tv);
		
		mAlterPasswordGetCodeBtn.setOnClickListener(this);
		mAlterPasswordCodeEt=(EditText) findViewById(R.id.alter_psw_input_code_et);
		firstPswd=(EditText) findViewById(R.id.alter_psw_input_psw_first_et);
		secondPswd=(EditText) findViewById(R.id.alter_psw_input_psw_again_et);
		mbackIv=(ImageView) findViewById(R.id.alter_psw_second_back_iv);
		mbackIv.setOnClickListener(this);
		
		FontUtils.setTextFont(this, (TextView)findViewById(R.id.alter_psw_finish_title_tv),(TextView)findViewById(R.id.find_you_tv),
				mAlterPasswordFinish,mAlterPasswordGetCodeBtn,mAlterPasswordCodeEt,firstPswd,secondPswd);
		firstPswd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					String temp = s.toString();
					// The whole text must consist of letters, digits and the listed punctuation,
					// so a space or any other character fails. The empty string matches, so
					// clearing the field is never undone. For example, "ab1!" matches and "ab 1"
					// does not.
					String str = "^[a-zA-Z0-9,_\\|\\~\\&\\^\\/\\=\\[\\]\\{\\}\\<\\>\\%\\.:;\"'@?!#\\-\\(\\)\\$\\+\\*]*+$";
					Pattern p = Pattern.compile(str);
					Matcher m = p.matcher(temp);
					boolean result = m.find();
					// Deleting from the Editable here runs afterTextChanged again on the shortened
					// text, so the check repeats on the result.
					if (!result) {
						// drop the last typed character when it is not allowed
						s.delete(temp.length() - 1, temp.length());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// Applies the same character filter as firstPswd so both entries obey one rule.
		secondPswd.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					String temp = s.toString();
					String str = "^[a-zA-Z0-9,_\\|\\~\\&\\^\\/\\=\\[\\]\\{\\}\\<\\>\\%\\.:;\"'@?!#\\-\\(\\)\\$\\+\\*]*+$";
					Pattern p = Pattern.compile(str);
					Matcher m = p.matcher(temp);
					boolean result = m.find();
					if (!result) {
						// drop the last typed character when it is not allowed
						s.delete(temp.length() - 1, temp.length());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		// The timer is built with the activity, so it exists even if no code was requested;
		// cancelling stops ticks that would otherwise update the button after the screen is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alter_psw_second_back_iv:
			finish();
			break;
		case R.id.alter_psw_get_code_tv:
			httpGetCode();
			break;
		case R.id.alter_psw_finish_tv:
			httpVerifyCode();
			break;
		default:
			break;
		}

	}
	/**
	 * An empty code only shows a toast and sends nothing. The password fields are read only after
	 * the server accepts the code, so a bad code is reported before any password problem.
	 */
	private void httpVerifyCode(){
		RequestParams params=new RequestParams();
		String code=mAlterPasswordCodeEt.getText().toString().trim();
		if(code.equals("")){
			Toaster.showShort(getApplicationContext(), "请输入验证码");
			
		}else {
			params.put("tel", phone);
			params.put("actionid", key);
			params.put("code", code);
			SecretChatRestClient.post("app/login/checkVeriCode.php", params,  new SecretChatBaseJsonHttpResponseHandler<String, String>(){

				@Override
	            public void onSuccess(JsonRet<String> ret) {
					String firstAlterPswd=firstPswd.getText().toString().trim();
					String secondAlterPswd=secondPswd.getText().toString().trim();
					// The checks run in order: an empty field stops here, a mismatch stops next,
					// and only equal, non-empty values are submitted. Both values are trimmed
					// first, so "abc " and "abc" count as equal.
					if(firstAlterPswd==null||secondAlterPswd==null||"".equals(firstAlterPswd)||"".equals(secondAlterPswd)){
						Toaster.showShort(getApplicationContext(), "请输入密码");
					}else if (!firstAlterPswd.equals(secondAlterPswd)) {
						Toaster.showShort(getApplicationContext(), "两次输入的密码不一致");
					}else {
						pswdSubmit(secondAlterPswd);
					}
	            }
	            @Override
				public void onFailure(JsonRet<String> ret) {
					
					// Concatenating with "" turns a null message into the text "null" instead of
					// passing null to the toast.
					Toaster.showShort(getApplicationContext(), ret.getMessage()+"");
	            }
	            @Override
				public Type getRightType() {
					// Success and error bodies are both parsed as JsonRet<String>.
					return new TypeToken<JsonRet<String>>(){}.getType();
				}

				@Override
				public Type getErrorType() {
					return new TypeToken<JsonRet<String>>(){}.getType();
				}
	        });
		}
	}
	private void pswdSubmit(String newPswd){
		// The role is the int extra put in the intent by NewAlterPasswordFirstActivity: 1 for
		// company, 0 for personal.
		int role=getIntent().getExtras().getInt("role");
		RequestParams params=new RequestParams();
		params.put("role", role);
		params.put("tel", phone);
		// The password is sent after passing through Rsa.getMD5, not as typed.
		params.put("newPswd", Rsa.getMD5(newPswd));
		SecretChatRestClient.post("app/more/resetPassword.php", params,  new SecretChatBaseJsonHttpResponseHandler<String, String>(){
        	
            @Override
			public void onSuccess(JsonRet<String> ret) {

				Toaster.showShort(getApplicationContext(), "修改成功");
				// Goes to the login screen and closes this one, so Back does not return to the
				// reset form.
				Intent intent = new Intent(NewAlterPasswordFinishActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();				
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
	private void httpGetCode() {
		RequestParams params = new RequestParams();
		// phone is only assigned here, so httpVerifyCode relies on this method having run first.
		phone=getIntent().getExtras().getString("tel");
		params.put("tel", phone);
		//---start count down
		timer.start();
		
		SecretChatRestClient.post("app/login/getVeriCode.php", params, new BaseJsonHttpResponseHandler<Object>() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString,
					Object errorResponse) {
				if (throwable != null)
					Toaster.showShort(getApplicationContext(),
							throwable.getMessage());

			}

			@Override
			public void onSuccess(int code, Header[] headers, String result,
					Object key) {

				Toaster.showShort(getApplicationContext(), "");
			}

			@Override
			protected Object parseResponse(String result, boolean isFailure)
					throws Throwable {
				// keep the action id the server returns for the code check
				JSONObject obj = new JSONObject(result);
				key = obj.getString("key");
				return key;
			}
		});

	}
	/**
	 * Runs for 60000 ms with a tick every 1000 ms. The label shows whole seconds left: at 42300 ms
	 * remaining it reads "(42S)" followed by the re-request text. The button stays disabled until
	 * onFinish restores its color, text and enabled state.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			mAlterPasswordGetCodeBtn.setTextColor(getResources().getColor(R.color.picture_text_background_color));
			mAlterPasswordGetCodeBtn.setText("(" + millisUntilFinished / 1000 + "S)"
					+ "重新获取验证码");
			mAlterPasswordGetCodeBtn.setEnabled(false);

		}

		@Override
		public void onFinish() {
			mAlterPasswordGetCodeBtn.setTextColor(getResources().getColor(R.color.password_text_color));
			mAlterPasswordGetCodeBtn.setText("获取验证码");
			mAlterPasswordGetCodeBtn.setEnabled(true);

		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.whole_new_alter_psw_second:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Utils.hideSoftInput(v);
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the layout still handles it after the
		// keyboard is hidden.
		return false;
		
	}

}

/*
 * Runs the second registration step: the user sets a password, typed twice. It reads the role and
 * phone number that the first step put in the intent. submit requires both fields to be non-empty
 * after trimming and to match. It then posts role, tel and Rsa.getMD5 of the password, with a
 * progress dialog shown while the request runs. Success shows a toast, hides the keyboard and
 * closes the screen. Failure dismisses the dialog and shows the server's message.
 */
package com.example.secretchat.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.secretchat.R;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Rsa;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

/**
 * 注册的第二个界面
 * 
 *
 */
public class RegisterSecondActivity extends SwipeBackActivity implements View.OnTouchListener {

	private LinearLayout mWholeLl;
	private EditText password1;
	private EditText password2;
	private ActionBar mActionBar;
	/**
	 * Trimmed text of the two password fields, refreshed on every submit.
	 */
	private String pwd1;
	private String pwd2;
	
	/**
	 * Filled by RegisterFirstActivity's "tel" extra.
	 */
	private String tel; //手机号
	/**
	 * Filled by the "role" extra. Bundle.getInt gives 0 when the extra is missing.
	 */
	private int role; //角色
	
	@Override
	protected void onPause() {
	    MobclickAgent.onPause( this );
	    super.onPause();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume( this );
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_second);
		setActionBar();
		// getExtras() must not be null here, or this line throws before any view is set up.
		role = getIntent().getExtras().getInt("role");
		tel = getIntent().getStringExtra("tel");
		mWholeLl = (LinearLayout) findViewById(R.id.id_ll_whole_register);
		password1 = (EditText) findViewById(R.id.password_one);
		password2 = (EditText) findViewById(R.id.password_two);
		// Touching the background layout hides the keyboard.
		mWholeLl.setOnTouchListener(this);
		Button registerFinish = (Button) findViewById(R.id.id_register_finish);
		registerFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	private void setActionBar() {
		mActionBar = getSupportActionBar();
		// Shows only the custom return bar in the action bar.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_return);
		TextView title = ((TextView) mActionBar.getCustomView()
				.findViewById(R.id.id_title_tv));
		title.setText("注册");
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The keyboard is hidden before finishing so it does not linger.
						Utils.hideSoftInput(v);
						RegisterSecondActivity.this.finish();
					}
				});
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.id_ll_whole_register:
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
		// The touch is not consumed, so other handling still runs.
		return false;
	}
	
	/**
	 * 提交注册信息
	 */
	private void submit() {
		pwd1 = password1.getText().toString().trim();
		pwd2 = password2.getText().toString().trim();
		// trim() never returns null, so the null checks always pass. The real test is that neither
		// field is empty.
		if (pwd1 != null && pwd2 != null && !"".equals(pwd1) && !"".equals(pwd2)) {
			// Equality is checked on the trimmed text, so "abc " and "abc" count as the same
			// password.
			if (pwd1.equals(pwd2)) {
				RequestParams params = new RequestParams();
				params.put("role", role);
				params.put("tel", tel);
				// The value sent is Rsa.getMD5(pwd1), not the text as typed.
				params.put("password", Rsa.getMD5(pwd1));
				// Final so both callbacks can dismiss the dialog. Each outcome dismisses it
				// exactly once.
				final ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage("正在注册");
				pd.show();
				
				SecretChatRestClient.post("app/login/regeister2.php", params,
						new SecretChatBaseJsonHttpResponseHandler<User,String>() {
							@Override
							public void onSuccess(JsonRet<User> ret) {
								pd.dismiss();
								Toast.makeText(getApplicationContext(), "注册成功",
										Toast.LENGTH_SHORT).show();
								// getCurrentFocus can be null when no view holds focus, so the
								// keyboard is hidden only if one does.
								if (RegisterSecondActivity.this.getCurrentFocus() != null) {
								    Utils.hideSoftInput(RegisterSecondActivity.this.getCurrentFocus());
								}
								RegisterSecondActivity.this.finish();
							}

							@Override
							public void onFailure(JsonRet<String> ret) {
								pd.dismiss();
								Toaster.showShort(getApplicationContext(), ret.getMessage() + "");
								
							}
							@Override
							public Type getRightType() {
							    // A success body is parsed as JsonRet<User>, while error bodies
							    // use JsonRet<String>.
							    return new TypeToken<JsonRet<User>>() {
							    }.getType();
							}
							
							@Override
							public Type getErrorType() {
							    return new TypeToken<JsonRet<String>>() {
							    }.getType();
							}
						});
			} else {
				// Mismatched passwords only show a toast, and no request is sent.
				Toaster.showShort(getApplicationContext(), "两次输入的密码不一致");
			}
		}else {
			Toaster.showShort(getApplicationContext(), "请输入密码");
		}
		
		
	}
}

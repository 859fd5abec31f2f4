/*
 * Lets a logged-in user change their password from three input fields. The two new-password
 * entries must be non-empty and equal. The old and new passwords are then sent as MD5 hashes,
 * together with the current user's tel, token, role and a millisecond timestamp, to the
 * modify-password endpoint. On success the in-memory user and the locally stored user are cleared
 * and the screen opens the login activity, so the user must sign in again with the new password.
 * Touching the background layout hides the soft keyboard.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.db.Dao;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Rsa;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

/**
 * 第一次修改密码，输入原密码，新密码和重复密码 
 */
@SuppressLint("ClickableViewAccessibility")
public class AlterPasswordActivity extends SwipeBackActivity implements View.OnClickListener,View.OnTouchListener{

	private ActionBar mActionBar;
	private Button mSubmitBtn;
	private LinearLayout mWholeLl;
	/**原密码*/
	private EditText oldPassWord;
	/**新密码*/
	private EditText newPassWord;
	/**重复新密码*/
	private EditText newPassWordAgain;

	/**
	 * 创建方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_password_more);
		
		mSubmitBtn = (Button) findViewById(R.id.id_btn_submit);
		mWholeLl = (LinearLayout) findViewById(R.id.id_ll_whole_alter);
		oldPassWord = (EditText) findViewById(R.id.old_password);
		newPassWord = (EditText) findViewById(R.id.new_password);
		newPassWordAgain = (EditText) findViewById(R.id.new_password_again);
		mSubmitBtn.setOnClickListener(this);
		// The root layout gets the touch listener so that a tap outside the text fields reaches
		// onTouch and hides the keyboard.
		mWholeLl.setOnTouchListener(this);
		
		setActionBar();
	}
	
    /**方法：设置actionbar*/
    private void setActionBar(){
        // Replaces the default bar with a custom layout that has a title and a back button instead
        // of the standard up arrow.
        mActionBar = getSupportActionBar(); 
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); 
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setCustomView(R.layout.actionbar_return);
        ((TextView)mActionBar.getCustomView().findViewById(R.id.id_title_tv)).setText("修改密码"); 
        mActionBar.getCustomView().findViewById(R.id.id_rollback_ib).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Hides the keyboard before finishing so it does not stay open over the previous
				// screen.
				Utils.hideSoftInput(v);
				finish();
			}
        	
        });
    }

	@Override
	public void onClick(View v) {
		// Only the submit button is registered with this listener, so the default branch is never
		// reached in practice.
		switch (v.getId()) {
		case R.id.id_btn_submit://提交修改
			postModifyPassword();
			break;

		default:
			break;
		}
		
	}
	
	/**方法：提交修改请求*/
	private void postModifyPassword(){
		/*从编辑框获取数据*/
		String oldPswd = oldPassWord.getText().toString().trim();
		// Trimming means an entry made only of spaces counts as empty in the check below.
		String newPswdFirst = newPassWord.getText().toString().trim();
		String newPswdSecond = newPassWordAgain.getText().toString().trim();
		

		/*判断两次密码是否为空或一致*/
		if(newPswdFirst.equals("") || !newPswdFirst.equals(newPswdSecond)){
			newPassWordAgain.setText("");
			Toaster.showShort(getApplicationContext(), "密码为空或者两次密码不相同，请再次输入");
			
			return;
		}else{
			String newPswd = newPswdSecond;
			
			/*发送修改请求*/
			RequestParams params = new RequestParams();
			// Reads the session user held by the application, which the login flow is expected to
			// have set before this screen opens.
			User user = SecretChatApplication.sUser;
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			// Passwords are sent only as MD5 hashes, so the server must compare them against
			// hashes stored in the same form.
			params.put("oldPswd", Rsa.getMD5(oldPswd));
			params.put("newPswd",  Rsa.getMD5(newPswd));
			
			SecretChatRestClient.post("app/more/modifyPassword.php", params, new SecretChatBaseJsonHttpResponseHandler<String, String>() {

				/*方法成功调用*/
				@Override
				public void onSuccess(JsonRet<String> ret) {
					// Concatenating with "" shows the text "null" instead of throwing when the
					// server sends no message.
					Toaster.showShort(getApplicationContext(), ret.getMessage()+"");
					
					/*安全退出，跳转到登录页面*/
					SecretChatApplication.sUser = null;
					
					Dao mDao = new Dao(AlterPasswordActivity.this);
					mDao.delUser();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), com.example.secretchat.ui.LoginActivity.class);
					startActivity(intent);
					// Finishing removes this screen from the back stack so Back from login does
					// not return to it.
					finish();
				}

				/*方法失败调用*/
				@Override
				public void onFailure(JsonRet<String> ret) {
					Toaster.showShort(getApplication(), ret.getMessage()+"");
				}

				/*正确的返回类型*/
				@Override
				public Type getRightType() {
					
					// Success and error replies are both parsed as JsonRet with a String payload.
					return new TypeToken<JsonRet<String>>(){}.getType();
				}

				@Override
				public Type getErrorType() {
					
					return new TypeToken<JsonRet<String>>(){}.getType();
				}
				
			});
			
		}
	}

	/**
	 * 当触摸事件发生时，回调该方法
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only ACTION_DOWN on the root layout hides the keyboard, and other actions and views are
		// ignored.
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
		
		// Returning false leaves the event unconsumed, so the layout's normal touch handling still
		// runs.
		return false;
	}
}

/*
 * Runs the second registration step: the user enters a password twice, and the screen then
 * registers the account, logs in and signs in to the messaging SDK before opening the main screen.
 * submit checks both entries and posts the role, the phone number and the MD5 of the password, and
 * its success calls httpLogin. When the login succeeds, the token is stored and the user passes to
 * login, which saves them locally, builds a ClientUser and starts the SDK in force-login mode. The
 * SDK result arrives as a broadcast that handleReceiver handles; on success it saves the account
 * and contacts and calls doMainAction. The pd field carries the login dialog across these
 * asynchronous steps.
 */
package com.example.secretchat.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Toast;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.common.CCPAppManager;
import com.example.secretchat.common.utils.ECPreferenceSettings;
import com.example.secretchat.common.utils.ECPreferences;
import com.example.secretchat.common.utils.FileAccessor;
import com.example.secretchat.common.utils.ToastUtil;
import com.example.secretchat.core.ClientUser;
import com.example.secretchat.core.ContactsCache;
import com.example.secretchat.db.Dao;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.storage.ContactSqlManager;
import com.example.secretchat.ui.contact.ContactLogic;
import com.example.secretchat.ui.contact.ECContacts;
import com.example.secretchat.ui.db.UserDao;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Rsa;
import com.example.secretchat.utils.SPUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.PersonInfo;

import java.io.InvalidClassException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class NewRegisterSecondActivity extends ECSuperActivity implements View.OnTouchListener{

	/**
	 * Forwarded from the first step and sent unchanged with the register request.
	 */
	private int role;
	private EditText password1;
	private EditText password2;
	private LinearLayout mWholeLl;
	private String pwd1;
	private String pwd2;
	private ImageView backIV;
	/**
	 * Phone number verified in the first step; it serves as the login name, the SDK user id and
	 * the saved USER_NAME.
	 */
	private String tel;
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
protected void onCreate(Bundle savedInstanceState) {
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
	   super.onCreate(savedInstanceState);
		role = getIntent().getExtras().getInt("role");
		tel = getIntent().getStringExtra("tel");
		// Subscribes to the SDK connect broadcast, which handleReceiver processes after login
		// starts the SDK.
		registerReceiver(new String[] { "com.example.secretchat.Intent_Action_SDK_CONNECT" });
		// No setContentView here; the layout comes from getLayoutId, and the views are looked up
		// right after super.onCreate.
		mWholeLl = (LinearLayout) findViewById(R.id.whole_new_register_second);
		password1 = (EditText) findViewById(R.id.register_input_psw_first_et);
		password2 = (EditText) findViewById(R.id.register_input_psw_again_et);
		backIV = (ImageView)findViewById(R.id.register_second_back_iv);
		backIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWholeLl.setOnTouchListener(this);
		Button registerFinish = (Button) findViewById(R.id.register_finish_tv);
		registerFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//去注册
				submit();
			}
		});
		FontUtils.setTextFont(this, (TextView) findViewById(R.id.register_second_title_tv),
				password1, password2,registerFinish,(TextView)findViewById(R.id.find_you_tv));
		// 过滤非法字符
		password1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					String temp = s.toString();
					// The anchored pattern with a possessive star matches the whole text only when
					// every character is a letter, digit or one of the listed symbols; an empty
					// field matches.
					String patternStr = "^[a-zA-Z0-9,_\\|\\~\\&\\^\\/\\=\\[\\]\\{\\}\\<\\>\\%\\.:;\"'@?!#\\-\\(\\)\\$\\+\\*]*+$";
					boolean result = Pattern.compile(patternStr).matcher(temp).find();
					if (!result) {
						// Removes the last character. The edit re-enters afterTextChanged, so
						// removal repeats until the text passes, e.g. pasted "a b" becomes "a b" →
						// "a " → "a".
						s.delete(temp.length() - 1, temp.length());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		password2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					String temp = s.toString();
					String patternStr = "^[a-zA-Z0-9,_\\|\\~\\&\\^\\/\\=\\[\\]\\{\\}\\<\\>\\%\\.:;\"'@?!#\\-\\(\\)\\$\\+\\*]*+$";
					boolean result = Pattern.compile(patternStr).matcher(temp).find();
					if (!result) {
						// Same filter as the first password field, so both entries obey one
						// character set.
						s.delete(temp.length() - 1, temp.length());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.new_activity_register_second;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.whole_new_register_second:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Utils.hideSoftInput(v);
				break;
			}
		}
		return false;
	}
	
	private void submit() {
    	pwd1 = password1.getText().toString().trim();
    	pwd2 = password2.getText().toString().trim();
    	// trim() never returns null, so the empty-string checks decide this branch; a password
    	// made only of spaces counts as empty.
    	if(pwd1 ==null ||pwd2==null || "".equals(pwd1) || "".equals(pwd2)){
    		Toaster.showShort(getApplicationContext(), "请输入密码");
    	}else{
    		if(!pwd1.equals(pwd2)){
    			Toaster.showShort(getApplicationContext(), "两次输入的密码不一致");
    		}else{
    			RequestParams params = new RequestParams();
    			params.put("role", role);
    			params.put("tel", tel);
    			// Only the MD5 digest of the password is sent; httpLogin hashes the same text
    			// again so the two requests match.
    			params.put("password",Rsa.getMD5(pwd1));
    			// This dialog is local to the register call and is dismissed in both callbacks;
    			// the login dialog is the separate pd field.
    			final ProgressDialog pd = new ProgressDialog(this);
    			pd.setMessage("正在注册");
    			pd.show();
    			SecretChatRestClient.post("app/login/regeister2.php", params, new SecretChatBaseJsonHttpResponseHandler<User, String>() {

    				@Override
    				public void onSuccess(JsonRet<User> ret) {
    					
    					pd.dismiss();
    					Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
    					if(getCurrentFocus()!=null){
    						Utils.hideSoftInput(getCurrentFocus());
						}
    					

    					// Registration is followed straight away by a login with the same phone
    					// and password.
    					httpLogin();
    					
    				}

    				@Override
    				public void onFailure(JsonRet<String> ret) {
    					pd.dismiss();
    					Toaster.showShort(getApplicationContext(),ret.getMessage()+"");
    				}

    				@Override
    				public Type getRightType() {
    					return new TypeToken<JsonRet<User>>(){
    						
    					}.getType();
    				}

    				@Override
    				public Type getErrorType() {
    					return new TypeToken<JsonRet<String>>(){}.getType();
    				}
    			});
    		}
    	}
	}
	
	/**
	 * Re-reads and hashes the first password field, so the login uses the password that was just
	 * registered.
	 */
	private synchronized void httpLogin() {
		pwd1 = password1.getText().toString().trim();
		pwd1 = Rsa.getMD5(pwd1);
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("password", pwd1);
		// Creates the dialog lazily; dismissPostingDialog sets pd back to null, so a later call
		// builds a new one.
		if(pd==null){
			pd = new ProgressDialog(this);
		}
		
		pd.setMessage("正在登录...");
		pd.show();
		SecretChatRestClient.post("app/login/login2.php", params, new SecretChatBaseJsonHttpResponseHandler<User, String>() {

			@Override
			public void onSuccess(JsonRet<User> ret) {
				
				// The token is held both in memory and in shared preferences under "TOKEN".
				SecretChatApplication.TOKEN = ret.getData().getToken();
				SPUtils.put(getApplicationContext(), "TOKEN",ret.getData().getToken()+"");
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("USER_NAME", tel);
				// 密码不保存在手机上，清掉以前保存的
				map.put("PASS_WORD", "");
				SPUtils.putHashMap(NewRegisterSecondActivity.this, map);
				// Hands the returned user to login, which continues the sign-in with the SDK.
				login(ret);
				
			}

			@Override
			public void onFailure(JsonRet<String> ret) {
				Toaster.showShort(NewRegisterSecondActivity.this.getApplication(), ret.getMessage()+"");
				
			}

			@Override
			public Type getRightType() {
				return new TypeToken<JsonRet<User>>() {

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
	   * Login progress dialog shared between httpLogin and dismissPostingDialog.
	   */
	  ProgressDialog pd = null;
	  public void login(JsonRet<User> ret) {
			
			
			
			// This local dialog hides the pd field; it covers only the local database writes below
			// and is dismissed right after them.
			ProgressDialog pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			pd.setMessage(getString(R.string.Is_landing));
			pd.show();
			
			User user = ret.getData();
			UserDao dao = new UserDao(getApplicationContext());
			// The user is saved through both UserDao and Dao, and mDao is released right after its
			// write.
			dao.add(user);
			Dao mDao = new Dao(getApplication());
			mDao.saveUser(user);
			mDao.release();
			SecretChatApplication.sUser = user;
			if (!isFinishing() && pd.isShowing()) {
				pd.dismiss();
			}
			
			String name = user.getName();
			String appKey = FileAccessor.getAppKey();
			String token = FileAccessor.getAppToken();
			ClientUser clientUser = new ClientUser(tel);
			clientUser.setAppKey(appKey);
			clientUser.setAppToken(token);
			clientUser.setLoginAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
			clientUser.setPassword("");
			clientUser.setUserName(name);
			PersonInfo.Sex sex = PersonInfo.Sex.MALE;
			// Gender "0" maps to FEMALE, while "1" or any other value, including null, leaves
			// MALE; the enum ordinal plus one is passed to setSex.
			if("0".equals(user.getGender())){
				sex =  PersonInfo.Sex.FEMALE;
				
			}else if("1".equals(user.getGender())){
				 sex =  PersonInfo.Sex.MALE;
				
			}
			clientUser.setSex(sex.ordinal() + 1);
			CCPAppManager.setClientUser(clientUser);
			// Starts the SDK connection; the outcome comes back as the connect broadcast handled
			// in handleReceiver.
			SDKCoreHelper.init(this, ECInitParams.LoginMode.FORCE_LOGIN);
			CCPAppManager.setMyNickname(name);
			// The avatar URL is the REST base URL plus "app" plus the user's photo path.
			CCPAppManager.setMyAvatar(SecretChatRestClient.getBaseUrl()+"app"+user.getPhoto());
			CCPAppManager.setCurrentUserId(clientUser.getUserId());
			
			
			
			
			
		}
	  /**
		 * 注册自动登陆
		 * @throws InvalidClassException 
		 */
		private void saveAccount() throws InvalidClassException {
			String appKey = FileAccessor.getAppKey();
			String token = FileAccessor.getAppToken();
			String mobile = tel;
			String voippass = "";

			// Reuses an existing ClientUser and switches its id to the phone number, or creates a
			// new one if none exists.
			ClientUser user = CCPAppManager.getClientUser();
			if(user == null) {
				user = new ClientUser(mobile);
			} else {
				user.setUserId(mobile);
			}
			user.setAppToken(token);
			user.setAppKey(appKey);
			user.setPassword(voippass);
			user.setLoginAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
			CCPAppManager.setClientUser(user);
			//注册到本地的通讯录
			ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_REGIST_AUTO, user.toString(), true);
			// Loads the contact list and inserts it into the local contact table.
			ArrayList<ECContacts> objects = ContactLogic.initContacts();
			ContactSqlManager.insertContacts(ContactLogic.converContacts(objects));
			
		}
		@Override
		protected void handleReceiver(Context context, Intent intent) {
			// Defaults to -1 when the broadcast has no "error" extra.
			final int error = intent.getIntExtra("error", -1);
			if("com.example.secretchat.Intent_Action_SDK_CONNECT".equals(intent.getAction())) {
				// Proceeds only when the SDK reports CONNECT_SUCCESS and the error code is 200.
				if(SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS && error == 200) {
					dismissPostingDialog();
					try {
						saveAccount();
					} catch (InvalidClassException e) {
						// A failure in saveAccount is only logged; the contacts cache still loads
						// and the main screen still opens.
						e.printStackTrace();
					}
					
					ContactsCache.getInstance().load();
					doMainAction();
				}else {
					if(intent.hasExtra("error")) {
						// Code 100 returns early and leaves the dialog showing, for example while
						// a connection is still being attempted.
						if(100 == error) {
							return;
						}
						
						// A code of -1 adds a hint to check the login parameters before the
						// general failure message.
						if(error == -1) {
							ToastUtil.showMessage("请检查登录参数是否正确[" + error+ "]");
						}else {
							dismissPostingDialog();
						}
						
						ToastUtil.showMessage("登录失败，请稍后重试[" + error+ "]");
					}
					// Runs for every failure except 100, and again after the dismissal above; this
					// is harmless because pd is null after the first dismissal.
					dismissPostingDialog();
				}
			}
		}
		
		private void dismissPostingDialog() {
			// Skipped once the activity is finishing; setting pd to null lets httpLogin create a
			// fresh dialog next time.
			if(!isFinishing() && pd != null) {
				pd.dismiss();
				pd = null;
			}
		}
		
		private void doMainAction() {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			// Closes the registration screen so back navigation from the main screen doesn't
			// return here.
			finish();
			
		}
	
	  @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Any result for request code 42 opens the main screen, whatever the result code.
			if(requestCode == 42) {
				doMainAction();
			}
		}  
}

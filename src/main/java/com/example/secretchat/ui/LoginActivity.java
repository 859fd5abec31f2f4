/*
 * Login screen: checks the phone and password, posts them to the server, and on success stores the
 * returned user and token, then starts the chat SDK login and waits for its connect broadcast. The
 * flow runs httpLogin, then its handler's onSuccess, then login. login opens a progress dialog,
 * saves the user locally, builds a ClientUser and calls SDKCoreHelper.init. handleReceiver reacts
 * to the SDK_CONNECT broadcast registered in onCreate: on success it saves the account and opens
 * MainActivity, otherwise it closes the dialog with a message. Back must be pressed twice within
 * two seconds to leave.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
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
import com.example.secretchat.ui.chat.utils.CommonUtils;
import com.example.secretchat.ui.contact.ContactLogic;
import com.example.secretchat.ui.contact.ECContacts;
import com.example.secretchat.ui.db.UserDao;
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

/**
 * @Description 登录界面
 */
public class LoginActivity extends ECSuperActivity implements View.OnClickListener ,View.OnTouchListener{

	/**
	 * Set to the running activity in onCreate, which lets other code reach this screen statically.
	 */
	public static LoginActivity instance;
	private TextView mLoginMain;
	private TextView mLoginAlterPassword;
	/**
	 * Set true when the login dialog opens and false when the user cancels it.
	 */
	private boolean progressShow;
	/**
	 * Holds the login dialog from login until handleReceiver closes it; dismissPostingDialog
	 * clears it.
	 */
	private ProgressDialog mPostingDialog;
	private LinearLayout mWholeLl;
	private EditText mPhoneEt;
	private EditText mPasswordEt;
	// 上次退出时按下返回键的时间
	private long mLastExitTime;
	private TextView mRegisterTv;
	/**
	 * Filled in httpLogin; the success handler stores mPhone as USER_NAME, and mPassword holds the
	 * digest that was sent.
	 */
	private String mPhone;
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		instance = this;
		// Subscribes to the SDK connect broadcast that handleReceiver answers after login starts
		// the SDK.
		registerReceiver(new String[]{"com.example.secretchat.Intent_Action_SDK_CONNECT"});
		initView();
		initEvent();
		// Fills in the phone field from the stored user when its tel is non-empty.
		User user = Utils.getUser();
		if (user != null) {
			if (!user.getTel().equals("")) {
				mPhoneEt.setText(user.getTel());
			}
		}
		mPasswordEt.addTextChangedListener(new TextWatcher() {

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
					// Any character outside the allowed set of letters, digits and the listed
					// punctuation makes the whole text fail. For example, typing a space after
					// "ab" gives "ab ", which fails and is cut back to "ab". Empty text matches
					// because of the * quantifier.
					String patternStr = "^[a-zA-Z0-9,_\\|\\~\\&\\^\\/\\=\\[\\]\\{\\}\\<\\>\\%\\.:;\"'@?!#\\-\\(\\)\\$\\+\\*]*+$";
					boolean result = Pattern.compile(patternStr).matcher(temp)
							.find();
					if (!result) {
						// Only the last character is removed, which is the one just typed when
						// typing at the end.
						s.delete(temp.length() - 1, temp.length());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// Umeng session tracking is paired: onPause here and onResume below.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_register_tv:
			startActivity(new Intent(this,RegisterChooseActivity.class));
			overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			break;
		case R.id.login_tv:
			httpLogin();
			break;
		case R.id.forget_password_tv:
			Intent alterPasswordIntent = new Intent(this, NewAlterPasswordFirstActivity.class);
			alterPasswordIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(alterPasswordIntent);
		default:
			break;
		}
	}
	/**
	 * 登录
	 */
	private synchronized void httpLogin() {
		// The checks run in order, and each failure toasts and returns: no network, empty phone,
		// malformed phone, empty password.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
			return;
		}
		mPhone = mPhoneEt.getText().toString().trim();
		if (mPhone == null || mPhone.length() == 0) {
			Toaster.showShort(getApplication(), "手机号不能为空");
			return;
		}
		// The phone must be eleven digits: a leading 1, then 3 to 9, then nine more digits.
		// "13812345678" passes, while "12812345678" and "1381234567" fail.
		if (!mPhone.matches("^[1][3-9]\\d{9}$")) {
			Toaster.showShort(getApplication(), "请填写正确的手机号");
			return;
		}
		mPassword = mPasswordEt.getText().toString().trim();
		if (mPassword == null || mPassword.length() == 0) {
			Toaster.showShort(getApplication(), "密码不能为空");
			return;
		}
		// Only the Rsa.getMD5 result of the trimmed password is sent to the server.
		mPassword = Rsa.getMD5(mPassword);
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("tel", mPhone);
		mRequestParams.put("password", mPassword);
		SecretChatRestClient.post("app/login/login2.php", mRequestParams,
				new SecretChatBaseJsonHttpResponseHandler<User, String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(JsonRet<User> response) {
						// The token goes both into the static SecretChatApplication.TOKEN and into
						// SPUtils under "TOKEN"; appending "" stores "null" if the token is null.
						SecretChatApplication.TOKEN = response.getData().getToken();
						SPUtils.put(getApplicationContext(),"TOKEN",response.getData().getToken()+"");
						HashMap<String,Object> map = new HashMap<String,Object>();
						map.put("USER_NAME", mPhone);
						// 密码不保存在手机上，清掉以前保存的
						map.put("PASS_WORD", "");
						// Writes the phone under USER_NAME and the cleared PASS_WORD in one call.
						SPUtils.putHashMap(LoginActivity.this, map);
						// login carries on with the same response, so its data is used again
						// there.
						login(response);
					}

					@Override
					public void onFailure(JsonRet<String> response) {
						Toaster.showShort(getApplication(), response.getMessage() + "");
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<User>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {

						return new TypeToken<JsonRet<String>>() {}.getType();
					}
				});
	}
	private void initEvent() {
		mWholeLl.setOnTouchListener(this);
		
		mLoginMain.setOnClickListener(this);
		mLoginAlterPassword.setOnClickListener(this);
		mRegisterTv.setOnClickListener(this);
		mPhoneEt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// Returning false leaves the Next action to default handling, which moves focus on to the
		// password field.
		mPhoneEt.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});

		mPasswordEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mPasswordEt.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the password keyboard submits just like the login button; returning
				// false still lets default handling run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					httpLogin();
				}
				return false;
			}
		});
	}

	private void initView() {
		mLoginMain = (TextView) findViewById(R.id.login_tv);
		mRegisterTv = (TextView) findViewById(R.id.login_register_tv);
		mLoginAlterPassword = (TextView) findViewById(R.id.forget_password_tv);
		mPhoneEt = (EditText) findViewById(R.id.input_phone_et);
		mPasswordEt = (EditText) findViewById(R.id.input_password_et);
		mWholeLl = (LinearLayout) findViewById(R.id.whole_new_login);
		TextView mYouFindTv = (TextView) findViewById(R.id.find_you_tv);
		com.example.secretchat.utils.FontUtils.setTextFont(this,mLoginMain,mRegisterTv,mLoginAlterPassword,mPhoneEt,mPasswordEt,mYouFindTv);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.new_activity_login;
	}

	@Override
	public void onBackPressed() {
		// Fragments on the back stack are popped before the exit check applies.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
			return;
		}

		// The first press, or a press more than 2000 ms after the last one, only toasts and
		// records the time; a press within 2000 ms finishes the activity. For example, presses at
		// 0 and 1500 ms exit, while presses at 0 and 2500 ms just toast again.
		if (System.currentTimeMillis() - mLastExitTime > 2000) {
			Toaster.showShort(getApplicationContext(), "再按一次退出程序");
			mLastExitTime = System.currentTimeMillis();
		} else {
			finish();
			super.onBackPressed();
		}
	}

	

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.whole_new_login) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch on the root layout hides the keyboard; returning false leaves the touch
				// for other handling.
				Utils.hideSoftInput(v);
				break;
			default:
				break;
			}
		}
		return false;
	}
	public void login(JsonRet<User> response) {
		progressShow = true;
		final ProgressDialog pd = new ProgressDialog(this);
		// Touching outside cannot close the dialog, but the back key can still cancel it, which
		// resets progressShow.
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage(getString(R.string.Is_landing));
		pd.show();
		mPostingDialog = pd;

		User mUser = response.getData();
		// The user is written to two local stores, UserDao and Dao, and the Dao is released right
		// after its write.
		new UserDao(getApplicationContext()).add(mUser);
		Dao mDao = new Dao(getApplication());
		mDao.saveUser(mUser);
		mDao.release();
		
		// Publishing sUser is what lets other screens, such as IncomeActivity, send tel, token and
		// role.
		SecretChatApplication.sUser = mUser;
		String name = mUser.getName();

		String appKey = FileAccessor.getAppKey();
		String token = FileAccessor.getAppToken();
		// The SDK user id is the phone field's current text, and the SDK password is empty.
		ClientUser mainClientUser = new ClientUser(mPhoneEt.getText().toString().trim());
		mainClientUser.setAppKey(appKey);
		mainClientUser.setAppToken(token);
		mainClientUser.setLoginAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
		mainClientUser.setPassword("");
		mainClientUser.setUserName(name);
		// Gender "0" maps to FEMALE; "1", any other value or null falls back to MALE.
		PersonInfo.Sex sex = PersonInfo.Sex.MALE;
		if ("0".equals(mUser.getGender())) {
			sex = PersonInfo.Sex.FEMALE;
		} else if ("1".equals(mUser.getGender())) {
			sex = PersonInfo.Sex.MALE;
		}
		// The SDK receives the sex as the enum's ordinal plus one.
		mainClientUser.setSex(sex.ordinal() + 1);
		CCPAppManager.setClientUser(mainClientUser);
		
		// The SDK login starts in FORCE_LOGIN mode after the ClientUser has been placed in
		// CCPAppManager; its outcome arrives as the SDK_CONNECT broadcast.
		SDKCoreHelper.init(this, ECInitParams.LoginMode.FORCE_LOGIN);
		CCPAppManager.setMyNickname(name);
		// The avatar URL is the base URL, then "app", then the photo path; for example, a photo of
		// "/a.jpg" gives baseUrl + "app/a.jpg".
		CCPAppManager.setMyAvatar(SecretChatRestClient.getBaseUrl()+"app"+mUser.getPhoto());
		CCPAppManager.setCurrentUserId(mainClientUser.getUserId());
	}
	/**
	 * 保存登录的用户账号，密码信息
	 * @throws InvalidClassException
	 */
	private void saveAccount() throws InvalidClassException {
		String appKey = FileAccessor.getAppKey();
		String token = FileAccessor.getAppToken();
		String mobile = mPhoneEt.getText().toString().trim();
		String voippass = "";
		// Reuses the ClientUser set in login when there is one, updating only its id to the phone
		// field's text.
		ClientUser clientUser = CCPAppManager.getClientUser();
		if (clientUser == null) {
			clientUser = new ClientUser(mobile);
		} else {
			clientUser.setUserId(mobile);
		}
		clientUser.setAppToken(token);
		clientUser.setAppKey(appKey);
		clientUser.setPassword(voippass);
		clientUser.setLoginAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
		CCPAppManager.setClientUser(clientUser);
		// The ClientUser's string form is saved under the auto-registration preference.
		ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_REGIST_AUTO, clientUser.toString(), true);
		// 拷贝联系人信息
		ArrayList<ECContacts> contacts = ContactLogic.initContacts();
		// Contacts from ContactLogic are converted and inserted through ContactSqlManager.
		ContactSqlManager.insertContacts(ContactLogic.converContacts(contacts));
	}
	@Override
	protected void handleReceiver(Context context, Intent intent) {
		// -1 means the broadcast carried no error extra.
		int error = intent.getIntExtra("error", -1);
		if ("com.example.secretchat.Intent_Action_SDK_CONNECT".equals(intent.getAction())) {
			// Success needs both the CONNECT_SUCCESS state and error 200. Then the dialog closes,
			// the account and contacts are saved, the contact cache loads and MainActivity
			// replaces this screen.
			if (SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS && error == 200) {
				dismissPostingDialog();
				try {
					saveAccount();
				} catch (InvalidClassException e) {
					e.printStackTrace();
				}
				ContactsCache.getInstance().load();
				doMainAction();
			} else {
				if (intent.hasExtra("error")) {
					// Error 100 returns without closing the dialog or showing anything.
					if(100 == error) {
						return;
					}
					
					// An error of -1 shows the parameter message and then the general failure
					// message as well, so two toasts appear; any other code closes the dialog and
					// shows only the failure message.
					if (error == -1) {
						ToastUtil.showMessage("请检查登录参数是否正确[" + error + "]");
					} else {
						dismissPostingDialog();
					}
					ToastUtil.showMessage("登录失败，请稍后重试[" + error + "]");
				}

				// Also reached when no error extra came, closing the dialog silently; calling it
				// again has no effect.
				dismissPostingDialog();
			}
		}
	}
	/**
	 * 关闭登录提示框
	 */
	private void dismissPostingDialog() {
		// Skips the work when the activity is finishing or the dialog was already cleared, so
		// repeated calls do nothing.
		if (isFinishing() || mPostingDialog == null) {
			return;
		}
		mPostingDialog.dismiss();
		mPostingDialog = null;
	}
	private void doMainAction() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// finish removes the login screen, so going back from MainActivity does not return here.
		finish();
	}
	@Override
	public void abstractRegist() {
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		// Request code 42 goes straight on to MainActivity.
		case 42:
			doMainAction();
			break;
		}
	}
	@Override
	public boolean isEnableRightSlideGesture() {
		// Both swipe gestures are switched off, so the login screen cannot be swiped away.
		return false;
	}
	@Override
	protected boolean isEnableSwipe() {
		return false;
	}
}

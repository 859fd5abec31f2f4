/*
 * A dialog-style screen for setting or changing the six-character pay password. onCreate shows the
 * old-password field only when the app info already has a pay code. It attaches a filter to each
 * field that strips characters outside an allowed set. On submit, postModifyPassword validates the
 * fields in order and posts them to the server. On success it marks the pay code as set in the
 * local database and in application state, then closes. A touch outside the content area hides the
 * keyboard and closes the screen.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.MyInfo;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.db.UserDao;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置支付密码界面
 */
@SuppressLint("ClickableViewAccessibility")
public class NewSettingPayPasswordAtivity extends SwipeBackActivity implements View.OnClickListener, View.OnTouchListener, View.OnLayoutChangeListener{

	/** 提交按钮 */
	private Button mSubmitBtn;
	/** 最外层控件 */
	private LinearLayout mWholeLl;
	/** 输入旧密码 */
	private EditText oldPassWord;
	/** 输入新密码 */
	private EditText newPassWord;
	/** 再次输入新密码 */
	private EditText newPassWordAgain;
	/** 内容区域，点击其外部时关闭界面 */
	LinearLayout mBackgroundView;
	/**
	 * Divider beside the old-password field; it is shown and hidden together with that field.
	 */
	private View line;
	
	//屏幕高度
	private int screenHeight = 0;
	//判断软键盘弹起的高度阈值，这里取屏幕高度的1/3作为大致数值
	private int keyHeight = 0;

	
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
		setContentView(R.layout.new_setting_pay_pwd_activity);
		
		mSubmitBtn = (Button) findViewById(R.id.modify_psw_finish_tv);
		mWholeLl = (LinearLayout) findViewById(R.id.whole_modify_psw_ll);
		line = findViewById(R.id.line);
		oldPassWord = (EditText) findViewById(R.id.modify_psw_input_old_et);
		newPassWord = (EditText) findViewById(R.id.modify_psw_input_new_et);
		newPassWordAgain = (EditText) findViewById(R.id.modify_psw_input_new_again_et);
		mBackgroundView = (LinearLayout) findViewById(R.id.background_view);
	
		// An empty pay code means none has been set yet, so there is no old password to ask for
		// and that field and its divider are removed from layout.
		String payCode = SecretChatApplication.info.getPaycode();
		if (TextUtils.isEmpty(payCode)) {
			oldPassWord.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		} else {
			oldPassWord.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
		
		mSubmitBtn.setOnClickListener(this);
		// The outer layout gets the touch listener so that taps outside the content area can be
		// detected in onTouch.
		mWholeLl.setOnTouchListener(this);
		mWholeLl.addOnLayoutChangeListener(this);
		
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        // Integer division gives a rough keyboard threshold; for example, a 1920-pixel screen
        // gives 640.
        keyHeight = screenHeight/3;//弹起高度为屏幕高度的1/3
        
        FontUtils.setTextFont(this, mSubmitBtn, oldPassWord, newPassWord, newPassWordAgain);
        
        /** 限制EditText输入,只能输入（0-9，a-z,A-Z,以及部分特殊字符） */  
        oldPassWord.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {      
            }      
            public void beforeTextChanged(CharSequence s, int start,      
                    int count, int after) {      
            }   
            public void afterTextChanged(Editable s) {      
                try {  
                    String editStr=s.toString();  
                    // The whole string must consist of letters, digits and the listed symbols; an
                    // empty string matches, so clearing the field is allowed.
                    String patternStr="^[a-zA-Z0-9,_\\|\\~\\&\\^\\/\\=\\[\\]\\{\\}\\<\\>\\%\\.:;\"'@?!#\\-\\(\\)\\$\\+\\*]*+$";//只允许字母、数字和部分特殊字符
                    Pattern r = Pattern.compile(patternStr);
                    Matcher m = r.matcher(editStr);
                    boolean find = m.find();
                      if (!find) {
                          // Removes the last character, assuming it was just typed. Editing the
                          // Editable inside afterTextChanged fires the watcher again, so deletion
                          // repeats until the text matches. For example, "ab中" becomes "ab".
                          s.delete(editStr.length()-1,editStr.length());                     
                      }  
                } catch (Exception e) {  
                    e.printStackTrace();  
                }      
            }      
        });
      
        newPassWord.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {      
            }      
            public void beforeTextChanged(CharSequence s, int start,      
                    int count, int after) {      
            }   
            public void afterTextChanged(Editable s) {      
                try {  
                    String editStr=s.toString();  
                    // Same allowed set as the old-password field, so all three fields accept
                    // identical characters.
                    String patternStr="^[a-zA-Z0-9,_\\|\\~\\&\\^\\/\\=\\[\\]\\{\\}\\<\\>\\%\\.:;\"'@?!#\\-\\(\\)\\$\\+\\*]*+$";//只允许字母、数字和部分特殊字符
                    
                    Pattern r = Pattern.compile(patternStr);
                    Matcher m = r.matcher(editStr);
                    boolean find = m.find();
                      if (!find) {
                          s.delete(editStr.length()-1,editStr.length());                     
                      }  
                } catch (Exception e) {  
                    e.printStackTrace();  
                }      
            }      
        }); 
        
        newPassWordAgain.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {      
            }      
            public void beforeTextChanged(CharSequence s, int start,      
                    int count, int after) {      
            }   
            public void afterTextChanged(Editable s) {      
                try {  
                    String editStr=s.toString();  
                    String patternStr="^[a-zA-Z0-9,_\\|\\~\\&\\^\\/\\=\\[\\]\\{\\}\\<\\>\\%\\.:;\"'@?!#\\-\\(\\)\\$\\+\\*]*+$";//只允许字母、数字和部分特殊字符
                    
                    Pattern r = Pattern.compile(patternStr);
                    Matcher m = r.matcher(editStr);
                    boolean find = m.find();
                      if (!find) {
                          // Same last-character removal as the other fields, repeated through the
                          // recursive watcher call until the text matches.
                          s.delete(editStr.length()-1,editStr.length());                     
                      }  
                } catch (Exception e) {  
                    e.printStackTrace();  
                }      
            }      
        }); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_psw_finish_tv:
			postModifyPassword();
			break;
		}
	}

	/**
	 * 发起修改密码的请求
	 */
	private void postModifyPassword() {
		// All three values are trimmed, so spaces around the input count neither toward emptiness
		// nor toward the length of six.
		String oldPswd = oldPassWord.getText().toString().trim();
		final String newPswdFirst = newPassWord.getText().toString().trim();
		String newPswdSecond = newPassWordAgain.getText().toString().trim();

		// The checks run in order and stop at the first failure. The old password is needed only
		// when a pay code exists. Both new fields must be non-empty, both must be exactly six
		// characters, and they must be equal. For example, "12345" and "12345" pass the emptiness
		// check but fail the length check.
		if (!TextUtils.isEmpty(SecretChatApplication.info.getPaycode()) && TextUtils.isEmpty(oldPswd)) {
			Toaster.toast("旧密码不能为空");
		} else if (TextUtils.equals(newPswdFirst, "") || TextUtils.equals(newPswdSecond, "")) {
			Toaster.toast("新密码不能为空");
		} else if (newPswdFirst.length() == 6 && newPswdSecond.length() == 6) {
			if (!newPswdFirst.equals(newPswdSecond)) {
				// Only the confirmation field is cleared on a mismatch, so the user retypes just
				// the second entry.
				newPassWordAgain.setText("");
				Toaster.showShort(getApplicationContext(), "新密码为空或者两次密码不相同，请再次输入");
			} else {
				RequestParams params = new RequestParams();
				User user = SecretChatApplication.sUser;
				params.put("tel", user.getTel());
				params.put("token", user.getToken());
				params.put("time", System.currentTimeMillis());
				params.put("role", user.getRole());
				// When no pay code existed, the old-password field was hidden and this sends an
				// empty string.
				params.put("old_paycode", oldPswd);
				params.put("paycode", newPswdFirst);
				// The server call is asynchronous, and local state is changed only in onSuccess.
				SecretChatRestClient.post("app/my/setPayCode.php", params, new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@Override
					public void onStartParse(String rawJsonData) {
						super.onStartParse(rawJsonData);
					}

					@Override
					public void onSuccess(JsonRet<String> ret) {
						Toaster.showShort(getApplicationContext(), ret.getMessage()+"");
						UserDao dao = new UserDao(NewSettingPayPasswordAtivity.this);
						/**更新本地保存的User*/
						User user = dao.getUserFromPhone(SecretChatApplication.sUser.getTel());
						// 本地只记下已设置支付密码，不保存密码或其摘要
						user.setPaycode("1");
						// The user is reloaded from the database by phone number before being
						// saved, so only the pay-code flag changes on the stored record.
						dao.add(user);
						MyInfo info = SecretChatApplication.info;
						// The in-memory info is updated too, so a later visit to this screen sees
						// a non-empty pay code and shows the old-password field.
						info.setPaycode("1");
						SecretChatApplication.setInfo(info);
						SecretChatApplication.setUser(user);

						// The keyboard is hidden before finish so it does not stay on top of the
						// previous screen.
						Utils.hideSoftInput(mSubmitBtn);
						finish();
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						// On failure the screen stays open with the fields as entered, so the user
						// can correct them and resubmit.
						Toaster.showShort(getApplication(), ret.getMessage()+"");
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
		} else {
			Toaster.toast("新密码不是六位数");
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.whole_modify_psw_ll:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Utils.hideSoftInput(v);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect rect = new Rect();
				// Gets the content area's bounds in its parent's coordinates, which the touch
				// point is tested against.
				mBackgroundView.getHitRect(rect);
				// A touch inside those bounds keeps the screen open; a touch outside closes it.
				if (!rect.contains(x, y))
					finish();
				break;
			}
		}
		// Returning false leaves the event unconsumed, so child views still get their normal touch
		// handling.
		return false;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {
		if ((oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight))) {
        }else if((oldBottom == 0 || bottom ==0)){
        }else {
        }
	}

}

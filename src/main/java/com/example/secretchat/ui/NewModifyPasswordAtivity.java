/*
 * Shows a change-password form with old, new and repeated-new fields, each filtered as the user
 * types so only letters, digits and a fixed set of punctuation stay in it. On submit the two new
 * entries must match and be non-empty. The request is then posted with the signed-in user's tel,
 * token, role, the current time and both passwords passed through Rsa.getMD5. A successful reply
 * logs the user out: the in-memory and stored user are cleared, the login screen starts, and the
 * settings and main screens are finished through their static instance fields. A press outside the
 * background view hides the keyboard and closes the screen.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.db.Dao;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Rsa;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.regex.Pattern;

@SuppressLint("ClickableViewAccessibility")
public class NewModifyPasswordAtivity extends SwipeBackActivity implements View.OnClickListener , View.OnTouchListener, View.OnLayoutChangeListener{
	
	private Button mSubmitBtn;
	
	private LinearLayout mWholeLl;
	LinearLayout mBackgroundView;
	private EditText oldPassWord, newPassWord, newPassWordAgain;
	private int screenHeight = 0;//屏幕高度
    private int keyHeight = 0;//软件盘弹起后所占高度  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_modify_password);
		
		mSubmitBtn = (Button) findViewById(R.id.modify_psw_finish_tv);
		mWholeLl = (LinearLayout) findViewById(R.id.whole_modify_psw_ll);
		
		oldPassWord = (EditText) findViewById(R.id.modify_psw_input_old_et);
		newPassWord = (EditText) findViewById(R.id.modify_psw_input_new_et);
		newPassWordAgain = (EditText) findViewById(R.id.modify_psw_input_new_again_et);
		mBackgroundView = (LinearLayout) findViewById(R.id.background_view);
		mSubmitBtn.setOnClickListener(this);
		// The outer layout gets both the touch listener, for closing on an outside press, and the
		// layout listener used with keyHeight.
		mWholeLl.setOnTouchListener(this);
		mWholeLl.addOnLayoutChangeListener(this);
		
		
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        // A third of the screen height; onLayoutChange compares how far the layout's bottom drops
        // against this value.
        keyHeight = screenHeight/3;//弹起高度为屏幕高度的1/3 
        
        FontUtils.setTextFont(this, mSubmitBtn, oldPassWord, newPassWord, newPassWordAgain);
        
      //旧密码的输入框做监听
    	oldPassWord.addTextChangedListener(new TextWatcher() {
    		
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
    				// Matches only strings made entirely of letters, digits and the listed
    				// punctuation. The empty string also matches because the class may repeat zero
    				// times, so clearing the field never triggers a delete.
    				String patternStr = "^[a-zA-Z0-9,_\\|\\~\\&\\^\\/\\=\\[\\]\\{\\}\\<\\>\\%\\.:;\"'@?!#\\-\\(\\)\\$\\+\\*]*+$";
    				// On a mismatch the final character is removed; for example, typing a space
    				// after "abc" leaves "abc". The deletion edits the text again, so the watcher
    				// runs once more and keeps trimming from the end until what is left matches.
    				boolean result = Pattern.compile(patternStr).matcher(temp).find();
    				/** 判断用户输入是否符合正则，如果不满足,删除输入 **/
    				if (!result) {
    					// 删除当前输入的字符
    					s.delete((temp.length() - 1), temp.length());
    				}
    			}catch (Exception e) {
    				e.printStackTrace();
    			}
    		
    		}
    	});
    	
    	// Same filter as the old password field, applied to the first new entry.
    	newPassWord.addTextChangedListener(new TextWatcher() {
    		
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
    				String patternStr = "^[a-zA-Z0-9,_\\|\\~\\&\\^\\/\\=\\[\\]\\{\\}\\<\\>\\%\\.:;\"'@?!#\\-\\(\\)\\$\\+\\*]*+$";
    				boolean result = Pattern.compile(patternStr).matcher(temp).find();
    				/** 判断用户输入是否符合正则，如果不满足,删除输入 **/
    				if (!result) {
    					// 删除当前输入的字符
    					s.delete((temp.length() - 1), temp.length());
    				}
    			}catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	});
    	
    	// Same filter again, for the confirmation entry.
    	newPassWordAgain.addTextChangedListener(new TextWatcher() {
    		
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
    				String patternStr = "^[a-zA-Z0-9,_\\|\\~\\&\\^\\/\\=\\[\\]\\{\\}\\<\\>\\%\\.:;\"'@?!#\\-\\(\\)\\$\\+\\*]*+$";
    				boolean result = Pattern.compile(patternStr).matcher(temp).find();
    				/** 判断用户输入是否符合正则，如果不满足,删除输入 **/
    				if (!result) {
    					// 删除当前输入的字符
    					s.delete((temp.length() - 1), temp.length());
    				}
    			}catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	});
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_psw_finish_tv:
			postModifyPassword();
			break;
		}
	}
	
	private void postModifyPassword(){
		String oldPswd = oldPassWord.getText().toString().trim();
		String newPswdFirst = newPassWord.getText().toString().trim();
		String newPswdSecond = newPassWordAgain.getText().toString().trim();
		// An empty new password or two entries that differ, such as "abc" and "abd", clears only
		// the confirmation field, so the user retypes just that entry.
		if (newPswdFirst.equals("")||!newPswdFirst.equals(newPswdSecond)) {
			newPassWordAgain.setText("");
			Toaster.showShort(getApplicationContext(), "密码为空或者两次密码不相同，请再次输入");
			return;
		}
		String newPswd = newPswdSecond;
		//修改密码表单参数
		RequestParams params = new RequestParams();
		// Credentials come from SecretChatApplication.sUser, so this request needs a signed-in
		// user to be set.
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		// Both passwords are sent only as the output of Rsa.getMD5, not as typed.
		params.put("oldPswd", Rsa.getMD5(oldPswd));
		params.put("newPswd", Rsa.getMD5(newPswd));
		
		SecretChatRestClient.post("app/more/modifyPassword.php", params, new SecretChatBaseJsonHttpResponseHandler<String, String>() {

			@Override
			public void onSuccess(JsonRet<String> ret) {
				// Both the in-memory user and the one stored through Dao are removed before the
				// login screen starts.
				Toaster.showShort(getApplicationContext(), ""+ret.getMessage());
				SecretChatApplication.sUser = null;
				Dao mDao =new Dao(NewModifyPasswordAtivity.this);
				mDao.delUser();
				Intent loginIntent = new Intent();
				loginIntent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(loginIntent);
				// The settings and main screens are reached through static references. Each one is
				// finished and its reference cleared so it no longer points at a finished
				// activity.
				if (NewSettingActivity.instance!=null) {
					NewSettingActivity.instance.finish();
					NewSettingActivity.instance = null;
				}
				if (MainActivity.instance!=null) {
					MainActivity.instance.finish();
					MainActivity.instance = null;
				}
				finish();
			}
			
			@Override
			public void onFailure(JsonRet<String> ret) {
				Toaster.showShort(getApplication(),""+ ret.getMessage());
			}
			
			// Both types tell the base handler to parse success and error bodies as
			// JsonRet<String>, whose message is what the toasts show.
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.whole_modify_psw_ll:
			switch (event.getAction()) {
			// Only a press runs the check. The keyboard is hidden, then the touch point, in the
			// outer layout's coordinates, is tested against the background view's hit rectangle,
			// which is given in its parent's coordinates. A press outside that rectangle closes
			// the screen.
			case MotionEvent.ACTION_DOWN:
				Utils.hideSoftInput(v);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect area = new Rect();
				mBackgroundView.getHitRect(area);
				if (!area.contains(x, y)) {
					finish();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			}
			break;
		}
		// Returns false so the touch is not consumed and the event's other handling still runs.
		return false;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// A drop in the layout's bottom edge of more than keyHeight between two passes counts as
		// the keyboard opening. For example, on a 1920-pixel screen keyHeight is 640, so a bottom
		// moving from 1920 to 1100 qualifies. A zero bottom on either side means there is no
		// earlier size to compare.
		if (oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyHeight)) {
            
        }else if(oldBottom == 0 || bottom == 0){
            
        }else {
        	
        }
	}
	
}

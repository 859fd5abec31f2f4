/*
 * Builds a dialog with an optional title and separator line, a text field and confirm and cancel
 * buttons, from the secretchat_big_dialog layout. Setters return this so calls can be chained.
 * init sets the default button labels, hides the title, applies the window animation and fonts,
 * and attaches a watcher on the text field. Either button hides the keyboard, dismisses the dialog
 * and then calls its listener, if one was given. Text longer than 300 characters triggers a
 * warning toast at most once every 3 seconds; the text itself is not cut.
 */
package com.example.secretchat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.secretchat.R;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Utils;

public class SecretChatBigDialog extends Dialog {
	private TextView title;   //标题
	private EditText edit;     //输入框
	private Button ok, cancel;  //确定、取消
	private View line;		//标题下面的线
	
	/**
	 * A self-reference, so the anonymous button listeners can dismiss this dialog and pass it to
	 * the caller's listener.
	 */
	private SecretChatBigDialog dialog;
	
	/**
	 * Time of the last over-length warning, used to space warnings at least 3000 ms apart.
	 */
	long lastToast = 0;
	private Context mContext;
	
	public SecretChatBigDialog(Context context) {
		super(context);
		// Only the one-argument constructor removes the window title. requestWindowFeature must
		// run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.secretchat_big_dialog);
		mContext = context;
		init();
	}
	public SecretChatBigDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.secretchat_big_dialog);
		mContext = context;
		init();
	}
	
	private void init(){
		// The title's id is taken from com.afun.zxinglib.R, not from this app's R.
		title = (TextView) findViewById(com.afun.zxinglib.R.id.title);
		edit = (EditText) findViewById(R.id.edit);
		ok = (Button) findViewById(R.id.ok);
		cancel = (Button) findViewById(R.id.cancel);
		line = findViewById(R.id.line);
		
		dialog = this;
		
		// Installs defaults so that both buttons dismiss the dialog even if the caller never sets
		// a listener. setTitle(null) hides the title and the line.
		setPositiveButton("确认",null);
		setNegativeButton("取消",null);
		setTitle(null);
		getWindow().setWindowAnimations(R.style.secretDialogWindowAnim);
		FontUtils.setTextFont(getContext(), title, edit, ok, cancel);
		edit.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: the 301st character typed at time t shows the toast, a further edit at
				// t+2000 ms shows nothing, and one at t+3500 ms shows it again.
				if(s.length() > 300) {
					long now = System.currentTimeMillis();
					if(now - lastToast > 3000) {
						Toast.makeText(mContext, "字数超过限制了，最多只能是300字！", Toast.LENGTH_SHORT).show();
						lastToast = now;
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {}
			
		});
	}
	
	public SecretChatBigDialog setTitle(String str){
		// A null title hides both the title and the line under it, and any other value shows both.
		if(str == null){
			title.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}else{
			title.setText(str);
			title.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
		return this;
	}
	
	public SecretChatBigDialog setMessage(String str){
		edit.setText(str);
		// Moves the cursor to the end of the new text. str must not be null.
		edit.setSelection(str.length());
		return this;
	}
	
	public SecretChatBigDialog setMessageHint(String str){
		edit.setHint(str);
		return this;
	}
	
	public String getEditText() {
		return edit.getText().toString();
	}
	
	public SecretChatBigDialog setPositiveButton(String str,final DialogInterface.OnClickListener listener){
		ok.setText(str);
		ok.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the dismiss, and the listener runs last. Its
				// "which" argument is the button's view id, not a DialogInterface button constant.
				Utils.hideSoftInput(edit);
				dialog.dismiss();
				if(listener != null){
					listener.onClick(dialog, v.getId());
				}
			}
		});
		return this;
	}
	
	public SecretChatBigDialog setNegativeButton(String str,final DialogInterface.OnClickListener listener){
		cancel.setText(str);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftInput(edit);
				dialog.dismiss();
				if(listener != null){
					listener.onClick(dialog, v.getId());
				}
			}
		});
		return this;
	}
	
	/**
	 * 设置确认按钮是否显示
	 * 
	 * @param visable  
	 * View.VISIBLE
	 * View.GONE
	 * View.INVISIBLE
	 */
	public SecretChatBigDialog setPositiveButtonVisable(int visable) {
		// Expects View.VISIBLE, View.INVISIBLE or View.GONE.
		ok.setVisibility(visable);
		return this;
	}
	
	/**
	 * 设置取消按钮是否显示
	 * 
	 * @param visable  
	 * View.VISIBLE
	 * View.GONE
	 * View.INVISIBLE
	 */
	public SecretChatBigDialog setNegativeButtonVisable(int visable) {
		cancel.setVisibility(visable);
		return this;
	}
	
	/**
	 * 设置两个按钮（除标题）是否显示
	 * 
	 * @param visable  
	 * View.VISIBLE
	 * View.GONE
	 * View.INVISIBLE
	 */
	public SecretChatBigDialog setButtonVisable(int visable) {
		// Sets both buttons to the same visibility. The title is not affected.
		ok.setVisibility(visable);
		cancel.setVisibility(visable);
		return this;
	}
	
	/**
	 * 设置输入框的输入类型
	 * 
	 * @param inputType
	 *  
	 */
	public SecretChatBigDialog setInputType(int inputType) {
		edit.setInputType(inputType);
		return this;
	}
	
}

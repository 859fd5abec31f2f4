/*
 * Builds a dialog from the secretchat_dialog layout, with an optional title and line, a text field
 * and confirm and cancel buttons. There is no length warning on the text. init installs default
 * labels and listeners, hides the title and applies the animation and fonts. Setters return this
 * for chaining. Either button hides the keyboard, dismisses the dialog and then calls the caller's
 * listener, if one was given.
 */
package com.example.secretchat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Utils;

public class SecretChatDialog extends Dialog {

	private TextView title;   //标题
	private EditText edit;     //输入框
	private Button ok, cancel;  //确定、取消
	private View line;		//标题下面的线
	
	/**
	 * Lets the anonymous listeners refer to and dismiss this dialog.
	 */
	private SecretChatDialog dialog;
	private Context mContext;
	
	public SecretChatDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.secretchat_dialog);
		mContext = context;
		init();
	}
	public SecretChatDialog(Context context) {
		super(context);
		// Only this constructor requests no title, and it does so before setContentView as
		// required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.secretchat_dialog);
		mContext = context;
		init();
	}
	
	private void init(){
		// The title view's id comes from com.afun.zxinglib.R.
		title = (TextView) findViewById(com.afun.zxinglib.R.id.title);
		edit = (EditText) findViewById(R.id.edit);
		ok = (Button) findViewById(R.id.ok);
		cancel = (Button) findViewById(R.id.cancel);
		line = findViewById(R.id.line);
		
		dialog = this;
		
		// Default listeners make each button close the dialog even when the caller sets none.
		setPositiveButton("确认",null);
		setNegativeButton("取消",null);
		setTitle(null);
		getWindow().setWindowAnimations(R.style.secretDialogWindowAnim);
		FontUtils.setTextFont(getContext(), title, edit, ok, cancel);
	}
	
	public SecretChatDialog setTitle(String str){
		// Passing null hides the title together with its line.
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
	
	public SecretChatDialog setMessage(String str){
		edit.setText(str);
		// Puts the cursor after the last character. A null str cannot be used here.
		edit.setSelection(str.length());
		return this;
	}
	
	public SecretChatDialog setMessageHint(String str){
		edit.setHint(str);
		return this;
	}
	
	public String getEditText() {
		return edit.getText().toString();
	}
	
	public SecretChatDialog setPositiveButton(String str,final DialogInterface.OnClickListener listener){
		ok.setText(str);
		ok.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Order: the keyboard is closed, the dialog is dismissed, then the listener
				// receives this dialog and the button's view id.
				Utils.hideSoftInput(edit);
				dialog.dismiss();
				if(listener != null){
					listener.onClick(dialog, v.getId());
				}
			}
		});
		return this;
	}
	
	public SecretChatDialog setNegativeButton(String str,final DialogInterface.OnClickListener listener){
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
	public SecretChatDialog setPositiveButtonVisable(int visable) {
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
	public SecretChatDialog setNegativeButtonVisable(int visable) {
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
	public SecretChatDialog setButtonVisable(int visable) {
		// Changes both buttons together and leaves the title as it is.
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
	public SecretChatDialog setInputType(int inputType) {
		edit.setInputType(inputType);
		return this;
	}
	
}

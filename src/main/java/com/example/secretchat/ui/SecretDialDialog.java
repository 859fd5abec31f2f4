/*
 * Builds a dialog from the dial_pop layout with an optional title text and confirm and cancel
 * buttons, but no input field. Setters return this for chaining. Each button first dismisses the
 * dialog, then calls the listener given to its setter, if any. Unlike the other dialogs, it does
 * not hide the keyboard or set fonts.
 */
package com.example.secretchat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.secretchat.R;

public class SecretDialDialog extends Dialog {

	private TextView title;   //标题
	private Button ok, cancel;  //确定、取消
	private View line;		//标题下面的线
	
	/**
	 * Self-reference used by the button listeners to dismiss and identify this dialog.
	 */
	private SecretDialDialog dialog;
	private Context mContext;
	
	public SecretDialDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dial_pop);
		mContext = context;
		init();
	}
	public SecretDialDialog(Context context) {
		super(context);
		// Only the one-argument constructor drops the window title, before the content view is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dial_pop);
		mContext = context;
		init();
	}
	
	private void init(){
		// The title is the TextView with id "dial" in dial_pop.
		title = (TextView) findViewById(R.id.dial);
		ok = (Button) findViewById(R.id.ok);
		cancel = (Button) findViewById(R.id.cancel);
		line = findViewById(R.id.line);
		
		dialog = this;
		
		// Defaults make both buttons close the dialog when no listener is supplied.
		setPositiveButton("确认",null);
		setNegativeButton("取消",null);
		setTitle(null);
		getWindow().setWindowAnimations(R.style.secretDialogWindowAnim);
	}
	
	public SecretDialDialog setTitle(String str){
		// null hides the title text, and any other string shows it.
		if(str == null){
			title.setVisibility(View.GONE);
		}else{
			title.setText(str);
			title.setVisibility(View.VISIBLE);
		}
		return this;
	}
	
	
	
	
	public SecretDialDialog setPositiveButton(String str,final DialogInterface.OnClickListener listener){
		ok.setText(str);
		ok.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The listener receives this dialog and the button's view id as "which", after the
				// dismiss.
				dialog.dismiss();
				if(listener != null){
					listener.onClick(dialog, v.getId());
				}
			}
		});
		return this;
	}
	
	public SecretDialDialog setNegativeButton(String str,final DialogInterface.OnClickListener listener){
		cancel.setText(str);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
	public SecretDialDialog setPositiveButtonVisable(int visable) {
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
	public SecretDialDialog setNegativeButtonVisable(int visable) {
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
	public SecretDialDialog setButtonVisable(int visable) {
		// Applies the same visibility constant to both buttons at once.
		ok.setVisibility(visable);
		cancel.setVisibility(visable);
		return this;
	}

	
}

/*
 * First step of a password reset. The user picks a company or personal role and types a mobile
 * number. Tapping next checks the number and passes it, with the role, to
 * AlterPasswordFinishActivity. The role field starts at 1, and onCreate highlights the company
 * button to match; after that, the two role buttons swap highlight and value in onClick. Touching
 * the outer layout hides the soft keyboard, and the action bar's back button hides it and closes
 * the screen.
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
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;

public class AlterPasswordFirstActivity extends SwipeBackActivity implements View.OnClickListener, View.OnTouchListener{

	private ActionBar mActionBar;
	private EditText mAlterPasswordCodeEt;//正确的验证码
	private EditText mAlterPasswordTelEt;
	private String key;
	private Button mAlterPasswordNext;
	private LinearLayout mWholeLl;//整体的控件
	private Button mCompanyBtn;
	private Button mPersonalBtn;
	/**
	 * Starts as 1 because onCreate draws the company button as selected; onClick keeps this value
	 * and the highlighted button in step.
	 */
	private int role=1;//用户角色(0:个人用户,1:单位用户)
	/**
	 * Filled from the trimmed text only when next is tapped.
	 */
	private String phone;//用户输入的手机号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_password_first);
		mWholeLl=(LinearLayout) findViewById(R.id.id_ll_whole_alter);
		mWholeLl.setOnTouchListener(this);
		mAlterPasswordNext=(Button)findViewById(R.id.id_alter_password_next);
		mAlterPasswordNext.setOnClickListener(this);
		mAlterPasswordTelEt=(EditText)findViewById(R.id.id_alter_password_phone_et);
		mCompanyBtn=(Button)findViewById(R.id.btn_alter_password_company);
		// Initial highlight for the default role of 1.
		mCompanyBtn.setBackgroundResource(R.drawable.button_alter_password_choose_change);
		mCompanyBtn.setTextColor(getResources().getColor(com.afun.zxinglib.R.color.white));
		mCompanyBtn.setOnClickListener(this);
		mPersonalBtn=(Button)findViewById(R.id.btn_alter_password_personal);
		mPersonalBtn.setOnClickListener(this);
		setActionBar();
	}
	
	//设置Action的UI
	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_return);
		TextView mTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.id_title_tv);
		mTitle.setText("忘记密码");
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						 Utils.hideSoftInput(v);
						 finish();
					}
				});
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_alter_password_next:
			// Trimmed so a number typed with surrounding spaces still passes the checks below.
			phone=mAlterPasswordTelEt.getText().toString().trim();
			//判断是否输入手机号
			if(phone.equals("")){
				Toaster.showShort(getApplicationContext(), "请输入手机号");
			}
			//判断是否输入正确的手机号
			else if(!phone.matches("^[1][3-9]\\d{9}$")){
				Toaster.showShort(getApplicationContext(), "请填写正确的手机号");
			}
			else{
				Intent registerSecondIntent = new Intent(this,
						AlterPasswordFinishActivity.class);
				registerSecondIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The next screen gets the number under "tel" and the role (0 or 1) under "role".
				// This screen then finishes, so pressing back does not return to it.
				registerSecondIntent.putExtra("tel", phone);
				registerSecondIntent.putExtra("role", role);
				startActivity(registerSecondIntent);
				finish();
			}
		
			break;
			
		case R.id.btn_alter_password_company:
			// Selecting company restyles both buttons so only one looks chosen, then records role
			// 1; the personal case below mirrors this with role 0.
			mCompanyBtn.setBackgroundResource(R.drawable.button_alter_password_choose_change);
			mCompanyBtn.setTextColor(getResources().getColor(com.afun.zxinglib.R.color.white));
			mPersonalBtn.setBackgroundResource(R.drawable.button_alter_password_choose);
			mPersonalBtn.setTextColor(getResources().getColor(R.color.cyan_backdrop));
			role=1;//单位用户
			break;
		case R.id.btn_alter_password_personal:
			mPersonalBtn.setBackgroundResource(R.drawable.button_alter_password_choose_change);
			mPersonalBtn.setTextColor(getResources().getColor(com.afun.zxinglib.R.color.white));
			mCompanyBtn.setBackgroundResource(R.drawable.button_alter_password_choose);
			mCompanyBtn.setTextColor(getResources().getColor(R.color.cyan_backdrop));
			role=0;//个人用户
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.id_ll_whole_alter:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Utils.hideSoftInput(v);
				break;

			default:
				break;
			}

		default:
			break;
		}
		// Returning false leaves the touch unconsumed, so the layout's normal touch handling still
		// runs after the keyboard is hidden.
		return false;
	}
}

/*
 * Lets the user choose a registration type and opens the first registration step with a role
 * extra: 1 for the company option and 0 for the personal one. This chooser closes once a choice is
 * made.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.utils.FontUtils;

/**
 * 注册：选择注册身份（企业 role 1，个人 role 0）
 */
public class RegisterChooseActivity extends SwipeBackActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_choose);
		TextView mCompanyTv = (TextView) findViewById(R.id.register_choose_company_tv);
		TextView mPersonTv = (TextView) findViewById(R.id.register_choose_person_tv);
		mCompanyTv.setOnClickListener(this);
		mPersonTv.setOnClickListener(this);
		FontUtils.setTextFont(this, (TextView) findViewById(R.id.register_choose_title_tv),
				(TextView) findViewById(R.id.register_choose_tip_tv), mCompanyTv, mPersonTv);
	}

	@Override
	public void onClick(View v) {
		// Taps on any other view id do nothing.
		switch (v.getId()) {
		case R.id.register_choose_company_tv:
			toRegister(1);
			break;
		case R.id.register_choose_person_tv:
			toRegister(0);
			break;
		}
	}

	private void toRegister(int role) {
		Intent intent = new Intent(this, NewRegisterFirstActivity.class);
		// The step receives the choice under the key "role".
		intent.putExtra("role", role);
		startActivity(intent);
		// Finishing means that going back from the next step skips this chooser.
		finish();
	}
}

/*
 * Shows a one-message, dialog-style screen that closes when its acknowledge text is tapped. Both
 * texts get the app font.
 */
package com.example.secretchat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.utils.FontUtils;

/**
 * 联系记录中确认入职后弹出的提示
 */
public class PayDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_dialog);
		TextView mMsgTv = (TextView) findViewById(R.id.pay_dialog_msg_tv);
		TextView mKnowTv = (TextView) findViewById(R.id.pay_dialog_know_tv);
		mKnowTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		FontUtils.setTextFont(this, mMsgTv, mKnowTv);
	}
}

/*
 * Dialog-styled activity that asks for confirmation and reports the answer as its result. onCreate
 * reads the message, the title and cancel-button options, and a list position from the Intent. ok
 * returns RESULT_OK with that position echoed back; cancel returns RESULT_CANCELED.
 */
package com.example.secretchat.ui.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.secretchat.R;

/**
 * 对话框样式的确认页面。
 * 传入：msg 提示内容；cancel 是否显示取消按钮；titleIsCancel 为true时不显示标题；
 * position 列表位置（原样带回）。点击确定返回RESULT_OK，取消或返回键为RESULT_CANCELED。
 */
public class AlertDialog extends Activity {

	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_dialog);
		// Touches outside the window do not close it; only the buttons or the back key end it.
		setFinishOnTouchOutside(false);

		Intent intent = getIntent();
		String msg = intent.getStringExtra("msg");
		boolean isCanceTitle = intent.getBooleanExtra("titleIsCancel", false);
		boolean isCanceShow = intent.getBooleanExtra("cancel", false);
		// -1 means no position was passed, and it is still echoed back on OK.
		position = intent.getIntExtra("position", -1);

		TextView mTitleTv = (TextView) findViewById(R.id.alert_dialog_title_tv);
		TextView mMsgTv = (TextView) findViewById(R.id.alert_dialog_msg_tv);
		Button mOkBtn = (Button) findViewById(R.id.alert_dialog_ok_btn);
		Button mCancelBtn = (Button) findViewById(R.id.alert_dialog_cancel_btn);

		if (isCanceTitle) {
			mTitleTv.setVisibility(View.GONE);
		}
		if (msg != null) {
			mMsgTv.setText(msg);
		}
		// The cancel button is made visible only when requested; otherwise it keeps the visibility
		// set in the layout.
		if (isCanceShow) {
			mCancelBtn.setVisibility(View.VISIBLE);
		}
		mOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ok(v);
			}
		});
		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel(v);
			}
		});
	}

	/**
	 * 确定，带回position
	 */
	public void ok(View view) {
		Intent data = new Intent();
		// The caller gets back the same position it sent, so it can tell which item was confirmed.
		data.putExtra("position", position);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 取消
	 */
	public void cancel(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
}

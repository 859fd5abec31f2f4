/*
 * Stand-in for the zxinglib QR code scanner (com.afun.zxinglib), which no registry serves: the
 * camera is a device, so the code's text is typed into a field instead of being scanned.
 */
package com.afun.zxinglib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Returns the text of the code under the extra "result" with RESULT_OK once it is entered and
 * confirmed; back returns RESULT_CANCELED.
 */
public class QrScanActivity extends Activity {

	/** 扫描结果（String） */
	public static final String EXTRA_RESULT = "result";

	private EditText mResultEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("扫一扫");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(24, 24, 24, 24);

		TextView tip = new TextView(this);
		tip.setText("请输入二维码内容");
		root.addView(tip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mResultEt = new EditText(this);
		mResultEt.setSingleLine(true);
		root.addView(mResultEt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Button confirm = new Button(this);
		confirm.setText("确定");
		root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = mResultEt.getText().toString().trim();
				// 没有内容时如同尚未扫到二维码
				if (TextUtils.isEmpty(text)) {
					return;
				}
				Intent data = new Intent();
				data.putExtra(EXTRA_RESULT, text);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		setContentView(root);
	}
}

/*
 * Receives the WeChat callback intent, passes its extras on to TixianAccreditActivity, then closes
 * itself.
 */
package com.example.secretchat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.secretchat.ui.TixianAccreditActivity;

/**
 * 微信回调页面：把微信授权的结果交给提现授权页面处理
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, TixianAccreditActivity.class);
		// Extras are copied only when present, so a callback without any still opens the screen.
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		// CLEAR_TOP with SINGLE_TOP brings back an existing TixianAccreditActivity, closing
		// screens above it and delivering the intent through onNewIntent rather than creating a
		// second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
}

/*
 * Shows a static screen with a title and an empty-state text, and applies the app font to both.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.utils.FontUtils;

/**
 * 闲聊
 */
public class ChatInfoActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_info);
		FontUtils.setTextFont(this, (TextView) findViewById(R.id.chat_info_title_tv),
				(TextView) findViewById(R.id.chat_info_empty_tv));
	}
}

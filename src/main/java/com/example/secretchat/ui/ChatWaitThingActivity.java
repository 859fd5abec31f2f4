/*
 * Shows the pending-items layout under a custom action bar titled with that name, and the bar's
 * back button finishes the activity.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.example.secretchat.R;

public class ChatWaitThingActivity extends SwipeBackActivity {
	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_wait_thing_activity);
		setActionBar();
	}

	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Uses the same return-style action bar layout as the password screen; only the title text
		// differs.
		mActionBar.setCustomView(R.layout.actionbar_return);
		TextView mTitle = (TextView) mActionBar.getCustomView().findViewById(
				R.id.id_title_tv);
		mTitle.setText("待处理事项");
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
}

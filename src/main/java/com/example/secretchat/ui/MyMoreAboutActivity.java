/*
 * Static about screen: shows its layout under a custom action bar whose title is set in code and
 * whose back button closes the screen.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.example.secretchat.R;

public class MyMoreAboutActivity extends  SwipeBackActivity {
	private ActionBar mActionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about);
		setActionBar();
	}
	
	/**
	 * Only the custom view is shown, so the back button inside it is wired here to finish the
	 * activity.
	 */
	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayHomeAsUpEnabled(false); // 去掉系统图标
		mActionBar.setCustomView(R.layout.actionbar_return);
		((TextView) mActionBar.getCustomView().findViewById(R.id.id_title_tv))
				.setText("关于匿名通");
		mActionBar.getCustomView().findViewById(R.id.id_rollback_ib)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyMoreAboutActivity.this.finish();
					}
				});
	}
}

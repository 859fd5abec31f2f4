/*
 * Shows a hint screen after publishing, and stores true under the publish-after hint key when the
 * user taps its image or presses Back, then closes.
 */
package com.example.secretchat.ui.hint;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.secretchat.R;
import com.example.secretchat.ui.chat.ui.BaseActivity;
import com.example.secretchat.utils.SharePrefrence;

public class PublishAfterHintActivity extends BaseActivity {

	private ImageView konwIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_after_hint);
		konwIv=(ImageView) findViewById(R.id.publish_after_hint_know);
		konwIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tap and the Back key write the same key and value, so either way of leaving
				// records the hint as seen.
				SharePrefrence.setBooleanValue("SecretChat", "SecretChat_publish_after_Hint_isknow", true);
				PublishAfterHintActivity.this.finish();
			}
		});
	}
	
	/**
	 * Only the Back key is handled, and super.onKeyDown is never called. False is returned for
	 * every key, including Back, so no key is reported as consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			SharePrefrence.setBooleanValue("SecretChat", "SecretChat_publish_after_Hint_isknow", true);
			PublishAfterHintActivity.this.finish();
			}
		return false;
	}

}

/*
 * Shows the publish hint screen, and when its image is tapped, records true under the publish hint
 * key in the "SecretChat" preferences and closes.
 */
package com.example.secretchat.ui.hint;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.secretchat.R;
import com.example.secretchat.ui.chat.ui.BaseActivity;
import com.example.secretchat.utils.SharePrefrence;

public class PublishHintActivity extends BaseActivity {

	private ImageView konwIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_hint);
		konwIv=(ImageView) findViewById(R.id.publish_hint_know);
		konwIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a tap on the image sets the flag here; leaving in any other way writes
				// nothing.
				SharePrefrence.setBooleanValue("SecretChat","SecretChat_publish_Hint_isFirst", true);
				PublishHintActivity.this.finish();
			}
		});
	}

}

/*
 * Shows the status-edit hint screen, and when its image is tapped, stores true under the
 * status-edit hint key in the "SecretChat" preferences and closes.
 */
package com.example.secretchat.ui.hint;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.secretchat.R;
import com.example.secretchat.ui.chat.ui.BaseActivity;
import com.example.secretchat.utils.SharePrefrence;

public class StatusEditHintActivtiy extends BaseActivity {
	private ImageView konwIv;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statue_edit_hint);
		konwIv=(ImageView) findViewById(R.id.status_edit_hint_know);
		konwIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a tap on the image writes this flag; leaving with Back records nothing.
				SharePrefrence.setBooleanValue("SecretChat", "SecretChat_status_edit_Hint_isFirst", true);
				StatusEditHintActivtiy.this.finish();
			}
		});
	}

}

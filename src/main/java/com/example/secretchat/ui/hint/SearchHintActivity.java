/*
 * Shows the search hint screen, and when its image is tapped, stores true under the labels hint
 * key in the "SecretChat" preferences and closes.
 */
package com.example.secretchat.ui.hint;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.secretchat.R;
import com.example.secretchat.ui.chat.ui.BaseActivity;
import com.example.secretchat.utils.SharePrefrence;

public class SearchHintActivity extends BaseActivity {

	private ImageView konwIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_hint);
		konwIv=(ImageView) findViewById(R.id.search_hint_know);
		konwIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The key is the labels key, so the value is stored under that name and not under
				// a search key.
				SharePrefrence.setBooleanValue("SecretChat", "SecretChat_labels_Hint_isFirst", true);
				SearchHintActivity.this.finish();
			}
		});
	}
	
}

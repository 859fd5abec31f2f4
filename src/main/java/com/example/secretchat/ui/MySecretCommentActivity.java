/*
 * Shows the comments of the Job passed to this screen under the "job" extra. onCreate first sets
 * an empty CommentAdapter on the list, then gives it the job's comment list and notifies it. The
 * action-bar home icon closes the screen.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.adapter.CommentAdapter;
import com.example.secretchat.entity.Comment;
import com.example.secretchat.entity.Job;

import java.util.ArrayList;

public class MySecretCommentActivity extends SwipeBackActivity {

	private CommentAdapter mCommentAdapter;
	private ListView mCommentLv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_secret_comment);
		initActionBar();
		mCommentLv = (ListView) findViewById(R.id.id_my_secret_comment_list_lv);
		mCommentAdapter = new CommentAdapter(this, null);
		mCommentLv.setAdapter(mCommentAdapter);
		// The launching intent must carry a Job under "job".
		Job job = (Job) getIntent().getExtras().get("job");
		ArrayList<Comment> list = (ArrayList<Comment>) job.getComment();
		// When the job has no comment list, the adapter keeps its initial empty state.
		if (list != null) {
			mCommentAdapter.setList(list);
			mCommentAdapter.notifyDataSetChanged();
		}

	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// Only the home icon and the custom title view are shown, so the default title text is
		// hidden.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_exit);
		actionBar.setCustomView(R.layout.actionbar_layout_title);
		((TextView) actionBar.getCustomView().findViewById(R.id.title_tv))
				.setText(R.string.comment_title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home icon is shown as an exit icon and closes this screen.
		case android.R.id.home:
			this.finish();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

}

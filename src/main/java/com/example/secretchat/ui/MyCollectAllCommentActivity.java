/*
 * Lists the comments of a Job passed in the launching intent's extras under "Job", in a ListView
 * below a custom action bar titled comment_title. The adapter is created with a null list and only
 * gets the job's comments when they are non-null. The home icon finishes the activity.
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

/**
 * 
 * @Description 该类用于显示，查看职位的评论列表
 * 
 */
public class MyCollectAllCommentActivity extends SwipeBackActivity{

	private ListView mCommentLv;
	private CommentAdapter mCommentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_secret_comment);
		initActionBar();
		mCommentLv = (ListView) findViewById(R.id.id_my_secret_comment_list_lv);
		mCommentAdapter = new CommentAdapter(this, null);
		mCommentLv.setAdapter(mCommentAdapter);
		// Requires the launching intent to carry a Job in its extras under the key "Job".
		Job mJob = (Job) getIntent().getExtras().get("Job");
		// The cast requires getComment to return an ArrayList.
		ArrayList<Comment> comments = (ArrayList<Comment>) mJob.getComment();
		// With null comments the adapter keeps the null list it was built with.
		if (comments != null) {
			mCommentAdapter.setList(comments);
			mCommentAdapter.notifyDataSetChanged();
		}
	}

	private void initActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		// Only the custom view and the home icon are shown; the custom layout holds the title
		// text.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_exit);
		actionBar.setCustomView(R.layout.actionbar_layout_title);
		TextView mTitleTv = (TextView) actionBar.getCustomView().findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.comment_title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home icon closes this screen.
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}

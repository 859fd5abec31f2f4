/*
 * Shows the comments on one article and posts new ones. The article is a Job passed in the intent
 * with an int "type". onCreate first fills the list from the comments embedded in the Job, then
 * fetches the full list from the server. A successful send reloads the list and broadcasts a
 * refresh action chosen by article type, carrying the article id. setCommitSider turns the next
 * comment into a reply to a given id until a successful send clears it.
 */
package com.example.secretchat.ui.plaza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.CommentAdapter;
import com.example.secretchat.entity.AddComment;
import com.example.secretchat.entity.Comment;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.SwipeBackActivity;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CommentActivity extends SwipeBackActivity{

	private ListView mCommentLv;
	private EditText mContentEt;
	private Button submit;
	
	/**
	 * Together with commentTo, this marks the next comment as a reply; both are set in
	 * setCommitSider and reset after a successful send.
	 */
	private boolean commentPersion = false;
	private String commentTo = "";
	
	private final int MAX_LENGTH = 100;
	
	/**
	 * 设置评论对象
	 * @param person
	 */
	public void setCommitSider(String person,String id){
		commentPersion = true;
		commentTo = id;
		mContentEt.setHint("回复"+person+":");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		initActionBar();
		mCommentLv = (ListView) findViewById(R.id.id_comment_list_lv);
		mContentEt = (EditText) findViewById(R.id.id_comment_content_et);
		// Starts with no list; the embedded comments and then the server reply fill it.
		mCommentAdapter = new CommentAdapter(this, null);
		mCommentLv.setAdapter(mCommentAdapter);
		// Expects extras holding a Job under "Job" and the article type as an int under "type".
		job = (Job) getIntent().getExtras().get("Job");
		articleType = getIntent().getExtras().getInt("type");
		// The cast requires getComment to return an ArrayList or null.
		ArrayList<Comment> commentList= (ArrayList<Comment>) job.getComment();
		if(commentList != null){
			mCommentAdapter.setList(commentList);
			mCommentAdapter.notifyDataSetChanged();
		}
		submit = (Button) findViewById(R.id.id_comment_sumbit);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendComment();
				Utils.hideSoftInput(mContentEt);
			}
		});
		initListener();
		// The server reply replaces the seeded list in the adapter.
		getAllComments();
	}
	
	private void initListener(){
		mContentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					sendComment();
					Utils.hideSoftInput(mContentEt);
					handled = true;
				}
				return handled;
			}
		});
	
		// Rejects the whole inserted text when the existing length plus the incoming length is
		// over MAX_LENGTH, rather than cutting it. For example, with 95 characters present, a
		// 10-character paste gives 105 > 100, so nothing is inserted.
		InputFilter []filters = {new InputFilter.LengthFilter(MAX_LENGTH){
			
		    long lastToast = 0;
			public CharSequence filter(CharSequence source, int start, int end,
		              Spanned dest, int dstart, int dend) {
		            int destlen = dest.length();
		            int sourceLen = source.length();
		            if(sourceLen+destlen>MAX_LENGTH){
		            	long now = System.currentTimeMillis();
		            	// Throttles the warning to one toast per 2000 ms; lastToast here belongs
		            	// to the filter, separate from the activity's field.
		            	if(now - lastToast > 2000){
		            		Toaster.showShort(getApplicationContext(), "仅限输入" + MAX_LENGTH + "字");
		            		lastToast = now;
		            	}
		            	// Returning an empty sequence tells the EditText to insert nothing.
		            	source = "";
		            }
		            return  source;
		        }
		
		}};
		mContentEt.setFilters(filters);
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_exit);
		actionBar.setCustomView(R.layout.actionbar_layout_title);
		TextView mTitle = (TextView) actionBar.getCustomView().findViewById(R.id.title_tv);
		mTitle.setText(R.string.comment_title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Utils.hideSoftInput(getCurrentFocus());
			this.finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private Job job;
	private Integer articleType;
	private CommentAdapter mCommentAdapter;
	
	private void refreshPlazaComments() {
		
		String ACTION = "";
		// articleType 0, 1 and 2 pick the three actions; any other value sends the intent with an
		// empty action.
		switch(articleType){
		case 0:ACTION = "REFRESH_QIU_COMMENTS";
			break;
		case 1:ACTION = "REFRESH_PIN_COMMENTS";
			break;
		case 2:ACTION = "REFRESH_CAO_COMMENTS";
			break;
		}
		Intent intent = new Intent();
		intent.setAction(ACTION);
		intent.putExtra("id", job.getId());
		sendBroadcast(intent);
	}
	
	/**
	 * Lets sendComment show the empty-content toast at most once every 2000 ms.
	 */
	long lastToast = 0;
	@SuppressLint("NewApi")
	public void sendComment() {
		
		// Trimmed first, so input of only spaces counts as empty.
		final String content = mContentEt.getText().toString().trim();
		if (content.isEmpty()) {
			long now = System.currentTimeMillis();
			if(now - lastToast > 2000){
				Toaster.showShort(getApplicationContext(), "请输入评论内容");
				lastToast = now;
			}
		} else {
			RequestParams params = new RequestParams();
			User user = SecretChatApplication.sUser;
			
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			params.put("image", user.getPhoto());
			params.put("articleId", job.getId());
			params.put("articleType", articleType);
			params.put("commitId", user.getId());
			// The reply target fields go out only when a reply was chosen and the id is non-empty;
			// the target type is always 0.
			if(commentPersion && !commentTo.isEmpty()){
				params.put("commit_side_id", commentTo);
				params.put("commit_side_type", 0);
			}
			params.put("content", content);
			SecretChatRestClient.post("app/comment/addComment.php", params,
					new SecretChatBaseJsonHttpResponseHandler<AddComment, String>() {

						@Override
						public void onSuccess(JsonRet<AddComment> ret) {
							Toaster.showShort(getApplicationContext(), "" + ret.getMessage());
							commentPersion = false;
							commentTo = "";
							mContentEt.setHint("请输入评论内容");
							// Clears the box only if it still holds the text that was sent, so
							// anything typed while the request was in flight is kept.
							if(content.equals(mContentEt.getText().toString().trim())){
								mContentEt.setText("");
							}
							// The list is reloaded here and the other screens are told through the
							// broadcast that follows.
							getAllComments();
							refreshPlazaComments();
						}

						@Override
						public void onFailure(JsonRet<String> ret) {
							Toaster.showShort(getApplicationContext(),
									"" + ret.getMessage());
						}

						@Override
						public Type getRightType() {
							return new TypeToken<JsonRet<AddComment>>() {}.getType();
						}

						@Override
						public Type getErrorType() {
							return new TypeToken<JsonRet<String>>() {}.getType();
						}
					});
		
		}
	}

	/**
	 * Posts the user's credentials with the article id and type, and replaces the adapter's list
	 * with the returned comments.
	 */
	private void getAllComments() {
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("articleId", job.getId());
		params.put("articleType", articleType);
		SecretChatRestClient.post("app/comment/getAllComments.php", params,
				new SecretChatBaseJsonHttpResponseHandler<List<Comment>, String>() {

					@Override
					public void onSuccess(JsonRet<List<Comment>> ret) {
						List<Comment> list = ret.getData();
						// Recreates the adapter only if it is missing; onCreate normally creates
						// it first.
						if(mCommentAdapter == null){
							mCommentAdapter = new CommentAdapter(CommentActivity.this, new ArrayList<Comment>());
						}
						mCommentAdapter.setList(list);
						mCommentAdapter.notifyDataSetChanged();
						// getCount() - 1 is the last row index. With 0 or 1 rows there is nothing
						// to scroll, so lastPosition > 0 skips the scroll.
						int lastPosition = mCommentLv.getCount()-1;
						if(lastPosition > 0){
							mCommentLv.setSelection(lastPosition);
						}
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.showShort(getApplicationContext(),
								"" + ret.getMessage());
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<List<Comment>>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}
				});		
	}

}

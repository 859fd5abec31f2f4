/*
 * Shows the signed-in user's Job rows in a paged list with pull-to-refresh, asking the server for
 * ten rows at a time. onCreate reads the user and loads page 0. Pull-to-refresh and scrolling to
 * the end both go through httpGetData, which shares the page, isLastPage and isLoading fields with
 * its response handler. The handler appends the rows it gets. It moves page forward after a full
 * page and marks the last page after a short one. isLoading keeps a second request from starting
 * until the first one succeeds, fails or errors.
 */
package com.example.secretchat.ui.my;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.adapter.PlazaAdapter;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JobList1;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.SwipeBackActivity;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

public class MyPhotoResumeActivity extends SwipeBackActivity{
	
	private PlazaAdapter mMyGoAwayAdapter;
	
	private ListView mListView;
	
	private TextView mTitleTv;
	
	private SwipeRefreshLayout swipe;

	private User user;

	private int page = 0;

	/**
	 * Rows asked for per request; a reply with fewer rows than this is taken as the last page.
	 */
	private int PAGE_SIZE = 10;
	private boolean isLastPage = false;
	// True while a page request is on its way, so the same page is not asked for twice.
	private boolean isLoading = false;

	long lastToast = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_photo_resume_activity);
		// Read once here; when it is null httpGetData sends nothing, so the list stays empty.
		user =  Utils.getUser();
		initView();
		httpGetData(true);
	}
	
	private void initView() {
		mTitleTv = (TextView) findViewById(R.id.my_go_away_title_tv);
		mTitleTv.setText("推荐历史");
		mListView = (ListView) findViewById(R.id.my_go_away_listview);
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
		mMyGoAwayAdapter = new PlazaAdapter(this, null);
		mMyGoAwayAdapter.setShowModify(true);
		mListView.setAdapter(mMyGoAwayAdapter);

		swipe.setColorSchemeColors(getResources().getColor(R.color.cyan_backdrop), getResources().getColor(R.color.white),
				getResources().getColor(R.color.cyan_backdrop), getResources().getColor(R.color.white));

		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (isLoading) {
					return;
				}
				// The isLoading check above makes a pull during a running request do nothing here;
				// page state is reset again inside httpGetData(true).
				page = 0;
				isLastPage = false;
				httpGetData(true);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Loads more only when scrolling stops with the last row in view and its bottom at
				// most 10 px past the list's inner bottom edge; e.g. list bottom 1000 and padding
				// 20 give a limit of 990, so a row ending at 985 triggers a load.
				if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount()-1 ) {
					View lastVisibleItemView = absListView.getChildAt(absListView.getChildCount()-1);
					if (lastVisibleItemView.getBottom() <= absListView.getBottom()-absListView.getPaddingBottom() +10)
						httpGetData(false);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		FontUtils.setTextFont(this, mTitleTv);
	}
	
	private void httpGetData(final boolean clearList) {

		// A refresh restarts from page 0, but the old rows stay until the new reply brings rows.
		if (clearList) {
			isLastPage = false;
			page = 0;
		}
		// Tested before the user and isLoading check, so every scroll to the end after the last
		// page shows the toast again.
		if (isLastPage) {
			Toaster.showShort(getApplicationContext(),
					"没有更多数据了");
			return;
		} 

		if (user == null || isLoading) {
			return;
		}
		// Cleared in all three callbacks, so a failed or errored request does not block later
		// loads.
		isLoading = true;

		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("page", page);
		params.put("size", PAGE_SIZE);
		SecretChatRestClient.post("app/my/getAllQiuDaiZou2.php", params,

				new SecretChatBaseJsonHttpResponseHandler<JobList1, String>() {
					@Override
					public void onSuccess(
							JsonRet<JobList1> ret) {
						isLoading = false;
						JobList1 plaza = ret.getData();
						if (plaza == null) {
							return;
						}
						List<Job> jobs = plaza.getRows();

						// An empty reply changes neither page nor isLastPage, so the next scroll
						// to the end asks for the same page again.
						if ((jobs != null) && jobs.size() != 0) {
							if (clearList && (!mMyGoAwayAdapter.isEmpty()))
								mMyGoAwayAdapter.clear();

							mMyGoAwayAdapter.addAll(jobs);
							mMyGoAwayAdapter.notifyDataSetChanged();
							// With PAGE_SIZE 10, a 10-row reply moves page from 0 to 1; a 7-row
							// reply sets isLastPage and leaves page as it is.
							if (jobs.size() >= PAGE_SIZE){
								page++;
							} else {
								isLastPage = true;
							}
						}
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						isLoading = false;
						Toaster.showShort(getApplicationContext(),
								ret.getMessage());
					}

					@Override
					public void OnError(String msg) {
						isLoading = false;
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<JobList1>>() {
						}.getType();
					}

					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}
					@Override
					public void onStart() {
						super.onStart();
						// Both spinner changes are posted with the same 2000 ms delay, so they run
						// in the order they were posted and the spinner ends up off.
						swipe.postDelayed(new Runnable() {
							@Override
							public void run() {
								swipe.setRefreshing(true);
							}
						}, 2000);
					}

		
					@Override
					public void onResponse() {
						super.onResponse();
						swipe.postDelayed(new Runnable() {
							@Override
							public void run() {
								swipe.setRefreshing(false);
							}
						}, 2000);
					}
			
					
				});
	}
}

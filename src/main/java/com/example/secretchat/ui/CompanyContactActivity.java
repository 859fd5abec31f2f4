/*
 * Shows a pull-to-refresh, pageable list of company notices and reacts to job-related broadcasts.
 * onCreate builds the views, which starts the first page request, then registers one receiver for
 * six actions whose handlers look up jobs in the adapter's list by id; onDestroy must unregister
 * it. Page requests go through httpGetQiyeInform, which runs when the adapter is first created,
 * when the list is scrolled to the bottom, and on a swipe refresh that first resets the adapter's
 * paging state. The adapter also stores the scroll position, which onPause saves and onResume
 * restores.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.secretchat.Manifest;
import com.example.secretchat.R;
import com.example.secretchat.adapter.PlazaAdapter;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.Publisher;
import com.example.secretchat.entity.QiyeInform;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.view.ActionItem;
import com.example.secretchat.ui.view.QuickAction;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

public class CompanyContactActivity extends SwipeBackActivity {

	public static final int CODE_TOUCH = 101;
	/**
	 * Action id of the single "copy all" quick-action item; onItemClick compares against it before
	 * copying copyText.
	 */
	private static final int ID_UP = 1;
	private String copyText;
	private PlazaAdapter mAdapter;
	private ListView mListView;
	/**
	 * Adapter index of the job named by the latest chat, touch or share broadcast; it keeps its
	 * previous value when that job is not in the list.
	 */
	private int mPosition;
	/**
	 * Publisher of the job from the latest chat, touch or share broadcast, set even when the job
	 * is not found in the list.
	 */
	private Publisher mPublisher;
	PopupWindow popupWindow;
	private BroadcastReceiver receiver;
	private View rootview;
	private SwipeRefreshLayout swipe;
	private String tomobile;
	private final int PAGE_SIZE = 10;
	/**
	 * Time in milliseconds of the last "no more data" toast; starting at 0 lets the first such
	 * toast show at once.
	 */
	private long lastToast = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept because showPopView anchors its popup to it.
		rootview = getLayoutInflater().inflate(R.layout.fragment_page_free, null);
		setContentView(rootview);
		initView();

		// The receiver is created only once per instance and is then registered for all six
		// actions below.
		if(receiver == null){
			receiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent) {

					// Each action is tested on its own, and the id extra key differs: ACTION_INFO
					// carries "id", while COLLECT_ACTION and ACTION_HOT carry "jobId".
					if ("ACTION_INFO".equals(intent.getAction())) {
						String id = intent.getStringExtra("id");
						refreshItem(id);
					}

					if ("COLLECT_ACTION".equals(intent.getAction())) {
						String id = intent.getStringExtra("jobId");
						refreshItem(id);
					}

					if ("ACTION_HOT".equals(intent.getAction())) {
						String id = intent.getStringExtra("jobId");
						refreshItem(id);
					}

					// These three actions carry a serialized Job rather than an id.
					if ("ACTION_CHAT".equals(intent.getAction())) {
						Job j = (Job)intent.getSerializableExtra("job");
						updateChatItem(j);
					}
					if ("ACTION_TOUCH".equals(intent.getAction())) {
						Job j = (Job)intent.getSerializableExtra("job");
						updateTouchItem(j);
					}
					if ("ACTION_PLAZA_SHARE".equals(intent.getAction())) {
						final Job j = (Job)intent.getSerializableExtra("job");
						updateShareItem(j);
					}
				}
			};
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_INFO");
		intentFilter.addAction("ACTION_HOT");
		intentFilter.addAction("ACTION_CHAT");
		intentFilter.addAction("ACTION_TOUCH");
		intentFilter.addAction("ACTION_PLAZA_SHARE");
		intentFilter.addAction("COLLECT_ACTION");
		// Registering with a permission means only broadcasts from senders holding RECEIVE_MSG are
		// delivered here; onDestroy undoes this registration.
		registerReceiver(receiver, intentFilter, Manifest.permission.RECEIVE_MSG, null);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.lst_plaza);

		// Creating the adapter is what triggers the first page load, so an adapter that already
		// exists is not fetched again here.
		if (mAdapter == null) {
			mAdapter = new PlazaAdapter(this, null);
			httpGetQiyeInform(false);
		}
		mListView.setAdapter(mAdapter);

		final ActionItem upItem = new ActionItem(ID_UP, "复制全部");
		final QuickAction quickAction = new QuickAction(this, 1);
		quickAction.addActionItem(upItem);
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener(){

			@Override
			public void onItemClick(QuickAction source, int pos,
					int actionId) {
				quickAction.getActionItem(pos);
				if (actionId == ID_UP) {
					Utils.copy(copyText, CompanyContactActivity.this);
				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部时加载下一页
				if(scrollState==SCROLL_STATE_IDLE && view.getLastVisiblePosition()==view.getCount()-1){
					// The last row must also be fully shown, with its bottom no more than 10px
					// below the list's inner bottom. For example, a list bottom of 1000 and a
					// bottom padding of 20 give a limit of 990, so a row ending at 985 loads the
					// next page and a row ending at 1005 does not.
					View v = view.getChildAt(view.getChildCount()-1);
					if(v != null && v.getBottom() <= view.getBottom() - view.getPaddingBottom() + 10){
						httpGetQiyeInform(false);
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipe.setColorSchemeColors(getResources().getColor(R.color.cyan_backdrop),getResources().getColor(com.afun.zxinglib.R.color.white),
				getResources().getColor(R.color.cyan_backdrop),getResources().getColor(com.afun.zxinglib.R.color.white));
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Paging state is reset first because httpGetQiyeInform returns early while the
				// adapter reports its last page.
				mAdapter.pageReset();
				httpGetQiyeInform(true);
			}

		});
	}

	@SuppressLint("InflateParams")
	private void showPopView() {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_direcet_connect, null);
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// A background drawable is needed for outside touches to dismiss the popup on older
		// platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		v.findViewById(R.id.tv_title).setVisibility(View.GONE);
		TextView tv = (TextView) v.findViewById(R.id.tv1);
		tv.setText(getString(R.string.pay_to_see,"2000"));
		Button btn_close = (Button) v.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();

				}
			});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate, so the receiver does not outlive the
		// destroyed activity.
		unregisterReceiver(receiver);
	}

	/**
	 * Finds the index of j by id with a linear scan that keeps the first match; updateTouchItem
	 * and updateChatItem repeat the same steps.
	 */
	private void updateShareItem(final Job j){
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (j.getId().equals(mAdapter.getList().get(i).getId())) {
				mPosition = i;
				break;
			}
		}
		mPublisher = j.getPublisher();
	}
	private void updateTouchItem(final Job j){
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (j.getId().equals(mAdapter.getList().get(i).getId())) {
				mPosition = i;
				break;
			}
		}
		mPublisher = j.getPublisher();
	}

	private void updateChatItem(final Job j){
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (j.getId().equals(mAdapter.getList().get(i).getId())) {
				mPosition = i;
				break;
			}
		}
		mPublisher = j.getPublisher();

	}
	/**
	 * Scans for the first adapter item whose id equals the given id and leaves -1 when none
	 * matches; id must be non-null because equals is called on it.
	 */
	public void refreshItem(String id) {
		int position = -1 ;

		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (id.equals(mAdapter.getList().get(i).getId())) {
				position = i;
				break;
			}
		}

	}

	/**
	 * Returns the index of the first item with this id, or -1 when it is absent; for example, ids
	 * [a, b, b] searched for "b" give 1.
	 */
	public int getItem(String id) {
		int position = -1 ;

		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (id.equals(mAdapter.getList().get(i).getId())) {
				position = i;
				break;
			}
		}
		return position;
	}
	@Override
	public void onPause() {
		// Saved before super.onPause, so the adapter holds the list's scroll state while the
		// activity is paused.
		savePosition();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumePosition();
	}

	/**
	 * Stores the first visible row and its pixel offset from the list top; an empty list stores an
	 * offset of 0.
	 */
	private void savePosition() {
		int position = mListView.getFirstVisiblePosition();
		View v = mListView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		mAdapter.setPosition(position);
		mAdapter.setTop(top);
	}
	private void resumePosition() {
		// Restores the saved scroll; for example, position 5 with top -30 places row 5 so that
		// 30px of it sit above the list's top edge.
		mListView.setSelectionFromTop(mAdapter.getPosition(), mAdapter.getTop());
	}

	private void httpGetQiyeInform(final boolean isRefresh){
		// Locking on the activity serializes the last-page check and the request setup when scroll
		// and refresh fire close together.
		synchronized (this) {
			if (mAdapter != null ) {
				// On the last page no request is sent, and the toast is limited to one per 2500
				// ms: after a toast at time 0, a call at 1000 stays silent and a call at 3000
				// shows it again.
				if (mAdapter.isLastPage()) {
					long now = System.currentTimeMillis();
					if (now - lastToast > 2500) {
						Toaster.showShort(getApplicationContext(),"没有更多数据了");
						lastToast = now;
					}
					return;
				}

			}
			// Each request authenticates with the stored user's tel, token and role, plus the
			// current time.
			User user = Utils.getUser();
			final RequestParams params = new RequestParams();
			params.put("tel",user.getTel());
			params.put("token",user.getToken());
			params.put("time",System.currentTimeMillis());
			params.put("role",user.getRole());

			SecretChatRestClient.post("app/my/getQiyeInform.php", params,
					new SecretChatBaseJsonHttpResponseHandler<List<QiyeInform>,String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(JsonRet<List<QiyeInform>> ret) {
						}

						@Override
						public void onFailure(JsonRet<String> ret) {
						}

						// Stops the swipe indicator once the server answer has been handled.
						@Override
						public void onResponse() {
							super.onResponse();
							swipe.setRefreshing(false);
						}

						// The anonymous TypeToken subclasses capture the full generic types, so
						// Gson can parse the success body as a QiyeInform list and the error body
						// as a String payload.
						@Override
						public Type getRightType() {
							return new TypeToken<JsonRet<List<QiyeInform>>>() {}.getType();
						}

						@Override
						public Type getErrorType() {
							return new TypeToken<JsonRet<String>>() {}.getType();
						}
					});
		}
	}
}

/*
 * Chat tab fragment with a pending-items row, a chat row and a pull-to-refresh list of placeholder
 * Chat rows. Taps on the rows open ChatWaitThingActivity or ChatInfoActivity. Refresh and
 * load-more gestures on the list call loadData, which waits two seconds on a worker thread and
 * then posts a message to myHandler. The handler tells the list which operation has completed. On
 * every onResume the host activity's action bar is swapped to the chat title view, and the
 * fragment empties the options menu.
 */
package com.example.secretchat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.secretchat.R;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.adapter.utils.ViewHolder;
import com.example.secretchat.entity.Chat;
import com.example.secretchat.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = ChatFragment.class.getSimpleName();
	/**
	 * Message codes sent from loadData's worker thread to myHandler; each one picks which
	 * completion call the list receives.
	 */
	private static final int LOAD_DATA_FINISH = 10;// 加载更多数据完成
	private static final int REFRESH_DATA_FINISH = 11;// 刷新数据完成
	private ActionBar mActionBar;
	private Activity mContext;
	/**
	 * Grows by 10 on each load-more request and is not reset by a refresh.
	 */
	private int mCount = 10;
	/**
	 * 待处理事项
	 */
	private LinearLayout mWaitThingLl;
	/**
	 * 闲聊
	 */
	private LinearLayout mChitchatLl;

	private CustomListView mChatLv;

	/**
	 * Stores the position under the "position" argument key, and setArguments keeps it across
	 * fragment recreation.
	 */
	public static ChatFragment newInstance(int position) {
		ChatFragment frag = new ChatFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach");
		// Kept as the Context for the intents and the list adapter created later.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view.
		View rootView = inflater.inflate(R.layout.fragment_chat, null);
		initView(rootView);
		initEvent();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_chat_wait_thing:
			Intent waitThingIntent = new Intent(mContext,
					ChatWaitThingActivity.class);
			// Both rows start their screen with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance
			// in the task is brought forward and the activities above it are cleared.
			waitThingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(waitThingIntent);
			break;
		case R.id.id_chat_item:
			Intent chatItemIntent = new Intent(mContext, ChatInfoActivity.class);
			chatItemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(chatItemIntent);
			break;
		}
	}

	/**
	 * Backing list handed to the adapter; initEvent refills it each time the view is created.
	 */
	List<Chat> list = new ArrayList<Chat>();

	private void initEvent() {
		mWaitThingLl.setOnClickListener(this);
		mChitchatLl.setOnClickListener(this);
		// Five placeholder rows. convert binds nothing, so each row shows item_chat as inflated.
		// A recreated view starts the list again instead of adding five more.
		list.clear();
		list.add(new Chat());
		list.add(new Chat());
		list.add(new Chat());
		list.add(new Chat());
		list.add(new Chat());
		mChatLv.setAdapter(new CommonAdapter<Chat>(mContext, list,
				R.layout.item_chat) {
			@Override
			public void convert(ViewHolder holder, Chat t) {

			}
		});
	}

	private void initView(View rootView) {
		mWaitThingLl = (LinearLayout) rootView
				.findViewById(R.id.id_chat_wait_thing);
		mChitchatLl = (LinearLayout) rootView.findViewById(R.id.id_chat_item);
		mChatLv = (CustomListView) rootView.findViewById(R.id.id_chat_lv);
		mChatLv.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				// Type 0 means refresh and type 1 means load more; loadData maps each to its
				// finish message.
				loadData(0);
			}
		});
		mChatLv.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoad");
				loadData(1);
			}
		});
		
		
	}

	/**
	 * Runs off the UI thread so the two-second sleep does not block it. Example: loadData(1)
	 * raises mCount from 10 to 20, sleeps, then sends LOAD_DATA_FINISH. Any type other than 0 or 1
	 * sleeps and sends no message.
	 */
	public void loadData(final int type) {
		new Thread() {
			public void run() {
				switch (type) {
				case 1:
					mCount += 10;
				default:
					break;
				}
				try {
					Thread.sleep(2000);// 模拟耗时操作
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (type == 0) {
					myHandler.sendEmptyMessage(REFRESH_DATA_FINISH);
				} else if (type == 1) {
					myHandler.sendEmptyMessage(LOAD_DATA_FINISH);
				}
			};
		}.start();
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates the fragment. The completion calls on mChatLv therefore run there, not on the worker
	 * thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				mChatLv.onLoadMoreComplete();
				break;
			case REFRESH_DATA_FINISH:
				mChatLv.onRefreshComplete();
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// Applied again on every resume because the action bar belongs to the host activity, not
		// to this fragment.
		setActionBar();
	}

	private void setActionBar() {
		// The host must be an ActionBarActivity; any other host makes this cast throw
		// ClassCastException.
		mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.chat_title_text);
		mActionBar.getCustomView().findViewById(R.id.id_chat_title_news)
				.setOnClickListener(this);
		mActionBar.getCustomView().findViewById(R.id.id_chat_title_inform)
				.setOnClickListener(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears all items before the superclass call, so this tab shows an empty options menu.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
		}
		return super.onOptionsItemSelected(item);
	}

}

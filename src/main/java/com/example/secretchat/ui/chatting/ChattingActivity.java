/*
 * Chat screen for one contact, identified by the recipients extra. Messages are read from local
 * storage through IMessageSqlManager into ChattingListAdapter. onResume registers with EventBus
 * and reloads, and onPause unregisters. An unread-count event or a sent message triggers another
 * reload. Each reload marks the session read and, when anything changed, notifies other screens
 * through CCPAppManager.
 */
package com.example.secretchat.ui.chatting;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.common.CCPAppManager;
import com.example.secretchat.common.MessagesEvent;
import com.example.secretchat.storage.IMessageSqlManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 聊天界面：与一个联系人的消息，发送文本
 */
public class ChattingActivity extends Activity implements View.OnClickListener {

	/** 对方账号(手机号) */
	public static final String RECIPIENTS = "recipients";
	/** 对方昵称 */
	public static final String CONTACT_USER = "contact_user";

	private String mRecipients;
	private ListView mListView;
	private EditText mContentEt;
	private ChattingListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_activity);
		mRecipients = getIntent().getStringExtra(RECIPIENTS);
		String username = getIntent().getStringExtra(CONTACT_USER);

		TextView titleTv = (TextView) findViewById(R.id.chatting_title_tv);
		// The title falls back to the account when no nickname is given.
		titleTv.setText(TextUtils.isEmpty(username) ? mRecipients : username);
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.chatting_history_lv);
		mContentEt = (EditText) findViewById(R.id.chatting_content_et);
		Button sendBtn = (Button) findViewById(R.id.chatting_send_btn);
		sendBtn.setOnClickListener(this);

		mAdapter = new ChattingListAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check avoids registering the same subscriber twice, which EventBus treats as an
		// error.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		refreshMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 消息变化时刷新
	 */
	@Subscribe
	public void onEventMainThread(MessagesEvent<?> event) {
		// Only unread-count events trigger a reload; other event kinds are ignored.
		if (event.getMessage() == MessagesEvent.MSG_UNREAD_COUNT) {
			refreshMessages();
		}
	}

	/**
	 * 从本地加载会话消息，并置为已读
	 */
	private void refreshMessages() {
		mAdapter.setMessages(IMessageSqlManager.queryMessages(mRecipients));
		// Scrolls to the newest message at the bottom of the list.
		mListView.setSelection(mAdapter.getCount() - 1);
		// Only a positive count of newly read messages triggers the change notification.
		if (IMessageSqlManager.setChattingSessionRead(mRecipients) > 0) {
			CCPAppManager.notifyMessagesChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			finish();
			break;
		case R.id.chatting_send_btn:
			String text = mContentEt.getText().toString();
			// Whitespace-only input is not sent, but non-empty text is sent untrimmed.
			if (TextUtils.isEmpty(text.trim())) {
				return;
			}
			CCPAppManager.sendTextMessage(mRecipients, text, null);
			// The input is cleared and the list reloaded, so the sent message is read back from
			// local storage.
			mContentEt.setText("");
			refreshMessages();
			break;
		}
	}
}

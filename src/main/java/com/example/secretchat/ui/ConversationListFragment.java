/*
 * Lists the current account's chat sessions from IMessageSqlManager.querySessions and opens a chat
 * when one is tapped. The list reloads on every onResume. While the fragment is started, it also
 * reloads whenever an EventBus MessagesEvent reports an unread-count change. refreshConversations
 * also tells a host activity that implements OnUpdateMsgUnreadCountsListener to update its totals.
 * Display names come from ContactsCache, with the session id as the fallback.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.common.CCPAppManager;
import com.example.secretchat.common.MessagesEvent;
import com.example.secretchat.core.ContactsCache;
import com.example.secretchat.storage.IMessageSqlManager;
import com.example.secretchat.ui.chatting.model.ConversationItem;
import com.example.secretchat.ui.contact.ECContacts;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 会话列表：本地会话及其未读数，点击进入聊天
 */
public class ConversationListFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * 会话未读数变化时通知宿主界面
	 */
	public interface OnUpdateMsgUnreadCountsListener {
		void onUpdateMsgUnreadCounts();
	}

	private ListView mListView;
	private TextView mEmptyTv;
	private ConversationAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.conversation_list_fragment, container, false);
		mListView = (ListView) view.findViewById(R.id.conversation_lv);
		mEmptyTv = (TextView) view.findViewById(R.id.conversation_empty_tv);
		mListView.setEmptyView(mEmptyTv);
		mAdapter = new ConversationAdapter(inflater);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The isRegistered check prevents registering the same subscriber twice, which EventBus
		// rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on each return to the foreground, because events sent while the fragment was
		// stopped were not received.
		refreshConversations();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Paired with the registration in onStart, so events arrive only between onStart and
		// onStop.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 消息变化时刷新列表
	 */
	@Subscribe
	public void onEventMainThread(MessagesEvent<?> event) {
		// Only the unread-count message triggers a reload, and unlike refreshConversations the
		// host is not notified. mAdapter is null until onCreateView has run.
		if (event.getMessage() == MessagesEvent.MSG_UNREAD_COUNT && mAdapter != null) {
			mAdapter.setSessions(IMessageSqlManager.querySessions());
		}
	}

	/**
	 * 重新加载会话，并通知宿主更新未读数
	 */
	public void refreshConversations() {
		// Can be called before the view exists. Without an adapter it does nothing.
		if (mAdapter == null) {
			return;
		}
		mAdapter.setSessions(IMessageSqlManager.querySessions());
		// getActivity is null when the fragment is detached. The instanceof check then fails and
		// no callback is made.
		if (getActivity() instanceof OnUpdateMsgUnreadCountsListener) {
			((OnUpdateMsgUnreadCountsListener) getActivity()).onUpdateMsgUnreadCounts();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IMessageSqlManager.Session session = mAdapter.getItem(position);
		// The session id is the peer's account and is passed as the chat target together with its
		// display name.
		CCPAppManager.startChattingAction(getActivity(), session.sessionId, getUsername(session.sessionId), true);
	}

	/**
	 * 联系人昵称，没有时为账号
	 */
	private static String getUsername(String sessionId) {
		ECContacts contact = ContactsCache.getInstance().getContact(sessionId);
		if (contact != null && !TextUtils.isEmpty(contact.getNickname())) {
			return contact.getNickname();
		}
		return sessionId;
	}

	private static class ConversationAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<IMessageSqlManager.Session> mSessions = new ArrayList<IMessageSqlManager.Session>();

		ConversationAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		void setSessions(List<IMessageSqlManager.Session> sessions) {
			// Keeps the given list itself rather than a copy. Each caller passes a fresh list from
			// querySessions.
			mSessions = sessions;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mSessions.size();
		}

		@Override
		public IMessageSqlManager.Session getItem(int position) {
			return mSessions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are positions, so an id changes whenever the session order changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled: a view is inflated only when no convertView is offered. Every
				// field is set on each call, so a recycled row keeps no old data.
				convertView = mInflater.inflate(R.layout.conversation_item, parent, false);
			}
			IMessageSqlManager.Session session = getItem(position);
			ConversationItem item = new ConversationItem();
			item.mUsername = getUsername(session.sessionId);
			// DateFormat.format reads dateTime as milliseconds. kk is the 1 to 24 hour field, so
			// 13:05 on 3 March shows as 03-03 13:05.
			item.mTimeDescribe = DateFormat.format("MM-dd kk:mm", session.dateTime);

			((TextView) convertView.findViewById(R.id.conversation_name_tv)).setText(item.mUsername);
			((TextView) convertView.findViewById(R.id.conversation_time_tv)).setText(item.mTimeDescribe);
			((TextView) convertView.findViewById(R.id.conversation_content_tv)).setText(session.text);
			TextView unreadTv = (TextView) convertView.findViewById(R.id.conversation_unread_tv);
			if (session.unreadCount > 0) {
				// Counts above 99 show as "...". For example, 120 unread shows "..." while 99
				// shows "99".
				unreadTv.setText(session.unreadCount > 99 ? "..." : String.valueOf(session.unreadCount));
				unreadTv.setVisibility(View.VISIBLE);
			} else {
				unreadTv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}

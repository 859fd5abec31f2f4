/*
 * Conversation list for the messages tab, whose getNotification just reloads conversations through
 * the inherited refreshConversations.
 */
package com.example.secretchat.ui.chat.ui;

import com.example.secretchat.ui.ConversationListFragment;

/**
 * 消息页：全部会话
 */
public class ChatAllHistoryFragment extends ConversationListFragment {

	public ChatAllHistoryFragment() {
	}

	/**
	 * 切换到消息页时刷新会话与未读数
	 */
	public void getNotification() {
		refreshConversations();
	}
}

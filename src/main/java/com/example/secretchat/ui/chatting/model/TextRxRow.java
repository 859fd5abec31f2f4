/*
 * Renders a received text message as one chat list row. buildChatView reuses a recycled view only
 * when its holder carries this row's type; otherwise it inflates the incoming text layout into a
 * ChattingItemContainer and tags it with a new TextViewHolder. buildChattingData then fills that
 * holder's text view from the message body.
 */
package com.example.secretchat.ui.chatting.model;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.example.secretchat.R;
import com.example.secretchat.ui.chatting.holder.BaseHolder;
import com.example.secretchat.ui.chatting.holder.TextViewHolder;
import com.example.secretchat.ui.chatting.view.ChattingItemContainer;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECTextMessageBody;

/**
 * 收到的文本消息
 */
public class TextRxRow extends BaseChattingRow {

	public TextRxRow(int msgRowType) {
		super(msgRowType);
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		// A recycled view from another row type holds a different layout and holder, so it is
		// replaced rather than reused.
		if (convertView == null
				|| ((BaseHolder) convertView.getTag()).getType() != mRowType) {
			convertView = new ChattingItemContainer(inflater, R.layout.chatting_item_text_from);
			convertView.setTag(new TextViewHolder(mRowType).initBaseHolder(convertView, true));
		}
		return convertView;
	}

	@Override
	public void buildChattingData(Context context, BaseHolder baseHolder, ECMessage message, int position) {
		TextViewHolder holder = (TextViewHolder) baseHolder;
		// Text stays null when the message is missing or its body is not a text body, so the row
		// shows no text instead of leftovers from a recycled view.
		String text = null;
		if (message != null && message.getBody() instanceof ECTextMessageBody) {
			text = ((ECTextMessageBody) message.getBody()).getMessage();
		}
		holder.getContentTextView().setText(text);
	}

	@Override
	public int getChatViewType() {
		return ChattingRowType.TEXT_ROW_RECEIVED.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage message) {
		return false;
	}
}

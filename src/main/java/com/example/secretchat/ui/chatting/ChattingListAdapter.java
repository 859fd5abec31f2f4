/*
 * List adapter for one conversation that picks one of six row renderers for each message. The
 * constructor fills an IChattingRow array indexed by ChattingRowType ordinal. getItemViewType
 * classifies each message with getRowType. getView asks the matching row to build or reuse a view,
 * then to bind data into the holder stored in the view's tag. getRowType looks for a JSON payload
 * after CCPAppManager.USER_DATA_JSON_MARK in a text message's user data, and uses its action and
 * the message direction to pick the row.
 */
package com.example.secretchat.ui.chatting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.secretchat.common.CCPAppManager;
import com.example.secretchat.ui.chatting.holder.BaseHolder;
import com.example.secretchat.ui.chatting.model.AcceptCallRequestRxRow;
import com.example.secretchat.ui.chatting.model.CallRequestRxRow;
import com.example.secretchat.ui.chatting.model.ChattingRowType;
import com.example.secretchat.ui.chatting.model.IChattingRow;
import com.example.secretchat.ui.chatting.model.RejectCallRequestRxRow;
import com.example.secretchat.ui.chatting.model.RejectCallRequestTxRow;
import com.example.secretchat.ui.chatting.model.TextRxRow;
import com.example.secretchat.ui.chatting.model.TextTxRow;
import com.yuntongxun.ecsdk.ECMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表：按消息方向和userData中的action选择行
 */
public class ChattingListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ECMessage> mMessages = new ArrayList<ECMessage>();
	private IChattingRow[] mRows;

	public ChattingListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Slots are sized by the enum; any constant not assigned below stays null.
		mRows = new IChattingRow[ChattingRowType.values().length];
		mRows[ChattingRowType.CALL_REQUEST_ROW_RECEIVED.ordinal()] =
				new CallRequestRxRow(ChattingRowType.CALL_REQUEST_ROW_RECEIVED.ordinal());
		mRows[ChattingRowType.ACCEPT_CALL_REQUEST_ROW_RECEIVED.ordinal()] =
				new AcceptCallRequestRxRow(ChattingRowType.ACCEPT_CALL_REQUEST_ROW_RECEIVED.ordinal());
		mRows[ChattingRowType.REJECT_CALL_REQUEST_ROW_RECEIVED.ordinal()] =
				new RejectCallRequestRxRow(ChattingRowType.REJECT_CALL_REQUEST_ROW_RECEIVED.ordinal());
		mRows[ChattingRowType.REJECT_CALL_REQUEST_ROW_TRANSMIT.ordinal()] =
				new RejectCallRequestTxRow(ChattingRowType.REJECT_CALL_REQUEST_ROW_TRANSMIT.ordinal());
		mRows[ChattingRowType.TEXT_ROW_RECEIVED.ordinal()] =
				new TextRxRow(ChattingRowType.TEXT_ROW_RECEIVED.ordinal());
		mRows[ChattingRowType.TEXT_ROW_TRANSMIT.ordinal()] =
				new TextTxRow(ChattingRowType.TEXT_ROW_TRANSMIT.ordinal());
	}

	public void setMessages(List<ECMessage> messages) {
		// The given list is kept by reference; a null list would make getCount throw.
		mMessages = messages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public ECMessage getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The view type count equals the array length and each type is an ordinal. ListView
		// therefore only hands back a convertView built for the same row type.
		return mRows.length;
	}

	@Override
	public int getItemViewType(int position) {
		return getRowType(getItem(position)).ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ECMessage message = getItem(position);
		IChattingRow row = mRows[getItemViewType(position)];
		View view = row.buildChatView(mInflater, convertView);
		// The holder is read from the view's tag, so buildChatView must store a BaseHolder there.
		row.buildChattingBaseData(mContext, (BaseHolder) view.getTag(), message, position);
		return view;
	}

	/**
	 * 消息对应的行：通话请求消息按action，其余为文本
	 */
	public static ChattingRowType getRowType(ECMessage message) {
		boolean isReceive = message.getDirection() == ECMessage.Direction.RECEIVE;
		String action = null;
		String userData = message.getUserData();
		// Non-text messages, and text without the mark, skip parsing and fall through to the text
		// rows.
		if (message.getType() == ECMessage.Type.TXT && !TextUtils.isEmpty(userData)
				&& userData.contains(CCPAppManager.USER_DATA_JSON_MARK)) {
			try {
				// Everything after the first occurrence of the mark is parsed as JSON; for
				// example, the mark followed by {"action":"callrequest"} gives callrequest.
				// Invalid JSON leaves action null, so the message shows as text.
				int idx = userData.indexOf(CCPAppManager.USER_DATA_JSON_MARK);
				action = new JSONObject(userData.substring(idx + CCPAppManager.USER_DATA_JSON_MARK.length()))
						.optString("action");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Received messages can be a call request, an acceptance or a rejection. Sent messages
		// only distinguish rejection, so a sent callrequest or acceptcallrequest shows as ordinary
		// sent text.
		if (isReceive) {
			if ("callrequest".equals(action)) {
				return ChattingRowType.CALL_REQUEST_ROW_RECEIVED;
			} else if ("acceptcallrequest".equals(action)) {
				return ChattingRowType.ACCEPT_CALL_REQUEST_ROW_RECEIVED;
			} else if ("rejectcallrequest".equals(action)) {
				return ChattingRowType.REJECT_CALL_REQUEST_ROW_RECEIVED;
			}
			return ChattingRowType.TEXT_ROW_RECEIVED;
		}
		if ("rejectcallrequest".equals(action)) {
			return ChattingRowType.REJECT_CALL_REQUEST_ROW_TRANSMIT;
		}
		return ChattingRowType.TEXT_ROW_TRANSMIT;
	}
}

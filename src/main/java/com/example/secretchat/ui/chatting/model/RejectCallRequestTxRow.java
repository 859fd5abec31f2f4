/*
 * Renders a sent reject-call-request text message as one description line. It follows the received
 * reject row but uses the outgoing layout and passes false to initBaseHolder. buildChattingData
 * parses the JSON after the "*#json#" marker in userData. For the rejectcallrequest action, it
 * formats the sent-side description string with callUser or a fallback label. The context menu
 * hook adds nothing and returns false.
 */
package com.example.secretchat.ui.chatting.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.example.secretchat.R;
import com.example.secretchat.ui.chatting.holder.BaseHolder;
import com.example.secretchat.ui.chatting.holder.RejectCallRequestViewHolder;
import com.example.secretchat.ui.chatting.view.ChattingItemContainer;
import com.yuntongxun.ecsdk.ECMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class RejectCallRequestTxRow extends BaseChattingRow {
	
	public RejectCallRequestTxRow(int msgRowType) {
		super(msgRowType);
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		// A recycled view is reused only when its holder type matches, so the holder cast below
		// gets the right class.
		if (convertView == null
				|| ((BaseHolder) convertView.getTag()).getType() != mRowType) {
			convertView = new ChattingItemContainer(inflater,
					R.layout.chatting_item_reject_call_request_to);
			convertView.setTag(new RejectCallRequestViewHolder(mRowType)
					.initBaseHolder(convertView, false));
		}
		return convertView;
	}
	
	@Override
	public void buildChattingData(final Context context, BaseHolder baseHolder,
			final ECMessage message, int position) {
		
		RejectCallRequestViewHolder holder = (RejectCallRequestViewHolder)baseHolder;
		
		if (message != null && message.getType() == ECMessage.Type.TXT) {
			/**[msgRowType = REJECT_CALL_REQUEST_ROW_TRANSMIT] Begin**/
			
			String userData = message.getUserData();
			Log.d("Message", "sessionId:" + message.getSessionId() + ", msgId:" + message.getMsgId() + ", userData:" + userData);
			
			// Only the first marker counts; an empty userData, or one without the marker, skips
			// the description entirely.
			if (!TextUtils.isEmpty(userData) && userData.contains("*#json#")) {
				try {
					int idx = userData.indexOf("*#json#");
					String jsonStr = userData.substring(idx+"*#json#".length());
					
					JSONObject jsonObjet = new JSONObject(jsonStr);
					String action = jsonObjet.optString("action");
					if ("rejectcallrequest".equals(action)) {
						//描述文本
						holder.getDescTextView().setText(context.getString(R.string.reject_call_request_to_text,
								TextUtils.isEmpty(jsonObjet.optString("callUser")) ? "人才" : jsonObjet.optString("callUser")));
					}
				} catch (JSONException e) {
					// A malformed JSON suffix is logged, and the description keeps whatever text
					// the view had.
					e.printStackTrace();
				}
			}
			/**[msgRowType = REJECT_CALL_REQUEST_ROW_TRANSMIT] End**/
		}
	}

	@Override
	public int getChatViewType() {
		// A distinct ordinal from the received reject row, so the two layouts are not mixed when
		// views are recycled.
		return ChattingRowType.REJECT_CALL_REQUEST_ROW_TRANSMIT.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View v,
			ECMessage message) {
		return false;
	}

}

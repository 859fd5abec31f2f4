/*
 * Renders a received call-request text message with accept and reject buttons. Binding splits
 * userData at the "*#json#" marker and fills the description from fromUsername and resumeCode,
 * with fallback labels. If either answer flag is already stored, it disables both buttons and
 * returns; otherwise it enables them and attaches listeners. Each listener reparses the message's
 * userData. It acts only when the action is callrequest, the to, callUser and callVoIP keys exist
 * and no answer is stored. It then sets its flag, persists the rewritten userData, notifies
 * through CCPAppManager and broadcasts within the app's package.
 */
package com.example.secretchat.ui.chatting.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.example.secretchat.R;
import com.example.secretchat.common.CCPAppManager;
import com.example.secretchat.storage.IMessageSqlManager;
import com.example.secretchat.ui.chatting.holder.BaseHolder;
import com.example.secretchat.ui.chatting.holder.CallRequestViewHolder;
import com.example.secretchat.ui.chatting.view.ChattingItemContainer;
import com.yuntongxun.ecsdk.ECMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CallRequestRxRow extends BaseChattingRow {
	
	public CallRequestRxRow(int msgRowType) {
		super(msgRowType);
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		// Reuse only when the tagged holder's type matches; otherwise inflate the received
		// call-request layout with a new holder.
		if (convertView == null
				|| ((BaseHolder) convertView.getTag()).getType() != mRowType) {
			convertView = new ChattingItemContainer(inflater,
					R.layout.chatting_item_call_request_from);
			convertView.setTag(new CallRequestViewHolder(mRowType)
					.initBaseHolder(convertView, true));
		}
		return convertView;
	}

	@Override
	public void buildChattingData(final Context context, BaseHolder baseHolder,
			final ECMessage message, int position) {
		
		// The cast assumes buildChatView created this view with a CallRequestViewHolder.
		CallRequestViewHolder holder = (CallRequestViewHolder)baseHolder;
		
		if (message != null && message.getType() == ECMessage.Type.TXT) {
			/**[msgRowType = CALL_REQUEST_ROW_RECEIVED] Begin**/
			
			final String userData = message.getUserData();
			Log.d("Message", "sessionId:" + message.getSessionId() + ", msgId:" + message.getMsgId() + ", userData:" + userData);
			
			String realTextMsg = null;
			
			// For "Hi*#json#{...}" the marker index is 2, realTextMsg is "Hi" and the JSON starts
			// at index 9, since the marker is 7 characters long.
			if (!TextUtils.isEmpty(userData) && userData.contains("*#json#")) {
				try {
					int idx = userData.indexOf("*#json#");
					realTextMsg = userData.substring(0, idx);
					String jsonStr = userData.substring(idx+"*#json#".length());
					
					JSONObject jsonObjet = new JSONObject(jsonStr);
					String action = jsonObjet.optString("action");
					if ("callrequest".equals(action)) {
						holder.getDescTextView().setText(context.getString(R.string.call_request_from_text,
								TextUtils.isEmpty(jsonObjet.optString("fromUsername")) ? "企业" : jsonObjet.optString("fromUsername"),
								TextUtils.isEmpty(jsonObjet.optString("resumeCode")) ? "人才" : jsonObjet.optString("resumeCode")));
						
						// An answered request returns before the buttons are re-enabled or
						// listeners attached, so it stays disabled on every later bind.
						if (jsonObjet.has("hasYesClicked") && jsonObjet.optBoolean("hasYesClicked")) {
							holder.getAcceptBtn().setEnabled(false);
							holder.getRejectBtn().setEnabled(false);
							return;
						} else if (jsonObjet.has("hasNoClicked") && jsonObjet.optBoolean("hasNoClicked")) {
							holder.getAcceptBtn().setEnabled(false);
							holder.getRejectBtn().setEnabled(false);
							return;
						}
					}
				} catch (JSONException e) {
					// On a parse failure the buttons are still enabled and listeners attached
					// below, but a click reparses the same userData, fails again and does nothing.
					// The same holds when there is no marker or the action differs.
					e.printStackTrace();
				}
			}
			
			//设置按钮可用
			holder.getAcceptBtn().setEnabled(true);
			holder.getRejectBtn().setEnabled(true);
			/**[msgRowType = CALL_REQUEST_ROW_RECEIVED] End**/
			
			final String tmpRealTextMsg = realTextMsg == null ? "" : realTextMsg;
			//Yes button callback
			holder.getAcceptBtn().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This reads the message's current userData at click time, so an answer stored
					// since the bind is seen.
					String userData = message.getUserData();
					if (TextUtils.isEmpty(userData) || !userData.contains("*#json#")) {
						return;
					}
					try {
						int idx = userData.indexOf("*#json#");
						String jsonStr = userData.substring(idx+"*#json#".length());
						Log.d("Message.UserData.JsonStr", jsonStr);
						
						JSONObject jsonObjet = new JSONObject(jsonStr);
						String action = jsonObjet.optString("action");
						// The request is answered only if the to, callUser and callVoIP keys
						// exist and no answer is stored yet. Otherwise the click does nothing.
						if ("callrequest".equals(action)
								&& jsonObjet.has("to") && jsonObjet.has("callUser") && jsonObjet.has("callVoIP")
								&& !jsonObjet.optBoolean("hasYesClicked") && !jsonObjet.optBoolean("hasNoClicked")) {
							// Setting the flag before persisting means a second tap, or a tap on
							// reject, sees an answer and does nothing.
							jsonObjet.put("hasYesClicked", true);
							
							// The prefix comes from bind time and the JSON from click time;
							// joining them with the marker lets the next bind read the stored flag
							// and disable the buttons.
							message.setUserData(tmpRealTextMsg + "*#json#" + jsonObjet.toString());
							Log.d("Message.UserData.JsonStr.Update", message.getUserData());
							
							//持久化存储
							IMessageSqlManager.updateMsgUserData(message.getMsgId(), message.getUserData());
							
							//发送ACCEPT_CALL_REQUEST
							CCPAppManager.acceptCallRequest(
									jsonObjet.optString("to"),
									message.getForm(),
									jsonObjet.optString("resumeId"),
									jsonObjet.optString("callUser"),
									jsonObjet.optString("callVoIP"),
									jsonObjet.optString("conversationId"));
							
							// The broadcast carries the JSON's from value as enterprise_id, plus
							// resumeId; setPackage keeps it within this app.
							Intent intent = new Intent("com.example.secretchat.intent.ACTION_ACCEPT_CALL_REQUEST");
							intent.setPackage(context.getPackageName());
							intent.putExtra("enterprise_id", jsonObjet.optString("from"));
							intent.putExtra("resume_id", jsonObjet.optString("resumeId"));
							context.sendBroadcast(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			//No button callback
			holder.getRejectBtn().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Like the accept handler, this reads the message's current userData at click
					// time.
					String userData = message.getUserData();
					if (TextUtils.isEmpty(userData) || !userData.contains("*#json#")) {
						return;
					}
					try {
						int idx = userData.indexOf("*#json#");
						String jsonStr = userData.substring(idx+"*#json#".length());
						Log.d("Message.UserData.JsonStr", jsonStr);
						
						JSONObject jsonObjet = new JSONObject(jsonStr);
						String action = jsonObjet.optString("action");
						// This is the same gate as the accept handler, so whichever answer is
						// stored first blocks the other.
						if ("callrequest".equals(action)
								&& jsonObjet.has("to") && jsonObjet.has("callUser") && jsonObjet.has("callVoIP")
								&& !jsonObjet.optBoolean("hasYesClicked") && !jsonObjet.optBoolean("hasNoClicked")) {
							jsonObjet.put("hasNoClicked", true);
							
							message.setUserData(tmpRealTextMsg + "*#json#" + jsonObjet.toString());
							Log.d("Message.UserData.JsonStr.Update", message.getUserData());
							
							//持久化存储
							IMessageSqlManager.updateMsgUserData(message.getMsgId(), message.getUserData());
							
							//发送REJECT_CALL_REQUEST
							CCPAppManager.rejectCallRequest(
									jsonObjet.optString("to"),
									message.getForm(),
									jsonObjet.optString("callUser"),
									jsonObjet.optString("callVoIP"));
							
							// Unlike the accept path, the CCPAppManager call above passes no
							// resumeId or conversationId, while this broadcast carries the same
							// extras as the accept broadcast.
							Intent intent = new Intent("com.example.secretchat.intent.ACTION_REJECT_CALL_REQUEST");
							intent.setPackage(context.getPackageName());
							intent.putExtra("enterprise_id", jsonObjet.optString("from"));
							intent.putExtra("resume_id", jsonObjet.optString("resumeId"));
							context.sendBroadcast(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public int getChatViewType() {
		// The enum ordinal is the view-type number for this row.
		return ChattingRowType.CALL_REQUEST_ROW_RECEIVED.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View v,
			ECMessage message) {
		return false;
	}

}

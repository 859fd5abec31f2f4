/*
 * Renders a received accept-call-request text message with a call button that can be used once
 * within a time window. buildChatView reuses or inflates the row view. buildChattingData splits
 * userData at the "*#json#" marker, reads callUser, callVoIP and the clicked flag, sets the
 * description and lets setupCallBtn enable or disable the button. A click rechecks through
 * setupCallBtn, stores the flag in the shared JSON object, persists the rewritten userData and
 * broadcasts ACTION_CALL_VOIP within the app's package.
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
import com.example.secretchat.storage.IMessageSqlManager;
import com.example.secretchat.ui.chatting.holder.AcceptCallRequestViewHolder;
import com.example.secretchat.ui.chatting.holder.BaseHolder;
import com.example.secretchat.ui.chatting.view.ChattingItemContainer;
import com.yuntongxun.ecsdk.ECMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptCallRequestRxRow extends BaseChattingRow {
	
	public AcceptCallRequestRxRow(int msgRowType) {
		super(msgRowType);
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		// A recycled view is reused only when its holder's type equals this row's type; otherwise
		// a new container and holder are built, so the cast in buildChattingData gets the right
		// class.
		if (convertView == null
				|| ((BaseHolder) convertView.getTag()).getType() != mRowType) {
			convertView = new ChattingItemContainer(inflater,
					R.layout.chatting_item_accept_call_request_from);
			convertView.setTag(new AcceptCallRequestViewHolder(mRowType)
					.initBaseHolder(convertView, true));
		}
		return convertView;
	}
	
	@Override
	public void buildChattingData(final Context context, BaseHolder baseHolder,
			final ECMessage message, int position) {
		
		final AcceptCallRequestViewHolder holder = (AcceptCallRequestViewHolder)baseHolder;
		
		if (message != null && message.getType() == ECMessage.Type.TXT) {
			/**[msgRowType = ACCEPT_CALL_REQUEST_ROW_RECEIVED] Begin**/
			
			String userData = message.getUserData();
			Log.d("Message", "sessionId:" + message.getSessionId() + ", msgId:" + message.getMsgId() + ", userData:" + userData);
			
			String realTextMsg = null;
			boolean hasCallVoIPClicked = false;
			String callUser = null;
			String callVoIP = null;
			
			JSONObject jsonObjet = null;
			// For "Hi*#json#{...}" the marker index is 2, realTextMsg becomes "Hi" and the JSON
			// starts at 2 + 7 = 9; only the first marker counts.
			if (!TextUtils.isEmpty(userData) && userData.contains("*#json#")) {
				try {
					int idx = userData.indexOf("*#json#");
					realTextMsg = userData.substring(0, idx);
					String jsonStr = userData.substring(idx+"*#json#".length());
					jsonObjet = new JSONObject(jsonStr);
					
					// With any other action, callUser and callVoIP stay null and the flag stays
					// false, so the description uses the fallback label and clicks return early.
					String action = jsonObjet.optString("action");
					if ("acceptcallrequest".equals(action)) {
						hasCallVoIPClicked = jsonObjet.optBoolean("hasCallVoIPClicked");
						callUser = jsonObjet.optString("callUser");
						callVoIP = jsonObjet.optString("callVoIP");
					}
				} catch (JSONException e) {
					// A parse failure leaves jsonObjet null, which also makes every click return
					// early.
					e.printStackTrace();
				}
			}
			
			//描述文本
			holder.getDescTextView().setText(context.getString(R.string.accept_call_request_from_text,
					TextUtils.isEmpty(callUser) ? "人才" : callUser));
			//更新回拨按钮
			setupCallBtn(holder, message, hasCallVoIPClicked);
			/**[msgRowType = ACCEPT_CALL_REQUEST_ROW_RECEIVED] End**/
						
			//Callback
			final boolean tmpHasCallVoIPClicked = hasCallVoIPClicked;
			// Final copies let the listener capture this bind's values; a null prefix becomes ""
			// so the rebuilt userData never starts with "null".
			final String tmpCallUser = callUser;
			final String tmpCallVoIP = callVoIP;
			final JSONObject tmpJSONObject = jsonObjet;
			final String tmpRealTextMsg = realTextMsg == null ? "" : realTextMsg;
			// Each bind replaces the listener, so a recycled view acts only on the message bound
			// last.
			holder.getCallBtn().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The time window is checked again at click time because the row can stay on
					// screen past ten minutes, and so is the flag a first tap stores. Missing call
					// data or failed parsing also blocks the call.
					if (!setupCallBtn(holder, message, tmpHasCallVoIPClicked
							|| (tmpJSONObject != null && tmpJSONObject.optBoolean("hasCallVoIPClicked")))
							|| TextUtils.isEmpty(tmpCallUser)
							|| TextUtils.isEmpty(tmpCallVoIP)
							|| tmpJSONObject == null) {
						return;
					}
					try {
						//设置状态
						tmpJSONObject.put("hasCallVoIPClicked", true);
						// Joining the prefix and the updated JSON with the same marker lets later
						// binds read the stored flag; storage is then updated by message id.
						message.setUserData(tmpRealTextMsg + "*#json#" + tmpJSONObject.toString());
						Log.d("Message.UserData.JsonStr.Update", message.getUserData());
						//持久化存储
						IMessageSqlManager.updateMsgUserData(message.getMsgId(), message.getUserData());
						
						//外呼
						Log.d("AcceptCallRequestRxRow",
								"send ACTION_CALL_VOIP broadcast:resumeId>>:" + tmpJSONObject.optString("resumeId"));
						Intent intent = new Intent("com.example.secretchat.intent.ACTION_CALL_VOIP");
						// setPackage keeps the broadcast within this app's receivers.
						intent.setPackage(context.getPackageName());
						intent.putExtra("publisher", tmpJSONObject.optString("from"));
						intent.putExtra("resume_id", tmpJSONObject.optString("resumeId"));
						intent.putExtra("call_user", tmpCallUser);
						intent.putExtra("call_voip", tmpCallVoIP);
						intent.putExtra("conversation_id", tmpJSONObject.optString("conversationId"));
						context.sendBroadcast(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public int getChatViewType() {
		// The enum constant's ordinal is this row's view-type number.
		return ChattingRowType.ACCEPT_CALL_REQUEST_ROW_RECEIVED.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View v,
			ECMessage message) {
		return false;
	}
	
	/**
	 * 更新回拨按钮状态
	 * @param holder
	 * @param message
	 * @param hasCallVoIPClicked
	 * @return 按钮是否可用
	 */
	private boolean setupCallBtn(AcceptCallRequestViewHolder holder, ECMessage message, boolean hasCallVoIPClicked) {
		// Example: a message sent 300000 ms ago gives 300000 and enables the button; 600000 or
		// more, or below -10000, disables it.
		long timeMillisPassed = System.currentTimeMillis() - message.getMsgTime();
		Log.d("setupCallBtn", "timeMillisPassed>>" + timeMillisPassed);
		
		// The button is usable only once, and only within 10 * 60 * 1000 = 600000 ms of the message
		// time. A message time up to 10000 ms ahead of the device clock also counts.
		if (hasCallVoIPClicked || timeMillisPassed < -10000 || timeMillisPassed >= 10 * 60 * 1000) {
			holder.getCallBtn().setEnabled(false);
			holder.getCallBtn().invalidate();
			Log.d("setupCallBtn", "false");
			return false;
		} else {
			holder.getCallBtn().setEnabled(true);
			holder.getCallBtn().invalidate();
			Log.d("setupCallBtn", "true");
			return true;
		}
	}

}

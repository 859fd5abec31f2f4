/*
 * Holds the signed-in chat user and profile in static fields and wraps chat actions: opening the
 * chat screen and sending text messages through the SDK's chat manager. Call request, accept and
 * reject are text messages whose userData is the shown text, then USER_DATA_JSON_MARK, then a JSON
 * object with an action field. Each send stores the message locally, updates its stored state when
 * sending ends, and posts the new unread count on EventBus from the main thread.
 */
package com.example.secretchat.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.core.ClientUser;
import com.example.secretchat.storage.ContactSqlManager;
import com.example.secretchat.storage.IMessageSqlManager;
import com.example.secretchat.ui.chatting.ChattingActivity;
import com.example.secretchat.ui.contact.ECContacts;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 云通讯：当前用户、打开聊天界面、发送消息(文本、通话请求)
 * <br/>通话请求等自定义消息为文本消息，userData为"显示文本*#json#JSON"
 */
public class CCPAppManager {

	private static final String TAG = CCPAppManager.class.getSimpleName();

	/** userData中显示文本与JSON的分隔符 */
	public static final String USER_DATA_JSON_MARK = "*#json#";

	/**
	 * Static state shared by the whole process, set through the setters below and read by
	 * getUserId and sendTextMessage.
	 */
	private static ClientUser mClientUser;
	private static String mMyNickname;
	private static String mMyAvatar;
	private static String mCurrentUserId;

	public static void setClientUser(ClientUser user) {
		mClientUser = user;
	}

	public static ClientUser getClientUser() {
		return mClientUser;
	}

	public static void setMyNickname(String nickname) {
		mMyNickname = nickname;
	}

	public static String getMyNickname() {
		return mMyNickname;
	}

	public static void setMyAvatar(String url) {
		mMyAvatar = url;
	}

	public static String getMyAvatar() {
		return mMyAvatar;
	}

	public static void setCurrentUserId(String userId) {
		mCurrentUserId = userId;
	}

	/**
	 * 当前登录的云通讯账号
	 */
	public static String getUserId() {
		// A set ClientUser takes priority; mCurrentUserId is used only when no ClientUser is set.
		if (mClientUser != null) {
			return mClientUser.getUserId();
		}
		return mCurrentUserId;
	}

	/**
	 * 打开与联系人的聊天界面
	 * @param context
	 * @param recipients 对方账号(手机号)
	 * @param username 对方昵称
	 * @param clearTop 是否清除栈中位于聊天界面之上的界面
	 */
	public static void startChattingAction(Context context, String recipients, String username, boolean clearTop) {
		// A contact row is saved only when a nickname is given.
		if (!TextUtils.isEmpty(username)) {
			ContactSqlManager.insertContact(new ECContacts(recipients, username));
		}
		Intent intent = new Intent(context, ChattingActivity.class);
		intent.putExtra(ChattingActivity.RECIPIENTS, recipients);
		intent.putExtra(ChattingActivity.CONTACT_USER, username);
		if (clearTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// Starting an activity from a context that is not an Activity needs NEW_TASK, or Android
		// throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 企业向求职者发送通话请求
	 * @param from 企业账号
	 * @param to 求职者账号
	 * @param fromUsername 企业名称
	 * @param toUsername 求职者姓名
	 * @param resumeId 简历id
	 * @param resumeCode 简历编号
	 * @param toLabel 对方身份("求职者")
	 * @param callVoIP 求职者联系方式
	 * @param conversationId 联系记录id
	 */
	public static void callRequest(String from, String to, String fromUsername, String toUsername,
			String resumeId, String resumeCode, String toLabel, String callVoIP, String conversationId) {
		JSONObject json = new JSONObject();
		try {
			json.put("action", "callrequest");
			json.put("from", from);
			json.put("to", to);
			json.put("fromUsername", fromUsername);
			json.put("resumeId", resumeId);
			json.put("resumeCode", resumeCode);
			json.put("callUser", toUsername);
			json.put("callVoIP", callVoIP);
			json.put("conversationId", conversationId);
		} catch (JSONException e) {
			// On a JSON error the message is still sent with whatever fields were added before it.
			e.printStackTrace();
		}
		// Uses the sender account when the company name is empty; the name and toLabel fill the
		// string resource's format arguments.
		String text = getString(R.string.chat_call_request_text,
				TextUtils.isEmpty(fromUsername) ? from : fromUsername, toLabel);
		// Example: text "T" and the JSON {"action":"callrequest",...} give userData
		// "T*#json#{"action":"callrequest",...}".
		sendTextMessage(to, text, text + USER_DATA_JSON_MARK + json.toString());
	}

	/**
	 * 求职者同意企业的通话请求
	 * @param from 求职者账号
	 * @param to 企业账号
	 * @param resumeId 简历id
	 * @param callUser 求职者姓名
	 * @param callVoIP 求职者联系方式
	 * @param conversationId 联系记录id
	 */
	public static void acceptCallRequest(String from, String to, String resumeId, String callUser,
			String callVoIP, String conversationId) {
		JSONObject json = new JSONObject();
		try {
			json.put("action", "acceptcallrequest");
			json.put("from", from);
			json.put("to", to);
			json.put("resumeId", resumeId);
			json.put("callUser", callUser);
			json.put("callVoIP", callVoIP);
			json.put("conversationId", conversationId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This resource takes no arguments.
		String text = getString(R.string.chat_accept_call_request_text);
		sendTextMessage(to, text, text + USER_DATA_JSON_MARK + json.toString());
	}

	/**
	 * 求职者拒绝企业的通话请求
	 * @param from 求职者账号
	 * @param to 企业账号
	 * @param callUser 求职者姓名
	 * @param callVoIP 求职者联系方式
	 */
	public static void rejectCallRequest(String from, String to, String callUser, String callVoIP) {
		JSONObject json = new JSONObject();
		try {
			json.put("action", "rejectcallrequest");
			json.put("from", from);
			json.put("to", to);
			json.put("callUser", callUser);
			json.put("callVoIP", callVoIP);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String text = getString(R.string.chat_reject_call_request_text);
		sendTextMessage(to, text, text + USER_DATA_JSON_MARK + json.toString());
	}

	/**
	 * 发送文本消息：先存入本地，再交给云通讯发送
	 * @param to 对方账号
	 * @param text 文本
	 * @param userData 附加数据，可为null
	 */
	public static void sendTextMessage(String to, String text, String userData) {
		// Final so the send callback can use it; the local row and its state updates are both
		// keyed by this account.
		final String owner = getUserId();
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setForm(owner);
		msg.setTo(to);
		// The session id is the recipient, so messages group into one conversation per peer.
		msg.setSessionId(to);
		msg.setDirection(ECMessage.Direction.SEND);
		msg.setNickName(mMyNickname);
		msg.setBody(new ECTextMessageBody(text));
		msg.setUserData(userData);
		// Stored before sending, so the message shows even if sending fails and the callback has a
		// row to update.
		IMessageSqlManager.insertMessage(owner, msg);

		ECChatManager manager = ECDevice.getECChatManager();
		// Without a chat manager the stored message is marked FAILED right away.
		if (manager == null) {
			Log.e(TAG, "send message failed: IM not initialized");
			IMessageSqlManager.updateMsgState(owner, msg.getMsgId(), ECMessage.MessageStatus.FAILED);
		} else {
			manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {
				@Override
				public void onSendMessageComplete(ECError error, ECMessage message) {
					Log.d(TAG, "send message complete:" + error.errorCode + ", msgId:" + message.getMsgId());
					// Saves whatever final status the SDK set on the message.
					IMessageSqlManager.updateMsgState(owner, message.getMsgId(), message.getMsgStatus());
				}
			});
		}
		// Runs right after the message is handed off, not when the send completes.
		notifyMessagesChanged();
	}

	/**
	 * 消息有变化：发送当前账号未读消息数的事件(MessagesEvent 100)
	 */
	public static void notifyMessagesChanged() {
		Runnable post = new Runnable() {
			@Override
			public void run() {
				int unreadCountAll = IMessageSqlManager.qureyAllSessionUnreadCount();
				int unNotify = IMessageSqlManager.getUnNotifyUnreadCount();
				// Subtracts the non-notifying unread count unless it exceeds the total: 10 and 3
				// give 7, while 2 and 5 give 2.
				int count = unreadCountAll >= unNotify ? unreadCountAll - unNotify : unreadCountAll;
				EventBus.getDefault().post(new MessagesEvent<Integer>(MessagesEvent.MSG_UNREAD_COUNT, count));
			}
		};
		// Runs inline on the main thread, otherwise posts there, so the queries and the event
		// always run on the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			post.run();
		} else {
			new Handler(Looper.getMainLooper()).post(post);
		}
	}

	/**
	 * Uses the application context, so no Activity is needed; args fill the resource's format
	 * placeholders.
	 */
	private static String getString(int resId, Object... args) {
		return SecretChatApplication.applicationContext.getString(resId, args);
	}
}

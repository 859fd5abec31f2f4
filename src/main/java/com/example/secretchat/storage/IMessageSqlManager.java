/*
 * Reads and writes chat messages and per-peer session rows, each scoped by an owner account. Most
 * methods use the logged-in user from CCPAppManager as owner. insertMessage and updateMsgState
 * take the owner as an argument, so a receiver can store messages under the account it was created
 * for. Storing a received unread message raises its session's unread_count, setChattingSessionRead
 * clears it, and the sum queries total it. Enum fields are stored as ordinals and restored by
 * indexing values().
 */
package com.example.secretchat.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.secretchat.common.CCPAppManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECTextMessageBody;

import java.util.ArrayList;

/**
 * 消息与会话数据库管理
 * <br/>不带账号参数的方法操作当前登录账号的数据
 */
public class IMessageSqlManager {

	/**
	 * 会话：对方账号、未读数、最后一条消息
	 */
	public static class Session {
		public String sessionId;
		public int unreadCount;
		public String text;
		/**
		 * Time of the session's newest message, as read from server_time.
		 */
		public long dateTime;
	}

	private static SQLiteDatabase db() {
		return ChatDatabaseHelper.getInstance().getWritableDatabase();
	}

	private static String owner() {
		String userId = CCPAppManager.getUserId();
		// With no logged-in user, the empty string is used as owner instead of null.
		return userId == null ? "" : userId;
	}

	/**
	 * 保存一条消息并更新其会话；收到的未读消息计入会话未读数
	 * @param owner 消息所属账号
	 * @param msg 消息
	 * @return 行id
	 */
	public static long insertMessage(String owner, ECMessage msg) {
		SQLiteDatabase db = db();
		// Only a received message that is not yet marked read counts as unread. Sent messages are
		// stored as read.
		boolean unread = msg.getDirection() == ECMessage.Direction.RECEIVE && !msg.isRead();
		long rowId;
		// The message row and the session update commit together, or neither is kept if a
		// statement throws.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("owner", owner);
			values.put("msgid", msg.getMsgId());
			values.put("sid", msg.getSessionId());
			values.put("sender", msg.getForm());
			values.put("receiver", msg.getTo());
			values.put("nickname", msg.getNickName());
			// Type, direction and status are stored as ordinals, and queryMessages maps them back
			// with values()[n]. Rows already written depend on the enum order staying the same.
			values.put("msg_type", msg.getType().ordinal());
			values.put("box_type", msg.getDirection().ordinal());
			values.put("state", msg.getMsgStatus().ordinal());
			// Only text bodies have their content stored. For any other body the text column stays
			// null.
			if (msg.getBody() instanceof ECTextMessageBody) {
				values.put("text", ((ECTextMessageBody) msg.getBody()).getMessage());
			}
			values.put("userdata", msg.getUserData());
			values.put("server_time", msg.getMsgTime());
			values.put("is_read", unread ? 0 : 1);
			rowId = db.insert(ChatDatabaseHelper.TABLE_MESSAGE, null, values);

			// Creates the session row for this owner and peer on the first message. INSERT OR
			// IGNORE leaves an existing row and its counter untouched.
			db.execSQL("INSERT OR IGNORE INTO " + ChatDatabaseHelper.TABLE_SESSION
					+ " (owner, sid) VALUES (?, ?)", new Object[] { owner, msg.getSessionId() });
			// For example, three unread messages from one peer leave unread_count at 3 until
			// setChattingSessionRead resets it.
			if (unread) {
				db.execSQL("UPDATE " + ChatDatabaseHelper.TABLE_SESSION
						+ " SET unread_count = unread_count + 1 WHERE owner = ? AND sid = ?",
						new Object[] { owner, msg.getSessionId() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return rowId;
	}

	/**
	 * 更新消息的userData(通话请求的处理状态)
	 * @param msgId 消息id
	 * @param userData
	 */
	public static void updateMsgUserData(String msgId, String userData) {
		ContentValues values = new ContentValues();
		values.put("userdata", userData);
		// Matching on owner as well as msgid leaves another account's row with the same message id
		// alone.
		db().update(ChatDatabaseHelper.TABLE_MESSAGE, values, "owner = ? AND msgid = ?",
				new String[] { owner(), msgId });
	}

	/**
	 * 更新消息的发送状态
	 */
	public static void updateMsgState(String owner, String msgId, ECMessage.MessageStatus state) {
		ContentValues values = new ContentValues();
		values.put("state", state.ordinal());
		db().update(ChatDatabaseHelper.TABLE_MESSAGE, values, "owner = ? AND msgid = ?",
				new String[] { owner, msgId });
	}

	/**
	 * 会话中的全部消息，按时间先后
	 * @param sessionId 对方账号
	 */
	public static ArrayList<ECMessage> queryMessages(String sessionId) {
		ArrayList<ECMessage> messages = new ArrayList<ECMessage>();
		// Ordered by server_time, with the autoincrement _id breaking ties so messages with equal
		// times stay in insertion order.
		Cursor cursor = db().rawQuery("SELECT msgid, sid, sender, receiver, nickname, msg_type, box_type, state, "
				+ "text, userdata, server_time, is_read FROM " + ChatDatabaseHelper.TABLE_MESSAGE
				+ " WHERE owner = ? AND sid = ? ORDER BY server_time, _id",
				new String[] { owner(), sessionId });
		try {
			while (cursor.moveToNext()) {
				ECMessage msg = ECMessage.createECMessage(ECMessage.Type.values()[cursor.getInt(5)]);
				msg.setMsgId(cursor.getString(0));
				msg.setSessionId(cursor.getString(1));
				msg.setForm(cursor.getString(2));
				msg.setTo(cursor.getString(3));
				msg.setNickName(cursor.getString(4));
				msg.setDirection(ECMessage.Direction.values()[cursor.getInt(6)]);
				msg.setMsgStatus(ECMessage.MessageStatus.values()[cursor.getInt(7)]);
				// Every restored message gets a text body built from the text column, which is
				// null for non-text messages.
				msg.setBody(new ECTextMessageBody(cursor.getString(8)));
				msg.setUserData(cursor.getString(9));
				msg.setMsgTime(cursor.getLong(10));
				msg.setRead(cursor.getInt(11) == 1);
				messages.add(msg);
			}
		} finally {
			cursor.close();
		}
		return messages;
	}

	/**
	 * 全部会话，最近的在前
	 */
	public static ArrayList<Session> querySessions() {
		ArrayList<Session> sessions = new ArrayList<Session>();
		// For each session, the correlated subquery picks the newest message by server_time, then
		// _id. The LEFT JOIN keeps a session that has no messages, with null text and time.
		Cursor cursor = db().rawQuery("SELECT s.sid, s.unread_count, m.text, m.server_time FROM "
				+ ChatDatabaseHelper.TABLE_SESSION + " s LEFT JOIN " + ChatDatabaseHelper.TABLE_MESSAGE
				+ " m ON m._id = (SELECT _id FROM " + ChatDatabaseHelper.TABLE_MESSAGE
				+ " WHERE owner = s.owner AND sid = s.sid ORDER BY server_time DESC, _id DESC LIMIT 1)"
				+ " WHERE s.owner = ? ORDER BY m.server_time DESC",
				new String[] { owner() });
		try {
			while (cursor.moveToNext()) {
				Session session = new Session();
				session.sessionId = cursor.getString(0);
				session.unreadCount = cursor.getInt(1);
				session.text = cursor.getString(2);
				session.dateTime = cursor.getLong(3);
				sessions.add(session);
			}
		} finally {
			cursor.close();
		}
		return sessions;
	}

	/**
	 * 会话置为已读
	 * @param sessionId 对方账号
	 * @return 清除的未读数
	 */
	public static int setChattingSessionRead(String sessionId) {
		SQLiteDatabase db = db();
		// The counter is read first so the amount cleared can be returned.
		int unread = 0;
		Cursor cursor = db.rawQuery("SELECT unread_count FROM " + ChatDatabaseHelper.TABLE_SESSION
				+ " WHERE owner = ? AND sid = ?", new String[] { owner(), sessionId });
		try {
			if (cursor.moveToFirst()) {
				unread = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		// If the counter is already 0, nothing is written and 0 is returned.
		if (unread > 0) {
			db.execSQL("UPDATE " + ChatDatabaseHelper.TABLE_SESSION
					+ " SET unread_count = 0 WHERE owner = ? AND sid = ?", new Object[] { owner(), sessionId });
			db.execSQL("UPDATE " + ChatDatabaseHelper.TABLE_MESSAGE
					+ " SET is_read = 1 WHERE owner = ? AND sid = ?", new Object[] { owner(), sessionId });
		}
		return unread;
	}

	/**
	 * 所有会话的未读消息总数
	 */
	public static int qureyAllSessionUnreadCount() {
		return sumUnread("SELECT SUM(unread_count) FROM " + ChatDatabaseHelper.TABLE_SESSION + " WHERE owner = ?");
	}

	/**
	 * 关闭了消息提醒的会话的未读消息数
	 */
	public static int getUnNotifyUnreadCount() {
		return sumUnread("SELECT SUM(unread_count) FROM " + ChatDatabaseHelper.TABLE_SESSION
				+ " WHERE owner = ? AND notify = 0");
	}

	private static int sumUnread(String sql) {
		Cursor cursor = db().rawQuery(sql, new String[] { owner() });
		try {
			// An aggregate query returns exactly one row, whose SUM is NULL when the owner has no
			// matching sessions.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
}

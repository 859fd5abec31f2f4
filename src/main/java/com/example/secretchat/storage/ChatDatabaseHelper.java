/*
 * Opens one SQLite database that holds contacts, chat messages and per-account sessions.
 * getInstance returns a helper tied to the current application context. onCreate creates all three
 * tables when the database file is first made. Message and session rows both carry an owner
 * column, so the data of different accounts on the device stays apart.
 */
package com.example.secretchat.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.secretchat.SecretChatApplication;

/**
 * 即时通讯本地数据库：联系人、消息、会话
 * <br/>消息与会话按所属账号(owner)区分，同一设备上登录过的账号各自保存
 */
public class ChatDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "secretchat_im.db";
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_CONTACTS = "contacts";
	public static final String TABLE_MESSAGE = "im_message";
	public static final String TABLE_SESSION = "im_session";

	private static ChatDatabaseHelper sInstance;
	/**
	 * The context the cached helper was built with. getInstance compares it with the current
	 * application context.
	 */
	private static Context sContext;

	private ChatDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 当前应用的数据库；应用重新创建后随之重建
	 */
	public static synchronized ChatDatabaseHelper getInstance() {
		Context context = SecretChatApplication.applicationContext;
		// A new helper is built when none exists yet or when the application context differs from
		// the one used last time. Otherwise the cached helper is reused.
		if (sInstance == null || sContext != context) {
			sContext = context;
			sInstance = new ChatDatabaseHelper(context);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS + " ("
				+ "contact_id TEXT PRIMARY KEY, "
				+ "username TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "owner TEXT, "
				+ "msgid TEXT, "
				+ "sid TEXT, "
				+ "sender TEXT, "
				+ "receiver TEXT, "
				+ "nickname TEXT, "
				+ "msg_type INTEGER, "
				+ "box_type INTEGER, "
				+ "state INTEGER, "
				+ "text TEXT, "
				+ "userdata TEXT, "
				+ "server_time INTEGER, "
				+ "is_read INTEGER DEFAULT 0)");
		// The composite key (owner, sid) allows at most one session row per account and peer.
		// IMessageSqlManager's INSERT OR IGNORE depends on this key.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SESSION + " ("
				+ "owner TEXT, "
				+ "sid TEXT, "
				+ "unread_count INTEGER DEFAULT 0, "
				+ "notify INTEGER DEFAULT 1, "
				+ "PRIMARY KEY (owner, sid))");
	}

	/**
	 * Does nothing, so raising DATABASE_VERSION by itself leaves existing tables as they were.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

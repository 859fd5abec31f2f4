/*
 * Saves contacts to the contacts table, keyed by contact id, and reads them back as ECContacts.
 * Each single insert also puts the contact into ContactsCache, so the cache sees every contact
 * saved through this class. insertContacts wraps many single inserts in one transaction.
 */
package com.example.secretchat.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.example.secretchat.core.ContactsCache;
import com.example.secretchat.ui.contact.ECContacts;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人数据库管理
 */
public class ContactSqlManager {

	/**
	 * 批量保存联系人
	 * @param contacts
	 */
	public static void insertContacts(List<ECContacts> contacts) {
		if (contacts == null) {
			return;
		}
		SQLiteDatabase db = ChatDatabaseHelper.getInstance().getWritableDatabase();
		// Each insertContact gets its database from the same helper, so its writes join this
		// transaction. If one throws, endTransaction runs without setTransactionSuccessful and the
		// whole batch is rolled back.
		db.beginTransaction();
		try {
			for (ECContacts contact : contacts) {
				insertContact(contact);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 保存联系人，已存在则更新昵称
	 * @param contact
	 */
	public static void insertContact(ECContacts contact) {
		// A contact without an id is skipped, because contact_id is the primary key.
		if (contact == null || TextUtils.isEmpty(contact.getContactid())) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("contact_id", contact.getContactid());
		values.put("username", contact.getNickname());
		// CONFLICT_REPLACE overwrites an existing row with the same contact_id, so saving a known
		// contact updates its nickname.
		ChatDatabaseHelper.getInstance().getWritableDatabase().insertWithOnConflict(
				ChatDatabaseHelper.TABLE_CONTACTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		ContactsCache.getInstance().put(contact);
	}

	/**
	 * 查询联系人
	 * @param contactId 账号
	 * @return 不存在时为null
	 */
	public static ECContacts getContact(String contactId) {
		Cursor cursor = ChatDatabaseHelper.getInstance().getReadableDatabase().query(
				ChatDatabaseHelper.TABLE_CONTACTS, new String[] { "contact_id", "username" },
				"contact_id = ?", new String[] { contactId }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				// Column indexes follow the projection: 0 is contact_id and 1 is username.
				return new ECContacts(cursor.getString(0), cursor.getString(1));
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 全部联系人
	 */
	public static ArrayList<ECContacts> getContacts() {
		ArrayList<ECContacts> contacts = new ArrayList<ECContacts>();
		Cursor cursor = ChatDatabaseHelper.getInstance().getReadableDatabase().query(
				ChatDatabaseHelper.TABLE_CONTACTS, new String[] { "contact_id", "username" },
				null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				contacts.add(new ECContacts(cursor.getString(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return contacts;
	}
}

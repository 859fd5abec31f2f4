/*
 * Reads phone contacts from the Android contacts provider, merging phone rows by contact id.
 * converContacts can then flatten that result into one entry per non-empty phone number, with the
 * number as the entry's id.
 */
package com.example.secretchat.ui.contact;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.core.Phone;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 联系人逻辑：读取手机通讯录
 */
public class ContactLogic {

	private static final String TAG = ContactLogic.class.getSimpleName();

	/**
	 * 读取手机通讯录中的联系人及其号码
	 * @return 联系人列表
	 */
	public static ArrayList<ECContacts> initContacts() {
		// An insertion-ordered map keyed by contact id merges the several phone rows of one
		// contact and keeps the provider's row order.
		LinkedHashMap<Long, ECContacts> contacts = new LinkedHashMap<Long, ECContacts>();
		Cursor cursor = null;
		try {
			cursor = SecretChatApplication.applicationContext.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone._ID,
							ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				// Column indexes follow the projection order: 0 row id, 1 raw contact id, 2
				// contact id, 3 display name, 4 phone type, 5 number.
				long contactId = cursor.getLong(2);
				ECContacts contact = contacts.get(contactId);
				if (contact == null) {
					// The display name comes from the first row seen for this contact.
					contact = new ECContacts(String.valueOf(contactId), cursor.getString(3));
					contacts.put(contactId, contact);
				}
				contact.addPhone(new Phone(cursor.getLong(1), cursor.getLong(0), cursor.getInt(4), cursor.getString(5)));
			}
		} catch (SecurityException e) {
			// 没有读取通讯录的权限
			Log.e(TAG, "read contacts failed:" + e.getMessage());
		} finally {
			// The cursor is closed on every path, including after a permission failure, and the
			// contacts read so far are returned.
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ArrayList<ECContacts>(contacts.values());
	}

	/**
	 * 转换为以手机号为账号的联系人，每个号码一个
	 * @param contacts 通讯录联系人
	 * @return
	 */
	public static ArrayList<ECContacts> converContacts(ArrayList<ECContacts> contacts) {
		ArrayList<ECContacts> result = new ArrayList<ECContacts>();
		// Null input gives an empty list, not null.
		if (contacts == null) {
			return result;
		}
		for (ECContacts contact : contacts) {
			for (Phone phone : contact.getPhoneList()) {
				// Null or empty numbers are skipped: a contact with two numbers gives two entries
				// that share its nickname, and one with no numbers gives none.
				if (!TextUtils.isEmpty(phone.getPhoneNum())) {
					result.add(new ECContacts(phone.getPhoneNum(), contact.getNickname()));
				}
			}
		}
		return result;
	}
}

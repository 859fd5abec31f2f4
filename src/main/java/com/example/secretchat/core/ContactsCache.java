/*
 * Process-wide, lazily created cache of contacts keyed by account id and backed by
 * ContactSqlManager. load replaces the whole map from the database, put adds one entry, and
 * getContact falls back to a database lookup on a miss and caches any hit. Every method locks the
 * instance.
 */
package com.example.secretchat.core;

import com.example.secretchat.storage.ContactSqlManager;
import com.example.secretchat.ui.contact.ECContacts;

import java.util.HashMap;

/**
 * 联系人缓存：账号到联系人
 */
public class ContactsCache {

	private static ContactsCache sInstance;

	private HashMap<String, ECContacts> mContacts = new HashMap<String, ECContacts>();

	public static synchronized ContactsCache getInstance() {
		if (sInstance == null) {
			sInstance = new ContactsCache();
		}
		return sInstance;
	}

	/**
	 * 从数据库加载全部联系人
	 */
	public synchronized void load() {
		// Filled into a fresh map and swapped in, so contacts deleted from the database also leave
		// the cache.
		HashMap<String, ECContacts> contacts = new HashMap<String, ECContacts>();
		for (ECContacts contact : ContactSqlManager.getContacts()) {
			// If an id appears twice, the last row read wins.
			contacts.put(contact.getContactid(), contact);
		}
		mContacts = contacts;
	}

	public synchronized void put(ECContacts contact) {
		mContacts.put(contact.getContactid(), contact);
	}

	/**
	 * @param contactId 账号
	 * @return 缓存中没有时查询数据库，仍没有为null
	 */
	public synchronized ECContacts getContact(String contactId) {
		ECContacts contact = mContacts.get(contactId);
		if (contact == null) {
			contact = ContactSqlManager.getContact(contactId);
			// Misses are not cached, so an unknown id queries the database each time.
			if (contact != null) {
				mContacts.put(contactId, contact);
			}
		}
		return contact;
	}
}

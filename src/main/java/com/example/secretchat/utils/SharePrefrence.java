/*
 * Reads and writes booleans in any named private preferences file through the application context
 * held by SecretChatApplication, so callers need no context of their own.
 */
package com.example.secretchat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.secretchat.SecretChatApplication;

/**
 * 按文件名读写SharedPreferences
 */
public class SharePrefrence {

	/**
	 * Requires SecretChatApplication.applicationContext to be set before any call; each call looks
	 * the file up by name again.
	 */
	private static SharedPreferences getPreferences(String prefFile) {
		return SecretChatApplication.applicationContext.getSharedPreferences(
				prefFile, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanValue(String prefFile, String key,
			boolean defValue) {
		return getPreferences(prefFile).getBoolean(key, defValue);
	}

	public static void setBooleanValue(String prefFile, String key,
			boolean value) {
		// commit() is synchronous, so the value is stored before this returns.
		getPreferences(prefFile).edit().putBoolean(key, value).commit();
	}
}

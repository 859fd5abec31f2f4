/*
 * Reads and writes the app's private SharedPreferences file. savePreference checks the value
 * against the setting's default type, writes strings or booleans under the setting's key, then
 * commits or applies the change.
 */
package com.example.secretchat.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.secretchat.SecretChatApplication;

import java.io.InvalidClassException;

/**
 * 云通讯相关的偏好设置
 */
public class ECPreferences {

	public static final String PREFERENCES_NAME = "com.example.secretchat_preferences";

	public static SharedPreferences getSharedPreferences() {
		return SecretChatApplication.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存设置项
	 * @param pref 设置项
	 * @param value 值，类型须与设置项默认值一致
	 * @param commit true立即写入，否则异步写入
	 * @throws InvalidClassException 值类型与设置项不符
	 */
	public static void savePreference(ECPreferenceSettings pref, Object value, boolean commit) throws InvalidClassException {
		// The default's class is the rule: SETTINGS_REGIST_AUTO has a String default, so only
		// strings pass, and null always throws.
		if (value == null || !pref.getDefaultValue().getClass().isInstance(value)) {
			throw new InvalidClassException("The type of the value does not match " + pref.getId());
		}
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		if (value instanceof String) {
			editor.putString(pref.getId(), (String) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(pref.getId(), (Boolean) value);
		}
		// commit writes synchronously before returning; apply writes to disk in the background.
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}
}

/*
 * Enum of preference keys, each paired with a default value whose runtime type ECPreferences
 * checks before saving a value.
 */
package com.example.secretchat.common.utils;

/**
 * 偏好设置项：键与默认值
 */
public enum ECPreferenceSettings {

	/** 自动登录的账号信息(ClientUser) */
	SETTINGS_REGIST_AUTO("com.example.secretchat_account", "");

	private final String mId;
	/**
	 * Object, so the default can be any type; its class becomes the type rule for saving.
	 */
	private final Object mDefaultValue;

	ECPreferenceSettings(String id, Object defaultValue) {
		mId = id;
		mDefaultValue = defaultValue;
	}

	public String getId() {
		return mId;
	}

	public Object getDefaultValue() {
		return mDefaultValue;
	}
}

/*
 * Supplies the chat SDK app key and token strings through static getters.
 */
package com.example.secretchat.common.utils;

/**
 * 云通讯账号配置
 */
public class FileAccessor {

	/** 云通讯应用appKey */
	private static final String APP_KEY = "secretchat_im_appkey";
	/** 云通讯应用token */
	private static final String APP_TOKEN = "secretchat_im_apptoken";

	public static String getAppKey() {
		return APP_KEY;
	}

	public static String getAppToken() {
		return APP_TOKEN;
	}
}

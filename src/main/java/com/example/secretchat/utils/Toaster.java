/*
 * Shows short or long toasts, either with a caller's context or with the application context
 * stored on SecretChatApplication, which lets code without an activity at hand show a message.
 */
package com.example.secretchat.utils;

import android.content.Context;
import android.widget.Toast;

import com.example.secretchat.SecretChatApplication;

/**
 * Toast工具类
 */
public class Toaster {

	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 使用应用的Context显示
	 */
	public static void toast(String msg) {
		// Requires SecretChatApplication.applicationContext to be set before use.
		showShort(SecretChatApplication.applicationContext, msg);
	}

	public static void toastLong(String msg) {
		showLong(SecretChatApplication.applicationContext, msg);
	}
}

/*
 * Shows a short toast with the application context, so callers need no Activity.
 */
package com.example.secretchat.common.utils;

import android.widget.Toast;

import com.example.secretchat.SecretChatApplication;

/**
 * Toast提示
 */
public class ToastUtil {

	public static void showMessage(String msg) {
		Toast.makeText(SecretChatApplication.applicationContext, msg, Toast.LENGTH_SHORT).show();
	}
}

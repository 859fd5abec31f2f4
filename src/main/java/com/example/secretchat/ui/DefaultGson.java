/*
 * Hands out one lazily created Gson instance shared by callers.
 */
package com.example.secretchat.ui;

import com.google.gson.Gson;

/**
 * 应用统一使用的Gson
 */
public class DefaultGson {

	private static Gson sGson;

	public static Gson get() {
		if (sGson == null) {
			sGson = new Gson();
		}
		return sGson;
	}

}

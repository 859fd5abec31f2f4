/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: its log
 * helper, which writes to the platform log.
 */
package com.umeng.socialize.utils;

/**
 * Writes to android.util.Log.
 */
public class Log {

	private Log() {
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}

/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api), which no registry serves: there is no
 * push service behind it, so it keeps the push state and the alias of this process and delivers
 * no push.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

/**
 * Push start, stop and resume, and the alias and tags of this device. init may be called more than
 * once; stop and resume may be called from any thread.
 */
public class JPushInterface {

	private static final String TAG = "JPushInterface";

	private static boolean sDebugMode = false;
	private static boolean sInited = false;
	private static volatile boolean sStopped = false;
	private static String sAlias;
	private static Set<String> sTags;

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	/** 初始化推送，重复调用无影响 */
	public static synchronized void init(Context context) {
		if (sInited) {
			return;
		}
		sInited = true;
		if (sDebugMode) {
			Log.d(TAG, "init");
		}
	}

	/** 停止推送 */
	public static void stopPush(Context context) {
		sStopped = true;
		if (sDebugMode) {
			Log.d(TAG, "stopPush");
		}
	}

	/** 恢复推送 */
	public static void resumePush(Context context) {
		sStopped = false;
		if (sDebugMode) {
			Log.d(TAG, "resumePush");
		}
	}

	public static boolean isPushStopped(Context context) {
		return sStopped;
	}

	/**
	 * Sets the alias and the tags of this device (null leaves that one unchanged) and answers the
	 * callback at once with code 0 and the alias and tags given.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			if (alias != null) {
				sAlias = alias;
			}
			if (tags != null) {
				sTags = tags;
			}
		}
		if (sDebugMode) {
			Log.d(TAG, "setAliasAndTags alias=" + sAlias + " tags=" + sTags);
		}
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}

/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which no registry serves: there is no
 * update service behind it, so every check finds no update and shows nothing.
 */
package com.umeng.update;

import android.content.Context;

/**
 * The automatic update check. It always finds no newer version; the app's own version check is
 * unaffected.
 */
public class UmengUpdateAgent {

	private UmengUpdateAgent() {
	}

	/** 检查更新：没有新版本，不提示 */
	public static void update(Context context) {
	}
}

/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), which no registry serves: the app
 * reports its sessions and pages here and nothing reads them back, so nothing is collected or sent.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Session and page statistics, and the online parameters; all of them are accepted and dropped.
 */
public class MobclickAgent {

	private MobclickAgent() {
	}

	/** 页面（Activity）进入前台 */
	public static void onResume(Context context) {
	}

	/** 页面（Activity）离开前台 */
	public static void onPause(Context context) {
	}

	/** 页面（Fragment）开始 */
	public static void onPageStart(String pageName) {
	}

	/** 页面（Fragment）结束 */
	public static void onPageEnd(String pageName) {
	}

	/** 更新在线参数：没有在线参数服务，保持本地默认值 */
	public static void updateOnlineConfig(Context context) {
	}
}

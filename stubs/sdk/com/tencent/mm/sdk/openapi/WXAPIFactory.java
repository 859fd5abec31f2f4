/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: makes the API
 * objects.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes {@link IWXAPI} objects.
 */
public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiImpl(context, appId);
	}
}

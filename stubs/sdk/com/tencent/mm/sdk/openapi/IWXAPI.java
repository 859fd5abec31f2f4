/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: the API the app talks
 * to WeChat through.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Made by {@link WXAPIFactory}.
 */
public interface IWXAPI {

	/** 将应用注册到微信 */
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** 微信支持的 API 版本 */
	int getWXAppSupportAPI();

	/**
	 * Sends a request. Its response arrives in the app's entry activity
	 * (&lt;package&gt;.wxapi.WXEntryActivity, or WXPayEntryActivity for payments), which passes its
	 * intent to {@link #handleIntent}.
	 * 
	 * @return true if the request was sent
	 */
	boolean sendReq(BaseReq req);

	/**
	 * Hands the response an entry activity's intent carries to the handler.
	 * 
	 * @return true if the intent carried one
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

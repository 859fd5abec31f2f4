/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: the request and
 * response types.
 */
package com.tencent.mm.sdk.constants;

/**
 * Types of the requests and responses exchanged with WeChat.
 */
public final class ConstantsAPI {

	/** 授权登录 */
	public static final int COMMAND_SENDAUTH = 1;
	/** 微信支付 */
	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}

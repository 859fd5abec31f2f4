/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: the base of the
 * requests sent to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request to WeChat; {@link #getType()} tells which.
 */
public abstract class BaseReq {

	/** 请求的标识，原样带回响应 */
	public String transaction;
	public String openId;

	public abstract int getType();
}

/*
 * Callbacks for one JSON request: success with any payload, plus separate hooks for parameter
 * errors and authentication failures carrying ErrorData.
 */
package com.example.secretchat.interfaces;

import com.example.secretchat.entity.JsonRet;

public interface SecretChatJsonInterface<RightData, ErrorData> {

	/**
	 * 请求数据成功，返回Ret集合
	 */
	public void onRequestSuccess(JsonRet<?> jsonRet);

	/** 处理参数错误的 */
	public void onParamsError(JsonRet<ErrorData> jsonRet);

	/** 处理认证失败 */
	public void onAuthFaild(JsonRet<ErrorData> jsonRet);

}

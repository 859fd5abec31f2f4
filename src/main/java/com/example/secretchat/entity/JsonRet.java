/*
 * Generic envelope with a boxed code, a message and a typed payload, all three read-only.
 */
package com.example.secretchat.entity;

/**
 * 服务器返回数据的统一包装: {"code":..,"message":..,"data":..}
 * code 为 0 表示成功, data 的类型由调用处的 TypeToken 决定
 */
public class JsonRet<T> {

	/**
	 * A missing code is null, and comparing it with == 0 would throw on unboxing.
	 */
	private Integer code;
	private String message;
	private T data;

	public Integer getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}

	@Override
	public String toString() {
		return "JsonRet [code=" + code + ", message=" + message + ", data="
				+ data + "]";
	}

}

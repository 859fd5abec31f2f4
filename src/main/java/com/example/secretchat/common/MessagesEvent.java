/*
 * Generic EventBus payload pairing an int type code with typed data; CCPAppManager posts type 100
 * carrying the unread count.
 */
package com.example.secretchat.common;

/**
 * EventBus事件：message为事件类型，data为数据
 * <br/>100：未读消息数(Integer)
 */
public class MessagesEvent<T> {

	/** 未读消息数变化 */
	public static final int MSG_UNREAD_COUNT = 100;

	private int message;
	private T data;

	public MessagesEvent(int message, T data) {
		this.message = message;
		this.data = data;
	}

	public int getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}

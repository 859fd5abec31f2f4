package com.example.secretchat.ui.chatting.model;

/**
 * 聊天行类型，ordinal()为列表的viewType
 */
public enum ChattingRowType {
	/** 收到的通话请求 */
	CALL_REQUEST_ROW_RECEIVED,
	/** 收到的同意通话 */
	ACCEPT_CALL_REQUEST_ROW_RECEIVED,
	/** 收到的拒绝通话 */
	REJECT_CALL_REQUEST_ROW_RECEIVED,
	/** 发出的拒绝通话 */
	REJECT_CALL_REQUEST_ROW_TRANSMIT,
	/** 收到的文本 */
	TEXT_ROW_RECEIVED,
	/** 发出的文本 */
	TEXT_ROW_TRANSMIT
}

/*
 * Stands in for the Yuntongxun IM cloud SDK (com.yuntongxun.ecsdk), which no registry serves.
 */
package com.yuntongxun.ecsdk;

import java.util.UUID;

/**
 * One IM message. getForm() (sic) is the sender's user id; a received message's session is its
 * sender, a sent message's session its receiver.
 */
public class ECMessage {

	public enum Type {
		NONE, TXT
	}

	public enum Direction {
		SEND, RECEIVE
	}

	public enum MessageStatus {
		SENDING, SUCCESS, FAILED, RECEIVE
	}

	private Type type;
	private Direction direction = Direction.SEND;
	private MessageStatus msgStatus = MessageStatus.SENDING;
	private String msgId;
	private String form;
	private String to;
	private String sessionId;
	private String nickName;
	private String userData;
	private long msgTime;
	private boolean read;
	private ECMessageBody body;

	public static ECMessage createECMessage(Type type) {
		ECMessage message = new ECMessage();
		message.type = type;
		message.msgId = UUID.randomUUID().toString();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	/** The copy the receiver gets: same id, time, sender and content. */
	ECMessage copyForReceiver() {
		ECMessage message = new ECMessage();
		message.type = type;
		message.msgId = msgId;
		message.form = form;
		message.to = to;
		message.sessionId = form;
		message.nickName = nickName;
		message.userData = userData;
		message.msgTime = msgTime;
		message.body = body;
		message.direction = Direction.RECEIVE;
		message.msgStatus = MessageStatus.RECEIVE;
		return message;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public MessageStatus getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(MessageStatus msgStatus) {
		this.msgStatus = msgStatus;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public ECMessageBody getBody() {
		return body;
	}

	public void setBody(ECMessageBody body) {
		this.body = body;
	}
}

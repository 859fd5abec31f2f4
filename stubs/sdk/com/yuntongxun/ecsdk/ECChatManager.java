/*
 * Stands in for the Yuntongxun IM cloud SDK (com.yuntongxun.ecsdk), which no registry serves.
 */
package com.yuntongxun.ecsdk;

/**
 * Sends messages for the logged-in user.
 */
public class ECChatManager {

	public interface OnSendMessageListener {
		void onSendMessageComplete(ECError error, ECMessage message);
	}

	ECChatManager() {
	}

	/**
	 * Sends the message from the logged-in user to its receiver; the message gets its id, sender,
	 * time and session here, and the listener hears the result.
	 */
	public void sendMessage(ECMessage message, OnSendMessageListener listener) {
		ECError error;
		String userId = ECDevice.getLoginUserId();
		if (userId == null) {
			message.setMsgStatus(ECMessage.MessageStatus.FAILED);
			error = new ECError(171139, "not logged in");
		} else if (message.getTo() == null || message.getTo().length() == 0) {
			message.setMsgStatus(ECMessage.MessageStatus.FAILED);
			error = new ECError(170003, "no receiver");
		} else {
			message.setForm(userId);
			message.setSessionId(message.getTo());
			message.setDirection(ECMessage.Direction.SEND);
			message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
			MessageRelay.send(message);
			error = new ECError(ECError.SUCCESS, "");
		}
		if (listener != null) {
			listener.onSendMessageComplete(error, message);
		}
	}
}

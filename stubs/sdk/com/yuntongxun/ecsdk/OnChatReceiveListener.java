/*
 * Stands in for the Yuntongxun IM cloud SDK (com.yuntongxun.ecsdk), which no registry serves.
 */
package com.yuntongxun.ecsdk;

/**
 * Receives the messages sent to the logged-in user.
 */
public interface OnChatReceiveListener {

	void onReceivedMessage(ECMessage msg);
}

/*
 * Stands in for the Yuntongxun IM cloud SDK (com.yuntongxun.ecsdk), which no registry serves.
 */
package com.yuntongxun.ecsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM service of this replacement, kept in memory: it delivers each message to the receive
 * listener of the receiver's logged-in device, or keeps it until that user logs in. Several users
 * may be logged in at once in one process, each with its own listener.
 */
final class MessageRelay {

	private static final Map<String, OnChatReceiveListener> sDevices = new HashMap<String, OnChatReceiveListener>();
	private static final Map<String, List<ECMessage>> sOffline = new HashMap<String, List<ECMessage>>();

	private MessageRelay() {
	}

	/** Registers the user's device and hands it the messages kept while it was away. */
	static void online(String userId, OnChatReceiveListener listener) {
		List<ECMessage> pending;
		synchronized (MessageRelay.class) {
			if (listener == null) {
				sDevices.remove(userId);
				return;
			}
			sDevices.put(userId, listener);
			pending = sOffline.remove(userId);
		}
		if (pending != null) {
			for (ECMessage message : pending) {
				listener.onReceivedMessage(message);
			}
		}
	}

	/** Forgets every device and kept message: the relay lives as long as its process. */
	static synchronized void clear() {
		sDevices.clear();
		sOffline.clear();
	}

	static synchronized void offline(String userId) {
		sDevices.remove(userId);
	}

	static void send(ECMessage message) {
		ECMessage received = message.copyForReceiver();
		OnChatReceiveListener listener;
		synchronized (MessageRelay.class) {
			listener = sDevices.get(message.getTo());
			if (listener == null) {
				List<ECMessage> pending = sOffline.get(message.getTo());
				if (pending == null) {
					pending = new ArrayList<ECMessage>();
					sOffline.put(message.getTo(), pending);
				}
				pending.add(received);
				return;
			}
		}
		listener.onReceivedMessage(received);
	}
}

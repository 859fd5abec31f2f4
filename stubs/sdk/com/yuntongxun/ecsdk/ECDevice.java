/*
 * Stands in for the Yuntongxun IM cloud SDK (com.yuntongxun.ecsdk), which no registry serves.
 */
package com.yuntongxun.ecsdk;

import android.content.Context;

/**
 * The device's connection to the IM service: initial, login with a connect-state callback,
 * logout, unInitial. The service itself is a relay in this process (MessageRelay).
 */
public class ECDevice {

	public enum ECConnectState {
		CONNECTING, CONNECT_SUCCESS, CONNECT_FAILED
	}

	public interface InitListener {
		void onInitialized();

		void onError(Exception exception);
	}

	public interface OnECDeviceConnectListener {
		void onConnectState(ECConnectState state, ECError error);
	}

	public interface OnLogoutListener {
		void onLogout();
	}

	private static Context sApplication;
	private static boolean sInitialized;
	private static String sLoginUserId;
	private static OnECDeviceConnectListener sConnectListener;
	private static OnChatReceiveListener sChatReceiveListener;
	private static ECChatManager sChatManager;

	private ECDevice() {
	}

	/**
	 * Initialises the device; called again once initialised, it only answers onInitialized. A new
	 * application (a new process) starts with an empty relay.
	 */
	public static void initial(Context context, InitListener listener) {
		Context application = context.getApplicationContext();
		if (sApplication != application) {
			sApplication = application;
			sLoginUserId = null;
			MessageRelay.clear();
		}
		sInitialized = true;
		if (listener != null) {
			listener.onInitialized();
		}
	}

	public static boolean isInitialized() {
		return sInitialized;
	}

	public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
		sConnectListener = listener;
	}

	public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
		sChatReceiveListener = listener;
	}

	/**
	 * Logs the params' user in: the connect listener hears CONNECTING, then CONNECT_SUCCESS with
	 * 200, or CONNECT_FAILED. The receive listener set before the login is this user's; messages
	 * sent to the user while away reach it now.
	 */
	public static void login(ECInitParams params) {
		OnECDeviceConnectListener connectListener = sConnectListener;
		if (!sInitialized || params == null || !params.validate()) {
			if (connectListener != null) {
				connectListener.onConnectState(ECConnectState.CONNECT_FAILED,
						new ECError(sInitialized ? 171130 : 171131, "login failed"));
			}
			return;
		}
		if (connectListener != null) {
			connectListener.onConnectState(ECConnectState.CONNECTING, new ECError(100, ""));
		}
		// A user logged in before keeps its own listener in the relay: one process may hold
		// several logged-in devices.
		sLoginUserId = params.getUserid();
		MessageRelay.online(sLoginUserId, sChatReceiveListener);
		if (connectListener != null) {
			connectListener.onConnectState(ECConnectState.CONNECT_SUCCESS, new ECError(ECError.SUCCESS, ""));
		}
	}

	public static void logout(OnLogoutListener listener) {
		if (sLoginUserId != null) {
			MessageRelay.offline(sLoginUserId);
			sLoginUserId = null;
		}
		if (listener != null) {
			listener.onLogout();
		}
	}

	public static void unInitial() {
		if (sLoginUserId != null) {
			MessageRelay.offline(sLoginUserId);
			sLoginUserId = null;
		}
		sInitialized = false;
		sConnectListener = null;
		sChatReceiveListener = null;
		sChatManager = null;
	}

	/** The chat manager of an initialised device, else null. */
	public static ECChatManager getECChatManager() {
		if (!sInitialized) {
			return null;
		}
		if (sChatManager == null) {
			sChatManager = new ECChatManager();
		}
		return sChatManager;
	}

	static String getLoginUserId() {
		return sLoginUserId;
	}
}

/*
 * Drives the messaging SDK lifecycle through one shared instance. init starts SDK initialisation,
 * and onInitialized then logs in with the ClientUser held by CCPAppManager. The SDK's connect
 * callbacks update the stored state and broadcast it within the app's own package. Failures before
 * login, such as having no user or invalid parameters, report error -1. logout signs out,
 * uninitialises the SDK, clears the current user and broadcasts ACTION_LOGOUT. Incoming messages
 * are saved per account by ChatReceiveListener.
 */
package com.example.secretchat.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.common.CCPAppManager;
import com.example.secretchat.core.ClientUser;
import com.example.secretchat.storage.ContactSqlManager;
import com.example.secretchat.storage.IMessageSqlManager;
import com.example.secretchat.ui.contact.ECContacts;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;

/**
 * 云通讯SDK的初始化、登录、注销
 * <br/>连接状态变化时发送广播ACTION_SDK_CONNECT，附带"error"(200为成功)；注销后发送ACTION_LOGOUT
 */
public class SDKCoreHelper implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener {

	private static final String TAG = SDKCoreHelper.class.getSimpleName();

	public static final String ACTION_SDK_CONNECT = "com.example.secretchat.Intent_Action_SDK_CONNECT";
	public static final String ACTION_LOGOUT = "com.example.secretchat.SecretChat_logout";

	private static SDKCoreHelper sInstance;

	private Context mContext;
	private ECInitParams.LoginMode mMode = ECInitParams.LoginMode.AUTO;
	/**
	 * Starts as CONNECT_FAILED and becomes CONNECTING in init. Afterwards it holds the state the
	 * SDK last reported, or CONNECT_FAILED after an error or logout.
	 */
	private ECDevice.ECConnectState mConnect = ECDevice.ECConnectState.CONNECT_FAILED;

	private SDKCoreHelper() {
	}

	private static synchronized SDKCoreHelper getInstance() {
		if (sInstance == null) {
			sInstance = new SDKCoreHelper();
		}
		return sInstance;
	}

	/**
	 * 以CCPAppManager中的ClientUser登录云通讯
	 * @param context
	 * @param mode 登录方式
	 */
	public static void init(Context context, ECInitParams.LoginMode mode) {
		SDKCoreHelper helper = getInstance();
		// The application context outlives the calling activity, and broadcasts are sent from it.
		helper.mContext = context.getApplicationContext();
		helper.mMode = mode;
		helper.mConnect = ECDevice.ECConnectState.CONNECTING;
		// This helper is passed as the listener, so the result arrives through its onInitialized
		// or onError.
		ECDevice.initial(context, helper);
	}

	public static ECDevice.ECConnectState getConnectState() {
		return getInstance().mConnect;
	}

	/**
	 * 注销云通讯，完成后发送ACTION_LOGOUT广播
	 * @param isNotice 注销后是否仍接收离线消息提醒(消息都会在下次登录时收到)
	 */
	public static void logout(boolean isNotice) {
		final SDKCoreHelper helper = getInstance();
		ECDevice.logout(new ECDevice.OnLogoutListener() {
			@Override
			public void onLogout() {
				ECDevice.unInitial();
				// The state and user are cleared only once the SDK confirms logout, not when
				// logout is called.
				helper.mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
				CCPAppManager.setClientUser(null);
				CCPAppManager.setCurrentUserId(null);
				// Uses the application context directly because mContext is set only by init.
				Context context = SecretChatApplication.applicationContext;
				Intent intent = new Intent(ACTION_LOGOUT);
				// setPackage limits delivery to receivers in this app.
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}
		});
	}

	@Override
	public void onInitialized() {
		ClientUser clientUser = CCPAppManager.getClientUser();
		// With no logged-in user, login is not attempted and listeners receive error -1.
		if (clientUser == null || TextUtils.isEmpty(clientUser.getUserId())) {
			mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
			sendConnectBroadcast(-1);
			return;
		}
		ECDevice.setOnDeviceConnectListener(this);
		// The listener is bound to this user id. Messages it stores stay with the account that
		// logged in, even if the current user changes later.
		ECDevice.setOnChatReceiveListener(new ChatReceiveListener(clientUser.getUserId()));

		ECInitParams params = ECInitParams.createParams();
		params.setUserid(clientUser.getUserId());
		params.setAppKey(clientUser.getAppKey());
		params.setToken(clientUser.getAppToken());
		params.setMode(mMode);
		params.setAuthType(clientUser.getLoginAuthType());
		// If validate returns false, login is skipped and error -1 is reported.
		if (!params.validate()) {
			mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
			sendConnectBroadcast(-1);
			return;
		}
		ECDevice.login(params);
	}

	@Override
	public void onError(Exception exception) {
		Log.e(TAG, "ECSDK init failed:" + exception.getMessage());
		// The SDK is uninitialised so a later init starts from scratch.
		ECDevice.unInitial();
		mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
		sendConnectBroadcast(-1);
	}

	@Override
	public void onConnectState(ECDevice.ECConnectState state, ECError error) {
		Log.d(TAG, "onConnectState:" + state + ", error:" + error.errorCode);
		mConnect = state;
		// The SDK's error code is forwarded unchanged in the "error" extra.
		sendConnectBroadcast(error.errorCode);
	}

	private void sendConnectBroadcast(int error) {
		Intent intent = new Intent(ACTION_SDK_CONNECT);
		// mContext is always set by init before ECDevice.initial receives this helper, so it is
		// present when these callbacks run.
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("error", error);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 一个账号的消息接收：存入该账号的本地消息，记下发送者昵称，通知未读数变化
	 */
	private static class ChatReceiveListener implements OnChatReceiveListener {

		private final String mOwner;

		ChatReceiveListener(String owner) {
			mOwner = owner;
		}

		@Override
		public void onReceivedMessage(ECMessage msg) {
			Log.d(TAG, "onReceivedMessage owner:" + mOwner + ", from:" + msg.getForm() + ", msgId:" + msg.getMsgId());
			// The message is stored before notifying, so anyone reloading from the database sees
			// it.
			IMessageSqlManager.insertMessage(mOwner, msg);
			if (!TextUtils.isEmpty(msg.getNickName())) {
				// A non-empty nickname is saved as the sender's contact name, replacing any
				// earlier one.
				ContactSqlManager.insertContact(new ECContacts(msg.getForm(), msg.getNickName()));
			}
			CCPAppManager.notifyMessagesChanged();
		}
	}
}

/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: the base of the
 * responses WeChat sends back, carried in the intent that starts the app's entry activity.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * A response from WeChat. errCode is {@link ErrCode#ERR_OK} on success.
 */
public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
		int ERR_UNSUPPORT = -5;
	}

	static final String KEY_TYPE = "wxapi_command_type";
	private static final String KEY_ERR_CODE = "wxapi_errcode";
	private static final String KEY_ERR_STR = "wxapi_errstr";
	private static final String KEY_TRANSACTION = "wxapi_transaction";
	private static final String KEY_OPEN_ID = "wxapi_openid";

	public int errCode;
	public String errStr;
	public String transaction;
	public String openId;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_TYPE, getType());
		bundle.putInt(KEY_ERR_CODE, errCode);
		bundle.putString(KEY_ERR_STR, errStr);
		bundle.putString(KEY_TRANSACTION, transaction);
		bundle.putString(KEY_OPEN_ID, openId);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERR_CODE);
		errStr = bundle.getString(KEY_ERR_STR);
		transaction = bundle.getString(KEY_TRANSACTION);
		openId = bundle.getString(KEY_OPEN_ID);
	}

	/**
	 * @return the response type a bundle made by {@link #toBundle(Bundle)} carries, or 0
	 */
	public static int getTypeOf(Bundle bundle) {
		return bundle == null ? 0 : bundle.getInt(KEY_TYPE, 0);
	}
}

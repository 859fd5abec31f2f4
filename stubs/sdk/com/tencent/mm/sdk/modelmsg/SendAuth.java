/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: the WeChat
 * authorisation (sign-in) request and response.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat authorisation: the app asks for a scope, and the response carries an authorisation code
 * that the app's server exchanges for the user's openid.
 */
public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {

		/** 授权范围，如 "snsapi_userinfo" */
		public String scope;
		/** 原样带回响应 */
		public String state;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}
	}

	public static class Resp extends BaseResp {

		private static final String KEY_CODE = "wxapi_sendauth_resp_token";
		private static final String KEY_STATE = "wxapi_sendauth_resp_state";

		/** 授权码 */
		public String code;
		public String state;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString(KEY_CODE, code);
			bundle.putString(KEY_STATE, state);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			code = bundle.getString(KEY_CODE);
			state = bundle.getString(KEY_STATE);
		}
	}
}

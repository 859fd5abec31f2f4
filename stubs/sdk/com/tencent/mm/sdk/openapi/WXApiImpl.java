/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves. There is no WeChat
 * behind it: WeChat Pay is a billing service, so a payment is never made and its response reports
 * a failure; the authorisation (a sign-in service) is answered with a fresh authorisation code so
 * that the code can run.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

/**
 * Answers each request at once by starting the app's entry activity with the response, as WeChat
 * would: &lt;package&gt;.wxapi.WXPayEntryActivity for a payment, &lt;package&gt;.wxapi.WXEntryActivity
 * otherwise. When the app declares no such activity, the response goes nowhere.
 */
class WXApiImpl implements IWXAPI {

	private static final String TAG = "WXApiImpl";

	/** 支持微信支付的最低 API 版本 */
	static final int PAY_SUPPORTED_SDK_INT = 0x22000001;

	private Context mContext;
	private String mAppId;

	WXApiImpl(Context context, String appId) {
		mContext = context;
		mAppId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		mAppId = appId;
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public int getWXAppSupportAPI() {
		return PAY_SUPPORTED_SDK_INT;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req instanceof PayReq) {
			PayReq payReq = (PayReq) req;
			// 没有微信支付：订单不会被支付
			PayResp resp = new PayResp();
			resp.errCode = BaseResp.ErrCode.ERR_COMM;
			resp.errStr = "微信支付不可用";
			resp.transaction = payReq.transaction;
			resp.prepayId = payReq.prepayId;
			resp.extData = payReq.extData;
			Log.i(TAG, "pay not made, prepayId=" + payReq.prepayId);
			return deliver("WXPayEntryActivity", resp);
		} else if (req instanceof SendAuth.Req) {
			SendAuth.Req authReq = (SendAuth.Req) req;
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = BaseResp.ErrCode.ERR_OK;
			resp.transaction = authReq.transaction;
			resp.code = UUID.randomUUID().toString().replace("-", "");
			resp.state = authReq.state;
			return deliver("WXEntryActivity", resp);
		}
		return false;
	}

	/**
	 * 启动应用的回调界面并带上响应
	 */
	private boolean deliver(String activityName, BaseResp resp) {
		String packageName = mContext.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(packageName, packageName + ".wxapi." + activityName);
		if (mContext.getPackageManager().resolveActivity(intent, 0) == null) {
			Log.i(TAG, "no " + activityName + " to receive the response");
			return false;
		}
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		intent.putExtras(bundle);
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null) {
			return false;
		}
		Bundle bundle = intent.getExtras();
		BaseResp resp;
		switch (BaseResp.getTypeOf(bundle)) {
		case ConstantsAPI.COMMAND_PAY_BY_WX:
			resp = new PayResp();
			break;
		case ConstantsAPI.COMMAND_SENDAUTH:
			resp = new SendAuth.Resp();
			break;
		default:
			return false;
		}
		resp.fromBundle(bundle);
		handler.onResp(resp);
		return true;
	}
}

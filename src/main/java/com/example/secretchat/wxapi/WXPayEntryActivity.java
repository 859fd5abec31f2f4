/*
 * Receives WeChat payment results: the SDK parses the incoming intent and reports through onResp,
 * which opens the top-up success screen on ERR_OK and shows a toast for any other code.
 */
package com.example.secretchat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.secretchat.ui.ChongzhiSuccessActivity;
import com.example.secretchat.utils.Toaster;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调页面：支付成功进入充值成功页面，否则提示支付未完成，回到充值页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this);
		// Closes right after the intent is handled, so this screen never stays on the back stack.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			startActivity(new Intent(this, ChongzhiSuccessActivity.class));
		} else {
			// Uses the application context through Toaster, so the message shows even though this
			// activity is finishing.
			Toaster.toast("支付未完成");
		}
	}
}

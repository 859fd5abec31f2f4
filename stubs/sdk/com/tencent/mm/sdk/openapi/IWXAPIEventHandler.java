/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: the handler of what
 * WeChat sends to the app's entry activity.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Given to {@link IWXAPI#handleIntent}: hears the request or response the intent carries.
 */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}

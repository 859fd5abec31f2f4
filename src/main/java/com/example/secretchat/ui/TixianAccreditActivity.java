/*
 * Obtains a WeChat openid for withdrawal. Tapping the authorize text sends a SendAuth request
 * through the WeChat SDK. The result comes back in an Intent that onCreate or onNewIntent hands to
 * api.handleIntent, which calls onResp. On success the code is posted to the server with the
 * signed-in user's credentials. The returned openid is saved in shared preferences and passed to
 * TixianActivity, together with the balance received from the caller, and then this page closes.
 * Analytics sessions pause and resume with the activity.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.SPUtils;
import com.example.secretchat.utils.Toaster;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

/**
 * 提现授权：通过微信登录授权取得openid，保存后进入提现页面
 */
public class TixianAccreditActivity extends SwipeBackActivity implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;
    private String balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The balance extra is only carried through to TixianActivity; it is not shown or checked
        // here.
        balance = getIntent().getStringExtra("balance");
        setContentView(R.layout.activity_tixian_accredit);
        TextView mTitleTv = (TextView) findViewById(R.id.tixian_accredit_title_tv);
        TextView mTipTv = (TextView) findViewById(R.id.tixian_accredit_tip_tv);
        TextView mAccreditTv = (TextView) findViewById(R.id.tixian_accredit_tv);
        mAccreditTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendAuth();
            }
        });
        FontUtils.setTextFont(this, mTitleTv, mTipTv, mAccreditTv);

        // The API object is created and registered before handleIntent, so an Intent that arrives
        // at creation is processed at once. onNewIntent relies on api being set here.
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.registerApp(APP_ID);
        // 微信授权的结果通过Intent带回
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the latest Intent, so later reads see the callback
        // Intent rather than the launch one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 请求微信授权
     */
    private void sendAuth() {
        // A support level of zero or less is reported as WeChat not installed, and no request is
        // sent.
        if (api.getWXAppSupportAPI() <= 0) {
            Toaster.toast("没有安装微信！");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The scope asks for user-info authorization; state is a fixed marker sent with the
        // request.
        req.scope = "snsapi_userinfo";
        req.state = "secretchat_tixian";
        api.sendReq(req);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only SendAuth responses are handled; any other response type is ignored without
        // feedback.
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                httpAuthorise(((SendAuth.Resp) resp).code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toaster.toast("已取消授权");
            } else {
                Toaster.toast("授权失败");
            }
        }
    }

    /**
     * 用授权code向服务器换取openid
     */
    private void httpAuthorise(String code) {
        // Requires a signed-in user in SecretChatApplication.sUser. Along with the code, the
        // request carries phone, token, the current time in milliseconds and role.
        User user = SecretChatApplication.sUser;
        RequestParams params = new RequestParams();
        params.put("tel", user.getTel());
        params.put("token", user.getToken());
        params.put("time", System.currentTimeMillis());
        params.put("role", user.getRole());
        params.put("code", code);
        SecretChatRestClient.post("app/my/wxauthorise.php", params,
                new SecretChatBaseJsonHttpResponseHandler<String, String>() {

                    @Override
                    public void onSuccess(JsonRet<String> ret) {
                        String openId = ret.getData();
                        // A null or empty openid in a successful reply is reported as failure, and
                        // nothing is saved.
                        if (TextUtils.isEmpty(openId)) {
                            Toaster.toast("授权失败");
                            return;
                        }
                        // The openid is saved under wx_authorise_open_id before navigating. finish
                        // removes this page, so going back from TixianActivity skips it.
                        SPUtils.put(TixianAccreditActivity.this, "wx_authorise_open_id", openId);
                        Intent intent = new Intent(TixianAccreditActivity.this, TixianActivity.class);
                        intent.putExtra("openid", openId);
                        intent.putExtra("balance", balance);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(JsonRet<String> ret) {
                        // Appending an empty string turns a null message into the text "null"
                        // instead of throwing.
                        Toaster.toast(ret.getMessage() + "");
                    }

                    @Override
                    public Type getRightType() {
                        // Both success and error bodies are parsed as a JsonRet of String.
                        return new TypeToken<JsonRet<String>>() {}.getType();
                    }

                    @Override
                    public Type getErrorType() {
                        return new TypeToken<JsonRet<String>>() {}.getType();
                    }
                });
    }
}

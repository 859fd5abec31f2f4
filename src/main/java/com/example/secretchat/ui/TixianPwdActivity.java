/*
 * Last step of a withdrawal: shows the amount, takes a six-character payment password and posts
 * the withdrawal to the server. The amount and openid arrive as Intent extras. onClick checks the
 * trimmed password and calls httpTixian, which sends them with the signed-in user's credentials.
 * On success the amount and the returned TixianEntity go to TixianSuccessActivity. On failure the
 * password field is cleared and the server message is shown.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.TixianEntity;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

/**
 * 提现：输入支付密码，向服务器提交提现到微信(openid)，成功后进入提现成功页面
 */
public class TixianPwdActivity extends SwipeBackActivity implements View.OnClickListener {

    private int mMoney;
    private String openId;
    private EditText mPwdEt;
    private TextView mConfirmTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // A missing money extra becomes 0 and a missing openid becomes null; both are sent to
            // the server as they are.
            mMoney = getIntent().getIntExtra("money", 0);
            openId = getIntent().getStringExtra("openid");
        }
        setContentView(R.layout.activity_tixian_pwd);
        TextView mTitleTv = (TextView) findViewById(R.id.tixian_pwd_title_tv);
        TextView mMoneyTv = (TextView) findViewById(R.id.tixian_pwd_money_tv);
        mPwdEt = (EditText) findViewById(R.id.tixian_pwd_et);
        mConfirmTv = (TextView) findViewById(R.id.tixian_pwd_confirm_tv);
        // The integer amount is the format argument of the screens_tixian_pwd_money string.
        mMoneyTv.setText(getString(R.string.screens_tixian_pwd_money, mMoney));
        mConfirmTv.setOnClickListener(this);
        FontUtils.setTextFont(this, mTitleTv, mMoneyTv, mPwdEt, mConfirmTv);
        // The page adds itself to the activity list kept by SecretChatApplication.
        SecretChatApplication.getInstance().addActivity(TixianPwdActivity.this);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tixian_pwd_confirm_tv:
                String pwd = mPwdEt.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    Toaster.toast("请输入支付密码");
                } else if (pwd.length() != 6) {
                    Toaster.toast("支付密码为六位数");
                } else {
                    // The keyboard is hidden before the request starts.
                    Utils.hideSoftInput(mPwdEt);
                    httpTixian(pwd);
                }
                break;
        }
    }

    /**
     * 提现，支付密码由服务器校验
     */
    private void httpTixian(String pwd) {
        User user = SecretChatApplication.sUser;
        RequestParams params = new RequestParams();
        params.put("tel", user.getTel());
        params.put("token", user.getToken());
        params.put("time", System.currentTimeMillis());
        params.put("role", user.getRole());
        // The request sends the amount as an integer together with the openid and the entered
        // password.
        params.put("money", mMoney);
        params.put("openid", openId);
        params.put("paycode", pwd);
        SecretChatRestClient.post("app/my/tixian.php", params,
                new SecretChatBaseJsonHttpResponseHandler<TixianEntity, String>() {

                    @Override
                    public void onSuccess(JsonRet<TixianEntity> ret) {
                        // onSuccess does not call finish, so this page stays on the stack under
                        // TixianSuccessActivity.
                        Intent intent = new Intent(TixianPwdActivity.this, TixianSuccessActivity.class);
                        intent.putExtra("money", mMoney);
                        intent.putExtra("tixianEntity", ret.getData());
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(JsonRet<String> ret) {
                        // Clearing the field forces the password to be typed again before a retry.
                        mPwdEt.setText("");
                        Toaster.toast(ret.getMessage() + "");
                    }

                    @Override
                    public Type getRightType() {
                        return new TypeToken<JsonRet<TixianEntity>>() {}.getType();
                    }

                    @Override
                    public Type getErrorType() {
                        // On success the data is parsed as a TixianEntity; on error it is parsed
                        // as a plain String payload.
                        return new TypeToken<JsonRet<String>>() {}.getType();
                    }
                });
    }
}

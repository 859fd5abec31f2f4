/*
 * Builds a withdrawal request screen from two Intent extras, "openid" and "balance", and shows the
 * balance. The user can copy the whole balance into the amount field. On submit the amount must be
 * non-empty, an integer, at least 100 and no more than the balance. The screen then opens either
 * the pay-password setup screen or the password entry screen, which receives the amount and
 * openid. Validation failures show a toast and stay on this screen.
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
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.umeng.analytics.MobclickAgent;

public class TixianActivity extends SwipeBackActivity implements
        View.OnClickListener {
    /**
     * Raw balance text from the "balance" extra; it is shown with ".00元" appended and parsed with
     * Double.parseDouble on submit.
     */
    private String balance;
    private TextView mBalance_all_tv;

    private TextView mBalance_name_tv;

    private TextView mBalance_num_tv;

    private TextView mMoney_name_tv;

    private EditText mMoney_num_et;

    private TextView mMoney_point_tv;

    private TextView mMoney_tip_tv;

    private TextView mTixian_title_tv;

    private TextView mTixian_tv;

    private TextView mYuan_tv;

    /**
     * Taken from the "openid" extra and forwarded unchanged to TixianPwdActivity.
     */
    private String openId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature request is made before super.onCreate and setContentView, since a
        // feature cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Extras are read before initView because initView reads balance to fill the balance
        // label.
        if (getIntent() != null) {
            openId = getIntent().getStringExtra("openid");
            balance = getIntent().getStringExtra("balance");
        }
        setContentView(R.layout.tixian_activity);
        initView();
        initEvent();
        // This registration pairs with the removeActivitys call that TixianSuccessActivity makes
        // on the same application instance.
        SecretChatApplication.getInstance().addActivity(TixianActivity.this);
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

    private void initEvent() {
        mTixian_tv.setOnClickListener(this);
        mBalance_all_tv.setOnClickListener(this);
    }

    private void initView() {
        mTixian_title_tv = (TextView) findViewById(R.id.tixian_title_tv);
        mBalance_name_tv = (TextView) findViewById(R.id.balance_name_tv);
        mBalance_num_tv = (TextView) findViewById(R.id.balance_num_tv);
        mBalance_all_tv = (TextView) findViewById(R.id.balance_all_tv);
        mMoney_name_tv = (TextView) findViewById(R.id.money_name_tv);
        mYuan_tv = (TextView) findViewById(R.id.yuan_tv);
        mMoney_num_et = (EditText) findViewById(R.id.money_num_et);
        mMoney_tip_tv = (TextView) findViewById(R.id.money_tip_tv);
        mTixian_tv = (TextView) findViewById(R.id.next_tv);
        mMoney_point_tv = (TextView) findViewById(R.id.money_point_tv);
        // For example, a balance of "250" displays as "250.00元"; a null or empty balance keeps the
        // layout's own text.
        if (!TextUtils.isEmpty(balance))
            mBalance_num_tv.setText(balance + ".00元");
        FontUtils.setTextFont(this, mTixian_title_tv, mTixian_title_tv,
                mBalance_name_tv, mBalance_num_tv, mBalance_all_tv,
                mMoney_name_tv, mYuan_tv, mMoney_tip_tv, mTixian_tv,
                mMoney_point_tv, mMoney_num_et);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.balance_all_tv:
                if (!TextUtils.isEmpty(balance)) {
                    mMoney_num_et.setText(balance);
                    // Puts the cursor after the copied value so further typing appends to it.
                    mMoney_num_et.setSelection(balance.length());
                }
                break;
            case R.id.next_tv:
                // The input is trimmed, so a field holding only spaces counts as empty.
                if (TextUtils.isEmpty(mMoney_num_et.getText().toString().trim())) {
                    Toaster.toast("请填写提现金额");
                } else {
                    int amount;
                    try {
                        // Integer.valueOf accepts only whole numbers in int range, so "150.5" or
                        // "99999999999" ends in the NumberFormatException branch and its toast.
                        amount = Integer.valueOf(mMoney_num_et.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Toaster.toast("请填写正确的提现金额");
                        return;
                    }
                    // For example, 99 is rejected here and 100 passes.
                    if (amount < 100) {
                        Toaster.toast("最低提现金额为100元");
                        return;
                    }
                    // The balance may carry decimals: a balance of "150.5" with an amount of 200
                    // fails the next check, while an amount of 150 passes.
                    double balanceValue = Double.parseDouble(balance);
                    if (balanceValue < amount) {
                        Toaster.toast("您的余额不足!");
                        return;
                    }
                    // An empty pay code sends the user to set a password first, and nothing about
                    // the amount is carried along.
                    if (TextUtils.isEmpty(SecretChatApplication.info.getPaycode())) {
                        Toaster.toast("请先设置支付密码!");
                        Intent intent = new Intent(TixianActivity.this, NewSettingPayPasswordAtivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(TixianActivity.this, TixianPwdActivity.class);
                        // Stored as an int extra under "money", the same key and type
                        // TixianSuccessActivity reads with getInt.
                        intent.putExtra("money", amount);
                        intent.putExtra("openid", openId);
                        startActivity(intent);
                    }
                }
                break;
        }
    }
}

/*
 * Shows a completed withdrawal from two Intent extras: an int "money" amount and an optional
 * serialized TixianEntity. The entity supplies the name, date and trade code. Pressing the confirm
 * text or going back calls removeActivitys on the application and then finishes this screen.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.TixianEntity;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class TixianSuccessActivity extends SwipeBackActivity {

    private TextView mContact_tip_tv;

    private TextView mContact_tv;

    private TextView mKnow_tv;

    private TextView mPoint_tv1;

    private TextView mPoint_tv2;

    private TextView mShare_out_bonus_num_tv;

    private TextView mShare_out_bonus_tv;

    private TextView mState_tip_tv;

    private TextView mState_tv;

    private TextView mSuccess_title_tv;

    private TextView mTime_tip_tv;

    private TextView mTime_tv;

    private TextView mTrade_tip_tv;

    private TextView mTrade_tv;

    private TextView mType_tip_tv;

    private TextView mType_tv;
    
    /**
     * Whole-unit amount from the "money" extra; Bundle.getInt yields 0 when the key is absent.
     */
    private int mMoney;
    
    /**
     * May be null; in that case the name, date and trade fields keep their layout text.
     */
    private TixianEntity mTixianEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        if (getIntent() != null){
            mMoney = getIntent().getExtras().getInt("money");
            mTixianEntity = (TixianEntity) getIntent().getSerializableExtra("tixianEntity");
        }

        // The layout is set before initViews because every findViewById there needs it.
        setContentView(R.layout.tixian_success_activity);
        initViews();
        initEvent();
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
        mKnow_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The application's activity list is dealt with first, then this screen finishes;
                // back() repeats the same sequence.
                SecretChatApplication.getInstance().removeActivitys();
                TixianSuccessActivity.this.finish();
            }
        });
    }

    @Override
    public void back(View v) {
        // Runs the inherited back handling first, then the same removeActivitys-then-finish
        // sequence as the confirm button.
        super.back(v);
        SecretChatApplication.getInstance().removeActivitys();
        finish();
    }

    private void initViews() {
        mSuccess_title_tv = (TextView) findViewById(R.id.success_title_tv);
        mPoint_tv1 = (TextView) findViewById(R.id.point_tv1);
        mPoint_tv2 = (TextView) findViewById(R.id.point_tv2);
        mKnow_tv = (TextView) findViewById(R.id.next_tv);
        mShare_out_bonus_tv = (TextView) findViewById(R.id.share_out_bonus_tv);
        mShare_out_bonus_num_tv = (TextView) findViewById(R.id.share_out_bonus_num_tv);
        // The amount is an int, so the fraction is always ".00": a mMoney of 300 shows "¥300.00".
        mShare_out_bonus_num_tv.setText("¥"+mMoney+".00");
        mContact_tip_tv = (TextView) findViewById(R.id.contact_tip_tv);
        mContact_tv = (TextView) findViewById(R.id.contact_tv);
        mTime_tip_tv = (TextView) findViewById(R.id.time_tip_tv);
        mTime_tv = (TextView) findViewById(R.id.time_tv);
        mType_tip_tv = (TextView) findViewById(R.id.type_tip_tv);
        mType_tv = (TextView) findViewById(R.id.type_tv);
        mTrade_tip_tv = (TextView) findViewById(R.id.trade_tip_tv);
        mTrade_tv = (TextView) findViewById(R.id.trade_tv);
        mState_tip_tv = (TextView) findViewById(R.id.state_tip_tv);
        mState_tv = (TextView) findViewById(R.id.state_tv);
        FontUtils.setTextFont(this, 
                mSuccess_title_tv
        , mPoint_tv1
        , mPoint_tv2
        , mKnow_tv
        , mShare_out_bonus_tv
        , mShare_out_bonus_num_tv
        , mContact_tip_tv
        , mContact_tv
        , mTime_tip_tv
        , mTime_tv
        , mType_tip_tv
        , mType_tv
        , mTrade_tip_tv
        , mTrade_tv
        , mState_tip_tv
        , mState_tv
        );
        if(mTixianEntity != null) {
            String time = mTixianEntity.getTime();
            // a 10-digit time is in seconds, convert to milliseconds
            if(time.length() == 10) {
                // For example, "1500000000" becomes "1500000000000"; values of any other length
                // reach Utils.getDate unchanged.
                time = Long.parseLong(time)*1000 + "";
            }
            mContact_tv.setText(mTixianEntity.getName());
            // The pattern puts the year, month and day with Chinese unit characters between them.
            mTime_tv.setText(Utils.getDate(time,"yyyy年MM月dd日"));
            mTrade_tv.setText(mTixianEntity.getTrade_code());
        }
    }
}

/*
 * Works like BottomPopupWindow with a publish action added: tapping bottom_view dismisses the
 * popup, while tapping publish_view opens PCPublishActivity, replaces
 * SecretChatApplication.sPublisher with a new Publisher and then dismisses. Fonts are applied to
 * three labels.
 */
package com.example.secretchat.ui.publish;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.Publisher;
import com.example.secretchat.utils.FontUtils;

public class BottomPopupWindowPublish extends BasePopupWindow {
    Context mContext;

    public BottomPopupWindowPublish(Context context, View contentView, int width,
            int heght) {
        super(contentView, width, heght);
        // Assigned before initView, which uses mContext both for the activity launch and for the
        // fonts.
        this.mContext = context;
        this.initView();
    }

    private void initView() {
        this.setAnimationStyle(R.style.bottom_popup_style);
        findViewById(R.id.bottom_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.publish_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, PCPublishActivity.class));
                // Discards any publisher left from an earlier session; startActivity only
                // schedules the launch, so the empty Publisher is in place before the activity is
                // created.
                SecretChatApplication.sPublisher = new Publisher();
                dismiss();
            }
        });
        FontUtils.setTextFont(mContext, (TextView)
                        findViewById(R.id.one_care_tv),
                (TextView) findViewById(R.id.one_come_publish_tv),
                (TextView) findViewById(R.id.one_bottom_introduce_tv)
                );
    }
}

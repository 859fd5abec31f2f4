/*
 * Builds a bottom popup from a supplied content view: the constructor hands the view and size to
 * BasePopupWindow, then sets the slide animation style, makes taps on bottom_view dismiss the
 * popup, and applies FontUtils to five labels.
 */
package com.example.secretchat.ui.publish;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.utils.FontUtils;

public class BottomPopupWindow extends BasePopupWindow{
    Context mContext;
    public BottomPopupWindow(Context context, View contentView, int width, int heght){
        super(contentView,width,heght);
        // The context is stored before initView runs, because initView passes it to FontUtils.
        this.mContext=context;
        this.initView();
    }

    private void initView(){
        this.setAnimationStyle(R.style.bottom_popup_style);
        findViewById(R.id.bottom_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        FontUtils.setTextFont(mContext, (TextView)
                        findViewById(R.id.care_tv),
                (TextView) findViewById(R.id.come_publish_tv),
                (TextView) findViewById(R.id.bottom_introduce_tv),
                (TextView) findViewById(R.id.bottom_one_tv),
                (TextView) findViewById(R.id.bottom_two_tv));
    }
}

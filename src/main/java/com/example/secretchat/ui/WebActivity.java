/*
 * Shows a title and one bundled HTML page picked by the int "type" extra, which defaults to 2.
 * Types 0, 1 and 2 load the recommender, contract and privacy statement pages. Any other type
 * loads no page. For every type other than 2, a header block filled from four string extras is
 * made visible; for type 2 it is hidden.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.utils.FontUtils;
import com.umeng.analytics.MobclickAgent;

public class WebActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);
        initView();

    }

    private void initView() {
        // With no "type" extra the value is 2, so the privacy page loads and the header block is
        // hidden.
        int type = getIntent().getIntExtra("type", 2);
        LinearLayout ln_tops = (LinearLayout) findViewById(R.id.ln_tops);

        String title = getIntent().getStringExtra("title");
        TextView tvTitle = (TextView) findViewById(R.id.setting_title_tv);
        tvTitle.setText(title);

        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_content1 = (TextView) findViewById(R.id.tv_content1);
        TextView tv_content2 = (TextView) findViewById(R.id.tv_content2);
        TextView tv_content3 = (TextView) findViewById(R.id.tv_content3);
        // Every value other than 2 shows the header, including values such as 5 that the switch
        // below loads no page for.
        if (type != 2) {
            // Any of these extras that is missing comes back null, and its TextView then shows no
            // text.
            String contentTitle = getIntent().getStringExtra("contentTitle");
            String content1 = getIntent().getStringExtra("content1");
            String content2 = getIntent().getStringExtra("content2");
            String content3 = getIntent().getStringExtra("content3");
            tv_name.setText(contentTitle);
            tv_content1.setText(content1);
            tv_content2.setText(content2);
            tv_content3.setText(content3);
            ln_tops.setVisibility(View.VISIBLE);
        } else {
            ln_tops.setVisibility(View.GONE);
        }
        WebView web = (WebView) findViewById(R.id.web_view);
        FontUtils.setTextFont(this, tv_content1, tv_content2, tv_content3, tvTitle);
        // There is no default branch, so a type outside 0 to 2 leaves the WebView empty.
        switch (type) {
            case 0:
                //推荐人
                web.loadUrl("file:///android_asset/rrecommededperson.html");
                break;
            case 1:
                //合同
                web.loadUrl("file:///android_asset/contract.html");
                break;
            case 2:
                //隐私声明
                web.loadUrl("file:///android_asset/privacystatement.html");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

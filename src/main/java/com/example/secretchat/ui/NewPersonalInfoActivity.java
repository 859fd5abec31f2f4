/*
 * Shows another user's public profile for the tel passed in the launching intent. onCreate reads
 * the "tel" extra, binds and styles the views, then posts that tel to the server. On success the
 * answer, parsed as a generic map, fills the promptness and truth scores, a whole-number count,
 * the head image and the username. On failure the server message is toasted.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.widget.CircleImageView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;

public class NewPersonalInfoActivity extends SwipeBackActivity{
    public static final String COLLECT_ACTION = "COLLECT_ACTION";

    private TextView tv_count;
    private TextView tv_intime;
    private TextView tv_truely;
    private CircleImageView headIv;
    private TextView nameTv;
    DecimalFormat df = new DecimalFormat("0");
    private TextView titieTv;
    String tel = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_personal_info);
        // getStringExtra returns null when the extra is absent, which replaces the "" default.
        tel = getIntent().getStringExtra("tel");
        init();
        getRecManInfo();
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
    private void init() {
        titieTv = (TextView) findViewById(R.id.personal_info_title);
        headIv = (CircleImageView) findViewById(R.id.personal_head_ci);
        nameTv= (TextView) findViewById(R.id.personal_name_tv);
        tv_count= (TextView) findViewById(R.id.tv_count);
        tv_intime= (TextView) findViewById(R.id.tv_intime);
        tv_truely= (TextView) findViewById(R.id.tv_truely);
        FontUtils.setTextFont(this, titieTv, nameTv, tv_count, tv_intime, tv_truely);
    }
private void getRecManInfo(){
    RequestParams params = new RequestParams();
    params.put("tel", tel);
    // The data is parsed into HashMap<String,Object>, so Gson delivers JSON numbers as Double and
    // strings as String.
    SecretChatRestClient.post("app/info/getTuijianxInfo.php", params, new SecretChatBaseJsonHttpResponseHandler<HashMap<String,Object>, String>() {
        @Override
        public void onStartParse(String rawJsonResponse) {
            super.onStartParse(rawJsonResponse);
        }

        @Override
        public void onSuccess(JsonRet<HashMap<String,Object>> jsonResult) {
            // Scores are printed as Gson gives them, e.g. 4.5 gives "4.5分". A missing key prints
            // "null分".
            tv_intime.setText(jsonResult.getData().get("promptness")+"分");
            tv_truely.setText(jsonResult.getData().get("truth")+"分");
            // Count goes through Float and an int cast to drop the fraction a Double prints: 12.0
            // gives "12.0", then 12, then "12个". A missing count shows "0个".
            if(jsonResult.getData().get("count")!=null){
                String countText = ""+jsonResult.getData().get("count");
                int count = (int)Float.parseFloat(countText);
                tv_count.setText(count+"个");
            }else{
                tv_count.setText("0个");
            }
            initValueView(jsonResult.getData());
        }

        @Override
        public void onFailure(JsonRet<String> jsonResult) {
            Toaster.toast(jsonResult.getMessage());
        }

        @Override
        public Type getRightType() {
            return new TypeToken<JsonRet<HashMap<String, Object>>>() {}.getType();
        }

        @Override
        public Type getErrorType() {
            return new TypeToken<JsonRet<String>>() {}.getType();
        }
    });
}
    private void initValueView(HashMap<String, Object> data) {
        // A missing head key gives the launcher icon. Otherwise the path is appended to the base
        // URL plus "app", e.g. "/img/a.png" becomes base + "app/img/a.png".
        String headIconUrl = data.get("head") == null ? "" : "" + data.get("head");

        if (headIconUrl==null || headIconUrl.isEmpty()) {
            headIv.setBackgroundResource(com.afun.zxinglib.R.drawable.ic_launcher);
        } else {
            ImageLoader.getInstance().displayImage(SecretChatRestClient.getBaseUrl() + "app" + headIconUrl, headIv, AppConstants.cacheImage());
        }
        // A missing username shows as the text "null".
        nameTv.setText(""+data.get("username"));
    }


}

/*
 * Opens a QR scanner for a result when the user presses the button, and shows whatever text comes
 * back. The scan is accepted only if it begins with the REST client's base URL. In that case a
 * background thread posts the logged-in user's tel, token, current time and role as form fields to
 * the scanned URL. It then logs the response body. A scan that does not match, or a cancelled one,
 * only shows a failure toast.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.afun.zxinglib.QrScanActivity;
import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class UpResumeActivity extends SwipeBackActivity {
    private Button mGoPcBtn;
    private TextView content_tv;
    private static final String TAG = UpResumeActivity.class.getSimpleName();
    /**
     * Sent with startActivityForResult and matched in onActivityResult so that only results from
     * the scanner are handled.
     */
    private static final int SCAN_REQUEST_CODE = 1;//请求扫描的标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.up_resume_activity);
        initViews();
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

    private void initViews() {
        mGoPcBtn = (Button) findViewById(R.id.go_pc_btn);
        mGoPcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), QrScanActivity.class);
                // CLEAR_TOP means that if a scanner instance is already in the task, the
                // activities above it are cleared and it comes to the front.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, SCAN_REQUEST_CODE);
            }
        });
        content_tv = (TextView) findViewById(R.id.content_tv);


        FontUtils.setTextFont(this,
                (TextView) findViewById(R.id.setting_title_tv),
                (TextView) findViewById(R.id.pic_tv));
        // The button goes through a separate setTextFont call that takes an array of Buttons,
        // apart from the TextView call above.
        FontUtils.setTextFont(this, new Button[]{(Button) findViewById(R.id.go_pc_btn)});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCAN_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    final String str = bundle.getString("result");
                    // The scanned text is shown before it is validated, so rejected content is
                    // still displayed.
                    content_tv.setText("扫描结果是:" + str);
                    Log.i(TAG, "str ===" + str);
                    // 账号和token只发给本应用的服务器
                    if (str == null || !str.startsWith(SecretChatRestClient.getBaseUrl())) {
                        Toaster.toast("扫描失败");
                        break;
                    }
                    // The post runs on a new thread because Android does not allow network calls
                    // on the main thread; the outcome is only logged and the UI is never updated.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getPCResult(str);
                        }
                    }).start();
                } else if (resultCode == RESULT_CANCELED) {
                    // Result codes other than OK and CANCELED are ignored without a message.
                    Toaster.toast("扫描失败");
                }
                break;
        }
    }

    private void getPCResult(String url) {
        // Reads the static logged-in user, so this path expects sUser to be set.
        User user = SecretChatApplication.sUser;
        NameValuePair telPair = new BasicNameValuePair("tel", user.getTel());//登陆账号
        NameValuePair tokenPair = new BasicNameValuePair("token", user.getToken());//登陆验证密码
        // Epoch milliseconds at the moment of the request, sent as decimal text.
        NameValuePair timePair = new BasicNameValuePair("time", System.currentTimeMillis() + "");//当前时间
        NameValuePair rolePair = new BasicNameValuePair("role", user.getRole()+"");//登陆角色
        List<NameValuePair> para = new ArrayList<NameValuePair>();
        para.add(telPair);
        para.add(tokenPair);
        para.add(timePair);
        para.add(rolePair);
        InputStream inputStream = null;
        try {
            HttpPost httpPost = new HttpPost(url);
            // This constructor declares UnsupportedEncodingException, which is caught below.
            HttpEntity entity = new UrlEncodedFormEntity(para);
            httpPost.setEntity(entity);
            // A new client is created for each request, and execute can throw
            // ClientProtocolException or IOException.
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();
            // Decodes the body with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String str = "";
            String line = null;
            // readLine drops line terminators, so the lines are joined directly: a body "a\nb"
            // logs as "ab".
            while ((line = reader.readLine()) != null) {
                str += line;
            }
            Log.i(TAG, "result ===" + str);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed only if a response was obtained; a failure while closing is
            // just printed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}

/*
 * Turns chat-screen broadcasts (avatar tap, accepting or rejecting a call request, starting a
 * call, call ended) into screen navigation or server requests. onReceive picks a branch by action
 * string, reads that action's extras and hands them to a helper. Each helper builds RequestParams,
 * mostly from the logged-in user's tel, token, time and role, and posts them asynchronously
 * through SecretChatRestClient with an anonymous handler. Starting a call takes two requests:
 * isCanCall asks the server for permission, and only a permitted answer leads to startCall, which
 * records the contact and then shows a dialog. Helpers that find no logged-in user in
 * SecretChatApplication.sUser send nothing.
 */
package com.example.secretchat.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.NewCompanyInfoActivity;
import com.example.secretchat.ui.NewPersonalInfoActivity;
import com.example.secretchat.utils.DialogTools;
import com.example.secretchat.utils.SPUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * <br /><b>功能说明</b> : 用户行为事件监听器
 */
public class IMReceiver extends BroadcastReceiver {

    public static final String TAG = IMReceiver.class.getSimpleName();

    //===================================即时通讯界面action
    public static final String ACTION_CHAT_PHOTO_CLICKED = "com.example.secretchat.intent.ACTION_CHAT_PHOTO_CLICKED";
    public static final String ACTION_ACCEPT_CALL_REQUEST = "com.example.secretchat.intent.ACTION_ACCEPT_CALL_REQUEST";
    public static final String ACTION_REJECT_CALL_REQUEST = "com.example.secretchat.intent.ACTION_REJECT_CALL_REQUEST";
    public static final String ACTION_CALL_VOIP = "com.example.secretchat.intent.ACTION_CALL_VOIP";
    public static final String ACTION_CALL_VOIP_END = "com.example.secretchat.intent.ACTION_CALL_VOIP_END";


    //===================================电话参数
    public static final String EXTRA_MOBILE = "mobile";
    public static final String EXTRA_ENTERPRISE_ID = "enterprise_id";
    public static final String EXTRA_RESUME_ID = "resume_id";
    public static final String EXTRA_CONVERSATION_ID = "conversation_id";
    public static final String EXTRA_PUBLISHER = "publisher";
    public static final String EXTRA_CALL_USER = "call_user";
    /**
     * Carries the number that is passed to isCanCall as qiuzhiTel and finally handed to the dialog
     * opened in startCall.
     */
    public static final String EXTRA_CALL_VOIP = "call_voip";
    /**
     * Read as a long of milliseconds; setTime divides it by 1000 before sending.
     */
    public static final String EXTRA_CALL_VOIP_TIME = "call_voip_time";
    public static final String EXTRA_CALLER = "caller";

    /**
     * Dispatches on the intent action; an unknown action falls through every branch and is
     * ignored. The helpers only queue asynchronous requests, so this method returns before any
     * server answer arrives and the handlers act later.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_CHAT_PHOTO_CLICKED.equals(action)) { //点击对方头像,跳转对方信息界面
            String mobile = intent.getStringExtra(EXTRA_MOBILE);
            Log.d(TAG, "[onReceive]chat photo clicked>>\n--mobile:" + mobile);
            User user = Utils.getUser();
            // No profile screen opens when the tapped avatar belongs to the current user or
            // carries the fixed number in the literal.
            if(!mobile.equals(user.getTel())&&!mobile.equals("13000000000")) {
                // With role 0 the tapped party is always shown on the company-info screen.
                // Otherwise the stored "isRecommend" flag (default false) decides between a server
                // lookup and the personal-info screen.
                if (Utils.getRole() == 0) {
                    Intent it = new Intent(context, NewCompanyInfoActivity.class);
                    it.putExtra("tel", mobile);
                    // A broadcast receiver's context is not an Activity, so Android requires
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                } else {
                    boolean isRec = (boolean) SPUtils.get(context, "isRecommend", false);
                    if (isRec) {
                        getTelInfo(context, mobile);
                    } else {
                        Intent it = new Intent(context, NewPersonalInfoActivity.class);
                        it.putExtra("tel", mobile);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(it);
                    }
                }
            }
        }else if(ACTION_ACCEPT_CALL_REQUEST.equals(action)){ //同意招聘方(企业)打电话
            String enterpriseId = intent.getStringExtra(EXTRA_ENTERPRISE_ID);
            String resumeId = intent.getStringExtra(EXTRA_RESUME_ID);
            Log.d(TAG, "[onReceive]accept call request>>\n--enterpriseId:" + enterpriseId + ", resumeId:" + resumeId);
            // The resume id goes to isAgreeCall as its id parameter (sent as pid) and the
            // enterprise id as its tel parameter (sent as qiyetel). The reject branch below does
            // the same with isAgree false.
            isAgreeCall(resumeId,enterpriseId,context,true);

        }else if(ACTION_REJECT_CALL_REQUEST.equals(action)){ //拒绝招聘方(企业)打电话
            String enterpriseId = intent.getStringExtra(EXTRA_ENTERPRISE_ID);
            String resumeId = intent.getStringExtra(EXTRA_RESUME_ID);
            Log.d(TAG, "[onReceive]reject call request>>\n--enterpriseId:" + enterpriseId + ", resumeId:" + resumeId);
            isAgreeCall(resumeId,enterpriseId,context,false);
        }else if(ACTION_CALL_VOIP.equals(action)){ //求职者拨打发布者电话(如果允许的话)
            String publisher = intent.getStringExtra(EXTRA_PUBLISHER);
            String resumeId = intent.getStringExtra(EXTRA_RESUME_ID);
            String callUser = intent.getStringExtra(EXTRA_CALL_USER);
            String callVoIP = intent.getStringExtra(EXTRA_CALL_VOIP);
            String conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID);
            Log.d(TAG,"[onReceive]call voip>>\n--publisher:"+publisher+", resumeId:"+resumeId
                    +", callUser:"+callUser+", callVoIP:"+callVoIP+ ", conversationId:"+conversationId);
            // Trims a trailing two-character ".0" from the id before it is sent, e.g. "123.0"
            // becomes "123".
            if(conversationId.contains(".0"))
                conversationId=conversationId.substring(0,conversationId.length()-2);
            isCanCall(context,publisher,resumeId,callUser,callVoIP,conversationId);
        }else if(ACTION_CALL_VOIP_END.equals(action)){ //通话结束
            String caller = intent.getStringExtra(EXTRA_CALLER);
            String resumeId = intent.getStringExtra(EXTRA_RESUME_ID);
            // When the extra is absent the duration defaults to 0, so setTime reports calltime 0.
            long timeElapsed = intent.getLongExtra(EXTRA_CALL_VOIP_TIME, 0L);
            String conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID);
            Log.d(TAG,"[onReceive]call voip end>>\n--caller:"+caller+", resumeId:"+resumeId
                    +", timeElapsed:"+timeElapsed+", conversationId:"+conversationId);
            // The call-end branch only records the duration; caller and resumeId are read just for
            // the log line.
            setTime(context,conversationId,timeElapsed);
        }
    }

    /**设置通话时间*/
    private void setTime(Context context, String contact_id, long calltime){
        User user = SecretChatApplication.sUser;
        if(user != null) {
            RequestParams params = new RequestParams();
            params.put("tel", user.getTel());
            params.put("token", user.getToken());
            params.put("time", System.currentTimeMillis());
            params.put("role", user.getRole());
            params.put("contact_id", contact_id);
            // Integer division turns milliseconds into whole seconds, dropping the remainder:
            // 65432 ms is sent as 65.
            params.put("calltime", (int)(calltime/1000));
            // The waiting dialog opened here is closed in onStartParse, i.e. once a response body
            // arrives for parsing.
            DialogTools.showWaittingDialog(context);

            SecretChatRestClient.post("app/publish2/recordcalltime.php", params, new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {

                @Override
                public void onStartParse(String rawJsonData) {
                    super.onStartParse(rawJsonData);
                    DialogTools.dismissDialog();
                }

                @Override
                public void onSuccess(JsonRet<HashMap<String, Object>> ret) {
                    Log.i("fancy", "时间记录成功!");
                }

                @Override
                public void onFailure(JsonRet<String> ret) {

                }

                @Override
                public Type getRightType() {
                    // The base handler parses a success body into this type through Gson. The
                    // anonymous TypeToken subclass keeps the generic arguments that erasure would
                    // otherwise lose.
                    return new TypeToken<JsonRet<HashMap<String, Object>>>() {
                    }.getType();
                }

                @Override
                public Type getErrorType() {
                    // Error bodies are parsed separately into a JsonRet holding a String payload.
                    return new TypeToken<JsonRet<String>>() {
                    }.getType();
                }

                @Override
                public void OnError(String error) {
                    super.OnError(error);
                }
            });
        }
    }

    /**
     * 获取个人信息
     */
    private void getTelInfo(final Context context, final String mobile) {
        RequestParams params = new RequestParams();
        params.put("tel", mobile);
        DialogTools.showWaittingDialog(context);

        SecretChatRestClient.post("app/square/getpersoninfo.php", params, new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {

            @Override
            public void onStartParse(String rawJsonData) {
                super.onStartParse(rawJsonData);
                DialogTools.dismissDialog();
            }

            @Override
            public void onSuccess(JsonRet<HashMap<String, Object>> ret) {
                // Gson reads an untyped JSON number into the Object map as a Double, so a numeric
                // role prints as "1.0" while a string role prints as "1". The check below accepts
                // both forms.
                String role = "" + ret.getData().get("role");
                Log.i("fancy", role);
                // Only role 1 leads anywhere, namely the company-info screen; any other role, or a
                // missing one (printed as "null"), opens nothing.
                if (role.equals("1") || role.equals("1.0")) {
                    Intent it = new Intent(context, NewCompanyInfoActivity.class);
                    it.putExtra("tel", mobile);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                }
            }

            @Override
            public void onFailure(JsonRet<String> ret) {

            }

            @Override
            public Type getRightType() {
                return new TypeToken<JsonRet<HashMap<String, Object>>>() {
                }.getType();
            }

            @Override
            public Type getErrorType() {
                return new TypeToken<JsonRet<String>>() {
                }.getType();
            }

            @Override
            public void OnError(String error) {
                super.OnError(error);
            }
        });
    }

    /**是否同意招聘方通话*/
    public void isAgreeCall(String id, String tel, final Context context, final boolean isAgree) {
        User user = SecretChatApplication.sUser;
        if (user != null) {
            RequestParams params = new RequestParams();
            params.put("tel", user.getTel());
            params.put("token", user.getToken());
            params.put("time", System.currentTimeMillis());
            params.put("role", user.getRole());
            params.put("pid", id);
            params.put("qiyetel", tel);//发布方
            params.put("is_agree", isAgree?1:0);
            DialogTools.showWaittingDialog(context);

            SecretChatRestClient.post("app/publish2/isagreecall.php", params, new SecretChatBaseJsonHttpResponseHandler<String, String>() {

                @Override
                public void onStartParse(String rawJsonData) {
                    super.onStartParse(rawJsonData);
                    // Both outcomes pass through here, so the raw body is logged before the JSON
                    // is split into success or failure.
                    Log.d(TAG,(isAgree?"同意":"拒绝")+"通话请求成功:"+rawJsonData);
                    DialogTools.dismissDialog();
                }

                @Override
                public void onSuccess(JsonRet<String> ret) {
                    Log.d(TAG,(isAgree?"同意":"拒绝")+"通话请求成功");
                }

                @Override
                public void onFailure(JsonRet<String> ret) {
                    Log.e(TAG,(isAgree?"同意":"拒绝")+"通话请求失败:"+ret.getMessage());
                }

                @Override
                public Type getRightType() {
                    return new TypeToken<JsonRet<String>>() {
                    }.getType();
                }

                @Override
                public Type getErrorType() {
                    return new TypeToken<JsonRet<String>>() {
                    }.getType();
                }

                @Override
                public void OnError(String error) {
                    super.OnError(error);
                }
            });
        }
    }

    /**求职方拨打电话权限判断*/
    public void isCanCall(final Context context, final String publisherTel, final String id, final String callUser, final String qiuzhiTel, final String contact_id) {
        User user = SecretChatApplication.sUser;
        if (user != null) {
            RequestParams params = new RequestParams();
            params.put("tel", user.getTel());
            params.put("token", user.getToken());
            params.put("time", System.currentTimeMillis());
            params.put("role", user.getRole());
            params.put("contact_tel", publisherTel);
            params.put("pid", id);

            SecretChatRestClient.post("app/square/ruzhiiscancall.php", params, new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object> , String>() {

                @Override
                public void onStartParse(String rawJsonData) {
                    super.onStartParse(rawJsonData);

                }

                @Override
                public void onSuccess(JsonRet<HashMap<String, Object>> ret) {
                    HashMap<String, Object> map = ret.getData();
                    String iscall = "" + map.get("iscall");
                    // "0" and "0.0" cover iscall arriving as a string or as a Gson Double and mean
                    // permission is missing, so the user is told to get consent first. Any other
                    // value, including a missing key (printed as "null"), goes on to startCall.
                    if (iscall.equals("0") || iscall.equals("0.0")) {
                        Toaster.toast("请先征得对方同意!");
                    } else {
                        startCall(context,publisherTel,id,callUser,qiuzhiTel,contact_id);
                    }
                }

                @Override
                public void onFailure(JsonRet<String> ret) {
                    Log.e(TAG,ret.getMessage());
                }

                @Override
                public Type getRightType() {
                    return new TypeToken<JsonRet<HashMap<String, Object>>>() {
                    }.getType();
                }

                @Override
                public Type getErrorType() {
                    return new TypeToken<JsonRet<String>>() {
                    }.getType();
                }

                @Override
                public void OnError(String error) {
                    super.OnError(error);
                }
            });
        }
    }

    /**
     * Second step of the call flow, reached only from isCanCall. It posts the same user, contact
     * and record fields to entry_contact.php. Only after a success answer does it open the large
     * edit-text dialog pre-filled with qiuzhiTel; a failure answer changes nothing.
     */
    private void startCall(final Context context, String publisherTel, String id, String callUser, final String qiuzhiTel, final String contact_id) {
        User user = SecretChatApplication.sUser;
        if (user != null) {
            RequestParams params = new RequestParams();
            params.put("tel", user.getTel());
            params.put("token", user.getToken());
            params.put("time", System.currentTimeMillis());
            params.put("role", user.getRole());
            params.put("contact_tel", publisherTel);
            params.put("pid", id);

            SecretChatRestClient.post("app/square/entry_contact.php", params, new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {

                @Override
                public void onStartParse(String rawJsonData) {
                    super.onStartParse(rawJsonData);
                }

                @Override
                public void onSuccess(JsonRet<HashMap<String, Object>> ret) {
                    // The dialog is built on the receiver's context captured when the broadcast
                    // arrived, after both requests have completed.
                    Utils.showEditTextBigDialog(context, qiuzhiTel);
                }

                @Override
                public void onFailure(JsonRet<String> ret) {

                }

                @Override
                public Type getRightType() {
                    return new TypeToken<JsonRet<HashMap<String, Object>>>() {
                    }.getType();
                }

                @Override
                public Type getErrorType() {
                    return new TypeToken<JsonRet<String>>() {
                    }.getType();
                }

                @Override
                public void OnError(String error) {
                    super.OnError(error);
                }
            });
        }
    }
}

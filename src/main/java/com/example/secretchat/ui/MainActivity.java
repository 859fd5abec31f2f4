/*
 * Runs the app's main screen: a bottom tab bar switches among three fragments (plaza, chat history
 * and "my") that share one container, a publish tab opens a bottom popup, and a search entry
 * starts another activity. onCreate either sends the user back to LoginActivity, when saved state
 * records a conflict or a removed account, or it builds the views, adds all three fragments and
 * shows the first. setSelect styles the tabs and changeFragment hides the old fragment and shows
 * the new one by index. onResume refreshes the unread badge and sends REST calls whose callbacks
 * store results in SPUtils, the User object or the application. A JPush alias is set through
 * mHandler, and an EventBus subscription that is live between onStart and onStop feeds unread
 * counts to the badge.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.common.MessagesEvent;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.MyInfo;
import com.example.secretchat.entity.Upload;
import com.example.secretchat.entity.User;
import com.example.secretchat.entity.UserInfo;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.storage.IMessageSqlManager;
import com.example.secretchat.ui.chat.ui.ChatAllHistoryFragment;
import com.example.secretchat.ui.hint.PiazzaHintActivity;
import com.example.secretchat.ui.hint.PublishAfterHintActivity;
import com.example.secretchat.ui.my.NewMyFragment;
import com.example.secretchat.ui.plaza.NewSearchActivity;
import com.example.secretchat.ui.plaza.PlazaFragment;
import com.example.secretchat.ui.publish.BasePopupWindow;
import com.example.secretchat.ui.publish.BottomPopupWindow;
import com.example.secretchat.ui.publish.BottomPopupWindowPublish;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.SPUtils;
import com.example.secretchat.utils.SharePrefrence;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.yuntongxun.ecsdk.ECDevice;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.lang.reflect.Type;
import java.util.Set;

/**
 * 主页面
 */
@SuppressLint("InflateParams")
public class MainActivity extends FragmentActivity
    implements View.OnClickListener, ConversationListFragment.OnUpdateMsgUnreadCountsListener {

    protected static final String TAG = "MainActivity";
    /**
     * Share type codes returned by getType. They do not follow cvType order: cvType 1 gives
     * BASK_SHARE_TYPE (3), 2 gives GOAWAY_SHARE_TYPE (1) and 3 gives ENGAGE_SHARE_TYPE (2).
     */
    public static final int GOAWAY_SHARE_TYPE = 1;
    public static final int ENGAGE_SHARE_TYPE = 2;
    public static final int BASK_SHARE_TYPE = 3;
    /** 未读消息textview */
    private TextView unreadLabel;
    /** 广场钮 */
    private ImageButton mPlazaImg;
    /** 会话按钮 */
    private ImageButton mChatImg;
    /** 我的按钮 */
    private ImageButton mMyImg;
    /** 发布按钮 */
    private ImageButton mPublishImg;
    /** Tab显示文字的TextView */
    private TextView mPlazaDesc;
    private TextView mChatDesc;
    private TextView mMyDesc;
    private TextView mPublishDesc;
    /** 广场Fragment */
    private PlazaFragment mPlazaFragment;
    /** 会话Fragment */
    private ChatAllHistoryFragment chatHistoryFragment;
    /** 我的Fragment */
    private NewMyFragment mMyFragment;
    /** 存放3个Fragment的数组 */
    private Fragment[] fragments;

    /** 各个Tab */
    private LinearLayout mPlaza;
    private LinearLayout mChat;
    private LinearLayout mMy;
    private LinearLayout mPublish;

    /**
     * Two publish popups, both created in initEvent. setSelect(3) shows mBottomPopupWindow to
     * company users whose "isRecommend" flag is false, and mBottomPopupWindowPublish in the other
     * allowed cases.
     */
    BottomPopupWindow mBottomPopupWindow;//位于底部的弹出窗口
    BottomPopupWindowPublish mBottomPopupWindowPublish;// 点击后出现发布类型
    /** 是否被连接冲突顶替 */
    private boolean isConflictDialogShow;
    /** 是否账户移除 */
    private boolean isAccountRemovedDialogShow;

    /** 退出键的时间记录 */
    private long mLastExitTime;
    public final static String RESTART = "restart";
    /**
     * Points to the most recently created instance, set in initView. setSelect passes it to
     * SPUtils as the context, so initView must run before the publish tab can be handled.
     */
    public static MainActivity instance;
    /**
     * index is the tab being switched to and currentTabIndex is the tab now shown. Both index the
     * fragments array (0 plaza, 1 chat, 2 my), and changeFragment acts only when they differ.
     */
    private int index = 0;
    private int currentTabIndex;
    // 设置极光推送别名
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Shared by both popups. setSelect(3) dims the window to alpha 0.3 when a popup opens, and
     * this listener restores full opacity when the popup closes.
     */
    PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1.0f;
            getWindow().setAttributes(lp);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 测试
        JPushInterface.setDebugMode(true);
        // JPush is set up before super.onCreate and before the early-return branches, so it is
        // initialised even when the activity immediately bounces to login.
        JPushInterface.init(this);
        super.onCreate(savedInstanceState);
        // 更新 方法
        UmengUpdateAgent.update(this);
        // Register Receiver
        registerYTXReceiver();
        // These keys are written by onSaveInstanceState. If the previous instance had shown the
        // removed-account or conflict dialog, the activity does not rebuild its UI after
        // recreation; it finishes and opens LoginActivity instead.
        if (savedInstanceState != null
            && savedInstanceState.getBoolean("account_removed", false)) {
            // 防止被移除后，没点确定按钮然后按了home键，长期在后台又进app导致的crash
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        } else if (savedInstanceState != null
            && savedInstanceState.getBoolean("isConflict", false)) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        } else {
            // Normal path. initView must come first, because setAlias, the dialogs, initEvent and
            // setSelect all use the fields it assigns.
            setContentView(R.layout.main);
            initView();
            setAlias();
            // 更新方法 根据额外参数来进行更新
            MobclickAgent.updateOnlineConfig(this);

            // 被冲掉
            if (getIntent().getBooleanExtra("conflict", false) && !isConflictDialogShow) {
                // The conflict extra takes precedence. Only one of the two dialogs is shown per
                // intent, and the *DialogShow flags stop either from being shown twice.
                showConflictDialog();
            } else if (getIntent().getBooleanExtra("account_removed", false)
                && !isAccountRemovedDialogShow) {
                showAccountRemovedDialog();
            }
            // 初试化Fragment的对象
            mPlazaFragment = new PlazaFragment();
            chatHistoryFragment = new ChatAllHistoryFragment();
            mMyFragment = new NewMyFragment();
            // 模拟首次点击
            index = 0;
            currentTabIndex = 0;
            // The array order must match the tab codes 0, 1 and 2 used by setSelect and
            // changeFragment.
            fragments =
                new Fragment[] { mPlazaFragment, chatHistoryFragment, mMyFragment };
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // All three fragments are added in one transaction, and two are hidden at once. Later
            // tab switches then only hide and show them, which keeps each fragment's state, and
            // the isAdded check in changeFragment is a fallback.
            fragmentTransaction
                .add(R.id.content_frame, mPlazaFragment)
                .add(R.id.content_frame, chatHistoryFragment)
                .add(R.id.content_frame, mMyFragment)
                .hide(chatHistoryFragment)
                .hide(mMyFragment)
                .show(mPlazaFragment)
                .commit();
            // 初始化控件
            initEvent();
            // 设置颜色
            setSelect(0);
            // The screen width in pixels is stored globally as the image width.
            AppConstants.IMAGE_WIDTH = MainActivity.this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
            // The height is four fifths of the width, and the division happens first in integer
            // arithmetic. For example 1080 / 5 = 216, and 216 * 4 = 864; a width of 1082 also
            // gives 864 because the remainder is dropped.
            AppConstants.IMAGE_HIGH = AppConstants.IMAGE_WIDTH / 5 * 4;

            // 首次打开软件
            boolean isFirstIn = SharePrefrence.getBooleanValue("SecretChat", "SecretChat_Piazza_Hint_isFirst", false);
            // The key defaults to false, so the plaza hint opens whenever the key is missing or
            // false. This class never writes the key.
            if(!isFirstIn) {
                startActivity(new Intent(this, PiazzaHintActivity.class));
                //淡出淡入效果
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            //发布约帮后进入页面
            boolean isShow = SharePrefrence.getBooleanValue("SecretChat", "SecretChat_publish_after_Hint_isShow", false);
            boolean isknow = SharePrefrence.getBooleanValue("SecretChat", "SecretChat_publish_after_Hint_isknow", false);
            // The post-publish hint appears only while the "isShow" flag is set and the "isknow"
            // flag is not.
            if(isShow && !isknow) {
                startActivity(new Intent(this, PublishAfterHintActivity.class));
                //淡出淡入效果
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        }
    } //end onCreate

    /**
     * 设置极光推送别名
     */
    private void setAlias() {
        // 极光推送
        if (JPushInterface.isPushStopped(this)) {
            // Push delivery is resumed if it was stopped, before any alias is registered.
            JPushInterface.resumePush(this);
        }
        // The alias is requested only once: the flag is written as true by mAliasCallback after a
        // successful result, and it is also skipped when no user is logged in.
        boolean isSetted = (boolean) SPUtils.get(this, "jpush_is_setted_alias", false);
        if (!isSetted && SecretChatApplication.sUser != null) {
            String alias = SecretChatApplication.sUser.getTel();
            // The phone number is used as the alias. It is handed to mHandler rather than set
            // directly, so the first attempt and the delayed retry from mAliasCallback follow the
            // same path.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
        }
    }

    /**
     * 实名认证
     *
     * @param tel
     */
    public void getProve(final String tel) {
        // First step of a two-request chain. The Upload returned by getAuthentication.php is
        // passed to getCompanyInfo(tel, data), which decides the verification flag.
        // Utils.getUser() is dereferenced for the token, so a logged-in user is required. role is
        // fixed at 1.
        final User user = Utils.getUser();
        RequestParams params = new RequestParams();
        params.put("tel", tel);
        params.put("time", System.currentTimeMillis());
        params.put("token", user.getToken());
        params.put("role", 1);
        SecretChatRestClient.post("app/info/getAuthentication.php", params,
            new SecretChatBaseJsonHttpResponseHandler<Upload, String>() {

                @Override
                public void onSuccess(JsonRet<Upload> ret) {
                    // The Upload payload is forwarded unchanged as the data argument of the second
                    // request.
                    getCompanyInfo(tel, ret.getData());
                }

                @Override
                public void onFailure(JsonRet<String> ret) {
                    Toaster.toast("数据传输失败！");
                }

                @Override
                public Type getRightType() {
                    // Gson type for parsing a successful response as JsonRet<Upload>. getErrorType
                    // supplies the type for an error body.
                    return new TypeToken<JsonRet<Upload>>() {}.getType();
                }

                @Override
                public Type getErrorType() {
                    return new TypeToken<JsonRet<String>>() {}.getType();
                }
            });
    }

    /**
     * Second step of getProve. On success the user's prove flag is set from the certificate type
     * in the earlier Upload, not from the MyInfo in this response. A null certtype counts as "0":
     * "1" sets true, and any other value, such as "0" or "2", sets false.
     */
    private void getCompanyInfo(final String tel, final Upload data) {
        final User user = Utils.getUser();
        RequestParams params = new RequestParams();
        params.put("tel", tel);
        params.put("token", user.getToken());
        params.put("time", System.currentTimeMillis());
        params.put("role", 1);
        SecretChatRestClient.post("app/info/getUserInfo1.php", params,
            new SecretChatBaseJsonHttpResponseHandler<MyInfo, String>() {

                @Override
                public void onSuccess(JsonRet<MyInfo> ret) {
                    String type = data.getCerttype() == null ? "0" : data.getCerttype();
                    if ("1".equals(type)) {
                        Utils.getUser().setProve(true);
                    } else {
                        Utils.getUser().setProve(false);
                    }
                }

                @Override
                public void onFailure(JsonRet<String> ret) {
                    // The toast is shown only when the error body was parsed and carries a
                    // message.
                    if (ret != null && ret.getMessage() != null) {
                        Toaster.toast(ret.getMessage());
                    }
                }

                @Override
                public Type getRightType() {
                    return new TypeToken<JsonRet<MyInfo>>() {}.getType();
                }

                @Override
                public Type getErrorType() {
                    return new TypeToken<JsonRet<String>>() {}.getType();
                }
            });
    }

    @Override
    public void onStart() {
        super.onStart();
        // 注册这个事件
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus感应后的回调
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(MessagesEvent<?> event) {
        // Only MSG_UNREAD_COUNT is handled, and other message codes are ignored. The data is cast
        // to Integer and unboxed, so the sender must put an Integer there; a null would throw
        // during unboxing.
        switch (event.getMessage()) {
        case MessagesEvent.MSG_UNREAD_COUNT:
            // 未读消息数
            int unreadCount = (Integer) event.getData();
            updateUnreadLabel(unreadCount);
            break;
        }
    }

    /**
     * 绑定极光推送的client id
     *
     * @param id
     */
    private void httpBindJpush(final String id) {
        // Sends the JPush client id together with the logged-in user's phone number and role.
        // Nothing is sent when no user is set. The success and failure callbacks do nothing, and
        // transport errors are only logged before being passed to the base class.
        RequestParams params = new RequestParams();
        final User user = SecretChatApplication.sUser;
        if (user != null) {
            params.put("tel", user.getTel());
            params.put("client_id", id);
            params.put("role", user.getRole());
            SecretChatRestClient.post("app/jpush/bindClientId.php", params,
                new SecretChatBaseJsonHttpResponseHandler<String, String>() {

                    @Override
                    public void onStartParse(String rawJsonData) {
                        super.onStartParse(rawJsonData);
                    }

                    @Override
                    public void onSuccess(JsonRet<String> ret) {
                    }

                    @Override
                    public void onFailure(JsonRet<String> ret) {
                    }

                    @Override
                    public Type getRightType() {
                        return new TypeToken<JsonRet<String>>() {}.getType();
                    }

                    @Override
                    public Type getErrorType() {
                        return new TypeToken<JsonRet<String>>() {}.getType();
                    }

                    @Override
                    public void OnError(String error) {
                        Log.i("fancy", "app/jpush/bindClientId.php : " + error);
                        super.OnError(error);
                    }
                });
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each clicked view to a setSelect code: search 4, plaza 0, chat 1, my 2 and publish
        // 3.
        switch (v.getId()) {
        case R.id.id_actionbar_search:
            setSelect(4);
            break;
        case R.id.id_main_plaza:
            setSelect(0);
            break;
        case R.id.id_main_chat:
            setSelect(1);
            break;
        case R.id.id_main_my:
            setSelect(2);
            break;
        case R.id.id_main_publish:
            setSelect(3);
            break;
        default:
            break;
        }
    }

    /**
     * 设置点击底部Tab的事件处理
     *
     * @param checkedId
     */
    @SuppressLint("RtlHardcoded")
    private void setSelect(int checkedId) {
        // Codes 0 to 2 reset every tab, highlight the chosen one and switch fragments. Code 3
        // leaves the current tab and fragment unchanged and only opens a publish flow. Code 4
        // starts the search screen. Any other code does nothing.
        switch (checkedId) {
        case 0:
            resetStatus();
            index = 0;
            mPlazaImg.setImageResource(R.drawable.home_blue);
            mPlazaDesc.setTextColor(getResources().getColor(R.color.cyan_backdrop));
            // The selected tab is made non-clickable, so tapping it again does nothing.
            // resetButton makes it clickable again on the next selection.
            mPlaza.setClickable(false);
            // The plaza fragment is refreshed before it becomes visible. The chat case below asks
            // its fragment for notifications after the switch instead.
            refresh();
            changeFragment();
            break;
        case 1:
            resetStatus();
            index = 1;
            mChatImg.setImageResource(R.drawable.xiaoxi_blue);
            mChatDesc.setTextColor(getResources().getColor(R.color.cyan_backdrop));
            mChat.setClickable(false);
            changeFragment();
            if (chatHistoryFragment != null) chatHistoryFragment.getNotification();
            break;
        case 2:
            resetStatus();
            index = 2;
            mMyImg.setImageResource(R.drawable.me_blue);
            mMyDesc.setTextColor(getResources().getColor(R.color.cyan_backdrop));
            mMy.setClickable(false);
            changeFragment();
            break;
        case 3:
            // Rules for publishing. A personal user (role 0) without a name is sent to
            // NewPersonalDataActivity, otherwise the publish popup opens. A company user (role 1)
            // with "isRecommend" set is sent to NewCompanySettingDataActivity when the username is
            // empty, otherwise the publish popup opens; without that flag mBottomPopupWindow opens
            // instead. No user, or any other role, does nothing.
            boolean isRecommend = (boolean) SPUtils.get(instance, "isRecommend", false);
            User user = SecretChatApplication.sUser;
            if (user != null) {
                if (user.getRole() == 0) {
                    // 个人
                    if (user.getName() == null || user.getName().equals("")) {
                        Toaster.toast("请先完善个人资料!");
                        startActivity(new Intent(this, NewPersonalDataActivity.class));
                    } else {
                        // The popup is anchored to the bottom of root_view with no offset, and the
                        // window is dimmed to 0.3 until mDismissListener restores it.
                        mBottomPopupWindowPublish.showAtLocation((View) findViewById(R.id.root_view), Gravity.BOTTOM | Gravity.RIGHT, 0,
                            0);
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 0.3f;
                        getWindow().setAttributes(lp);
                    }
                } else if (user.getRole() == 1) {
                    // 公司
                    if (isRecommend) {
                        if (user.getUsername() == null || "".equals(user.getUsername())) {
                            Toaster.toast("请先完善企业资料!");
                            startActivity(new Intent(this, NewCompanySettingDataActivity.class));
                        } else {
                            mBottomPopupWindowPublish.showAtLocation((View) findViewById(R.id.root_view), Gravity.BOTTOM | Gravity.RIGHT, 0,
                                0);
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 0.3f;
                            getWindow().setAttributes(lp);
                        }
                    } else {
                        mBottomPopupWindow.showAtLocation((View) findViewById(R.id.root_view), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 0.3f;
                        getWindow().setAttributes(lp);
                    }
                }
            }
            break;
        case 4:
            Intent i = new Intent(getApplication(), NewSearchActivity.class);
            // With CLEAR_TOP, an existing search activity in the task is reused and the activities
            // above it are closed, instead of a second copy being stacked.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            break;
        default:
            break;
        }
    }

    private void refresh() {
        if (mPlazaFragment != null) mPlazaFragment.reFresh();
    }

    /**
     * 重置底部的状态
     */
    private void resetStatus() {
        // Returns all four tabs to grey icons, the default text colour and clickable state, so
        // only one tab is highlighted after setSelect.
        resetImgs();
        resetButton();
        resetDesc();
    }

    /**
     * 初始化底部的监听
     */
    private void initEvent() {
        // Relies on the layouts found by initView. Both popups fill the width and are 200 dp high,
        // converted to pixels, and they share mDismissListener to undo the dimming.
        mPlaza.setOnClickListener(this);
        mChat.setOnClickListener(this);
        mMy.setOnClickListener(this);
        mPublish.setOnClickListener(this);
        // 实例化底部弹出窗口
        mBottomPopupWindow =
            new BottomPopupWindow(this,
                LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_pop_layout,
                    null), LayoutParams.MATCH_PARENT,
                BasePopupWindow.dpToPx(this, 200));
        mBottomPopupWindow.setOnDismissListener(mDismissListener);
        // 实例化发布类型弹出窗口
        mBottomPopupWindowPublish =
            new BottomPopupWindowPublish(this,
                LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.bottom_pop_publish_layout,
                    null), LayoutParams.MATCH_PARENT,
                BasePopupWindow.dpToPx(this, 200));
        mBottomPopupWindowPublish.setOnDismissListener(mDismissListener);
    }

    /**
     * 设置Tab显示内容
     */
    private void initView() {
        // Called before any other view setup so that instance is valid as soon as views can
        // receive clicks.
        instance = this;
        unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
        mPlazaImg = (ImageButton) findViewById(R.id.id_main_plaza_img);
        mChatImg = (ImageButton) findViewById(R.id.id_main_chat_img);
        mMyImg = (ImageButton) findViewById(R.id.id_main_my_img);
        mPublishImg = (ImageButton) findViewById(R.id.id_main_publish_img);

        mPlaza = (LinearLayout) findViewById(R.id.id_main_plaza);
        mChat = (LinearLayout) findViewById(R.id.id_main_chat);
        mMy = (LinearLayout) findViewById(R.id.id_main_my);
        mPublish = (LinearLayout) findViewById(R.id.id_main_publish);

        mPlazaDesc = (TextView) findViewById(R.id.id_main_plaza_desc);
        mChatDesc = (TextView) findViewById(R.id.id_main_chat_desc);
        mMyDesc = (TextView) findViewById(R.id.id_main_my_desc);
        mPublishDesc = (TextView) findViewById(R.id.id_main_publish_desc);
        // The same font helper is applied to all four tab labels at once.
        FontUtils.setTextFont(this, mPlazaDesc, mChatDesc, mMyDesc, mPublishDesc);
    }

    /**
     * 切换Fragment
     */
    private void changeFragment() {
        // When the index changes, the current fragment is hidden, the target is added if needed
        // and then shown with a fade. For example, going from 0 to 2 hides fragments[0] and shows
        // fragments[2]. currentTabIndex is updated in every case, including when nothing changed.
        if (currentTabIndex != index) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trx = fm.beginTransaction();
            trx.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.content_frame, fragments[index]);
            }
            trx.show(fragments[index]).commit();
        }
        currentTabIndex = index;
    }

    @Override
    public void onBackPressed() {
        // Fragment back-stack entries are popped first. Otherwise two presses within 2000 ms are
        // needed to exit: a press at time t shows a toast and records t, a second press at t +
        // 1500 finishes, and one at t + 2500 shows the toast again and records the new time.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            if (System.currentTimeMillis() - mLastExitTime > 2000) {
                Toaster.showShort(getApplicationContext(), "再按一次退出程序");
                mLastExitTime = System.currentTimeMillis();
            } else {
                finish();
                super.onBackPressed();
            }
        }
    }

    /**
     * 把全部ImageButton设置为暗色
     */
    private void resetImgs() {
        // Puts every tab icon in its grey state, including the publish icon, which setSelect never
        // highlights.
        mPlazaImg.setImageResource(R.drawable.home_grey);
        mChatImg.setImageResource(R.drawable.xiaoxi_grey);
        mMyImg.setImageResource(R.drawable.me_grey);
        mPublishImg.setImageResource(R.drawable.camera_grey);
    }

    /**
     * 把全部TextView设置为暗色
     */
    private void resetDesc() {
        mPlazaDesc.setTextColor(getResources().getColor(R.color.plaza_bottom_text_color));
        mChatDesc.setTextColor(getResources().getColor(R.color.plaza_bottom_text_color));
        mMyDesc.setTextColor(getResources().getColor(R.color.plaza_bottom_text_color));
        mPublishDesc.setTextColor(getResources().getColor(R.color.plaza_bottom_text_color));
    }

    /**
     * 设置Tab都可以用
     */
    private void resetButton() {
        mPlaza.setClickable(true);
        mChat.setClickable(true);
        mMy.setClickable(true);
        mPublish.setClickable(true);
    }

    /**
     * Reports whether the account-removed dialog has been shown by this instance. The flag is set
     * only in showAccountRemovedDialog.
     */
    public boolean getCurrentAccountRemoved() {
        return isCurrentAccountRemoved;
    }

    // current logined user account was removed
    private boolean isCurrentAccountRemoved = false;
    /**
     * The builders are kept as fields so that the dialog's OK handler and onDestroy can clear
     * them.
     */
    private android.app.AlertDialog.Builder conflictBuilder;
    private android.app.AlertDialog.Builder accountRemovedBuilder;
    /**
     * Set once the conflict dialog has been shown, and saved by onSaveInstanceState so that a
     * recreated activity goes to login.
     */
    public boolean isConflict = false;
    private BroadcastReceiver internalDebugReceiver;

    @Override
    protected void onDestroy() {
        // registerYTXReceiver runs at the top of onCreate, before the early returns, so the logout
        // receiver is registered on every path that reaches here.
        super.onDestroy();
        if (conflictBuilder != null) {
            conflictBuilder.create().dismiss();
            conflictBuilder = null;
        }
        unregisterYTXReceiver();
        //如果本地唯一通道广播做个处理
        try {
            unregisterReceiver(internalDebugReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * 刷新未读消息数
     */
    public void updateUnreadLabel(int count) {
        // The label is null until initView runs, for example on the early-return paths in
        // onCreate. Counts above 99 show "...", so 150 becomes "..." and 5 becomes "5". Zero or a
        // negative count hides the label but keeps its space in the layout.
        if (unreadLabel == null) {return;}
        if (count > 0) {
            unreadLabel.setText(count > 99 ? "..." : String.valueOf(count));
            unreadLabel.setVisibility(View.VISIBLE);
        } else {
            unreadLabel.setText(null);
            unreadLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        // Umeng session tracking is paused before super.onPause, mirroring onResume, which calls
        // it after super.onResume.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Every time the screen returns to the foreground, the badge is recomputed, the balance is
        // fetched, and the version is checked. For role 1 it also reloads the verification chain
        // and the company info.
        super.onResume();
        MobclickAgent.onResume(this);
        // 显示未读消息
        onUpdateMsgUnreadCounts();
        // 请求计数变化
        getCountInfo();
        //直接获取个人实名认证和公司的实名认证
        if(Utils.getRole() == 1) {
            //获取个人实名状态
            getProve(Utils.getUser().getTel());

            // This overload uses the logged-in user's own role and stores the MyInfo result in the
            // application.
            getCompanyInfo();
        }
        // 检查有没有版本更新
        Pair<String, Integer> pair = Utils.getVersionInfo(this);
        // The version name from the pair is sent to the server for comparison.
        checkUpdate(pair.first);


    }

    /**
     * A successful response is taken to mean that a newer version exists, and its data string is
     * used as the download address. A failure response is logged as no update.
     */
    private void checkUpdate(final String version) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("version", version);
        SecretChatRestClient
            .post("app/my/checkversion.php", requestParams,
                new SecretChatBaseJsonHttpResponseHandler<String, String>() {

                    @Override
                    public void onSuccess(JsonRet<String> ret) {
                        showUpdateDialog(ret.getData());
                    }

                    @Override
                    public void onFailure(JsonRet<String> ret) {
                        //失败没有新的版本
                        Log.i("fancy", "无更新");
                    }

                    @Override
                    public Type getRightType() {
                        return new TypeToken<JsonRet<String>>() {}.getType();
                    }

                    @Override
                    public Type getErrorType() {
                        return new TypeToken<JsonRet<String>>() {}.getType();
                    }
                });
    }

    //弹出对话框
    public void showUpdateDialog(final String web) {
        // Canceling by the back key or by touching outside is turned off, so only the two buttons
        // close the dialog.
        final AlertDialog androidUpdate = new AlertDialog.Builder(this).create();
        androidUpdate.setCanceledOnTouchOutside(false);
        androidUpdate.setCancelable(false);
        // show() comes before setContentView so that the custom layout replaces the one
        // AlertDialog installs when it is first shown.
        androidUpdate.show();
        Window window = androidUpdate.getWindow();
        window.setContentView(R.layout.dialog_update);
        TextView tvtitle = (TextView) window.findViewById(R.id.tv_title);
        tvtitle.setText("发现新版本");
        TextView content = (TextView) window.findViewById(R.id.tv_content);
        content.setVisibility(View.GONE);
        View divider = window.findViewById(R.id.line);
        WindowManager.LayoutParams params = window.getAttributes();
        // Sets how dark the dimming behind the dialog is.
        params.dimAmount = 0.5f;//遮罩的灰色度
        window.setGravity(Gravity.CENTER);//控制对话框的位置
        window.setAttributes(params);
        //对话框按钮
        Button confirmBtn = (Button) window.findViewById(R.id.confirmBt);
        Button cancelBtn = (Button) window.findViewById(R.id.cancelBt);
        // confirmBt only dismisses. cancelBt opens the address in a browser through ACTION_VIEW
        // and then dismisses.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidUpdate.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(web);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                androidUpdate.dismiss();
            }
        });
    }

    /**
     * Reads SecretChatApplication.sUser without a null check, so it must be called only with a
     * logged-in user. The info is stored only when the response carries non-null data.
     */
    private void getCompanyInfo() {

        RequestParams params = new RequestParams();
        final User user = SecretChatApplication.sUser;
        params.put("tel", user.getTel());
        params.put("token", user.getToken());
        params.put("time", System.currentTimeMillis());
        params.put("role", user.getRole());

        SecretChatRestClient.post("app/info/getUserInfo1.php", params,
            new SecretChatBaseJsonHttpResponseHandler<MyInfo, String>() {

                @Override
                public void onSuccess(JsonRet<MyInfo> ret) {
                    MyInfo info = ret.getData();
                    if (info != null) {
                        SecretChatApplication.setInfo(info);
                    }
                }

                @Override
                public void onFailure(JsonRet<String> ret) {
                    Log.e("fancy", "公司详情获取失败!");
                }

                @Override
                public Type getRightType() {
                    return new TypeToken<JsonRet<MyInfo>>() {}.getType();
                }

                @Override
                public Type getErrorType() {
                    return new TypeToken<JsonRet<String>>() {}.getType();
                }
            });
    }

    /**
     * 总计数请求
     */
    private void getCountInfo() {

        // Nothing is sent when no user is set. type is fixed at 1. The balance string in the
        // response is saved under "user_money" for other screens to read, and a failure message is
        // shown as a toast.
        final User user = Utils.getUser();
        if (user != null) {
            RequestParams params = new RequestParams();
            params.put("tel", user.getTel());
            params.put("token", user.getToken());
            params.put("time", System.currentTimeMillis());
            params.put("role", user.getRole());
            params.put("type", 1);

            SecretChatRestClient
                .post("app/my/getCount.php", params,
                    new SecretChatBaseJsonHttpResponseHandler<UserInfo, String>() {

                        @Override
                        public void onStartParse(String rawJsonData) {
                            super.onStartParse(rawJsonData);
                        }

                        @Override
                        public void onSuccess(JsonRet<UserInfo> ret) {
                            String money = ret.getData().getBalance();
                            // 保存余额
                            SPUtils.put(MainActivity.this, "user_money", money);
                        }

                        @Override
                        public void onFailure(JsonRet<String> ret) {
                            Toaster.toast(ret.getMessage());
                        }

                        @Override
                        public Type getRightType() {
                            return new TypeToken<JsonRet<UserInfo>>() {}.getType();
                        }

                        @Override
                        public Type getErrorType() {
                            return new TypeToken<JsonRet<String>>() {}.getType();
                        }

                        @Override
                        public void OnError(String error) {
                            Log.i("fancy", "app/my/getCount.php" + " : " + error);
                            super.OnError(error);
                        }
                    });
        }
    }

    @Override
    protected void onStop() {
        // 解除
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * 保存提示退出时候的状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both flags are read back in onCreate to decide whether to go straight to login.
        outState.putBoolean("isConflict", isConflict);
        outState.putBoolean("account_removed", isCurrentAccountRemoved);
        super.onSaveInstanceState(outState);
    }

    /**
     * 显示帐号在别处登录dialog
     */
    private void showConflictDialog() {
        // The flag is set before any check, so even if the activity is finishing or the build
        // fails, onCreate and onNewIntent will not try again for this instance.
        isConflictDialogShow = true;

        String conflictTitle = getResources().getString(R.string.Logoff_notification);
        if (!MainActivity.this.isFinishing()) {
            // clear up global variables
            try {
                if (conflictBuilder == null) conflictBuilder =
                    new android.app.AlertDialog.Builder(MainActivity.this);
                conflictBuilder.setTitle(conflictTitle);
                conflictBuilder.setMessage(R.string.connect_conflict);
                // OK clears the builder, finishes this activity and opens LoginActivity. Because
                // the builder is not cancelable, OK is the only way to close the dialog.
                conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        conflictBuilder = null;
                        finish();
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    }
                });
                conflictBuilder.setCancelable(false);
                conflictBuilder.create().show();
                // Set only after show() returns without an exception, so the saved state reflects
                // a dialog that was actually displayed.
                isConflict = true;
            } catch (Exception e) {
                Log.e(TAG, "---------color conflictBuilder error" + e.getMessage());
            }
        }

    }

    /**
     * 账号被移除的dialog
     */
    private void showAccountRemovedDialog() {
        // Mirrors showConflictDialog with its own builder and flag. After a successful show,
        // isCurrentAccountRemoved is set, which getCurrentAccountRemoved exposes and
        // onSaveInstanceState persists.
        isAccountRemovedDialogShow = true;

        String removedTitle = getResources().getString(R.string.Remove_the_notification);
        if (!MainActivity.this.isFinishing()) {
            // clear up global variables
            try {
                if (accountRemovedBuilder == null) {
                    accountRemovedBuilder =
                        new android.app.AlertDialog.Builder(MainActivity.this);
                }
                accountRemovedBuilder.setTitle(removedTitle);
                accountRemovedBuilder
                    .setMessage(R.string.em_user_remove);
                accountRemovedBuilder.setPositiveButton(
                    R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            accountRemovedBuilder = null;
                            finish();
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        }
                    });
                accountRemovedBuilder.setCancelable(false);
                accountRemovedBuilder.create().show();
                isCurrentAccountRemoved = true;
            } catch (Exception e) {
                Log.e(TAG, "---------color userRemovedBuilder error" + e.getMessage());
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Applies the same extras check as onCreate to intents delivered to the running instance.
        // Conflict takes precedence, and because the show flags are never cleared, each dialog
        // appears at most once per instance.
        super.onNewIntent(intent);
        // 被冲掉
        if (intent.getBooleanExtra("conflict", false)
            && !isConflictDialogShow) {
            showConflictDialog();
        } else if (intent.getBooleanExtra("account_removed", false)
            && !isAccountRemovedDialogShow) {
            showAccountRemovedDialog();
        }
    }

    /**
     * 处理提下线
     *
     * @param kickoffText
     */
    public void handlerKickOff(String kickoffText) {
        // The dialog is not cancelable, and its only button restarts the app through restartAPP.
        if (!this.isFinishing()) {
            AlertDialog.Builder buildAlert = new AlertDialog.Builder(this);
            buildAlert.setTitle("异地登陆");
            buildAlert.setMessage(kickoffText);
            buildAlert.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    restartAPP();
                }
            });
            buildAlert.setCancelable(false);
            buildAlert.create().show();
        }
    }

    /**
     * 重启APP
     */
    public void restartAPP() {
        // The ECDevice SDK is uninitialised, and a new MainActivity is requested with CLEAR_TOP
        // before the current process is killed.
        ECDevice.unInitial();
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void updateConnectState() {
    }

    /**
     * The badge shows the total unread count minus the unread messages already shown as
     * notifications, and the subtraction is skipped when it would go negative. For example, 10
     * total and 3 notified shows 7, while 2 total and 5 notified shows 2.
     */
    @Override
    public void onUpdateMsgUnreadCounts() {

        // 显示总的未读数这个不受是显示也是不显示
        int unreadCountAll = IMessageSqlManager.qureyAllSessionUnreadCount();

        // 查询最新的会话未读数但是已通过Notification显示给用户
        // 这些数据是不在UI的会话列表中所以应该要减掉
        int unReadCount = IMessageSqlManager.getUnNotifyUnreadCount();
        int count;
        if (unreadCountAll >= unReadCount) {
            count = unreadCountAll - unReadCount;
        } else {
            count = unreadCountAll;
        }
        Log.d(TAG, "OnUpdateMsgUnreadCounts>>count:" + count);
        updateUnreadLabel(count);
    }

    /**
     * 将值转换为唯一标识
     *
     * @param cvType
     *            类型
     * @return 对应的分享类型，无匹配时为0
     */
    public int getType(int cvType) {
        // Any cvType other than 1, 2 or 3 returns 0.
        int type = 0;
        if (cvType == 1) {
            type = BASK_SHARE_TYPE;
        } else if (cvType == 2) {
            type = GOAWAY_SHARE_TYPE;
        } else if (cvType == 3) {
            type = ENGAGE_SHARE_TYPE;
        }
        return type;
    }

    /**
     * 注册云通讯Receiver
     */
    private void registerYTXReceiver() {
        // Listens only for the app's logout action. onDestroy unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.secretchat.SecretChat_logout");
        registerReceiver(mYTXReceiver, intentFilter);
    }

    private void unregisterYTXReceiver() {
        unregisterReceiver(mYTXReceiver);
    }

    private BroadcastReceiver mYTXReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again before finishing, so another action delivered to this
            // receiver has no effect.
            if (TextUtils.equals(intent.getAction(), "com.example.secretchat.SecretChat_logout"))
                MainActivity.this.finish();
        }
    };

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, which is the main
     * thread during activity construction. Both the first alias request and the delayed retry run
     * there.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SET_ALIAS:
                Log.d(TAG, "Set alias in handler.");
                // msg.obj carries the alias string, the tags are null, and the outcome is reported
                // to mAliasCallback.
                JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                break;
            default:
                Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 stores the flag that stops setAlias from trying again. Code 6002, logged as a
            // timeout, re-posts the same alias after 60 000 ms. Any other code is only logged and
            // the flag stays false, so the next onCreate tries again.
            switch (code) {
            case 0:
                String logs = "Set tag and alias success";
                Log.i(TAG, logs);
                SPUtils.put(MainActivity.this, "jpush_is_setted_alias", true);
                break;
            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                Log.i(TAG, logs);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                break;
            default:
                logs = "Failed with errorCode = " + code;
                Log.e(TAG, logs);
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    };
}

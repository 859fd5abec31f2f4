/*
 * Lets the logged-in user view and edit a personal profile. onCreate binds the views and pop-ups
 * and shows the cached tel. It then wires the clicks and asks the server for the full profile,
 * which initUserData copies into the text views. Name and gender are edited in dialogs; city, job,
 * salary and work age come from four pop-up windows that report back through one shared
 * OnConfirmListener keyed by a style id. The text views act as the working copy of the profile:
 * uploadInfo reads them back and posts them with the user's tel, token and role. On success it
 * updates the in-memory user and NewMyFragment's static name view, then closes.
 */
package com.example.secretchat.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.MyInfo;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.my.NewMyFragment;
import com.example.secretchat.ui.view.JobPoppupWindow;
import com.example.secretchat.ui.view.OnConfirmListener;
import com.example.secretchat.ui.view.SalaryPopupWindow;
import com.example.secretchat.ui.view.WheelViewPopupWindow;
import com.example.secretchat.ui.view.WorkAgePoppupWindow;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

/**
 * Screen where the logged-in user edits name, gender, city, salary, work age and job and views
 * tel. instance holds the most recently created screen; it is set in initView and never cleared in
 * this class.
 */
public class NewPersonalDataActivity extends SwipeBackActivity implements View.OnClickListener {
    private static final String TAG = NewPersonalDataActivity.class.getSimpleName();
    public static NewPersonalDataActivity instance;
    private LinearLayout myWorkExperience;
    private LinearLayout myEducationHistory;
    private LinearLayout mySex;
    private LinearLayout myCity;
    private LinearLayout myMoney;
    private LinearLayout myWorkTime;
    private LinearLayout myJob;
    private TextView keepTv;
    private TextView myTelTv;
    private TextView myCityTv;
    private TextView myMoneyTv;
    private TextView myWorkTimeTv;
    private TextView myJobTv;
    private TextView mySexTv;
    private LinearLayout myName;
    WheelViewPopupWindow mCityPopupWindow;
    JobPoppupWindow mJobPoppupWindow;
    WorkAgePoppupWindow mWorkAgePoppupWindow;
    SalaryPopupWindow mSalaryPopupWindow;
    /**
     * Time in milliseconds of the last "name too long" toast; it starts at 0, so the first such
     * warning is always shown.
     */
    long lastToast = 0;
    private int gender;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_personal_data);
        // Order matters: initView resolves the views and builds the pop-ups that initEvent and the
        // listeners use. initViewValue shows the cached tel at once, and getUserInfo later
        // overwrites every field when the server answers.
        initView();
        initViewValue();
        initEvent();
        getUserInfo();

    }

    @Override
    protected void onPause() {
        // Umeng analytics page tracking; this call is paired with the MobclickAgent.onResume call
        // in onResume.
        MobclickAgent.onPause(NewPersonalDataActivity.this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(NewPersonalDataActivity.this);
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // When SecretChatApplication.sUser is null, no request is made and the screen keeps what
        // initViewValue and the layout set.
        com.loopj.android.http.RequestParams params = new RequestParams();
        User user = SecretChatApplication.sUser;
        if (user != null) {
            params.put("tel", user.getTel());
            params.put("token", user.getToken());
            params.put("time", System.currentTimeMillis());
            params.put("role", user.getRole());
            SecretChatRestClient.post("app/info/getUserInfo1.php", params, new SecretChatBaseJsonHttpResponseHandler<MyInfo, String>() {
                    @Override
                    public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(JsonRet<MyInfo> jsonResult) {
                    // A success without data leaves every field unchanged.
                    MyInfo info = jsonResult.getData();
                    if (info != null) {
                        Log.e(TAG, "info ====" + info.toString());
                        initUserData(info);
                    }
                }

                @Override
                public void onFailure(JsonRet<String> jsonResult) {
                    // Appending "" turns a null message into the text "null" instead of passing
                    // null to the toaster.
                    Toaster.showShort(getApplicationContext(),jsonResult.getMessage()+"");
                }

                @Override
                public Type getRightType() {
                    // The anonymous TypeToken subclass keeps the full generic type
                    // JsonRet<MyInfo>, which erasure would otherwise lose when Gson parses the
                    // body.
                    return new TypeToken<JsonRet<MyInfo>>() {
                    }.getType();
                }

                    @Override
                    public Type getErrorType() {
                    return new TypeToken<JsonRet<String>>() {
                    }.getType();
                }

                @Override
                public void onResponse() {
                    super.onResponse();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id. Name and gender open dialogs, the four pop-ups are shown
        // centred over root_view, the two history rows open their own activities, and the submit
        // text saves.
        switch (v.getId()) {
            case R.id.id_my_setting_data_name:
                showEditTextDialog("修改姓名", mNameTv);
                break;
            case R.id.id_my_setting_data_sex:
                String[] sexItems = new String[]{"男", "女"};
                simpleDialog("性别", mySexTv, sexItems);
                break;
            case R.id.id_my_setting_data_city:
                mCityPopupWindow.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
                break;
            case R.id.id_my_setting_data_money:
                // Only the salary row hides the soft keyboard before its pop-up appears.
                Utils.hideSoftInput(v);
                mSalaryPopupWindow.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
                break;
            case R.id.id_my_setting_data_work_time:
                mWorkAgePoppupWindow.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
                break;
            case R.id.id_my_setting_data_job:
                mJobPoppupWindow.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
                break;
            case R.id.id_my_setting_data_work_experience:
                Intent workExperienceIntent = new Intent(this, MyWorkExperienceActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if that activity is already in the back stack, the
                // activities above it are cleared rather than a second copy being stacked on top.
                workExperienceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(workExperienceIntent);
                break;
            case R.id.id_my_setting_data_education_history:
                Intent educationHistoryIntent = new Intent(this, MyEducationHistoryActivity.class);
                educationHistoryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(educationHistoryIntent);
                break;
            case R.id.personal_submit_tv:
                uploadInfo();
                break;
            default:
                break;

        }
    }

    /**
     * Used only for the name. The dialog starts with the view's current trimmed text, and
     * confirming writes the trimmed input back only when it is between 1 and 6 characters long.
     */
    private void showEditTextDialog(String title, final TextView view) {
        final SecretChatDialog dialog = new SecretChatDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(view.getText().toString().trim());
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface v, int which) {
                // A blank or whitespace-only entry is refused with a toast, and the old text
                // stays.
                if (TextUtils.isEmpty(dialog.getEditText().trim())) {
                    Toaster.showShort(getApplicationContext(), "姓名不能为空");
                } else {
                    // length() counts UTF-16 chars, so a 6-character Chinese name passes and a
                    // 7-character one is refused.
                    if(dialog.getEditText().trim().length()>6){
                        long now = System.currentTimeMillis();
                        // Throttles the warning to one per 3000 ms. With lastToast at 10000, a
                        // second overlong attempt at 11500 stays silent, while one at 13001 shows
                        // the toast and sets lastToast to 13001.
                        if(now-lastToast>3000){
                            Toaster.showShort(getApplicationContext(), "姓名最多为6个字符");
                            lastToast=now;
                        }
                    }else{
                        view.setText(dialog.getEditText().trim());
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows data as a tappable list and writes the chosen entry's text into view. uploadInfo later
     * derives the gender code by comparing that text.
     */
    private void simpleDialog(String title, final TextView view, final String[] data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(data, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index into data.
                view.setText(data[which]);
            }
        });
        builder.create().show();
    }

    /*
     * 绑定点击事件
     */
    private void initEvent() {
        // All nine rows share this activity as their listener; onClick tells them apart by id.
        myWorkExperience.setOnClickListener(this);
        myEducationHistory.setOnClickListener(this);
        mySex.setOnClickListener(this);
        myCity.setOnClickListener(this);
        myMoney.setOnClickListener(this);
        myWorkTime.setOnClickListener(this);
        myJob.setOnClickListener(this);
        keepTv.setOnClickListener(this);
        myName.setOnClickListener(this);
    }

    private void initView() {
        // Published before anything else so other screens can reach the live instance.
        instance=this;
        myWorkExperience = (LinearLayout) findViewById(R.id.id_my_setting_data_work_experience);
        myEducationHistory = (LinearLayout) findViewById(R.id.id_my_setting_data_education_history);
        mySex = (LinearLayout) findViewById(R.id.id_my_setting_data_sex);
        myCity = (LinearLayout) findViewById(R.id.id_my_setting_data_city);
        myMoney = (LinearLayout) findViewById(R.id.id_my_setting_data_money);
        myWorkTime = (LinearLayout) findViewById(R.id.id_my_setting_data_work_time);
        myJob = (LinearLayout) findViewById(R.id.id_my_setting_data_job);
        myTelTv = (TextView) findViewById(R.id.id_my_setting_data_tel_tv);
        mySexTv = (TextView) findViewById(R.id.id_my_setting_data_sex_tv);
        myCityTv = (TextView) findViewById(R.id.id_my_setting_data_city_tv);
        myMoneyTv = (TextView) findViewById(R.id.id_my_setting_data_money_tv);
        myWorkTimeTv = (TextView) findViewById(R.id.id_my_setting_data_work_time_tv);
        myJobTv = (TextView) findViewById(R.id.id_my_setting_data_job_tv);
        keepTv = (TextView) findViewById(R.id.personal_submit_tv);
        mNameTv = (TextView) findViewById(R.id.id_my_setting_data_name_tv);
        myName = (LinearLayout) findViewById(R.id.id_my_setting_data_name);
        // Each pop-up is inflated from its own layout, full width and content height. They are
        // built once here and reused on every click.
        mCityPopupWindow = new WheelViewPopupWindow(
                LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.city_pop_layout, null), LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mJobPoppupWindow = new JobPoppupWindow(
                LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.job_pop_layout, null), LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mWorkAgePoppupWindow = new WorkAgePoppupWindow(LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.work_age_pop_layout, null), LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mSalaryPopupWindow = new SalaryPopupWindow(
                LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.salary_pop_layout, null), LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // All four pop-ups report through mListener, which routes each result into a text view by
        // the styleId it receives.
        mCityPopupWindow.setmOnConfirmListener(mListener);
        mJobPoppupWindow.setmOnConfirmListener(mListener);
        mWorkAgePoppupWindow.setmOnConfirmListener(mListener);
        mSalaryPopupWindow.setmOnConfirmListener(mListener);
        // Applies the app font to the value views, the submit text and each static row label.
        FontUtils.setTextFont(this, myTelTv,mySexTv,myCityTv,myMoneyTv,myWorkTimeTv,myJobTv,keepTv,
                (TextView)findViewById(R.id.personal_data_title_tv),
                (TextView)findViewById(R.id.tel_tv),
                (TextView)findViewById(R.id.sex_tv),
                (TextView)findViewById(R.id.city_tv),
                (TextView)findViewById(R.id.money_tv),
                (TextView)findViewById(R.id.work_time_tv),
                (TextView)findViewById(R.id.job_tv),
                (TextView)findViewById(R.id.work_tv),
                (TextView)findViewById(R.id.edu_tv),
                (TextView)findViewById(R.id.work_tv_yanz),
                (TextView)findViewById(R.id.id_my_setting_data_name_tv));
    }

    /**
     * Shows tel from Utils.getUser before the network answer arrives. When there is no user, the
     * field is left empty.
     */
    private void initViewValue() {
        User user = Utils.getUser();
        myTelTv.setText(user == null ? "" : user.getTel());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the screen, but the call still reaches super, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 提交我的个人资料
     */
    private void uploadInfo() {
        // Name and gender are read from what the views currently show, not from the server copy.
        final String name = mNameTv.getText().toString().trim();
        final int gender;
        // Any text other than "男", including empty, maps to 0: "男" gives 1 and "女" gives 0.
        if (mySexTv.getText().toString().trim().equals("男")) {
            gender = 1;
        } else {
            gender = 0;
        }
        // Only the name and gender text are required. City, job, salary and work age are sent as
        // they stand, even when empty.
        boolean complete = !TextUtils.isEmpty(mySexTv.getText().toString()
                .trim())&&!name.isEmpty();
        if (!complete) {
            Toaster.showShort(this, "请填写完整资料");
        } else {
            com.loopj.android.http.RequestParams params = new RequestParams();
            User user = SecretChatApplication.sUser;
            // With no logged-in user, nothing is sent and no message is shown, even though the
            // check above passed.
            if (user != null) {
                params.put("tel", user.getTel());
                params.put("token", user.getToken());
                params.put("time", System.currentTimeMillis());
                params.put("role", user.getRole());
                params.put("name", name);
                params.put("gender", gender);
                params.put("city", myCityTv.getText().toString());
                params.put("job", myJobTv.getText().toString());
                params.put("money", myMoneyTv.getText().toString());
                // The work-age text is sent under the key "length", the same field initUserData
                // reads back via getLength.
                params.put("length", myWorkTimeTv.getText().toString());

                // The dialog is shown in onStart and dismissed in onResponse, so it covers the
                // request from start to finish.
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage("正在保存..");
                SecretChatRestClient.post("app/info/updatePersonInfo2.php", params, new SecretChatBaseJsonHttpResponseHandler<String, String>() {
                    @Override
                    public void onSuccess(JsonRet<String> jsonResult) {
                        Toaster.showShort(getApplicationContext(),jsonResult.getMessage());
                        // Copies the saved values into the in-memory user and the "my" tab's name
                        // view, while that tab exists, before closing. Gender is stored as "1" or
                        // "0", the same encoding that initUserData reads.
                        SecretChatApplication.sUser.setGender(gender+"");
                        SecretChatApplication.sUser.setName(name);
                        if (NewMyFragment.myName != null) {
                            NewMyFragment.myName.setText(name);
                        }
                        // The screen closes only after a successful save; on failure it stays open
                        // with the edits intact.
                        NewPersonalDataActivity.this.finish();
                    }

                    @Override
                    public void onFailure(JsonRet<String> jsonResult) {
                        Toaster.showShort(getApplicationContext(),jsonResult.getMessage()+"");
                    }

                    @Override
                    public Type getRightType() {
                        return new TypeToken<JsonRet<String>>(){}.getType();
                    }

                    @Override
                    public Type getErrorType() {
                        return new TypeToken<JsonRet<String>>() {
                        }.getType();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.show();
                    }

                    @Override
                    public void onResponse() {
                        super.onResponse();
                        dialog.dismiss();
                    }
                });
            }
        }
    }


    /**
     * styleId 0 sets city, 1 job, 2 salary and 3 work age; any other id is ignored.
     */
    private OnConfirmListener mListener = new OnConfirmListener() {
        @Override
        public void getContent(int styleId, String content) {
            switch (styleId) {
                case 0:
                    myCityTv.setText(content);
                    break;
                case 1:
                    myJobTv.setText(content);
                    break;
                case 2:
                    myMoneyTv.setText(content);
                    break;
                case 3:
                    myWorkTimeTv.setText(content);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Resolved in initView along with the other views, even though it is declared here.
     */
    private TextView mNameTv;


    /**
     * Overwrites every field with the server copy. Appending "" makes a null value show as the
     * text "null". Gender shows "男" only for the string "1"; any other value, including null,
     * shows "女".
     */
    private void initUserData(MyInfo info) {
        myTelTv.setText(info.getTel() + "");
        mySexTv.setText("1".equals(info.getGender()) ? "男" : "女");
        myCityTv.setText(info.getCity() + "");
        myMoneyTv.setText(info.getMoney() + "");
        myWorkTimeTv.setText(info.getLength() + "");
        myJobTv.setText(info.getJob() + "");
        mNameTv.setText(info.getName() + "");
    }
}

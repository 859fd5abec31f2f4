/*
 * Shows a preview of a resume posting passed in the intent and, once the user confirms, uploads
 * its pictures and posts it to the server. initView reads the Publisher and the text extras, then
 * setDatas fills the views and switches the payment layout by posting type. A confirmed dialog
 * result goes to onActivityResult, which resets the shared builders and the picture index. If
 * there are no pictures it calls httpPublish directly. Otherwise upload and uploadImage run one
 * worker thread per picture, append each server URL to sbImages, and hand off to httpPublish after
 * the last one.
 */
package com.example.secretchat.ui.publish;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.EducateAdapter;
import com.example.secretchat.adapter.ProjectExperienceAdapter;
import com.example.secretchat.adapter.WorkExperienceAdapter;
import com.example.secretchat.adapter.utils.CommonNewAdapter;
import com.example.secretchat.entity.EducationHistory;
import com.example.secretchat.entity.Experience;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.ProjectExperience;
import com.example.secretchat.entity.ProjectLink;
import com.example.secretchat.entity.PublishCompanyPin;
import com.example.secretchat.entity.Publisher;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.PostImageListener;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatImagePost;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.SwipeBackActivity;
import com.example.secretchat.ui.chat.ui.AlertDialog;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.SharePrefrence;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.CircleImageView;
import com.example.secretchat.widget.ExpandableHeightGridView;
import com.example.secretchat.widget.ExpandableHeightListView;
import com.example.secretchat.widget.TagLayout;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.utils.Log;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Swipe-back screen that is also its own click listener, used for the work and project tab titles
 * registered in initEvent.
 */
public class PublishDetailActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Intent extra key under which the caller must put the Publisher, since initView reads it
     * without a null check.
     */
    public static final String PUBLISH = "publish";
    /**
     * Request code used when starting the confirm dialog activity; onActivityResult only starts
     * publishing when this code comes back with RESULT_OK.
     */
    protected static final int REQUEST_CODE_PUBLISH = 0;
    private Publisher mPublish;
    private ExpandableHeightGridView mGridView;
    private ExpandableHeightListView mExperienceLv, mEduLv;
    private ExpandableHeightListView mProjectLv;
    private TextView mProjectTv, mWorkTv;
    private TextView tvName, tvSomeone;
    private WorkExperienceAdapter mWorkAdapter;
    private ProjectExperienceAdapter mProjectAdapter;
    /**
     * These three strings hold the JSON array text that httpPublish builds and sends as form
     * fields.
     */
    private String work_experience;
    private String project_experience;
    private String educate_experience;
    /**
     * One display line per education entry, built in setDatas and shown through EducateAdapter.
     */
    private ArrayList<String> mEduList;
    /**
     * The builders are emptied in onActivityResult before each attempt, so a second confirm does
     * not send the text of an earlier attempt twice.
     */
    private StringBuilder sbWorkExperiences;
    private StringBuilder sbProjectExperiences;
    /**
     * Static drawables shared by every instance, with bounds set in initView so
     * setCompoundDrawables can draw them.
     */
    public static Drawable mBoyIcon, mGirlIcon;
    /**
     * Upload progress dialog, created by showDialog; httpPublish shows its own local dialog
     * instead.
     */
    private ProgressDialog dialog;
    /**
     * Collects the uploaded image URLs in picture order, separated by commas with none after the
     * last URL, and is sent as the image field.
     */
    private StringBuilder sbImages;
    private StringBuilder sbEducationHistories;
    private TextView mPayTv, mMoneyTv;
    private LinearLayout mHomeLayout;
    private TagLayout ln_mylink;
    private StringBuilder sbProjectLinks;
    private String project_link;
    /**
     * skill, location, clock, money and content come from intent extras and are shown as given by
     * setDatas; skill fills both the job and skill views.
     */
    String skill;
    String location;
    String clock;
    String money;
    String content;
    TextView tv_deadtime;
    LinearLayout ln_in_pay;
    /**
     * Code read from the intent and shown in the name view after a fixed prefix.
     */
    String resume_code = "";
    RelativeLayout mPayLayout;
    LinearLayout ln_switch_send;

    /**
     * Position in listPic of the picture currently being uploaded; it is advanced only after a
     * successful upload that is not the last.
     */
    int index;
    int lastIndex;// 最后一张下标
    boolean isLast = false;// 最后一张

    /**
     * True while no upload dialog is open. showDialog clears it and dismissDialog sets it again,
     * so upload calls for later pictures reuse the same dialog.
     */
    private boolean isFrist = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.i("fancy", "-----------------");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // initEvent depends on initView, which assigns the tab text views it registers.
        initView(getIntent());
        initEvent();
    }

    private void initView(Intent intent) {
        findViewById(R.id.yinzhang_iv).setVisibility(View.GONE);
        // Reads the Publisher from the activity's own intent; a missing extra would fail here,
        // because getExtras and the picture list are used without checks.
        mPublish = (Publisher) getIntent().getExtras().get(PUBLISH);

        tv_deadtime = (TextView) findViewById(R.id.tv_deadtime);
        ln_in_pay = (LinearLayout) findViewById(R.id.ln_in_pay);
        mPayLayout = (RelativeLayout) findViewById(R.id.rl_pay_look);
        ln_switch_send = (LinearLayout) findViewById(R.id.ln_switch_send);

        // setCompoundDrawables draws a drawable only with the bounds it already has, so each icon
        // is given its minimum size.
        mBoyIcon = getResources().getDrawable(R.drawable.sex_boy);
        mGirlIcon = getResources().getDrawable(R.drawable.sex_girl);
        mBoyIcon.setBounds(0, 0, mBoyIcon.getMinimumWidth(), mBoyIcon.getMinimumHeight());
        mGirlIcon.setBounds(0, 0, mGirlIcon.getMinimumWidth(), mGirlIcon.getMinimumHeight());


        // With three pictures lastIndex is 2; with none it is -1, and upload is then never called.
        lastIndex = mPublish.getListPic().size() - 1;
        index = 0;

        // The signed-in user held statically by the application, read for display here and for the
        // request fields in httpPublish.
        User user = SecretChatApplication.sUser;
        skill = intent.getStringExtra("SKILL");
        location = intent.getStringExtra("LOCATION");
        clock = intent.getStringExtra("CLOCK");
        money = intent.getStringExtra("MONEY");
        content = intent.getStringExtra("CONTENT");
        resume_code = intent.getStringExtra("resume_code");
        findViewById(R.id.bottom).setVisibility(View.GONE);

        tvName = (TextView) findViewById(R.id.tvName);
        tvSomeone = (TextView) findViewById(R.id.tvSomeone);
        // Role 1 shows the username and any other role shows the name; httpPublish picks the
        // username field by the same rule.
        if (user.getRole() == 1) {
            tvSomeone.setText(user.getUsername());
        } else {
            tvSomeone.setText(user.getName());
        }
        //职位名字,性别,
        tvName.setText("推荐" + resume_code);
        // Gender "1" gets the boy icon and any other value the girl icon; setDatas repeats this
        // and also adds padding.
        if (mPublish.getGender().equals("1")) {
            tvName.setCompoundDrawables(null, null, mBoyIcon, null);
        } else {
            tvName.setCompoundDrawables(null, null, mGirlIcon, null);
        }

        //获取头像
        ImageLoader.getInstance().displayImage(SecretChatRestClient.getBaseUrl() + "app" + user.getPhoto(), (CircleImageView) findViewById(R.id.avatarView));
        //显示图片详情
        mGridView = (ExpandableHeightGridView) findViewById(R.id.gridview);
        mGridView.setExpanded(true);

        // Both save buttons open the same confirm dialog activity for a result, so publishing
        // starts only from onActivityResult.
        findViewById(R.id.btn_save2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishDetailActivity.this, AlertDialog.class);
                intent.putExtra("msg", "确定要发布吗？");
                intent.putExtra("cancel", true);
                intent.putExtra("titleIsCancel", true);
                startActivityForResult(intent, REQUEST_CODE_PUBLISH);
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishDetailActivity.this, AlertDialog.class);
                intent.putExtra("msg", "确定要发布吗？");
                intent.putExtra("cancel", true);
                intent.putExtra("titleIsCancel", true);
                startActivityForResult(intent, REQUEST_CODE_PUBLISH);
            }
        });
        mExperienceLv = (ExpandableHeightListView) findViewById(R.id.experience_lv);
        mProjectLv = (ExpandableHeightListView) findViewById(R.id.project_lv);
        mEduLv = (ExpandableHeightListView) findViewById(R.id.edu_lv);
        mExperienceLv.setExpanded(true);
        mProjectLv.setExpanded(true);
        mEduLv.setExpanded(true);
        mWorkTv = (TextView) findViewById(R.id.wrok_tv);
        mProjectTv = (TextView) findViewById(R.id.project_tv);
        mEduList = new ArrayList<String>();
        sbImages = new StringBuilder();
        sbWorkExperiences = new StringBuilder();
        sbEducationHistories = new StringBuilder();
        sbProjectExperiences = new StringBuilder();
        sbProjectLinks = new StringBuilder();
        mPayTv = (TextView) findViewById(R.id.pay_tv);
        mMoneyTv = (TextView) findViewById(R.id.tv_in_pay);
        mHomeLayout = (LinearLayout) findViewById(R.id.home_ll);
        ln_mylink = (TagLayout) findViewById(R.id.ln_mylink);
        FontUtils.setTextFont(this, (TextView) findViewById(R.id.detail_title_tv), tvName, (TextView) findViewById(R.id.tvJob),
                (TextView) findViewById(R.id.tvSkill), (TextView) findViewById(R.id.tvLocation), (TextView) findViewById(R.id.tvClock),
                (TextView) findViewById(R.id.tvMoney), (TextView) findViewById(R.id.tvDesc), (TextView) findViewById(R.id.btn_save2),
                (TextView) findViewById(R.id.btn_save), mWorkTv, mProjectTv, (TextView) findViewById(R.id.edu_title_tv),
                (TextView) findViewById(R.id.link_name_tv), mPayTv, (TextView) findViewById(R.id.tv_pay_money));

        // setDatas must come last because it writes into the views and into mEduList, all assigned
        // above.
        setDatas(mPublish);
    }

    private void initEvent() {
        mWorkTv.setOnClickListener(this);
        mProjectTv.setOnClickListener(this);

    }

    /**
     * Chooses the price and time views by posting type (3, 2 or 1); any other type leaves their
     * visibility as set in the layout. Then fills the texts, education lines, work list, link
     * tags, gender icon and picture grid.
     */
    @SuppressLint("InflateParams")
    private void setDatas(Publisher pb) {
        List<String> mList = new ArrayList<String>();
        if (pb != null) {
            int type = pb.getType();
            if (type == 3) {//入职勋章
                // The entry price gets ".00" appended, so 200 is shown as "200.00".
                mMoneyTv.setText(mPublish.getEntry_price() + ".00");
                mPayLayout.setVisibility(View.GONE);
                ln_switch_send.setVisibility(View.GONE);
                ln_in_pay.setVisibility(View.VISIBLE);
                tv_deadtime.setVisibility(View.INVISIBLE);// 入职勋章剩余时间不显示
            } else if (type == 2) {//查看简历
                ((TextView) findViewById(R.id.tv_pay_money)).setText("￥" + mPublish.getResume_price());
                mPayLayout.setVisibility(View.VISIBLE);//显示查看简历的布局
                ln_switch_send.setVisibility(View.GONE);
                ln_in_pay.setVisibility(View.GONE);
                // The remaining days shown are time_onlion minus one, so a value of 7 shows 6.
                tv_deadtime.setText("剩余" + (mPublish.getTime_onlion() - 1) + "天");
                tv_deadtime.setVisibility(View.VISIBLE);
            } else if (type == 1) {//免费简历
                ((TextView) findViewById(R.id.tv_rec)).setText(" 免费简历");
                findViewById(R.id.tv_get_money).setVisibility(View.GONE);
                mPayLayout.setVisibility(View.GONE);
                ln_switch_send.setVisibility(View.VISIBLE);// 切换发布按钮显示
                ln_in_pay.setVisibility(View.GONE);
                tv_deadtime.setText("剩余" + (mPublish.getTime_onlion() - 1) + "天");
                tv_deadtime.setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(R.id.tvJob)).setText(skill);
            ((TextView) findViewById(R.id.tvSkill)).setText(skill);
            ((TextView) findViewById(R.id.tvLocation)).setText(location);
            ((TextView) findViewById(R.id.tvClock)).setText(clock);
            ((TextView) findViewById(R.id.tvMoney)).setText(money);
            ((TextView) findViewById(R.id.tvDesc)).setText(content);


            // Each entry becomes "start - end  school  major  degree" with two spaces between
            // fields, for example "2012 - 2016  X  Y  Z".
            if (pb.getEducate_experience() != null) {
                for (int i = 0; i < pb.getEducate_experience().size(); i++) {
                    EducationHistory eHistory = pb.getEducate_experience().get(i);
                    String edu = eHistory.getStart() + " - " + eHistory.getEnd() + "  " + eHistory.getSchool() + "  "
                            + eHistory.getMajor() + "  " + eHistory.getDegree();
                    mEduList.add(edu);
                }
            }
            // The adapter is set even when the list is empty, giving an empty education list.
            mEduLv.setAdapter(new EducateAdapter(this, mEduList));

            // The work tab is the one shown first; the project list stays hidden until its tab is
            // tapped.
            mWorkAdapter = new WorkExperienceAdapter(this, mPublish.getWork_experience());
            mExperienceLv.setAdapter(mWorkAdapter);
            mExperienceLv.setVisibility(View.VISIBLE);
            mProjectLv.setVisibility(View.GONE);
            // Tags are added only when the layout has no children, so a second call does not
            // duplicate them.
            if (ln_mylink.getChildCount() <= 0) {// 初始化链接
                LinearLayout.LayoutParams ln_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ln_params.setMargins(5, 5, 5, 5);
                List<ProjectLink> listLink = pb.getProject_link();
                if (listLink != null) {
                    for (int i = 0; i < listLink.size(); i++) {
                        // Each tag captures its own link in a final local, so a tap opens that
                        // tag's URL.
                        final String link = listLink.get(i).getLink();
                        TextView child = (TextView) getLayoutInflater().inflate(R.layout.item_mylink, null);
                        child.setText(listLink.get(i).getName());
                        child.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openLink(link);
                            }
                        });
                        FontUtils.setTextFont(this, child);
                        ln_mylink.addView(child, ln_params);
                    }
                } else {
                    // A null link list hides the home section; an empty list keeps it visible with
                    // no tags.
                    mHomeLayout.setVisibility(View.GONE);
                }

            }

            if (pb.getGender().equals("1")) {//男
                Drawable drawable = getResources().getDrawable(R.drawable.sex_boy);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvName.setCompoundDrawables(null, null, drawable, null);
                tvName.setCompoundDrawablePadding(Utils.dip2px(this, 5));
            } else {//女
                Drawable drawable = getResources().getDrawable(R.drawable.sex_girl);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvName.setCompoundDrawables(null, null, drawable, null);
                tvName.setCompoundDrawablePadding(Utils.dip2px(this, 5));
            }
            // The grid gets its own copy of the picture list, in the same order as listPic.
            for (int i = 0; i < mPublish.getListPic().size(); i++) {
                mList.add(mPublish.getListPic().get(i));
            }
        } else {
            for (int i = 0; i < mPublish.getListPic().size(); i++) {
                mList.add(mPublish.getListPic().get(i));
            }
        }
        // Every branch ends with the grid getting an adapter, even when the list is empty.
        mGridView.setAdapter(new CommonNewAdapter(this, mList));
    }

    private void openLink(String url) {
        if (url != null && (url.startsWith("http") || url.startsWith("www"))) {
            // The view intent is started with the parsed URI, which opens a browser or any app
            // that handles it.
            Uri uri = Uri.parse(url.startsWith("www") ? "http://" + url : url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        } else {
            Toaster.toast("链接错误或不存在");
        }
    }

    /**
     * Any other result, such as a cancelled dialog, does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PUBLISH:
                    // A new attempt starts from the first picture with empty builders.
                    index = 0;
                    isLast = false;
                    sbImages.setLength(0);
                    sbWorkExperiences.setLength(0);
                    sbProjectExperiences.setLength(0);
                    sbEducationHistories.setLength(0);
                    sbProjectLinks.setLength(0);
                    // Without pictures sbImages stays empty and the post goes out at once.
                    // Otherwise the last successful upload calls httpPublish.
                    if (mPublish.getListPic().size() <= 0) {
                        httpPublish();
                    } else {
                        upload();
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Runs on an upload worker thread. A success that is not the last adds "url," and recurses
     * through upload for the next picture. The last success adds the bare URL, closes the dialog
     * and posts httpPublish. A failure or error stops the chain with a toast, leaving sbImages
     * partial until the next confirm resets it.
     */
    private void uploadImage(Bitmap bitmap, String name, final boolean isLast) {
        // The looper of the upload thread, quit once the upload has answered; what follows the
        // answer runs on the UI thread.
        final Looper looper = Looper.myLooper();
        // run is called directly, so the post starts on this worker thread rather than on a new
        // one.
        new SecretChatImagePost(bitmap, name).setListener(new PostImageListener() {

            @Override
            public void onSuccess(String url, String msg) {
                // Quitting lets Looper.loop in upload return, so this worker thread can end.
                looper.quit();
                if (isLast) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The isShowing check covers a dialog the user has already closed with
                            // the back key, since it is cancelable.
                            if (dialog.isShowing()) {
                                dismissDialog();
                            }
                        }
                    });
                    sbImages.append(url);
                    // 上传图片后并获取到图片服务器url，做下一步
                    // The publish runs on the UI thread, since this thread's looper is quit.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            httpPublish();
                        }
                    });
                } else {
                    // With three pictures the builder goes "u0," then "u0,u1," and the last
                    // success leaves "u0,u1,u2".
                    sbImages.append(url).append(",");
                    index++;
                    // upload is called from this worker thread; it posts the dialog check to the
                    // UI thread and starts a new thread, and isFrist is false by now, so no second
                    // dialog appears.
                    upload();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(String msg) {
                looper.quit();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toaster.showShort(getApplicationContext(), msg);
                        if (dialog.isShowing()) {
                            dismissDialog();
                        }
                    }
                });
            }

            @Override
            public void onError(String e) {
                looper.quit();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toaster.showShort(getApplicationContext(), e);
                        if (dialog.isShowing()) {
                            dismissDialog();
                        }
                    }
                });
            }
        }).run();
    }

    /**
     * Closing the dialog sets isFrist again, so the next attempt's first upload creates a new
     * dialog.
     */
    private void dismissDialog() {
        dialog.dismiss();
        isFrist = true;
    }

    private void showDialog() {
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog closes on the back key but not on an outside touch.
        dialog.setCancelable(true);
        dialog.setMessage("正在上传图片...");
        dialog.show();
        isFrist = false;
    }

    /**
     * Loads the picture at index as a bitmap on a new thread and passes it to uploadImage. The
     * dialog check is posted to the UI thread, because this method is also called from upload
     * threads.
     */
    private void upload() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isFrist) {
                    showDialog();
                }

            }
        });
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Bitmap bitmap;
                    String url = mPublish.getListPic().get(index);
                    if (url.startsWith("http")) {
                        // Picasso's get blocks until the bitmap is ready, which is why it runs
                        // here on a worker thread and not on the main thread.
                        bitmap = Picasso.with(PublishDetailActivity.this).load(url).transform(Utils.getTransformation(1080)).get();
                    } else {
                        bitmap = Picasso.with(PublishDetailActivity.this).load("file://" + url).transform(Utils.getTransformation(1080)).get();
                    }
                    // With three pictures isLast turns true when index reaches 2, telling
                    // uploadImage to publish instead of going on.
                    if (index == lastIndex)
                        isLast = true;
                    // prepare gives this worker a Looper for the upload's callbacks. loop() then
                    // blocks this thread until uploadImage quits that looper on the upload's answer.
                    Looper.prepare();
                    // The file name is the current time in milliseconds as a decimal string.
                    uploadImage(bitmap, System.currentTimeMillis() + "", isLast);
                    Looper.loop();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Builds the form from the signed-in user and the Publisher, turns each list into a JSON array
     * string, and posts it. On success it restarts MainActivity and closes this screen and
     * PCPublishActivity.
     */
    private void httpPublish() {
        // This local dialog shadows the upload dialog field. It is shown when the request starts
        // and closed on the response or a network error.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在发布..");

        // One counter shared by all the serialisation loops below, reset before each.
        int i = 0;
        User user = SecretChatApplication.sUser;
        RequestParams params = new RequestParams();
        params.put("device_type", "android");
        params.put("tel", user.getTel());
        params.put("token", user.getToken());
        // The current time in milliseconds, sent with the token and phone number.
        params.put("time", System.currentTimeMillis());

        params.put("role", user.getRole());
        params.put("job", mPublish.getJob());
        params.put("city", mPublish.getCity());
        params.put("wage", mPublish.getMoney());
        params.put("years", mPublish.getLength());
        params.put("about", mPublish.getAbout());
        // The comma-joined URLs from the uploads, or empty text when there were no pictures.
        params.put("image", sbImages);
        params.put("contact_info", mPublish.getContact_info());
        params.put("sex", mPublish.getGender());// 性别
        params.put("type", mPublish.getType());//简历类型标识
        params.put("resume_price", mPublish.getResume_price());//查看简历价钱
        params.put("time_onlion", mPublish.getTime_onlion());//简历推荐剩余天数
        params.put("entry_price", mPublish.getEntry_price());//入职勋章价钱

        // An empty or null id sends 0. Otherwise the id is parsed as an integer, so "42" sends 42,
        // and text that is not a number throws NumberFormatException.
        if (TextUtils.isEmpty(mPublish.getId()))//判断是否是第一次发布简历,默认0,如果大于0;更新操作
            params.put("pub_job_id", 0);
        else
            params.put("pub_job_id", Integer.valueOf(mPublish.getId()));

        if (user.getRole() == 1) {
            params.put("username", user.getUsername());
        } else {
            params.put("username", user.getName());
        }
        try {
            // Each work entry becomes one JSON object with a fresh timestamp, followed by a comma.
            // Unlike project entries, work entries also carry income.
            for (i = 0; i < mPublish.getWork_experience().size(); i++) {
                JSONObject object = new JSONObject();
                Experience experience = mPublish.getWork_experience().get(i);
                object.put("company", experience.getCompany());
                object.put("job", experience.getJob());
                object.put("start", experience.getStart());
                object.put("end", experience.getEnd());
                object.put("details", experience.getDetails());
                object.put("time", System.currentTimeMillis());
                object.put("income", experience.getIncome());
                sbWorkExperiences.append(object.toString() + ",");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Turns "{a},{b}," into a JSON array. "[" in front gives "[{a},{b},". "]" goes before the
        // trailing comma, giving "[{a},{b}],". The substring then drops that comma, leaving
        // "[{a},{b}]". An empty list is sent as "[]".
        sbWorkExperiences.insert(0, "[");
        sbWorkExperiences.insert(sbWorkExperiences.toString().length() - 1, "]");
        // The isEmpty check matters because an empty builder becomes "[" and then "][" after the
        // inserts, which the substring would cut to "]".
        work_experience = mPublish.getWork_experience().isEmpty() ? "[]" : sbWorkExperiences.toString().substring(0, sbWorkExperiences.toString().length() - 1);
        params.put("work_experience", work_experience);

        // Project experience is sent only when the list has entries; otherwise the field is left
        // out of the request.
        if (mPublish.getProject_experience() != null && mPublish.getProject_experience().size() > 0) {
            i = 0;
            try {
                for (i = 0; i < mPublish.getProject_experience().size(); i++) {
                    JSONObject object = new JSONObject();
                    ProjectExperience experience = mPublish.getProject_experience().get(i);
                    object.put("company", experience.getCompany());
                    object.put("job", experience.getJob());
                    object.put("start", experience.getStart());
                    object.put("end", experience.getEnd());
                    object.put("details", experience.getDetails());
                    object.put("time", System.currentTimeMillis());
                    sbProjectExperiences.append(object.toString() + ",");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sbProjectExperiences.insert(0, "[");
            sbProjectExperiences.insert(sbProjectExperiences.toString().length() - 1, "]");
            // The same bracket steps as for work experience; the empty case cannot arise because
            // of the guard above.
            project_experience = sbProjectExperiences.toString().substring(0, sbProjectExperiences.toString().length() - 1);
            params.put("project_experience", project_experience);
        }

        i = 0;
        try {
            // Education entries carry degree and details as well as the dates, school and major.
            for (i = 0; i < mPublish.getEducate_experience().size(); i++) {
                JSONObject object = new JSONObject();
                EducationHistory educationHistory = mPublish.getEducate_experience().get(i);
                object.put("school", educationHistory.getSchool());
                object.put("major", educationHistory.getMajor());
                object.put("start", educationHistory.getStart());
                object.put("end", educationHistory.getEnd());
                object.put("details", educationHistory.getDetails());
                object.put("time", System.currentTimeMillis());
                object.put("degree", educationHistory.getDegree());
                sbEducationHistories.append(object.toString() + ",");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sbEducationHistories.insert(0, "[");
        sbEducationHistories.insert(sbEducationHistories.toString().length() - 1, "]");
        // An empty education list sends "[]" for the same reason as the work list.
        educate_experience = mPublish.getEducate_experience().isEmpty() ? "[]" : sbEducationHistories.toString().substring(0, sbEducationHistories.toString().length() - 1);
        params.put("educate_experience", educate_experience);

        // Links are sent only when there is at least one; each carries a name, link and timestamp.
        if (mPublish.getProject_link() != null && mPublish.getProject_link().size() > 0) {
            i = 0;
            try {
                for (i = 0; i < mPublish.getProject_link().size(); i++) {
                    JSONObject object = new JSONObject();
                    ProjectLink projectLink = mPublish.getProject_link().get(i);
                    object.put("name", projectLink.getName());
                    object.put("link", projectLink.getLink());
                    object.put("time", System.currentTimeMillis());
                    sbProjectLinks.append(object.toString() + ",");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sbProjectLinks.insert(0, "[");
            sbProjectLinks.insert(sbProjectLinks.toString().length() - 1, "]");
            project_link = sbProjectLinks.toString().substring(0, sbProjectLinks.toString().length() - 1);
            params.put("project_link", project_link);
        }
        // Success is parsed as JsonRet of PublishCompanyPin and failure as JsonRet of String,
        // through the types returned below.
        SecretChatRestClient.post("app/publish2/publish.php", params,
                new SecretChatBaseJsonHttpResponseHandler<PublishCompanyPin, String>() {

                    @Override
                    public void onStartParse(String rawJsonData) {
                        super.onStartParse(rawJsonData);
                    }

                    @Override
                    public void onSuccess(JsonRet<PublishCompanyPin> entity) {
                        Toaster.showShort(getApplicationContext(), String.valueOf(entity.getMessage()));
                        // Stores a true flag in the "SecretChat" preferences before leaving this
                        // screen.
                        SharePrefrence.setBooleanValue("SecretChat", "SecretChat_publish_after_Hint_isShow", true);
                        Intent intent = new Intent(PublishDetailActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the back stack, so MainActivity opens
                        // as the only activity, with "restart" set to true.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("restart", true);
                        startActivity(intent);
                        // The static instance of the publish form is finished too, so it must not
                        // be null when a post succeeds.
                        PCPublishActivity.instance.finish();
                        finish();
                    }

                    @Override
                    public void onFailure(JsonRet<String> entity) {
                        // A failed post only shows the server message; the preview stays open, so
                        // the user can confirm again.
                        Toaster.showShort(getApplicationContext(), String.valueOf(entity.getMessage()));
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The local dialog opens when the request starts and closes on a response
                        // or network error below.
                        dialog.show();
                    }

                    @Override
                    public void onResponse() {
                        super.onResponse();
                        dialog.dismiss();
                    }

                    @Override
                    public void OnError(String error) {
                        super.OnError(error);
                        dialog.dismiss();
                    }

                    @Override
                    public Type getRightType() {
                        // Gson needs these TypeToken subclasses to keep the generic argument of
                        // JsonRet, which plain class literals would lose.
                        return new TypeToken<JsonRet<PublishCompanyPin>>() {
                        }.getType();
                    }

                    @Override
                    public Type getErrorType() {
                        return new TypeToken<JsonRet<String>>() {
                        }.getType();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wrok_tv:
                if (mPublish != null) {
                    mWorkAdapter = new WorkExperienceAdapter(this, mPublish.getWork_experience());
                    mExperienceLv.setAdapter(mWorkAdapter);
                }
                mWorkTv.setTextColor(getResources().getColor(R.color.btn_blue_normal));
                mProjectTv.setTextColor(getResources().getColor(R.color.state_text_color));
                mExperienceLv.setVisibility(View.VISIBLE);
                mProjectLv.setVisibility(View.GONE);
                break;
            case R.id.project_tv:
                if (mPublish != null) {
                    if (mPublish.getProject_experience() != null && mPublish.getProject_experience().size() > 0) {
                        mProjectAdapter = new ProjectExperienceAdapter(this, mPublish.getProject_experience());
                        mProjectLv.setAdapter(mProjectAdapter);
                    } else {
                        Toaster.showShort(this, "没有填写项目经历");
                    }
                }
                mProjectTv.setTextColor(getResources().getColor(R.color.btn_blue_normal));
                mWorkTv.setTextColor(getResources().getColor(R.color.state_text_color));
                mExperienceLv.setVisibility(View.GONE);
                mProjectLv.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

}

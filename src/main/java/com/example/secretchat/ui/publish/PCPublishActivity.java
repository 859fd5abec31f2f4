/*
 * Collects a job seeker's profile from form fields, popups, list screens and a picture grid,
 * checks it, and opens a preview with the result. The user picks one of three posting types (free,
 * priced resume, or entry fee) on a radio group. The choice is held in the type field, and it
 * decides which price and listing-period widgets are shown and checked. Popups report choices back
 * through mListener, and ContextMenu results drive the camera and gallery flows in
 * onActivityResult. When a Job extra is passed, every field is pre-filled from it for editing.
 * setDatas then copies the form into a Publisher that is sent to PublishDetailActivity.
 */
package com.example.secretchat.ui.publish;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.PicUploadAdapter;
import com.example.secretchat.adapter.PicUploadAdapter.MyOnClickListener;
import com.example.secretchat.entity.EducationHistory;
import com.example.secretchat.entity.Experience;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.ProjectExperience;
import com.example.secretchat.entity.ProjectLink;
import com.example.secretchat.entity.Publisher;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.MyEducationHistoryActivity;
import com.example.secretchat.ui.MyProjectExperienceActivity;
import com.example.secretchat.ui.MyProjectLinkActivity;
import com.example.secretchat.ui.MyWorkExperienceActivity;
import com.example.secretchat.ui.UpResumeActivity;
import com.example.secretchat.ui.WebActivity;
import com.example.secretchat.ui.view.ContextMenu;
import com.example.secretchat.ui.view.DingJiaPopupWindow;
import com.example.secretchat.ui.view.OnConfirmListener;
import com.example.secretchat.ui.view.SalaryPopupWindow;
import com.example.secretchat.ui.view.UpInPayPopupWindow;
import com.example.secretchat.ui.view.UpTimePopupWindow;
import com.example.secretchat.ui.view.WheelViewPopupWindow;
import com.example.secretchat.ui.view.WorkAgePoppupWindow;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.SDCardUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.ExpandableHeightGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Acts as its own click listener for the preview, upload-resume, sex, listing-time and price rows.
 * The seven option rows use MyOnClick instead.
 */
public class PCPublishActivity extends ActionBarActivity implements
		OnClickListener {

	EditText mContentEd;
	ExpandableHeightGridView mGridView;
	PicUploadAdapter mAdapter;

	/**
	 * Set to the current activity in initView, so other code can reach the live screen through
	 * this static field.
	 */
	public static PCPublishActivity instance = null;
	
	/**
	 * Request code for the ContextMenu screen. The custom result codes that follow are what
	 * ContextMenu sends back. None of them equals RESULT_OK, so onActivityResult handles them in
	 * its TYPE_REQUEST branch.
	 */
	public static final int TYPE_REQUEST = 1001;
	public static final int RESULT_MENU_DELETE = 1003;
	public static final int RESULT_MENU_LOOK = 1002;
	public static final int RESULT_MENU_CAMERA = 1004;
	public static final int RESULT_MENU_MAP= 1005;
	/**
	 * Request codes for the camera capture and the multi-image picker. Results for these arrive
	 * with RESULT_OK.
	 */
	protected static final int POINT_AND_SHOOT = 0; // 拍照片
	protected static final int IMAGE_AND_SHOOT = 1; // 选择照片
	
	/**
	 * Static so that code outside this activity can reach them. initView replaces them with the
	 * Job's lists or with new empty lists. Preview requires work and education to be non-empty,
	 * while project lists are optional.
	 */
	public static ArrayList<Experience> mExperiences;
	public static ArrayList<EducationHistory> mEducationHistories;
	public static ArrayList<ProjectExperience> mProjectExperiences;
	public static ArrayList<ProjectLink> mProjectLinks;
	
	/**
	 * True when the launching intent asks to edit an existing job. It controls whether the
	 * posting-type controls are made visible and which ids setDatas writes.
	 */
	private boolean isModify = false;
	/**
	 * Taken from the edited Job and forwarded to the preview. It stays empty for a new posting.
	 */
	private String resume_code = "";
	/**
	 * Time in milliseconds of the last "too many characters" toast, used to limit how often that
	 * toast appears.
	 */
	long lastToast = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content view is set, so this call comes
		// ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pc_publish);

		initView(getIntent());
	}
	
	@SuppressLint("InflateParams")
	private void initView(Intent it) {
		instance = this;
		mPublisher = new Publisher();

		// Each popup is built once here and reused. The resume-price and entry-price popups are
		// built later, on each click, because the resume price depends on the chosen salary.
		mCityPopupWindow = new WheelViewPopupWindow(LayoutInflater
				.from(getApplicationContext()).inflate(R.layout.city_pop_layout,
						null), LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mWorkAgePoppupWindow = new WorkAgePoppupWindow(LayoutInflater.from(
				getApplicationContext()).inflate(
				R.layout.work_age_pop_layout, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mSalaryPopupWindow = new SalaryPopupWindow(LayoutInflater.from(
				getApplicationContext()).inflate(R.layout.salary_pop_layout,
				null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mUpTimePopupWindow = new UpTimePopupWindow(LayoutInflater.from(
				getApplicationContext()).inflate(R.layout.salary_pop_layout,
				null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// All popups share one dismiss listener, which restores window alpha. They also share one
		// confirm listener, which routes the chosen text by popup id.
		mCityPopupWindow.setOnDismissListener(mDismissListener);
		mWorkAgePoppupWindow.setOnDismissListener(mDismissListener);
		mSalaryPopupWindow.setOnDismissListener(mDismissListener);
		mUpTimePopupWindow.setOnDismissListener(mDismissListener);
		mCityPopupWindow.setmOnConfirmListener(mListener);
		mWorkAgePoppupWindow.setmOnConfirmListener(mListener);
		mSalaryPopupWindow.setmOnConfirmListener(mListener);
		mUpTimePopupWindow.setmOnConfirmListener(mListener);

		LinearLayout mOptionView = (LinearLayout) findViewById(R.id.option_view);
		mLocationView = new ItemLayoutView(PCPublishActivity.this,
				R.drawable.location_blue, "选择地区", true, false);
		mClockView = new ItemLayoutView(PCPublishActivity.this,
				R.drawable.clock_blue, "选择工龄", true, false);
		mMoneyView = new ItemLayoutView(PCPublishActivity.this,
				R.drawable.money_blue, "选择薪资要求", true, false);
		mOptionView.addView(mLocationView);
		mOptionView.addView(mClockView);
		mOptionView.addView(mMoneyView);
		// The number passed to MyOnClick picks the action. 1 to 3 open the city, work-age and
		// salary popups, and 4 to 7 open the work, project, education and link list screens.
		mLocationView.setOnClickListener(new MyOnClick(1));
		mClockView.setOnClickListener(new MyOnClick(2));
		mMoneyView.setOnClickListener(new MyOnClick(3));

		LinearLayout mProjectView = (LinearLayout) findViewById(R.id.project_view);
		mWorkView = new ItemLayoutView(PCPublishActivity.this, R.drawable.work,
				"工作经历", true, false);
		mXiangmuView = new ItemLayoutView(PCPublishActivity.this,
				R.drawable.xiangmu, "项目经历", true, true);
		mEducationView = new ItemLayoutView(PCPublishActivity.this,
				R.drawable.book, "教育经历", true, false);
		mLinkView = new ItemLayoutView(PCPublishActivity.this,
				R.drawable.lianjie, "项目链接", true, true);
		mProjectView.addView(mWorkView);
		mProjectView.addView(mXiangmuView);
		mProjectView.addView(mEducationView);
		mProjectView.addView(mLinkView);
		mWorkView.setOnClickListener(new MyOnClick(4));
		mXiangmuView.setOnClickListener(new MyOnClick(5));
		mEducationView.setOnClickListener(new MyOnClick(6));
		mLinkView.setOnClickListener(new MyOnClick(7));

		ln_tips = (LinearLayout) findViewById(R.id.ln_tips);
		cb_ok = (CheckBox) findViewById(R.id.cb_ok);
		TextView tv_tips = (TextView) findViewById(R.id.tv_tips);
		// Opens the cooperation agreement in WebActivity, filled with the current user's name, a
		// masked phone number and today's date. The agreement must be accepted when the entry-fee
		// type is used.
		tv_tips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = SecretChatApplication.sUser;
				Intent it=new Intent(PCPublishActivity.this, WebActivity.class);
				it.putExtra("type", 1);
				it.putExtra("title", "推荐人合作协议");
				it.putExtra("contentTitle", "推荐人合作协议");
				// Role 0 shows the user's name, and any other role shows the username.
				it.putExtra("content1", "推荐人："+(user.getRole()==0?user.getName():user.getUsername()));
				it.putExtra("content2", "联系方式："+getNewTel(user.getTel()));
				it.putExtra("content3", "合作协议生效日期："+Utils.getDate(System.currentTimeMillis()+"", "yyyy年MM月dd日"));
				startActivity(it);
			}
			// Masks the 4th to 7th digits of the phone number
			private String getNewTel(String tel){
				StringBuilder sb=new StringBuilder();
				for (int i = 0; i < tel.length(); i++) {
					char c=tel.charAt(i);
					// Characters at indexes 3 to 6 are replaced. For example, 13812345678 becomes
					// 138****5678, while the first three and last four digits are kept.
					if(i>=3&&i<=6)sb.append('*');
					else sb.append(c);
				}
				return sb.toString();
			}
		});

		findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						PCPublishActivity.this.finish();
					}
				});

		// Tapping empty space on the root view hides the soft keyboard.
		findViewById(R.id.root_view).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.hideSoftInput(findViewById(R.id.root_view));
					}
				});

		mContentEd = (EditText) findViewById(R.id.ed_content);
		final TextView mMaxLengthTv = (TextView) findViewById(R.id.tv_maxLength);

		mContentEd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Both branches show the current length against 140. Only from 140 characters on
				// does a warning toast also appear.
				if (s.length() < 140)
					mMaxLengthTv.setText(s.length() + "/140");
				else {
					long now = System.currentTimeMillis();
					// The warning toast appears at most once every 3000 ms, so typing past the
					// limit does not stack up toasts.
					if (now - lastToast > 3000) {
						Toast.makeText(
								PCPublishActivity.this,
								getResources()
										.getString(R.string.number_too_much),
								Toast.LENGTH_SHORT).show();
						lastToast = now;
					}
					mMaxLengthTv.setText(s.length() + "/140");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mResumePriceLayout = (LinearLayout) findViewById(R.id.resume_price_ll);
		mResumePriceTv = (TextView) findViewById(R.id.resume_price_tv);
		mResumePriceLayout.setOnClickListener(this);

		mJoinPriceLayout = (LinearLayout) findViewById(R.id.join_price_ll);
		mJoinPriceLayout.setOnClickListener(this);
		mJoinPriceTv = (TextView) findViewById(R.id.join_price_tv);
		
		mPhoneTv = (TextView) findViewById(R.id.phone_tv);
		mUpResumeTv = (TextView) findViewById(R.id.up_resume_tv);
		mUpResumeTv.setOnClickListener(this);
		mFree_tv = (TextView) findViewById(R.id.free_tv);
		ln_free = (LinearLayout) findViewById(R.id.ln_free);

		mPrice_tip_tv = (TextView) findViewById(R.id.price_tip_tv);
		mResume_name_tv = (TextView) findViewById(R.id.resume_name_tv);
		mResume_price_tip_tv = (TextView) findViewById(R.id.resume_price_tip_tv);
		mUp_time_name_tv = (TextView) findViewById(R.id.up_time_name_tv);
		mUp_time_tip_tv = (TextView) findViewById(R.id.up_time_tip_tv);
		mUp_time_tip_tv2 = (TextView) findViewById(R.id.up_time_tip_tv2);
		mEnter_tip_tv = (TextView) findViewById(R.id.enter_tip_tv);
		mEnter_price_name_tv = (TextView) findViewById(R.id.enter_price_name_tv);
		mEnter_price_point_tv = (TextView) findViewById(R.id.enter_price_point_tv);
		
		mUpTimeLayout = (LinearLayout) findViewById(R.id.up_time_ll);
		mUpTimeLayout2 = (LinearLayout) findViewById(R.id.up_time_ll2);
		
		mUpTimeTv = (TextView) findViewById(R.id.up_time_tv);
		mUpTimeTv2 = (TextView) findViewById(R.id.up_time_tv2);
		mUpTimeLayout.setOnClickListener(this);
		mUpTimeLayout2.setOnClickListener(this);

		// The price and listing-time labels from resources are copied into lists held by this
		// activity.
		String[] resumePrices = getResources()
				.getStringArray(R.array.resume_price);
		for (int i = 0; i < resumePrices.length; i++) {
			resumePriceListView.add(resumePrices[i]);
		}
		String[] upTimes = getResources().getStringArray(R.array.up_time);
		for (int i = 0; i < upTimes.length; i++) {
			upTimeListView.add(upTimes[i]);
		}

		mPriceLayout = (LinearLayout) findViewById(R.id.price_ll);
		mEnterLayout = (LinearLayout) findViewById(R.id.enter_ll);

		mResume_rg = (RadioGroup) findViewById(R.id.resume_rg);
		mFree_rb = (RadioButton) findViewById(R.id.free_rb);
		mPrice_rb = (RadioButton) findViewById(R.id.price_rb);
		mEnter_rb = (RadioButton) findViewById(R.id.enter_rb);

		// 给单选按钮注册事件
		mResume_rg
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					// 当选择按钮状态发生变化时调用的方法
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// All three buttons are first reset to the normal colour, and then only
						// the checked one is drawn in red.
						resetRadioButtonColor();
						// 通过判断checkedId来确定选择的是哪一个RadioButton
						switch (checkedId) {

						// Type 1 (free) shows the free-posting block and hides the price,
						// entry-fee and agreement sections.
						case R.id.free_rb:
							ln_tips.setVisibility(View.GONE);
							ln_free.setVisibility(View.VISIBLE);
							mFree_tv.setVisibility(View.VISIBLE);
							mPriceLayout.setVisibility(View.GONE);
							mEnterLayout.setVisibility(View.GONE);
							mFree_rb.setTextColor(getResources().getColor(
									R.color.fabu_red));
							type = 1;
							break;

						case R.id.price_rb:
							ln_tips.setVisibility(View.GONE);
							mPriceLayout.setVisibility(View.VISIBLE);
							mEnterLayout.setVisibility(View.GONE);
							mFree_tv.setVisibility(View.GONE);
							ln_free.setVisibility(View.GONE);
							mPrice_rb.setTextColor(getResources().getColor(
									R.color.fabu_red));
							type = 2;
							break;

						// Type 3 (entry fee) is the only type that shows ln_tips, the agreement
						// checkbox that preview later requires.
						case R.id.enter_rb:
							ln_tips.setVisibility(View.VISIBLE);
							mEnterLayout.setVisibility(View.VISIBLE);
							mPriceLayout.setVisibility(View.GONE);
							mFree_tv.setVisibility(View.GONE);
							ln_free.setVisibility(View.GONE);
							mEnter_rb.setTextColor(getResources().getColor(
									R.color.fabu_red));
							type = 3;
							break;
						}
					}

				});

		line1 = findViewById(R.id.line1);
		mTelEt = (EditText) findViewById(R.id.tel_et);
		mInJob = (EditText) findViewById(R.id.job_et);
		mSexTv = (TextView) findViewById(R.id.sex_tv);
		mSexLayout = (LinearLayout) findViewById(R.id.sex_ll);
		mSexLayout.setOnClickListener(this);
		mGridView = (ExpandableHeightGridView) findViewById(R.id.gridview);
		mGridView.setExpanded(true);
		// The grid is limited to 9 pictures. The ContextMenu flows below open the camera or the
		// picker to add more.
		mAdapter = new PicUploadAdapter(this, null);
		mAdapter.setMaxPicCount(9);
		mGridView.setAdapter(mAdapter);
		mAdapter.setMyOnClickListener(new MyOnClickListener() {
			@Override
			public void onLastClick(int position) {
				Intent intent = new Intent(PCPublishActivity.this,
						ContextMenu.class);
				intent.putExtra("type", ContextMenu.TYPE_PHOTO);
				startActivityForResult(intent, TYPE_REQUEST);
			}
			@Override
			public void onItemClick(int position) {
				// Clicking a picture sends its position to the menu. A delete result returns that
				// position so the picture can be removed.
				Intent intent = new Intent(PCPublishActivity.this,
						ContextMenu.class);
				intent.putExtra("type", ContextMenu.TYPE_PUBLISH);
				intent.putExtra("position",position);
				startActivityForResult(intent, TYPE_REQUEST);
			}
		});
		
		if(it!=null){
			isModify=it.getBooleanExtra("modify",false);
			// A Job extra means an existing posting is being edited. Without one, the four
			// experience lists are replaced with new empty lists.
			jobEntity=(Job) it.getSerializableExtra(JOB);
			if(jobEntity!=null){
				resume_code=jobEntity.getResume_code();
				if(jobEntity.getType()!=null && !"".equals(jobEntity.getType()))
				type = Integer.parseInt(jobEntity.getType());
				// Each list is taken from the Job only when it has entries. Otherwise a new empty
				// list is used, so later size checks never see null.
				if(jobEntity.getEducate_experience()!=null && jobEntity.getEducate_experience().size()>0)
				mEducationHistories = jobEntity.getEducate_experience();
				else 
					mEducationHistories = new ArrayList<EducationHistory>();
				if(jobEntity.getWork_experience()!=null && jobEntity.getWork_experience().size()>0)
				mExperiences = jobEntity.getWork_experience();
				else 
					mExperiences = new ArrayList<Experience>();
				if(jobEntity.getProject_experience()!=null && jobEntity.getProject_experience().size()>0)
				mProjectExperiences = jobEntity.getProject_experience();
				else 
					mProjectExperiences = new ArrayList<ProjectExperience>();
				if(jobEntity.getProject_link()!=null && jobEntity.getProject_link().size()>0)
				mProjectLinks = jobEntity.getProject_link();
				else
					mProjectLinks = new ArrayList<ProjectLink>();
				mTelEt.setText(jobEntity.getContact_info());
				if(!TextUtils.isEmpty(mTelEt.getText().toString()))
				mTelEt.setSelection(jobEntity.getContact_info().toString().trim().length());
				mInJob.setText(jobEntity.getJob());
				mLocationView.setText(jobEntity.getCity());
				mClockView.setText(jobEntity.getYears());
				mMoneyView.setText(jobEntity.getWage());
				mContentEd.setText(jobEntity.getAbout());
				// Checking a radio button fires the group listener. That sets the same type again
				// and shows the matching section.
				if("1".equals(jobEntity.getType())){
					mFree_rb.setChecked(true);  
					mPrice_rb.setChecked(false);  
					mEnter_rb.setChecked(false);  
                }  
                else if("2".equals(jobEntity.getType())){  
                	mFree_rb.setChecked(false);  
					mPrice_rb.setChecked(true);  
					mEnter_rb.setChecked(false);  
					// The price gets a 元 suffix so that it matches the labels getResumePrice
					// recognises, for example 5元.
					mResumePriceTv.setText(jobEntity.getResume_price()+"元");
                }  
                else if("3".equals(jobEntity.getType())){  
                	mFree_rb.setChecked(false);  
					mPrice_rb.setChecked(false);  
					mEnter_rb.setChecked(true);  
					mJoinPriceTv.setText(jobEntity.getEntry_price()+"");
                }
				// Pictures already in the adapter are cleared before the stored images are loaded.
				mAdapter.clear();
				if(!TextUtils.isEmpty(jobEntity.getImage())){
					String[]images=jobEntity.getImage().split(",");
					
					images = getRealImage(images);
					for (int i = 0; i < images.length; i++) {
						// Only paths starting with /UploadCache/Image are kept, and each one is
						// turned into a full URL. For example, /UploadCache/Image/a.jpg becomes
						// the base URL plus app/UploadCache/Image/a.jpg.
						images[i] = SecretChatRestClient.getBaseUrl()+"app"+ images[i];
					}
					
					List<String> urlDatas = Arrays.asList(images);
					mAdapter.addAll(urlDatas);
				}
				// A stored sex of "1" shows 男. Any other value, including null, shows 女.
				if("1".equals(jobEntity.getSex()))
					mSexTv.setText("男");
				else mSexTv.setText("女");
			}else{
				mEducationHistories = new ArrayList<EducationHistory>();
				mExperiences = new ArrayList<Experience>();
				mProjectExperiences = new ArrayList<ProjectExperience>();
				mProjectLinks = new ArrayList<ProjectLink>();
			}
		}
		
		// For a new posting, the type radio group, free block and divider are made visible. When
		// editing, they keep their layout visibility.
		if(!isModify){
			mResume_rg.setVisibility(View.VISIBLE);
			mFree_tv.setVisibility(View.VISIBLE);
			ln_free.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
		}
		// Both preview buttons go through the same validation path in onClick.
		final Button preview1 = (Button) findViewById(R.id.btn_preview);
		final Button preview2 = (Button) findViewById(R.id.btn_preview2);
		preview1.setOnClickListener(this);
		preview2.setOnClickListener(this);
		
		// Applies the app font to the labels, inputs and buttons listed. The radio buttons are
		// passed separately as an array.
		FontUtils.setTextFont(this, 
				(TextView) findViewById(R.id.btn_cancel),
				(TextView) findViewById(R.id.publish_title_tv),
				(TextView) findViewById(R.id.sex_title_tv),
				(Button) findViewById(R.id.btn_preview),
				mContentEd,mMaxLengthTv,
				(TextView) findViewById(R.id.job_et),
				(TextView) findViewById(R.id.job_tv),
				mUpResumeTv,mPhoneTv,mPrice_tip_tv,
				mResume_name_tv,mResume_price_tip_tv,
				mUp_time_name_tv,mUp_time_tip_tv,mUp_time_tip_tv2,
				mEnter_tip_tv,mEnter_price_name_tv,
				mEnter_price_point_tv,mFree_tv,mPhoneTv,
				mTelEt,mJoinPriceTv,mSexTv,
				mUpTimeTv,mUpTimeTv2);
		FontUtils.setTextFont(this, new RadioButton[] { mFree_rb, mPrice_rb, mEnter_rb });
	}
	// Keeps only the images stored under the upload cache path
	private String[] getRealImage(String[] images) {
		// Paths are matched by prefix only. An empty result gives a zero-length array, so no
		// pictures are added.
		String express = "/UploadCache/Image";
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < images.length; i++) {
			if (images[i].startsWith(express)) {
				list.add(images[i]);
			}
		}

		return toStringArray(list);
	}
	/**
	 * Copies the list into a new array sized to match. An empty list gives an empty array.
	 */
	public static String[] toStringArray(List<String> strList) {
		String[] array = new String[strList.size()];
		strList.toArray(array);
		return array;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is used for the camera and picker returns. ContextMenu choices use their own
		// codes and fall through to the TYPE_REQUEST branch.
		if(resultCode== RESULT_OK){
			switch (requestCode) {
			case POINT_AND_SHOOT:
				// The camera wrote its image to the temp file named in EXTRA_OUTPUT, so that same
				// file's path is added to the grid.
				File picture = SDCardUtils.getTempFile();
				if (picture != null) {
					mAdapter.add(picture.getAbsolutePath());
				}
				break;
			case IMAGE_AND_SHOOT:
				// The picker returns the chosen file paths under select_result, and each one is
				// added to the grid.
				ArrayList<String> selectPath = data.getStringArrayListExtra("select_result");
                for(int i=0;i<selectPath.size();i++){
                	File file = new File(selectPath.get(i));
                	mAdapter.add(file.getAbsolutePath());
                }
				break;
			}
		}
		else if(requestCode == TYPE_REQUEST){
			Log.d("data*****************", data+"");
			if(resultCode == RESULT_MENU_DELETE){
				if(data!=null){
					// If the position extra is missing, -1 is passed to the adapter's remove.
					int position=data.getIntExtra("position", -1);
					mAdapter.remove(position);
				}
				
			}
			else if(resultCode == RESULT_MENU_LOOK){
				
			}
			else if(resultCode == RESULT_MENU_MAP){
				// 最多选择9张图片
                  Intent intent = new Intent(PCPublishActivity.this, MultiImageSelectorActivity.class);
                  // 是否显示拍摄图片
                  intent.putExtra("show_camera", false);
                  // 最大可选择图片数量
                  intent.putExtra("max_select_count", 9-(mAdapter.getCount()-1));
                  // 选择模式
                  intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
                  // 跳转到图片选择器
                  startActivityForResult(intent, IMAGE_AND_SHOOT);
			}
			else if(resultCode == RESULT_MENU_CAMERA){
				// When the SD card is not available, a toast is shown and the camera is not
				// started.
				if (!SDCardUtils.isSDCardEnable()) {
					Toast.makeText(PCPublishActivity.this, "SD卡出错！", Toast.LENGTH_SHORT).show();
					return;
				} else {
					Intent getImageByCamera = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					// The camera is told to write to the temp file, which the POINT_AND_SHOOT
					// branch reads back on success.
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(SDCardUtils.getTempFile()));
					startActivityForResult(getImageByCamera, POINT_AND_SHOOT);
				}
			}
		}
	}

	/**
	 * Finishes the activity. It takes a View argument so it can be used as a layout click handler.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Holds a fixed action number from 1 to 7, set when the listener is created. The soft keyboard
	 * is hidden before the action runs.
	 */
	private class MyOnClick implements OnClickListener {

		int mPosition = -1;

		public MyOnClick(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			Utils.hideSoftInput(v);

			switch (mPosition) {
			case 1:
				mCityPopupWindow.showAtLocation(
						findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
				break;
			case 2:
				mWorkAgePoppupWindow.showAtLocation(
						findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
				break;
			case 3:
				mSalaryPopupWindow.showAtLocation(
						findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
				break;
			case 4:
				Intent workExperienceIntent = new Intent(
						PCPublishActivity.this,
						MyWorkExperienceActivity.class);
				// CLEAR_TOP means that if the list screen is already on the back stack, it is
				// brought forward and the activities above it are closed, instead of a second copy
				// being opened.
				workExperienceIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(workExperienceIntent);
				break;
			case 5:
				Intent projectExperienceIntent = new Intent(
						PCPublishActivity.this,
						MyProjectExperienceActivity.class);
				projectExperienceIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(projectExperienceIntent);
				break;
			case 6:
				Intent educationHistoryIntent = new Intent(
						PCPublishActivity.this,
						MyEducationHistoryActivity.class);
				educationHistoryIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(educationHistoryIntent);
 
				break;
			case 7:
				Intent projectLinkIntent = new Intent(PCPublishActivity.this,
						MyProjectLinkActivity.class);
				projectLinkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(projectLinkIntent);

				break;
			}
		}
	}

	CheckBox cb_ok;
	private TextView mPhoneTv, mFree_tv,mUp_time_name_tv,mUp_time_tip_tv2,
	mPrice_tip_tv,mEnter_price_name_tv,mEnter_price_point_tv,
	mResume_name_tv,mResume_price_tip_tv,
	mUp_time_tip_tv,mEnter_tip_tv;
	WheelViewPopupWindow mCityPopupWindow;
	WorkAgePoppupWindow mWorkAgePoppupWindow;
	SalaryPopupWindow mSalaryPopupWindow;
	UpTimePopupWindow mUpTimePopupWindow;
	UpInPayPopupWindow mInPayPopupWindow;
	ItemLayoutView mLocationView, mClockView, mMoneyView, mWorkView,
			mEducationView, mXiangmuView, mLinkView;
	private LinearLayout ln_free;
	LinearLayout ln_tips;
	private LinearLayout mPriceLayout, mEnterLayout;
	LinearLayout mResumePriceLayout, mJoinPriceLayout;
	TextView mResumePriceTv, mJoinPriceTv;
	private RadioGroup mResume_rg;
	private RadioButton mFree_rb, mPrice_rb, mEnter_rb;
	private TextView mUpResumeTv,mUpTimeTv, mUpTimeTv2;
	private LinearLayout mUpTimeLayout,mUpTimeLayout2,mSexLayout;
	/**
	 * resume_price, time_onlion and entry_price keep their values between setDatas calls. Only the
	 * fields for the current type are recomputed.
	 */
	private int resume_price;
	/**
	 * The posting type: 0 means none chosen, 1 free, 2 priced resume, 3 entry fee. It is set by
	 * the radio listener or from the edited Job.
	 */
	private int type;
	private int time_onlion;
	private int entry_price;
	private EditText mInJob,mTelEt;
	private String contact_info;
	private View line1;
	/**
	 * Intent extra keys read by the preview screen. JOB is the key for the Job being edited.
	 */
	protected static final String SKILL = "SKILL";
	public static final String JOB = "job";
	protected static final String LOCATION = "LOCATION";
	protected static final String CLOCK = "CLOCK";
	protected static final String MONEY = "MONEY";
	protected static final String CONTENT = "CONTENT";
	private Job jobEntity;

	private TextView mSexTv;
	private String job, city, wage, years, about;

	/**
	 * 1 stands for 男 and 0 for 女, stored in the Publisher as a string.
	 */
	private int sex = 1;

	private Publisher mPublisher;

	private ArrayList<String> resumePriceListView = new ArrayList<String>();
	private ArrayList<String> upTimeListView = new ArrayList<String>();
	/**
	 * Each popup reports its own id constant with the chosen text, and the matching label is
	 * updated. The listing-time popup updates both time labels, one in the free block and one in
	 * the price block.
	 */
	private OnConfirmListener mListener = new OnConfirmListener() {
		@Override
		public void getContent(int id, String content) {
			switch (id) {
			case WheelViewPopupWindow.CITY:
				mLocationView.setText(content);
				break;
			case SalaryPopupWindow.SALARY:
				mMoneyView.setText(content);
				break;
			case WorkAgePoppupWindow.WORKAGE:
				mClockView.setText(content);
				break;
			case UpInPayPopupWindow.INPAY:
				mJoinPriceTv.setText(content);
				break;
			case DingJiaPopupWindow.DINGJIA:
				mResumePriceTv.setText(content);
				break;
			case UpTimePopupWindow.UPTIME:
				mUpTimeTv2.setText(content);
				mUpTimeTv.setText(content);
				break;
			}
		}
	};

	/**
	 * Resets window alpha to fully opaque whenever any popup using this listener is dismissed.
	 */
	PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		}
	};

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		Intent preIntent = null;
		switch (v.getId()) {
		// 预览
		case R.id.btn_preview:
		case R.id.btn_preview2:

			// The checks run in order, and the first one that fails shows a toast and breaks out,
			// so only one problem is reported per tap.
			if (TextUtils.isEmpty(mTelEt.getText().toString().trim())) {
				Toaster.showShort(PCPublishActivity.this, "人才电话不能为空");
				break;
			}
			// Accepts 11 digits that start with 1 followed by 3 to 9, such as 13812345678.
			if (!mTelEt.getText().toString().trim().matches("^[1][3-9]\\d{9}$")) {
				Toaster.showShort(getApplicationContext(), "请填写正确的手机号");
				break;
			}
			
			if (TextUtils.isEmpty(mSexTv.getText().toString().trim())) {
				Toaster.showShort(PCPublishActivity.this, "性别不能为空");
				break;
			}
			if (mInJob.getText().toString().trim().isEmpty()) {
				Toaster.showShort(PCPublishActivity.this, "职位不能为空");
				break;
			}
			if (mLocationView.isEmpty()) {
				Toaster.showShort(PCPublishActivity.this, "地区不能为空");
				break;
			}
			if (mClockView.isEmpty()) {
				Toaster.showShort(PCPublishActivity.this, "工龄不能为空");
				break;
			}
			if (mMoneyView.isEmpty()) {
				Toaster.showShort(PCPublishActivity.this, "薪资不能为空");
				break;
			}
			// These lists are filled elsewhere. Empty work or education lists block the preview.
			if (mExperiences.size() == 0) {
				Toaster.showShort(PCPublishActivity.this, "工作经历不能为空");
				break;
			}
			if (mEducationHistories.size() == 0) {
				Toaster.showShort(PCPublishActivity.this, "教育经历不能为空");
				break;
			}
			if (TextUtils.isEmpty(mContentEd.getText().toString().trim())) {
				Toaster.showShort(PCPublishActivity.this, "简介不能为空");
				break;
			}
			// The trimmed summary must be longer than 50 characters, so exactly 50 is rejected.
			if (!(mContentEd.getText().toString().trim().length() > 50) ) {
				Toaster.showShort(PCPublishActivity.this, "字数必须大于50字！");
				break;
			}
			// Free posting is the default when no pricing type was picked, so its listing period is
			// checked too.
			if (type == 0) {
				type = 1;
			}
			if (type == 1) {
				// getTimeOnline returns 0 for any label it does not know, so an unrecognised time
				// counts as missing.
				time_onlion = getTimeOnline(mUpTimeTv.getText().toString()
						.trim());
				if (TextUtils.isEmpty(mUpTimeTv.getText().toString().trim())
						|| time_onlion == 0) {
					Toaster.showShort(PCPublishActivity.this, "上架时间必须填写!");
					break;
				}
			}
			if (type == 2) {
				if (TextUtils.isEmpty(mResumePriceTv.getText().toString()
						.trim())) {
					Toaster.showShort(PCPublishActivity.this, "简历定价必须填写!");
					break;
				}
				// The priced type reads the second time label, which sits in the price block.
				time_onlion = getTimeOnline(mUpTimeTv2.getText().toString()
						.trim());
				if (TextUtils.isEmpty(mUpTimeTv2.getText().toString().trim())
						|| time_onlion == 0) {
					Toaster.showShort(PCPublishActivity.this, "上架时间必须填写!");
					break;
				}
				// The salary text has any trailing 以上 removed, and then its last unit character is
				// dropped and the number is multiplied by 1000. For example, 15k gives 15000, and
				// the price cap is 0.2% of that, which is 30.
				String xinzi = mMoneyView.getText();
				if(xinzi.endsWith("以上")){
					xinzi = xinzi.substring(0, xinzi.length()-2);
				}
				int salary = Integer.parseInt(xinzi.substring(0, xinzi.length()-1)) * 1000;
				int money = (int) (salary * 0.002);
				String dj = mResumePriceTv.getText().toString().trim();
				int price = 0;
				
				// A label starting with 价格上限 is treated as the placeholder, meaning no price was
				// chosen yet.
				if(dj.startsWith("价格上限")){
					Toaster.showLong(PCPublishActivity.this, "请输入简历定价!");
					break;
				}
				// The last character (元) is dropped from the price label. For example, 50元 gives
				// 50, which is rejected when the cap is 30.
				if(dj.length() > 1){
					price = Integer.parseInt(dj.substring(0, dj.length()-1));
				}
				if(money < price){
					Toaster.showLong(PCPublishActivity.this, "入职定价不能大于月薪的0.2%!");
					break;
				}
			}
			if (type == 3) {
				if (TextUtils.isEmpty(mJoinPriceTv.getText().toString()
						.trim())) {
					Toaster.showShort(PCPublishActivity.this, "入职定价必须填写!");
					break;
				}
				String salaryText = mMoneyView.getText();
				int salary = 0;
				// The salary text may end in 以上 or k, or be a plain number. For example, 20k gives
				// 20000, so the entry fee may be at most 60000.
				if(salaryText.endsWith("以上")){
					salaryText = salaryText.substring(0, salaryText.length()-2);
						salary = Integer.parseInt(salaryText.substring(0,
								salaryText.length()-1)) * 1000;
				}
				else {
					if (salaryText.endsWith("k")) {
						salary = Integer.parseInt(salaryText.substring(0,
								salaryText.length() - 1)) * 1000;
					} else {
						salary = Integer.parseInt(salaryText);
					}
				}
				String joinPriceText = mJoinPriceTv.getText().toString().trim();
				int inpay = 0;
				// An empty fee field leaves inpay at 0, although the empty check above has already
				// stopped that case.
				if(joinPriceText != null && !joinPriceText.equals(""))
				inpay = Integer.parseInt(joinPriceText);
				if(salary*3 < inpay){
					Toaster.toast("入职定价不能大于三个月薪资!");
					break;
				}
				// For the entry-fee type, the agreement checkbox must be ticked before the preview
				// opens.
				if(!cb_ok.isChecked()){
					Toaster.toast("请先同意推荐人合作协议");
					break;
				}
			}
			// setDatas returns false only for a priced resume whose label is 0元. In that case the
			// preview does not open.
			if (!setDatas()) {
				break;
			}
			// The preview receives the raw field texts as separate extras and the filled Publisher
			// as a serializable extra.
			preIntent = new Intent(PCPublishActivity.this,PublishDetailActivity.class);
			preIntent.putExtra(SKILL, mInJob.getText().toString());
			preIntent.putExtra(LOCATION, mLocationView.getText());
			preIntent.putExtra(CLOCK, mClockView.getText());
			preIntent.putExtra(MONEY, mMoneyView.getText());
			preIntent.putExtra(CONTENT, mContentEd.getText().toString().trim());
			preIntent.putExtra("resume_code", resume_code);
			Bundle bundle = new Bundle();
			bundle.putSerializable("publish", mPublisher);
			preIntent.putExtras(bundle);
			startActivity(preIntent);

			break;
		// 上传简历
		case R.id.up_resume_tv:
			Intent intent = new Intent(PCPublishActivity.this,
					UpResumeActivity.class);
			startActivity(intent);
			break;
		case R.id.sex_ll:
			// The chosen item is written straight into the sex label, which setDatas later maps to
			// 1 or 0.
			simpleDialog("性别", mSexTv, new String[] { "男", "女" });
			break;
		case R.id.up_time_ll:
		// Both listing-time rows open the same popup, and its confirm updates both labels.
		case R.id.up_time_ll2:
			mUpTimePopupWindow.showAtLocation(
					findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
			break;
		case R.id.resume_price_ll:
			if (mMoneyView.isEmpty()) {
				Toaster.showShort(PCPublishActivity.this, "请先输入薪资");
				break;
			}
			String ss = mMoneyView.getText();
			if(ss.endsWith("以上")){
				ss = ss.substring(0, ss.length()-2);
			}
			// Uses the same salary parsing as the priced-type check. For example, 10k gives 10000,
			// and the cap passed to the price popup is 20.
			int salary = Integer.parseInt(ss.substring(0, ss.length()-1)) * 1000;
			
			int money = (int) (salary * 0.002);
			DingJiaPopupWindow mDingjiaPopupWindow = new DingJiaPopupWindow(LayoutInflater.from(
					getApplicationContext()).inflate(R.layout.salary_pop_layout,
					null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,money);
			mDingjiaPopupWindow.setOnDismissListener(mDismissListener);
			mDingjiaPopupWindow.setmOnConfirmListener(mListener);
			mDingjiaPopupWindow.showAtLocation(findViewById(R.id.root_view),
					Gravity.CENTER, 0, 0);
			break;
		case R.id.join_price_ll:
			if (mMoneyView.isEmpty()) {
				Toaster.showShort(PCPublishActivity.this, "请先输入薪资");
				break;
			}
			// A new entry-price popup is created on each click and kept in a field. It reports
			// back through INPAY.
			mInPayPopupWindow = new UpInPayPopupWindow(
					LayoutInflater.from(getApplicationContext()).inflate(
							R.layout.salary_pop_layout, null),
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mInPayPopupWindow.setOnDismissListener(mDismissListener);
			mInPayPopupWindow.setmOnConfirmListener(mListener);
			mInPayPopupWindow.showAtLocation(findViewById(R.id.root_view),
					Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a plain list dialog. The tapped item's text is copied into the given TextView, and the
	 * dialog closes on selection.
	 */
	private void simpleDialog(String title, final TextView view,
			final String[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				view.setText(items[which]);
			}
		});
		builder.create().show();
	}

	/**
	 * 设置发布信息
	 */
	private boolean setDatas() {
		// This is called only after preview validation passes. It copies the visible field texts
		// into the instance fields and then into mPublisher.
		contact_info = mTelEt.getText().toString().trim();
		job = mInJob.getText().toString();
		city = mLocationView.getText();
		wage = mMoneyView.getText().toString().trim();
		years = mClockView.getText().toString().trim();
		about = mContentEd.getText().toString();

		// Sex is recomputed only when the label has text. Otherwise the earlier value, 1 by
		// default, is kept.
		if (!TextUtils.isEmpty(mSexTv.getText().toString().trim())) {

			if (TextUtils.equals(mSexTv.getText().toString().trim(), "男")) {
				sex = 1;
			} else {
				sex = 0;
			}
		}

		mPublisher.setGender(sex + "");
		mPublisher.setJob(job);
		mPublisher.setCity(city);
		mPublisher.setMoney(wage);
		mPublisher.setLength(years);
		mPublisher.setAbout(about);
		// The adapter supplies the list of pictures to upload, in the order they appear in the
		// grid.
		mPublisher.setListPic(mAdapter.getUploadPic());
		mPublisher.setContact_info(contact_info);
		if (type == 1) {
			time_onlion = getTimeOnline(mUpTimeTv.getText().toString().trim());
		} else if (type == 2) {
			// A zero price only shows a toast and returns false, so the caller does not go on to
			// the preview.
			if(mResumePriceTv.getText().toString().trim().equals("0元")){
				Toaster.toast("请填写简历定价>0!");
				return false;
			}
			// getResumePrice maps only the labels it knows. Any other label gives 0.
			resume_price = getResumePrice(mResumePriceTv.getText().toString()
					.trim());
			time_onlion = getTimeOnline(mUpTimeTv2.getText().toString().trim());
		} else if (type == 3) {
			// The entry-fee label is parsed as a plain integer. The type-3 check in onClick has
			// already parsed the same text.
			entry_price = Integer.valueOf(mJoinPriceTv.getText().toString()
					.trim());
		}
		mPublisher.setType(type);
		mPublisher.setResume_price(resume_price);
		mPublisher.setTime_onlion(time_onlion);
		mPublisher.setEntry_price(entry_price);
		// When editing, both id fields take the Job's id. A new posting sends pub_job_id "0".
		if(isModify){
			mPublisher.setId(jobEntity.getId());
			mPublisher.setPub_job_id(jobEntity.getId());
		}else{
			mPublisher.setPub_job_id("0");
		}
		mPublisher.setWork_experience(mExperiences);
		// Project experiences and links are set only when non-empty, so empty lists are left unset
		// on the Publisher.
		if(mProjectExperiences.size()>0)
		mPublisher.setProject_experience(mProjectExperiences);
		mPublisher.setEducate_experience(mEducationHistories);
		if(mProjectLinks.size()>0)
		mPublisher.setProject_link(mProjectLinks);
		return true;
	}

	/**
	 * Sets all three type buttons back to the normal text colour, so the listener can then
	 * highlight just one.
	 */
	private void resetRadioButtonColor() {
		mFree_rb.setTextColor(getResources()
				.getColor(R.color.item_text_color));
		mPrice_rb.setTextColor(getResources().getColor(
				R.color.item_text_color));
		mEnter_rb.setTextColor(getResources().getColor(
				R.color.item_text_color));
	}

	/**
	 * Converts a price label such as 10元 to 10. Only 1, 3, 5, 10, 15, 20, 30 and 50 元 are
	 * recognised. Anything else, including 0元, returns 0.
	 */
	private int getResumePrice(String value) {
		int result = 0;
		switch (value) {
		case "1元":
			result = 1;
			break;
		case "3元":
			result = 3;
			break;
		case "5元":
			result = 5;
			break;
		case "10元":
			result = 10;
			break;
		case "15元":
			result = 15;
			break;
		case "20元":
			result = 20;
			break;
		case "30元":
			result = 30;
			break;
		case "50元":
			result = 50;
			break;
		}
		return result;
	}

	/**
	 * Converts a listing-period label such as 15天 to 15. Only 7, 10, 15 and 30 天 are recognised,
	 * and callers treat the 0 returned for anything else as not set.
	 */
	private int getTimeOnline(String value) {
		int result = 0;
		switch (value) {
		case "7天":
			result = 7;
			break;
		case "10天":
			result = 10;
			break;
		case "15天":
			result = 15;
			break;
		case "30天":
			result = 30;
			break;
		}
		return result;
	}
}

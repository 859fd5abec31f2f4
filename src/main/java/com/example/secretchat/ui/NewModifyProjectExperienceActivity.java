/*
 * Lets the user edit one project-experience record, received as the "projectExperience" intent
 * extra, and returns the edited copy to the calling activity as its result. onCreate reads the
 * extra and then runs initView, initValue and initEvent in that order: views and both time pickers
 * are bound, then filled from the record, then wired to onClick. Tapping a row opens either a time
 * picker, whose choice comes back through mListener, or a text dialog that writes into that row's
 * TextView. Saving reads every TextView back, validates the values, builds a new record and
 * finishes with RESULT_OK.
 */
package com.example.secretchat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.ProjectExperience;
import com.example.secretchat.ui.view.EndTimePopupWindow;
import com.example.secretchat.ui.view.OnConfirmListener;
import com.example.secretchat.ui.view.StartTimePoppupWindow;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewModifyProjectExperienceActivity extends TimeSelectActivity
				implements View.OnClickListener{

	private TextView mKeepTv;   
	private TextView mStartTimeTv; 
	private TextView mEndTimeTv; 
	private TextView mFirmTv; 
	private TextView mSkillTv;  
	private TextView mSkillDescriptionTv;

	private LinearLayout mStartTimeLl; 
	private LinearLayout mEndTimeLl; 
	private LinearLayout mFirmLl; 
	private LinearLayout mSkillLl; 
	private LinearLayout mSkillDescriptionLl; 
	
	/**
	 * Both picker windows report to the same mListener, which tells them apart by the position
	 * they pass: 5 for the start picker and 6 for the end picker.
	 */
	StartTimePoppupWindow mSartTimePoppupWindow;
	EndTimePopupWindow mEndTimePopupWindow;
	
	/**
	 * initValue calls getters on this record with no null check, so the caller must always supply
	 * the extra.
	 */
	private ProjectExperience experience;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android only accepts window features before content is added, so this call must stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_project_experience_edit_activity);
		
		// The same key is used for the result bundle in httpSaveUndergo, so the caller reads the
		// edited record back under the name it sent.
		experience = (ProjectExperience) getIntent().getSerializableExtra("projectExperience");
		
		initView();
		// initValue depends on the views that initView has just looked up, so these two calls
		// cannot be swapped.
		initValue();
		initEvent();
	}
	@Override
	protected void onPause() {
		// The analytics pause and resume calls are paired so that each visible stretch of the
		// screen is recorded as one session.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void back(View v) {
		finish();
	}
	
	private void initEvent(){
		mStartTimeLl.setOnClickListener(this);
		mEndTimeLl.setOnClickListener(this);
		mFirmLl.setOnClickListener(this);
		mSkillLl.setOnClickListener(this);
		mSkillDescriptionLl.setOnClickListener(this);
		
		mKeepTv.setOnClickListener(this);
	}
	
	private void initView(){
		mKeepTv = (TextView) findViewById(R.id.work_experience_keep_tv);

		mStartTimeLl = (LinearLayout) findViewById(R.id.ll_start_time);
		mEndTimeLl = (LinearLayout) findViewById(R.id.ll_end_time);
		mFirmLl = (LinearLayout) findViewById(R.id.ll_firm);
		mSkillLl = (LinearLayout) findViewById(R.id.ll_skill);
		mSkillDescriptionLl = (LinearLayout) findViewById(R.id.ll_skill_description);
		
		mStartTimeTv = (TextView) findViewById(R.id.tv_start_time);
		mEndTimeTv = (TextView) findViewById(R.id.tv_end_time);
		mFirmTv = (TextView) findViewById(R.id.tv_firm);
		mSkillTv = (TextView) findViewById(R.id.tv_skill);
		mSkillDescriptionTv = (TextView) findViewById(R.id.tv_skill_description);
		
		// Each picker inflates its own copy of time_pop_layout and spans the full width at
		// wrap-content height.
		mSartTimePoppupWindow = new StartTimePoppupWindow(LayoutInflater.from(getApplicationContext()).inflate(R.layout.time_pop_layout, null),
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mEndTimePopupWindow = new EndTimePopupWindow(LayoutInflater.from(getApplicationContext()).inflate(R.layout.time_pop_layout, null), 
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		mSartTimePoppupWindow.setmOnConfirmListener(mListener);
		mEndTimePopupWindow.setmOnConfirmListener(mListener);
		
		FontUtils.setTextFont(this, mStartTimeTv,mEndTimeTv,mFirmTv,mSkillTv,mSkillDescriptionTv,
				mKeepTv, (TextView) findViewById(R.id.work_experience_edit_tv),
				(TextView) findViewById(R.id.show_tv_start_time),(TextView) findViewById(R.id.show_tv_end_time),
				(TextView) findViewById(R.id.show_tv_firm),(TextView) findViewById(R.id.show_tv_skill),
				(TextView) findViewById(R.id.show_tv_skill_description));
	}
	private void initValue() {
		mStartTimeTv.setText(experience.getStart());
		mEndTimeTv.setText(experience.getEnd());
		mFirmTv.setText(experience.getCompany());
		mSkillTv.setText(experience.getJob());
		mSkillDescriptionTv.setText(experience.getDetails());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_start_time:
			// The pickers open centred over root_view; their result arrives later through
			// mListener, not here.
			mSartTimePoppupWindow.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
			break;
		case R.id.ll_end_time:
			mEndTimePopupWindow.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
			break;
		case R.id.work_experience_keep_tv:
			httpSaveUndergo();
			break;
		case R.id.ll_firm:
			// The company uses the single-line dialog, while the job and description fields get
			// the larger dialog.
			showEditTextDialog("公司", mFirmTv);
			break;
		case R.id.ll_skill:
			showEditTextBigDialog("职能", mSkillTv);
			break;
		case R.id.ll_skill_description:
			showEditTextBigDialog("工作描述", mSkillDescriptionTv);
			break;
		default:
			break;
		}
	}
	
	private void httpSaveUndergo(){
		// Values come from the TextViews, so whatever the pickers and dialogs last wrote is what
		// gets saved.
		String start = mStartTimeTv.getText().toString().trim();
		String end = mEndTimeTv.getText().toString().trim();
		String firm = mFirmTv.getText().toString().trim();
		String skill = mSkillTv.getText().toString().trim();
		String skillDescription = mSkillDescriptionTv.getText().toString().trim();

		// The description may be left empty; start, end, company and job are all required.
		if("".equals(start) || "".equals(end) 
						|| "".equals(firm) || "".equals(skill)){
			Toaster.showShort(this, "请填写完整资料");
			return;
		}
		
		if(start == null ||  end == null 
						|| firm == null || skill == null || skillDescription == null){
			Toaster.showShort(this, "请填写完整资料");
			return;
		}
		
		// An open-ended "至今" is replaced by the current month in yyyy-MM form. This lets checkTime
		// compare it numerically, and that month is what gets stored as the end.
		if(end.equals("至今")) {
			Date nowTime = new Date(System.currentTimeMillis());
			SimpleDateFormat  sdFormatter   =   new   SimpleDateFormat   ("yyyy-MM");
			end = sdFormatter.format(nowTime);
		}
		
		// checkTime returns false when the year and month are equal, so an end in the same month
		// as the start is rejected as well.
		if(!checkTime(start,end)) {
			Toaster.showShort(this, "结束时间必须后于开始时间");
			return;
		}
		
		Intent intent = new Intent();
		// A fresh record is built instead of changing the one received; its time field is stamped
		// with the current epoch milliseconds as a string.
		ProjectExperience projectExperience = new ProjectExperience();
		projectExperience.setCompany(firm);
		projectExperience.setJob(skill);
		projectExperience.setStart(start);
		projectExperience.setEnd(end);
		projectExperience.setDetails(skillDescription);
		projectExperience.setTime(System.currentTimeMillis() + "");
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("projectExperience", projectExperience);
		intent.putExtras(bundle);
		setResult(RESULT_OK,intent);
		finish();
	}
	
	
	/**
	 * The dialog opens pre-filled with the field's trimmed text, and confirming writes the trimmed
	 * input back into that same TextView.
	 */
	private void showEditTextDialog(String title, final TextView view) {
		final SecretChatDialog dialog = new SecretChatDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(view.getText().toString().trim());

		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				view.setText(dialog.getEditText().trim());
			}
		});
		dialog.show();
	}

	/**
	 * This is the same flow as showEditTextDialog, but it uses the larger dialog for longer text.
	 */
	private void showEditTextBigDialog(String title, final TextView view) {
		final SecretChatBigDialog dialog = new SecretChatBigDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(view.getText().toString().trim());

		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				view.setText(dialog.getEditText().trim());
			}
		});
		dialog.show();
	}
	
	private OnConfirmListener mListener = new OnConfirmListener() {
		public void getContent(int position, String content) {
			switch (position) {
			case 5:
				// The year marker becomes "-" and the month marker is dropped, so "2015年3月" shows
				// as "2015-3".
				mStartTimeTv.setText(content.trim()
						.replace("年", "-")
						.replace("月", ""));
				break;
			case 6:
				String resultstring;
				// The end picker's "至今" choice (or "至今1月") is shown as plain "至今".
				if(content.trim().equals("至今1月")){
					resultstring = "至今";
				}else{
					 resultstring = content.trim()
							.replace("年", "-")
							.replace("月", "");
				}
				mEndTimeTv.setText(resultstring);
				break;
			default:
				break;
			}
		}
	};
	
	// Compares year and month of "yyyy-MM" strings; unparsable input counts as valid
	private boolean checkTime(String from, String to) {
		// istrue stays false throughout, so returning it means the range is rejected.
		boolean istrue = false;
		try{
			String[] tmpFrom = from.split("-");
			String[] tmpTo = to.split("-");
			// The year (part 0) is compared first and then the month (part 1), and the first part
			// that differs decides. With equal years, a start month of 5 and an end month of 3
			// give 3 < 5, so the method returns false.
			for(int i = 0; i < 2; i++) {
				int numFrom = Integer.parseInt(tmpFrom[i]);
				int numTo = Integer.parseInt(tmpTo[i]);

				if(numTo < numFrom)
					return istrue;
				else if(numTo > numFrom)
					return true;
			}
		}catch (Exception e) {	
			e.printStackTrace();
			// A start or end with fewer than two "-" parts also lands here, through the array
			// index error, and is accepted.
			return true;
		}
		// This line is reached only when both the year and the month are equal.
		return istrue;
		
	}
}

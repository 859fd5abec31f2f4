/*
 * Lets the user fill in one project-experience entry (start month, end month, project name,
 * responsibility text and project description) and hands it back to the calling activity as a
 * ProjectExperience result. Two month pickers share one OnConfirmListener, which tells them apart
 * by position code and writes a normalised "year-month" string into the matching TextView. The
 * three text fields are edited through modal dialogs that are prefilled with the current value and
 * write back only on confirm. Saving validates every field, resolves an ongoing end date to the
 * current month, checks the order of the dates, then sets RESULT_OK and finishes.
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

public class NewMyProjectExperienceEditActivity extends TimeSelectActivity
		implements View.OnClickListener {
	/**
	 * Both pickers are built once in initView and reused on every tap; they report back through
	 * mListener.
	 */
	StartTimePoppupWindow mSartTimePoppupWindow;
	EndTimePopupWindow mEndTimePopupWindow;
	private TextView mKeepTv;
	private LinearLayout mStartTimeLl;
	private LinearLayout mEndTimeLl;
	private LinearLayout mFirmLl;
	private LinearLayout mSkillLl;
	private LinearLayout mSkillDescriptionLl;
	private TextView mStartTimeTv;
	private TextView mEndTimeTv;
	private TextView mFirmTv;
	private TextView mSkillTv;
	private TextView mSkillDescriptionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, or Android throws; this line
		// therefore precedes the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_project_experience_edit_activity);
		// initView has to run first, because initEvent attaches click listeners to the views that
		// initView looks up.
		initView();
		initEvent();
	}

	@Override
	protected void onPause() {
		// The analytics pause and resume calls are kept as a pair so each visible period is
		// counted as one session.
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

	/**
	 * Every clickable row and the save text are routed to the single onClick switch below.
	 */
	private void initEvent() {
		mStartTimeLl.setOnClickListener(this);
		mEndTimeLl.setOnClickListener(this);
		mFirmLl.setOnClickListener(this);
		mSkillLl.setOnClickListener(this);
		mSkillDescriptionLl.setOnClickListener(this);
		mKeepTv.setOnClickListener(this);
	}

	private void initView() {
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

		// Each popup inflates its own copy of time_pop_layout, so the two pickers do not share
		// view instances.
		mSartTimePoppupWindow = new StartTimePoppupWindow(LayoutInflater
				.from(getApplicationContext()).inflate(
						R.layout.time_pop_layout, null), LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mEndTimePopupWindow = new EndTimePopupWindow(LayoutInflater.from(
				getApplicationContext()).inflate(R.layout.time_pop_layout, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// One listener serves both pickers; the pos argument it receives decides which TextView is
		// updated.
		mSartTimePoppupWindow.setmOnConfirmListener(mListener);
		mEndTimePopupWindow.setmOnConfirmListener(mListener);

		FontUtils.setTextFont(this, mStartTimeTv, mEndTimeTv, mFirmTv,
				mSkillTv, mSkillDescriptionTv, mKeepTv,
				(TextView) findViewById(R.id.work_experience_edit_tv),
				(TextView) findViewById(R.id.show_tv_start_time),
				(TextView) findViewById(R.id.show_tv_end_time),
				(TextView) findViewById(R.id.show_tv_firm),
				(TextView) findViewById(R.id.show_tv_skill),
				(TextView) findViewById(R.id.show_tv_skill_description));
	}

	private OnConfirmListener mListener = new OnConfirmListener() {
		@Override
		public void getContent(int pos, String content) {
			// Position 5 is the start picker and 6 the end picker; any other code is ignored.
			switch (pos) {
			case 5:
				// The year character becomes a dash and the month character is dropped, e.g.
				// "Y年3月" becomes "Y-3", which is the form checkTime splits on.
				mStartTimeTv.setText(content.trim().replace("年", "-")
						.replace("月", ""));
				break;
			case 6:
				String selectTime = content.trim();
				// This exact string is collapsed to the bare "至今" marker, which httpSaveUndergo
				// later detects and replaces with the current month.
				if (selectTime.equals("至今1月")) {
					selectTime = "至今";
				} else {
					selectTime = selectTime.replace("年", "-").replace("月", "");
				}
				mEndTimeTv.setText(selectTime);
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_start_time:
			mSartTimePoppupWindow.showAtLocation(
					findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
			break;
		case R.id.ll_end_time:
			mEndTimePopupWindow.showAtLocation(findViewById(R.id.root_view),
					Gravity.CENTER, 0, 0);
			break;
		case R.id.work_experience_keep_tv:
			httpSaveUndergo();
			break;
		case R.id.ll_firm:
			showEditTextDialog("项目名称", mFirmTv);
			break;
		case R.id.ll_skill:
			showEditTextBigDialog("责任描述", mSkillTv);
			break;
		case R.id.ll_skill_description:
			showEditTextBigDialog("项目描述", mSkillDescriptionTv);
			break;
		}
	}

	/**
	 * No network call happens here: it validates the form and returns the entry to the caller
	 * through setResult.
	 */
	private void httpSaveUndergo() {
		String start = mStartTimeTv.getText().toString().trim();
		String end =mEndTimeTv.getText().toString().trim();
		String company = mFirmTv.getText().toString().trim();
		String job = mSkillTv.getText().toString().trim();
		String details = mSkillDescriptionTv.getText().toString().trim();
		// All five fields are required after trimming; the first failing check shows a toast and
		// returns, leaving the activity open.
		if ("".equals(start) || "".equals(end) || "".equals(company)
				|| "".equals(job) || "".equals(details)) {
			Toaster.showShort(this, "请填写完整资料");
			return;
		}

		if(start == null || end == null || company == null || job == null || details == null){
			Toaster.showShort(this, "请填写完整资料！");
			return;
		}
		// The project description must be at least 20 characters after trimming, e.g. 19 is
		// rejected.
		if(details.length() < 20){
			Toaster.showShort(this, "项目描述不能少于20个字！");
			return;
		}
		// An ongoing end date is stored as the current month in yyyy-MM form, so the saved entry
		// never holds the "至今" marker.
		if(end.equals("至今")){
			Date nowTime = new Date(System.currentTimeMillis());
			SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM");
			end = sdFormatter.format(nowTime);
		}
		// Equal start and end months fail this check, as does an end month before the start month.
		if(!checkTime(start,end)){
			Toaster.showShort(this, "结束时间必须后于开始时间");
			return;
		}

		ProjectExperience projectExperience = new ProjectExperience();
		projectExperience.setCompany(company);
		projectExperience.setJob(job);
		projectExperience.setStart(start);
		projectExperience.setEnd(end);
		// The creation time is stored as a millisecond count in string form.
		projectExperience.setTime(System.currentTimeMillis()+"");
		projectExperience.setDetails(details);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The caller reads the entry back under the key "projectExperience".
		bundle.putSerializable("projectExperience",
				projectExperience);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Opens a single-line edit dialog prefilled with the view's trimmed text; cancelling leaves
	 * the view unchanged.
	 */
	private void showEditTextDialog(String title,TextView view) {
		final SecretChatDialog dialog = new SecretChatDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(view.getText().
				toString().trim());
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Only the confirm button writes back, trimming what was typed.
				view.setText(dialog.getEditText().trim());
			}
		});
		dialog.show();
	}

	/**
	 * Same flow as showEditTextDialog, but uses the larger dialog for the two long text fields.
	 */
	private void showEditTextBigDialog(String title,TextView view){
		final SecretChatBigDialog dialog = new SecretChatBigDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(view.getText()
				.toString().trim());
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface,
										int which) {
						view.setText(dialog.getEditText()
								.trim());
					}
				});
		dialog.show();
	}

	/**
	 * 验证start,end时间是否合法（yyyy-MM，结束须晚于开始；解析失败时视为合法）
	 */
	private boolean checkTime(String start,String end){
		try {
			String[] tmpStart = start.split("-");
			String[] tmpEnd = end.split("-");
			// The year is compared first and the month only if the years are equal; the first
			// difference decides the result.
			for(int i=0;i<2;i++){
				// Parts are compared as integers, so "Y-3" and "Y-03" compare the same.
				int numStart = Integer.parseInt(tmpStart[i]);
				int numEnd = Integer.parseInt(tmpEnd[i]);
				if(numEnd<numStart){
					return false;
				}else if(numEnd > numStart ){
					return true;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			return true;
		}
		// Reached only when both year and month are equal, e.g. start "Y-3" and end "Y-3", which
		// counts as invalid.
		return false;
	}
}

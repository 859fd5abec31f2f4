/*
 * Lets the user edit a project link, which is a name plus a link, received as the "projectLink"
 * extra, and hands the edited pair back as the activity result. It reuses the work-experience edit
 * layout: the firm row holds the name and the skill row holds the link. onCreate reads the extra,
 * then initView binds the views and time pickers, initValue fills in the name and link, and
 * initEvent wires the clicks. Saving reads only the name and link back, checks that both are
 * filled, and finishes with RESULT_OK.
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
import com.example.secretchat.entity.ProjectLink;
import com.example.secretchat.ui.view.EndTimePopupWindow;
import com.example.secretchat.ui.view.OnConfirmListener;
import com.example.secretchat.ui.view.StartTimePoppupWindow;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.umeng.analytics.MobclickAgent;

public class NewModifyProjectLinkActivity extends TimeSelectActivity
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
	
	StartTimePoppupWindow mSartTimePoppupWindow;
	EndTimePopupWindow mEndTimePopupWindow;
	
	/**
	 * initValue dereferences this with no null check, so the caller must always supply the extra.
	 */
	private ProjectLink projectLink;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The layout's ids match the experience form, which is why the fields below keep their
		// firm and skill names.
		setContentView(R.layout.my_work_experience_edit_activity);

		projectLink = (ProjectLink) getIntent().getSerializableExtra("projectLink");
		
		initView();
		initValue();
		initEvent();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		// The analytics resume call here pairs with the pause call in onPause so that each visible
		// stretch is recorded as one session.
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
		
		mSartTimePoppupWindow = new StartTimePoppupWindow(LayoutInflater.from(getApplicationContext()).inflate(R.layout.time_pop_layout, null),
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mEndTimePopupWindow = new EndTimePopupWindow(LayoutInflater.from(getApplicationContext()).inflate(R.layout.time_pop_layout, null), 
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// Both pickers report to mListener, which tells them apart by position: 5 for start and 6
		// for end.
		mSartTimePoppupWindow.setmOnConfirmListener(mListener);
		mEndTimePopupWindow.setmOnConfirmListener(mListener);
		
		FontUtils.setTextFont(this, mStartTimeTv,mEndTimeTv,mFirmTv,mSkillTv,mSkillDescriptionTv,
				mKeepTv, (TextView) findViewById(R.id.work_experience_edit_tv),
				(TextView) findViewById(R.id.show_tv_start_time),(TextView) findViewById(R.id.show_tv_end_time),
				(TextView) findViewById(R.id.show_tv_firm),(TextView) findViewById(R.id.show_tv_skill),
				(TextView) findViewById(R.id.show_tv_skill_description));
	}
	private void initValue() {
		// Only the name and link are filled in; the time and description rows keep whatever the
		// layout shows.
		mFirmTv.setText(projectLink.getName());
		mSkillTv.setText(projectLink.getLink());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_start_time:
			mSartTimePoppupWindow.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
			break;
		case R.id.ll_end_time:
			mEndTimePopupWindow.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
			break;
		case R.id.work_experience_keep_tv:
			httpSaveUndergo();
			break;
		case R.id.ll_firm:
			// All three text rows use the single-line dialog here, and the labels are the ones the
			// shared layout was built for.
			showEditTextDialog("公司", mFirmTv);
			break;
		case R.id.ll_skill:
			showEditTextDialog("职能", mSkillTv);
			break;
		case R.id.ll_skill_description:
			showEditTextDialog("工作描述", mSkillDescriptionTv);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only the name and link are read; picked times and the description do not reach the result.
	 */
	private void httpSaveUndergo(){
		String name = mFirmTv.getText().toString().trim();
		String link = mSkillTv.getText().toString().trim();
		// Both values are required after trimming, so whitespace alone counts as empty.
		if("".equals(name) || "".equals(link)){
			Toaster.showShort(this, "请填写完整资料");
			return;
		}
		Intent intent = new Intent();
		// This local variable shadows the field, so the record received in onCreate is left
		// unchanged and a new one is returned.
		ProjectLink projectLink = new ProjectLink();
		projectLink.setName(name);
		projectLink.setLink(link);
		
		Bundle bundle = new Bundle();
		// The key matches the one read in onCreate, so the caller finds the result under the name
		// it sent.
		bundle.putSerializable("projectLink", projectLink);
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
	
	private OnConfirmListener mListener = new OnConfirmListener() {
		public void getContent(int position, String content) {
			switch (position) {
			case 5:
				// The year marker becomes "." and the month marker is dropped, so "2015年3月" shows
				// as "2015.3".
				mStartTimeTv.setText(content.trim()
						.replace("年", ".")
						.replace("月", ""));
				break;
			case 6:
				String resultstring;
				// The end picker's open-ended choice arrives as "至今1月" and is shown as plain "至今".
				if(content.trim().equals("至今1月")){
					resultstring = "至今";
				}else{
					 resultstring = content.trim()
							.replace("年", ".")
							.replace("月", "");
				}
				mEndTimeTv.setText(resultstring);
				break;
			default:
				break;
			}
		}
	};
}

/*
 * Lets the user edit one work-experience entry and hands the result back to the calling screen.
 * onCreate reads the entry passed under the "experiences" extra, then finds the views, fills them
 * from the entry and wires click handling, in that order, since filling and wiring both need the
 * views found first. The time and pay rows open popups whose picks come back through one shared
 * OnConfirmListener, while the company, job and description rows open text dialogs. Saving checks
 * the fields and the time order, then returns a new Experience under the "experience" extra with
 * RESULT_OK and closes.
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
import com.example.secretchat.entity.Experience;
import com.example.secretchat.ui.view.EndTimePopupWindow;
import com.example.secretchat.ui.view.OnConfirmListener;
import com.example.secretchat.ui.view.PayPopupWindow;
import com.example.secretchat.ui.view.StartTimePoppupWindow;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewModifyWorkExperienceActivity extends TimeSelectActivity implements View.OnClickListener {
	private LinearLayout mStartTimeLl,mEndTimeLl,mFirmLl,mSkillLl,mSkillDescriptionLl,mPayLl;
	private TextView mStartTimeTv,mEndTimeTv,mFirmTv,mSkillTv,mSkillDescriptionTv,mPayTv,mKeepTv;
	
	private Experience experience;//初始化最初的值
	StartTimePoppupWindow mSartTimePoppupWindow;// 选择开始时间的弹出窗
	EndTimePopupWindow mEndTimePopupWindow;// 选择结束时间的弹出窗
	PayPopupWindow mPayPopupWindow; // 选择Pay的弹出窗
	/**
	 * Shared by all three popups. Each popup reports a position code and the picked text, and the
	 * switch routes it to the matching label. Start and end picks are rewritten to the
	 * dash-separated form that checkTime later splits.
	 */
	private OnConfirmListener mListener = new OnConfirmListener() {
		
		@Override
		public void getContent(int position, String content) {
			switch (position) {
			case 6: // 结束时间
				String mEndContent = content.trim();
				String mEndTimeStr;
				// The "至今1月" pick becomes plain "至今". Any other pick is reshaped, so "2015年3月"
				// becomes "2015-3".
				if (mEndContent.equals("至今1月")) {
					mEndTimeStr = "至今";
				} else {
					mEndTimeStr = mEndContent.replace("年", "-").replace("月", "");
				}
				mEndTimeTv.setText(mEndTimeStr);
				break;
			case 5: // 开始时间
				String mStartContent = content.trim();
				// Same reshaping as the end time, so "2015年3月" becomes "2015-3" and both labels
				// can be compared part by part.
				String mStartTimeStr = mStartContent.replace("年", "-").replace("月", "");
				mStartTimeTv.setText(mStartTimeStr);
				break;
			case 7: // 薪资
				// Pay is shown exactly as picked, with no reshaping or checking.
				mPayTv.setText(content);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_work_experience_edit_activity);
		// Read before initValue, which copies each of this entry's fields into the labels.
		experience = (Experience)this.getIntent().getSerializableExtra("experiences");
		initView();
		initValue();
		initEvent();
	}
	@Override
	protected void onPause() { 
	  // The analytics pause and resume calls are paired so that each visible stretch of the screen
	  // is counted as one session.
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
		// Closes without calling setResult, so the caller gets RESULT_CANCELED and no entry.
		finish();
	}
	
	
	private void initEvent() {
		mStartTimeLl.setOnClickListener(this);
		mEndTimeLl.setOnClickListener(this);
		mFirmLl.setOnClickListener(this);
		mSkillLl.setOnClickListener(this);
		mSkillDescriptionLl.setOnClickListener(this);
		mKeepTv.setOnClickListener(this);
		mPayLl.setOnClickListener(this);
		
	}
	
	private void initView() {
		mKeepTv = (TextView) findViewById(R.id.work_experience_keep_tv);
		mStartTimeLl = (LinearLayout) findViewById(R.id.ll_start_time);
		mEndTimeLl = (LinearLayout) findViewById(R.id.ll_end_time);
		mFirmLl = (LinearLayout) findViewById(R.id.ll_firm);
		mSkillLl = (LinearLayout) findViewById(R.id.ll_skill);
		mSkillDescriptionLl = (LinearLayout) findViewById(R.id.ll_skill_description);
		mPayLl = (LinearLayout) findViewById(R.id.ll_pay);
		
		mStartTimeTv = (TextView) findViewById(R.id.tv_start_time);
		mEndTimeTv = (TextView) findViewById(R.id.tv_end_time);
		mFirmTv = (TextView) findViewById(R.id.tv_firm);
		mSkillTv = (TextView) findViewById(R.id.tv_skill);
		mPayTv = (TextView) findViewById(R.id.tv_pay);
		mSkillDescriptionTv = (TextView) findViewById(R.id.tv_skill_description);
		
		// The popups are built once here and reused on every click. Each one inflates its own copy
		// of the layout.
		mSartTimePoppupWindow = new StartTimePoppupWindow(
                    LayoutInflater.from(getApplicationContext()).inflate(
                            R.layout.time_pop_layout, null), LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
		
		mEndTimePopupWindow = new EndTimePopupWindow(
				LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.time_pop_layout, null), LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		mPayPopupWindow = new PayPopupWindow(
                LayoutInflater.from(getApplicationContext()).inflate(
                		R.layout.salary_pop_layout, null), LayoutParams.MATCH_PARENT,
                		LayoutParams.WRAP_CONTENT);
		
		// All three popups get the same listener, which tells them apart only by the position code
		// they send.
		mSartTimePoppupWindow.setmOnConfirmListener(mListener);
		mEndTimePopupWindow.setmOnConfirmListener(mListener);
		mPayPopupWindow.setmOnConfirmListener(mListener);
		
		FontUtils.setTextFont(this,mStartTimeTv,mEndTimeTv,mFirmTv,mSkillTv,mSkillDescriptionTv,mKeepTv,
				               (TextView)findViewById(R.id.work_experience_edit_tv),
				               (TextView)findViewById(R.id.show_tv_start_time),
				               (TextView)findViewById(R.id.show_tv_end_time),
				               (TextView)findViewById(R.id.show_tv_firm),
				               (TextView)findViewById(R.id.show_tv_skill),
				               (TextView)findViewById(R.id.show_tv_skill_description),
				               (TextView)findViewById(R.id.tv_pay),
				               (TextView)findViewById(R.id.show_tv_pay));
		
	}
	
	/**
	 * Fills each label from the passed entry, so saving without any edits returns the same values
	 * with a new time stamp.
	 */
	private void initValue(){
		mStartTimeTv.setText(experience.getStart());
		mEndTimeTv.setText(experience.getEnd());
		mFirmTv.setText(experience.getCompany());
		mSkillTv.setText(experience.getJob());
		mSkillDescriptionTv.setText(experience.getDetails());
		mPayTv.setText(experience.getIncome());
		}
	
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_start_time:
				// Each popup is centered over the root view. The picked value arrives later
				// through mListener, not from this call.
				mSartTimePoppupWindow.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
			break;
		case R.id.ll_end_time:
			mEndTimePopupWindow.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
			break;
		case R.id.work_experience_keep_tv:
			httpSaveUndergo();
			break;
		case R.id.ll_firm:
			showEditTextDialog("公司", mFirmTv);
			break;
		case R.id.ll_skill:				
			showEditTextBigDialog("职能",mSkillTv);
			break;
		case R.id.ll_skill_description:
			showEditTextBigDialog("工作描述",mSkillDescriptionTv);
			break;
		case R.id.ll_pay:
			mPayPopupWindow.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}

	}
	
	
	/**
	 * Reads the trimmed label texts and rejects a blank start, end, company or job with a toast.
	 * Details and pay may be empty. It then checks the time order and returns the entry to the
	 * caller.
	 */
	private void httpSaveUndergo(){
		
		
		String start = mStartTimeTv.getText().toString().trim();
		String end = mEndTimeTv.getText().toString().trim();
		String company=mFirmTv.getText().toString().trim();
		String job = mSkillTv.getText().toString().trim();
		String details = mSkillDescriptionTv.getText().toString().trim();
		String income=mPayTv.getText().toString().trim();	
		
		if("".equals(start) || "".equals(end)) {
			Toaster.showShort(this, "请填写完整资料");
			return;
		} else if("".equals(company) || "".equals(job)) {
			Toaster.showShort(this, "请填写完整资料");
			return;
		}
		
		if(start != null && end != null && company != null && job != null && details != null ) {//判断资料是否填写完整
			// An ongoing job is swapped for the current year and month in yyyy-MM form, so
			// checkTime has numbers to compare. A month such as 05 parses as 5. The saved entry
			// then holds that month rather than the word.
			if (end.equals("至今")) {
				Date nowTime = new Date(System.currentTimeMillis());//获取当前时间 
				SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM");
				end = sdFormatter.format(nowTime);
			}
			
			if(!checkTime(start, end)){
				Toaster.showShort(this, "结束时间必须后于开始时间");
				return;
			}
			Intent intent = new Intent();			
			Experience experience_S=new Experience();
			experience_S.setCompany(company);
			experience_S.setJob(job);
			experience_S.setStart(start);
			experience_S.setEnd(end);
			experience_S.setDetails(details);
			experience_S.setIncome(income);
			// The save moment in epoch milliseconds, stored as a decimal string.
			experience_S.setTime(System.currentTimeMillis()+"");
			Bundle bundle = new Bundle();
			bundle.putSerializable("experience", experience_S);
			intent.putExtras(bundle);
			// setResult must come before finish so that the caller's onActivityResult receives
			// this entry.
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Toaster.showShort(this, "请填写完整资料");
			return;
		}
	} 
	
	
	/**
	 * Opens a text dialog pre-filled with the label's trimmed text. OK writes the trimmed input
	 * back to the label, and cancelling leaves the label unchanged.
	 */
	private void showEditTextDialog(String name,final TextView view) {
		final SecretChatDialog dialog = new SecretChatDialog(this);
		dialog.setTitle(name);
		dialog.setMessage(view.getText().toString().trim());
		dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog1, int which) {
				view.setText(dialog.getEditText().trim());  
            } 
		});
		dialog.show();
	}
	
	
	/**
	 * Same flow as showEditTextDialog, but it uses the larger dialog for the job and description
	 * texts.
	 */
	private void showEditTextBigDialog(String name,final TextView view) {
		final SecretChatBigDialog dialog = new SecretChatBigDialog(this);
		dialog.setTitle(name);
		dialog.setMessage(view.getText().toString().trim());
		dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog1, int which) {
				view.setText(dialog.getEditText().trim());  
            } 
		});
		dialog.show();
	}

	/**
	 * Splits both "year-month" strings on the dash and compares the year first, then the month. It
	 * returns true only when the end comes later. For example, start "2015-3" and end "2015-5"
	 * give equal years, then 5 > 3, so the result is true. End "2014-12" gives 2014 < 2015, so the
	 * result is false.
	 */
	private boolean checkTime(String start, String end){
		try {  
			boolean flag=false;
		    String[] tmpStart = start.split("-");  
		    String[] tmpEnd = end.split("-");  
	         
		    // The first differing part decides the result. Equal parts fall through to the next
		    // one.
		    for(int i=0; i<2; i++){  
		        int numStart = Integer.parseInt(tmpStart[i]);  
		        int numEnd = Integer.parseInt(tmpEnd[i]);  
		        if(numEnd < numStart){  
		            return flag;  
		        }  
		        else if(numEnd > numStart){  
		            flag=true; 
		            return flag;
		        }
		    }
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		// Reached only when year and month are both equal, so an end in the same month as the
		// start is rejected.
		return false;
	}
}

/*
 * Lets the user edit one education entry and returns it to the calling screen. onCreate finds the
 * views and builds the two time popups, wires click handling, and then fills the labels from an
 * EducationHistory passed under the "education" extra, if there is one. Time picks come back
 * through a shared OnConfirmListener, the degree comes from a single-choice list, and school and
 * major come from text dialogs. Saving requires every field, checks the time order, and returns a
 * new entry under the "educationHistory" extra with RESULT_OK.
 */
package com.example.secretchat.ui;

import android.app.AlertDialog;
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
import com.example.secretchat.entity.EducationHistory;
import com.example.secretchat.ui.view.EduEndTimePopupWindow;
import com.example.secretchat.ui.view.OnConfirmListener;
import com.example.secretchat.ui.view.StartTimePoppupWindow;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.umeng.analytics.MobclickAgent;

public class NewMyEducationHistoryEditActivity extends TimeSelectActivity implements View.OnClickListener {
	private LinearLayout mStartTimeLl,mEndTimeLl,mSchoolLl,mEducationLl,mDomainLl;
	private TextView mStartTimeTv,mEndTimeTv,mSchoolTv,mEducationTv,mDomainTv,mKeepTv;
	StartTimePoppupWindow mSartTimePoppupWindow;// 选择开始时间的弹出窗
	EduEndTimePopupWindow mEndTimePopupWindow;// 选择结束时间的弹出窗
	
	private EducationHistory education = null;//初始化最初的值
	
	
	/**
	 * Shared by both time popups, which are told apart by position code. Both picks are reshaped
	 * to "year-month", and unlike the work screen there is no special case for an ongoing end.
	 */
	private OnConfirmListener mListener = new OnConfirmListener() {
		
		@Override
		public void getContent(int position, String content) {
			switch (position) {
			
			case 5: // 开始时间
				String mStartContent = content.trim();
				String mStartTimeStr = mStartContent.replace("年", "-").replace("月", "");
				mStartTimeTv.setText(mStartTimeStr);
				break;
			
			case 7: // 结束时间
				String mEndContent = content.trim();
				String mEndTimeStr = mEndContent.replace("年", "-").replace("月", "");
				mEndTimeTv.setText(mEndTimeStr);			
				break;
			default:
				break;
			}
		}
	};
	
	OnConfirmListener mOnConfirmListener;
	
	/**
	 * Degree choices. The text of the chosen item, not its index, goes into the label and the
	 * saved entry.
	 */
	private String[] items = new String[] { "高中","中专","大专","本科","研究生","硕士","博士" };
	/**
	 * Index into items of the row last tapped in the degree dialog. It starts at 0, so pressing OK
	 * without tapping a row picks the first item.
	 */
	private int singleSelectedId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);				
		setContentView(R.layout.new_my_education_history_edit_activity);
		initView();
		initEvent();
		// Runs last because it needs the labels found by initView. It leaves them blank when no
		// entry was passed.
		setViewValue();
		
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
	private void initEvent() {
		mStartTimeLl.setOnClickListener(this);
		mEndTimeLl.setOnClickListener(this);
		mSchoolLl.setOnClickListener(this);
		mEducationLl.setOnClickListener(this);
		mDomainLl.setOnClickListener(this);
		mKeepTv.setOnClickListener(this);
		
	}

	private void initView() {
		mStartTimeLl = (LinearLayout) findViewById(R.id.ll_start_time);
		mEndTimeLl = (LinearLayout) findViewById(R.id.ll_end_time);
		mSchoolLl = (LinearLayout) findViewById(R.id.ll_school);
		mEducationLl = (LinearLayout) findViewById(R.id.ll_education);
		mDomainLl = (LinearLayout) findViewById(R.id.ll_domain);
		
		mStartTimeTv = (TextView) findViewById(R.id.tv_start_time);
		mEndTimeTv = (TextView) findViewById(R.id.tv_end_time);
		mSchoolTv = (TextView) findViewById(R.id.tv_school);
		mEducationTv = (TextView) findViewById(R.id.tv_education);
		mDomainTv = (TextView) findViewById(R.id.tv_domain);
		mKeepTv = (TextView) findViewById(R.id.education_history_keep_tv);		
		
		mSartTimePoppupWindow = new StartTimePoppupWindow(
				LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.time_pop_layout, null), LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

		mEndTimePopupWindow = new EduEndTimePopupWindow(
				LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.time_pop_layout, null), LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
		
		mSartTimePoppupWindow.setmOnConfirmListener(mListener);
		mEndTimePopupWindow.setmOnConfirmListener(mListener);
		FontUtils.setTextFont(this,mStartTimeTv,mEndTimeTv,mSchoolTv,mEducationTv,mDomainTv,mKeepTv,
                (TextView)findViewById(R.id.education_edit_title_tv),
                (TextView)findViewById(R.id.show_tv_start_time),
                (TextView)findViewById(R.id.show_tv_end_time),
                (TextView)findViewById(R.id.show_tv_school),
                (TextView)findViewById(R.id.show_tv_education),
                (TextView)findViewById(R.id.show_tv_domain));
	}
	
	public void setmOnConfirmListener(OnConfirmListener mListener) {
		mOnConfirmListener = mListener;
	}
	@Override
	public void back(View v) {
		// Closes without calling setResult, so the caller gets RESULT_CANCELED and no entry.
		finish();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_start_time:
			mSartTimePoppupWindow.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
			break;
		case R.id.ll_end_time:
			mEndTimePopupWindow.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
			break;
		case R.id.ll_school:
			showEditTextDialog("学校",mSchoolTv);
			break;
		case R.id.ll_education: //编辑学历，弹出单选框
			// The degree is picked from the fixed list rather than typed, so only those values
			// reach the saved entry.
			simpleDialog(mEducationTv);
			break;
		case R.id.ll_domain:
			showEditTextDialog("专业",mDomainTv);
			break;
		case R.id.education_history_keep_tv:
			httpSaveEduHistory();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every field must be non-blank, including major. The end time is compared as stored, so it
	 * must already be in "year-month" form.
	 */
	private void httpSaveEduHistory(){
		String start = mStartTimeTv.getText().toString().trim();
		String end = mEndTimeTv.getText().toString().trim();
		String school=mSchoolTv.getText().toString().trim();
		String degree = mEducationTv.getText().toString().trim();
		String major = mDomainTv.getText().toString().trim();
		
		if("".equals(start) || "".equals(end)) {
			Toaster.showShort(this, "请填写完整资料");
			return;
		} else if("".equals(school) || "".equals(degree) ||"".equals(major)) {
			Toaster.showShort(this, "请填写完整资料");
			return;
		}
		
		if(start != null && end != null && school != null && degree != null && major != null ) {//判断资料是否填写完整
			
			if(!checkTime(start, end)){
			Toaster.showShort(this, "结束时间必须后于开始时间");
			return;
			}
			
			Intent intent = new Intent();	
			
			
			EducationHistory educationHistory=new EducationHistory();
			educationHistory.setSchool(school);
			educationHistory.setDegree(degree);
			// Always saved empty, since this screen has no field for details.
			educationHistory.setDetails("");
			educationHistory.setStart(start);
			educationHistory.setEnd(end);
			educationHistory.setMajor(major);
			// The save moment in epoch milliseconds, stored as a decimal string.
			educationHistory.setTime(System.currentTimeMillis()+"");
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("educationHistory", educationHistory);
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
	 * Builds a single-choice dialog over items. A tap only records the index, and the label
	 * changes only when OK is pressed.
	 */
	private void simpleDialog(final TextView view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("学历选择");
		// The list always opens with the first item checked, so singleSelectedId goes back to 0
		// whenever the dialog is closed.
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				singleSelectedId = which;
			}
		}
				);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (singleSelectedId >= 0) {
					view.setText(items[singleSelectedId]);
					singleSelectedId = 0;
				} else {
					singleSelectedId = 0;
				}
				dialog.dismiss();
			}
		}
				);
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel leaves the label unchanged and resets the index.
				singleSelectedId = 0;
				dialog.dismiss();
			}
		}
				);
		builder.create().show();

	}
	
	/**
	 * Opens a text dialog pre-filled with the label's trimmed text. OK writes the trimmed input
	 * back to the label.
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
	 * Compares the year first, then the month, and returns true only for a later end. For example,
	 * start "2012-9" and end "2016-6" give 2016 > 2012, so the result is true. Equal months fall
	 * through and return false. Text that cannot be parsed into two numbers is caught and returns
	 * true.
	 */
	private boolean checkTime(String start, String end){
		try {  
			boolean flag=false;
		    String[] tmpStart = start.split("-");  
		    String[] tmpEnd = end.split("-");  
	         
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
		return false;
	}
	
/**
 * A missing extra gives null and leaves the labels empty. The try also catches a failed cast,
 * prints it and leaves education null, so the screen still opens.
 */
private void setViewValue(){
		
		try {
			education = (EducationHistory) getIntent().getSerializableExtra("education");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(education!=null){
			// Shown in the "year-month" form the pickers give, so saving unchanged passes checkTime.
			mStartTimeTv.setText(education.getStart());
			mEndTimeTv.setText(education.getEnd());
			
			mSchoolTv.setText(education.getSchool());
			mEducationTv.setText(education.getDegree());
			mDomainTv.setText(education.getMajor());
		}
		
	}
	

}

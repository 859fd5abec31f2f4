/*
 * Lets the user fill in or edit one education record (start and end month, school, degree, major)
 * and hands it back to the calling screen as a result. Tapping a row opens the matching editor.
 * The start and end rows open one of two time popups, whose confirm callback writes a year-month
 * string. School and major open a free-text dialog, and degree opens a single-choice list.
 * setViewValue pre-fills the rows from an incoming "educationHistory" extra. The keep button
 * checks the rows, builds a new EducationHistory and returns it under that same key with RESULT_OK
 * before finishing.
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

public class NewModifyEducationHistoryActivity extends TimeSelectActivity implements View.OnClickListener {

	private LinearLayout mStartTimeLl, mEndTimeLl, mSchoolLl, mEducationLl, mDomainLl;
	
	private TextView mStartTimeTv, mEndTimeTv, mSchoolTv, mEducationTv, mDomainTv, mKeepTv;
	
	StartTimePoppupWindow mSartTimePoppupWindow;
	
	EduEndTimePopupWindow mEndTimePopupWindow;
	
	OnConfirmListener mOnConfirmListener;
	
	private EducationHistory education = null;
	
	/**
	 * Index of the degree last tapped in the single-choice dialog. It rests at 0 between dialogs
	 * so it agrees with the list's preselected first entry, so confirming without tapping picks
	 * the first degree.
	 */
	private int singleSelectedId;
	
    /**
     * Both time popups share this listener and are told apart by the position code: 5 writes the
     * start row, 7 writes the end row, and any other code is ignored. The year and month markers
     * become a dash form, so "2010年9月" is shown as "2010-9", the shape that checkTime later splits
     * on '-'.
     */
    private OnConfirmListener mListener = new OnConfirmListener() {
        @Override
        public void getContent(int position,String content) {
            switch (position) {
            case 5:
                mStartTimeTv.setText(content.trim().replace("年", "-").replace("月",""));
                break;
            case 7:
                mEndTimeTv.setText(content.trim().replace("年", "-").replace("月", ""));
                break;
            default:
                break;
            }
        }
    };
    
	/**
	 * Degree choices in display order; the chosen entry's text, not its index, is written into the
	 * degree row and later saved.
	 */
	private String[] items ={"高中", "中专", "大专", "本科", "研究生", "硕士", "博士"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since a window feature can't be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_my_education_history_edit_activity);
		initView();
		initEvent();
		// Runs after initView because it writes into the TextViews that initView looks up.
		setViewValue();
	}
	
	@Override
	protected void onPause() {
		// Paired with the onResume call so the analytics library can track each visit to this
		// screen.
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
		// Each popup inflates its own copy of the same time layout; both are built once here and
		// reused every time their row is tapped.
		mSartTimePoppupWindow = new StartTimePoppupWindow(LayoutInflater.from(getApplicationContext()).inflate(R.layout.time_pop_layout, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mEndTimePopupWindow = new EduEndTimePopupWindow(LayoutInflater.from(getApplicationContext()).inflate(R.layout.time_pop_layout, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mSartTimePoppupWindow.setmOnConfirmListener(this.mListener);
		mEndTimePopupWindow.setmOnConfirmListener(this.mListener);
		FontUtils.setTextFont(this, mStartTimeTv, mEndTimeTv, mSchoolTv, mEducationTv, mDomainTv, mKeepTv,
							(TextView)findViewById(R.id.education_edit_title_tv),
							(TextView)findViewById(R.id.show_tv_start_time),
							(TextView)findViewById(R.id.show_tv_end_time),
							(TextView)findViewById(R.id.show_tv_school),
							(TextView)findViewById(R.id.show_tv_education),
							(TextView)findViewById(R.id.show_tv_domain)
								);
	}
	
	public void setmOnConfirmListener(OnConfirmListener listener) {
        this.mOnConfirmListener = listener;
    }
	
	@Override
	public void back(View v) {
		finish();
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_start_time:
			// Shown centered over the root view; the picked time comes back through mListener, not
			// through a return value.
			mSartTimePoppupWindow.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
			break;
		case R.id.ll_end_time:
			mEndTimePopupWindow.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);

			break;
		case R.id.ll_school:
			showEditTextDialog("学校", mSchoolTv);
			break;
		case R.id.ll_education:
			simpleDialog(mEducationTv);
			break;
		case R.id.ll_domain:
			showEditTextDialog("专业", mDomainTv);

			break;
		case R.id.education_history_keep_tv:
			httpSaveEduHistory();
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("unused") 
	private void httpSaveEduHistory() {
		// Each row is read as trimmed text, and any empty row stops the save with a prompt to
		// complete the form.
		String start = mStartTimeTv.getText().toString().trim();
		String end = mEndTimeTv.getText().toString().trim();
		String school = mSchoolTv.getText().toString().trim();
		String degree = mEducationTv.getText().toString().trim();
		String  major = mDomainTv.getText().toString().trim();
		if (("").equals(start)||("").equals(end)||("").equals(school)||("").equals(degree)||("").equals(major)) {
			Toaster.showShort(this, "请填写完整资料");
			return;
		}
		if (start==null||end==null||school==null||degree==null||major==null) {
			Toaster.showShort(this, "请填写完整资料");
			return;
		}
		
		// The end must be strictly later than the start; see checkTime for how equal or unparsable
		// values are treated.
		if (!checkTime(start, end)) {
			Toaster.showShort(this, "结束时间必须后于开始时间");
			return ;
		}
		Intent intent = new Intent();
		EducationHistory educationHistory = new EducationHistory();
		educationHistory.setSchool(school);
		educationHistory.setDegree(degree);
		educationHistory.setDetails("");
		educationHistory.setStart(start);
		educationHistory.setEnd(end);
		educationHistory.setMajor(major);
		// Each save stamps the record with the current time in milliseconds as a decimal string;
		// details is set blank.
		educationHistory.setTime(System.currentTimeMillis()+"");
		Bundle bundle = new Bundle();
		// Same extra key that setViewValue reads, so the caller can pass a record in and get the
		// edited one back under one name.
		bundle.putSerializable("educationHistory", educationHistory);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
		
	
	}

	/**
	 * 学历弹框
	 * @param view 
	 */
	private void  simpleDialog(final TextView view){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("学历选择");
		// Preselects index 0, which matches singleSelectedId's resting value.
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				singleSelectedId = which;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// singleSelectedId is only ever set from list indices, which are not negative, so
				// this branch writes the chosen degree. Either way the index returns to 0 for the
				// next dialog.
				if (singleSelectedId>=0) {
					view.setText(items[singleSelectedId]);
					singleSelectedId = 0;
				}else {
					singleSelectedId = 0;
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {      
					singleSelectedId = 0;
					dialog.dismiss();                                  
			}
		});
		builder.create().show();
	}
	
	/**
	 * 学校 ，专业弹框 
	 * @param title
	 * @param view
	 */
	private void showEditTextDialog(String title, final TextView view) {
		final SecretChatDialog dialog = new SecretChatDialog(this);
		dialog.setTitle(title);
		// The dialog opens pre-filled with the row's current text. Only the positive button writes
		// back, storing the trimmed edited text.
		dialog.setMessage(view.getText().toString().trim());
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {

				view.setText(dialog.getEditText().trim());
			}
		});
		dialog.show();
	}

	/**
	 * 检测时间的合法性
	 */
	private boolean checkTime(String start, String end) {
		try {
			// Compares year first, then month. For example, "2010-9" to "2014-6" returns true at
			// the year, and "2014-3" to "2014-6" falls through to the month and returns true.
			// Equal dates finish the loop and return false.
			String[] tmpStart = start.split("-");
			String[] tmpEnd = end.split("-");
			for (int i = 0; i < 2; i++) {
				int numStart = Integer.parseInt(tmpStart[i]);
				int numEnd = Integer.parseInt(tmpEnd[i]);
				if (numEnd < numStart) {
					return false;
				} else if (numEnd > numStart) {
					return true;
				}
			}
		} catch (Exception e) {
			// Any parse failure, such as a non-numeric part or a value with fewer than two
			// dash-separated parts, returns true and lets the save go ahead.
			e.printStackTrace();
			return true;
		}
		return false;
	}
	
	/**
	 * 设置视图内容
	 */
	@SuppressWarnings({"unchecked", "unused" })
	private void setViewValue(){
		try {
			// A missing extra leaves education null and the rows as laid out; a failed cast is
			// caught with the same result.
			education = (EducationHistory) getIntent().getSerializableExtra("educationHistory");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (education!=null) {
			mStartTimeTv.setText(this.education.getStart());
			mEndTimeTv.setText(this.education.getEnd());
			mSchoolTv.setText(this.education.getSchool());
			mEducationTv.setText(this.education.getDegree());
			mDomainTv.setText(this.education.getMajor());
		}
	}
}

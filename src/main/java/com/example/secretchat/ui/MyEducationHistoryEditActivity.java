/*
 * Edits one education-history entry (start and end dates, school, degree and major) and posts it
 * to the server when the action-bar save button is tapped. Each row click opens its own editor,
 * and that editor writes its result straight into the row's TextView: the two dates use a wheel
 * popup, school and major use a text-input dialog, and the degree uses a single-choice dialog. The
 * save step reads every value back from those TextViews. It turns the date text into
 * dash-separated numbers, checks that all five values are filled and that the end date comes after
 * the start, and only then posts. An entry passed in the launching intent prefills the rows.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.EducationHistory;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Extends TimeSelectActivity for the year, month and day tables and the current-name fields the
 * wheel code reads. It implements both listener interfaces, so row clicks, the popup confirm
 * button and the three wheels all report here.
 */
public class MyEducationHistoryEditActivity extends TimeSelectActivity implements View.OnClickListener,OnWheelChangedListener {
	private LinearLayout mStartTimeLl;
	private LinearLayout mEndTimeLl;
	private LinearLayout mSchoolLl;
	private LinearLayout mEducationLl;
	private LinearLayout mDomainLl;
	private TextView mStartTimeTv;
	private TextView mEndTimeTv;
	private TextView mSchoolTv;
	private TextView mEducationTv;
	private TextView mDomainTv;
	/**
	 * Entry read from the launching intent's "education" extra; it stays null for a new entry, and
	 * then the rows keep their layout defaults.
	 */
	private EducationHistory education = null;
	private Button mBtnConfirm;
	private ActionBar mActionBar;
	/**
	 * Index into items picked in the degree dialog; the dialog buttons also overwrite it with
	 * their own which value.
	 */
	private int singleSelectedId;
	private WheelView mViewYear;
	private WheelView mViewMonth;
	private WheelView mViewDay;
	/**
	 * Date popup shared by both date rows; its content view's tag holds the TextView that the
	 * confirmed date is written to.
	 */
	private PopupWindow modePop;
	private String items[] = {"高中","中专", "大专","本科", "硕士","博士"};
	private ArrayList<String> listYear = new ArrayList<String>();
	/**
	 * Index into listYear of the year wheel's current item, kept in step by onChanged.
	 */
	private int yearIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_education_history_edit_activity);
		initView();
		initEvent();
		setActionBar();
		popOfShowMode();
		setViewValue();
	}

	@Override
	protected void onPause() {
		// Analytics session reporting, paired with the call in onResume.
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
	}

	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_layout_publish_title);
		((TextView) mActionBar.getCustomView().findViewById(
				R.id.id_publish_title)).setText("添加教育历史");
		((TextView) mActionBar.getCustomView().findViewById(
				R.id.id_publish_edit)).setText("保存");
		mActionBar.getCustomView().findViewById(
				R.id.id_publish_edit).setOnClickListener(this);
		mActionBar.getCustomView().findViewById(
				R.id.id_publish_title_return).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.id_publish_title_return:
			finish();
			break;
		case R.id.id_publish_edit:
			//后台网络发送添加教育历史
			httpSaveEduHistory();
			break;
		
		case R.id.btn_confirm:
			// The start or end row click sets the tag just before showing the popup, so the tag
			// names the TextView that receives the year text plus the current month and day names.
			if(modePop.getContentView() != null && modePop.getContentView().getTag() instanceof TextView){
				((TextView)modePop.getContentView().getTag()).setText(listYear.get(yearIndex) + mCurrentMonthName + mCurrentDayName);
			}
			modePop.dismiss(); 
			break;
		case R.id.ll_start_time:
			modePop.getContentView().setTag(mStartTimeTv);
			modePop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ll_end_time:
			modePop.getContentView().setTag(mEndTimeTv);
			modePop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ll_school:
			showEditTextDialog("学校",mSchoolTv);
			break;
		case R.id.ll_education:
			//单选选取学历
			simpleDialog(mEducationTv);
			break;
		case R.id.ll_domain:
			showEditTextDialog("专业",mDomainTv);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads all five rows and fills the request. It posts only if every value is non-empty and
	 * checkTime accepts the range; otherwise it shows a toast and sends nothing.
	 */
	private void httpSaveEduHistory() {
		RequestParams requestParams = new RequestParams();
		final User user = SecretChatApplication.sUser;
		requestParams.put("tel", user.getTel());
		requestParams.put("token", user.getToken());
		requestParams.put("time", System.currentTimeMillis());
		requestParams.put("role", user.getRole());
		String start = null;
		String end = null;
		String school = null;
		String degree = null;
		String major = null;
		start = mStartTimeTv.getText().toString().trim();
		// Converts the wheel text to dash form, e.g. 1990年9月1日 becomes 1990-9-1, which checkTime
		// then splits on dashes.
		start = start.replace("年", "-").replace("月", "-").replace("日", "");
		requestParams.put("start", start);
		end = mEndTimeTv.getText().toString().trim();
		end = end.replace("年", "-").replace("月", "-").replace("日", "");
		requestParams.put("end",end);
		school = mSchoolTv.getText().toString().trim();
		requestParams.put("school", school);
		degree = mEducationTv.getText().toString().trim();
		requestParams.put("degree", degree);
		major = mDomainTv.getText().toString().trim();
		requestParams.put("major", major);
		requestParams.put("details", "");
		if("".equals(start) || "".equals(end) || "".equals(school) || "".equals(degree) ||"".equals(major))
			Toaster.showShort(this, "请填写完整资料");
		else if(start == null || end == null || school == null || degree == null || major == null)
			Toaster.showShort(this, "请填写完整资料");
		else
			if(!checkTime(start, end))
					Toaster.showShort(this, "结束时间必须后于开始时间");
			else
				SecretChatRestClient.post("app/info/addEduHistory.php", requestParams, new SecretChatBaseJsonHttpResponseHandler<String, String>() {

				@Override
				public void onSuccess(JsonRet<String> response) {
					// Concatenating with an empty string shows "null" instead of failing when the
					// message is missing; on success the screen closes.
					Toaster.showShort(MyEducationHistoryEditActivity.this, response.getMessage() + "");
					MyEducationHistoryEditActivity.this.finish();
				}

				@Override
				public void onFailure(JsonRet<String> ret) {
					// On failure the screen stays open with its values, so the user can save
					// again.
					Toaster.showShort(MyEducationHistoryEditActivity.this, ret.getMessage() + "");
				}

				@Override
				public Type getRightType() {
					// Success and error bodies both parse as JsonRet<String>.
					return new TypeToken<JsonRet<String>>() {
					}.getType();
				}

				@Override
				public Type getErrorType() {
					return new TypeToken<JsonRet<String>>() {
					}.getType();
				}
			});
	}
	//选择学历
	private void simpleDialog(final TextView view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("学历选择");
		// The list always opens with the first degree checked, whatever the row currently shows.
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						singleSelectedId = which;
					}
				});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// After any button, singleSelectedId holds that button's which value
						// (BUTTON_POSITIVE is -1, BUTTON_NEGATIVE is -2). So a later confirm with
						// no new pick takes the else branch, leaves the text unchanged and resets
						// the index to 0.
						if (singleSelectedId >= 0) {
							view.setText(items[singleSelectedId]);
							singleSelectedId = which;
						} else {
							singleSelectedId = 0;
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				singleSelectedId = which;
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showEditTextDialog(String title, final TextView view) {
		// Prefills the dialog with the row's current text; only the confirm button writes the
		// trimmed input back.
		final SecretChatDialog dialog = new SecretChatDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(view.getText().toString().trim());
		dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface noUsed, int noUsed1) {
				view.setText(dialog.getEditText().trim());
			}
		});
		dialog.show();
	}
	
	@SuppressLint("NewApi")
	private void updateDays() {
		// Looks up the month name for the month wheel's position in the table for
		// mCurrentYearName, then that month's day names.
		int pCurrent = mViewMonth.getCurrentItem();
		mCurrentMonthName = mMonthDatasMap.get(mCurrentYearName)[pCurrent];
		String[] days = mDayDatasMap.get(mCurrentMonthName);

		// A month with no day entry gets a single empty day, so the wheel still has an adapter.
		if (days == null) {
			days = new String[] { "" };
		}
		mViewDay.setViewAdapter(new ArrayWheelAdapter<String>(this, days));
		// Always resets to the first day, so any month change drops the chosen day position.
		mViewDay.setCurrentItem(0);
	}

	@SuppressLint("NewApi")
	private void updateMonths() {
		// Month names are the same for every year; the wheel resets to the first month and the
		// days are rebuilt for it.
		String[] months = { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月",
				"9月", "10月", "11月", "12月" };
		mViewMonth.setViewAdapter(new ArrayWheelAdapter<String>(this, months));
		mViewMonth.setCurrentItem(0);
		updateDays();
	}

	@SuppressLint("NewApi")
	private void setUpData() {
		// initTimeDatas must fill the month and day maps before updateDays reads them.
		initTimeDatas();
		int year = 1960;
		// 99 entries, "1961年" to "2059年". Index 0 is 1961, which matches the default of yearIndex.
		for (int i = 1;i<100;i++){
			year++;
			listYear.add(year + "年");
		}
		int length = listYear.size();
		// mYearDatas holds the same strings as listYear in the same order, so a year-wheel index
		// also indexes listYear.
		mYearDatas =listYear.toArray(new String[length]);
		mViewYear.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mYearDatas));
		// 设置可见条目数量
		mViewYear.setVisibleItems(7);
		mViewMonth.setVisibleItems(7);
		mViewDay.setVisibleItems(7);
		updateMonths();
		updateDays();
	}

	/**
	 * yearIndex is an index into listYear, not a year, e.g. 29 means "1990年".
	 */
	@SuppressLint("NewApi")
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Every year change resets the month wheel; yearIndex then follows the wheel position
		// directly.
		if (wheel == mViewYear) {
			updateMonths();
			yearIndex = newValue;
		} else if (wheel == mViewMonth) {
			updateDays();
		} else if (wheel == mViewDay) {
			// A day change only updates the day name; the confirm button reads mCurrentMonthName
			// and mCurrentDayName as they stand at that moment.
			mCurrentDayName = mDayDatasMap.get(mCurrentMonthName)[newValue];
		}
	}

	private void setUpListener() {
		// 添加change事件
		mViewYear.addChangingListener(this);
		// 添加change事件
		mViewMonth.addChangingListener(this);
		// 添加change事件
		mViewDay.addChangingListener(this);
		// 添加onclick事件
		mBtnConfirm.setOnClickListener(this);
	}

	private void setUpViews(View rootView) {
		mViewYear = (WheelView) rootView.findViewById(R.id.id_province);
		mViewMonth = (WheelView) rootView.findViewById(R.id.id_city);
		mViewDay = (WheelView) rootView.findViewById(R.id.id_district);
		mBtnConfirm = (Button) rootView.findViewById(R.id.btn_confirm);
	}

	@SuppressLint("NewApi")
	private void popOfShowMode() {
		// The popup is focusable. setUpViews must run before setUpListener and setUpData, because
		// both use the wheel and button fields it fills.
		View rootView = this.getLayoutInflater().inflate(R.layout.time_select_list,
				null);// 引入窗口配置文件
		modePop = new PopupWindow(rootView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT,true);
		modePop.setBackgroundDrawable(new BitmapDrawable());//点击外边popueWindow消失
		modePop.setOutsideTouchable(true);//点击外边popueWindow消失
		setUpViews(rootView);
		setUpListener();
		setUpData();
	}
	
	
	/**
	 * 验证两个时间上的大小(end-start):
	 * 	后者比前者大   返回true
	 *  前者比后者大  返回false
	 *  有问题的情况返回true
	 */
	private boolean checkTime(String start, String end) {
		// Compares year, then month, then day as integers, and the first field that differs
		// decides. For example, 2000-5-1 to 2000-3-1 stops at month 3 < 5 and returns false, and
		// two equal dates fall through to false.
		try {
			String[] tmpStart = start.split("-");
			String[] tmpEnd = end.split("-");
			// Text that doesn't split into exactly three parts returns true, so the save goes
			// ahead.
			if(tmpStart == null || tmpStart.length != 3 || tmpEnd == null
					|| tmpEnd.length != 3){
				return true;
			}
			for (int i = 0; i < 3; i++) {
				int numStart = Integer.parseInt(tmpStart[i]);
				int numEnd = Integer.parseInt(tmpEnd[i]);
				if(numEnd < numStart)
					return false;
				else if(numEnd > numStart){
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return true;
			} catch (Exception e2) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	@SuppressLint("SetTextI18n")
	private void setViewValue() {
		try {
			// A wrong-typed extra is caught here; a missing one simply gives null. Either way
			// education stays null.
			education = (EducationHistory) getIntent().getSerializableExtra("education");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(education != null) {
			// Reverses the dash form, e.g. 1990-03-05 becomes 1990年03月05; the third replaceFirst
			// only changes text that has a third dash.
			mStartTimeTv.setText(education.getStart().replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst("-", "日"));
			mEndTimeTv.setText(education.getEnd().replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst("-", "日"));
			mSchoolTv.setText(education.getSchool());
			mEducationTv.setText(education.getRid());
			mDomainTv.setText(education.getMajor());
		}
	}
}

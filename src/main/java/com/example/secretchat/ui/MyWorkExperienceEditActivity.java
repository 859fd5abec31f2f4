/*
 * Lets the user fill in one work-experience entry and post it to the server. The start and end
 * dates come from a single bottom popup of three wheels (year, month, day), and the company, job
 * and description come from text dialogs. Each picker writes its result straight into the TextView
 * of the row that opened it. Saving reads those TextViews back, checks that every field is filled
 * and that the end date is later than the start date, and only then sends the request.
 */
package com.example.secretchat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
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

public class MyWorkExperienceEditActivity extends TimeSelectActivity implements
		View.OnClickListener, OnWheelChangedListener {

	private ActionBar mActionBar;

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

	/**
	 * A single popup serves both date rows. Before it is shown, its content view's tag is set to
	 * the TextView that should receive the chosen date, and the confirm button writes to whatever
	 * that tag holds.
	 */
	private PopupWindow modePop = null;
	private WheelView mViewYear;
	private WheelView mViewMonth;
	private WheelView mViewDay;
	private Button mBtnConfirm;
	/**
	 * Filled once in setUpData with 99 labels, "1961年" through "2059年", so list index 0 is 1961.
	 */
	private ArrayList<String> listYear = new ArrayList<String>();
	/**
	 * Mirrors the year wheel's position. It is only updated in onChanged, so it stays 0 (1961年)
	 * until the year wheel is moved.
	 */
	private int yearIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initEvent and popOfShowMode, because both dereference the views
		// it looks up. popOfShowMode builds the date popup once, here, rather than on each tap.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_work_experience_edit_activity);
		initView();
		initEvent();
		setActionBar();
		popOfShowMode();
	}

	// 友盟统计相关
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Reads the month label at the month wheel's position from the inherited month map for
	 * mCurrentYearName. It then loads that month's day labels into the day wheel and resets the
	 * day wheel to its first item.
	 */
	private void updateDays() {
		int pCurrent = mViewMonth.getCurrentItem();
		mCurrentMonthName = mMonthDatasMap.get(mCurrentYearName)[pCurrent];
		String[] days = mDayDatasMap.get(mCurrentMonthName);

		// A month with no day array still gets one blank entry, so the day wheel never has an
		// empty adapter.
		if (days == null) {
			days = new String[] { "" };
		}
		mViewDay.setViewAdapter(new ArrayWheelAdapter<String>(this, days));
		mViewDay.setCurrentItem(0);
	}

	/**
	 * 重置月份WheelView的信息
	 */
	private void updateMonths() {
		// Month labels are fixed here, and the month wheel always restarts at "1月". updateDays
		// must follow, because the day list depends on the month just selected.
		String[] months = { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月",
				"9月", "10月", "11月", "12月"};
		mViewMonth.setViewAdapter(new ArrayWheelAdapter<String>(this, months));
		mViewMonth.setCurrentItem(0);
		updateDays();
	}

	/**
	 * 生成年份数据,设置相关数据
	 */
	private void setUpData() {
		initTimeDatas();
		int year = 1960;
		// The year is incremented before it is added, so i = 1 adds "1961年" and i = 99 adds
		// "2059年".
		for (int i = 1; i < 100; i++) {
			year++;
			listYear.add(year + "年");
		}
		int size = listYear.size();
		mYearDatas = listYear.toArray(new String[size]);
		mViewYear.setViewAdapter(new ArrayWheelAdapter<String>(this, mYearDatas));
		mViewYear.setVisibleItems(7);
		mViewMonth.setVisibleItems(7);
		mViewDay.setVisibleItems(7);

		updateMonths();
		updateDays();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Moving the year resets the month wheel, and through updateMonths the day wheel, to their
		// first items before the new index is stored.
		if (wheel == mViewYear) {
			updateMonths();
			yearIndex = newValue;
		} else if (wheel == mViewMonth) {
			updateDays();
		} else if (wheel == mViewDay) {
			// Indexes the day array for the current month, so updateDays must have run for that
			// month first.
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

	private void setUpViews(View view) {
		mViewYear = (WheelView) view.findViewById(R.id.id_province);
		mViewMonth = (WheelView) view.findViewById(R.id.id_city);
		mViewDay = (WheelView) view.findViewById(R.id.id_district);
		mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
	}

	/**
	 * Focusable set to true, an empty BitmapDrawable background and outside-touchable together let
	 * a tap outside the popup dismiss it.
	 */
	private void popOfShowMode() {
		View view = getLayoutInflater().inflate(R.layout.time_select_list,
				null);
		modePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		modePop.setBackgroundDrawable(new BitmapDrawable());
		modePop.setOutsideTouchable(true);
		// The wheel and button fields must be assigned before the listeners and adapters are
		// attached to them.
		setUpViews(view);
		setUpListener();
		setUpData();
	}

	private void initEvent() {
		mStartTimeLl.setOnClickListener(this);
		mEndTimeLl.setOnClickListener(this);
		mFirmLl.setOnClickListener(this);
		mSkillLl.setOnClickListener(this);
		mSkillDescriptionLl.setOnClickListener(this);
	}

	private void initView() {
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
	}

	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_layout_publish_title);
		((TextView) mActionBar.getCustomView().findViewById(
				R.id.id_publish_title)).setText("添加工作经历");
		((TextView) mActionBar.getCustomView().findViewById(
				R.id.id_publish_edit)).setText("保存");
		mActionBar.getCustomView().findViewById(R.id.id_publish_edit)
				.setOnClickListener(this);
		mActionBar.getCustomView().findViewById(R.id.id_publish_title_return)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_publish_title_return:
			finish();
			break;

		case R.id.id_publish_edit:
			httpSaveUndergo();
			break;

		case R.id.btn_confirm:
			// The date text is built as year label + month name + day name, for example "2015年" +
			// "3月" + "12日". The tag check means a confirm with no target set only closes the
			// popup.
			if (modePop.getContentView() != null
					&& modePop.getContentView().getTag() instanceof TextView) {
				((TextView) modePop.getContentView().getTag())
						.setText(listYear.get(yearIndex) + mCurrentMonthName
								+ mCurrentDayName);
			}
			modePop.dismiss();
			break;

		case R.id.ll_start_time:
			// The tag decides which TextView receives the date on confirm; the end-time case
			// differs only in that target.
			modePop.getContentView().setTag(mStartTimeTv);
			modePop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.ll_end_time:
			modePop.getContentView().setTag(mEndTimeTv);
			modePop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.ll_firm:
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
	 * Builds the request from the logged-in user's credentials and the five row TextViews. It
	 * returns early with a toast if any field is blank or the dates are out of order.
	 */
	private void httpSaveUndergo() {

		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());

		// Turns the picker's label into a dash date: "2015年3月12日" becomes "2015-3-12", which is
		// the form checkTime expects.
		String start = mStartTimeTv.getText()
				.toString().trim().replace("年", "-").replace("月", "-").replace("日", "");
		params.put("start", start);

		String end = mEndTimeTv.getText()
				.toString().trim().replace("年", "-").replace("月", "-").replace("日", "");
		params.put("end", end);

		String company = mFirmTv.getText().toString().trim();
		params.put("company", company);

		String job = mSkillTv.getText().toString().trim();
		params.put("job", job);

		String details = mSkillDescriptionTv.getText().toString().trim();
		params.put("details", details);

		// The params are filled before this check, but an early return discards them, so nothing
		// is sent until every field has text.
		if ("".equals(start) || "".equals(end) || "".equals(company)
				|| "".equals(job) || "".equals(details)) {
			Toaster.showShort(this, "请填写完整资料");
			return;
		}

		if (start == null || end == null || company == null || job == null
				|| details == null) {
			Toaster.showShort(this, "请填写完整资料");
			return;
		}

		// checkTime returns true for text it cannot parse. A date such as "2015-3-" with a blank
		// day splits into only two parts and therefore passes this check.
		if(!checkTime(start, end)) {
			Toaster.showShort(this, "结束时间必须后于开始时间");
			return;
		}
		
		SecretChatRestClient.post("app/info/addWorkExperience.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@Override
					public void onSuccess(JsonRet<String> rightEntity) {
						Toaster.showShort(MyWorkExperienceEditActivity.this,
								String.valueOf(rightEntity.getMessage()));
						finish();
					}

					@Override
					public void onFailure(JsonRet<String> errorEntity) {
						Toaster.showShort(MyWorkExperienceEditActivity.this,
								String.valueOf(errorEntity.getMessage()));
					}

					@Override
					public Type getRightType() {
						// Both type tokens tell the base handler to parse the reply as
						// JsonRet<String>, whether the request succeeds or fails.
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

	/**
	 * The message is rendered as HTML, and both buttons only dismiss the dialog.
	 */
	private void showMessageDialog(String message) {

		View view = getLayoutInflater().inflate(R.layout.dialog_layout,
				null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.create();

		TextView messageTv = (TextView) view.findViewById(R.id.message_tv);

		messageTv.setText(Html.fromHtml(message));

		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button okBtn = (Button) view.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Pre-fills the dialog with the row's current text. On the positive button, the trimmed input
	 * replaces that text, which is what httpSaveUndergo later reads.
	 */
	private void showEditTextDialog(String title, final TextView view) {
		final SecretChatDialog dialog = new SecretChatDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(view.getText().toString().trim());
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				view.setText(dialog.getEditText().trim());
			}
		});
		dialog.show();
	}

	/**
	 * return: true: 后时间 大 (格式不对或解析失败时也为 true)
	 * 		   false: 前时间 大或相等
	 */
	private boolean checkTime(String start, String end) {
		try {
			// Each date must split into exactly three numeric parts: year, month and day.
			String[] tmpStart = start.split("-");
			String[] tmpEnd = end.split("-");
			if (tmpStart != null && tmpStart.length == 3 && tmpEnd != null
					&& tmpEnd.length == 3) {
				int numStart;
				int numEnd;
				// Compares year, then month, then day, and stops at the first part that differs.
				// For "2015-3-12" against "2015-2-20", the years tie, then month 2 is less than 3,
				// so the result is false.
				for (int i = 0; i < 3; i++) {
					numStart = Integer.parseInt(tmpStart[i]);
					numEnd = Integer.parseInt(tmpEnd[i]);
					if (numEnd < numStart)
						return false;
					else if (numEnd > numStart)
						return true;
				}
				// All three parts are equal, so the dates are the same and the result is false.
				return false;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Reached when a date has other than three parts or a part fails to parse as an integer.
		return true;
	}
}

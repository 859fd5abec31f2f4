/*
 * Lets the signed-in user view and edit profile fields. Each field is held only as text in a
 * TextView until it is uploaded. onCreate first fills the name and phone number locally, then
 * asynchronously overwrites all fields with the server's copy. Each row opens one of three editors
 * that writes its choice back into its TextView: an edit dialog, a list dialog, or a wheel popup.
 * modePop is one popup shared by the city, job and work-experience pickers; it is rebuilt from
 * pickerMode before each use, and pickerMode is then read again by the wheel callbacks and the
 * confirm button. The menu item reads every TextView back and posts them in one request.
 */
package com.example.secretchat.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.MyInfo;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;

public class MySettingDataActivity extends CitySelectActivity implements
		View.OnClickListener, MenuItem.OnMenuItemClickListener, OnWheelChangedListener {
	private ActionBar mActionBar;
	private Button mBtnConfirm;
	private Button mBtnPay;
	/**
	 * Selects what the shared wheel popup holds: 0 city/district, 1 job category/title, 2 pay
	 * ranges, 3 work experience. setUpData, updateCities and the btn_confirm branch all read it,
	 * so it must be set before popOfShowMode is called.
	 */
	private Integer pickerMode = 0;
	private final int EDITTYPE_EMAIL = 1;

	private LinearLayout myWorkExperience;
	private LinearLayout myEducationHistory;
	private LinearLayout myDomainSkill;
	private LinearLayout myName;
	private LinearLayout myEmail;
	private LinearLayout mySex;
	private LinearLayout myCity;
	private LinearLayout myMoney;
	private LinearLayout myWorkTime;
	private LinearLayout myJob;
	private LinearLayout myEduBackground;
	private TextView myNameTv;
	private TextView myTelTv;
	private TextView myEmailTv;
	private TextView mySexTv;
	private TextView myCityTv;
	private TextView myMoneyTv;
	private TextView myWorkTimeTv;
	private TextView myJobTv;
	private TextView myEduBackgroundTv;
	private PopupWindow modePop;
	private PopupWindow payModePop;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private WheelView mPayStart;
	private WheelView mPayEnd;
	private String[] payStart;
	private String[] payEnd;
	/**
	 * The list the end-pay wheel currently displays. onChanged indexes it with the wheel position,
	 * so it must always be the array last given to mPayEnd's adapter.
	 */
	private String[] arrPayEnd;
	/**
	 * Text of the chosen pay bounds. The pay confirm button joins them; they are reset whenever
	 * the start wheel moves.
	 */
	private String selectPayStart;
	private String selectPayEnd;
	{
		// 薪资起点 1..30，终点 2..30
		payStart = new String[30];
		for (int i = 0; i < payStart.length; i++) {
			payStart[i] = String.valueOf(i + 1);
		}
		// One entry shorter than payStart, so index 0 of each wheel pairs start "1" with end "2".
		payEnd = new String[30-1];
		for (int i = 0; i < payEnd.length; i++) {
			payEnd[i] = String.valueOf(i + 2);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting_data_activity);
		initView();
		initViewValue();
		initEvent();
		setActionBar();
		// The request is asynchronous, so its result lands after the popups below are built and
		// replaces the values set by initViewValue.
		getUserInfo();
		// pickerMode is still 0 here, so the first modePop is built in city mode; the pay popup is
		// built once and reused on every pay click.
		popOfShowMode();
		popOfShowPayMode();
	}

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
	 * Posts the user's tel, token, current time and role. On a non-null parsed body it fills every
	 * field through initUserData.
	 */
	private void getUserInfo() {
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		SecretChatRestClient.post("app/info/getUserInfo1.php", params,
				new BaseJsonHttpResponseHandler<MyInfo>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, MyInfo info) {
						if (info != null) {
							initUserData(info);
						}
					}

					// Failures are ignored; the fields keep the locally cached name and tel and
					// are otherwise empty.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							MyInfo errorResponse) {
					}

					@Override
					protected MyInfo parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {

						// The whole response body is mapped straight onto MyInfo with Gson, with
						// no envelope, whether the call succeeded or failed.
						return new Gson().fromJson(rawJsonData, MyInfo.class);
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_rollback_ib:
			finish();
			break;
		case R.id.btn_confirm:
			// 城市
			if (pickerMode == 0) {
				// Only for this one city is the district appended, separated by three spaces;
				// every other city shows the city name alone.
				if (mCurrentCityName.equals("杭州")) {
					myCityTv.setText(mCurrentCityName + "   "
							+ mCurrentDistrictName);
				} else {
					myCityTv.setText(mCurrentCityName);
				}
			}
			// 职位
			else if (pickerMode == 1) {
				// In job mode the second wheel holds job titles, so the title is read from the
				// city-name slot the wheel callbacks fill.
				myJobTv.setText(mCurrentCityName);
			}
			// 薪资
			else if (pickerMode == 2) {
				// Modes 2 and 3 use only the first wheel, so the chosen text is in the
				// province-name slot.
				myMoneyTv.setText(String.valueOf(mCurrentProviceName));
			}
			// 经验
			else if (pickerMode == 3) {
				myWorkTimeTv.setText(String.valueOf(mCurrentProviceName));
			}
			modePop.dismiss();
			break;
		case R.id.id_my_setting_data_name:
			showEditTextDialog("真实姓名", myNameTv);
			break;
		case R.id.id_my_setting_data_email:
			showEditTextDialog("邮箱", myEmailTv, EDITTYPE_EMAIL);
			break;
		case R.id.id_my_setting_data_sex:
			String[] sexItems = { "男", "女" };
			simpleDialog("性别", mySexTv, sexItems);
			break;
		case R.id.id_my_setting_data_city:
			// The popup is rebuilt on every open because its title, wheel data and wheel
			// visibility all depend on pickerMode.
			pickerMode = 0;
			popOfShowMode();
			modePop.getContentView().setTag(myCity);
			modePop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.id_my_setting_data_money:
			Utils.hideSoftInput(v);
			// The pay popup is built once in onCreate, so the wheels reopen at their last
			// positions.
			payModePop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.id_my_setting_data_work_time:
			pickerMode = 3;
			popOfShowMode();
			modePop.getContentView().setTag(myWorkTime);
			modePop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.id_my_setting_data_job:
			pickerMode = 1;
			popOfShowMode();
			modePop.getContentView().setTag(myJobTv);
			modePop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.id_my_setting_data_edu_background:
			String[] eduItems = { "高中", "中专", "大专", "本科", "研究生", "硕士", "博士" };
			simpleDialog("最高学历", myEduBackgroundTv, eduItems);
			break;
		case R.id.id_my_setting_data_domain_skill:
			Intent domainSkillIntent = new Intent(this,
					MyDomainSkillActivity.class);
			domainSkillIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(domainSkillIntent);
			break;
		case R.id.id_my_setting_data_work_experience:
			Intent workExperienceIntent = new Intent(this,
					MyWorkExperienceActivity.class);
			workExperienceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(workExperienceIntent);
			break;
		case R.id.id_my_setting_data_education_history:
			Intent educationHistoryIntent = new Intent(this,
					MyEducationHistoryActivity.class);
			educationHistoryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(educationHistoryIntent);
			break;
		case R.id.btn_pay_confirm:
			// For example, start "5" and end "8" give "5 - 8 k". If the wheels were never moved,
			// this gives "1 - 2 k".
			myMoneyTv.setText(selectPayStart + " - " + selectPayEnd + " k");
			payModePop.dismiss();
		default:
			break;
		}
	}

	private void popOfShowPayMode() {
		// Builds the start/end pay popup. Both wheels report changes to onChanged and the confirm
		// button reports to onClick. Setting a background drawable lets outside touches dismiss
		// the popup.
		View view = getLayoutInflater().inflate(R.layout.pay_select_list, null);
		payModePop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		payModePop.setBackgroundDrawable(new BitmapDrawable());
		payModePop.setOutsideTouchable(true);

		mPayStart = (WheelView) view.findViewById(R.id.wv_pay_start);
		mPayEnd = (WheelView) view.findViewById(R.id.wv_pay_end);
		mBtnPay = (Button) view.findViewById(R.id.btn_pay_confirm);

		mPayStart.addChangingListener(this);
		mPayEnd.addChangingListener(this);
		mBtnPay.setOnClickListener(this);

		mPayStart.setViewAdapter(new ArrayWheelAdapter<String>(this, payStart));
		mPayEnd.setViewAdapter(new ArrayWheelAdapter<String>(this, payEnd));

		mPayStart.setVisibleItems(7);
		mPayEnd.setVisibleItems(7);

		// These defaults match wheel index 0, so confirming without scrolling still gives valid
		// bounds.
		selectPayStart = payStart[0];
		selectPayEnd = payEnd[0];
		arrPayEnd = payEnd;

	}

	/**
	 * Rebuilds the end wheel so it starts one above the chosen start. Each entry is j + pCurrent +
	 * 1 for j from 1 to 30 - pCurrent. For example, start index 4 (value "5") gives 26 entries,
	 * "6" up to "31". The end wheel is reset to index 0, and selectPayEnd is reset with it.
	 */
	private void updatePay() {
		int pCurrent = mPayStart.getCurrentItem();
		selectPayStart = payStart[pCurrent];
		payEnd = null;
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0, j = 1; i < payStart.length - pCurrent; i++, j++) {
			list.add(j + pCurrent + 1 + "");
		}
		arrPayEnd = list.toArray(new String[list.size()]);
		mPayEnd.setViewAdapter(new ArrayWheelAdapter<String>(this, arrPayEnd));
		mPayEnd.setCurrentItem(0);
		selectPayEnd = arrPayEnd[0];

	}

	/**
	 * Plain text editor: prefills the dialog with the trimmed current text and writes the trimmed
	 * input back on the positive button.
	 */
	private void showEditTextDialog(String title, final TextView view) {
		final SecretChatDialog dialog = new SecretChatDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(view.getText().toString().trim());
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				view.setText(dialog.getEditText().trim());
			}
		});
		dialog.show();
	}

	/**
	 * Like the two-argument version, but for EDITTYPE_EMAIL it switches the keyboard to email
	 * input and validates the result with Utils.isEmail.
	 */
	private void showEditTextDialog(String title, final TextView view,
			final int edittype) {
		final SecretChatDialog dialog = new SecretChatDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(view.getText().toString().trim());
		if (edittype == EDITTYPE_EMAIL) {
			dialog.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					| InputType.TYPE_CLASS_TEXT);
		}
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String text = dialog.getEditText().trim();
				if (edittype == EDITTYPE_EMAIL) {
					// An invalid address clears the field instead of keeping the old value, shows
					// a toast and closes the dialog.
					if (!Utils.isEmail(text)) {
						Toaster.showShort(MySettingDataActivity.this, "邮箱格式不匹配");
						view.setText("");
						dialog.dismiss();
					} else {
						view.setText(text);
					}
				} else {
					view.setText(text);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Numeric-style editor whose input is capped at ems characters by the filter below.
	 */
	private void showEditNumberDialog(String title, final TextView view,
			final int ems) {
		LayoutInflater factory = LayoutInflater.from(this);
		final EditText inputServer = (EditText) factory.inflate(
				R.layout.dialog_edittext, null);
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(ems) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				int destLen = dest.toString().length();
				int sourceLen = source.toString().length();
				// The check adds the whole current length to the inserted length, ignoring any
				// selected range being replaced. With ems 11 and 10 characters present, typing 2
				// more is rejected entirely: the toast shows and the empty source is returned.
				if (destLen + sourceLen > ems) {
					Toaster.showShort(getApplicationContext(), "输入长度不能超过"+ems);
					source = "";
				}
				return source;
			}
		} };
		inputServer.setFilters(filters);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setView(inputServer).setNegativeButton("取消", null);

		inputServer.setText(view.getText().toString().trim());
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				view.setText(inputServer.getText().toString());
				Utils.hideSoftInput(inputServer);
			}
		});
		builder.create().show();
	}

	/**
	 * Single-choice list dialog; tapping an entry writes that item's text into the view and closes
	 * the dialog.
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
	 * Must run after initView, because each row field is null until it is looked up.
	 */
	private void initEvent() {
		myWorkExperience.setOnClickListener(this);
		myEducationHistory.setOnClickListener(this);
		myDomainSkill.setOnClickListener(this);
		myName.setOnClickListener(this);
		myEmail.setOnClickListener(this);
		mySex.setOnClickListener(this);
		myCity.setOnClickListener(this);
		myMoney.setOnClickListener(this);
		myWorkTime.setOnClickListener(this);
		myJob.setOnClickListener(this);
		myEduBackground.setOnClickListener(this);
	}

	private void initView() {
		myWorkExperience = (LinearLayout) findViewById(R.id.id_my_setting_data_work_experience);
		myEducationHistory = (LinearLayout) findViewById(R.id.id_my_setting_data_education_history);
		myDomainSkill = (LinearLayout) findViewById(R.id.id_my_setting_data_domain_skill);
		myName = (LinearLayout) findViewById(R.id.id_my_setting_data_name);
		myEmail = (LinearLayout) findViewById(R.id.id_my_setting_data_email);
		mySex = (LinearLayout) findViewById(R.id.id_my_setting_data_sex);
		myCity = (LinearLayout) findViewById(R.id.id_my_setting_data_city);
		myMoney = (LinearLayout) findViewById(R.id.id_my_setting_data_money);
		myWorkTime = (LinearLayout) findViewById(R.id.id_my_setting_data_work_time);
		myJob = (LinearLayout) findViewById(R.id.id_my_setting_data_job);
		myEduBackground = (LinearLayout) findViewById(R.id.id_my_setting_data_edu_background);

		myNameTv = (TextView) findViewById(R.id.id_my_setting_data_name_tv);
		myTelTv = (TextView) findViewById(R.id.id_my_setting_data_tel_tv);
		myEmailTv = (TextView) findViewById(R.id.id_my_setting_data_email_tv);
		mySexTv = (TextView) findViewById(R.id.id_my_setting_data_sex_tv);
		myCityTv = (TextView) findViewById(R.id.id_my_setting_data_city_tv);
		myMoneyTv = (TextView) findViewById(R.id.id_my_setting_data_money_tv);
		myWorkTimeTv = (TextView) findViewById(R.id.id_my_setting_data_work_time_tv);
		myJobTv = (TextView) findViewById(R.id.id_my_setting_data_job_tv);
		myEduBackgroundTv = (TextView) findViewById(R.id.id_my_setting_data_edu_background_tv);
	}

	/**
	 * Fills only name and phone number from the locally stored user, so they show before the
	 * server response arrives.
	 */
	private void initViewValue() {
		User user = Utils.getUser();
		myNameTv.setText(user.getName());
		myTelTv.setText(user.getTel());
	}

	/**
	 * Shows a custom title layout plus the home icon; tapping home finishes the activity through
	 * onOptionsItemSelected.
	 */
	private void setActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME);
		mActionBar.setCustomView(R.layout.actionbar_title);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setIcon(R.drawable.ic_exit);
		((TextView) (mActionBar.getCustomView().findViewById(R.id.id_title_tv)))
				.setText("背景资料");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.change_menu, menu);
		MenuItem saveItem = menu.findItem(R.id.change_menu);
		saveItem.setOnMenuItemClickListener(this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.change_menu:
			uploadPersonInfo();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Reads every TextView back, trimmed. The request is only sent if the required fields are
	 * non-empty; otherwise a toast asks for the starred fields.
	 */
	private void uploadPersonInfo() {

		String name = myNameTv.getText().toString().trim();
		String email = myEmailTv.getText().toString().trim();
		String city = myCityTv.getText().toString().trim();
		String money = myMoneyTv.getText().toString().trim();
		String length = myWorkTimeTv.getText().toString().trim();
		String job = myJobTv.getText().toString().trim();
		String edu = myEduBackgroundTv.getText().toString().trim();
		// Any text other than the male label, including empty, is sent as 1.
		int gender = mySexTv.getText().toString().trim().equals("男") ? 0 : 1;
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("name", name);
		// The phone number cannot be changed here; the current tel is sent as the new one.
		params.put("newTel", user.getTel());
		params.put("email", email);
		params.put("gender", gender);
		params.put("city", city);
		params.put("money", money);
		params.put("length", length);
		params.put("job", job);
		params.put("edu", edu);
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在保存..");
		// Email and education are optional; name, tel, city, job, pay and experience must all be
		// non-empty.
		Boolean isAll = !name.equals("") && !user.getTel().equals("")
				&& !city.equals("") && !job.equals("") && !money.equals("")
				&& !length.equals("");
		if (!isAll) {
			Toaster.showShort(this, "带*必须填");
		} else {
			// Both success and failure show the server's message. The progress dialog spans the
			// request from onStart to onResponse.
			SecretChatRestClient.post("app/info/updatePersonInfo.php",
					params, new SecretChatBaseJsonHttpResponseHandler<String, String>() {
						@Override
						public void onSuccess(JsonRet<String> result) {
							Toaster.showShort(getApplicationContext(), result.getMessage());
						}

						@Override
						public void onFailure(JsonRet<String> result) {
							// Appending "" turns a null message into the text null.
							Toaster.showShort(getApplicationContext(), result
									.getMessage() + "");
						}

						@Override
						public Type getRightType() {
							return new TypeToken<JsonRet<String>>() {
							}.getType();
						}

						@Override
						public Type getErrorType() {
							return new TypeToken<JsonRet<String>>() {
							}.getType();
						}

						@Override
						public void onStart() {
							super.onStart();
							dialog.show();
						}

						@Override
						public void onResponse() {
							super.onResponse();
							dialog.dismiss();
						}

					});
		}
	}

	/**
	 * Must run on each freshly inflated popup view, because the listeners and data are attached to
	 * whichever wheels these fields point at.
	 */
	private void setUpViews(View view) {
		mViewProvince = (WheelView) view.findViewById(R.id.id_province);
		mViewCity = (WheelView) view.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
		mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
	}

	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
		// 添加onclick事件
		mBtnConfirm.setOnClickListener(this);
	}

	/**
	 * Loads the first wheel for pickerMode. Mode 0 takes province data from initProvinceDatas; the
	 * other modes use fixed lists. Each rebuild inflates a new view, so visibility changed for an
	 * earlier mode does not carry over.
	 */
	private void setUpData() {
		switch (pickerMode) {
		// 城市
		case 0:
			mViewDistrict.setVisibility(View.VISIBLE);
			initProvinceDatas();
			break;
		// 职位
		case 1:
			mProvinceDatas = new String[] { "设计", "技术", "产品", "运营", "市场与销售",
					"职能", "金融" };
			break;
		// 薪资
		case 2:
			mProvinceDatas = new String[] { "面议", "1-2K", "2-3K", "3-5K", "5-8K",
					"8-10K", "10-15K", "15K以上" };
			// Pay and experience are single-level lists, so the second wheel is hidden.
			mViewCity.setVisibility(View.GONE);
			break;
		// 工作经验
		case 3:
			mProvinceDatas = new String[] { "应届", "1年以下", "1-3年", "3-5年",
					"5-10年", "10年以上" };
			mViewCity.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		mViewProvince
				.setViewAdapter(new ArrayWheelAdapter<String>(this,
						mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		// Syncs the current name fields with wheel position 0. Without this, confirming
		// immediately would use stale values from the previous mode.
		updateCities();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			// newValue indexes the district list of the current city, which updateAreas last
			// loaded into the wheel.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		} else if (wheel == mPayStart) {
			updatePay();
		} else if (wheel == mPayEnd) {
			selectPayEnd = arrPayEnd[newValue];
		}
	}

	/**
	 * Looks up the city under the current province at the second wheel's position, then loads that
	 * city's districts.
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		// With no entry in the district map, a single empty item keeps the wheel non-empty, so
		// index 0 stays valid.
		if (areas == null) {
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
	}

	/**
	 * Records the first wheel's value. Only modes 0 and 1 have a second level, so only they refill
	 * the second wheel and cascade to updateAreas.
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		if (pickerMode <= 1) {// city job
			if (pickerMode == 1) {// job
				// Job mode replaces the category-to-list map with the seven job arrays, keyed by
				// the same labels setUpData put on the first wheel.
				mCitisDatasMap = new HashMap<String, String[]>();
				mCitisDatasMap.put("设计", AppConstants.Jobs.contentArray1);
				mCitisDatasMap.put("技术", AppConstants.Jobs.contentArray2);
				mCitisDatasMap.put("产品", AppConstants.Jobs.contentArray3);
				mCitisDatasMap.put("运营", AppConstants.Jobs.contentArray4);
				mCitisDatasMap.put("市场与销售", AppConstants.Jobs.contentArray5);
				mCitisDatasMap.put("职能", AppConstants.Jobs.contentArray6);
				mCitisDatasMap.put("金融", AppConstants.Jobs.contentArray7);
			}
			String[] cities = mCitisDatasMap.get(mCurrentProviceName);
			if (cities == null) {
				cities = new String[] { "" };
			}
			mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
			mViewCity.setCurrentItem(0);
			updateAreas();
		}
	}

	/**
	 * Recreates modePop for the current pickerMode, reattaching listeners to the new wheels.
	 */
	private void popOfShowMode() {
		View view = getLayoutInflater().inflate(R.layout.city_select_list, null);
		// Mode 0 keeps the title from the layout; the other modes overwrite it.
		if (pickerMode == 1) {
			((TextView) view.findViewById(R.id.city_select_list_title))
					.setText("请选择职位");
		} else if (pickerMode == 2) {
			((TextView) view.findViewById(R.id.city_select_list_title))
					.setText("请选择薪资");
		} else if (pickerMode == 3) {
			((TextView) view.findViewById(R.id.city_select_list_title))
					.setText("请选择工作经验");
		}
		modePop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		modePop.setBackgroundDrawable(new BitmapDrawable());
		modePop.setOutsideTouchable(true);
		// The wheel and button fields must be reassigned first, because setUpListener and
		// setUpData dereference them.
		setUpViews(view);

		setUpListener();
		setUpData();
	}

	/**
	 * Appending "" renders a null field as the text null rather than throwing.
	 */
	private void initUserData(MyInfo info) {
		myNameTv.setText(info.getName() + "");
		myTelTv.setText(info.getTel() + "");
		myEmailTv.setText(info.getEmail() + "");
		// Gender "0" shows the male label; any other value shows the female label. This is the
		// reverse of the mapping in uploadPersonInfo.
		mySexTv.setText(info.getGender().equals("0") ? "男" : "女");
		myCityTv.setText(info.getCity() + "");
		myMoneyTv.setText(info.getMoney() + "");
		myWorkTimeTv.setText(info.getLength() + "");
		myJobTv.setText(info.getJob() + "");
		myEduBackgroundTv.setText(info.getEdu() + "");
	}
}

/*
 * An Android screen for viewing and editing a company profile. onCreate prepares the job popup and
 * posts getUserInfo1.php. When that returns data, initUserData builds one ComposeSettingLayout row
 * per field, and the rows stay null until then. Each tappable row gets a MyListener whose number
 * picks the editor: a text dialog, a choice dialog, the job popup or another activity. The submit
 * button runs sumbitSetting, which checks the required rows, posts updateCompanyInfo2.php, copies
 * the saved values into the cached User and MyInfo, and closes the screen.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.MyInfo;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.my.CompanyProveActivity;
import com.example.secretchat.ui.my.NewMyFragment;
import com.example.secretchat.ui.view.JobPoppupWindow;
import com.example.secretchat.ui.view.OnConfirmListener;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 企业设置
 * 
 */
public class NewCompanySettingDataActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * The only edit type showEditTextDialog treats specially: it gets an email keyboard and format
	 * validation.
	 */
	private final int EDITTYPE_EMAIL = 1;

	/**
	 * Receives the job popup's choice. Only position 1 is handled, and it copies the text into the
	 * job row; any other position is ignored.
	 */
	private OnConfirmListener mListener = new OnConfirmListener() {

		@Override
		public void getContent(int position, String content) {
			switch (position) {
			case 1:
				job.getValueView().setText(content);
				break;

			default:
				break;
			}

		}

	};
	private ComposeSettingLayout introduction, name, username, gender, job, location, email, phone, prove, album;

	/**
	 * Company introduction text. It is set from the fetched profile and replaced when the
	 * introduction screen returns RESULT_OK.
	 */
	private String about;
	private static final int ABOUT_CODE = 3;

	private LinearLayout layout;
	private TextView mKeepTv;
	JobPoppupWindow mJobPoppupWindow;
	/**
	 * Number of album entries in the fetched profile, passed to the album screen.
	 */
	int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_company_setting);
		mKeepTv = (TextView) findViewById(R.id.company_submit_tv);
		mKeepTv.setOnClickListener(this);
		initView();
		// The rows are built only after this request succeeds, so row fields are null until the
		// response arrives.
		getCompanyInfo();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		// Inflated with a null parent, which the lint suppression covers. The popup spans the full
		// width and wraps its height.
		mJobPoppupWindow = new JobPoppupWindow(LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.job_pop_layout, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mJobPoppupWindow.setmOnConfirmListener(mListener);
		FontUtils.setTextFont(this, (TextView) findViewById(R.id.background_title_tv), mKeepTv);
	}

	private void initUserData(MyInfo info) {

		// A null album list counts as 0, so the album screen always receives a number.
		List<String> list = info.getXiengce();
		if (null != list) {
			count = list.size();
		} else {
			count = 0;
		}
		layout = (LinearLayout) findViewById(R.id.company_setting);

		name = new ComposeSettingLayout(this, "企业名称",
				info.getName() == null ? "" : info.getName(), true, false);

		location = new ComposeSettingLayout(this, "企业地址",
				info.getAddress() == null ? "" : info.getAddress(), true, false);

		introduction = new ComposeSettingLayout(this, "企业简介", "", false, true);

		email = new ComposeSettingLayout(this, "电子邮箱(选填)",
				info.getEmail() == null ? "" : info.getEmail(), false, false);

		phone = new ComposeSettingLayout(this, "联系电话",
				info.getTel() == null ? "" : info.getTel(), false, false);

		job = new ComposeSettingLayout(this, "职位", info.getJob() == null ? "" : info.getJob(),
				true, false);

		username = new ComposeSettingLayout(this, "真实姓名",
				info.getUsername() == null ? "" : info.getUsername(), true, false);

		album = new ComposeSettingLayout(this, "公司相册(选填)", "", false, true);

		prove = new ComposeSettingLayout(this, "公司认证", "", false, true);
		String gen = "";
		// Gender "1" shows as 男, any other non-empty code as 女, and null or empty leaves the row
		// blank. sumbitSetting reverses this: 男 becomes 1 and anything else becomes 0.
		if (!TextUtils.isEmpty(info.getGender())) {
			if (TextUtils.equals(info.getGender(), "1"))
				gen = "男";
			else
				gen = "女";
		}
		gender = new ComposeSettingLayout(this, "性别", gen, true, false);

		// Listener numbers match the case labels in MyListener.onClick. The phone row gets no
		// listener, so it is display-only.
		name.setOnClickListener(new MyListener(1));
		location.setOnClickListener(new MyListener(2));
		introduction.setOnClickListener(new MyListener(3));
		email.setOnClickListener(new MyListener(4));
		album.setOnClickListener(new MyListener(5));
		job.setOnClickListener(new MyListener(6));
		username.setOnClickListener(new MyListener(7));
		prove.setOnClickListener(new MyListener(8));
		gender.setOnClickListener(new MyListener(9));

		// Display order comes from this sequence, not from the listener numbers.
		layout.addView(name);
		layout.addView(location);
		layout.addView(introduction);
		layout.addView(phone);
		layout.addView(job);
		layout.addView(username);
		layout.addView(gender);
		layout.addView(prove);
		layout.addView(album);
		layout.addView(email);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.company_submit_tv:
			// The success handler calls NewMyFragment.instance.refreshName, so without that
			// fragment the save is refused before any request is sent.
			if (NewMyFragment.instance == null) {
				Toaster.showShort(this, "保存失败");
				break;
			}
			sumbitSetting();
			break;
		default:
			break;
		}
	}

	/**
	 * Picking an item writes it straight into the row, with no confirm step.
	 */
	private void simpleDialog(String title, final TextView view, final String[] items) {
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
	 * The dialog is seeded with the row's current trimmed text. On confirm the trimmed input
	 * replaces it, and an empty result is accepted.
	 */
	private void showEditTextDialog(final String title, final TextView view) {
		final SecretChatDialog dialog = new SecretChatDialog(this);
		dialog.setTitle(title);

		dialog.setMessage(view.getText().toString().trim());

		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				view.setText(dialog.getEditText().trim());
			}
		});
		dialog.show();
	}

	private void showEditTextDialog(final String title, final TextView view, final int edittype) {
		final SecretChatDialog dialog = new SecretChatDialog(this);
		dialog.setTitle(title);

		dialog.setMessage(view.getText().toString().trim());
		// Only email gets the email keyboard. Any other edittype behaves like the two-argument
		// overload.
		if (edittype == EDITTYPE_EMAIL) {
			dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}

		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				String str = dialog.getEditText().trim();
				// Invalid input clears the row instead of keeping the old value. For example,
				// entering "abc" leaves the email row empty, which still passes submit because
				// email is optional.
				if (edittype == EDITTYPE_EMAIL && !Utils.isEmail(str)) {
					Toaster.showShort(NewCompanySettingDataActivity.this, "邮箱格式不匹配");
					view.setText("");
					dialog.dismiss();
				} else {
					view.setText(str);
				}
			}
		});
		dialog.show();
	}

	private class MyListener implements View.OnClickListener {

		/**
		 * Set once from the constructor; it chooses which editor onClick opens.
		 */
		private int position = -1;

		public MyListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (position) {
			case 1:
				showEditTextDialog("公司名称", name.getValueView());
				break;
			case 2:
				showEditTextDialog("公司地址", location.getValueView());
				break;
			case 3:
				// The introduction is edited in its own screen, seeded with the current text. The
				// saved text comes back in onActivityResult.
				startActivityForResult(new Intent(NewCompanySettingDataActivity.this, CompanyIntroduceActivity.class).putExtra(
						"about", about), ABOUT_CODE);
				break;
			case 4:
				showEditTextDialog("电子邮箱", email.getValueView(), EDITTYPE_EMAIL);
				break;
			case 5:
				// Passes the fetched album count so the album screen knows how many entries exist.
				startActivity(new Intent(NewCompanySettingDataActivity.this, NewCompanyAlbumActivity.class).putExtra(
						"count", count));
				break;
			case 6:
				// The popup's choice comes back through mListener with position 1.
				mJobPoppupWindow.showAtLocation(findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
				break;
			case 7:
				showEditTextDialog("真实姓名", username.getValueView());
				break;
			case 8:
				Intent intent = new Intent();
				intent.setClass(NewCompanySettingDataActivity.this, CompanyProveActivity.class);
				startActivity(intent);
				break;
			case 9:
				String[] sex = { "男", "女" };
				simpleDialog("性别", gender.getValueView(), sex);
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed return leaves about unchanged.
		if (requestCode == ABOUT_CODE && resultCode == RESULT_OK) {
			about = data.getStringExtra("about");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 提交设置资料
	 */
	private void sumbitSetting() {
		// A null name means the profile has not loaded and the rows do not exist yet. The other
		// checks need only name, because all rows are created together. Email is not checked
		// because it is optional.
		boolean incomplete = name == null || "".equals(name.getValue()) || "".equals(location.getValue())
				|| "".equals(job.getValue()) || "".equals(username.getValue())
				|| "".equals(gender.getValue());
		if (incomplete) {
			Toaster.showShort(this, "必须填完整资料！");
			return;
		}
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		// The same tel, token, time and role fields go with the fetch request. time is the current
		// epoch time in milliseconds.
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("name", name.getValue());
		params.put("email", email.getValue());
		params.put("address", location.getValue());
		params.put("job", job.getValue());
		params.put("username", username.getValue());
		// Example: a row showing 男 sends gender 1, and 女 sends 0. The same value is cached as the
		// string "1" or "0", which initUserData would map back to the same label.
		final int sex = TextUtils.equals(gender.getValue(), "男") ? 1 : 0;
		params.put("gender", sex);
		SecretChatRestClient.post("app/info/updateCompanyInfo2.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@Override
					public void onSuccess(JsonRet<String> ret) {
						Toaster.showShort(getApplicationContext(),
								String.valueOf(ret.getMessage()));
						// Writes the saved values into both the cached User and MyInfo so other
						// screens see them without a refetch. about is the fetched value, or
						// the one the introduction screen returned.
						NewMyFragment.instance.refreshName(name.getValue());
						// Utils.getUser and SecretChatApplication.info are updated in place and
						// then stored again through the application setters.
						User user = Utils.getUser();
						user.setUsername(username.getValue());
						user.setName(name.getValue());
						user.setGender("" + sex);
						MyInfo info = SecretChatApplication.info;
						info.setAddress(location.getValue());
						info.setAbout(about);
						info.setGender("" + sex);
						info.setUsername(username.getValue());
						info.setName(name.getValue());
						SecretChatApplication.setInfo(info);
						SecretChatApplication.setUser(user);
						// The screen closes only on success. On failure it stays open with the
						// entered values, so the user can retry.
						finish();
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.showShort(getApplicationContext(),
								String.valueOf(ret.getMessage()));

					}

					@Override
					public Type getRightType() {
						// Tells the base handler how to parse the response body with Gson; success
						// and error both carry a string payload here.
						return new TypeToken<JsonRet<String>>() {}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {}.getType();
					}
				});
	}

	/**
	 * 获取公司信息
	 */
	private void getCompanyInfo() {
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());

		SecretChatRestClient.post("app/info/getUserInfo1.php", params,
				new SecretChatBaseJsonHttpResponseHandler<MyInfo, String>() {

					@Override
					public void onSuccess(JsonRet<MyInfo> ret) {
						// A response without data shows nothing, and later submits are refused as
						// incomplete.
						MyInfo info = ret.getData();
						if (null != info) {
							initUserData(info);
							// about is stored after the rows are built, and the introduction row
							// itself always shows an empty value.
							about = info.getAbout();
							SecretChatApplication.setInfo(info);
						}

					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.showShort(getApplicationContext(),
								String.valueOf(ret.getMessage()));
					}

					@Override
					public Type getRightType() {
						// The success body is parsed as MyInfo and error bodies as a string
						// message.
						return new TypeToken<JsonRet<MyInfo>>() {}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {}.getType();
					}
				});
	}
}

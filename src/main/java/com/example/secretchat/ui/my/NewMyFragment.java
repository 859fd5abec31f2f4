/*
 * Shows the signed-in user's profile screen and handles the actions on it. The visible rows, the
 * title and the name depend on the user's role and, for role 1, on a stored recommend flag. Taps
 * are dispatched by view id: most open other activities, one changes the avatar (gallery or
 * camera, then the system crop, then an image post, then a server update), one edits the name, and
 * one switches the recommend flag. Everything reads the user held in
 * `SecretChatApplication.sUser`. Server callbacks write back to that user, the local user table,
 * `isRecommendFlag` and `type`, and then redraw the views. `onCreateView` must call `initView`
 * before `refreshName` and `initEvent`, because both of those use the view fields that `initView`
 * assigns.
 */
package com.example.secretchat.ui.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.common.CCPAppManager;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.MyInfo;
import com.example.secretchat.entity.Upload;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.PostImageListener;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatImagePost;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.ContactRecordActivity;
import com.example.secretchat.ui.IncomeActivity;
import com.example.secretchat.ui.NewAccountActivity;
import com.example.secretchat.ui.NewCompanyInfoActivity;
import com.example.secretchat.ui.NewCompanySettingDataActivity;
import com.example.secretchat.ui.NewPersonalDataActivity;
import com.example.secretchat.ui.NewSettingActivity;
import com.example.secretchat.ui.SecretChatDialog;
import com.example.secretchat.ui.db.UserDao;
import com.example.secretchat.ui.net.HttpIsFull;
import com.example.secretchat.ui.plaza.NewSearchResultActivity;
import com.example.secretchat.utils.BitmapUtils;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.LogUtil;
import com.example.secretchat.utils.SPUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.CircleImageView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * A single `onClick` switches on the view id for every view that `initEvent` registers.
 */
public class NewMyFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = NewMyFragment.class.getSimpleName();
	/**
	 * The host activity, stored in `onAttach`. It is the context for the navigation intents, and
	 * its application context is used for toasts from network callbacks.
	 */
	private Activity mContext;
	/**
	 * Set in onAttach, so it refers to the most recently attached instance, and cleared when that
	 * instance is destroyed.
	 */
	public static NewMyFragment instance;

	private RelativeLayout myHeadLl;
	private TextView goAwayTv;
	private TextView collectTv;
	private TextView dataTv;
	private TextView settingTv;
	private TextView contactTv;
	private TextView recommendTv;
	private TextView accountTv;
	private TextView companyInfoTv;
	private LinearLayout myCompanyInfoLl;
	private CircleImageView myIcon;
	/**
	 * Static so that other code can reach the name label. `onDestroy` clears it only when the
	 * destroyed fragment is the current `instance`. A fragment destroyed after a newer one has
	 * attached therefore leaves the newer label in place.
	 */
	public static TextView myName;
	private TextView mProveTv;
	private TextView mFlagTv;
	private TextView mIncomeTv;
	private TextView mRecommendTv;
	private TextView mTitleTv;
	private TextView mUpdateNameTv;
	private TextView mContactTv;

	private View line1;
	private View line2;
	private View line4;
	private View line5;
	private View line6;
	private View line7;

	/**
	 * The width and height of the launcher icon bitmap, read in `onCreateView`. They are the crop
	 * output size in `startPhotoZoom` and the scale target in `setPicToView`.
	 */
	private int headWidth;
	private int headHeight;

	/**
	 * Loaded from `SPUtils` key "isRecommend" in `changeView`, and only for role 1, so it stays
	 * false for role 0. It picks the direction of `recommend()`, allows name editing for role 1,
	 * and picks the branch in `getCompanyInfo`.
	 */
	private boolean isRecommendFlag = false;
	/**
	 * The local image that `refreshPhoto` shows when the user has no server photo path.
	 */
	private String filePath = AppConstants.Config.BASE_FILE_PATH + "head.png";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach");
		// Both assignments happen before any view exists. `mContext` is therefore available to
		// every click handler and callback.
		mContext = activity;
		instance = this;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page timing that `onResume` starts, so the two calls always pair up.
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static fields would otherwise keep this fragment, its view and its activity alive.
		if (instance == this) {
			instance = null;
			myName = null;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the root layout params from the XML are not
		// applied. The lint warning is suppressed on purpose.
		View rootView = inflater.inflate(R.layout.new_fragment_my, null);
		// The icon is decoded only to read its dimensions. These become the target size for every
		// cropped avatar.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				com.afun.zxinglib.R.drawable.ic_launcher);
		headWidth = bitmap.getWidth();
		headHeight = bitmap.getHeight();
		// The order matters. `initView` assigns the fields and runs `changeView`, then
		// `refreshName` overwrites `myName`. For role 1, `refreshName` leaves `usernameStr` null,
		// so the placeholder name appears until the `getProve` callbacks set the real name.
		// `initEvent` would throw if it ran before `initView`, because its fields would still be
		// null.
		initView(rootView);
		refreshName();
		initEvent();
		return rootView;
	}

	/**
	 * Sets the toolbar title from `Utils.getRole()`. For role 1 users, `changeView` later
	 * overwrites this title according to the recommend flag.
	 */
	public void setActionBar(View v) {
		mTitleTv = (TextView) v.findViewById(R.id.my_toolbar_title_tv);
		LogUtil.e("Utils.getUser().getRole() == 1 ****" + Utils.getRole());
		mTitleTv.setText(Utils.getRole() == 1 ? "企业设置" : "我");
		FontUtils.setTextFont(getActivity(), mTitleTv);
	}

	/**
	 * Builds a two-choice dialog: one choice opens the gallery picker, the other opens the camera.
	 * Both dismiss the dialog first, and their request codes drive the chain in
	 * `onActivityResult`.
	 */
	public void showPickDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		// The window content is set after `show()`, so the custom layout replaces whatever the
		// dialog put in place when shown. The two text views are looked up in that layout.
		window.setContentView(R.layout.context_menu_select_for_mine);
		WindowManager.LayoutParams params = window.getAttributes();
		// Dims the screen behind the dialog to half strength.
		params.dimAmount = 0.5f;
		window.setGravity(Gravity.CENTER);
		window.setAttributes(params);
		TextView camera_tv = (TextView) window.findViewById(R.id.camera_tv);
		TextView gallery_tv = (TextView) window.findViewById(R.id.gallery_tv);
		gallery_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// The two request codes let `onActivityResult` know whether the returned Uri must
				// first be turned into a file path with `BitmapUtils.getPath` before cropping.
				if (Build.VERSION.SDK_INT >= 19) {
					// 4.4及以上的版本使用这个方法处理图片
					startActivityForResult(intent, REQUEST_IMAGE_KITKAT);
				} else {
					// 4.4以下的版本使用这个方法处理图片
					startActivityForResult(intent, REQUEST_IMAGE);
				}
			}
		});
		camera_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 跳转到系统照相机拍照, 照片保存到sdcard
				Intent intent_photo = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的存储路径
				intent_photo.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), "temp.jpg")));
				startActivityForResult(intent_photo, REQUEST_PHOTO);
			}
		});
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.my_head_ci:
			showPickDialog();
			break;
		case R.id.contact_tv:
			intent.setClass(mContext, NewSearchResultActivity.class);
			intent.putExtra("isSearch", false);
			startActivity(intent);
			break;
		case R.id.my_go_away_tv:
			intent.setClass(mContext, MyPhotoResumeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.my_background_tv:
			// Role 1 opens the company settings screen. Every other role opens the personal data
			// screen.
			if (Utils.getRole() == 1) {
				intent.setClass(mContext, NewCompanySettingDataActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(mContext, NewPersonalDataActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_setting_tv:
			intent.setClass(mContext, NewSettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.my_account_tv:
			intent.setClass(mContext, NewAccountActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.my_recommend_tv:
			intent.setClass(mContext, MyPhotoResumeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.my_contact_tv:
			intent.setClass(mContext, ContactRecordActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.recommend_tv:
			recommend();
			break;
		case R.id.my_company_info:
			// Passes the current user's phone number as the "tel" extra.
			startActivity(new Intent(mContext, NewCompanyInfoActivity.class).putExtra("tel", SecretChatApplication.sUser.getTel()));
			break;
		case R.id.prove:
			// The activity is started only from the listener's `onSuccess`. If `HttpIsFull` never
			// calls it back, nothing opens.
			new HttpIsFull(mContext).setListener(new HttpIsFull.IsFullListener() {
				@Override
				public void onSuccess() {
					Intent intent = new Intent();
					intent.setClass(mContext, CompanyProveActivity.class);
					startActivity(intent);
				}
			});
			break;
		case R.id.income_tv:
			intent.setClass(mContext, IncomeActivity.class);
			startActivity(intent);
			break;
		case R.id.personal_name_tv:
		case R.id.update_name_tv:
			// Both the name label and the edit button open the editor, but only for role 0 or
			// while recommend mode is on. A role 1 user in company mode gets no response.
			if (SecretChatApplication.sUser != null
					&& (SecretChatApplication.sUser.getRole() == 0 || isRecommendFlag))
				showEditTextDialog("修改姓名", myName);
			break;
		}
	}

	/**
	 * The time in milliseconds of the last "name too long" toast. It limits that toast to one
	 * every 3000 ms.
	 */
	long lastToast = 0;

	/**
	 * Opens a text dialog prefilled with the label's current text. When confirmed, the trimmed
	 * input must be between 1 and 6 characters long. Role 1 users are routed to
	 * `updateCompanyUsername` and everyone else to `updateName`. The label is updated only in the
	 * network success callback.
	 */
	private void showEditTextDialog(String title, final TextView view) {
		final SecretChatDialog dialog = new SecretChatDialog(getActivity());
		dialog.setTitle(title);
		dialog.setMessage(view.getText().toString().trim());
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (TextUtils.isEmpty(dialog.getEditText().trim())) {
					Toaster.showShort(getActivity(), "姓名不能为空");
					return;
				} else if (dialog.getEditText().trim().length() > 6) {
					// Example: confirming "abcdefg" (7 characters) at t=10000 ms, when `lastToast`
					// is 5000, shows the toast and sets `lastToast` to 10000. Confirming again at
					// t=12000 returns without a toast.
					long now = System.currentTimeMillis();
					if (now - lastToast > 3000) {
						Toaster.showShort(getActivity(), "姓名最多为6个字符");
						lastToast = now;
					}
					return;
				}
				// Nothing is sent if no user is held.
				if (SecretChatApplication.sUser != null)
					if (SecretChatApplication.sUser.getRole() == 1)
						updateCompanyUsername(dialog.getEditText().trim(), view);
					else
						updateName(dialog.getEditText().trim(), view);
			}
		});
		dialog.show();
	}

	/**
	 * Must run after `initView`, since every field used here is assigned there.
	 */
	private void initEvent() {
		myHeadLl.setOnClickListener(this);
		myIcon.setOnClickListener(this);
		goAwayTv.setOnClickListener(this);
		collectTv.setOnClickListener(this);
		dataTv.setOnClickListener(this);
		settingTv.setOnClickListener(this);
		contactTv.setOnClickListener(this);
		recommendTv.setOnClickListener(this);
		accountTv.setOnClickListener(this);
		companyInfoTv.setOnClickListener(this);
		mProveTv.setOnClickListener(this);
		mRecommendTv.setOnClickListener(this);
		mIncomeTv.setOnClickListener(this);
		myName.setOnClickListener(this);
		mUpdateNameTv.setOnClickListener(this);
		mContactTv.setOnClickListener(this);
	}

	/**
	 * `setActionBar` runs first so that `mTitleTv` exists before `changeView` writes to it. Role
	 * visibility is first decided from `Utils.getRole()`, then refined from `sUser` in
	 * `changeView`.
	 */
	private void initView(View rootView) {
		setActionBar(rootView);
		myHeadLl = (RelativeLayout) rootView.findViewById(R.id.my_head_ll);
		goAwayTv = (TextView) rootView.findViewById(R.id.my_go_away_tv);
		collectTv = (TextView) rootView.findViewById(R.id.my_collect_tv);
		dataTv = (TextView) rootView.findViewById(R.id.my_background_tv);
		settingTv = (TextView) rootView.findViewById(R.id.my_setting_tv);
		recommendTv = (TextView) rootView.findViewById(R.id.my_recommend_tv);
		contactTv = (TextView) rootView.findViewById(R.id.my_contact_tv);
		accountTv = (TextView) rootView.findViewById(R.id.my_account_tv);
		companyInfoTv = (TextView) rootView.findViewById(R.id.my_company_info);
		myCompanyInfoLl = (LinearLayout) rootView
				.findViewById(R.id.my_company_info_ll);
		myIcon = (CircleImageView) rootView.findViewById(R.id.my_head_ci);
		myName = (TextView) rootView.findViewById(R.id.personal_name_tv);
		mProveTv = (TextView) rootView.findViewById(R.id.prove);
		mFlagTv = (TextView) rootView.findViewById(R.id.flag);
		mIncomeTv = (TextView) rootView.findViewById(R.id.income_tv);
		mContactTv = (TextView) rootView.findViewById(R.id.contact_tv);
		if (Utils.getRole() == 1) {
			goAwayTv.setVisibility(View.GONE);
			myCompanyInfoLl.setVisibility(View.VISIBLE);
			// The proof view is hidden for both roles.
			mProveTv.setVisibility(View.GONE);
		} else {
			collectTv.setVisibility(View.GONE);
			myCompanyInfoLl.setVisibility(View.GONE);
			mProveTv.setVisibility(View.GONE);
		}
		// The recommend switch is shown only for role 1. If there is no user, or the role is
		// neither 0 nor 1, it keeps the layout's default visibility.
		mRecommendTv = (TextView) rootView.findViewById(R.id.recommend_tv);
		User user = SecretChatApplication.sUser;
		if (user != null) {
			if (user.getRole() == 0) {
				mRecommendTv.setVisibility(View.GONE);
			} else if (user.getRole() == 1) {
				mRecommendTv.setVisibility(View.VISIBLE);
			}
		}
		mUpdateNameTv = (TextView) rootView.findViewById(R.id.update_name_tv);
		line1 = rootView.findViewById(R.id.line1);
		line2 = rootView.findViewById(R.id.line2);
		line4 = rootView.findViewById(R.id.line4);
		line5 = rootView.findViewById(R.id.line5);
		line6 = rootView.findViewById(R.id.line6);
		line7 = rootView.findViewById(R.id.line7);
		// Runs after all six divider lines are found, because it toggles them.
		changeView();
		FontUtils.setTextFont(getActivity(), mProveTv, myName, goAwayTv,
				collectTv, dataTv, settingTv, contactTv, recommendTv,
				accountTv, companyInfoTv, mIncomeTv, mRecommendTv,
				mUpdateNameTv, mContactTv);
	}

	/**
	 * Redraws the views for the current user. Role 1 reloads the stored recommend flag and shows
	 * one of two row sets. Recommend mode uses the username, the "on" switch image and the
	 * recommend/contact rows. Company mode uses the real name, the "off" image and the
	 * data/company info/contact record/income rows, plus the V mark when the user is proven. Role
	 * 0 hides contact record and income and shows the edit button. Each branch also sets the
	 * nickname through `CCPAppManager`. `openRecommend` and `closeRecommend` call it again after
	 * saving the flag.
	 */
	private void changeView() {
		User user = SecretChatApplication.sUser;
		if (user != null) {
			if (user.getRole() == 1) {
				isRecommendFlag = (boolean) SPUtils.get(getActivity(),
						"isRecommend", false);
				if (isRecommendFlag) {
					String name = Utils.getUser().getUsername();
					CCPAppManager.setMyNickname(name);
					dataTv.setVisibility(View.GONE);
					line1.setVisibility(View.GONE);
					companyInfoTv.setVisibility(View.GONE);
					line2.setVisibility(View.GONE);
					recommendTv.setVisibility(View.VISIBLE);
					line4.setVisibility(View.VISIBLE);
					contactTv.setVisibility(View.VISIBLE);
					line5.setVisibility(View.VISIBLE);
					mContactTv.setVisibility(View.GONE);
					line6.setVisibility(View.GONE);
					mIncomeTv.setVisibility(View.GONE);
					line7.setVisibility(View.GONE);
					mUpdateNameTv.setVisibility(View.VISIBLE);
					mFlagTv.setVisibility(View.GONE);
					Drawable drawable = getResources()
							.getDrawable(R.drawable.on);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					mRecommendTv.setCompoundDrawables(null, null, drawable,
							null);
					mRecommendTv.setText("切换到企业状态");
					isRecommendFlag = true;
					mTitleTv.setText("推荐人设置");
					myName.setText(SecretChatApplication.sUser.getUsername());
				} else {
					String name = Utils.getUser().getName();
					CCPAppManager.setMyNickname(name);
					dataTv.setVisibility(View.VISIBLE);
					line1.setVisibility(View.VISIBLE);
					companyInfoTv.setVisibility(View.VISIBLE);
					line2.setVisibility(View.VISIBLE);
					recommendTv.setVisibility(View.GONE);
					line4.setVisibility(View.GONE);
					contactTv.setVisibility(View.GONE);
					line5.setVisibility(View.GONE);
					mContactTv.setVisibility(View.VISIBLE);
					line6.setVisibility(View.VISIBLE);
					mIncomeTv.setVisibility(View.VISIBLE);
					line7.setVisibility(View.VISIBLE);
					mUpdateNameTv.setVisibility(View.GONE);
					Drawable drawable = getResources()
							.getDrawable(R.drawable.off);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					mRecommendTv.setCompoundDrawables(null, null, drawable,
							null);
					mRecommendTv.setText("切换到推荐人状态");
					isRecommendFlag = false;
					mTitleTv.setText("企业设置");

					if (SecretChatApplication.sUser.isProve()) {
						// Appends a tab and an orange "V" through HTML. `refreshName(String)` and
						// `getCompanyInfo` use the same format.
						myName.setText(Html.fromHtml(SecretChatApplication.sUser.getName() + "\t<font color='#ff7f00'>V</font>"));
						mFlagTv.setVisibility(View.VISIBLE);
					} else {
						myName.setText(SecretChatApplication.sUser.getName());
						mFlagTv.setVisibility(View.GONE);
					}
				}
			} else if (user.getRole() == 0) {
				String name = Utils.getUser().getName();
				CCPAppManager.setMyNickname(name);
				mContactTv.setVisibility(View.GONE);
				line6.setVisibility(View.GONE);
				mIncomeTv.setVisibility(View.GONE);
				line7.setVisibility(View.GONE);
				mUpdateNameTv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 0 is the value of `Activity.RESULT_CANCELED`, so canceled results skip every branch below.
	 */
	private static final int NONE = 0;
	/* 从相册选择图片 */
	private static final int REQUEST_IMAGE = 101;
	private static final int REQUEST_IMAGE_KITKAT = 102;
	/* 裁剪 */
	private static final int REQUEST_IMAGE_CUT = 103;
	/* 请求相机 */
	private static final int REQUEST_PHOTO = 104;
	/**
	 * For this code, result 1004 starts the camera flow and result 1005 starts the gallery flow,
	 * matching the two choices in `showPickDialog`.
	 */
	private static final int TYPE_REQUEST = 105;
	private static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * The certification type from the last `getProve` response, or "0" when the server sent none.
	 * `refreshName(String)` adds the V mark only when it is "1".
	 */
	private String type = "0";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("fancy", "执行了");
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != NONE) {
			Log.i("fancy", "执行了2---");
			switch (requestCode) {
				case REQUEST_IMAGE: // 图库
					if (data != null)
						startPhotoZoom(data.getData(), headWidth, headHeight);
					break;
				case REQUEST_IMAGE_KITKAT: // 4.4及以上版本的图库
					if (data != null) {
						// On API 19 and above, the picked Uri is resolved to a file path and
						// wrapped as a file Uri before cropping.
						String path = BitmapUtils.getPath(getActivity(), data.getData());
						startPhotoZoom(Uri.fromFile(new File(path)), headWidth, headHeight);
					}
					break;
				case REQUEST_IMAGE_CUT: // 图库裁剪
					if (data != null)
						setPicToView(data);
					break;
				case REQUEST_PHOTO: // 照相机裁剪
					// The camera returns no useful `data`; the photo is read from the file named
					// in `EXTRA_OUTPUT`.
					File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
					startPhotoZoom(Uri.fromFile(picture), headWidth, headHeight);
					break;
				case TYPE_REQUEST:
					if (resultCode == 1004) {
						Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 指定调用相机拍照后照片的存储路径
						intent_photo.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
						startActivityForResult(intent_photo, REQUEST_PHOTO);
					} else if (resultCode == 1005) {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
						if (Build.VERSION.SDK_INT >= 19) {
							// 4.4及以上的版本使用这个方法处理图片
							startActivityForResult(intent, REQUEST_IMAGE_KITKAT);
						} else {
							// 4.4以下的版本使用这个方法处理图片
							startActivityForResult(intent, REQUEST_IMAGE);
						}
					}
					break;
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (Utils.getUser().getTel() != null && !Utils.getUser().getTel().equals(""))
				getProve(Utils.getUser().getTel()); //判断是否认证
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items added by the activity or other fragments before the default handling runs,
		// so this screen shows no menu items of its own.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts the system crop. `length` and `width` become `outputX` and `outputY`; callers pass
	 * `headWidth` and `headHeight`. With "return-data" set to true, the cropped image comes back
	 * as the "data" Bitmap extra that `setPicToView` reads.
	 */
	private void startPhotoZoom(Uri uri, int length, int width) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 9999);
		intent.putExtra("aspectY", 10000);
		intent.putExtra("outputX", length);
		intent.putExtra("outputY", width);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_IMAGE_CUT);
	}

	/**
	 * Takes the cropped Bitmap, scales it to the icon size, and hands it to `SecretChatImagePost`
	 * with the base file path and "head.png", showing a progress dialog. The path returned to
	 * `myListener` is then sent to the server by `uploadPhoto`.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			photo = BitmapUtils.zoomBitmap(photo, headWidth, headHeight);
			// 上传用户头像
			new SecretChatImagePost(photo, AppConstants.Config.BASE_FILE_PATH, "head.png")
					.setListener(myListener).setProgressDialog(getActivity(), "正在上传图片..").run();
		}
	}
	
	/**
	 * Receives the image post result. Only a non-empty path continues to `uploadPhoto`. A failure
	 * shows the error message, while start and error events are ignored.
	 */
	private PostImageListener myListener = new PostImageListener() {

		@Override
		public void onSuccess(String path, String message) {
			if (path == null || path.isEmpty()) {
				return;
			}
			uploadPhoto(path);
		}
		@Override
		public void onStart() {
		}
		@Override
		public void onFailure(String error) {
			Toaster.showShort(mContext.getApplicationContext(), error);
		}
		@Override
		public void onError(String err) {
		}
	};

	/**
	 * The second step of the avatar change: tells the server the new photo path. On success, the
	 * response's "photo" value P becomes the URL `base URL + "app" + P`. That URL is set as the
	 * chat avatar and loaded into `myIcon`. Without a user, nothing is sent.
	 */
	private void uploadPhoto(String path) {
		final RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		if (user != null) {
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			params.put("newPhoto", path);
			// Makes the request body repeatable, so the HTTP client can resend it on a retry.
			params.setHttpEntityIsRepeatable(true);
			SecretChatRestClient.post("app/more/updatePhotoLogo.php", params, new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {
				@Override
				public void onStartParse(String rawJsonData) {
					super.onStartParse(rawJsonData);
				}

				@Override
				public void onSuccess(JsonRet<HashMap<String, Object>> jsonObject) {
					CCPAppManager.setMyAvatar(SecretChatRestClient.getBaseUrl() + "app" + jsonObject.getData().get("photo"));
					// Concatenating with "" turns the map value into a String. A missing "photo"
					// key gives the text "null".
					final String image = jsonObject.getData().get("photo") + "";
					// Queues the image load on the icon's UI thread message queue.
					myIcon.post(new Runnable() {

						@Override
						public void run() {
							ImageLoader.getInstance().displayImage(SecretChatRestClient.getBaseUrl() + "app" + image, myIcon);
						}
					});
				}

				@Override
				public void onFailure(JsonRet<String> jsonObject) {
					Toaster.showShort(mContext.getApplicationContext(), jsonObject.getMessage());
				}

				@Override
				public void OnError(String rawJsonData) {
					super.OnError(rawJsonData);
				}

				// The generic types the base handler uses to parse the success and the error JSON.
				@Override
				public Type getRightType() {
					return new TypeToken<JsonRet<HashMap<String, Object>>>() {
					}.getType();
				}

				@Override
				public Type getErrorType() {
					return new TypeToken<JsonRet<String>>() {
					}.getType();
				}
			});
		}
	}

	/**
	 * Picks the avatar source. When server info is loaded, role 1 shows its logo and other roles
	 * its head image. Otherwise the user's photo is used, and the local `filePath` when that photo
	 * is null or empty. Each remote path is prefixed with the base URL plus "app".
	 */
	private void refreshPhoto() {
		if (SecretChatApplication.sUser != null) {
			if (SecretChatApplication.info != null) {
				if (SecretChatApplication.sUser.getRole() == 1)
					ImageLoader.getInstance().displayImage(SecretChatRestClient.getBaseUrl() + "app" + SecretChatApplication.info.getLogo(), myIcon);
				else
					ImageLoader.getInstance().displayImage(SecretChatRestClient.getBaseUrl() + "app" + SecretChatApplication.info.getHead(), myIcon);
			} else {
				String photo = SecretChatApplication.sUser.getPhoto();
				if (photo == null) photo = "";
				ImageLoader.getInstance().displayImage(photo.isEmpty() ? filePath : SecretChatRestClient.getBaseUrl() + "app" + photo, myIcon);
			}
		}
	}

	/**
	 * Role 0 shows the user's name. Other roles start `getProve`, whose callbacks later set the
	 * name. Until then, and also for a role 0 user with no name, the placeholder is shown.
	 */
	private void refreshName() {
		User user = SecretChatApplication.sUser;
		if (user != null) {
			String usernameStr = null;
			if (user.getRole() == 0) {
				usernameStr = user.getName();
			} else {
				// 拿到认证状态
				getProve(Utils.getUser().getTel());
			}
			if (usernameStr == null || usernameStr.isEmpty())
				usernameStr = "匿名";
			myName.setText(usernameStr + "");
		}
	}

	/**
	 * Sets a given name. For role 1 the V mark is added only when the last certification `type`
	 * was "1".
	 */
	public void refreshName(String userName) {
		User user = SecretChatApplication.sUser;
		if (user != null) {
			if (user.getRole() == 1) {
				if ("1".equals(type)) {
					myName.setText(Html.fromHtml(userName + "\t<font color='#ff7f00'>V</font>"));
				} else {
					myName.setText(userName);
				}
			} else {
				myName.setText(userName);
			}

		}
	}

	/**
	 * Sends the opposite of the current flag. The flag itself changes only when `changeView`
	 * reloads it after the server confirms.
	 */
	private void recommend() {
		if (isRecommendFlag) {
			closeRecommend();
		} else {
			openRecommend();
		}
	}

	/**
	 * Posts `is_recommend=1`. On success it stores true under "isRecommend" and reruns
	 * `changeView`, which switches the screen to recommend mode. On failure it shows the server
	 * message and the flag stays as it was.
	 */
	private void openRecommend() {
		final RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		if (user != null) {
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			params.put("is_recommend", 1);

			params.setHttpEntityIsRepeatable(true);
			SecretChatRestClient.post("app/my/setRecommend.php", params,
					new SecretChatBaseJsonHttpResponseHandler<String, String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(JsonRet<String> jsonObject) {
							SPUtils.put(getActivity()
									.getApplicationContext(), "isRecommend",
									true);
							changeView();
						}

						@Override
						public void onFailure(JsonRet<String> jsonObject) {
							Toaster.showShort(mContext
									.getApplicationContext(), jsonObject
									.getMessage());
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
					});
		}
	}

	/**
	 * Mirrors `openRecommend` with `is_recommend=0`. On success it stores false and redraws in
	 * company mode.
	 */
	private void closeRecommend() {
		final RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		if (user != null) {
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			params.put("is_recommend", 0);

			params.setHttpEntityIsRepeatable(true);
			SecretChatRestClient.post("app/my/setRecommend.php", params,
					new SecretChatBaseJsonHttpResponseHandler<String, String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(JsonRet<String> jsonObject) {
							SPUtils.put(getActivity()
									.getApplicationContext(), "isRecommend",
									false);
							changeView();
						}

						@Override
						public void onFailure(JsonRet<String> jsonObject) {
							Toaster.showShort(mContext
									.getApplicationContext(), jsonObject
									.getMessage());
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
					});
		}
	}

	/**
	 * Sends the new name for a non-role-1 user. On success it shows the server message and updates
	 * the label, the chat nickname and the in-memory user. The local user table is not written
	 * here.
	 */
	private void updateName(final String usernameStr, final TextView view) {
		final RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		if (user != null) {
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			params.put("name", usernameStr);
			params.setHttpEntityIsRepeatable(true);
			SecretChatRestClient.post("app/info/updatePsersonName2.php", params,
					new SecretChatBaseJsonHttpResponseHandler<String, String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(JsonRet<String> jsonObject) {
							Toaster.showShort(mContext
									.getApplicationContext(), jsonObject
									.getMessage());
							view.setText(usernameStr);
							CCPAppManager.setMyNickname(usernameStr);
							SecretChatApplication.sUser.setName(usernameStr);
						}

						@Override
						public void onFailure(JsonRet<String> jsonObject) {
							Toaster.showShort(mContext.getApplicationContext(), jsonObject.getMessage());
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
					});
		}
	}

	/**
	 * Sends the new username for a role 1 user. On success it reloads the stored user by phone
	 * number, sets the username and saves it with `dao.add`, then replaces `sUser` with that
	 * stored copy so memory and database agree.
	 */
	private void updateCompanyUsername(final String usernameStr, final TextView view) {
		final RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		if (user != null) {
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			params.put("username", usernameStr);
			params.setHttpEntityIsRepeatable(true);
			SecretChatRestClient.post("app/info/updateCompanyUsername2.php", params,
					new SecretChatBaseJsonHttpResponseHandler<String, String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(JsonRet<String> jsonObject) {
							Toaster.showShort(mContext.getApplicationContext(), jsonObject.getMessage());
							view.setText(usernameStr);
							// 更新数据库信息
							UserDao dao = new UserDao(getActivity());
							User user = dao.getUserFromPhone(SecretChatApplication.sUser.getTel());
							user.setUsername(usernameStr);
							dao.add(user);
							CCPAppManager.setMyNickname(usernameStr);
							SecretChatApplication.sUser = user;
						}

						@Override
						public void onFailure(JsonRet<String> jsonObject) {
							Toaster.showShort(mContext.getApplicationContext(), jsonObject.getMessage());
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
					});
		}
	}

	/**
	 * The first of two chained requests: fetches certification data, always sending role 1, and
	 * passes the phone number and result to `getCompanyInfo`. A failure shows a fixed toast and
	 * stops the chain.
	 */
	public void getProve(final String tel) {
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel",tel);
		params.put("time",System.currentTimeMillis());
		params.put("token",user.getToken());
		params.put("role",1);
		SecretChatRestClient.post("app/info/getAuthentication.php", params, new SecretChatBaseJsonHttpResponseHandler<Upload, String>() {

			@Override
			public void onSuccess(JsonRet<Upload> jsonObject) {
				//认证信息
				getCompanyInfo(tel,jsonObject.getData());
			}

			@Override
			public void onFailure(JsonRet<String> jsonObject) {
				Toaster.toast("数据传输失败！");
			}

			@Override
			public Type getRightType() {
				return new TypeToken<JsonRet<Upload>>() {
				}.getType();
			}

			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<String>>() {
				}.getType();
			}
		});
	}

	//得到企业信息并设置
	private void getCompanyInfo(String tel, final Upload data) {
		// The second request. It fetches the profile and stores it application-wide with
		// `setInfo`, which `refreshPhoto` then reads. In recommend mode only the username is
		// shown. Otherwise the certification type from the first request sets the name, the V mark
		// and the saved prove flag.
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel",tel);
		params.put("token",user.getToken());
		params.put("time",System.currentTimeMillis());
		params.put("role",user.getRole());
		SecretChatRestClient.post("app/info/getUserInfo1.php", params, new SecretChatBaseJsonHttpResponseHandler<MyInfo, String>() {

			@Override
			public void onSuccess(JsonRet<MyInfo> jsonObject) {
				MyInfo info = jsonObject.getData();
				Log.i("fancy", " paycode服务器返回:" + info.getPaycode());
				SecretChatApplication.setInfo(info);
				Log.i("fancy", " paycode新设置之后:" + SecretChatApplication.info.getPaycode());
				final UserDao dao = new UserDao(getActivity());
				if (isRecommendFlag) { // 推荐人
					myName.setText(info.getUsername());
				} else { // 企业
					// Example: a null certtype gives "0", so the name is shown without the mark,
					// `mFlagTv` is hidden and `prove=false` is saved.
					type = data.getCerttype() == null ? "0" : data.getCerttype();
					if ("1".equals(type)) {
						myName.setText(Html.fromHtml(info.getName() + "\t<font color='#ff7f00'>V</font>"));//加认证图标
						mFlagTv.setVisibility(View.VISIBLE);
						// 更新数据库字段
						User user = dao.getUserFromPhone(SecretChatApplication.sUser.getTel());
						user.setProve(true);
						dao.add(user);
						SecretChatApplication.sUser = user;
					} else {
						myName.setText(info.getName());
						mFlagTv.setVisibility(View.GONE);
						// 更新数据库字段
						User user = dao.getUserFromPhone(SecretChatApplication.sUser.getTel());
						user.setProve(false);
						dao.add(user);
						SecretChatApplication.sUser = user;
					}
				}
				Log.i("fancy", "========获取信息更新头像=========");
				// Runs after `setInfo`, so the avatar is taken from the freshly loaded info.
				refreshPhoto();
			}

			@Override
			public void onFailure(JsonRet<String> jsonObject) {
				// Shows the server message for every failure except the one named here.
				if (jsonObject != null && jsonObject.getMessage() != null)
					if (!jsonObject.getMessage().equals("未查询到数据"))
						Toaster.toast(jsonObject.getMessage() + "");
			}

			@Override
			public Type getRightType() {
				return new TypeToken<JsonRet<MyInfo>>() {
				}.getType();
			}

			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<String>>() {
				}.getType();
			}
		});
	}


}

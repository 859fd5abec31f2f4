/*
 * Shows a company certification screen. On start it fetches the user's certification record and
 * then the profile, and it draws one of five states chosen by the certification type. Picking a
 * photo through UploadActivity moves the screen to local state "4". Save then posts the image
 * file, and after that posts the returned server path and the image type, which moves the screen
 * to state "2". The callbacks share the fields type, url, path, position, bitmap and isUpload. The
 * type field drives initStatus, and isUpload decides whether leaving asks for confirmation through
 * an AlertDialog activity.
 */
package com.example.secretchat.ui.my;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.MyInfo;
import com.example.secretchat.entity.Upload;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.chat.ui.AlertDialog;
import com.example.secretchat.ui.view.ContextMenu;
import com.example.secretchat.utils.BitmapUtils;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.CircleImageView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;

public class CompanyProveActivity extends ActionBarActivity {
	/**
	 * Request code for the ContextMenu opened from the preview. Its RESET_CODE result reopens the
	 * photo picker in onActivityResult.
	 */
	public static final int TYPE_REQUEST = 1001;
	private TextView mWarningTv, mNameTv, mCompanyTv, mFlagTv, mSaveTv;
	private LinearLayout mNextLl;
	private ImageView mProveIv;
	private CircleImageView mAvatarIv;
	/**
	 * path is the picked photo's path from UploadActivity and is reused as the save target. type
	 * is the status string that initStatus parses. url is the server-relative path of the stored
	 * certificate image.
	 */
	private String path, type, url;
	/**
	 * Index returned by UploadActivity and sent as imgtype position + 1, so index 0 is sent as 1.
	 */
	private int position;
	/**
	 * False while no proof has been sent, which makes back() and onBackPressed ask for
	 * confirmation before leaving.
	 */
	private boolean isUpload = false;
	private ProgressDialog mUploadDialog;
	private Bitmap bitmap;
	/**
	 * Request code for the exit confirmation dialog. A RESULT_OK reply finishes the activity.
	 */
	private static final int EXIT_CODE = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_prove_activity);
		initView();
		initEvent();
		// initView must run first, because the click handlers and the response callbacks all use
		// the view fields it fills.
		httpGetProve();

	}

	private void httpGetProve() {
		getProve(Utils.getUser().getTel());
	}

	/**
	 * The first of two chained requests. The Upload record it returns is handed to getCompanyInfo,
	 * so both responses are applied together in a single render.
	 */
	public void getProve(final String tel) {
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("time", System.currentTimeMillis());
		params.put("token", user.getToken());
		// Role is fixed at 1 here, while the image registration step sends the user's own role.
		params.put("role", 1);
		SecretChatRestClient.post(
				"app/info/getAuthentication.php", params,
				new SecretChatBaseJsonHttpResponseHandler<Upload, String>() {
					@Override
					public void onSuccess(JsonRet<Upload> ret) {
						getCompanyInfo(tel, ret.getData());
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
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

	/**
	 * The certificate data is kept from the first response, and the page is drawn only after the
	 * profile also arrives.
	 */
	private void getCompanyInfo(String tel, final Upload data) {
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", 1);
		SecretChatRestClient.post("app/info/getUserInfo1.php",
				params, new SecretChatBaseJsonHttpResponseHandler<MyInfo, String>() {
					@Override
					public void onSuccess(JsonRet<MyInfo> ret) {
						MyInfo info = ret.getData();
						// A null certtype becomes "0", the unverified state. type and url must be
						// set before initStatus and initData, which both read them.
						type = data.getCerttype() == null ? "0" : data.getCerttype();
						url = data.getCertimg();
						initStatus();
						initData(info);
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						if(ret!=null&&ret.getMessage()!=null)
						Toaster.toast(ret.getMessage());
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

	private void initStatus() {
		// Integer.parseInt throws on a non-numeric type. Values outside 0 to 4 match no case and
		// leave every view as it was.
		switch (Integer.parseInt(type)) {
		case 0://未认证的第一次
			mWarningTv.setVisibility(View.GONE);
			mNextLl.setVisibility(View.VISIBLE);
			mProveIv.setVisibility(View.GONE);
			mFlagTv.setText("未认证");
			mSaveTv.setVisibility(View.GONE);
			isUpload = false;
			break;
		case 1://认证通过
			mWarningTv.setVisibility(View.GONE);
			mNextLl.setVisibility(View.GONE);
			mProveIv.setVisibility(View.VISIBLE);
			// A null url only skips loading the image; the image view is still made visible.
			if (url != null) {
				ImageLoader.getInstance().displayImage(SecretChatRestClient.getBaseUrl()
						+ url, mProveIv, AppConstants.cacheImage());
			}
			mFlagTv.setText("已认证");
			mSaveTv.setVisibility(View.GONE);
			isUpload = true;
			break;
		case 2://审核中
			mWarningTv.setVisibility(View.GONE);
			mNextLl.setVisibility(View.GONE);
			mProveIv.setVisibility(View.VISIBLE);
			if (url != null) {
				ImageLoader.getInstance().displayImage(SecretChatRestClient.getBaseUrl()
						+ url, mProveIv, AppConstants.cacheImage());
			}
			mFlagTv.setText("审核中");
			mSaveTv.setVisibility(View.GONE);
			isUpload = true;
			break;
		case 3://已经通知证明存在问题
			mWarningTv.setVisibility(View.VISIBLE);
			mNextLl.setVisibility(View.VISIBLE);
			mProveIv.setVisibility(View.GONE);
			mFlagTv.setText("未认证");
			mSaveTv.setVisibility(View.GONE);
			isUpload = false;
			break;
		// This state is set only in onActivityResult after a photo is picked. It shows the local
		// preview and the save button, and tapping the preview lets the user pick again.
		case 4:// 认证错误,重新选择的照片
			mWarningTv.setVisibility(View.GONE);
			mNextLl.setVisibility(View.GONE);
			mProveIv.setVisibility(View.VISIBLE);
			mFlagTv.setText("未认证");
			mSaveTv.setVisibility(View.VISIBLE);
			isUpload = false;
			break;
		}
	}

	private void initData(MyInfo info) {
		mNameTv.setText(info.getUsername());
		// Only type "1" adds an orange "V" after the company name, rendered through Html.fromHtml.
		if ("1".equals(type)) {
			mCompanyTv.setText(Html.fromHtml(info.getName()
					+ "\t<font color='#ff7f00'>V</font>"));
		} else {
			mCompanyTv.setText(info.getName());
		}
		// The logo URL is built as base URL + "app" + logo, unlike the certificate, whose URL is
		// base URL + url.
		ImageLoader.getInstance().displayImage(
				SecretChatRestClient.getBaseUrl() + "app" + info.getLogo(), mAvatarIv,
				AppConstants.cacheImage());

	}

	private void initEvent() {
		mNextLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CompanyProveActivity.this,
						UploadActivity.class);
				startActivityForResult(intent, UploadActivity.UPLOAD);

			}
		});
		mProveIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the preview only does something in state "4", where it opens ContextMenu
				// in reset mode.
				if ("4".equals(type)) {
					Intent intent = new Intent(CompanyProveActivity.this,ContextMenu.class);
					intent.putExtra("type", ContextMenu.TYPE_RESET);
					startActivityForResult(intent, TYPE_REQUEST);
				}
			}
		});
		mSaveTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the bitmap and path kept from the last pick. The name is built from a
				// timestamp, but uploadImage drops it when path already ends in an image
				// extension.
				uploadImage(bitmap, path, System.currentTimeMillis() + ".jpg");
			}
		});
	}

	private void initView() {
		mWarningTv = (TextView) findViewById(R.id.warning);
		mNextLl = (LinearLayout) findViewById(R.id.upload);
		mProveIv = (ImageView) findViewById(R.id.imageView);
		mAvatarIv = (CircleImageView) findViewById(R.id.avatar);
		mNameTv = (TextView) findViewById(R.id.name);
		mCompanyTv = (TextView) findViewById(R.id.company);
		mFlagTv = (TextView) findViewById(R.id.flag);
		mSaveTv = (TextView) findViewById(R.id.save);
		FontUtils.setTextFont(CompanyProveActivity.this, mWarningTv, mNameTv,
				mCompanyTv, mFlagTv, mSaveTv,
				(TextView) findViewById(com.afun.zxinglib.R.id.title),
				(TextView) findViewById(R.id.desc_1),
				(TextView) findViewById(R.id.desc_2),
				(TextView) findViewById(R.id.desc_3),
				(TextView) findViewById(R.id.desc_4),
				(TextView) findViewById(R.id.desc_5),
				(TextView) findViewById(R.id.desc_6));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies reach the switch. The ContextMenu's RESET_CODE is handled in the
		// else branch below.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UploadActivity.UPLOAD: // 添加新证明
				// Reads the picked path and index, and keeps a scaled-down bitmap for the preview
				// and for the later save.
				path = data.getExtras().getString("path");
				position = data.getIntExtra("position", 0);
				bitmap = BitmapUtils
						.getSmallBitmap(path);
				mProveIv.setImageBitmap(bitmap);
				// Switching to "4" makes initStatus show the preview and the save button and clear
				// isUpload.
				type = "4";
				initStatus();
				isUpload = false;
				break;
			// The confirmation dialog replied RESULT_OK, meaning the user chose to leave without
			// sending proof.
			case EXIT_CODE:
				this.finish();
				break;
			}

		} else if (requestCode == TYPE_REQUEST
				&& resultCode == ContextMenu.RESET_CODE) {
			Intent intent = new Intent(this, UploadActivity.class);
			startActivityForResult(intent, UploadActivity.UPLOAD);
		}
	}

	/**
	 * Uses the same exit rule as onBackPressed. While nothing is sent it opens a confirm dialog,
	 * whose EXIT_CODE result finishes the activity; otherwise it finishes at once.
	 */
	public void back(View v) {
		if (!isUpload) {
			Intent intent = new Intent(this, AlertDialog.class);
			intent.putExtra("msg", "尚未提交证明，确定退出吗？");
			intent.putExtra("cancel", true);
			intent.putExtra("titleIsCancel", true);
			startActivityForResult(intent, EXIT_CODE);
		} else {
			this.finish();
		}

	}

	@Override
	public void onBackPressed() {
		if (!isUpload) {
			Intent intent = new Intent(this, AlertDialog.class);
			intent.putExtra("msg", "尚未提交证明，确定退出吗？");
			intent.putExtra("cancel", true);
			intent.putExtra("titleIsCancel", true);
			startActivityForResult(intent, EXIT_CODE);
		} else {
			super.onBackPressed();
		}

	}

	private void dismissDialog() {
		if (mUploadDialog != null && mUploadDialog.isShowing())
			mUploadDialog.dismiss();
	}

	/**
	 * Builds a new ProgressDialog on each call. Back can cancel it, but touching outside cannot.
	 */
	private void showDialog() {
		mUploadDialog = new ProgressDialog(this);
		mUploadDialog.setMessage("正在上传图片...");
		mUploadDialog.setCanceledOnTouchOutside(false);
		mUploadDialog.setCancelable(true);
		mUploadDialog.show();
	}

	/**
	 * The first step of the save. If dirpath already ends in .png, .jpg or .jpeg (any case), name
	 * is cleared and the file is dirpath itself. For example, "/a/b.JPG" is used as it is, while
	 * "/a/dir/" with "123.jpg" becomes "/a/dir/123.jpg".
	 */
	private void uploadImage(Bitmap bitmap, String dirpath, String name) {
		if (dirpath.toLowerCase().endsWith(".png")
				|| dirpath.toLowerCase().endsWith(".jpg")
				|| dirpath.toLowerCase().endsWith(".jpeg"))
			name = "";
		RequestParams params = new RequestParams();
		User user = Utils.getUser();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		try {
			Utils.saveBitmapToFileJPG(bitmap, dirpath, name);
			File file = new File(dirpath + name);
			// The file part is always labelled image/jpeg, because the bitmap is written as JPEG
			// whatever the extension.
			params.put("file", file, "image/jpeg", file.getName());
		} catch (FileNotFoundException e1) {
		}
		// A repeatable entity lets the HTTP client resend the multipart body if it retries the
		// request.
		params.setHttpEntityIsRepeatable(true);
		SecretChatRestClient.post("app/upload/upload.pic2.php",
				params, new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog opens when the request starts. It is closed on
						// failure here, or by the second request's callbacks.
						showDialog();
					}

					@Override
					public void onSuccess(JsonRet<String> ret) {
						// The returned data is the stored image's server path, which the second
						// step registers as the certification image.
						uploadImage(ret.getData());
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.toast(ret.getMessage());
						CompanyProveActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								dismissDialog();
							}
						});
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

	/**
	 * The second step of the save. It registers the uploaded path as the certificate, with imgtype
	 * position + 1 and the user's role.
	 */
	private void uploadImage(String url) {
		RequestParams params = new RequestParams();
		User user = Utils.getUser();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("imgtype", position + 1);
		params.put("image", url);
		SecretChatRestClient.post("app/info/addImageAuthentication.php",
				params, new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@Override
					public void onSuccess(JsonRet<String> ret) {
						CompanyProveActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								dismissDialog();
							}
						});
						// On success the screen goes to state "2" (under review), and isUpload
						// becomes true, so leaving no longer asks for confirmation.
						Toaster.showShort(CompanyProveActivity.this, "上传成功");
						isUpload = true;
						type = "2";
						initStatus();
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.showShort(CompanyProveActivity.this, ret.getMessage());
						CompanyProveActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								dismissDialog();
							}
						});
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

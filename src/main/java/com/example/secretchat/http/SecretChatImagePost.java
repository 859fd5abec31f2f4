/*
 * Uploads one image file as a multipart POST and reports the outcome to a PostImageListener.
 * Constructors choose the file and a MIME type, which defaults to image/png; the Bitmap
 * constructors write the bitmap to disk first. setListener and the optional dialog setters are
 * chained before run or post. The response handler parses the reply JSON and keeps its message and
 * data URL. It then posts onSuccess for code 0 and onFailure otherwise.
 */
package com.example.secretchat.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;

import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.User;
import com.example.secretchat.utils.Utils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

public class SecretChatImagePost {

	private File file = null;

	private String fileType;

	private PostImageListener mListener;
	
	private ProgressDialog dialog = null;

	public SecretChatImagePost(File file) {
		this.file = file;
		this.fileType = "image/png";
	}

	public SecretChatImagePost(File file, String fileType) {
		this.file = file;
		this.fileType = fileType;
	}

	public SecretChatImagePost(Bitmap bitmap,String name){
		String fileDir = AppConstants.Config.BASE_FILE_PATH;
		// The path is plain concatenation: dir "/a/" with name "b.png" gives /a/b.png, but "/a"
		// gives /ab.png.
		Utils.saveBitmapToFile(bitmap, fileDir, name);
		file = new File(fileDir+name);
		this.fileType = "image/png";
	}
	
	public SecretChatImagePost(Bitmap bitmap,String fileDir ,String name){
		Utils.saveBitmapToFile(bitmap, fileDir, name);
		file = new File(fileDir+name);
		this.fileType = "image/png";
	}
	
	public SecretChatImagePost(String fileStrPath) {
		file = new File(fileStrPath);
		this.fileType = "image/png";
	}

	public SecretChatImagePost(String fileStrPath, String fileType) {
		file = new File(fileStrPath);
		this.fileType = fileType;
	}

	public SecretChatImagePost setListener(PostImageListener postImageListener) {
		mListener = postImageListener;
		return this;
	}
	
	
	public static boolean isFrist = true;
	/**
	 * Needs a logged-in SecretChatApplication.sUser and a listener set beforehand, because the
	 * error paths call mListener without a null check.
	 */
	public void run() {
		RequestParams params = new RequestParams();
	
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());// 电话
		params.put("token", user.getToken());// 校验码
		params.put("time", System.currentTimeMillis());// 时间戳
		try {
			params.put("file", file, fileType, file.getName());
		} catch (FileNotFoundException e) {
			mListener.onError(""+e);
			return;
		}
		// A repeatable entity can be written again if the client retries the request.
		params.setHttpEntityIsRepeatable(true);
	
		SecretChatRestClient.post("app/upload/upload.pic.php", params,
				new BaseJsonHttpResponseHandler<String>() {
					// Filled in by parseResponse and read later by the posted listener callbacks.
					String msg = "";
					String url = "";

					@Override
					public void onStart() {
						super.onStart();
						if (mListener != null) {
							mListener.onStart();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, String errorResponse) {
						Log.e("11", String.valueOf(rawJsonData));
						mListener.onError("" + throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							String response) {
						// Only logs; the listener's success path is driven from parseResponse.
						Log.e("11", String.valueOf(response));
					}

					@Override
					protected String parseResponse(String rawJsonData,
							boolean isFailure) {
						// the uploaded file reference is cleared before the callbacks run
						File postedFile = file;
						// Starts at -1 so a reply without a "code" field is reported through
						// onFailure.
						int code = -1;
						try {
							JSONObject obj = new JSONObject(rawJsonData);
							if (obj.has("code"))
								code = obj.getInt("code");
							if (obj.has("message"))
								msg = obj.getString("message");
							if (obj.has("data"))
								url = obj.getString("data");
						} catch (final Exception e) {
							postRunnable(new Runnable() {
								@Override
								public void run() {
									mListener.onError("" + e);
								}
							});
							// After a JSON error only onError is posted; returning here still runs
							// the finally block.
							return rawJsonData;
						} finally {
							// Runs on every path, so each instance uploads once: a second run
							// would fail at file.getName().
							file = null;
						}
						// the listener runs on the thread that posted, whose looper keeps running
						if (code ==0 ) {
							postRunnable(new Runnable() {
								@Override
								public void run() {
									mListener.onSuccess(url,msg);
								}
							});
						} else {
							Log.e("haha","haha"+postedFile.length());
							postRunnable(new Runnable() {
								@Override
								public void run() {
									mListener.onFailure(msg);
								}
							});
						}
						return rawJsonData;
					}
				});
	}

	public void post(){
		run();
	}

	/**
	 * run never shows or hides the dialog; callers do it, and both methods do nothing when no
	 * dialog was set.
	 */
	public void OnDialogShow(){
		if(dialog!=null){
			dialog.show();
		}
	}

	public void onDialogDismiss(){
		if(dialog!=null){
			dialog.dismiss();
		}
	}

	public SecretChatImagePost setProgressDialog(ProgressDialog dialog){
		this.dialog = dialog;
		return this;
	}

	public SecretChatImagePost setProgressDialog(Activity mContext,String message){
		// The dialog is only created here, not shown; OnDialogShow displays it.
		dialog = new ProgressDialog(mContext);
		dialog.setMessage(message);
		return this;
	}
}

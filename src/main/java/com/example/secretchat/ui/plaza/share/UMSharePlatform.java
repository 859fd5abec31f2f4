/*
 * Opens a WeChat share for a job, attaching the job's saved image file when it exists. On success
 * it sends two package-restricted broadcasts that carry the job. shareAll passes the work to the
 * UI thread; when it is called from a background thread that has its own Looper, it then quits
 * that Looper.
 */
package com.example.secretchat.ui.plaza.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.Job;
import com.example.secretchat.utils.Toaster;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * 友盟分享：分享生成好的简历图片（保存在AppConstants.Config.BASE_FILE_PATH下，文件名为简历id.jpg），
 * 分享成功后发送广播ACTION_INFO_SHARE和ACTION_PLAZA_SHARE刷新分享数。
 */
public class UMSharePlatform {

	private Activity mActivity;

	public UMSharePlatform(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * 打开分享面板
	 * 
	 * @param job 要分享的简历
	 * @param type 分享类型，见MainActivity.GOAWAY_SHARE_TYPE等
	 * @param view 触发分享的控件
	 */
	public void shareAll(final Job job, int type, View view) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				share(job);
			}
		});
		// 在子线程中调用时，调用方随后会进入Looper.loop()，分享已交给主线程，让该线程的循环直接结束
		Looper looper = Looper.myLooper();
		// The main Looper is never quit, and a thread without a Looper is left alone; quitSafely
		// still handles messages that are already due.
		if (looper != null && looper != Looper.getMainLooper()) {
			looper.quitSafely();
		}
	}

	private void share(final Job job) {
		// The path is the base file path plus the job id and ".jpg"; when no such file exists, the
		// share is sent with the title and text only.
		File file = new File(AppConstants.Config.BASE_FILE_PATH + job.getId() + ".jpg");
		ShareAction action = new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN)
				.withTitle("简历分享").withText(job.getResume_code() + " " + job.getJob());
		if (file.exists()) {
			action.withMedia(new UMImage(mActivity, file));
		}
		action.setCallback(new UMShareListener() {

			@Override
			public void onResult(SHARE_MEDIA platform) {
				sendShareBroadcast("ACTION_INFO_SHARE", job);
				sendShareBroadcast("ACTION_PLAZA_SHARE", job);
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Toaster.toast("分享失败");
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toaster.toast("分享取消");
			}
		}).open();
	}

	private void sendShareBroadcast(String action, Job job) {
		Intent intent = new Intent(action);
		// Restricting the intent to this app's package keeps the job extra away from other apps'
		// receivers.
		intent.setPackage(mActivity.getPackageName());
		intent.putExtra("job", job);
		mActivity.sendBroadcast(intent);
	}
}

/*
 * Keeps at most one progress dialog in a static field. Showing a new one first dismisses and
 * clears the previous one, and both close methods do the same dismissal.
 */
package com.example.secretchat.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框：同一时间只显示一个
 */
public class DialogTools {

	private static ProgressDialog mWaittingDialog;

	/**
	 * 显示等待对话框
	 */
	public static void showWaittingDialog(Context context) {
		dismissDialog();
		mWaittingDialog = new ProgressDialog(context);
		mWaittingDialog.setMessage("请稍候...");
		mWaittingDialog.setCanceledOnTouchOutside(false);
		mWaittingDialog.show();
	}

	/**
	 * 关闭等待对话框
	 */
	public static void dismissDialog() {
		if (mWaittingDialog != null) {
			if (mWaittingDialog.isShowing()) {
				mWaittingDialog.dismiss();
			}
			// Clearing the field drops the reference to the dialog and to the context it was built
			// with.
			mWaittingDialog = null;
		}
	}

	/**
	 * 关闭等待对话框
	 */
	public static void closeWaittingDialog() {
		dismissDialog();
	}
}

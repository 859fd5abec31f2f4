/*
 * Checks whether external storage is mounted and names one fixed temporary photo file at its root;
 * every call gives the same path, so a later photo written there replaces the earlier one.
 */
package com.example.secretchat.utils;

import android.os.Environment;

import java.io.File;

/**
 * SD卡工具类
 */
public class SDCardUtils {

	private static final String TEMP_FILE_NAME = "secretchat_temp.jpg";

	/**
	 * SD卡是否可用
	 */
	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 拍照用的临时文件，每次调用都返回同一个文件
	 */
	public static File getTempFile() {
		File dir = Environment.getExternalStorageDirectory();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, TEMP_FILE_NAME);
	}
}

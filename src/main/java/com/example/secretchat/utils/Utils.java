/*
 * Groups independent helpers for the app's screens: account lookups that read
 * SecretChatApplication's static user, view and system-service tasks, Picasso image scaling, and
 * writing bitmaps to files. They share no state except the compiled email pattern, and each takes
 * what it needs as arguments.
 */
package com.example.secretchat.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.User;
import com.example.secretchat.ui.SecretChatBigDialog;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class Utils {

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * 当前登录的用户
	 */
	public static User getUser() {
		return SecretChatApplication.sUser;
	}

	/**
	 * 当前登录用户的角色：1 企业，0 个人
	 */
	public static int getRole() {
		// Requires a logged-in user: with sUser null, getUser() returns null and this call throws
		// NullPointerException.
		return getUser().getRole();
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view only supplies the window token, so any view in the same window works, not just
		// the focused field.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 格式化时间
	 * 
	 * @param millis
	 *            毫秒数
	 * @param pattern
	 *            格式，如 "yyyy-MM-dd"
	 */
	public static String getDate(String millis, String pattern) {
		// millis is a decimal string of milliseconds since the epoch, formatted in the default
		// locale and time zone; a non-numeric string throws NumberFormatException.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(new Date(Long.parseLong(millis)));
	}

	/**
	 * 复制文字到剪贴板
	 */
	public static void copy(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has no label and replaces whatever the clipboard held.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * Picasso变换：按目标宽度等比缩放
	 */
	public static Transformation getTransformation(final int targetWidth) {
		return new Transformation() {

			@Override
			public Bitmap transform(Bitmap source) {
				// Guards the aspect ratio against a zero width; such a bitmap is returned
				// unchanged.
				if (source.getWidth() == 0) {
					return source;
				}
				double aspectRatio = (double) source.getHeight()
						/ (double) source.getWidth();
				// Height keeps the aspect ratio and is truncated, e.g. a 400x300 source at width
				// 200 gives ratio 0.75 and height 150.
				int targetHeight = (int) (targetWidth * aspectRatio);
				Bitmap result = Bitmap.createScaledBitmap(source, targetWidth,
						targetHeight, false);
				// Picasso expects a transformation to recycle its input when it returns a new
				// bitmap; createScaledBitmap can return the source itself when the size is
				// unchanged, and that one must stay alive.
				if (result != source) {
					source.recycle();
				}
				return result;
			}

			@Override
			public String key() {
				// Picasso caches results by this key, so each target width is cached separately,
				// e.g. "width200".
				return "width" + targetWidth;
			}
		};
	}

	/**
	 * 版本信息
	 * 
	 * @return first 版本名, second 版本号
	 */
	public static Pair<String, Integer> getVersionInfo(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return new Pair<String, Integer>(info.versionName,
					info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A failed package lookup gives an empty name and code 0 instead of an exception.
			return new Pair<String, Integer>("", 0);
		}
	}

	/**
	 * 是否是邮箱地址
	 */
	public static boolean isEmail(String email) {
		// null is treated as not an email rather than passed to the matcher.
		if (email == null) {
			return false;
		}
		return EMAIL_PATTERN.matcher(email).matches();
	}

	/**
	 * 保存图片到应用目录
	 */
	public static File saveBitmapToFile(Bitmap bitmap, String name) {
		// Writes a JPEG into the app's base file path.
		return saveBitmap(bitmap, AppConstants.Config.BASE_FILE_PATH, name,
				CompressFormat.JPEG);
	}

	/**
	 * 保存PNG图片到 dir + name
	 */
	public static File saveBitmapToFile(Bitmap bitmap, String dir, String name) {
		// Unlike the two-argument overload, which writes JPEG into the base path, this one writes
		// PNG into the given directory.
		return saveBitmap(bitmap, dir, name, CompressFormat.PNG);
	}

	/**
	 * 保存JPG图片到 dir + name
	 */
	public static File saveBitmapToFileJPG(Bitmap bitmap, String dir,
			String name) {
		return saveBitmap(bitmap, dir, name, CompressFormat.JPEG);
	}

	private static File saveBitmap(Bitmap bitmap, String dir, String name,
			CompressFormat format) {
		// dir and name are joined as text, so dir must end with a separator: "/data/x/" + "a.png"
		// is "/data/x/a.png", but "/data/x" gives "/data/xa.png".
		File file = new File(dir + name);
		File parent = file.getParentFile();
		// Creates missing parent directories so opening the stream can succeed.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG quality; PNG is lossless and ignores the value.
			bitmap.compress(format, 100, out);
			out.flush();
		} catch (IOException e) {
			// Write errors are only printed, and the File is returned either way.
			e.printStackTrace();
		} finally {
			// The stream is closed in finally, also after a failed write.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * 弹出大输入框显示文字（如联系方式），可以选择复制
	 */
	public static void showEditTextBigDialog(Context context, String text) {
		SecretChatBigDialog dialog = new SecretChatBigDialog(context);
		dialog.setMessage(text);
		// Passes View.GONE to hide the negative button before the dialog is shown.
		dialog.setNegativeButtonVisable(View.GONE);
		dialog.show();
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		// Delegates the conversion to DensityUtils.
		return DensityUtils.dip2px(context, dpValue);
	}
}

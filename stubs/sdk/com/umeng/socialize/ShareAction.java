/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: there is no
 * share service behind it, so a share is handed to the system's share sheet (ACTION_SEND).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Builds one share (title, text, target address, image) and sends it with {@link #share()} or
 * {@link #open()}. The text carries the title, the text and the addresses; an image file or bitmap
 * goes as the shared stream. The callback hears onResult once the share sheet is started and
 * onError when it cannot be.
 */
public class ShareAction {

	private Activity activity;
	private SHARE_MEDIA platform;
	private String title;
	private String text;
	private String targetUrl;
	private UMImage image;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		this.image = image;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Shares to the platform set; the share sheet lets the user pick where.
	 */
	public void share() {
		Intent send = new Intent(Intent.ACTION_SEND);
		StringBuilder content = new StringBuilder();
		append(content, title);
		append(content, text);
		append(content, targetUrl);
		File imageFile = null;
		try {
			if (image != null) {
				if (image.getFile() != null) {
					imageFile = image.getFile();
				} else if (image.getBitmap() != null) {
					imageFile = saveBitmap(image.getBitmap());
				} else {
					append(content, image.getUrl());
				}
			}
		} catch (IOException e) {
			if (callback != null) {
				callback.onError(platform, e);
			}
			return;
		}
		if (imageFile != null) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
		} else {
			send.setType("text/plain");
		}
		if (!TextUtils.isEmpty(title)) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		send.putExtra(Intent.EXTRA_TEXT, content.toString());
		Intent chooser = Intent.createChooser(send, title);
		try {
			activity.startActivity(chooser);
		} catch (RuntimeException e) {
			if (callback != null) {
				callback.onError(platform, e);
			}
			return;
		}
		if (callback != null) {
			callback.onResult(platform);
		}
	}

	/**
	 * Opens the share board: the system's share sheet, where the user picks the platform.
	 */
	public void open() {
		share();
	}

	private static void append(StringBuilder content, String part) {
		if (TextUtils.isEmpty(part)) {
			return;
		}
		if (content.length() > 0) {
			content.append('\n');
		}
		content.append(part);
	}

	/**
	 * 将要分享的图片存为文件
	 */
	private File saveBitmap(Bitmap bitmap) throws IOException {
		File dir = activity.getExternalCacheDir();
		if (dir == null) {
			dir = activity.getCacheDir();
		}
		File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}

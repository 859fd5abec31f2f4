/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: an image to
 * share, given by its address, a file or a bitmap.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * An image to share. Exactly one of its address, file or bitmap is set.
 */
public class UMImage {

	private Context context;
	private String url;
	private File file;
	private Bitmap bitmap;

	public UMImage(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public UMImage(Context context, File file) {
		this.context = context;
		this.file = file;
	}

	public UMImage(Context context, Bitmap bitmap) {
		this.context = context;
		this.bitmap = bitmap;
	}

	public Context getContext() {
		return context;
	}

	public String getUrl() {
		return url;
	}

	public File getFile() {
		return file;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}

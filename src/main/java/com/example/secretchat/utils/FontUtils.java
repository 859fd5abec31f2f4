/*
 * Applies one shared light sans-serif typeface to text views while keeping each view's own bold or
 * italic style.
 */
package com.example.secretchat.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 字体工具类：为文字控件设置应用字体
 */
public class FontUtils {

	private static Typeface mTypeface;

	private static Typeface getTypeface() {
		// Created on first use and cached in the static field, so every later call hands out the
		// same Typeface instance.
		if (mTypeface == null) {
			mTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
		}
		return mTypeface;
	}

	/**
	 * 设置应用字体，保留控件原有的粗体/斜体样式
	 */
	public static void setTextFont(Context context, TextView... views) {
		Typeface typeface = getTypeface();
		for (TextView view : views) {
			Typeface old = view.getTypeface();
			// A view with no typeface gets NORMAL; otherwise its current style is passed along, so
			// a bold view stays bold.
			view.setTypeface(typeface, old == null ? Typeface.NORMAL : old.getStyle());
		}
	}
}

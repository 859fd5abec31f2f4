/*
 * Converts dp to pixels by density, adding 0.5 before truncating to round: 3 dp at density 1.5
 * gives 5 px.
 */
package com.example.secretchat.utils;

import android.content.Context;

/**
 * 单位转换工具类
 */
public class DensityUtils {

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}

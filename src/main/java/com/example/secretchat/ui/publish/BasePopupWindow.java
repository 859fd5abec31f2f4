/*
 * A focusable PopupWindow base that closes when touched outside, with lookups into its own content
 * view and a dp-to-pixel helper.
 */
package com.example.secretchat.ui.publish;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口基类：可获得焦点，点击窗口外部时关闭
 */
public class BasePopupWindow extends PopupWindow {

	protected Context mContext;

	public BasePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height, true);
		mContext = contentView.getContext();
		// 设置背景后点击外部区域才能关闭窗口
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	/**
	 * 在内容布局中查找控件
	 */
	public View findViewById(int id) {
		// Searches only the popup's content view, not the hosting activity.
		return getContentView().findViewById(id);
	}

	/**
	 * dp转px
	 */
	public static int dpToPx(Context context, int dp) {
		// applyDimension multiplies by the display density and the cast truncates, so 10 dp at
		// density 1.5 gives 15 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}

/*
 * Works as FlowLayout but keeps any MarginLayoutParams a tag is added with.
 */
package com.example.secretchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 标签布局：标签依次排列，放不下时换行。添加标签时可以使用带外边距的布局参数
 * （如 LinearLayout.LayoutParams）。
 */
public class TagLayout extends FlowLayout {

	public TagLayout(Context context) {
		super(context);
	}

	public TagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Accepting every MarginLayoutParams means such params, e.g. LinearLayout.LayoutParams,
		// are used as given instead of converted; other params are still converted by FlowLayout.
		return p instanceof MarginLayoutParams;
	}
}

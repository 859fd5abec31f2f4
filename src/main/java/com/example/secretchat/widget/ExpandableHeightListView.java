/*
 * Lets a ListView, when expanded, take the full height of all its rows so it can sit inside a
 * scrolling parent.
 */
package com.example.secretchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可以在ScrollView中完整展开的ListView
 */
public class ExpandableHeightListView extends ListView {

	/**
	 * Off by default; setExpanded does not request a layout, so a change takes effect on the next
	 * measure pass.
	 */
	private boolean expanded = false;

	public ExpandableHeightListView(Context context) {
		super(context);
	}

	public ExpandableHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isExpanded()) {
			// 以最大高度测量，使所有行都显示出来
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			// Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec, whose top two
			// bits hold the mode; AT_MOST lets the list measure all its rows.
			super.onMeasure(widthMeasureSpec, expandSpec);
			// Storing the measured height in the layout params keeps later layouts at full height;
			// layout params must already be set.
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}

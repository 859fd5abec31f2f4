/*
 * Places children left to right and starts a new line when the next child would pass the right
 * padding edge. onMeasure and onLayout walk the children with the same wrapping rule: measuring
 * sums line widths and heights to size the layout, and layout assigns each child's position.
 * Children marked GONE are skipped, and margins come from MarginLayoutParams, which the
 * layout-params overrides give every child.
 */
package com.example.secretchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件从左到右排列，一行放不下时换行
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// Space available for one line inside the horizontal padding.
		int maxLineWidth = widthSize - getPaddingLeft() - getPaddingRight();
		// With an UNSPECIFIED width there is no limit, so every child stays on one line.
		boolean unlimited = widthMode == MeasureSpec.UNSPECIFIED;

		int lineWidth = 0;
		int lineHeight = 0;
		int width = 0;
		int height = 0;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0,
					heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child
					.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin
					+ lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin
					+ lp.bottomMargin;
			// Wraps only when the line already holds a child, so a child wider than the line gets
			// a line of its own. Example: line width 300 and children 120, 120 and 120 wide with
			// margins; 240 fits, the third would make 360, so it opens line two, giving width 240
			// and the height of both lines.
			if (!unlimited && lineWidth > 0
					&& lineWidth + childWidth > maxLineWidth) {
				// 换行
				width = Math.max(width, lineWidth);
				height += lineHeight;
				lineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
		}
		// Closes the last line, which the loop never wraps.
		width = Math.max(width, lineWidth);
		height += lineHeight;

		width += getPaddingLeft() + getPaddingRight();
		height += getPaddingTop() + getPaddingBottom();

		// EXACTLY keeps the given width, AT_MOST caps the content width at it and UNSPECIFIED uses
		// the content width; height is the given size only for EXACTLY and the content height
		// otherwise, even under AT_MOST.
		setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize
				: (unlimited ? width : Math.min(width, widthSize)),
				heightMode == MeasureSpec.EXACTLY ? heightSize : height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Right edge relative to this view's own left, since child positions are local.
		int maxRight = r - l - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child
					.getLayoutParams();
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// Same rule as in onMeasure: a child that does not fit moves to a new line unless it
			// is the first on its line.
			if (left > getPaddingLeft()
					&& left + lp.leftMargin + childWidth + lp.rightMargin > maxRight) {
				// 换行
				left = getPaddingLeft();
				top += lineHeight;
				lineHeight = 0;
			}
			int cl = left + lp.leftMargin;
			int ct = top + lp.topMargin;
			// The margins offset the child inside its slot.
			child.layout(cl, ct, cl + childWidth, ct + childHeight);
			left += lp.leftMargin + childWidth + lp.rightMargin;
			// Line height includes vertical margins, so the next line starts below the tallest
			// slot.
			lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
					+ lp.bottomMargin);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Only this class's params pass, so ViewGroup converts any other params through
		// generateLayoutParams(ViewGroup.LayoutParams) when a child is added; that keeps the
		// MarginLayoutParams casts above valid.
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Copies margins when the source has them; plain params get zero margins.
		if (p instanceof MarginLayoutParams) {
			return new LayoutParams((MarginLayoutParams) p);
		}
		return new LayoutParams(p);
	}

	/**
	 * 流式布局的布局参数，支持外边距
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.MarginLayoutParams source) {
			super(source);
		}
	}
}

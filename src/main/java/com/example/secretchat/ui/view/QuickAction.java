/*
 * A popup menu of text entries built in code. Each added ActionItem becomes a TextView in a
 * rounded dark LinearLayout. show centres the measured menu above an anchor view, keeps it within
 * the screen width, and moves it below the anchor when there is no room above. Clicking an entry
 * reports its position and id to the listener, if one is set, and then dismisses the popup.
 */
package com.example.secretchat.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 长按弹出的操作菜单，显示在被按下的控件上方（上方放不下时显示在下方）
 */
public class QuickAction extends PopupWindow {

	/** 操作项横向排列 */
	public static final int HORIZONTAL = 0;
	/** 操作项纵向排列 */
	public static final int VERTICAL = 1;

	/** 不使用动画 */
	public static final int ANIM_NONE = 0;

	private Context mContext;
	private LinearLayout mTrack;
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	/**
	 * Any value other than ANIM_NONE selects the platform dialog animation in show.
	 */
	private int mAnimStyle = ANIM_NONE;

	/**
	 * 操作项的点击回调
	 */
	public interface OnActionItemClickListener {
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}

	public QuickAction(Context context, int orientation) {
		super(context);
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL
				: LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		// Dark grey with alpha 0xE0, which makes the menu slightly see-through.
		bg.setColor(0xE0333333);
		bg.setCornerRadius(dp(4));
		mTrack.setBackgroundDrawable(bg);
		setContentView(mTrack);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// A background drawable is needed for outside touches to dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 添加操作项
	 */
	public void addActionItem(ActionItem action) {
		actionItems.add(action);
		// Position and id are captured when the item is added, so later setActionId calls on the
		// ActionItem do not change what a click reports.
		final int pos = actionItems.size() - 1;
		final int actionId = action.getActionId();
		TextView item = new TextView(mContext);
		item.setText(action.getTitle());
		item.setTextColor(Color.WHITE);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		item.setGravity(Gravity.CENTER);
		item.setPadding(dp(14), dp(8), dp(14), dp(8));
		item.setClickable(true);
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
				// The popup closes after the callback, even when no listener is set.
				dismiss();
			}
		});
		mTrack.addView(item);
	}

	/**
	 * @return 第pos个操作项
	 */
	public ActionItem getActionItem(int pos) {
		return actionItems.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * 设置弹出动画，下一次显示时生效；ANIM_NONE为不使用动画
	 */
	public void setAnimStyle(int mAnimStyle) {
		this.mAnimStyle = mAnimStyle;
	}

	/**
	 * 在anchor上方居中显示，上方空间不够时显示在下方
	 */
	public void show(View anchor) {
		setAnimationStyle(mAnimStyle == ANIM_NONE ? 0 : android.R.style.Animation_Dialog);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Measuring with UNSPECIFIED gives the track's natural size before it is shown.
		mTrack.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = mTrack.getMeasuredWidth();
		int height = mTrack.getMeasuredHeight();
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;

		// Example: an anchor at x 100 with width 200 and a menu width of 120 gives x = 100 + 40 =
		// 140; x is then clamped to stay between 0 and the screen width.
		int x = location[0] + (anchor.getWidth() - width) / 2;
		if (x + width > screenWidth) {
			x = screenWidth - width;
		}
		if (x < 0) {
			x = 0;
		}
		// When the anchor's top minus the menu height is negative, the menu goes just below the
		// anchor's bottom edge.
		int y = location[1] - height;
		if (y < 0) {
			y = location[1] + anchor.getHeight();
		}
		showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}
}

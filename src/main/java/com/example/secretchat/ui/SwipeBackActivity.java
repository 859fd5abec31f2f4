/*
 * Base activity that treats a quick rightward fling starting near the left screen edge as a press
 * of the back key. onCreate builds a GestureDetector whose listener checks the fling.
 * dispatchTouchEvent passes each touch event to that detector before normal dispatch, and consumes
 * the event only when the fling matched. Subclasses can turn swiping off through isEnableSwipe.
 */
package com.example.secretchat.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可右滑返回的Activity基类。从屏幕左边缘向右滑动等同于按返回键；
 * 布局中的返回按钮以android:onClick="back"调用back(View)。
 */
public class SwipeBackActivity extends ActionBarActivity {

	/** 右滑须从屏幕左边这一宽度(dp)之内开始 */
	private static final int EDGE_WIDTH_DP = 40;
	/** 右滑的最小距离(dp) */
	private static final int MIN_DISTANCE_DP = 100;

	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Density converts the dp limits to pixels: at density 2.0 the edge band is 80 px and the
		// minimum distance is 200 px.
		final float density = getResources().getDisplayMetrics().density;
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						if (e1 == null || e2 == null) {
							return false;
						}
						float dx = e2.getX() - e1.getX();
						float dy = e2.getY() - e1.getY();
						if (e1.getX() < EDGE_WIDTH_DP * density
								&& dx > MIN_DISTANCE_DP * density
								&& Math.abs(dx) > Math.abs(dy) * 2) {
							onBackPressed();
							return true;
						}
						return false;
					}
				});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isEnableSwipe() && mGestureDetector != null
				&& mGestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 是否允许右滑返回，子类可关闭
	 */
	protected boolean isEnableSwipe() {
		return true;
	}

	/**
	 * 返回按钮，关闭当前页面
	 */
	public void back(View v) {
		finish();
	}
}

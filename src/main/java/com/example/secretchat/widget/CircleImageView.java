/*
 * Draws an ImageView's content clipped to the largest circle centred in the view.
 */
package com.example.secretchat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片控件
 */
public class CircleImageView extends ImageView {

	/**
	 * Reused on every draw to avoid allocating a path per frame.
	 */
	private Path mClipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Example: a 100x60 view gives radius 30 centred at (50, 30), so the parts left and right
		// of the circle are cut off.
		float radius = Math.min(width, height) / 2f;
		mClipPath.reset();
		mClipPath.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW);
		// save and restore confine the clip to this draw, so later drawing on the same canvas is
		// not clipped.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}

package com.example.secretchat.widget;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

/**
 * 占位图：一块纯色圆角底，上面写一个词（白字）。在 drawable 资源中写作
 * &lt;drawable class="com.example.secretchat.widget.WordDrawable" android:text="返回" android:color="#ff555555" /&gt;
 */
public class WordDrawable extends Drawable {

	/** 按资源id升序：text、color */
	private static final int[] ATTRS = { android.R.attr.text, android.R.attr.color };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mWord = "";
	private int mColor;
	private int mAlpha = 255;
	private float mTextSize;

	@Override
	public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) {
		TypedArray a = r.obtainAttributes(attrs, ATTRS);
		mWord = a.getString(0);
		mColor = a.getColor(1, Color.GRAY);
		a.recycle();
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, r.getDisplayMetrics());
		mPaint.setTextSize(mTextSize);
	}

	@Override
	public int getIntrinsicWidth() {
		return (int) (mPaint.measureText(mWord) + mTextSize * 0.4f);
	}

	@Override
	public int getIntrinsicHeight() {
		return (int) (mTextSize * 1.4f);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float scale = Math.min(b.width() / (float) getIntrinsicWidth(), b.height() / (float) getIntrinsicHeight());
		mPaint.setColor(mColor);
		mPaint.setAlpha(Color.alpha(mColor) * mAlpha / 255);
		canvas.drawRoundRect(new RectF(b), b.height() / 4f, b.height() / 4f, mPaint);
		mPaint.setColor(Color.WHITE);
		mPaint.setAlpha(mAlpha);
		mPaint.setTextSize(mTextSize * scale);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(mWord, b.exactCenterX(), b.exactCenterY() - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		mPaint.setTextSize(mTextSize);
	}

	@Override
	public void setAlpha(int alpha) {
		mAlpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}

/*
 * Draws a grey ring, a blue arc over it showing value out of 100, and a text in the middle, all
 * sized from the view's smaller side. Each setter stores its value and invalidates. onDraw then
 * recomputes stroke, text size and geometry on every pass.
 */
package com.solsarix.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * <p>
 * Desc:圆形进度条，进度0-100画成圆弧，文本画在中心
 * </p>
 * 
 */
public class CircleProgressView extends View {

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	/**
	 * 进度，0-100
	 */
	private int value;

	private String text = "";

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setColor(0xFF555555);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setColor(0xFF2A8BD5);
		mTextPaint.setColor(0xFFCCCCCC);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setValue(int value) {
		this.value = value;
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10;
		mRingPaint.setStrokeWidth(stroke);
		mArcPaint.setStrokeWidth(stroke);
		mTextPaint.setTextSize(size / 5);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius leaves half a stroke inside the bounds. In a 200-pixel square the stroke is
		// 20 and the radius 90, so the ring's outer edge touches the sides.
		float radius = (size - stroke) / 2;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawOval(mOval, mRingPaint);
		// 从12点方向顺时针画，如25画四分之一圆
		canvas.drawArc(mOval, -90, value * 360f / 100, false, mArcPaint);
		// Shifting the baseline by half of ascent plus descent (ascent is negative) puts the
		// text's vertical middle on the centre.
		canvas.drawText(text, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
	}
}

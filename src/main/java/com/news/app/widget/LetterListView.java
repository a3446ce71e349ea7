/*
 * Draws the 26 letters A to Z in equal-height rows down the view and maps each touch onto one of
 * those rows. onTouchEvent turns the touch's y into a row index. It calls the listener only when
 * that row differs from mChoose, the last reported row. An up or cancel resets mChoose, so the
 * next touch reports even the same letter again.
 */
package com.news.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of the letters A-Z. Touching or dragging over it reports each newly touched
 * letter to the listener.
 */
public class LetterListView extends View {

	public interface OnTouchLetterChangeListener {
		void onTouchLetterChanged(String letter);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchLetterChangeListener mListener;
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (float) getHeight() / LETTERS.length;
		mPaint.setTextSize(Math.min(cell, getWidth()) * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline sits a fifth of a row above the row's bottom. The CENTER alignment set
			// in the constructor centres each letter on x.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			return true;
		}
		// Row from y: in a 520-pixel view each row is 20 pixels, so y = 105 gives 105 / 520 * 26 =
		// 5.25, which truncates to index 5, letter F. Any index outside 0 to 25 is ignored below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (index >= 0 && index < LETTERS.length && index != mChoose) {
			mChoose = index;
			if (mListener != null)
				mListener.onTouchLetterChanged(LETTERS[index]);
		}
		return true;
	}
}

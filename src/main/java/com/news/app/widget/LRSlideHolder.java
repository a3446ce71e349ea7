package com.news.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a left menu, a right menu and the content, in that child order. Opening moves the content
 * aside by the width of the menu of the current direction: 1 shows the left menu (content moves
 * right), -1 the right menu (content moves left).
 */
public class LRSlideHolder extends FrameLayout {

	public interface OnSlideListener {
		void onSlideCompleted(boolean opened);
	}

	private int mDirection = 1;
	private boolean mOpened;
	private boolean mAllowInterceptTouch = true;
	private OnSlideListener mListener;
	private int mContentLeft;
	private float mDownX, mDownY;
	private final int mTouchSlop;

	public LRSlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDirection(int direction) {
		mDirection = direction;
		getChildAt(0).setVisibility(direction == 1 ? View.VISIBLE : View.INVISIBLE);
		getChildAt(1).setVisibility(direction == 1 ? View.INVISIBLE : View.VISIBLE);
	}

	public void setAllowInterceptTouch(boolean allow) {
		mAllowInterceptTouch = allow;
	}

	public void setOnSlideListener(OnSlideListener listener) {
		mListener = listener;
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void open() {
		slide(true);
	}

	public void close() {
		slide(false);
	}

	private void slide(boolean opened) {
		mOpened = opened;
		moveContent();
		if (mListener != null)
			mListener.onSlideCompleted(opened);
	}

	private View getContent() {
		return getChildAt(getChildCount() - 1);
	}

	private void moveContent() {
		View content = getContent();
		int offset = 0;
		if (mOpened)
			offset = mDirection == 1 ? getChildAt(0).getWidth() : -getChildAt(1).getWidth();
		content.offsetLeftAndRight(mContentLeft + offset - content.getLeft());
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mContentLeft = getContent().getLeft();
		moveContent();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mAllowInterceptTouch)
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mAllowInterceptTouch)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (isHorizontalDrag(ev)) {
				float dx = ev.getX() - mDownX;
				if (mOpened) {
					// Only a drag back towards the closed position closes.
					if (dx * mDirection < 0)
						close();
				} else {
					setDirection(dx > 0 ? 1 : -1);
					open();
				}
			}
			break;
		}
		return true;
	}

	/**
	 * A drag that started on the content and went further sideways than up or down.
	 */
	private boolean isHorizontalDrag(MotionEvent ev) {
		View content = getContent();
		float dx = Math.abs(ev.getX() - mDownX);
		return mDownX >= content.getLeft() && mDownX < content.getRight() && dx > mTouchSlop
				&& dx > Math.abs(ev.getY() - mDownY);
	}
}

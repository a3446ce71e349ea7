/*
 * Zoomable, draggable image view that places its drawable with a single Matrix. fit rebuilds that
 * matrix from scratch whenever the drawable or the size changes: it scales the image to fit inside
 * the view, centres it, then applies mScale about the view centre. Pinches and one-finger drags
 * post further scale and translation onto the same matrix. After every change, settle shifts the
 * matrix so an axis where the image overflows shows no gap and an axis where it fits stays
 * centred. A tap without movement still reaches performClick, and canScrollHorizontally lets a
 * parent pager take over only once an image edge is reached.
 */
package com.solsarix.base.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * <p>
 * Desc:可缩放图片，图片先居中适应控件，拖动平移，双指缩放，单击仍触发点击事件
 * </p>
 * 
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private final ScaleGestureDetector mScaleDetector;
	private final int mTouchSlop;

	/**
	 * 相对适应控件大小时的缩放比例
	 */
	private float mScale = 1f;
	private float mLastX;
	private float mLastY;
	/**
	 * Set once a drag passes the touch slop or a second finger lands; it stops the gesture from
	 * counting as a click on ACTION_UP.
	 */
	private boolean mMoved;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the total zoom to 1 to 4 times the fitted size, then posts only the ratio
				// to the current scale. Example: at mScale 2 with a factor of 3, the target 6
				// clamps to 4, so the matrix is scaled by 2 around the pinch focus.
				float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
				mMatrix.postScale(scale / mScale, scale / mScale, detector.getFocusX(), detector.getFocusY());
				mScale = scale;
				settle();
				return true;
			}
		});
	}

	/**
	 * 以控件中心缩放到适应大小的scale倍，图片或大小未定时在其确定后生效
	 */
	public void zoomTo(float scale) {
		mScale = scale;
		fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		Drawable d = getDrawable();
		// 父类构造时也会调用，此时宽度为0
		if (getWidth() == 0 || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// The smaller ratio makes the whole image fit. A 1000x500 image in a 400x400 view gets
		// min(0.4, 0.8) = 0.4 and becomes 400x200; the next line centres it with 100 pixels above
		// and below.
		float base = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		mMatrix.setScale(base, base);
		mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * base) / 2, (getHeight() - d.getIntrinsicHeight() * base) / 2);
		// Zoom is posted last and about the view centre, so the fitted image grows around the
		// middle.
		mMatrix.postScale(mScale, mScale, getWidth() / 2f, getHeight() / 2f);
		settle();
	}

	/**
	 * 比控件小的一边居中，比控件大的一边不留空白
	 */
	private void settle() {
		// Every caller reaches this only with a drawable present: fit checks it, and the touch
		// handler that drives drags and onScale returns early without one.
		Drawable d = getDrawable();
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Maps the drawable's own bounds through the matrix to find where it currently lies on
		// screen.
		mMatrix.mapRect(mRect);
		mMatrix.postTranslate(offset(mRect.left, mRect.right, getWidth()), offset(mRect.top, mRect.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float offset(float start, float end, int size) {
		if (end - start <= size) {
			// The image fits on this axis, so the shift moves its centre onto the view's centre. A
			// 200-wide image at left 50 in a 400 view moves by (400 - 250 - 50) / 2 = 50, landing
			// at left 100.
			return (size - end - start) / 2;
		} else if (start > 0) {
			// The image overflows but leaves a gap at the start, so the start is pulled back to 0;
			// the next branch pushes a gapped end out to the view edge.
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		// The scale detector sees every event first so it can follow pinches; the switch below
		// handles drags and taps.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mMoved = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 继续用留下的手指拖动
			int index = event.getActionIndex() == 0 ? 1 : 0;
			// Moves the anchor to the finger that stays, so the next move measures from it and the
			// image does not jump.
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mLastX;
			float dy = event.getY() - mLastY;
			// Pans only with one finger and no pinch running. Before the first pan the finger must
			// move beyond the system touch slop; after that, every move pans.
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1
					&& (mMoved || Math.hypot(dx, dy) > mTouchSlop)) {
				mMoved = true;
				mMatrix.postTranslate(dx, dy);
				settle();
				// The anchor is updated only when a pan happens, so small moves below the slop add
				// up until they cross it.
				mLastX = event.getX();
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				performClick();
			}
			break;
		default:
			break;
		}
		// Returns true for every event so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * 图片在该方向还能平移时，ViewPager把横向拖动留给本控件
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (getDrawable() == null) {
			return false;
		}
		mRect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		mMatrix.mapRect(mRect);
		// A negative direction asks whether content lies beyond the left edge. The 1-pixel
		// allowance treats an edge within a pixel of the view border as already reached.
		return direction < 0 ? mRect.left < -1 : mRect.right > getWidth() + 1;
	}
}

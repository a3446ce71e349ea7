/*
 * Subclasses the library's circle indicator only to mark it with this package's PageIndicator
 * interface; construction goes straight to the library view.
 */
package com.solsarix.base.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * <p>
 * 圆点页指示器，即ViewPagerIndicator的CirclePageIndicator
 * </p>
 * 
 */
public class CirclePageIndicator extends com.viewpagerindicator.CirclePageIndicator implements PageIndicator {

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

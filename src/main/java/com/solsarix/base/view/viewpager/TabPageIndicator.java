/*
 * Subclasses the library's tab indicator only to give it this package's PageIndicator type,
 * passing construction straight through.
 */
package com.solsarix.base.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * <p>
 * 标签页指示器，即ViewPagerIndicator的TabPageIndicator
 * </p>
 * 
 */
public class TabPageIndicator extends com.viewpagerindicator.TabPageIndicator implements PageIndicator {

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

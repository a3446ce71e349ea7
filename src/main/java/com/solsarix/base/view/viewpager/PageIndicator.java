package com.solsarix.base.view.viewpager;

import android.support.v4.view.ViewPager;

/**
 * <p>
 * 分页指示器接口
 * </p>
 * 
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
	/**
	 * 设置viewPager
	 */
	void setViewPager(ViewPager view);
	
	/**
	 * 设置viewPager
	 * @param view
	 * @param initialPosition
	 */
	void setViewPager(ViewPager view, int initialPosition);
	
	/**
	 * 设置当前项
	 * @param item
	 */
	void setCurrentItem(int item);
	
	/**
	 * 设置页面改变监听器
	 * @param listener
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	/**
	 * 通知当前数据改变
	 */
	void notifyDataSetChanged();

}

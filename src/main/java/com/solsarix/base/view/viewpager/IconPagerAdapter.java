package com.solsarix.base.view.viewpager;

/**
 * <p>
 * 图标页面适配器
 * </p>
 * 
 */
public interface IconPagerAdapter {

	/**
	 * 获得指定位置图标的资源id
	 */
	int getIconResId(int index);

	/**
	 * 得到当前图标总数（个数）
	 */
	int getCount();
}

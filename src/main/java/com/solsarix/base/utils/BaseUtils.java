/*
 * Divides pixels by scaledDensity and rounds half up: 31 px at density 2.0 gives 16 sp.
 */
package com.solsarix.base.utils;

import android.content.Context;

/**
 * <p>
 * Desc:基础工具类
 * </p>
 * 
 */
public class BaseUtils {

	/**
	 * 像素转sp，四舍五入
	 */
	public static int px2sp(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}

package com.solsarix.base.bean;

/**
 * <p>
 * Desc:分页请求接口，页码从0开始
 * </p>
 * 
 */
public interface Pageable {

	int getPageNumber();

	int getPageSize();

	/**
	 * 第一条的偏移量，即页码 x 每页条数
	 */
	int getOffset();
}

/*
 * Zero-based paging request whose page number can be moved while the size stays fixed. getOffset
 * gives the first item's index, so page 2 of size 10 starts at 20.
 */
package com.solsarix.base.bean;

/**
 * <p>
 * Desc:分页请求
 * </p>
 * 
 */
public class PageRequest implements Pageable {

	private int page;
	private final int size;

	/**
	 * @param page 页码，从0开始
	 * @param size 每页条数
	 */
	public PageRequest(int page, int size) {
		this.page = page;
		this.size = size;
	}

	@Override
	public int getPageNumber() {
		return page;
	}

	public void setPageNumber(int page) {
		this.page = page;
	}

	@Override
	public int getPageSize() {
		return size;
	}

	@Override
	public int getOffset() {
		return page * size;
	}
}

package com.solsarix.base.bean;

import java.util.List;

/**
 * <p>
 * Desc:一页数据的实现
 * </p>
 * 
 */
public class PageImpl<T> implements Page<T> {

	private final List<T> content;

	/**
	 * @param content 本页数据
	 * @param pageable 分页请求
	 * @param total 总条数
	 */
	public PageImpl(List<T> content, Pageable pageable, long total) {
		this.content = content;
	}

	@Override
	public List<T> getContent() {
		return content;
	}
}

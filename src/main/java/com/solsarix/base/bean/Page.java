package com.solsarix.base.bean;

import java.util.List;

/**
 * <p>
 * Desc:一页数据
 * </p>
 * 
 */
public interface Page<T> {

	List<T> getContent();
}

/*
 * Holds a raw response value for subclasses to parse. wrapperResult ignores null; otherwise it
 * stores the object and calls parseResult, which does nothing here and JSONResult overrides.
 */
package com.solsarix.base.http.model;

import java.io.Serializable;

/**
 * 通用模型包装类，用以封装读取的值
 */

public class ModelWrapper implements Serializable {

	private static final long serialVersionUID = 1942736663291587090L;

	/** 原始数据 */
	private Object value;

	/**
	 * 构造方法
	 */
	public ModelWrapper() {

	}

	/**
	 * 封装结果
	 * 
	 * @param obj
	 */
	public void wrapperResult(Object obj) {
		if (obj != null) {
			this.value = obj;
			this.parseResult();
		}
	}

	/**
	 * 根据需要实现结果解析
	 */
	public void parseResult() {

	}

	/**
	 * 获取原始数据
	 * 
	 * @return
	 */
	public Object getValue() {
		return value;
	}

}

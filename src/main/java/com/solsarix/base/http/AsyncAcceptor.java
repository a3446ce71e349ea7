package com.solsarix.base.http;

/**
 * HTTP异步调用的接收者，负责最终结果的来收
 * 
 * @param <Model>
 *            接收结果的类型
 */

public interface AsyncAcceptor<Model> {

	/**
	 * 客户端请求数据成功后将回调本方法
	 * 
	 * @param result
	 * 
	 */
	void onReceived(Model result) throws Exception;

	/**
	 * 捕获发送请求的过程中出现的错误
	 * 
	 * @param throwable
	 *            错误消息
	 */
	void exceptionCaught(Throwable throwable);
}

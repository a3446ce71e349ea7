package com.solsarix.external.alipay;

import android.text.TextUtils;

import com.solsarix.base.utils.StringUtils;

/**
 * <p>
 * Desc: 支付宝快捷支付订单对象
 * </p>
 * 
 */
public class AlipayOrder {
	// 商品标题
	private String subject;
	// 商品详细描述
	private String body;
	// 商户订单号
	private String orderNumber;
	// 支付金额
	private String price;
	// 服务器异步通知页面路径
	private String notifyUrl;
	// 页面跳转同步通知页面路径
	private String returnUrl;
	// 合作商户号
	private String partner;
	// 商家ID
	private String seller;

	/**
	 * 输出
	 */
	@Override
	public String toString() {
		// Builds key="value" pairs joined by "&". Null fields come out as empty strings through
		// the getters, e.g. partner "P" and seller "S" give partner="P"&seller_id="S"&...
		return StringUtils.appendString("partner=\"", getPartner(), "\"", "&seller_id=\"", getSeller(), "\"",
				"&out_trade_no=\"", getOrderNumber(), "\"", "&subject=\"", getSubject(), "\"", "&body=\"", getBody(),
				"\"", "&total_fee=\"", getPrice(), "\"", "&notify_url=\"", getNotifyUrl(), "\"",
				// 接口名称， 固定值
				"&service=\"mobile.securitypay.pay\"",
				// 支付类型， 固定值
				"&payment_type=\"1\"",
				// 参数编码， 固定值
				"&_input_charset=\"utf-8\"",
				// 设置未付款交易的超时时间，30分钟
				"&it_b_pay=\"30m\"",
				"&return_url=\"", getReturnUrl(), "\"");
	}

	/**
	 * 构造函数
	 * @param partner 合作商户号 
	 * @param seller 商家ID
	 */
	public AlipayOrder(String partner, String seller) {
		// Both values are trimmed only when read through the getters.
		this.partner = partner;
		this.seller = seller;
	}

	/**
	 * 获得商品标题
	 * @return 商品标题
	 */
	public String getSubject() {
		// The getters never return null and always trim, so toString never prints "null".
		return (subject == null ? "" : subject.trim());
	}

	/**
	 * 设置商品标题
	 * @param subject 商品标题
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * 获得商品详细描述
	 * @return 商品详细描述
	 */
	public String getBody() {
		return (body == null ? "" : body.trim());
	}

	/**
	 * 设置商品详细描述
	 * @param body 商品详细描述
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * 获得商户订单号
	 * @return 商户订单号
	 */
	public String getOrderNumber() {
		return (orderNumber == null ? "" : orderNumber.trim());
	}

	/**
	 * 设置商户订单号
	 * @param orderNumber 商户订单号
	 */
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	/**
	 * 获得支付金额
	 * @return 支付金额
	 */
	public String getPrice() {
		return (price == null ? "" : price.trim());
	}

	/**
	 * 设置支付金额
	 * @param price 支付金额
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * 获得服务器异步通知页面路径
	 * @return 服务器异步通知页面路径
	 */
	public String getNotifyUrl() {
		return (notifyUrl == null ? "" : notifyUrl.trim());
	}

	/**
	 * 设置服务器异步通知页面路径
	 * @param notifyUrl 服务器异步通知页面路径
	 */
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	/**
	 * 页面跳转同步通知页面路径
	 * @return 页面跳转同步通知页面路径
	 */
	public String getReturnUrl() {
		// Falls back to m.alipay.com when null or empty; whitespace-only input is not replaced and
		// trims to an empty string.
		return TextUtils.isEmpty(returnUrl) ? "m.alipay.com" : returnUrl.trim();
	}

	/**
	 * 页面跳转同步通知页面路径
	 * @param returnUrl 页面跳转同步通知页面路径
	 */
	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	/**
	 * 获得合作者身份ID
	 * @return 合作者身份ID
	 */
	public String getPartner() {
		return (partner == null ? "" : partner.trim());
	}

	/**
	 * 设置合作者身份ID
	 * @param partner 合作者身份ID
	 */
	public void setPartner(String partner) {
		this.partner = partner;
	}

	/**
	 * 获得商家ID
	 * @return 商家ID
	 */
	public String getSeller() {
		return (seller == null ? "" : seller.trim());
	}

	/**
	 * 设置商家ID
	 * @param seller 商家ID
	 */
	public void setSeller(String seller) {
		this.seller = seller;
	}
}

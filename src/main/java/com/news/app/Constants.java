/*
 * Shared constants: four category ids held as strings, and an article cache time of 60*60*24 =
 * 86400.
 */
package com.news.app;

public class Constants {

	public static final String CATEGORY_PIC_ID = "6";
	public static final String CATEGORY_TOPIC_ID = "18";
	public static final String CATEGORY_ORG_ID = "17";
	public static final String CATEGORY_NEWS_ID = "1";

	/**
	 * 文章缓存时间
	 */
	public static final long ARTICLE_CACHE_TIME = 60 * 60 * 24;

}

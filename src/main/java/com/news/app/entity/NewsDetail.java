/*
 * Declares an empty class with no fields or methods.
 */
package com.news.app.entity;

public class NewsDetail {

}

/*
 * Declares one generic method that turns a JSONObject into a typed object.
 */
package com.news.app.entity;

import org.json.JSONObject;

public interface JsonBean {

    public <T> T jsonTransformBean(JSONObject jsonObj);

}

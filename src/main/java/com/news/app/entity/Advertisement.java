/*
 * Holds one advertisement's image address; jsonTransformBean reads the "thumb" key with optString,
 * so a missing key gives an empty string rather than an exception.
 */
package com.news.app.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 广告
 */
public class Advertisement implements Serializable {

    private static final long serialVersionUID = -1738495627309158813L;
    // 图片地址
    private String thumb;

    public Advertisement(String thumb) {
        this.thumb = thumb;
    }

    public String getThumb() {
        return thumb;
    }

    public static Advertisement jsonTransformBean(JSONObject json) {
        return new Advertisement(json.optString("thumb"));
    }
}

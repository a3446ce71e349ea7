/*
 * Holds one air-quality reading: the AQI, the PM2.5 value and a background image address, all as
 * strings. jsonTransformBean is the only parsing path, and the constructor sets every field once,
 * since there are no setters.
 */
package com.news.app.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 空气质量
 */
public class Pm2d5 implements Serializable {

    private static final long serialVersionUID = 7604893512203917354L;
    // 空气质量指数
    private String aqi;
    // PM2.5值
    private String pm2_5;
    // 背景图地址
    private String bg2;

    public Pm2d5(String aqi, String pm2_5, String bg2) {
        this.aqi = aqi;
        this.pm2_5 = pm2_5;
        this.bg2 = bg2;
    }

    public String getAqi() {
        return aqi;
    }

    public String getPm2_5() {
        return pm2_5;
    }

    public String getBg2() {
        return bg2;
    }

    /**
     * A null object gives null; missing keys become "".
     */
    public static Pm2d5 jsonTransformBean(JSONObject json) {
        if (json == null) {
            return null;
        }
        // optString returns numbers in their text form, so numeric JSON values arrive as strings.
        return new Pm2d5(json.optString("aqi"), json.optString("pm2_5"),
                json.optString("bg2"));
    }
}

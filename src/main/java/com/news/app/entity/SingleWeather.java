/*
 * Keeps one day's forecast as text read from a JSON object. It derives an image key from the
 * climate, so a mixed forecast maps to its first condition.
 */
package com.news.app.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleWeather implements Serializable {

    private static final long serialVersionUID = 4171394485489533718L;
    // 当天
    private String week;
    // 多云/晴
    private String climate;
    // 微风
    private String wind;
    // 21-30℃
    private String temperature;
    // 多云
    private String image;

    public SingleWeather(String week, String climate, String wind,
            String temperature, String image) {
        super();
        this.week = week;
        this.climate = climate;
        this.wind = wind;
        this.temperature = temperature;
        this.image = image;
    }

    public String getWeek() {
        return week;
    }

    public String getClimate() {
        return climate;
    }

    public String getWind() {
        return wind;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getImage() {
        return image;
    }

    /**
     * Missing keys become empty strings through optString, so an absent climate also yields an
     * empty image key.
     */
    public static SingleWeather jsonTransformBean(JSONObject json)
            throws JSONException {
        String week = json.optString("week");
        String climate = json.optString("climate");
        String wind = json.optString("wind");
        String temperature = json.optString("temperature");
        String image = climate;
        // Only a '/' after the first character splits the climate. "多云/晴" gives the image "多云",
        // while "晴" or "/晴" keep the whole climate as the image.
        if (climate.indexOf("/") > 0) {
            image = climate.substring(0, climate.indexOf("/"));
        }
        SingleWeather weather = new SingleWeather(week, climate, wind,
                temperature, image);
        return weather;
    }
}

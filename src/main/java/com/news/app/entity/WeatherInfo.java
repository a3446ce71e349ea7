package com.news.app.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherInfo implements Serializable {

    private static final long serialVersionUID = 4967411494562224334L;

    private Pm2d5 pm2d5;
    // yyyyMMdd
    private String dt;
    /**
     * Starts empty so parsing can append to it directly.
     */
    private ArrayList<SingleWeather> weatherFuture = new ArrayList<>();

    public WeatherInfo() {
        super();
    }

    public Pm2d5 getPm2d5() {
        return pm2d5;
    }

    public void setPm2d5(Pm2d5 pm2d5) {
        this.pm2d5 = pm2d5;
    }

    public ArrayList<SingleWeather> getWeatherFuture() {
        return weatherFuture;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public void setWeatherFuture(ArrayList<SingleWeather> weatherFuture) {
        this.weatherFuture = weatherFuture;
    }

    /**
     * The forecasts sit under a key equal to the city argument, for example "重庆|重庆". It throws
     * JSONException when that key is absent or holds no forecast, so callers never cache or show
     * weather without today's. The array order is kept, so index 0 is the first entry.
     */
    public static WeatherInfo jsonTransformBean(String city, JSONObject jsonObj)
            throws JSONException {
        WeatherInfo weatherInfo = new WeatherInfo();
        weatherInfo.setDt(jsonObj.optString("dt"));
        Pm2d5 pm2d5 = Pm2d5.jsonTransformBean(jsonObj.optJSONObject("pm2d5"));
        weatherInfo.setPm2d5(pm2d5);
        JSONArray weatherJsonArray = jsonObj.getJSONArray(city);
        int len = weatherJsonArray.length();
        if (len == 0) {
            throw new JSONException("No forecast for " + city);
        }
        for (int i = 0; i < len; i++) {
            weatherInfo.getWeatherFuture().add(
                    SingleWeather.jsonTransformBean(weatherJsonArray
                            .getJSONObject(i)));
        }
        return weatherInfo;
    }
}

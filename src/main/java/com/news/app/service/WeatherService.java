/*
 * Serves weather forecasts and the user's chosen city, backed by CacheModule and the remote
 * weather API. Forecasts are fetched per city, parsed by WeatherInfo and cached for a day under a
 * key derived from the city's encoded name. findOne returns the first forecast entry, while
 * findWeather returns the whole record. The city list goes from memory to cache to AppConfig, and
 * the selected city falls back to DEFAULT_CITY.
 */
package com.news.app.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.news.app.api.ApiAction;
import com.news.app.core.AppConfig;
import com.news.app.core.CacheModule;
import com.news.app.entity.City;
import com.news.app.entity.SingleWeather;
import com.news.app.entity.WeatherInfo;
import com.solsarix.base.utils.ValidatorUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONObject;

@Singleton
public class WeatherService {

    private static final String CITY_LIST_CACHE_KEY = "city_list";
    private static final String CITY_CACHE_KEY = "city_single";

    /**
     * Each city's weather is kept under this key plus the city's baseEncode, with '/' (which a
     * file name cannot hold, and Base64 may) as '_'.
     */
    private static final String WEATHER_CACHE_KEY = "weather_info";

    /**
     * 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, which fits int arithmetic before it is
     * widened to long.
     */
    private static long WEATHER_CACHE_TIME = 24 * 60 * 60 * 1000;

    private static String weatherCacheKey(City city) {
        // A null baseEncode becomes "null", so every such city shares the key "weather_info_null".
        return WEATHER_CACHE_KEY + "_" + String.valueOf(city.getBaseEncode()).replace('/', '_');
    }

    @Inject
    private CacheModule cacheModule;

    @Inject
    private AppConfig appConfig;

    private ArrayList<City> citys;

    /**
     * There is no refresh flag here. Only an UnknownHostException falls back to the cache; any
     * other failure, including a parse error or a missing city key, returns null.
     */
    public SingleWeather findOne(City city) {
        SingleWeather weather;
        String cacheKey = weatherCacheKey(city);
        if (cacheModule.isCacheDataFailure(cacheKey,
                WEATHER_CACHE_TIME) || !cacheModule.isReadDataCache(cacheKey)) {
            try {
                String result = ApiAction.weather(city.getBaseEncode());
                // A null province becomes "null", which then misses the key in the response.
                String cityAllName = city.getpName() + "|" + city.getcName();
                WeatherInfo weatherInfo = WeatherInfo.jsonTransformBean(
                        cityAllName, new JSONObject(result));
                cacheModule.saveObject(weatherInfo, cacheKey);
                weather = findToday(weatherInfo);
            } catch (Exception e) {
                if (e instanceof UnknownHostException
                        && cacheModule.isReadDataCache(cacheKey)) {
                    weather = findToday((WeatherInfo) cacheModule
                            .readObject(cacheKey));
                } else {
                    e.printStackTrace();
                    weather = null;
                }
            }
        } else {
            weather = findToday((WeatherInfo) cacheModule
                    .readObject(cacheKey));
        }
        return weather;
    }

    /**
     * Uses the same fetch and fallback as findOne, but it honours isRefresh and returns the whole
     * record rather than its first entry.
     */
    public WeatherInfo findWeather(City city, boolean isRefresh) {
        WeatherInfo weather;
        String cacheKey = weatherCacheKey(city);
        if (cacheModule.isCacheDataFailure(cacheKey,
                WEATHER_CACHE_TIME)
                || !cacheModule.isReadDataCache(cacheKey)
                || isRefresh) {
            try {
                String result = ApiAction.weather(city.getBaseEncode());
                // Built the same way as in findOne, so both methods parse and cache the same reply
                // under the same key.
                String cityAllName = city.getpName() + "|" + city.getcName();
                weather = WeatherInfo.jsonTransformBean(cityAllName,
                        new JSONObject(result));
                cacheModule.saveObject(weather, cacheKey);
            } catch (Exception e) {
                if (e instanceof UnknownHostException
                        && cacheModule.isReadDataCache(cacheKey)) {
                    weather = ((WeatherInfo) cacheModule
                            .readObject(cacheKey));
                } else {
                    e.printStackTrace();
                    weather = null;
                }
            }
        } else {
            weather = ((WeatherInfo) cacheModule.readObject(cacheKey));
        }
        return weather;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<City> findAllCity() {
        ArrayList<City> citys;
        // Once set, the field answers every later call while this singleton lives, so the cached
        // or configured list is read again only while the field is null.
        if (this.citys != null) {
            citys = this.citys;
        } else if (cacheModule.isReadDataCache(CITY_LIST_CACHE_KEY)) {
            this.citys = (ArrayList<City>) cacheModule
                    .readObject(CITY_LIST_CACHE_KEY);
            citys = this.citys;
        } else {
            this.citys = appConfig.readCityList();
            // A list rejected by notEmpty is not cached, and the caller gets a new empty list. The
            // field still keeps what readCityList returned, so a non-null empty list is reused
            // without retrying.
            if (ValidatorUtils.notEmpty(this.citys)) {
                cacheModule.saveObject(this.citys, CITY_LIST_CACHE_KEY);
                citys = this.citys;
            } else {
                citys = new ArrayList<>();
            }
        }
        return citys;
    }

    public void saveCity(City city) {
        if (ValidatorUtils.isEmpty(city)) {
            // Saving an empty city stores DEFAULT_CITY instead.
            city = DEFAULT_CITY;
        }
        cacheModule.saveObject(city, CITY_CACHE_KEY);
    }

    public City getCity() {
        City city = (City) cacheModule.readObject(CITY_CACHE_KEY);
        if (ValidatorUtils.isEmpty(city)) {
            // DEFAULT_CITY is returned as the same shared instance, so changing it changes the
            // default for every later caller.
            city = DEFAULT_CITY;
        }
        return city;
    }

    /**
     * Index 0 is the first forecast entry. A record fresh from WeatherInfo.jsonTransformBean
     * always has at least one entry.
     */
    private SingleWeather findToday(WeatherInfo info) {
        return info.getWeatherFuture().get(0);
    }

    public static final City DEFAULT_CITY = new City();

    static {
        // Both province and city names are set, so the "pName|cName" key in the weather reply can
        // be found for this default city.
        DEFAULT_CITY.setBaseEncode("6YeN5bqGfOmHjeW6hg==");
        DEFAULT_CITY.setcName("重庆");
        DEFAULT_CITY.setpName("重庆");
        DEFAULT_CITY.setPy("chongqing");
    }
}

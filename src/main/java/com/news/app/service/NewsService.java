/*
 * Loads news lists and single articles from the remote API, parses each JSON item into News, and
 * stores the results in CacheModule. Cache keys are built from the category, page or id. Each
 * method reads the cache unless the entry is stale or unreadable, or a refresh is asked for. After
 * a network or parse failure, the lists fall back to any readable cache, while a single article
 * does not.
 */
package com.news.app.service;

import android.text.format.DateUtils;

import com.google.inject.Inject;
import com.news.app.api.ApiAction;
import com.news.app.core.CacheModule;
import com.news.app.entity.News;
import com.solsarix.base.bean.Pageable;
import com.solsarix.base.utils.ValidatorUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsService {

    /**
     * 21600000 ms is six hours, the lifetime used for both list kinds.
     */
    private static final long TOPNEWS_CACHE_TIME = 21600000L;
    private static final long NEWS_CACHE_TIME = 21600000L;

    @Inject
    private CacheModule cacheModule;

    @SuppressWarnings("unchecked")
    public ArrayList<News> find(String catId, Pageable page, boolean isRefresh) {
        // The key carries the page number, so category 5 at page 2 is cached as "news_5_page_2",
        // and each page is cached separately.
        String cacheKey = "news_" + catId + "_page_" + page.getPageNumber();
        ArrayList<News> news;
        // isRefresh forces a fetch even when a fresh cache entry exists.
        if (cacheModule.isCacheDataFailure(cacheKey, NEWS_CACHE_TIME)
                || !cacheModule.isReadDataCache(cacheKey) || isRefresh) {
            news = new ArrayList<>();
            try {
                String json = ApiAction.allNewsWithCategory(catId,
                        page.getOffset(), page.getPageSize());
                JSONArray jsonArray = new JSONArray(json);
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    News item = News.jsonTransformBean(jsonItem);
                    news.add(item);
                }
                // Only a whole page replaces the cached one.
                cacheModule.saveObject(news, cacheKey);
            } catch (Exception e) {
                // offline or a bad reply: fall back to the cached data if present
                if (cacheModule.isReadDataCache(cacheKey)) {
                    return (ArrayList<News>) cacheModule.readObject(cacheKey);
                }
                // With no cache to fall back on, the method returns the list built before the
                // failure, which is empty when the request itself failed.
                e.printStackTrace();
            }
        } else {
            news = (ArrayList<News>) cacheModule.readObject(cacheKey);
        }
        return news;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<News> findTops(String catId, boolean isRefresh) {
        // Top news has one cache entry per category, and its key has no paging part.
        String cacheKey = "topnews_" + catId;
        ArrayList<News> list;
        if (cacheModule.isCacheDataFailure(cacheKey, TOPNEWS_CACHE_TIME)
                || !cacheModule.isReadDataCache(cacheKey) || isRefresh) {
            ArrayList<News> data = new ArrayList<>();
            try {
                String json = ApiAction.topNews(catId);
                JSONArray jsonArray = new JSONArray(json);
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    News item = News.jsonTransformBean(jsonItem);
                    data.add(item);
                }
                // As in find, only a whole reply replaces the cached one.
                cacheModule.saveObject(data, cacheKey);
            } catch (Exception e) {
                if (cacheModule.isReadDataCache(cacheKey)) {
                    return (ArrayList<News>) cacheModule.readObject(cacheKey);
                }
                e.printStackTrace();
            }
            // Reaching here after a failure without a cache gives the items parsed so far,
            // possibly none.
            list = data;
        } else {
            list = (ArrayList<News>) cacheModule.readObject(cacheKey);
        }
        return list;
    }

    /**
     * Unlike the list methods, this one has no refresh flag. A failure returns null even when an
     * older cached article exists.
     */
    public News findOne(String id) {
        News news;
        String cacheKey = "single_news_" + id;
        long cacheTime = DateUtils.DAY_IN_MILLIS;
        if (cacheModule.isCacheDataFailure(cacheKey, cacheTime)
                || !cacheModule.isReadDataCache(cacheKey)) {
            try {
                // The hit update is sent before the detail request on every cache miss, so reads
                // served from the one-day cache send no hit. If the hit update throws, the detail
                // is not fetched and null is returned.
                ApiAction.newsHitsUpdated(id);
                String result = ApiAction.articleDetail(id);
                JSONObject jsonObj = new JSONObject(result);
                news = News.jsonTransformBean(jsonObj.getJSONObject("data"));
                // related stays null when notEmpty rejects the "related" array, and the cached
                // article keeps that null.
                News[] relatedNews = null;
                if (ValidatorUtils.notEmpty(jsonObj.optJSONArray("related"))) {
                    JSONArray relatedAsJson = jsonObj.optJSONArray("related");
                    int len = relatedAsJson.length();
                    relatedNews = new News[len];
                    for (int i = 0; i < len; i++) {
                        relatedNews[i] = News.jsonTransformBean(relatedAsJson
                                .optJSONObject(i));
                    }
                }
                news.setRelated(relatedNews);
                cacheModule.saveObject(news, cacheKey);
            } catch (Exception e) {
                news = null;
                e.printStackTrace();
            }
        } else {
            news = (News) cacheModule.readObject(cacheKey);
        }
        return news;
    }

}

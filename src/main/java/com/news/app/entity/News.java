/*
 * Holds one article from the server: the fields that jsonTransformBean reads from JSON, plus
 * related articles set later through setRelated. jsonTransformBean is the only code shown that
 * sets contentId, which has no setter. Both times are kept in milliseconds, the unit that
 * DateUtil.transformDate takes. The fields match FavoriteNews, except that images is an array and
 * contentId and related are extra.
 */
package com.news.app.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻
 */
public class News implements Serializable {

    private static final long serialVersionUID = 2916583017244791573L;
    // 新闻id
    private String id;
    // 栏目id
    private String catId;
    // 标题
    private String title;
    // 缩略图
    private String thumb;
    // 摘要
    private String description;
    // 内容
    private String content;
    // 点击数
    private int hits;
    // 发布时间，毫秒
    private long inputTime;
    // 更新时间，毫秒
    private long updateTime;
    // 模型id，2为图片
    private String modelId;
    // 推荐位所指文章的id
    private String contentId;
    // 图片地址
    private String[] images;
    // 相关新闻
    private News[] related;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public long getInputTime() {
        return inputTime;
    }

    public void setInputTime(long inputTime) {
        this.inputTime = inputTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    /**
     * modelId as a number; modelId must hold one.
     */
    public int getModelType() {
        // For example, "2" gives 2; an absent "modelid" leaves "", and parseInt throws
        // NumberFormatException on it.
        return Integer.parseInt(modelId);
    }

    public String getContentId() {
        return contentId;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public News[] getRelated() {
        return related;
    }

    public void setRelated(News[] related) {
        this.related = related;
    }

    /**
     * Keys are lowercase. inputtime and updatetime come in seconds and are kept in milliseconds.
     * images stays null when the key is absent; related is never read here.
     */
    public static News jsonTransformBean(JSONObject json) {
        // optString gives "" for an absent key, so after parsing no text field is null.
        News news = new News();
        news.id = json.optString("id");
        news.catId = json.optString("catid");
        news.title = json.optString("title");
        news.thumb = json.optString("thumb");
        news.description = json.optString("description");
        news.content = json.optString("content");
        news.hits = json.optInt("hits");
        // Seconds times 1000: inputtime 1378000000 becomes 1378000000000; an absent key gives 0.
        news.inputTime = json.optLong("inputtime") * 1000L;
        news.updateTime = json.optLong("updatetime") * 1000L;
        news.modelId = json.optString("modelid");
        news.contentId = json.optString("contentid");
        // Also null when the key holds something other than an array.
        JSONArray imagesJson = json.optJSONArray("images");
        if (imagesJson != null) {
            int len = imagesJson.length();
            news.images = new String[len];
            for (int i = 0; i < len; i++) {
                // Each element is taken in its string form, keeping the array's order and length.
                news.images[i] = imagesJson.optString(i);
            }
        }
        return news;
    }
}

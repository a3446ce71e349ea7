/*
 * Holds one saved article, with one field per FAVORITE_NEWS column in the same order.
 * FavoriteNewsDao fills it through the full constructor or the setters and writes it from the
 * getters. Unlike News, images is a single String rather than an array, and there are no contentId
 * or related fields.
 */
package com.news.app.domain;

/**
 * Entity mapped to table FAVORITE_NEWS.
 */
public class FavoriteNews {

    private String id;
    private String catId;
    private String title;
    private String thumb;
    private String description;
    private String content;
    /**
     * The three number fields are primitives, so they default to 0 and always have a value for the
     * NOT NULL columns.
     */
    private int hits;
    private long inputTime;
    private long updateTime;
    private String modelId;
    /** image urls joined with ';' */
    private String images;

    /**
     * Leaves all text fields null and numbers 0; id has to be set before the object is inserted.
     */
    public FavoriteNews() {
    }

    /**
     * Parameter order is the column order that FavoriteNewsDao.readEntity passes, from id at
     * offset 0 to images at offset 10.
     */
    public FavoriteNews(String id, String catId, String title, String thumb, String description, String content,
            int hits, long inputTime, long updateTime, String modelId, String images) {
        this.id = id;
        this.catId = catId;
        this.title = title;
        this.thumb = thumb;
        this.description = description;
        this.content = content;
        this.hits = hits;
        this.inputTime = inputTime;
        this.updateTime = updateTime;
        this.modelId = modelId;
        this.images = images;
    }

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

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

}

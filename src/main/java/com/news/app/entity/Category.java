package com.news.app.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 新闻类型
 */
public class Category implements Serializable, Cloneable {

    /**
     * Changing this value stops previously serialized Category objects from being read back.
     */
    private static final long serialVersionUID = -3678360475078151176L;
    // 类型id
    private String catId;
    // 站点id
    private String site;
    // 栏目id
    private String typeId;
    private String modelId;
    // 父id
    private String parentId;
    // 父id列表
    private String arrParentId;
    private String child;
    // 子id列表
    private String arrChildId;
    // 名称
    private String catName;
    // 链接
    private String url;

    private String image;

    public Category() {
    }

    /**
     * site comes before typeId here, unlike the order jsonTransformBean reads them in. Every
     * argument is a String, so a swap still compiles.
     */
    public Category(String catId, String site, String typeId, String modelId,
            String parentId, String arrParentId, String child,
            String arrChildId, String catName, String url, String image) {
        this.catId = catId;
        this.site = site;
        this.typeId = typeId;
        this.modelId = modelId;
        this.parentId = parentId;
        this.arrParentId = arrParentId;
        this.child = child;
        this.arrChildId = arrChildId;
        this.catName = catName;
        this.url = url;
        this.image = image;
    }

    /**
     * @return the catId
     */
    public String getCatId() {
        return catId;
    }

    /**
     * @return the site
     */
    public String getSite() {
        return site;
    }

    /**
     * @return the typeId
     */
    public String getTypeId() {
        return typeId;
    }

    /**
     * @return the modelId
     */
    public String getModelId() {
        return modelId;
    }

    /**
     * @return the parentId
     */
    public String getParentId() {
        return parentId;
    }

    /**
     * @return the arrParentId
     */
    public String getArrParentId() {
        return arrParentId;
    }

    /**
     * @return the child
     */
    public String getChild() {
        return child;
    }

    /**
     * @return the arrChildId
     */
    public String getArrChildId() {
        return arrChildId;
    }

    /**
     * @return the catName
     */
    public String getCatName() {
        return catName;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param catId
     *            the catId to set
     */
    public void setCatId(String catId) {
        this.catId = catId;
    }

    /**
     * @param site
     *            the site to set
     */
    public void setSite(String site) {
        this.site = site;
    }

    /**
     * @param typeId
     *            the typeId to set
     */
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * @param modelId
     *            the modelId to set
     */
    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    /**
     * @param parentId
     *            the parentId to set
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * @param arrParentId
     *            the arrParentId to set
     */
    public void setArrParentId(String arrParentId) {
        this.arrParentId = arrParentId;
    }

    /**
     * @param child
     *            the child to set
     */
    public void setChild(String child) {
        this.child = child;
    }

    /**
     * @param arrChildId
     *            the arrChildId to set
     */
    public void setArrChildId(String arrChildId) {
        this.arrChildId = arrChildId;
    }

    /**
     * @param catName
     *            the catName to set
     */
    public void setCatName(String catName) {
        this.catName = catName;
    }

    /**
     * @param url
     *            the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The constructor, jsonTransformBean and clone never fill this list. It starts empty, and
     * callers must build the tree themselves.
     */
    private ArrayList<Category> children = new ArrayList<>();

    /**
     * Returns the live list, so adding to it changes this category.
     */
    public ArrayList<Category> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<Category> children) {
        this.children = children;
    }

    /**
     * Keys are all lowercase ("catid", "typeid", ...). A missing key becomes "", never null.
     */
    public static Category jsonTransformBean(JSONObject json) {
        String catId = json.optString("catid");
        String typeId = json.optString("typeid");
        String site = json.optString("site");
        String modelId = json.optString("modelid");
        String parentId = json.optString("parentid");
        String arrParentId = json.optString("arrparentid");
        String child = json.optString("child");
        String arrChildId = json.optString("arrchildid");
        String catName = json.optString("catname");
        String url = json.optString("url");
        String image = json.optString("image");
        return new Category(catId, site, typeId, modelId, parentId,
                arrParentId, child, arrChildId, catName, url, image);
    }

    /**
     * Copies only the eleven string fields. The clone gets a fresh empty children list, so the
     * subtree is not carried over. Nothing here actually throws CloneNotSupportedException.
     */
    @Override
    public Category clone() throws CloneNotSupportedException {
        Category clone = new Category(catId, site, typeId, modelId, parentId,
                arrParentId, child, arrChildId, catName, url, image);
        return clone;
    }

    /**
     * @return the image
     */
    public String getImage() {
        return image;
    }

    /**
     * @param image
     *            the image to set
     */
    public void setImage(String image) {
        this.image = image;
    }

}

package com.news.app.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Serializable {

    private static final long serialVersionUID = -2081457937137643353L;

    // 评论id
    private String id;

    // 评论内容
    private String content;
    // 赞同个数
    private int support;
    // 反对个数
    private int opposition;
    // 更新时间，时间戳
    private long lasttime;
    // 评论IP
    private String ip;

    // 回复评论
    private ArrayList<Comment> replys;

    public Comment(String id, String content, int support, int opposition,
            long lasttime, String ip, ArrayList<Comment> replys) {
        super();
        this.id = id;
        this.content = content;
        this.support = support;
        this.opposition = opposition;
        this.lasttime = lasttime;
        this.ip = ip;
        this.replys = replys;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the support
     */
    public int getSupport() {
        return support;
    }

    /**
     * @param support
     *            the support to set
     */
    public void setSupport(int support) {
        this.support = support;
    }

    /**
     * @return the opposition
     */
    public int getOpposition() {
        return opposition;
    }

    /**
     * @param opposition
     *            the opposition to set
     */
    public void setOpposition(int opposition) {
        this.opposition = opposition;
    }

    /**
     * @return the lasttime
     */
    public long getLasttime() {
        return lasttime;
    }

    /**
     * @param lasttime
     *            the lasttime to set
     */
    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    /**
     * @return the ip
     */
    public String getIp() {
        return ip;
    }

    /**
     * @param ip
     *            the ip to set
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * @return the replys
     */
    public ArrayList<Comment> getReplys() {
        return replys;
    }

    /**
     * @param replys
     *            the replys to set
     */
    public void setReplys(ArrayList<Comment> replys) {
        this.replys = replys;
    }

    /**
     * Recurses into each "reply" array, so replies can hold replies, one stack level per depth.
     * support, opposition and lasttime must be numeric strings. A missing key gives "", and
     * parseInt("") throws NumberFormatException, which is not a JSONException.
     */
    public static Comment jsonTransformBean(JSONObject json)
            throws JSONException {
        String id = json.optString("id");
        String content = json.optString("content");
        int support = Integer.parseInt(json.optString("support"));
        int opposition = Integer.parseInt(json.optString("opposition"));
        long lasttime = Long.parseLong(json.optString("lasttime"));
        String ip = json.optString("ip");
        // replys is never null. It stays empty when "reply" is absent, not an array, or empty.
        ArrayList<Comment> replys = new ArrayList<>();
        JSONArray replysJson = json.optJSONArray("reply");
        if (replysJson != null && replysJson.length() != 0) {
            int len = replysJson.length();
            for (int i = 0; i < len; i++) {
                // Throws JSONException if an element is not an object.
                replys.add(jsonTransformBean(replysJson.getJSONObject(i)));
            }
        }
        return new Comment(id, content, support, opposition, lasttime, ip,
                replys);
    }
}

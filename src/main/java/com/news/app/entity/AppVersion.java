/*
 * Holds one app release record read from JSON: version, change log, download link, a must flag
 * kept as text, and a time value.
 */
package com.news.app.entity;

import org.json.JSONObject;

public class AppVersion {

    // 版本
    private String appVersion;

    // 更新日志
    private String changeLog;

    // app下载地址;
    private String downloadUrl;

    // 是否强制更新
    private String must;

    // 更新时间，时间戳
    private long time;

    public AppVersion(String appVersion, String changeLog, String must,
            long time, String downloadUrl) {
        super();
        this.appVersion = appVersion;
        this.changeLog = changeLog;
        this.must = must;
        this.time = time;
        this.downloadUrl = downloadUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public String getMust() {
        return must;
    }

    public long getTime() {
        return time;
    }

    /**
     * Reads the keys "version" and "downLoadUrl" into appVersion and downloadUrl. Absent keys give
     * empty strings and a time of 0 rather than an error. Arguments follow the constructor's
     * order, where must comes before time and downloadUrl comes last.
     */
    public static AppVersion jsonTransformBean(JSONObject jsonObj) {
        return new AppVersion(jsonObj.optString("version"),
                jsonObj.optString("changeLog"), jsonObj.optString("must"),
                jsonObj.optLong("time"), jsonObj.optString("downLoadUrl"));
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

}

/*
 * Holds one city from the bundled list: its pinyin, city name, province name and baseEncode, the
 * Base64 of "pName|cName". AppConfig.readCityList sets every field through the setters from one
 * "py,cName,pName" line.
 */
package com.news.app.entity;

import java.io.Serializable;

/**
 * 城市
 */
public class City implements Serializable {

    private static final long serialVersionUID = -6153278044375192846L;
    // Base64 of "pName|cName", the weather server's city code
    private String baseEncode;
    // 城市名
    private String cName;
    // 省名
    private String pName;
    // 拼音
    private String py;

    public String getBaseEncode() {
        return baseEncode;
    }

    public void setBaseEncode(String baseEncode) {
        this.baseEncode = baseEncode;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }
}

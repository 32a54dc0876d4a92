/*
 * City name and code, each defaulting to "" when left unset.
 */
package com.zaldara.improvehexampoints.bean;

/**
 * 市
 */
public class City {
    private String cityName = "";
    private String cityCode = "";

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }
}

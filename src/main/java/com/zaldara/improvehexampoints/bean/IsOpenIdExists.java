package com.zaldara.improvehexampoints.bean;

import java.io.Serializable;

/**
 * Carries two text values, isOpenIdExists and tmpToken, as a Serializable object. Both start as
 * null and stay null until their setters run. toString prints them in quotes, with null shown as
 * 'null'.
 */
public class IsOpenIdExists implements Serializable {
    private String isOpenIdExists;
    private String tmpToken;

    public String getIsOpenIdExists() {
        return isOpenIdExists;
    }

    public void setIsOpenIdExists(String isOpenIdExists) {
        this.isOpenIdExists = isOpenIdExists;
    }

    public String getTmpToken() {
        return tmpToken;
    }

    public void setTmpToken(String tmpToken) {
        this.tmpToken = tmpToken;
    }

    @Override
    public String toString() {
        return "IsOpenIdExists{" +
                "isOpenIdExists='" + isOpenIdExists + '\'' +
                ", tmpToken='" + tmpToken + '\'' +
                '}';
    }
}

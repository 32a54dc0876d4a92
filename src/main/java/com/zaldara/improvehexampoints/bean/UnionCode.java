/*
 * Holds the openid and unionid from the login service reply. Both stay null until filled, unlike
 * the "" defaults of the other beans.
 */
package com.zaldara.improvehexampoints.bean;

/**
 * QQ的 oauth2.0/me 返回：{"client_id":..,"openid":..,"unionid":..}
 */
public class UnionCode {
    private String openid;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}

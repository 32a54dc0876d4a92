/*
 * Reply wrapper for one object. Unlike JsonInfo, success here is a String, which matches the "1"
 * comparison in Helper_Method.checkJson.
 */
package com.zaldara.improvehexampoints.bean;

/**
 * 后台返回的单个对象：{"success":"1","message":"..","object":T}
 */
public class SingleJsonInfo<T> {
    private String success = "";
    private String message = "";
    /**
     * Stays null until filled.
     */
    private T object;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getObject() {
        return object;
    }
}

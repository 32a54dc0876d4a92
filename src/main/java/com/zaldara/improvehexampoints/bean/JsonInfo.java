/*
 * Generic holder for a list reply: success flag, message, total count, the parsed items and the
 * raw list JSON. The parsing code sets the fields one by one and adds items straight into the list
 * returned by getObjectList, which is the live field.
 */
package com.zaldara.improvehexampoints.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台返回的列表：{"success":1,"message":"..","object":{"count":N,"list":[..]}}，由JsonUitl填充
 */
public class JsonInfo<T> {
    private int success;
    private String message = "";
    private int count;
    private List<T> objectList = new ArrayList<T>();
    private String objectJsonStr = "";  // 列表部分的json串

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the field itself, so adding to the result fills this object.
     */
    public List<T> getObjectList() {
        return objectList;
    }

    public void setObjectJsonStr(String objectJsonStr) {
        this.objectJsonStr = objectJsonStr;
    }

    @Override
    public String toString() {
        // Prints the list size instead of the items, so log lines stay short.
        return "JsonInfo{" +
                "success=" + success +
                ", message=" + message +
                ", count=" + count +
                ", objectList.size=" + objectList.size() +
                '}';
    }
}

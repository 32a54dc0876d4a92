/*
 * Holds a display name and its code with no setters. The constructor takes the name first, then
 * the code.
 */
package com.zaldara.improvehexampoints.bean;

/**
 * 地址（学校）选择列表的一项：名称和编码
 */
public class AddressItem {
    private String name;
    private String code;

    public AddressItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}

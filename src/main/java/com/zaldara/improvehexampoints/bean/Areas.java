/*
 * District name and code, each defaulting to "" when left unset.
 */
package com.zaldara.improvehexampoints.bean;

/**
 * 区/县
 */
public class Areas {
    private String areasName = "";
    private String areasCode = "";

    public String getAreasName() {
        return areasName;
    }

    public String getAreasCode() {
        return areasCode;
    }
}

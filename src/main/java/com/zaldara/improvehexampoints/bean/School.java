/*
 * School id and name, both strings defaulting to "".
 */
package com.zaldara.improvehexampoints.bean;

/**
 * 学校
 */
public class School {
    private String id = "";
    private String schoolName = "";

    public String getId() {
        return id;
    }

    public String getSchoolName() {
        return schoolName;
    }
}

/*
 * One node of a two-level knowledge tree. The fields describe the point, childs holds the nodes
 * below it, and expading records whether it is shown open. course, sortNo and status can be set
 * but have no getters here.
 */
package com.zaldara.improvehexampoints.bean.knowledge;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识点：level 1 为一级标题（可展开），level 2 为二级知识点
 */
public class Knowledge {
    private String course = "";
    private int id;
    private String knowledgeName = "";
    private int level;
    private int sortNo;
    private int status;
    /**
     * Starts as an empty list rather than null, but setChilds can replace it with any list,
     * including null.
     */
    private List<Knowledge> childs = new ArrayList<Knowledge>(); // 子知识点
    /**
     * Defaults to false, so every node starts collapsed.
     */
    private boolean expading;                                    // 是否展开

    public void setCourse(String course) {
        this.course = course;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Knowledge> getChilds() {
        return childs;
    }

    public void setChilds(List<Knowledge> childs) {
        this.childs = childs;
    }

    public boolean isExpading() {
        return expading;
    }

    public void setExpading(boolean expading) {
        this.expading = expading;
    }
}

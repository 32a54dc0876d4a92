/*
 * Holder for the knowledge-point tree reply: success flag, message and the top-level Knowledge
 * nodes, each carrying its own child list. The parser sets the fields through the setters and adds
 * nodes to the list returned by getObjectList.
 */
package com.zaldara.improvehexampoints.bean.knowledge;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识点树：{"success":1,"message":"..","object":[一级知识点{..,"childKnowledgeList":[..]}]}，由JsonUitl填充
 */
public class KnowLedgeJsonInfo {
    private int success;
    private String message = "";
    private List<Knowledge> objectList = new ArrayList<Knowledge>();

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

    public List<Knowledge> getObjectList() {
        return objectList;
    }

    @Override
    public String toString() {
        // Counts only the top-level nodes, not their children.
        return "KnowLedgeJsonInfo{" +
                "success=" + success +
                ", message=" + message +
                ", objectList.size=" + objectList.size() +
                '}';
    }
}

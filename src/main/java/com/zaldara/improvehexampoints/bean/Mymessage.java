/*
 * One server message with id, title, summary and read status. Only status has a setter, so it is
 * the one field that changes after filling.
 */
package com.zaldara.improvehexampoints.bean;

/**
 * 服务器消息
 */
public class Mymessage {
    /**
     * Boxed Integer, so it is null when the id was never set.
     */
    private Integer msgId;
    private String title = "";
    private String abstracts = "";  // 摘要
    private String status = "";     // "0" 未读 / "1" 已读

    public Integer getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

/*
 * Plain holder for one push message as stored by MyReceiver, with string fields for the ids, texts
 * and alert type plus a millisecond timestamp. Every field starts with a default value, so
 * whatever a constructor or setter leaves out keeps that default. autoSetKeyValue fills fields
 * from JPush bundle keys one at a time, as an alternative to the argument constructors.
 */
package com.example.jpushdemo.bean;

public class JpushMessage {
    /**
     * These initialisers are what the no-argument constructor yields, and what the shorter
     * constructor leaves in title, url and myMsgId.
     */
    String msgId = "1512466439" ; //消息ID
    String title = "标题";
    String content = "通知正文";
    String notificationId = "1512466439";
    String alterType = "-1";
    String notificationContentTitle = "中国高考提分" ;
    String url = "https://www.exam-app.example/schoolApp/" ;
    /**
     * Milliseconds since the epoch; both argument constructors reset it, so it marks the time of
     * construction.
     */
    long datetime = System.currentTimeMillis(); //毫秒
    String myMsgId = "1512466439" ;
    public JpushMessage() {

    }

    /**
     * Leaves title and url at their defaults; MyReceiver sets the title afterwards through
     * setTitle.
     */
    public JpushMessage(String msgId, String content, String notificationId, String alterType, String notificationContentTitle) {
        this.msgId = msgId;
        this.content = content;
        this.notificationId = notificationId;
        this.alterType = alterType;
        this.notificationContentTitle = notificationContentTitle;
        datetime = System.currentTimeMillis();
    }

    public JpushMessage(String msgId, String title, String content, String notificationId, String alterType, String notificationContentTitle, String url) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.notificationId = notificationId;
        this.alterType = alterType;
        this.notificationContentTitle = notificationContentTitle;
        this.url = url;
        datetime = System.currentTimeMillis();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getAlterType() {
        return alterType;
    }

    public void setAlterType(String alterType) {
        this.alterType = alterType;
    }

    public String getNotificationContentTitle() {
        return notificationContentTitle;
    }

    public void setNotificationContentTitle(String notificationContentTitle) {
        this.notificationContentTitle = notificationContentTitle;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    /**
     * Maps a JPush bundle key to its field. Any other key, title included, is ignored without
     * error. The value is stored as given, so a null clears the field.
     */
    public void autoSetKeyValue(String key, String value){
        switch (key){
            case "cn.jpush.android.ALERT":
                this.content = value;
                break;
            case "cn.jpush.android.NOTIFICATION_ID":
                // Kept as text, so a caller holding the bundle's int id must convert it first.
                this.notificationId = value;
                break;
            case "cn.jpush.android.ALERT_TYPE":
                this.alterType = value;
                break;
            case "cn.jpush.android.NOTIFICATION_CONTENT_TITLE":
                this.notificationContentTitle = value;
                break;
            case "cn.jpush.android.MSG_ID":
                this.msgId = value;
                break;
        }
    }

    @Override
    public String toString() {
        // Lists every field except myMsgId, with datetime unquoted.
        return "Message{" +
                "msgId='" + msgId + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", notificationId='" + notificationId + '\'' +
                ", alterType='" + alterType + '\'' +
                ", notificationContentTitle='" + notificationContentTitle + '\'' +
                ", url='" + url + '\'' +
                ", datetime=" + datetime +
                '}';
    }
}

/*
 * Serializable record of one video download: its identity (vid and bitrate), descriptive fields
 * copied from the course list, the owning course id and mutable progress. percent and total are
 * the only fields with setters; the list adapter updates them from downloader callbacks, the
 * database stores them, and isReady derives completion from them.
 */
package com.easefun.polyvsdk.bean;

import java.io.Serializable;

/**
 * 一个视频的下载任务：视频信息、下载进度和所属课程
 */
public class PolyvDownloadInfo implements Serializable {
    private String vid;
    private String duration;
    /**
     * Size in bytes taken from the course list, used for display until the downloader reports
     * total.
     */
    private long filesize;
    private int bitrate;
    private String title;
    // 已下载的字节数，与total相等（且不为0）时下载完成
    private long percent;
    /**
     * Bytes reported by the downloader; it stays 0 until the first report because the constructor
     * never sets it.
     */
    private long total;
    // 所属课程的id
    private String parentId;
    private String imgUrl;
    private String classRemark;
    private String teacherRemark;

    public PolyvDownloadInfo(String vid, String duration, long filesize, int bitrate, String title, long percent,
                             String parentId, String imgUrl, String classRemark, String teacherRemark) {
        this.vid = vid;
        this.duration = duration;
        this.filesize = filesize;
        this.bitrate = bitrate;
        this.title = title;
        this.percent = percent;
        this.parentId = parentId;
        this.imgUrl = imgUrl;
        this.classRemark = classRemark;
        this.teacherRemark = teacherRemark;
    }

    public String getVid() {
        return vid;
    }

    public String getDuration() {
        return duration;
    }

    public long getFilesize() {
        return filesize;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getTitle() {
        return title;
    }

    public long getPercent() {
        return percent;
    }

    public void setPercent(long percent) {
        this.percent = percent;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public String getParentId() {
        return parentId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getClassRemark() {
        return classRemark;
    }

    public String getTeacherRemark() {
        return teacherRemark;
    }

    /**
     * 是否已下载完成
     */
    public boolean isReady() {
        // A zero total means no size is known yet, so a fresh task with percent 0 is not ready;
        // percent 5242880 with total 5242880 is ready.
        return total != 0 && percent == total;
    }

    @Override
    public String toString() {
        return "PolyvDownloadInfo{" +
                "vid='" + vid + '\'' +
                ", duration='" + duration + '\'' +
                ", filesize=" + filesize +
                ", bitrate=" + bitrate +
                ", title='" + title + '\'' +
                ", percent=" + percent +
                ", total=" + total +
                ", parentId='" + parentId + '\'' +
                '}';
    }
}

/*
 * Holds one course entry's fields and passes them between Android components as a Parcelable.
 * Every field starts with a preset value, so the no-argument constructor gives a fully filled
 * object, while the seven-argument constructor overwrites only some fields. writeToParcel and
 * CREATOR.createFromParcel work as a pair: the creator builds a fresh instance and refills it
 * through the setters, reading values back in exactly the order they were written. toString lists
 * every field for logging.
 */
package com.zaldara.improvehexampoints.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课件详情  我的课程  某个课程的详情 （存放每个课件：某个视频听力、听课、试题演练、拓展等等）
 */
public class CoursesDetail implements Parcelable {

    private String classVideoTypeId = "56d18fc10cf20d8a058e63b0"; //类型Id
    private String classVideoTypeName = "二轮拔高";              // 类型名称
    private int count = 3;                                   // 数量
    private String course = "4";                     // 课程
    private String id = "56e4c8000cf2a28d3deae038";                           // id
    private String imgUrl = "http://www.coursehost.example/fileTemp/20160523/5b6b133cfe8448969e6f3b911732b449.png";                       // 图片URL
    private String specialName = "二轮拔高 运动的描述 匀变速直线运动";              //课程名称
    private int videoType = 1;                  // 视频类型

    private int level = 2; //课程等级

    /**
     * Starts at 0, like alreadyVedios; nothing in this class checks one count against the other,
     * so any pair of values can be set.
     */
    private int totalVedios = 0; //总的课件数目
    private int alreadyVedios = 0; //已经学习过的课件

    /**
     * Keeps every preset value; createFromParcel starts from this constructor and then overwrites
     * all eleven fields.
     */
    public CoursesDetail() {
    }

    /**
     * Sets seven fields, while classVideoTypeId, classVideoTypeName, videoType and level keep
     * their presets. The url argument goes to imgUrl and totalVideo goes to totalVedios. The three
     * ints come in the order totalVideo, alreadyVedios, count, so callers must pass them in that
     * order to avoid swapping them.
     */
    public CoursesDetail(String id, String specialName, String url, int totalVideo, int alreadyVedios, int count, String course){
        this.count = count;
        this.course = course;
        this.id = id;
        this.imgUrl = url;
        this.specialName = specialName;
        this.totalVedios = totalVideo;
        this.alreadyVedios = alreadyVedios;
    }

    public String getClassVideoTypeId() {
        return classVideoTypeId;
    }

    public void setClassVideoTypeId(String classVideoTypeId) {
        this.classVideoTypeId = classVideoTypeId;
    }

    public String getClassVideoTypeName() {
        return classVideoTypeName;
    }

    public void setClassVideoTypeName(String classVideoTypeName) {
        this.classVideoTypeName = classVideoTypeName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSpecialName() {
        return specialName;
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getTotalVedios() {
        return totalVedios;
    }

    public void setTotalVedios(int totalVedios) {
        this.totalVedios = totalVedios;
    }

    public int getAlreadyVedios() {
        return alreadyVedios;
    }

    public void setAlreadyVedios(int alreadyVedios) {
        this.alreadyVedios = alreadyVedios;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(classVideoTypeId);
        dest.writeString(classVideoTypeName);
        dest.writeInt(count);
        dest.writeString(course);
        dest.writeString(id);
        dest.writeString(imgUrl);
        dest.writeString(specialName);
        dest.writeInt(videoType);
        dest.writeInt(level);
        dest.writeInt(totalVedios);
        dest.writeInt(alreadyVedios);
    }

    /**
     * Android finds the factory through this public static field named CREATOR when rebuilding the
     * object, so its name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<CoursesDetail> CREATOR = new Parcelable.Creator<CoursesDetail>() {

        @Override
        public CoursesDetail[] newArray(int size) {
            // Returns an array of the requested length whose slots are all null.
            return new CoursesDetail[size];
        }

        @Override
        public CoursesDetail createFromParcel(Parcel source) {
            // Reads run in the same sequence as writeToParcel: six strings and five ints,
            // interleaved in that fixed order.
            CoursesDetail detail = new CoursesDetail();
            detail.setClassVideoTypeId(source.readString());
            detail.setClassVideoTypeName(source.readString());
            detail.setCount(source.readInt());
            detail.setCourse(source.readString());
            detail.setId(source.readString());
            detail.setImgUrl(source.readString());
            detail.setSpecialName(source.readString());
            detail.setVideoType(source.readInt());
            detail.setLevel(source.readInt());
            detail.setTotalVedios(source.readInt());
            detail.setAlreadyVedios(source.readInt());
            return detail;
        }
    };

    @Override
    public String toString() {
        // Concatenates all eleven fields; a null string shows as null inside the quotes.
        return "CoursesDetail{" +
                "classVideoTypeId='" + classVideoTypeId + '\'' +
                ", classVideoTypeName='" + classVideoTypeName + '\'' +
                ", count=" + count +
                ", course='" + course + '\'' +
                ", id='" + id + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", specialName='" + specialName + '\'' +
                ", videoType=" + videoType +
                ", level=" + level +
                ", totalVedios=" + totalVedios +
                ", alreadyVedios=" + alreadyVedios +
                '}';
    }

}

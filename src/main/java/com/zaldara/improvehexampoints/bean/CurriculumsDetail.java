/*
 * Describes one lesson video record and moves it between Android components as a Parcelable. The
 * record covers its length, remarks, ids, playback and image links, file data, flags and view
 * count. All twenty fields start with preset values and there is no explicit constructor, so a new
 * instance is already filled. writeToParcel writes the fields in one fixed order using string,
 * double, long and int writes, and CREATOR.createFromParcel reads them back in that same order
 * into a new instance through the setters. toString prints every field.
 */
package com.zaldara.improvehexampoints.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课别  所有的课程
 */
public class CurriculumsDetail implements Parcelable {

    /**
     * Kept as a formatted text length rather than a number, so callers must parse it before doing
     * any arithmetic on durations.
     */
    private String classLength = "00:17:44"; //课程长度
    private String classRemark = "默认测试：高中语文同步微视频课程以考试说明的\"能力\"要求为目标;以教材为例子;以课文为具体的训练材料;既相互独立;各有侧重;有一定的顺序;又相互结合;循序渐进;构成语文微视频教学的整体。其主要内容可分为单元导读、阅读鉴赏和表达交流三种类型。";   //课程备注
    private String classVideoSpecialId = "56df7c4d0cf2d48fd32d9449";          // 专题Id
    private String classVideoTeacherId = "56d7d8fa0cf2365a63d34f5d";   //教师Id
    private String course = "1";   //课程
    private String downUrl = "http://player.polyv.net/videos/959b375e23f58dc8085c1197ad73d21c_9.swf";  //点播视频Url
    /**
     * existsFlag is a String while recommendFlag and showFlag are ints, so checks must use the
     * matching type, e.g. "1".equals(existsFlag) but showFlag == 1.
     */
    private String existsFlag = "1"; //存在标志
    private String fileName = "默认测试：第3讲 雨巷"; //文件名
    /**
     * Stored as a double and parcelled with writeDouble; this class does not record its unit.
     */
    private double fileSize = 26.95; //文件大小
    private String fileType = "swf"; //文件类型
    private String firstVideoTypeId = "56d18fc00cf20d8a058e6369"; //一级视频类型Id
    private String id = "56de32200cf2d48fd32d91ee";  //课程 id
    private String imgUrl = "http://img.videocc.net/uimage/9/959b375e23/c/959b375e23f58dc8085c1197ad73d21c_0.jpg"; //url
    /**
     * The trailing l marks the literal as a long, which is needed because the value is beyond the
     * int range; it is parcelled with writeLong.
     */
    private long inputDate = 1457402400754l; //录入时间
    private String polyvId = "959b375e23f58dc8085c1197ad73d21c_9"; //点播视频Id
    private int recommendFlag = 0; //推荐状态
    private int seeCount = 18379; //观看次数
    private int showFlag = 1; //显示标志
    private String teacherRemark = "默认测试：李华，河北省重点示范高中语文教学骨干。数年高三教学经验，多次参加高考阅卷，注重对考试大纲和历届高考题的研究，总结出一套实用性强，极易操作的答题技巧，尤其擅长诗歌鉴赏类的教学，辅导的学生多次获全国性语文比赛的大奖。多年来逐渐形成了自己的教学风格，讲课条理明晰，由浅入深，条分缕析，语言极具魅力，深受学生喜爱。";//教学备注
    private int videoType = 0; //视频类型

    public String getClassLength() {
        return classLength;
    }

    public void setClassLength(String classLength) {
        this.classLength = classLength;
    }

    public String getClassRemark() {
        return classRemark;
    }

    public void setClassRemark(String classRemark) {
        this.classRemark = classRemark;
    }

    public String getClassVideoSpecialId() {
        return classVideoSpecialId;
    }

    public void setClassVideoSpecialId(String classVideoSpecialId) {
        this.classVideoSpecialId = classVideoSpecialId;
    }

    public String getClassVideoTeacherId() {
        return classVideoTeacherId;
    }

    public void setClassVideoTeacherId(String classVideoTeacherId) {
        this.classVideoTeacherId = classVideoTeacherId;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getExistsFlag() {
        return existsFlag;
    }

    public void setExistsFlag(String existsFlag) {
        this.existsFlag = existsFlag;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public double getFileSize() {
        return fileSize;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFirstVideoTypeId() {
        return firstVideoTypeId;
    }

    public void setFirstVideoTypeId(String firstVideoTypeId) {
        this.firstVideoTypeId = firstVideoTypeId;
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

    public long getInputDate() {
        return inputDate;
    }

    public void setInputDate(long inputDate) {
        this.inputDate = inputDate;
    }

    public String getPolyvId() {
        return polyvId;
    }

    public void setPolyvId(String polyvId) {
        this.polyvId = polyvId;
    }

    public int getRecommendFlag() {
        return recommendFlag;
    }

    public void setRecommendFlag(int recommendFlag) {
        this.recommendFlag = recommendFlag;
    }

    public int getSeeCount() {
        return seeCount;
    }

    public void setSeeCount(int seeCount) {
        this.seeCount = seeCount;
    }

    public int getShowFlag() {
        return showFlag;
    }

    public void setShowFlag(int showFlag) {
        this.showFlag = showFlag;
    }

    public String getTeacherRemark() {
        return teacherRemark;
    }

    public void setTeacherRemark(String teacherRemark) {
        this.teacherRemark = teacherRemark;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(classLength);
        dest.writeString(classRemark);
        dest.writeString(classVideoSpecialId);
        dest.writeString(classVideoTeacherId);
        dest.writeString(course);
        dest.writeString(downUrl);
        dest.writeString(existsFlag);
        dest.writeString(fileName);
        dest.writeDouble(fileSize);
        dest.writeString(fileType);
        dest.writeString(firstVideoTypeId);
        dest.writeString(id);
        dest.writeString(imgUrl);
        dest.writeLong(inputDate);
        dest.writeString(polyvId);
        dest.writeInt(recommendFlag);
        dest.writeInt(seeCount);
        dest.writeInt(showFlag);
        dest.writeString(teacherRemark);
        dest.writeInt(videoType);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild the type from a Parcel,
     * so the name and modifiers must stay.
     */
    public static final Parcelable.Creator<CurriculumsDetail> CREATOR = new Parcelable.Creator<CurriculumsDetail>() {

        @Override
        public CurriculumsDetail[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new CurriculumsDetail[size];
        }

        @Override
        public CurriculumsDetail createFromParcel(Parcel source) {
            // Starts from the no-argument instance and then replaces its presets one by one. All
            // twenty fields are overwritten, so no preset survives a round trip, and a string
            // written as null comes back as null.
            CurriculumsDetail detail = new CurriculumsDetail();
            detail.setClassLength(source.readString());
            detail.setClassRemark(source.readString());
            detail.setClassVideoSpecialId(source.readString());
            detail.setClassVideoTeacherId(source.readString());
            detail.setCourse(source.readString());
            detail.setDownUrl(source.readString());
            detail.setExistsFlag(source.readString());
            detail.setFileName(source.readString());
            // readDouble pairs with the writeDouble of fileSize, the only double in the layout.
            detail.setFileSize(source.readDouble());
            detail.setFileType(source.readString());
            detail.setFirstVideoTypeId(source.readString());
            detail.setId(source.readString());
            detail.setImgUrl(source.readString());
            // Must stay readLong to match the writeLong of inputDate; a narrower read would leave
            // bytes behind and shift every later field.
            detail.setInputDate(source.readLong());
            detail.setPolyvId(source.readString());
            // The last four ints and the one remaining string are read in the order recommendFlag,
            // seeCount, showFlag, teacherRemark, videoType, matching the tail of writeToParcel.
            detail.setRecommendFlag(source.readInt());
            detail.setSeeCount(source.readInt());
            detail.setShowFlag(source.readInt());
            detail.setTeacherRemark(source.readString());
            detail.setVideoType(source.readInt());
            return detail;
        }
    };

    @Override
    public String toString() {
        // Prints both long remark texts in full, so the output can be very long.
        return "CurriculumsDetail{" +
                "classLength='" + classLength + '\'' +
                ", classRemark='" + classRemark + '\'' +
                ", classVideoSpecialId='" + classVideoSpecialId + '\'' +
                ", classVideoTeacherId='" + classVideoTeacherId + '\'' +
                ", course='" + course + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", existsFlag='" + existsFlag + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", fileType='" + fileType + '\'' +
                ", firstVideoTypeId='" + firstVideoTypeId + '\'' +
                ", id='" + id + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", inputDate=" + inputDate +
                ", polyvId='" + polyvId + '\'' +
                ", recommendFlag=" + recommendFlag +
                ", seeCount=" + seeCount +
                ", showFlag=" + showFlag +
                ", teacherRemark='" + teacherRemark + '\'' +
                ", videoType=" + videoType +
                '}';
    }

}

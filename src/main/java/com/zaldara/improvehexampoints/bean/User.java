/*
 * User profile from the login and profile replies. It is Serializable, so it can travel as an
 * Intent extra or in a Bundle. Every string defaults to "", so a field left unset reads as empty
 * rather than null.
 */
package com.zaldara.improvehexampoints.bean;

import java.io.Serializable;

/**
 * 登录用户信息（登录、QQ登录、个人信息接口返回的object）
 */
public class User implements Serializable {
    private String token = "";
    private String userName = "";
    private String infoFlag = "";           // "1"：已完善个人信息
    private String realName = "";           // 真实姓名
    private String sex = "";                // "0" 女 / "1" 男
    private String studyProvinceName = "";  // 生源地
    /**
     * Each place is kept as a name plus a code, in the same way as Province, City and Areas.
     */
    private String studyProvinceCode = "";
    private String studyType = "";          // "0" 文史 / "1" 理工
    private String provinceName = "";       // 所在地区：省
    private String provinceCode = "";
    private String cityName = "";           // 市
    private String cityCode = "";
    private String areaName = "";           // 区/县
    private String areaCode = "";
    private String schoolName = "";         // 就读学校
    private String schoolId = "";
    private String qqOpenId = "";           // 绑定的QQ
    private String qqNickName = "";
    private String phone = "";              // 绑定的手机
    private String securityRange = "";      // 账号安全等级
    private String imgUrl = "";             // 头像

    /**
     * When a no-argument constructor exists, its field initializers run, so a reflective
     * deserializer such as Gson keeps the "" default for any key the JSON lacks.
     */
    public User() {
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getInfoFlag() {
        return infoFlag;
    }

    /**
     * infoFlag is the only field with a setter. Every other field is read-only through this class.
     */
    public void setInfoFlag(String infoFlag) {
        this.infoFlag = infoFlag;
    }

    public String getRealName() {
        return realName;
    }

    public String getSex() {
        return sex;
    }

    public String getStudyProvinceName() {
        return studyProvinceName;
    }

    public String getStudyProvinceCode() {
        return studyProvinceCode;
    }

    public String getStudyType() {
        return studyType;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public String getQqNickName() {
        return qqNickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getSecurityRange() {
        return securityRange;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}

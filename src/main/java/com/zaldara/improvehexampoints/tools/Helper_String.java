/*
 * Holds app-wide string and number constants: the server host, app and caller identifiers, a
 * preference key, the download database folder, and two parallel sets of video type codes.
 */
package com.zaldara.improvehexampoints.tools;

/**
 * 文件描述 ：存放常量池
 */
public class Helper_String {
    /**
     * Holds a bare host name, with no scheme or path.
     */
    public static final String URL_IP = "www.exam-portal.example";
    public static final String APPID = "YOUR_APP_ID";//腾讯分享
    public static final String WEB_SYS = "schoolApp";//接口调用方
    public static final String FIRST_OPEN="first_open";

    /**
     * 下载数据库存放的目录名称
     */
    public static final String DATABASE_DIR = "gaokaotifen";


    /**
     * 视频类型
     */
    public static final Integer VEDIOTYPE0 = 0;//(非课程类型课程普通视频)
    public static final Integer VEDIOTYPE1 = 1;//(知识点解析)
    public static final Integer VEDIOTYPE2 = 2;//(核心技巧)
    public static final Integer VEDIOTYPE3 = 3;//（思想方法）
    public static final Integer VEDIOTYPE4 = 4;//（核心母题）


    /**
     * 视频分类
     */
    public static final Integer CLASSVIDEOTYPEFLAG1 = 1;//（知识点解析）
    public static final Integer CLASSVIDEOTYPEFLAG2 = 2;//（核心技巧）
    public static final Integer CLASSVIDEOTYPEFLAG3 = 3;//（思想方法）
    public static final Integer CLASSVIDEOTYPEFLAG4 = 4;//（核心母题）
    /**
     * Codes 1 to 4 match VEDIOTYPE1 to VEDIOTYPE4 and carry the same labels; 5 stands for every
     * category and has no video type of its own.
     */
    public static final Integer CLASSVIDEOTYPEFLAG5 = 5;//（全部）



}

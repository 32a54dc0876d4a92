package com.easefun.polyvsdk.database;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 数据库共用的常量
 */
public class DatabaseConstants {
    // 存储日期的格式，SQLite的datetime()可以识别
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
}

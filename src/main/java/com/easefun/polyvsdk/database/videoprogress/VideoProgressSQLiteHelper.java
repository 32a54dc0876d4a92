/*
 * Defines the playback progress table and creates or rebuilds it for SQLiteOpenHelper. The table
 * holds one row per vid, with an integer progress and a save timestamp used to purge old entries;
 * the column name constants are shared with the store that reads and writes it.
 */
package com.easefun.polyvsdk.database.videoprogress;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 播放进度的数据库存储
 */
public class VideoProgressSQLiteHelper extends SQLiteOpenHelper {
    //region 定义数据库内容

    public static final String tableName   = "video_progress_table";
    public static final String key_vid     = "vid";
    public static final String key_progress = "progress";

    //存储时间用于清除过期数据
    public static final String key_save_date = "save_date";

    /**
     * Assembled once in the static block below, when the class is loaded.
     */
    private static final String createTableSql;

    private static final String dropTableSql = "DROP TABLE IF EXISTS " + tableName;

    static {
        final int vidLen = 40;

        StringBuilder sql = new StringBuilder();
        // Produces: create table if not exists video_progress_table (vid varchar(40) primary key
        // not null,progress integer not null,save_date timestamp not null).
        sql.append("create table if not exists ")
                .append(tableName)
                .append(" (")

                .append(key_vid).append(String.format(" varchar(%d)", vidLen))
                .append(" primary key")/* 不允许重复 */.append(" not null").append(",")
                .append(key_progress).append(" integer").append(" not null").append(",")
                .append(key_save_date).append(" timestamp").append(" not null")

                .append(")");
        createTableSql = sql.toString();
    }

    //endregion

    /**
     * 构造器
     *
     * @param context 假设不为null
     * @param name    文件名称，假设不为null
     * @param factory 设置为null
     * @param version 当前数据库版本号
     */
    public VideoProgressSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //表不存在则自动创建表
        sqLiteDatabase.execSQL(createTableSql);
    }

    /**
     * Any version change drops all stored progress before recreating an empty table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        //表存在则先删除表
        sqLiteDatabase.execSQL(dropTableSql);
        //再创建表
        this.onCreate(sqLiteDatabase);
    }
}

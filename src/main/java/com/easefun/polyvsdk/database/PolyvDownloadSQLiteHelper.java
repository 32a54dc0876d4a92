/*
 * Process-wide SQLite helper for download tasks, kept in a custom directory through
 * MyContextWrapper. insert writes a row keyed by vid and bitrate, updateForSuccessed records
 * progress, delete removes the row, and the two queries split rows into finished and unfinished by
 * the same test as PolyvDownloadInfo.isReady. Every read maps columns by their position in
 * COLUMNS.
 */
package com.easefun.polyvsdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easefun.polyvsdk.bean.PolyvDownloadInfo;

import java.util.LinkedList;

/**
 * 下载任务表downloadlist，一个视频的一种码率(vid, bitrate)一行。写操作同步在实例上。
 */
public class PolyvDownloadSQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASENAME = "downloadlist.db";
    private static final int VERSION = 6;
    /**
     * query reads columns by index in this order and insert binds its values in the same order, so
     * changing any one of the three means changing all of them.
     */
    private static final String COLUMNS = "vid,duration,filesize,bitrate,title,percent,total,parentid,imgurl,classremark,teacherremark";

    private static PolyvDownloadSQLiteHelper sqLiteHelper = null;

    public static PolyvDownloadSQLiteHelper getInstance(Context context) {
        // Double-checked so that only the first caller creates the helper; the application context
        // is wrapped, so the helper holds no activity.
        if (sqLiteHelper == null) {
            synchronized (PolyvDownloadSQLiteHelper.class) {
                if (sqLiteHelper == null) {
                    // 数据库存放在自定义目录下
                    MyContextWrapper mContext = new MyContextWrapper(context.getApplicationContext(), "gaokaotifen");
                    sqLiteHelper = new PolyvDownloadSQLiteHelper(mContext, DATABASENAME, null, VERSION);
                }
            }
        }
        return sqLiteHelper;
    }

    private PolyvDownloadSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // percent为已下载的字节数，total为总字节数，两者相等(且不为0)即下载完成
        String sql = "create table if not exists downloadlist("
                + "vid varchar(40),duration varchar(20),filesize int,bitrate int,title varchar(100),"
                + "percent int default 0,total int default 0,parentid varchar(50),imgurl varchar(200),"
                + "classremark text,teacherremark text,primary key (vid, bitrate))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every download record is lost on upgrade.
        db.execSQL("drop table if exists downloadlist");
        onCreate(db);
    }

    //插入下载任务，调用前先用isAdd检查
    public synchronized void insert(PolyvDownloadInfo info) {
        // A second insert for an existing (vid, bitrate) violates the primary key and execSQL
        // throws, which is why isAdd is checked first.
        SQLiteDatabase db = getWritableDatabase();
        String sql = "insert into downloadlist(" + COLUMNS + ") values(?,?,?,?,?,?,?,?,?,?,?)";
        db.execSQL(sql, new Object[]{info.getVid(), info.getDuration(), info.getFilesize(), info.getBitrate(), info.getTitle(),
                info.getPercent(), info.getTotal(), info.getParentId(), info.getImgUrl(), info.getClassRemark(), info.getTeacherRemark()});
    }

    public synchronized void delete(PolyvDownloadInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "delete from downloadlist where vid=? and bitrate=?";
        db.execSQL(sql, new Object[]{info.getVid(), info.getBitrate()});
    }

    //下载完成，记录进度
    public synchronized void updateForSuccessed(PolyvDownloadInfo info, long percent, long total) {
        // Writes whatever percent and total are passed; the row counts as finished only when they
        // are equal and nonzero.
        SQLiteDatabase db = getWritableDatabase();
        String sql = "update downloadlist set percent=?,total=? where vid=? and bitrate=?";
        db.execSQL(sql, new Object[]{percent, total, info.getVid(), info.getBitrate()});
    }

    //下载任务是否已经添加
    public boolean isAdd(PolyvDownloadInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "select vid from downloadlist where vid=? and bitrate=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{info.getVid(), String.valueOf(info.getBitrate())});
            // The primary key allows at most one matching row, so the count is 0 or 1.
            return cursor.getCount() == 1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //获取某课程下已下载完成的视频
    public LinkedList<PolyvDownloadInfo> getAlreadyForParentId(String parentId) {
        // Same test as isReady: total above 0 and percent equal to total.
        return query(" where parentid=? and total>0 and percent=total", new String[]{parentId});
    }

    //获取所有未下载完成的任务
    public LinkedList<PolyvDownloadInfo> getAllNotReady() {
        // Rows with no total yet or with percent different from total.
        return query(" where total=0 or percent<>total", null);
    }

    private LinkedList<PolyvDownloadInfo> query(String where, String[] args) {
        LinkedList<PolyvDownloadInfo> infos = new LinkedList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select " + COLUMNS + " from downloadlist" + where, args);
            while (cursor.moveToNext()) {
                // Column 6 (total) is skipped here because the constructor takes no total; it is
                // set right after.
                PolyvDownloadInfo info = new PolyvDownloadInfo(cursor.getString(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getInt(3), cursor.getString(4), cursor.getLong(5), cursor.getString(7), cursor.getString(8),
                        cursor.getString(9), cursor.getString(10));
                info.setTotal(cursor.getLong(6));
                // Rows keep cursor order, and with no ORDER BY that order is left to SQLite.
                infos.addLast(info);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }
}

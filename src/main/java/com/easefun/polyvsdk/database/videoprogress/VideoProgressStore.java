/*
 * Stores playback progress per video id in its own SQLite file through VideoProgressSQLiteHelper,
 * whose constants name every table and column used here. saveProgress writes or overwrites the
 * single row for a vid along with the current time, getProgress and getAll read rows back as
 * PolyvVideoProgressVO objects, deleteProgress removes one vid, and deleteExpired purges rows
 * saved before a computed cutoff. Both readers close their cursor on the empty and the non-empty
 * path.
 */
package com.easefun.polyvsdk.database.videoprogress;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.database.DatabaseConstants;
import com.easefun.polyvsdk.vo.PolyvVideoProgressVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 播放进度存储的类
 */
public class VideoProgressStore {
    private static final String        databaseName = "polyv_sdk_video_progress.db";
    private static final int           databaseVer  = 1;
    private              VideoProgressSQLiteHelper helper = null;

    public VideoProgressStore(Context context) {
        helper = new VideoProgressSQLiteHelper(context, databaseName, null, databaseVer);
    }

    /**
     * 获取某vid的播放进度
     *
     * @param vid 要查询播放进度的视频ID
     * @return null则为未获取到, 有值则为查询成功
     */
    public PolyvVideoProgressVO getProgress(String vid) {
        // Because vid is the table's primary key, at most one row can match, so only the first row
        // is read.
        SQLiteDatabase sdb = helper.getReadableDatabase();

        Cursor cursor = sdb.query(VideoProgressSQLiteHelper.tableName,
                new String[]{VideoProgressSQLiteHelper.key_vid, VideoProgressSQLiteHelper.key_progress},
                VideoProgressSQLiteHelper.key_vid + " = ?", new String[]{vid}, null, null, null);

        PolyvVideoProgressVO videoProgressVO = null;
        // 获取查询结果总数
        int count = cursor.getCount();
        // With no match the method returns null, which callers must treat as no saved progress.
        if (count == 0) {
            // 未查询到
            cursor.close();
        } else {
            // 将游标移到第一项
            cursor.moveToFirst();
            // 取到所需数据列
            int progress = cursor.getInt(cursor.getColumnIndex(VideoProgressSQLiteHelper.key_progress));

            // 释放游标cursor
            cursor.close();

            //拼装为PolyvVideoProgressVO
            videoProgressVO = new PolyvVideoProgressVO(vid, progress);
        }

        return videoProgressVO;
    }

    /**
     * @return 获取所有的播放进度，若为0个,则返回0长度的ArrayList.不会为null.
     */
    public ArrayList<PolyvVideoProgressVO> getAll() {
        SQLiteDatabase sdb = helper.getReadableDatabase();

        // No selection and no ordering, so every row comes back in SQLite's own order.
        Cursor cursor = sdb.query(VideoProgressSQLiteHelper.tableName,
                new String[]{VideoProgressSQLiteHelper.key_vid, VideoProgressSQLiteHelper.key_progress},
                null, null, null, null, null);

        ArrayList<PolyvVideoProgressVO> result;
        // 获取查询结果总数
        int count = cursor.getCount();
        if (count == 0) {
            // 未查询到
            result = new ArrayList<PolyvVideoProgressVO>(0);
            cursor.close();
        } else {
            // 将游标移到第一项
            cursor.moveToFirst();
            result = new ArrayList<>(count);

            // The do-while reads the row moveToFirst selected before advancing; a count above zero
            // ensures that row exists.
            do {
                // 依次取到所需数据列
                String vid = cursor.getString(cursor.getColumnIndex(VideoProgressSQLiteHelper.key_vid));
                int progress = cursor.getInt(cursor.getColumnIndex(VideoProgressSQLiteHelper.key_progress));

                //拼装为PolyvVideoProgressVO
                PolyvVideoProgressVO videoProgressVO = new PolyvVideoProgressVO(vid, progress);
                result.add(videoProgressVO);
                // 移到下一项
            } while (cursor.moveToNext());

            // 释放游标cursor
            cursor.close();
        }

        return result;
    }

    /**
     * 保存播放进度
     *
     * @param videoProgressVO 要保存的视频完成进度, 假设不为null
     * @return 返回插入到数据库的行的ID
     */
    public long saveProgress(@NonNull PolyvVideoProgressVO videoProgressVO) {
        SQLiteDatabase sdb = helper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(VideoProgressSQLiteHelper.key_vid, videoProgressVO.getVid());//key
        cv.put(VideoProgressSQLiteHelper.key_progress, videoProgressVO.getProgress());
        // 保存日期为现在的日期
        cv.put(VideoProgressSQLiteHelper.key_save_date, DatabaseConstants.dateFormat.format(new Date()));

        // vid is the primary key, so replace overwrites any earlier progress for the same video
        // instead of failing and also refreshes save_date; the result is the row ID, or -1 on
        // error.
        return sdb.replace(VideoProgressSQLiteHelper.tableName, null, cv);
    }

    /**
     * 删除播放进度
     *
     * @param vid 要删除播放进度的视频ID
     * @return 返回受影响的行数
     */
    public int deleteProgress(String vid) {
        SQLiteDatabase sdb = helper.getWritableDatabase();

        // Returns 0 when no row has that vid, otherwise 1, since vid is unique.
        return sdb.delete(VideoProgressSQLiteHelper.tableName,
                VideoProgressSQLiteHelper.key_vid + " = ?",
                new String[]{vid});
    }

    /**
     * 清除播放进度: 删除指定时间前的记录
     *
     * @param inMonth 查询X个月前存储的数据
     * @param inDay   查询X天前存储的数据
     * @param inHour  查询X小时前存储的数据
     * @return 返回受影响的行数
     */
    public int deleteExpired(int inMonth, int inDay, int inHour) {
        SQLiteDatabase sdb = helper.getWritableDatabase();

        //当前日历
        Calendar calendar = Calendar.getInstance();
        //设置日历时间为前x月
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - inMonth);
        //设置日历时间为前x天
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - inDay);
        //设置日历时间为前x小时
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - inHour);
        Date inTimeAgo = calendar.getTime();

        // Rows whose save_date falls before the cutoff are deleted, and the number removed is
        // returned.
        return sdb.delete(VideoProgressSQLiteHelper.tableName,
                VideoProgressSQLiteHelper.key_save_date + " < datetime(?)",
                new String[]{DatabaseConstants.dateFormat.format(inTimeAgo)});
    }
}

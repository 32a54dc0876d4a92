/*
 * Keeps exam answer records per video in question_answer_table of a dedicated SQLite file, each
 * stamped with the time it was saved. saveAnswer writes or replaces a record, getAnswers lists
 * every record for one vid, and deleteExpired removes records saved before a cutoff counted back
 * in months, days and hours. Each store instance opens its own helper over the same file name.
 */
package com.easefun.polyvsdk.database.questionanswer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.database.DatabaseConstants;
import com.easefun.polyvsdk.vo.PolyvQuestionAnswerVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 问卷答案存储
 */
public class QuestionAnswerStore {
    private static final String databaseName = "polyv_sdk_question_answer.db";
    private static final int    databaseVer  = 1;

    private QuestionAnswerSQLiteHelper helper = null;

    public QuestionAnswerStore(Context context) {
        helper = new QuestionAnswerSQLiteHelper(context, databaseName, null, databaseVer);
    }

    /**
     * 查询某vid的所有问题
     *
     * @param vid 查询条件vid,不能为空
     * @return 符合条件的所有问卷答案, 不会为null, 但可能为空
     */
    @NonNull
    public List<PolyvQuestionAnswerVO> getAnswers(@NonNull String vid) {
        SQLiteDatabase sdb = helper.getReadableDatabase();

        // Only three columns are read; save_date is written by saveAnswer but never returned here.
        Cursor cursor = sdb.query("question_answer_table", new String[]{
                        "vid",
                        "examId",
                        "answerStatus"},
                "vid = ?", new String[]{vid},
                null, null, null);

        List<PolyvQuestionAnswerVO> result;
        // 获取查询结果总数
        int count = cursor.getCount();
        // An empty result still returns a fresh list, so callers can iterate without a null check.
        if (count == 0) {
            // 未查询到, 返回空的list;
            result = new ArrayList<>(0);
            cursor.close();
        } else {
            // 将游标移到第一项
            cursor.moveToFirst();
            // moveToFirst above is required because the do-while reads the current row before
            // advancing; a count above zero guarantees that first row exists.
            result = new ArrayList<>(count);
            do {
                // 依次取到所需数据列
                String vid1 = cursor.getString(cursor.getColumnIndex("vid"));
                String examId = cursor.getString(cursor.getColumnIndex("examId"));
                int answerStatus = cursor.getInt(cursor.getColumnIndex("answerStatus"));

                // 拼装为PolyvQuestionAnswerVO
                PolyvQuestionAnswerVO questionAnswerVO = new PolyvQuestionAnswerVO(vid1, examId, answerStatus);
                result.add(questionAnswerVO);
                // 移到下一项
            } while (cursor.moveToNext());

            // 释放游标cursor
            cursor.close();
        }

        return result;
    }

    /**
     * 保存问卷答案
     *
     * @param questionAnswerVO 要保存的问题,其中vid和examId不能为空
     * @return 返回插入到数据库的行的ID, 不成功则返回-1
     */
    public long saveAnswer(@NonNull PolyvQuestionAnswerVO questionAnswerVO) {
        SQLiteDatabase sdb = helper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("vid", questionAnswerVO.getVid());
        cv.put("examId", questionAnswerVO.getExamId());
        cv.put("answerStatus", questionAnswerVO.getAnswerStatus());
        // 保存日期为现在的日期
        cv.put("save_date", DatabaseConstants.dateFormat.format(new Date()));

        // replace runs INSERT OR REPLACE: a row clashing with a unique constraint of the table is
        // removed and the new one inserted; the result is the new row ID, or -1 on error.
        return sdb.replace("question_answer_table", null, cv);
    }

    /**
     * 清除问题对: 删除指定时间前的记录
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

        // The cutoff is formatted with the same DatabaseConstants.dateFormat used by saveAnswer,
        // so both sides of the comparison share one text layout.
        return sdb.delete("question_answer_table",
                "save_date" + " < datetime(?)",
                new String[]{DatabaseConstants.dateFormat.format(inTimeAgo)});
    }
}

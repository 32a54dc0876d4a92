/*
 * Open helper for saved question answers; the caller supplies the database name and version, and
 * the helper only creates or recreates the single answer table.
 */
package com.easefun.polyvsdk.database.questionanswer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 问卷答案的数据库存储
 */
public class QuestionAnswerSQLiteHelper extends SQLiteOpenHelper {

    // vid和examId一起作主键，同一问题再次保存时replace会覆盖旧的答案
    private static final String createTableSql = "create table if not exists question_answer_table ("
            + "vid varchar(40) not null,"
            + "examId varchar(40) not null,"
            + "answerStatus integer not null,"
            + "save_date timestamp not null,"
            + "primary key (vid, examId))";

    /**
     * Used by onUpgrade, so any version change drops all saved answers before the table is
     * recreated.
     */
    private static final String dropTableSql = "DROP TABLE IF EXISTS question_answer_table";

    /**
     * Unlike the download helper, this has no singleton or custom directory; the file's location
     * follows the given context.
     */
    public QuestionAnswerSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //表不存在则自动创建表
        sqLiteDatabase.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        //表存在则先删除表
        sqLiteDatabase.execSQL(dropTableSql);
        //再创建表
        this.onCreate(sqLiteDatabase);
    }
}

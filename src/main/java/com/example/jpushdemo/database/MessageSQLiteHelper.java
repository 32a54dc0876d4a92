/*
 * Stores received push messages in one SQLite table, messagelist, keyed by msgId, and reads them
 * back as JpushMessage objects. A single shared helper is created lazily through getInstance over
 * a MyContextWrapper around the application context. The insert, delete and update methods are
 * synchronized on that instance and write with bound parameters. The isAdd method checks whether a
 * msgId is already stored, and getAll returns every row with the newest first.
 */
package com.example.jpushdemo.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easefun.polyvsdk.database.MyContextWrapper;
import com.example.jpushdemo.bean.JpushMessage;

import java.util.LinkedList;

public class MessageSQLiteHelper extends SQLiteOpenHelper {
    /**
     * Holds the single instance, and getInstance is the only code that assigns it.
     */
    private static MessageSQLiteHelper sqLiteHelper;

    private static final String DATABASENAME = "message.db";
    /**
     * Raising this number makes the next open run onUpgrade, which discards every stored message.
     */
    private static final int VERSION = 6;

    public static MessageSQLiteHelper getInstance(Context context){
        // Only the first call builds the helper, so later calls get the same instance whatever
        // context they pass.
        if (sqLiteHelper == null) {
            synchronized (MessageSQLiteHelper.class) {
                if (sqLiteHelper == null) {
                    MyContextWrapper mContext = new MyContextWrapper(context.getApplicationContext(), "gaokaotifen");
                    sqLiteHelper = new MessageSQLiteHelper(mContext, DATABASENAME, null, VERSION);
                }
            }
        }
        return sqLiteHelper;
    }

    private MessageSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                int versionNo){
        super(context, name, factory, versionNo);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // Because msgId is the primary key, at most one row can exist per message, and a second
        // insert with the same msgId is rejected.
        String sql = "create table if not exists  messagelist(msgId varchar(20),title varchar(100),content varchar(255)," +
                "notificationId varchar(20),alterType varchar(2),notificationContentTitle varchar(20)," +
                "url varchar(255),datetime int," +
                "primary key (msgId))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersionNo, int newVersionNo){
        //版本迭代时使用
        db.execSQL("drop table if exists messagelist");
        // The table is dropped and rebuilt, so no row survives an upgrade.
        onCreate(db);
    }

    public synchronized void insert(JpushMessage info){
        SQLiteDatabase db = getWritableDatabase();
        String sql = "insert into messagelist(msgId,title,content,notificationId,alterType,notificationContentTitle,url,datetime)" +
                " values(?,?,?,?,?,?,?,?)";
        // If the msgId is already stored, the primary key conflict makes execSQL throw an
        // SQLException rather than replace the row.
        db.execSQL(sql, new Object[]{info.getMsgId(), info.getTitle(), info.getContent(),
                info.getNotificationId(), info.getAlterType(), info.getNotificationContentTitle(),
                info.getUrl(), info.getDatetime()});
    }

    public synchronized void delete(JpushMessage info){
        SQLiteDatabase db = getWritableDatabase();
        String sql = "delete from messagelist where msgId=?";
        // If no row has this msgId, nothing is deleted and no error is raised.
        db.execSQL(sql, new Object[]{info.getMsgId()});
    }

    public synchronized void update(JpushMessage info, String title, String content){
        SQLiteDatabase db = getWritableDatabase();
        String sql = "update messagelist set title=?,content=? where msgId=?";
        // Only the title and content change, and info supplies just the msgId that selects the
        // row.
        db.execSQL(sql, new Object[]{title, content, info.getMsgId()});
    }

    public boolean isAdd(JpushMessage info){
        boolean flag = false;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        String sql = "select * from messagelist where msgId=?";

        try{
            cursor = db.rawQuery(sql, new String[]{info.getMsgId()});
            // Since msgId is unique, the count is 0 or 1, so a count of 1 means the message is
            // already stored.
            flag = cursor.getCount() == 1 ? true : false;
        }finally {
            // The cursor is closed even when the query throws.
            if(cursor != null)
                cursor.close();
        }
        return flag;
    }

    public LinkedList<JpushMessage> getAll(){
        LinkedList<JpushMessage> infos = new LinkedList<>();
        SQLiteDatabase db = getWritableDatabase();
        // Rows are ordered by datetime descending, so the newest message comes first, and an empty
        // table gives an empty list.
        String sql = "select msgId,title,content,notificationId,alterType,notificationContentTitle,url,datetime from messagelist order by datetime DESC";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while(cursor.moveToNext()){
                String msgId = cursor.getString(cursor.getColumnIndex("msgId"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String notificationId = cursor.getString(cursor.getColumnIndex("notificationId"));
                String alterType = cursor.getString(cursor.getColumnIndex("alterType"));
                String notificationContentTitle = cursor.getString(cursor.getColumnIndex("notificationContentTitle"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                long datetime = cursor.getLong(cursor.getColumnIndex("datetime"));

                // The constructor takes no datetime, so it is set afterwards from the stored
                // value.
                JpushMessage info = new JpushMessage(msgId, title, content,
                        notificationId,alterType,notificationContentTitle,url);
                info.setDatetime(datetime);
                infos.addLast(info);
            }
        }finally {
            if(cursor != null)
                cursor.close();
        }
        return infos;
    }
}

/*
 * Persists per-course detail rows (name, image URL, video counters, a count and a course tag) in
 * one SQLite table keyed by id, through a single process-wide helper obtained from getInstance.
 * Writers insert a row once, then either overwrite its columns or add deltas to the totalvedios
 * and alreadyvedios counters. Readers test presence by id, load one row, or list all rows or only
 * those with alreadyvedios above zero. Every write method is synchronized on the helper instance,
 * and every reader closes its cursor in a finally block. Any version change drops the table, so
 * stored rows do not survive an upgrade.
 */
package com.easefun.polyvsdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaldara.improvehexampoints.bean.CoursesDetail;

import java.util.LinkedList;

public class CoursesDetailSQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASENAME = "coursesdetail.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * recreates the table.
     */
    private static final int VERSION = 6;

    /**
     * Lazily created shared instance; it stays null until the first getInstance call and is then
     * reused for the rest of the process.
     */
    private static CoursesDetailSQLiteHelper sqLiteHelper = null;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building a helper.
     */
    public static CoursesDetailSQLiteHelper getInstance(Context context) {
        if (sqLiteHelper == null) {
            synchronized (CoursesDetailSQLiteHelper.class) {
                if (sqLiteHelper == null) {
                    // 数据库存放在自定义目录下
                    MyContextWrapper mContext = new MyContextWrapper(context.getApplicationContext(), "gaokaotifen");
                    // The wrapper is built over the application context rather than the passed
                    // one, so the singleton does not hold on to an activity; later calls ignore
                    // their context argument entirely.
                    sqLiteHelper = new CoursesDetailSQLiteHelper(mContext, DATABASENAME, null, VERSION);
                }
            }
        }
        return sqLiteHelper;
    }

    private CoursesDetailSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so each course id can appear in at most one row; the three
        // counters fall back to 0 only when an insert omits them.
        String sql = "create table if not exists coursesdetaillist("
                + "id varchar(50)," + "specialname varchar(200)," + "imgurl varchar(200)," + "totalvedios int  default " +
                "0," + "alreadyvedios int  default 0," + "count int  default 0," + "course varchar(20)," + "primary key (id)" + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade, whatever oldVersion is, discards all rows instead of migrating them.
        db.execSQL("drop table if exists coursesdetaillist");
        onCreate(db);
    }

    //插入课程详情
    public synchronized void insert(CoursesDetail info) {
        // A plain insert with an id already in the table violates the primary key and execSQL
        // throws, so check isExist or isAdd first when the row may already exist; the seven values
        // bind in the order of the column list.
        SQLiteDatabase db = getWritableDatabase();
        String sql = "insert into " +
                "coursesdetaillist" +
                "(id,specialname,imgurl,totalvedios,alreadyvedios,count,course) values(?,?,?,?,?,?,?)";
        db.execSQL(sql, new Object[]{info.getId(), info.getSpecialName(), info.getImgUrl(), info.getTotalVedios(), info.getAlreadyVedios(), info.getCount(), info.getCourse()});
    }

    public synchronized void delete(CoursesDetail info) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "delete from " + "coursesdetaillist" + " where id=?";
        db.execSQL(sql, new Object[]{info.getId()});

    }

    /**
     * Overwrites every column except id with the values from info; if no row has that id, nothing
     * is written and no row is created.
     */
    public synchronized void updateCoursesDetail(CoursesDetail info) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "update " +
                "coursesdetaillist" +
                " set " +
                "specialname=?," +
                "imgurl=?," +
                "totalvedios=?," +
                "alreadyvedios=?," +
                "count=?," +
                "course=?" +
                " where id=?";
        db.execSQL(sql, new Object[]{info.getSpecialName(), info.getImgUrl(), info.getTotalVedios(), info.getAlreadyVedios(), info
                .getCount(), info.getCourse(), info.getId()});

    }

    /**
     * Unlike updateCoursesDetail, totalvedios is increased by info's value rather than replaced,
     * and alreadyvedios is left untouched; a stored total of 5 with an info total of 3 leaves 8.
     */
    public synchronized void updateCoursesDetailForAddVedios(CoursesDetail info) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "update " +
                "coursesdetaillist" +
                " set " +
                "specialname=?," +
                "imgurl=?," +
                "totalvedios=totalvedios+?," +
                "count=?," +
                "course=?" +
                " where id=?";
        db.execSQL(sql, new Object[]{info.getSpecialName(), info.getImgUrl(), info.getTotalVedios(), info
                .getCount(), info.getCourse(), info.getId()});
    }

    /**
     * Sets both counters to absolute values, in contrast to updateTotal and updateAlready, which
     * add deltas.
     */
    public synchronized void updateTotalAndAlready(String id, int totalvedios, int alreadyvedios) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "update " +
                "coursesdetaillist" +
                " set " +
                "totalvedios=?," +
                "alreadyvedios=?" +
                " where id=?";
        db.execSQL(sql, new Object[]{totalvedios, alreadyvedios, id});
    }

    /**
     * Adds total to the stored count, so a negative value subtracts: stored 4 with total -1 gives
     * 3. A missing id changes nothing.
     */
    public synchronized void updateTotal(String id, int total) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "update " +
                "coursesdetaillist" +
                " set " +
                "totalvedios=totalvedios+?" +
                " where id=?";
        db.execSQL(sql, new Object[]{total, id});
    }

    /**
     * Adds alreadynum to the stored count: stored 0 with alreadynum 1 gives 1, which makes the row
     * start appearing in getAllHadChilds.
     */
    public synchronized void updateAlready(String id, int alreadynum) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "update " +
                "coursesdetaillist" +
                " set " +
                "alreadyvedios=alreadyvedios+?" +
                " where id=?";
        db.execSQL(sql, new Object[]{alreadynum, id});
    }

    //课程详情是否已经添加
    public boolean isAdd(CoursesDetail info) {
        boolean added = false;
        SQLiteDatabase db = getWritableDatabase();
        String sql = "select " +
                "id,specialname,imgurl,totalvedios,alreadyvedios,count,course" +
                " from " +
                "coursesdetaillist" +
                " where id=?";
        Cursor cursor = null;
        try {
            // The empty-string concatenation turns the id into its string form, since rawQuery
            // binds only String arguments.
            cursor = db.rawQuery(sql, new String[]{"" + info.getId()});
            // Because id is the primary key, the count is either 0 or 1, so this is a plain
            // presence test.
            if (cursor.getCount() == 1) {
                added = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return added;
    }

    //该id的课程详情是否已经存在
    public boolean isExist(String id) {
        // Same query as isAdd but takes the id string directly, so it can be used without building
        // a CoursesDetail.
        boolean exists = false;
        SQLiteDatabase db = getWritableDatabase();
        String sql = "select " +
                "id,specialname,imgurl,totalvedios,alreadyvedios,count,course" +
                " from " +
                "coursesdetaillist" +
                " where id=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{id});
            if (cursor.getCount() == 1) {
                exists = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    public CoursesDetail getById(String id) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "select " +
                "id,specialname,imgurl,totalvedios,alreadyvedios,count,course" +
                " from " +
                "coursesdetaillist" +
                " where id=?";
        CoursesDetail info = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{id});
            // moveToNext positions the cursor on the single row before reading; without it the
            // getters would read before the first row.
            if (cursor.getCount() == 1 && cursor.moveToNext()) {
                String specialname = cursor.getString(cursor.getColumnIndex("specialname"));
                String imgurl = cursor.getString(cursor.getColumnIndex("imgurl"));
                int totalvedios = cursor.getInt(cursor.getColumnIndex("totalvedios"));
                int alreadyvedios = cursor.getInt(cursor.getColumnIndex("alreadyvedios"));
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                String course = cursor.getString(cursor.getColumnIndex("course"));
                // The id argument is reused rather than read back from the cursor; info stays null
                // when no row matches.
                info = new CoursesDetail(id, specialname, imgurl, totalvedios, alreadyvedios, count, course);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    //获取数据库中所有的课程详情
    public LinkedList<CoursesDetail> getAll() {
        LinkedList<CoursesDetail> infos = new LinkedList<>();
        SQLiteDatabase db = getWritableDatabase();
        String sql = "select " +
                "id,specialname,imgurl,totalvedios,alreadyvedios,count,course" +
                " from " +
                "coursesdetaillist";
        Cursor cursor = null;
        try {
            // There is no ORDER BY, so the list follows whatever order SQLite returns; an empty
            // table yields an empty list, never null.
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String specialname = cursor.getString(cursor.getColumnIndex("specialname"));
                String imgurl = cursor.getString(cursor.getColumnIndex("imgurl"));
                int totalvedios = cursor.getInt(cursor.getColumnIndex("totalvedios"));
                int alreadyvedios = cursor.getInt(cursor.getColumnIndex("alreadyvedios"));
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                String course = cursor.getString(cursor.getColumnIndex("course"));
                CoursesDetail info = new CoursesDetail(id, specialname, imgurl, totalvedios, alreadyvedios, count, course);
                infos.addLast(info);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }

    //获取数据库中已有视频(alreadyvedios>0)的课程详情
    public LinkedList<CoursesDetail> getAllHadChilds() {
        LinkedList<CoursesDetail> infos = new LinkedList<>();
        SQLiteDatabase db = getWritableDatabase();
        String sql = "select " +
                "id,specialname,imgurl,totalvedios,alreadyvedios,count,course" +
                " from " +
                "coursesdetaillist" + " where alreadyvedios>0";
        Cursor cursor = null;
        try {
            // Only rows with alreadyvedios above zero pass the filter; a row inserted with 0 is
            // skipped until updateAlready or updateTotalAndAlready raises it.
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String specialname = cursor.getString(cursor.getColumnIndex("specialname"));
                String imgurl = cursor.getString(cursor.getColumnIndex("imgurl"));
                int totalvedios = cursor.getInt(cursor.getColumnIndex("totalvedios"));
                int alreadyvedios = cursor.getInt(cursor.getColumnIndex("alreadyvedios"));
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                String course = cursor.getString(cursor.getColumnIndex("course"));
                CoursesDetail info = new CoursesDetail(id, specialname, imgurl, totalvedios, alreadyvedios, count, course);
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

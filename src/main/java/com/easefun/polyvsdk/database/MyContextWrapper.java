/*
 * Context wrapper that moves database files into a named directory under the external storage root
 * and creates that directory on first use, so SQLiteOpenHelper opens its database there.
 */
package com.easefun.polyvsdk.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * 把数据库文件放到存储卡上的自定义目录(dir)下，而不是应用的私有目录
 */
public class MyContextWrapper extends ContextWrapper {
    private String dir;

    public MyContextWrapper(Context base, String dir) {
        super(base);
        this.dir = dir;
    }

    @Override
    public File getDatabasePath(String name) {
        // Computed on every call; dir is a path relative to the storage root.
        File dbDir = new File(Environment.getExternalStorageDirectory(), dir);
        if (!dbDir.exists()) {
            dbDir.mkdirs();
        }
        return new File(dbDir, name);
    }

    /**
     * Android 9 以下的 SQLiteOpenHelper 通过此方法打开数据库
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // The mode argument is not applied; the file is opened at the redirected path.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}

/*
 * Reads booleans from the private "config" preferences file. A missing key reads as false, so the
 * boxed result is never null.
 */
package com.zaldara.improvehexampoints.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 文件描述 ：应用配置（SharedPreferences）读取
 */
public class SharedPreferHelper {

    private static final String FILE_NAME = "config";

    public static Boolean getBoolean(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }
}

/*
 * Reads and requests the screen orientation of an Activity. isPortrait checks the current
 * configuration, while the two setters only ask the system to change it.
 */
package com.easefun.polyvsdk.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * 横竖屏判断与切换
 */
public class PolyvScreenUtils {

    public static boolean isPortrait(Activity activity) {
        // Reads the live configuration, so right after a setter call it can still report the old
        // orientation until the change is applied.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void setLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}

// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (no registry serves it): keeps only the
// stopped/resumed state, in a SharedPreferences file of its own. Pushes themselves reach
// com.example.jpushdemo.MyReceiver as broadcasts sent by whoever plays the push service (a test or run),
// which can read isPushStopped first.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {
    private static final String PREFS = "jpush_standin";
    private static final String KEY_STOPPED = "push_stopped";

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

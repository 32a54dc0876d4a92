/*
 * Keeps a static flag that is true only between onResume and onPause, so other code can tell
 * whether this screen is in front.
 */
package com.example.jpushdemo;

import android.app.Activity;

/**
 * 推送的自定义消息在本界面处于前台时才转发（MyReceiver读取isForeground）
 */
public class JPushMainActivity extends Activity {

    public static boolean isForeground = false;

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }
}

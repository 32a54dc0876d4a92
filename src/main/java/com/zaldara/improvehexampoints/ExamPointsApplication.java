/*
 * Runs at process start. It first sets up the global ImageLoader with the default configuration,
 * which adapters calling ImageLoader.getInstance().displayImage need. It then hands the
 * application context to Session.
 */
package com.zaldara.improvehexampoints;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载器，并把应用上下文交给会话
 */
public class ExamPointsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Session.getInstance().setApplicationContext(this);
    }
}

/*
 * Queues a video for offline download when clicked. It loads the video's metadata, and if the
 * video is not already recorded it saves a download row, creates or bumps the owning course's
 * record, starts the download with a progress listener and opens the download screen. If the video
 * is already queued, it shows a toast instead. The parent id links each saved video to its course
 * record.
 */
package com.zaldara.improvehexampoints.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zaldara.improvehexampoints.bean.CoursesDetail;
import com.zaldara.improvehexampoints.ui.DownloadMainActivity;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.bean.PolyvDownloadInfo;
import com.easefun.polyvsdk.database.CoursesDetailSQLiteHelper;
import com.easefun.polyvsdk.database.PolyvDownloadSQLiteHelper;

/**
 * 文件描述 ：下载监听
 */
public class DownloadListener implements View.OnClickListener {
    Context context;
    private String vid;
    private String title;
    private PolyvDownloadSQLiteHelper downloadSQLiteHelper;
    private CoursesDetailSQLiteHelper coursesDetailSQLiteHelper;
    /**
     * The constructor assigns every one of these fields, so these initial values never reach the
     * database.
     */
    private String parentId ="56df7c4d0cf2d48fd32d9449";
    private String imgUrl="";
    private String classRemark="";
    private String teacherRemark="";

    public DownloadListener(Context context, String vid, String title,String parentId,String imgUrl,String classRemark,String teacherRemark) {
        this.context = context;
        this.vid = vid;
        this.title = title;
        this.parentId = parentId;
        this.imgUrl = imgUrl;
        this.classRemark = classRemark;
        this.teacherRemark = teacherRemark;
        downloadSQLiteHelper = PolyvDownloadSQLiteHelper.getInstance(context);
        coursesDetailSQLiteHelper = CoursesDetailSQLiteHelper.getInstance(context);
    }

    /**
     * Metadata arrives asynchronously through the callback. If the loaded video is null, nothing
     * happens: no row is written and no toast is shown.
     */
    public void startDownload() {
        Video.loadVideo(vid, new Video.OnVideoLoaded() {
            @Override
            public void onloaded(Video v) {
                if (v != null) {
                    // Bitrate 1 is used both for the file size stored in the row and for getting
                    // the downloader, so the two must stay in step.
                    int bitrate = 1;
                    final PolyvDownloadInfo downloadInfo = new PolyvDownloadInfo(vid, v.getDuration(), v.getFileSizeMatchVideoType(bitrate), bitrate, title, 0,parentId,imgUrl,classRemark,teacherRemark);

                    Log.i("videoAdapter", downloadInfo.toString());
                    // isAdd is checked before insert, so a second click on the same video neither
                    // adds a duplicate row nor counts it twice in its course.
                    if (downloadSQLiteHelper != null && !downloadSQLiteHelper.isAdd(downloadInfo)) {
                        downloadSQLiteHelper.insert(downloadInfo);
                        // 所属课程的记录：没有则新建，有则视频总数加一
                        if (coursesDetailSQLiteHelper.isExist(parentId)) {
                            coursesDetailSQLiteHelper.updateTotal(parentId, 1);
                        } else {
                            // A new course record starts with a count of 1, the same step that
                            // updateTotal(parentId, 1) adds when the course already exists.
                            coursesDetailSQLiteHelper.insert(new CoursesDetail(parentId, title, imgUrl, 1, 0, 0, null));
                        }
                        PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(vid, bitrate);
                        polyvDownloader.setPolyvDownloadProressListener(new MyDownloadListener(context, downloadInfo));
                        polyvDownloader.start(context);

                        Intent intent = new Intent(context, DownloadMainActivity.class);
                        // The context need not be an Activity, and starting an activity from a
                        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else {
                        // The toast is posted to the main looper so it is shown on the UI thread,
                        // whichever thread runs the callback.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "下载任务已经增加到队列" ,Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
       startDownload();
    }
}

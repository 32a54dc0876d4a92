/*
 * Receives progress callbacks for one queued video and writes the outcome to the local databases.
 * On success it marks the download row finished and adds one to the course's downloaded count; on
 * failure it shows a toast with the SDK's error message. Progress calls only record the latest
 * total, which is used at success.
 */
package com.zaldara.improvehexampoints.tools;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.bean.PolyvDownloadInfo;
import com.easefun.polyvsdk.database.CoursesDetailSQLiteHelper;
import com.easefun.polyvsdk.database.PolyvDownloadSQLiteHelper;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.util.PolyvErrorMessageUtils;

import java.lang.ref.WeakReference;

public class MyDownloadListener implements IPolyvDownloaderProgressListener{

    private PolyvDownloadSQLiteHelper downloadSQLiteHelper;
    private CoursesDetailSQLiteHelper coursesDetailSQLiteHelper;
    /**
     * Held weakly so that a pending download does not keep the context alive.
     */
    private WeakReference<Context> contextWeakReference;
    private PolyvDownloadInfo downloadInfo;
    private long total;

    public MyDownloadListener(Context context, PolyvDownloadInfo downloadInfo) {
        contextWeakReference = new WeakReference<>(context);
        downloadSQLiteHelper = PolyvDownloadSQLiteHelper.getInstance(context);
        coursesDetailSQLiteHelper = CoursesDetailSQLiteHelper.getInstance(context);
        this.downloadInfo = downloadInfo;
    }


    @Override
    public void onDownloadSuccess() {
        // If no progress was ever reported, total is still 0. Using 1 stores the finished row as 1
        // of 1 rather than 0 of 0.
        if (total == 0) total = 1;
        downloadSQLiteHelper.updateForSuccessed(downloadInfo, total, total);
        // 所属课程的已缓存数加一，课程出现在"已缓存"中
        coursesDetailSQLiteHelper.updateAlready(downloadInfo.getParentId(), 1);
    }

    @Override
    public void onDownloadFail(@NonNull PolyvDownloaderErrorReason errorReason) {
        String errorMsg = PolyvErrorMessageUtils.getDownloaderErrorMessage(errorReason.getType());
        // The toast is skipped once the context has been collected.
        if (contextWeakReference.get() != null) {
            Toast.makeText(contextWeakReference.get(), errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDownload(long current, long total) {
        this.total = total;
    }
}

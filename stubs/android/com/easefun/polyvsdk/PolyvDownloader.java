// Stand-in for the Polyv SDK (com.easefun.polyvsdk): downloads one video at one bitrate over HTTP from the
// Polyv cloud's stand-in (http://vod.standin/video/<vid>/<bitrate>.mp4) into
// <external storage>/gaokaotifen/polyvdownload/<vid>_<bitrate>.mp4, on a background thread. The listener is
// called on the main thread; start, stop and isDownloading are called there too.
package com.easefun.polyvsdk;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class PolyvDownloader {
    private final String vid;
    private final int bitrate;
    private IPolyvDownloaderProgressListener listener;
    // 正在进行的下载请求，未下载时为null
    private Call call;

    PolyvDownloader(String vid, int bitrate) {
        this.vid = vid;
        this.bitrate = bitrate;
    }

    public void setPolyvDownloadProressListener(IPolyvDownloaderProgressListener listener) {
        this.listener = listener;
    }

    public boolean isDownloading() {
        return call != null;
    }

    /**
     * 开始下载，已在下载时不做任何事。每次从头下载，覆盖已有的文件。
     */
    public void start(Context context) {
        if (call != null) {
            return;
        }
        final Call thisCall = Video.client.newCall(new Request.Builder()
                .url(Video.BASE_URL + vid + "/" + bitrate + ".mp4").build());
        call = thisCall;
        thisCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                finish(thisCall, PolyvDownloaderErrorReason.ErrorType.NETWORK_DENIED);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (response.isSuccessful()) {
                        save(thisCall, response);
                    } else {
                        finish(thisCall, response.code() == 404
                                ? PolyvDownloaderErrorReason.ErrorType.VIDEO_NOT_FOUND
                                : PolyvDownloaderErrorReason.ErrorType.NETWORK_DENIED);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    private void save(Call thisCall, Response response) {
        File file = getVideoFile();
        file.getParentFile().mkdirs();
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            finish(thisCall, PolyvDownloaderErrorReason.ErrorType.WRITE_FILE_ERROR);
            return;
        }
        long total = response.body().contentLength();
        long current = 0;
        long lastPercent = -1;
        try {
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                // 进度每变化1%通知一次
                long percent = current * 100 / Math.max(total, 1);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    progress(thisCall, current, total);
                }
            }
            out.close();
            finish(thisCall, null);
        } catch (IOException e) {
            // 停止下载(取消请求)也会走到这里，finish会丢弃已停止的请求的结果
            finish(thisCall, PolyvDownloaderErrorReason.ErrorType.NETWORK_DENIED);
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void progress(final Call thisCall, final long current, final long total) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (call == thisCall) {
                    listener.onDownload(current, total);
                }
            }
        });
    }

    /**
     * @param errorType null表示下载成功
     */
    private void finish(final Call thisCall, final PolyvDownloaderErrorReason.ErrorType errorType) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (call != thisCall) {
                    return;
                }
                call = null;
                if (errorType == null) {
                    listener.onDownloadSuccess();
                } else {
                    listener.onDownloadFail(new PolyvDownloaderErrorReason(errorType));
                }
            }
        });
    }

    public void stop() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    /**
     * 删除已下载的视频文件
     */
    public boolean deleteVideo() {
        return getVideoFile().delete();
    }

    private File getVideoFile() {
        return getVideoFile(vid, bitrate);
    }

    /**
     * 该视频该码率下载到的文件（播放器播放缓存时用）
     */
    public static File getVideoFile(String vid, int bitrate) {
        File dir = new File(Environment.getExternalStorageDirectory(), "gaokaotifen/polyvdownload");
        return new File(dir, vid + "_" + bitrate + ".mp4");
    }
}

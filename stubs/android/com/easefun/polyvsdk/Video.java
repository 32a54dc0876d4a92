// Stand-in for the Polyv SDK (com.easefun.polyvsdk): a video's data, fetched from the Polyv cloud's stand-in
// at http://vod.standin/video/<vid>.json ({"vid","title","duration","filesize":[bitrate 1,2,3]}).
package com.easefun.polyvsdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Video {
    static final String BASE_URL = "http://vod.standin/video/";
    static final OkHttpClient client = new OkHttpClient();

    private String duration;
    private long[] filesize;

    public interface OnVideoLoaded {
        /**
         * 在主线程回调；视频不存在或网络失败时v为null
         */
        void onloaded(Video v);
    }

    public static void loadVideo(String vid, final OnVideoLoaded onVideoLoaded) {
        Request request = new Request.Builder().url(BASE_URL + vid + ".json").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(onVideoLoaded, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    deliver(onVideoLoaded, response.isSuccessful()
                            ? new Gson().fromJson(response.body().string(), Video.class) : null);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliver(final OnVideoLoaded onVideoLoaded, final Video v) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onVideoLoaded.onloaded(v);
            }
        });
    }

    public String getDuration() {
        return duration;
    }

    /**
     * @param bitrate 码率 1、2、3
     * @return 该码率视频文件的字节数
     */
    public long getFileSizeMatchVideoType(int bitrate) {
        return filesize[bitrate - 1];
    }
}

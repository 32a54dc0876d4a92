// Stand-in for okhttputils (com.zhy.http.okhttp.OkHttpUtils), which no registry serves: the members this app
// calls, handing on to okhttp3. Requests run on okhttp's dispatcher; every callback arrives on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static Handler handler;

    public static RequestBuilder get() {
        return new RequestBuilder("GET");
    }

    public static RequestBuilder post() {
        return new RequestBuilder("POST");
    }

    public static RequestBuilder postString() {
        return new RequestBuilder("POST_STRING");
    }

    static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** 在主线程执行 */
    public static void runOnMain(Runnable r) {
        getHandler().post(r);
    }

    public static class RequestBuilder {
        private final String kind;
        private String url;
        private Object tag;
        private final Map<String, String> params = new LinkedHashMap<>();
        private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");
        private String content = "";

        RequestBuilder(String kind) {
            this.kind = kind;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public RequestBuilder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            this.params.putAll(params);
            return this;
        }

        public RequestBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public RequestBuilder content(String content) {
            this.content = content;
            return this;
        }

        public RequestCall build() {
            Request.Builder b = new Request.Builder().tag(tag);
            if ("GET".equals(kind)) {
                HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    u.addQueryParameter(e.getKey(), e.getValue());
                }
                b.url(u.build()).get();
            } else if ("POST".equals(kind)) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue());
                }
                b.url(url).post(form.build());
            } else {
                // An unset content posts an empty body in this stub, whereas okhttputils rejects a
                // postString request whose content is null.
                b.url(url).post(RequestBody.create(mediaType, content));
            }
            return new RequestCall(b.build());
        }
    }

    public static class RequestCall {
        private final Request request;
        /**
         * The id passed to every callback is fixed at 0 in this stub; okhttputils' request
         * builders let the caller set it with id(int), and this stub has no such member.
         */
        private final int id = 0;
        private long connTimeOut, readTimeOut, writeTimeOut;

        RequestCall(Request request) {
            this.request = request;
        }

        public RequestCall connTimeOut(long connTimeOut) {
            this.connTimeOut = connTimeOut;
            return this;
        }

        public RequestCall readTimeOut(long readTimeOut) {
            this.readTimeOut = readTimeOut;
            return this;
        }

        public RequestCall writeTimeOut(long writeTimeOut) {
            this.writeTimeOut = writeTimeOut;
            return this;
        }

        /**
         * okhttputils also calls the callback's onBefore before the request and onAfter once it
         * ends. This stub calls only parseNetworkResponse on okhttp's thread, then onResponse or
         * onError on the main thread.
         */
        public void execute(final Callback callback) {
            OkHttpClient.Builder cb = client.newBuilder();
            if (connTimeOut > 0) cb.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            if (readTimeOut > 0) cb.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            if (writeTimeOut > 0) cb.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            cb.build().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    sendError(callback, call, e);
                }

                @Override
                @SuppressWarnings("unchecked")
                public void onResponse(final Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed , reponse's code is : " + response.code());
                        }
                        final Object o = callback.parseNetworkResponse(response, id);
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(o, id);
                            }
                        });
                    } catch (Exception e) {
                        sendError(callback, call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private void sendError(final Callback callback, final Call call, final Exception e) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(call, e, id);
                }
            });
        }
    }
}

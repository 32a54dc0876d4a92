// Stand-in for the Tencent QQ SDK's com.tencent.connect.UserInfo: getUserInfo asks
// https://graph.qq.com/user/get_user_info (answered here by the backend stand-in) with okhttp3 and gives
// the parsed JSONObject (it has "nickname") to onComplete on the main thread, or a UiError to onError.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UserInfo {
    private static final OkHttpClient client = new OkHttpClient();
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        HttpUrl url = HttpUrl.get("https://graph.qq.com/user/get_user_info").newBuilder()
                .addQueryParameter("access_token", token.getAccessToken())
                .addQueryParameter("oauth_consumer_key", token.getAppId())
                .addQueryParameter("openid", token.getOpenId())
                .build();
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final JSONObject o = new JSONObject(response.body().string());
                    if (!response.isSuccessful() || o.optInt("ret", 0) != 0) {
                        fail(o.optString("msg", "HTTP " + response.code()));
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(o);
                        }
                    });
                } catch (Exception e) {
                    fail(e.toString());
                } finally {
                    response.close();
                }
            }

            private void fail(final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new UiError(-1, message, null));
                    }
                });
            }
        });
    }
}

// Stand-in for the Tencent QQ SDK's com.tencent.tauth.Tencent (QQ sign-in; no registry serves the SDK).
// No QQ app here: login() signs in the stand-in QQ user named by the system property "standin.qq.token"
// (an access token the backend stand-in knows) and completes on the main thread with
// {"access_token":<token>,"expires_in":"7776000","openid":""}; without the property the user cancels.
// After logout() the user would have to sign in again on QQ's own screen, which nobody does here: that
// instance's next login() is cancelled.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken qqToken;
    private boolean loggedOut;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String token = loggedOut ? null : System.getProperty("standin.qq.token");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    listener.onCancel();
                    return;
                }
                JSONObject o = new JSONObject();
                try {
                    o.put("access_token", token);
                    o.put("expires_in", "7776000");
                    o.put("openid", "");
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                    return;
                }
                listener.onComplete(o);
            }
        });
        return 0;
    }

    public void logout(Context context) {
        loggedOut = true;
        qqToken.setAccessToken(null, "0");
        qqToken.setOpenId(null);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    /** login() 在这里不经过 QQ 的界面，没有结果要交回 */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}

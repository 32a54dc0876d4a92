/*
 * Static helpers for screens. checkJson decides whether a server reply succeeded and tells the
 * user why not, and onError reacts to failed requests. The toolbar and hint helpers set up views,
 * and the storage methods report space in whole megabytes.
 */
package com.zaldara.improvehexampoints.tools;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldara.improvehexampoints.ui.dialog.LoginTimeoutDialog;
import com.zaldara.improvehexampoints.ui.dialog.NetConnectFailedDialog;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;

/**
 * 文件描述 ：公共方法（返回数据校验、网络错误处理、工具条、存储空间）
 */
public class Helper_Method {

    /**
     * 后台表示登录超时（token无效）的success值：{"success":"-1","message":"登录超时，请重新登录"}
     */
    public static final String SUCCESS_LOGIN_TIMEOUT = "-1";

    /**
     * 校验后台返回的json
     * success为1返回true；登录超时弹出重新登录对话框；其他失败提示message并返回false。
     * QQ的 oauth2.0/me 返回的 callback( {...} ); 视为成功
     */
    public static boolean checkJson(Activity activity, String json) {
        // A null reply is treated as empty. The callback( prefix is checked first because that
        // reply is not a plain JSON object and would fail the parsing below.
        String body = json == null ? "" : json.trim();
        if (body.startsWith("callback(")) {
            return true;
        }
        String success;
        String message = "";
        try {
            // getAsString reads both "1" and 1 as "1". A missing success key throws, and so does
            // an empty or non-object body, so each of these ends in the generic failure toast.
            JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();
            success = jsonObject.get("success").getAsString();
            // The message is optional: if it is absent or JSON null, it stays "".
            if (jsonObject.get("message") != null && !jsonObject.get("message").isJsonNull()) {
                message = jsonObject.get("message").getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "温馨提示：数据请求失败！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (success.equals("1")) {
            return true;
        }
        // Example: {"success":"-1"} with no message opens the timeout dialog with its default text
        // and returns false.
        if (success.equals(SUCCESS_LOGIN_TIMEOUT)) {
            new LoginTimeoutDialog(activity, message.equals("") ? "登录超时，请重新登录" : message).show();
            return false;
        }
        // Any other failure that has an empty message returns false without a toast.
        if (!message.equals("")) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * 网络请求出错：连不上服务器时弹出网络连接失败对话框，其他错误提示
     */
    public static void onError(Activity activity, Call call, Exception e, int id) {
        e.printStackTrace();
        // These three types mean the server was not reached or did not answer in time; for
        // example, with no network the host lookup fails. Any other exception gets the generic
        // toast.
        if (e instanceof ConnectException || e instanceof UnknownHostException
                || e instanceof SocketTimeoutException) {
            NetConnectFailedDialog.getInstance(activity, "温馨提示：网络连接失败，请检查网络设置！").show();
        } else {
            Toast.makeText(activity, "温馨提示：数据请求失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置工具条为ActionBar
     */
    public static void initToolbar(Toolbar toolbar, AppCompatActivity activity) {
        // setSupportActionBar must run first, so the overload below finds this toolbar through
        // getSupportActionBar.
        activity.setSupportActionBar(toolbar);
        initToolbar(activity);
    }

    /**
     * 已setSupportActionBar的界面：显示返回按钮，隐藏默认标题（布局中有自己的标题）
     */
    public static void initToolbar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * 输入框获得焦点时清除提示文字，失去焦点时恢复
     */
    public static View.OnFocusChangeListener onFocusAutoClearHintListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Attach this only to EditText views, since the cast fails otherwise. The hint is kept
            // in the view's tag, so this listener takes over that tag.
            EditText editText = (EditText) v;
            if (hasFocus) {
                editText.setTag(editText.getHint());
                editText.setHint("");
            } else if (editText.getTag() != null) {
                // The null check keeps the hint of a view that loses focus without having gained
                // it.
                editText.setHint(editText.getTag().toString());
            }
        }
    };

    /**
     * SD卡总空间（MB）
     */
    public static long getTotalExternalMemorySize() {
        if (!externalMemoryAvailable()) {
            // Reports 0 MB when external storage is not mounted.
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The cast to long before multiplying keeps the product from overflowing int. For example,
        // 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, which divides down to 3906 MB.
        return (long) stat.getBlockCount() * stat.getBlockSize() / 1024 / 1024;
    }

    /**
     * SD卡可用空间（MB）
     */
    public static long getAvailableExternalMemorySize() {
        if (!externalMemoryAvailable()) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize() / 1024 / 1024;
    }

    /**
     * 手机内部总空间（MB）
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        return (long) stat.getBlockCount() * stat.getBlockSize() / 1024 / 1024;
    }

    /**
     * 手机内部可用空间（MB）
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize() / 1024 / 1024;
    }

    private static boolean externalMemoryAvailable() {
        // Only the fully mounted state counts, so read-only media also report 0.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

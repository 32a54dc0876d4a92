/*
 * Shows a dialog announcing a new app version with its release notes and, when its button is
 * pressed, downloads the APK with a horizontal progress dialog and hands the file to the system
 * installer. The constructor stores version, notes and download address, then initView fills the
 * texts and sizes the window to 90% of the screen width and 60% of its height, and setHandler
 * wires the button. The click starts a worker thread that calls getFileFromServer. That method
 * throws when external storage is not mounted, and the thread then posts a dismissal and a failure
 * toast to the main looper. Otherwise an HTTP GET writes the file to the storage root, progress
 * callbacks move the bar, and success launches the install intent.
 */
package com.zaldara.improvehexampoints.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.improvehexampoints.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class UpdateAppDialog extends Dialog {

    private TextView tv_lastVersion, tv_function;
    private Button btn_update;
    private Context mAttachActivity;

    /**
     * All three are assigned before initView runs, because initView reads version and information
     * and the click path later reads url.
     */
    private String version, information, url;


    public UpdateAppDialog(@NonNull Context context,String version,String information,
                           String url) {
        // Delegates with the customerDialog style so both constructors share the same setup.
        this(context, R.style.customerDialog,version,information,url);
    }

    public UpdateAppDialog(@NonNull Context context, int themeResId,
                           String version, String information,String url) {
        super(context, themeResId);
        mAttachActivity = context;
        this.version = version;
        this.information = information;
        this.url = url;
        // initView must run before setHandler, because setHandler uses btn_update, which initView
        // looks up in the inflated layout.
        initView();
        setHandler();
    }

    private void setHandler() {
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNewVersionProgress();
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_updateapp);
        tv_lastVersion = (TextView) findViewById(R.id.tv_lastVersion);
        tv_function = (TextView) findViewById(R.id.tv_function);
        btn_update = (Button) findViewById(R.id.btn_update);
        // The label is "V", then the version, then fixed text; for example version "2.1" gives
        // "V2.1版本惊喜发布：".
        String versionstr = "V" + version + "版本惊喜发布：";
        tv_lastVersion.setText(versionstr);
        // The notes mark line breaks with "<br>", and these become newlines, so "a<br>b" shows as
        // two lines.
        tv_function.setText(information.replace("<br>","\n"));

        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams p = window.getAttributes();
            // For example, on a screen 1920 pixels tall the dialog is 1152 pixels tall, and the
            // int cast drops any fraction.
            p.height = (int) (getScreenHeight() * 0.6);// 高度设置为屏幕的
            p.width = (int) (getScreenWidth() * 0.9);// 宽度设置为屏幕的
            p.gravity = Gravity.CENTER;
            window.setAttributes(p);
            window.setWindowAnimations(R.style.dialogWindowAnim);// 添加动画
        }
        setCancelable(false);
        setCanceledOnTouchOutside(true);

    }

    /**
     * Pixel sizes come from the context passed to the constructor and feed the window sizing in
     * initView.
     */
    public int getScreenWidth(){
        return mAttachActivity.getResources().getDisplayMetrics().widthPixels;
    }
    public int getScreenHeight(){
        return mAttachActivity.getResources().getDisplayMetrics().heightPixels;
    }

    private void loadNewVersionProgress() {

        final ProgressDialog pd;

        // The progress dialog is created and shown on the calling thread before the worker thread
        // starts.
        pd = new ProgressDialog(mAttachActivity);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        // Only the request setup runs on this thread, so the catch below sees exceptions thrown
        // before execute hands off, such as the unmounted-storage case.
        new Thread() {

            public void run() {
                try {
                    getFileFromServer(url, pd);
                } catch (Exception e) {
                    // 本线程没有Looper，提示交给主线程
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(mAttachActivity, "下载新版本失败", Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * Throws IllegalStateException when external storage is not mounted, and
     * loadNewVersionProgress turns that into a toast.
     */
    public void getFileFromServer(String uri, final ProgressDialog pd)
            throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The millisecond timestamp prefixes the file name so each download gets a fresh file,
            // for example 12345update.apk.
            final long time = System.currentTimeMillis();
            OkHttpUtils
                    .get()
                    .url(uri)
                    .build()
                    .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), time+"update.apk")
                    {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            pd.dismiss();
                            Toast.makeText(mAttachActivity,"下载失败！",Toast.LENGTH_LONG).show();

                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            super.inProgress(progress, total, id);
                            // progress is a fraction from 0 to 1, scaled to the bar's 0–100 range,
                            // so 0.374 becomes 37.
                            pd.setProgress((int)(100 * progress));
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            // The install screen is started before the progress dialog is
                            // dismissed.
                            installApk(response);
                            pd.dismiss();
                        }
                    });
        } else {
            throw new IllegalStateException("sdcard不可用");
        }
    }

    protected void installApk(File file){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The APK MIME type routes the file URI to the system package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        mAttachActivity.startActivity(intent);
    }


}

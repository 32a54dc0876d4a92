/*
 * Settings screen that shows the installed version name, switches push notifications on or off,
 * logs the user out and checks for app updates. onCreate runs initView before setHandler, because
 * every listener is attached to a view field that initView assigns. The push switch flips a
 * "true"/"false" string held in Session, stops or resumes JPush, and writes the new value on a
 * worker thread to a per-user XML file that SplashActivity reads back at startup. The update check
 * posts the installed version name to the server, and the reply either opens UpdateAppDialog or
 * starts a forced download. A forced download goes from loadNewVersionProgress to
 * getFileFromServer, then isSignedLikeInstalledApp, then installApk.
 */
package com.zaldara.improvehexampoints.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.bean.SingleJsonInfo;
import com.zaldara.improvehexampoints.bean.Version;
import com.zaldara.improvehexampoints.tools.FileCacheUtil;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.zaldara.improvehexampoints.ui.dialog.UpdateAppDialog;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.Call;

//APP设置界面
public class SetOfAPPActivity extends AppCompatActivity {

    /**
     * These view fields stay null until initView assigns them, so nothing may touch them before
     * onCreate has called initView.
     */
    private Toolbar toolbar;
    private TextView tv_versioncode;
    private ImageView iv_information;
    private LinearLayout btn_Logout, btn_checkUpdate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // If initView or setHandler throws, the exception is only printed, so the screen can stay
        // up with some listeners missing.
        try {
            initView();
            setHandler();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setHandler() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetOfAPPActivity.this.finish();
            }
        });

        iv_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开启消息推送，关闭消息推送
                final String isOpen;
                // Session stores the push switch as a string, and only the exact value "false"
                // counts as off. For example, "false" sets the open icon, resumes JPush and stores
                // "true". Any other value, including "true", stops JPush and stores "false".
                if (Session.getInstance().getOpenMessage().equals("false")) {
                    iv_information.setImageResource(R.drawable.openfromation);
                    JPushInterface.resumePush(getApplicationContext());
                    Session.getInstance().setOpenMessage("true");
                    isOpen = "true";
                } else {
                    iv_information.setImageResource(R.drawable.clinformation);
                    JPushInterface.stopPush(getApplicationContext());
                    Session.getInstance().setOpenMessage("false");
                    isOpen = "false";
                }
                // FileCacheUtil is given the new value here, and the write itself happens on the
                // worker thread below so file I/O stays off the UI thread.
                final FileCacheUtil fileCacheUtil = new FileCacheUtil(SetOfAPPActivity.this, isOpen);
                //存储到xml文件
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The path is externalCacheDir/<userName>_openID.xml, so the setting is
                        // kept per user name. For example, user "u1" writes "u1_openID.xml".
                        // SplashActivity reads the same path after login, so a change in its name
                        // format has to be made in both places. This needs a current user in
                        // Session.
                        String filePath = getExternalCacheDir()+ File.separator+
                                Session.getInstance().getCurUser().getUserName()+ "_openID.xml";
                        //保存推送开关到文件
                        fileCacheUtil.saveXML(filePath);
                    }
                }).start();
            }
        });
        btn_Logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Blanking the name, password and openID and setting isAutoLogin to false
                    // makes SplashActivity go straight to the login screen on the next start.
                    // commit() writes synchronously, so the values are stored before LoginActivity
                    // starts.
                    SharedPreferences spLogin = getSharedPreferences
                            ("loginInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = spLogin.edit();
                    editor.putString("userName", "");
                    editor.putString("password", "");
                    editor.putString("openID","");
                    editor.putBoolean("isAutoLogin", false);
                    editor.commit();

                    //返回登录界面
                    Intent intent = new Intent(SetOfAPPActivity.this, LoginActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes every activity in the task, so
                    // pressing back from the login screen cannot return to the signed-in screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(SetOfAPPActivity.this, "出错了！", Toast.LENGTH_LONG).show();
                }

            }
        });

        //点击检查更新的监听器
        btn_checkUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });


    }

    //检查更新的方法
    private void checkUpdate() {

        // The token of the current Session user goes into the query string, so this needs a
        // logged-in user.
        final String url = "https://www.exam-portal.example/schoolApp/appVersionAction!getVersionInfo.action?token="
                + Session.getInstance().getCurUser().getToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server receives the installed version name, as returned by getVersionName,
                // and system "0".
                OkHttpUtils.post()
                        .url(url)
                        .addParams("version", getVersionName())
                        .addParams("system", "0")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Helper_Method.onError(SetOfAPPActivity.this, call, e, id);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                if (Helper_Method.checkJson(SetOfAPPActivity.this, response)) {
                                    JsonUitl jsonUitl = JsonUitl.getInstance();
                                    // The anonymous TypeToken subclass keeps the generic type
                                    // SingleJsonInfo<Version> at runtime, which Gson needs to fill
                                    // the nested Version object.
                                    Type classType = new TypeToken<SingleJsonInfo<Version>>() {
                                    }.getType();
                                    SingleJsonInfo<Version> singleJsonInfo = jsonUitl.parseJsonWithGson(response, classType);

                                    // Nothing happens unless success is "1". Then hasNewVersion
                                    // "1" shows the optional dialog with the version, change log
                                    // and package path, and "2" starts the forced download with no
                                    // dialog. Any other value ends silently with no message to the
                                    // user.
                                    if (singleJsonInfo.getSuccess().equals("1")) {
                                        if (singleJsonInfo.getObject().getHasNewVersion().equals("1")) {
                                            //检查到更新
                                            UpdateAppDialog updateAppDialog = new UpdateAppDialog(SetOfAPPActivity.this,
                                                    singleJsonInfo.getObject().getLatestVersion().getVersion(),
                                                    singleJsonInfo.getObject().getLatestVersion().getChangeLog(),
                                                    singleJsonInfo.getObject().getLatestVersion().getPkgPath()
                                            );
                                            updateAppDialog.show();

                                        } else if (singleJsonInfo.getObject().getHasNewVersion().equals("2")) {
                                            //强制更新
                                            loadNewVersionProgress(singleJsonInfo.getObject().getLatestVersion().getPkgPath());
                                        }
                                    }
                                }
                            }
                        });

            }
        }).start();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.setting_toolbar);
        setSupportActionBar(toolbar);
        Helper_Method.initToolbar(this);
        tv_versioncode = (TextView) findViewById(R.id.tv_versioncode);
        // getVersionName returns "" when the package lookup fails, so in that case the label shows
        // just "V".
        String versioncode = getVersionName().toString();
        tv_versioncode.setText("V" + versioncode);

        iv_information = (ImageView) findViewById(R.id.iv_information);
        btn_Logout = (LinearLayout) findViewById(R.id.btn_Logout);

        btn_checkUpdate = (LinearLayout) findViewById(R.id.btn_checkUpdate);

        //初始化开关

        if (Session.getInstance().getOpenMessage().equals("false")) {
            iv_information.setImageResource(R.drawable.clinformation);
        } else {
            iv_information.setImageResource(R.drawable.openfromation);
        }

    }

    /**
     * Reads versionName of this app's own package with flags 0. On any exception it returns "".
     * The same value is shown as the label and sent as the "version" parameter of the update
     * check.
     */
    private String getVersionName() {
        String versionName = "";
        // 1.获取包管理者对象
        try {
            PackageManager packageManager = getPackageManager();
            // 2.获取指定包的信息
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            //只要获取传递的flags是0 就可以获取版本的名称
            Log.e("TAG", "版本号" + packInfo.versionCode);
            Log.e("TAG", "版本名" + packInfo.versionName);
            return versionName = versionName + packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return versionName = "";
        }

    }

    /**
     * The progress dialog is created and shown on the calling thread before the download thread
     * starts. Exceptions that getFileFromServer throws synchronously are sent back to the UI
     * thread, which shows a failure toast and closes the dialog.
     */
    private void loadNewVersionProgress(final String url) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置水平进度条
        pd.setMessage("正在下载更新");
        pd.show();
        //下载文件
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    getFileFromServer(url, pd);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SetOfAPPActivity.this, "下载失败！", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    });
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 从服务器中下载APK
     *
     * @throws Exception
     */
    public void getFileFromServer(String uri, final ProgressDialog pd) throws Exception {

        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The current time in milliseconds is used as a file name prefix, so each download
            // gets its own file. For example, time 12345 gives "12345update.apk" in the external
            // storage root.
            long time = System.currentTimeMillis();
            OkHttpUtils//
                    .get()//
                    .url(uri)
                    .build()//
                    .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), time + "update.apk")//
                    {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(SetOfAPPActivity.this, "下载失败！", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            super.inProgress(progress, total, id);
                            // The progress fraction from 0 to 1 is turned into a percentage, and
                            // the int cast drops the fraction. For example, 0.425 becomes 42.
                            pd.setProgress((int) (100.0F * progress));
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            // The downloaded APK is installed only if its package name and
                            // signatures match the installed app. Otherwise the file is deleted
                            // and a failure toast is shown. The dialog is dismissed in both cases.
                            if (isSignedLikeInstalledApp(response)) {
                                installApk(response);
                            } else {
                                response.delete();
                                Toast.makeText(SetOfAPPActivity.this, "下载失败！", Toast.LENGTH_LONG).show();
                            }
                            pd.dismiss(); //结束掉进度条对话框
                        }
                    });

        }
    }

    /**
     * Returns false when the archive cannot be parsed, when either side has no signatures, or when
     * the archive declares a different package name. Signatures are compared as sets, so their
     * order does not matter. Any exception also returns false.
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || installedInfo.signatures == null
                    || !getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 安装一个apk文件
     */
    protected void installApk(File file) {
        // ACTION_VIEW with the APK MIME type hands the file to the system package installer, and
        // the user confirms the install there.
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press, with a repeat count of 0, finishes the screen. The method returns
        // false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //自己的操作，关闭当前activity
            SetOfAPPActivity.this.finish();

        }
        return false;
    }
}

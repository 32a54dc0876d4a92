/*
 * Startup screen that decides between automatic login and the login screen. If isAutoLogin is
 * stored, it replays the saved login: a saved name and password go to Login, and a saved openID
 * goes to isExist. Otherwise it opens LoginActivity after 2000 ms. On success, each path saves its
 * own credential set in the "loginInfo" preferences, puts the user into Session and restores the
 * push switch from the per-user XML file. It then opens MainActivity when infoFlag is "1", or
 * ImprovePersonalInfoActivity otherwise. A rejected login clears isAutoLogin and returns to the
 * login screen.
 */
package com.zaldara.improvehexampoints.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.bean.SingleJsonInfo;
import com.zaldara.improvehexampoints.bean.User;
import com.zaldara.improvehexampoints.tools.FileCacheUtil;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.zaldara.improvehexampoints.tools.SharedPreferHelper;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.net.ConnectException;

import okhttp3.Call;

public class SplashActivity extends Activity {

    private SharedPreferences spLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferHelper.getBoolean(SplashActivity.this, "first_open").booleanValue();

        //自动登录判断
        spLogin = getSharedPreferences("loginInfo", MODE_PRIVATE);
        // These keys are written by Login and isExist and blanked by the settings screen's logout.
        if (spLogin.getBoolean("isAutoLogin", false)) {
            String userName = spLogin.getString("userName", "").toString().trim();
            String password = spLogin.getString("password", "").toString().trim();

            String openID = spLogin.getString("openID", "");

            // Login stores an empty openID and isExist stores an empty name and password, so after
            // either one succeeds only one of these two branches matches on the next start.
            if (!userName.equals("") && !password.equals("")) {
                Login(userName, password);
            }

            if (!openID.equals("")) {
                isExist(openID, "");
            }


        } else {
            //两秒之内进入到登录界面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    enterLoginActivity();
                }
            }, 2000);

        }

        // The layout is set after the requests have started. The requests do not block, so the
        // splash still shows while they run.
        setContentView(R.layout.activity_splash);
    }

    private void isExist(final String openId, String data) {
        String url = "https://www.exam-portal.example/schoolApp/person!isUserExists.action";

        // The saved openId is posted with bindType "1" to ask whether a user is bound to it.
        OkHttpUtils.post().addParams("openId", openId)
                .addParams("bindType", "1")
                .url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A ConnectException gets the no-network message, and every other error gets a
                // generic one. Both send the user to the login screen.
                if (e instanceof ConnectException) {
                    Toast.makeText(SplashActivity.this, "温馨提示：登录失败，检测到设备未连接到网络！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SplashActivity.this, "温馨提示：数据请求失败！", Toast.LENGTH_SHORT).show();
                }
                enterLoginActivity();
            }

            @Override
            public void onResponse(String response, int id) {
                if (Helper_Method.checkJson(SplashActivity.this, response)) {

                    Log.i("isExist#####", response);
                    Type classType = new TypeToken<SingleJsonInfo<User>>() {
                    }.getType();
                    SingleJsonInfo<User> singleJsonInfo = JsonUitl.getInstance().parseJsonWithGson(response, classType);
                    final User user = singleJsonInfo.getObject();
                    //存储登录标记
                    SharedPreferences.Editor editor = spLogin.edit();
                    editor.putString("userName", "");
                    editor.putString("password", "");
                    editor.putString("openID", openId);
                    editor.putBoolean("isAutoLogin", true);
                    editor.commit();
                    Session.getInstance().setCurUser(user);
                    //读取消息是否推送（同用户名密码登录）
                    String message = new FileCacheUtil(SplashActivity.this, "").readXML(getExternalCacheDir() + File.separator + user.getUserName() + "_openID.xml");
                    if (message.equals("false")) {
                        JPushInterface.stopPush(getApplicationContext());
                    } else if (!message.equals("")) {
                        JPushInterface.resumePush(getApplicationContext());
                    }
                    Session.getInstance().setOpenMessage(message.equals("") ? "true" : message);

                    if (singleJsonInfo.getObject().getInfoFlag().equals("1")) {

                        //暂时进入到主界面
                        Intent intent = new Intent();
                        intent.setClass(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // 进入到完善信息的界面
                        Intent intent = new Intent();
                        intent.setClass(SplashActivity.this, ImprovePersonalInfoActivity.class);
                        intent.putExtra("flag", "login");
                        // In the not-complete case, the info screen receives flag "login" and a
                        // newly created User object.
                        intent.putExtra("userInfo", new User());
                        startActivity(intent);
                        finish();
                    }

                } else {
                    spLogin.edit().putBoolean("isAutoLogin", false).commit();
                    enterLoginActivity();
                }
            }
        });

    }

    private void enterLoginActivity() {
        // 进入到登录界面Activity
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void Login(final String username, final String password) {

        // The user name is URL-encoded because it goes into the query string, while the password
        // is sent as a form parameter. For example, "a b" becomes "a%20b".
        String url = "https://www.exam-portal.example/schoolApp/person!login.action?userName=" + Uri.encode(username);
        try {
            OkHttpUtils.post()
                    .url(url)
                    .addParams("userPassword", password)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (e instanceof ConnectException) {
                                Toast.makeText(SplashActivity.this, "温馨提示：登录失败，检测到设备未连接到网络！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SplashActivity.this, "温馨提示：数据请求失败！", Toast.LENGTH_SHORT).show();
                            }
                            enterLoginActivity();
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            JsonUitl jsonUitl = JsonUitl.getInstance();
                            Type classType = new TypeToken<SingleJsonInfo<User>>() {
                            }.getType();
                            SingleJsonInfo<User> singleJsonInfo =
                                    jsonUitl.parseJsonWithGson(response, classType);
                            final User user = singleJsonInfo.getObject();
                            // The Session user is set from the reply before the success check.
                            Session.getInstance().setCurUser(user);
                            // On success, the name and password are saved, the openID is blanked
                            // and isAutoLogin is set to true, so the next start repeats this
                            // password login.
                            if (singleJsonInfo.getSuccess().equals("1")) {
                                //存储登录标记
                                SharedPreferences.Editor editor = spLogin.edit();
                                editor.putString("userName", username);
                                editor.putString("password", password);
                                editor.putString("openID", "");

                                editor.putBoolean("isAutoLogin", true);
                                editor.commit();
                                if (singleJsonInfo.getObject().getInfoFlag().equals("1")) {

                                    //暂时进入到主界面
                                    Intent intent = new Intent();
                                    intent.setClass(SplashActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // 进入到完善信息的界面
                                    Intent intent = new Intent();
                                    intent.setClass(SplashActivity.this, ImprovePersonalInfoActivity.class);
                                    User userInfo = new User();
                                    intent.putExtra("flag", "login");
                                    intent.putExtra("userInfo", userInfo);
                                    startActivity(intent);
                                    finish();
                                }

                                //开线程读取消息是否推送
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileCacheUtil fileCacheUtil = new FileCacheUtil(SplashActivity.this, "");
                                        String filePath = getExternalCacheDir() + File.separator +
                                                username + "_openID.xml";
                                        File file = new File(filePath);
                                        if (!file.exists()) {
                                            Session.getInstance().setOpenMessage("true");
                                        } else {
                                            //从xml文件中取出isOpen
                                            String message = fileCacheUtil.readXML(filePath);
                                            if (message.equals("false")) {
                                                JPushInterface.stopPush(getApplicationContext());

                                            } else {
                                                JPushInterface.resumePush(getApplicationContext());

                                            }

                                            Session.getInstance().setOpenMessage(message);

                                        }
                                    }
                                }).start();


                            } else {
                                //登录失败
                                Toast.makeText(SplashActivity.this, singleJsonInfo.getMessage().toString().trim(), Toast.LENGTH_SHORT).show();
                                // A rejected login shows the server's message and turns auto login
                                // off, so the next start does not retry these credentials.
                                spLogin.edit().putBoolean("isAutoLogin", false).commit();
                                enterLoginActivity();
                            }
                        }
                    });
        } catch (Exception e) {
            // This catch only covers exceptions thrown while the request is built and started.
            // Network and response failures arrive in the callbacks.
            e.printStackTrace();
        }

    }
}

/*
 * Signs a user in with a user name and password posted to the exam server, or through QQ
 * authorization, and then opens the main screen or the personal-info screen. onCreate can sign in
 * at once from the loginInfo preferences; otherwise the buttons wired in setHandler start Login or
 * the QQ flow. The QQ flow runs through BaseUiListener, the QQ openid/unionid endpoint and the QQ
 * profile, then hands the unionid to isExist, which asks the server whether an account is bound to
 * it. A successful sign-in saves its credentials for the next automatic start, stores the user in
 * the Session singleton and reads a per-user push setting on a worker thread.
 */
package com.zaldara.improvehexampoints.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.bean.IsOpenIdExists;
import com.zaldara.improvehexampoints.bean.SingleJsonInfo;
import com.zaldara.improvehexampoints.bean.UnionCode;
import com.zaldara.improvehexampoints.bean.User;
import com.zaldara.improvehexampoints.tools.FileCacheUtil;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.zaldara.improvehexampoints.ui.dialog.InputLoginInfoDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    private EditText et_password;
    private EditText et_username;
    private Button btn_Login;
    private TextView btn_forgetPassword;
    private Tencent mTencent;
    private BaseUiListener mIUiListener;
    private ImageButton btn_seePassWord;
    private UserInfo mUserInfo;
    private boolean mbDisplayFlg = false;
    private ImageButton btn_loginByQQ;

    /**
     * Preferences file "loginInfo" holding userName, password, openID and isAutoLogin. A password
     * sign-in clears openID and a QQ sign-in clears userName and password, so normally only one
     * automatic path is filled.
     */
    private SharedPreferences spLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the flag check, so Session holds the application context even when this
        // activity finishes at once.
        Session.getInstance().setApplicationContext(getApplicationContext());
        // When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance closes right away,
        // with no layout and no automatic sign-in.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {

            spLogin = getSharedPreferences("loginInfo",MODE_PRIVATE);

            // Both automatic branches start asynchronous requests whose callbacks arrive later,
            // while the layout below is still being set up; a successful reply then finishes this
            // activity.
            if(spLogin.getBoolean("isAutoLogin",false)){
                String userName = spLogin.getString("userName", "").toString().trim();
                String password = spLogin.getString("password", "").toString().trim();
                String openID = spLogin.getString("openID","");

                if(!userName.equals("") && !password.equals("")){
                    Login(userName,password);
                }

                // For a saved openID the data argument is the id plus "-" with no nickname. For
                // example, openID abc gives "abc-", while the QQ flow passes "unionid-nickname".
                if(!openID.equals("")){
                    isExist(openID,openID+"-");
                }

            }
            setContentView(R.layout.activity_login);
            initView();
            setHandler();
        }
    }

    /**
     * Must run after initView, since it attaches listeners to the views found there.
     */
    public void setHandler() {
        et_username.setOnFocusChangeListener(Helper_Method.onFocusAutoClearHintListener);
        et_password.setOnFocusChangeListener(Helper_Method.onFocusAutoClearHintListener);

        /**普通方式登录*/
        btn_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = et_username.getText().toString().trim();
                String password = et_password.getText().toString().trim();

                // Empty fields are rejected locally with a toast and no request is sent. Because
                // of trim, input made only of spaces counts as empty.
                if(username.equals("")){
                    Toast.makeText(LoginActivity.this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
                }else if(password.equals("")){
                    Toast.makeText(LoginActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                }else{
                    Login(username,password);
                }
            }
        });

        /**忘记密码*/
        btn_forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this,FindPasswordByPhoneActivity.class);
                startActivity(intent);
            }
        });

        /**QQ登录*/
        btn_loginByQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap makes a new Tencent instance and a fresh BaseUiListener.
                // onActivityResult passes the QQ result to this listener, so it must exist before
                // the login returns.
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                mIUiListener = new BaseUiListener();
                mTencent.login(LoginActivity.this, "all", mIUiListener);
            }
        });
    }

    /**
     * Posts the credentials to the login action, with the user name URL-encoded in the query and
     * the password as a form field. The outcome is handled only in the callbacks; the surrounding
     * catch sees only errors raised while building the request, such as from URLEncoder.
     */
    public void Login(String username,String password){
        //请求登录接口
        try {
            String url = "https://www.exam-app.example/schoolApp/person!login.action?userName=" + URLEncoder.encode(username, "UTF-8");
            OkHttpUtils.post()
                    .url(url).addParams("userPassword", password).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A ConnectException means the device has no network; any other failure gets
                    // the generic request-failed toast.
                    if(e instanceof java.net.ConnectException){
                        Toast.makeText(LoginActivity.this, "温馨提示：登录失败，检测到设备未连接到网络！", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(LoginActivity.this, "温馨提示：数据请求失败！", Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onResponse(String response, int id) {

                    //获取响应实体，解析json并赋值给单例（利用Gson库）
                    JsonUitl jsonUitl = JsonUitl.getInstance();
                    Type classType = new TypeToken<SingleJsonInfo<User>>(){}.getType();
                    SingleJsonInfo<User> singleJsonInfo = jsonUitl.parseJsonWithGson(response, classType);
                    // The parsed user is put into Session before the success flag is checked, so
                    // it is stored whatever the result.
                    final User user = singleJsonInfo.getObject();
                    //登录用户信息
                    Session.getInstance().setCurUser(user);

                    //判断后台返回的json数据是否登录成功（根据登录成功或者失败更新界面)
                    if(singleJsonInfo.getSuccess().equals("1")){
                        // Saves the accepted credentials and empties openID, so the next cold
                        // start signs in by password only.
                        SharedPreferences.Editor editor = spLogin.edit();
                        editor.putString("userName",username);
                        editor.putString("password",password);
                        editor.putString("openID","");
                        editor.putBoolean("isAutoLogin",true);
                        editor.commit();
                        // An info flag of "1" goes straight to MainActivity. Any other value opens
                        // ImprovePersonalInfoActivity with flag "login" and an empty User. Both
                        // paths finish this activity, so Back does not return to the login form.
                        if(singleJsonInfo.getObject().getInfoFlag().equals("1")){
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            LoginActivity.this.finish();
                        }else{
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, ImprovePersonalInfoActivity.class);
                            User userInfo = new User();
                            intent.putExtra("flag","login");
                            intent.putExtra("userInfo",userInfo);
                            startActivity(intent);
                            LoginActivity.this.finish();
                        }

                        // Runs on a worker thread after navigation has started, reading the
                        // per-user push setting from <username>_openID.xml in the external cache
                        // directory.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FileCacheUtil fileCacheUtil = new FileCacheUtil(LoginActivity.this,"");
                                String externalPath = LoginActivity.this.getExternalCacheDir()+ File.separator + username+"_openID.xml";
                                File myCaptureFile = new File(externalPath);
                                // With no file, push messages stay on and Session records "true".
                                // With a file, the text "false" stops JPush, any other text
                                // resumes it, and that text is stored in Session.
                                if(!myCaptureFile.exists()){
                                    Session.getInstance().setOpenMessage("true");
                                }else{
                                    String openJPush = fileCacheUtil.readXML(externalPath);
                                    if(openJPush.equals("false")){
                                        JPushInterface.stopPush(getApplicationContext());
                                    }else{
                                        JPushInterface.resumePush(getApplicationContext());
                                    }
                                    Session.getInstance().setOpenMessage(openJPush);
                                }
                            }
                        }).start();
                    }else{
                        // On failure the server's message is shown and the user stays on this
                        // screen.
                        Toast.makeText(LoginActivity.this, singleJsonInfo.getMessage().toString().trim(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化界面
    public void initView() {
        et_password = (EditText) findViewById(R.id.txt_Password);
        et_username = (EditText) findViewById(R.id.txt_userName);
        btn_Login = (Button)findViewById(R.id.btn_login);
        btn_forgetPassword = (TextView)findViewById(R.id.btn_forgetPassword);
        btn_loginByQQ = (ImageButton)findViewById(R.id.btn_loginByQQ);
    }

    /**
     * Asks the server whether an account is bound to unionID, posted as openId with bindType "1".
     * The data argument is used only when Helper_Method.checkJson rejects the reply, and then it
     * is passed to InputLoginInfoDialog.
     */
    private void isExist(final String unionID, final String data){
        String url = "https://www.exam-app.example/schoolApp/person!isUserExists.action";
        OkHttpUtils.post()
                .addParams("openId", unionID)
                .addParams("bindType","1")
                .url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if(e instanceof java.net.ConnectException){
                    Toast.makeText(LoginActivity.this, "温馨提示：登录失败，检测到设备未连接到网络！", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(LoginActivity.this, "温馨提示：数据请求失败！", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onResponse(String response, int id) {
                // A reply accepted by Helper_Method.checkJson is read as an existing account and
                // signs the user in. Any other reply is read as an IsOpenIdExists object carrying
                // a temporary token.
                if(Helper_Method.checkJson(LoginActivity.this,response)){
                    Log.i("isExist#####",response);
                    Type classType = new TypeToken<SingleJsonInfo<User>>(){}.getType();
                    final SingleJsonInfo<User> singleJsonInfo = JsonUitl.getInstance().parseJsonWithGson(response, classType);
                    final User user = singleJsonInfo.getObject();
                    // Mirrors the password path: stores the id, blanks userName and password, and
                    // turns on automatic sign-in so onCreate calls isExist next time.
                    SharedPreferences.Editor editor = spLogin.edit();
                    editor.putString("userName","");
                    editor.putString("password","");
                    editor.putString("openID",unionID);
                    editor.putBoolean("isAutoLogin",true);
                    editor.commit();
                    //登录用户信息
                    Session.getInstance().setCurUser(user);

                    if(singleJsonInfo.getObject().getInfoFlag().equals("1")){
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        LoginActivity.this.finish();
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, ImprovePersonalInfoActivity.class);
                        intent.putExtra("flag","login");
                        intent.putExtra("userInfo",new User());
                        startActivity(intent);
                        LoginActivity.this.finish();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileCacheUtil fileCacheUtil = new FileCacheUtil(LoginActivity.this,"");
                            // Same push-setting lookup as in Login, but keyed by the user name the
                            // server returned, since no name was typed on this path.
                            String externalPath = LoginActivity.this.getExternalCacheDir() + File.separator+singleJsonInfo.getObject().getUserName() + "_openID.xml";
                            File myCaptureFile = new File(externalPath);
                            if(!myCaptureFile.exists()){
                                Session.getInstance().setOpenMessage("true");
                            }else{
                                String  openJPush = fileCacheUtil.readXML(externalPath);
                                if(openJPush.equals("false")){
                                    JPushInterface.stopPush(getApplicationContext());
                                }else{
                                    JPushInterface.resumePush(getApplicationContext());
                                }
                                Session.getInstance().setOpenMessage(openJPush);
                            }
                        }
                    }).start();
                }else {
                    Type classType = new TypeToken<SingleJsonInfo<IsOpenIdExists>>(){}.getType();
                    SingleJsonInfo<IsOpenIdExists> isOpenIdExists = JsonUitl.getInstance().parseJsonWithGson(response, classType);
                    // The dialog gets the getTmpToken value, the data string and the mode "login";
                    // this activity stays open behind it.
                    InputLoginInfoDialog inputLoginInfoDialog = new InputLoginInfoDialog(LoginActivity.this,"",isOpenIdExists.getObject().getTmpToken(),data,"login");
                    inputLoginInfoDialog.show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //QQ登录的请求码
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the QQ authorization result and chains three steps: fetch openid and unionid from
     * the QQ graph endpoint, fetch the profile nickname, then call isExist with the unionid.
     * Errors and cancellations at the authorization and profile steps end the flow without any
     * message.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            Log.e("腾讯授权", "response received");//得到授权结果码
            final JSONObject obj = (JSONObject) response;
            try {
                // Both values come from the authorization response. A missing key throws
                // JSONException, which is caught below and only printed.
                final String accessToken = obj.getString("access_token");
                final String  expires = obj.getString("expires_in");
                String url = "https://graph.qq.com/oauth2.0/me?access_token="+accessToken+"&unionid=1";
                OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if(e instanceof ConnectException){
                            Toast.makeText(LoginActivity.this, "温馨提示：登录失败，检测到设备未连接到网络！", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(LoginActivity.this, "温馨提示：数据请求失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        if(Helper_Method.checkJson(LoginActivity.this,response)){
                            // The reply wraps its JSON in parentheses, so the code takes the text
                            // between the first "(" and the next ")". For example, callback(
                            // {"openid":"A"} ); yields {"openid":"A"}. A reply with no "(" throws
                            // ArrayIndexOutOfBoundsException.
                            String str = response.split("\\(")[1].toString().trim().split("\\)")[0].toString().trim();
                            Gson gson = new Gson();
                            final UnionCode unionCode = gson.fromJson(str, UnionCode.class);
                            // The openid and access token are set on mTencent before getQQToken,
                            // since UserInfo fetches the profile with that token.
                            mTencent.setOpenId(unionCode.getOpenid());
                            mTencent.setAccessToken(accessToken,expires);
                            QQToken qqToken = mTencent.getQQToken();
                            mUserInfo = new UserInfo(getApplicationContext(), qqToken);
                            mUserInfo.getUserInfo(new IUiListener() {
                                @Override
                                public void onComplete(Object response) {
                                    JSONObject jo = (JSONObject) response;
                                    try {
                                        String nickName = jo.getString("nickname").toString();
                                        // Builds data as the unionid, "-" and the nickname; for
                                        // example, unionid U1 and nickname Amy give "U1-Amy".
                                        String data = unionCode.getUnionid()+"-"+nickName;
                                        isExist(unionCode.getUnionid(),data);

                                        System.out.println("腾讯授权登录成功"+response.toString());
                                        Log.e("腾讯授权","登录成功" + response.toString());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(UiError uiError) {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }
    }

}

/*
 * A dialog that binds a third-party login, identified by the `data` string, to an existing school
 * account, using a captcha tied to `tmpToken`. The constructor builds the view and immediately
 * requests a captcha. `initData` posts `tmpToken` to get the captcha image URL,
 * `drawVerificationCode` downloads that image into `iv_code`, and tapping the image repeats the
 * request. `bindAccount` checks the three inputs and posts the bind request. On success it stores
 * the returned `User` in `Session`, then `flag` picks what follows: logging in and opening the
 * next screen, opening `BindQQActivity`, or reporting back through `OnChooseListener`.
 */
package com.zaldara.improvehexampoints.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.bean.SingleJsonInfo;
import com.zaldara.improvehexampoints.bean.User;
import com.zaldara.improvehexampoints.tools.FileCacheUtil;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.zaldara.improvehexampoints.ui.BindQQActivity;
import com.zaldara.improvehexampoints.ui.ImprovePersonalInfoActivity;
import com.zaldara.improvehexampoints.ui.MainActivity;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class InputLoginInfoDialog extends Dialog {

    /**
     * `tv_account` is pre-filled from `account` in `initView`, while the password and captcha
     * fields start empty and are read only in `bindAccount`.
     */
    private EditText tv_account,tv_code,tv_accountPW;
    private Button btn_Bind,btn_fanhui;
    private ImageView iv_code;
    /**
     * `data` holds an openId and a nickname joined by the first '-', and `flag` selects the route
     * after a successful bind: "login", "pesonal", or any other value for the listener.
     */
    private String account,data,tmpToken,flag;
    /**
     * The host activity is used for toasts, shared preferences, the cache directory, starting
     * activities, screen metrics and error reporting.
     */
    protected Activity mAttachActivity;
    /**
     * This is called only when a bind succeeds with a `flag` other than "login" or "pesonal".
     */
    private InputLoginInfoDialog.OnChooseListener listener;

    public InputLoginInfoDialog(@NonNull Activity context,String account,String tmpToken, String data,String flag) {
        this(context, account, tmpToken, data, flag,R.style.customerDialog);
    }

    /**
     * `initView` must run first, because `initData`'s callback and `setHandler` both use the views
     * it looks up.
     */
    public InputLoginInfoDialog(@NonNull Activity context,String account, String tmpToken, String data ,String flag, int themeResId) {
        super(context, themeResId);
        this.account = account;
        this.data = data;
        this.tmpToken = tmpToken;
        this.flag = flag;
        mAttachActivity = context;
        initView();
        initData();
        setHandler();
    }

    private void setHandler() {
        iv_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap fetches a fresh captcha URL and image, replacing the one shown.
                initData();
            }
        });
        btn_Bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindAccount();
            }
        });
        btn_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * This method uses the typed account, not the `account` field. Nothing is sent until all three
     * inputs are non-blank, and the request runs asynchronously.
     */
    private void bindAccount() {
        final String account = tv_account.getText().toString().trim();
        String accountPw = tv_accountPW.getText().toString().trim();
        String code = tv_code.getText().toString().trim();
        // With a limit of 2, only the first '-' splits the string, so "abc-Tom-Lee" gives the
        // openId "abc" and the nickname "Tom-Lee".
        final String strdata[] = data.split("-", 2); //昵称中可含"-"
        // The checks run in order: account, then password, then captcha. Only the first empty
        // field gets a toast.
        if (account.equals("")){
            Toast.makeText(mAttachActivity,"请输入账号！",Toast.LENGTH_LONG).show();
        }else if(accountPw.equals("")){
            Toast.makeText(mAttachActivity,"请输入密码！",Toast.LENGTH_LONG).show();
        }else if(code.equals("")){
            Toast.makeText(mAttachActivity,"请输入验证码！",Toast.LENGTH_LONG).show();
        }else{
            String url = "https://www.exampoints.example/schoolApp/person!bindThirdPartyAccount.action";
            Map<String,String> map = new HashMap<>();
            map.put("tmpToken",tmpToken);
            map.put("bindType","1");
            map.put("openId",strdata[0].toString());
            map.put("nickName",strdata[1].toString());
            map.put("userName",account);
            map.put("userPassword",accountPw.toString());
            map.put("captcha",code);
            OkHttpUtils.post().url(url).params(map).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Helper_Method.onError(mAttachActivity,call,e,id);
                }
                @Override
                public void onResponse(String response, int id) {
                    // The response is parsed as a `SingleJsonInfo` wrapping a `User`, and its
                    // success flag decides every branch below.
                    JsonUitl jsonUitl = JsonUitl.getInstance();
                    Type classtype = new TypeToken<SingleJsonInfo<User>>() {}.getType();
                    SingleJsonInfo<User> singleJsonInfo = jsonUitl.parseJsonWithGson(response, classtype);
                    User user = singleJsonInfo.getObject();
                    if (singleJsonInfo.getSuccess().equals("1")){
                        Session.getInstance().setCurUser(user);
                        // The dialog closes before any navigation, so it does not stay on top of
                        // the next screen.
                        dismiss();
                        if (flag.equals("login")){
                            // Any saved user name and password are replaced with empty strings,
                            // and only the openID is kept, with auto-login switched on.
                            SharedPreferences spLogin = mAttachActivity.getSharedPreferences("loginInfo",mAttachActivity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = spLogin.edit();
                            editor.putString("userName", "");
                            editor.putString("password", "");
                            editor.putString("openID",strdata[0].toString());
                            editor.putBoolean("isAutoLogin", true);
                            // `commit` writes synchronously, so the values are stored before the
                            // host activity is finished below.
                            editor.commit();
                            // An `infoFlag` of "1" goes straight to the main screen. Any other
                            // value opens the personal-info screen with flag "login" and a new
                            // empty `User`. Both paths finish the host activity.
                            if (singleJsonInfo.getObject().getInfoFlag().equals("1")){
                                Intent  intent = new Intent();
                                intent.setClass(mAttachActivity,MainActivity.class);
                                mAttachActivity.startActivity(intent);
                                mAttachActivity.finish();
                            }else{
                                Intent  intent = new Intent();
                                intent.setClass(mAttachActivity,ImprovePersonalInfoActivity.class);
                                intent.putExtra("flag","login");
                                intent.putExtra("userInfo",new User());
                                mAttachActivity.startActivity(intent);
                                mAttachActivity.finish();
                            }
                            // This background thread restores the push-message setting for the
                            // typed account from its cache file. A missing file sets `openMessage`
                            // to "true`". A stored "false" stops JPush, and any other value
                            // resumes it. That stored value is then copied into `Session`.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FileCacheUtil fileCacheUtil = new FileCacheUtil(mAttachActivity,"");
                                    // For example, the account "s123" gives "<external cache
                                    // dir>/s123_openID.xml".
                                    String filePath = mAttachActivity.getExternalCacheDir() + File.separator + account + "_openID.xml";
                                    File file = new File(filePath);
                                    if(!file.exists()){
                                        Session.getInstance().setOpenMessage("true");
                                    }else{
                                        String message = fileCacheUtil.readXML(filePath);
                                        if (message.equals("false")){
                                            JPushInterface.stopPush(mAttachActivity.getApplicationContext());
                                        }else{
                                            JPushInterface.resumePush(mAttachActivity.getApplicationContext());
                                        }
                                        Session.getInstance().setOpenMessage(message);
                                    }
                                }
                            }).start();
                        }else if(flag.equals("pesonal")){
                            Intent  intent = new Intent(mAttachActivity,BindQQActivity.class);
                            intent.putExtra("nickName",strdata[1].toString());
                            mAttachActivity.startActivity(intent);
                        }else{
                            // For any other flag, the listener receives true and the nickname.
                            listener.onChoose(true,strdata[1].toString());
                            dismiss();
                        }
                    }else {
                        // On failure, the server's message is shown and the dialog stays open, so
                        // the user can correct the input and retry.
                        Toast.makeText(mAttachActivity,singleJsonInfo.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * This posts `tmpToken`. If `checkJson` rejects the response, the method returns at once,
     * because that check has already informed the user. Otherwise the response object is the
     * captcha image URL, which is passed to `drawVerificationCode`.
     */
    private void initData() {
        String url = "https://www.exampoints.example/schoolApp/person!generateAppBindCaptcha.action";
        // Requests are tagged with this dialog, so OkHttpUtils can cancel them by tag.
        OkHttpUtils.post().url(url).tag(this).addParams("tmpToken",tmpToken).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Helper_Method.onError(mAttachActivity,call,e,id);
            }
            @Override
            public void onResponse(String response, int id) {
                if (!Helper_Method.checkJson(mAttachActivity, response)) {
                    return; //获取失败（如授权已失效），已提示
                }
                Type classtype = new TypeToken<SingleJsonInfo<String>>() {}.getType();
                SingleJsonInfo<String> captchaJsonInfo = JsonUitl.getInstance().parseJsonWithGson(response, classtype);
                drawVerificationCode(captchaJsonInfo.getObject().toString());
            }
        });
    }

    /**
     * This downloads the image at `url` with 20-second (20*1000 ms) connect, read and write
     * timeouts, and shows the resulting bitmap in `iv_code`. Failures go to
     * `Helper_Method.onError`.
     */
    public void drawVerificationCode(String url){
        OkHttpUtils.get().url(url).tag(this).build().connTimeOut(20*1000).readTimeOut(20*1000).writeTimeOut(20*1000).execute(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Helper_Method.onError(mAttachActivity,call,e,id);
            }
            @Override
            public void onResponse(Bitmap response, int id) {
                iv_code.setImageBitmap(response);
            }
        });
    }

    private void initView() {
        setContentView(R.layout.activity_bindacount);
        tv_account = (EditText) findViewById(R.id.et_account);
        tv_account.setText(account);
        // A non-empty preset account locks the field, leaving only the password and captcha to
        // fill in. An empty account leaves it editable.
        if (!account.equals("")){
            tv_account.setEnabled(false);
        }
        tv_accountPW = (EditText) findViewById(R.id.et_accountPassword);
        tv_code = (EditText) findViewById(R.id.et_code);
        btn_Bind = (Button) findViewById(R.id.btn_bindCount);
        btn_fanhui = (Button) findViewById(R.id.btn_fanhui);
        iv_code = (ImageView) findViewById(R.id.iv_code);

        Window window = this.getWindow();//获得Dialog的window窗口
        if(window != null){
            WindowManager.LayoutParams lp = window.getAttributes(); //获得window窗口的属性
            // For example, on a 1080x1920 screen the window becomes 768 px high and 972 px wide.
            lp.height = (int)(getScreenHeight()*0.4);//设置窗口高度为屏幕高度的40%
            lp.width = (int)(getScreenWidth()*0.9); //设置窗口宽度为屏幕宽度的90%
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp); //将属性设置给窗口
            window.setWindowAnimations(R.style.dialogWindowAnim); //添加动画
        }
        // Back presses and outside touches cannot close the dialog, so only the return button or a
        // finished bind dismisses it.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }
    /**
     * This must be set before a bind with a non-login, non-"pesonal" flag succeeds, because that
     * branch calls the listener directly.
     */
    public void setOnChooseListener(InputLoginInfoDialog.OnChooseListener listener) {
        this.listener = listener;
    }
    /**
     * 获得屏幕宽度
     */
    public int getScreenWidth() {
        DisplayMetrics outMetrics = mAttachActivity.getResources().getDisplayMetrics();
        int width = outMetrics.widthPixels;
        return width;
    }

    /**
     * 获得屏幕高度
     */
    public int getScreenHeight() {
        DisplayMetrics outMetrics = mAttachActivity.getResources().getDisplayMetrics();
        int height = outMetrics.heightPixels;
        return height;
    }

    /**
     * `success` is true when the call comes from a successful bind, and `nickName` is the part of
     * `data` after the first '-'.
     */
    public interface  OnChooseListener{
        void onChoose(boolean success, String nickName);
    }
}

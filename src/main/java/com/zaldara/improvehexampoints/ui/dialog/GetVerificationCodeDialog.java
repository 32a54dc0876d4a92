/*
 * An image-captcha dialog that must be passed before an SMS code is sent to a phone number or
 * email. On construction it asks the server for a captcha image URL tied to that number, then
 * downloads the bitmap into the image view; tapping the image repeats both steps. The button sends
 * the typed captcha together with the number. On success it starts a 60-second countdown on the
 * button and moves focus to the caller's code field. On failure it reloads the captcha and shows
 * the server's message. Both requests go through OkHttpUtils, and their JSON is parsed into
 * SingleJsonInfo<String>, where success is reported as "1".
 */
package com.zaldara.improvehexampoints.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.bean.SingleJsonInfo;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.zaldara.improvehexampoints.tools.VerCodeCountDownTimer;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

import okhttp3.Call;

/**
 * 获取手机验证码的session验证码对话框
 */

public class GetVerificationCodeDialog extends Dialog{
    /**
     * tv is the caller's field for the SMS code and is focused after a successful send.
     * et_verificationCode holds the captcha text the user types.
     */
    private EditText tv,et_verificationCode;
    private ImageView iv_verificationCode;
    //获取验证码按钮
    private Button btn_getPhnoeVerificationCode;
    protected Activity mAttachActivity;
    //手机号或邮箱
    private String phone;

    /**
     * tv is assigned only after the delegated constructor returns, by which time the first captcha
     * request has already started. tv is read only in the send-success path.
     */
    public GetVerificationCodeDialog(Activity context,String phone,EditText tv) {
        this(context,phone,R.style.customerDialog);
        this.tv=tv;
    }

    /**
     * The call order matters: initData's callbacks write to iv_verificationCode, and setHandler
     * attaches to views, both of which initView looks up first.
     */
    public GetVerificationCodeDialog(Activity context,String phone, int themeResId) {
        super(context, themeResId);
        this.mAttachActivity = context;
        this.phone=phone;
        initView();
        initData();
        setHandler();
    }

    private void initData() {
        // The number is URL-encoded, so a '+' or '@' in it becomes %2B or %40 and cannot break the
        // query string.
        String url="https://www.school-service.example/schoolApp/person!generateChapterImg.action?phoneOrEmail="+encodeParam(phone);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils.post()
                        .url(url)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Helper_Method.onError(mAttachActivity,call,e,id);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                JsonUitl jsonUitl = JsonUitl.getInstance();
                                Type classType = new TypeToken<SingleJsonInfo<String>>() {
                                }.getType();
                                SingleJsonInfo<String> singleJsonInfo = jsonUitl
                                        .parseJsonWithGson(response, classType);
                                // Success arrives as a field compared as text with "1". In that
                                // case the object is the URL of the captcha image, which is then
                                // downloaded.
                                if (singleJsonInfo.getSuccess().toString().equals("1")) {
                                    String urlOfVerification = singleJsonInfo.getObject().toString();
                                    drawVerificationCode(urlOfVerification);
                                } else {
                                    // The toast is created with empty text, then given the
                                    // server's message and centered on screen.
                                    Toast toast = Toast.makeText(mAttachActivity, "", Toast.LENGTH_LONG);
                                    toast.setText(singleJsonInfo.getMessage().toString());
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        });
            }
        }).start();

    }

    /**
     * Downloads the captcha image and decodes it to a bitmap. Tagging the request with this dialog
     * lets it be cancelled by tag through OkHttpUtils. Each timeout is 20000 ms, that is 20
     * seconds.
     */
    public void drawVerificationCode(String url) {
        //返回bitmap验证码
        OkHttpUtils.get()
                .url(url)
                .tag(this)
                .build()
                .connTimeOut(20000L)
                .readTimeOut(20000L)
                .writeTimeOut(20000L)
                .execute(new BitmapCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Helper_Method.onError(mAttachActivity,call,e,id);
                    }

                    @Override
                    public void onResponse(Bitmap response, int id) {
                        iv_verificationCode.setImageBitmap(response);
                    }
                });

    }

    private void setHandler() {
        btn_getPhnoeVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerificationCodeToPhnoe();
            }
        });
        // Tapping the image fetches a fresh captcha by running the whole two-step load again.
        iv_verificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    private void sendVerificationCodeToPhnoe() {
        // The text is trimmed and then URL-encoded, so "a b&c" becomes "a+b%26c" and an '&' cannot
        // start another query parameter.
        String checkNumber=et_verificationCode.getText().toString().trim();
        // 对用户输入进行URL编码，避免注入额外的请求参数
        try {
            checkNumber = URLEncoder.encode(checkNumber, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 始终可用
        }
        String url="https://www.school-service.example/schoolApp/person!sendPhoneCheckNumber.action?phone="+encodeParam(phone)+"" +
                "&flag=1" +
                "&checkNumber="+checkNumber;
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils.post()
                        .url(url)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Helper_Method.onError(mAttachActivity,call,e,id);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                JsonUitl jsonUitl = JsonUitl.getInstance();
                                Type classType = new TypeToken<SingleJsonInfo<String>>() {
                                }.getType();
                                SingleJsonInfo<String> singleJsonInfo = jsonUitl
                                        .parseJsonWithGson(response, classType);
                                if (singleJsonInfo.getSuccess().toString().equals("1")) {

                                    // 60000 ms in 1000 ms ticks gives 60 ticks, and the timer
                                    // drives the send button's state during that time.
                                    VerCodeCountDownTimer verCodeCountDownTimer=new VerCodeCountDownTimer(60000,1000,btn_getPhnoeVerificationCode,"1");
                                    verCodeCountDownTimer.start();
                                    tv.requestFocus();

                                } else {
                                    // A failed send also loads a new captcha image, so the next
                                    // attempt is made against a fresh one.
                                    initData();
                                    Toast.makeText(mAttachActivity,singleJsonInfo.getMessage().toString(),Toast.LENGTH_LONG).show();

                                }
                            }
                        });
            }
        }).start();


    }

    /**
     * Returns the UTF-8 URL encoding of the value. String.valueOf turns null into the text "null"
     * before encoding. If the encoding call throws, the raw text is returned unencoded.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    private void initView() {
        setContentView(R.layout.activity_getverficationcode);
        et_verificationCode= (EditText)findViewById(R.id.et_imgVerificationCode);
        iv_verificationCode= (ImageView) findViewById(R.id.iv_verificationCode);
        btn_getPhnoeVerificationCode= (Button) findViewById(R.id.btn_getVerificationCodeInDialog);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams;
        if (window != null)
        {
            layoutParams = window.getAttributes();
            // 30% of the screen height and 90% of its width, centered.
            layoutParams.height = ((int)(0.3D * getScreenHeight()));
            layoutParams.width = ((int)(0.9D * getScreenWidth()));
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }
        // The back key is ignored, but tapping outside the window dismisses the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(true);
    }


    /**
     * Current display width in pixels, read through the attached activity's resources.
     */
    public int getScreenWidth()
    {
        return this.mAttachActivity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight()
    {
        return this.mAttachActivity.getResources().getDisplayMetrics().heightPixels;
    }

}

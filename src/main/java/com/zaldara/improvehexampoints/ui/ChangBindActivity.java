/*
 * Lets the user enter a phone number, request an SMS verification code for it and then bind it to
 * the current account. The flag extra picks the title ("0" for binding, anything else for
 * changing) and the phone extra is the previously bound number. The code button rejects a number
 * equal to the old one and otherwise posts a send-code request that, on success, starts a
 * one-minute countdown on the button. The toolbar action validates both fields and posts the bind
 * request, which on success reopens BindPhoneActivity with the new number and finishes this
 * screen. Both requests are started from new threads and carry the token from Session.
 */
package com.zaldara.improvehexampoints.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.bean.SingleJsonInfo;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.zaldara.improvehexampoints.tools.VerCodeCountDownTimer;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;

import okhttp3.Call;

public class ChangBindActivity extends AppCompatActivity {

    private EditText et_phone, et_verificationCode;
    private Button btn_getVerificationCode;
    private String flag;    //0--显示为绑定手机号  1--显示为更换手机号
    private Toolbar toolbar;
    private TextView txt_tooltitle;
    /**
     * Previously bound number from the intent; it is only compared with the typed number before a
     * code is requested.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changbind);

        Intent in=getIntent();
        flag = in.getStringExtra("flag");
        phone = in.getStringExtra("phone");

        // A failure in initView, such as a missing flag extra making flag.equals throw, is printed
        // and leaves setHandler unrun, so no listeners are attached.
        try {
            //初始化控件及菜单
            initView();
            //给控件设置事件
            setHandler();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //给控件设置事件
    private void setHandler() {

        //返回事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_verificationCode.setOnFocusChangeListener(Helper_Method.onFocusAutoClearHintListener);
        et_phone.setOnFocusChangeListener(Helper_Method.onFocusAutoClearHintListener);

        //获取验证码
        btn_getVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPhone = et_phone.getText().toString().trim();
                // The typed number is trimmed before comparing, so a trailing space still matches
                // the stored number; an empty field never matches a non-empty stored number and
                // falls through to getVerificationCode, which reports it.
                if (phone.equals(newPhone))
                {
                    Toast toast = Toast.makeText(ChangBindActivity.this, "", Toast.LENGTH_LONG);
                    toast.setText("新号码和原绑定号码一致!");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else
                {
                    getVerificationCode();
                }
            }
        });

        //绑定手机
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId())
                {
                    // The menu resource is shared with BindPhoneActivity; here the same item id
                    // triggers the bind request instead of opening another screen.
                    case R.id.action_changeBind:
                        BindPhone();
                        break;
                }
                return true;
            }
        });

    }
    //手机绑定
    private void BindPhone() {

        // Both inputs are trimmed before the empty checks, so a field of only spaces counts as
        // empty. The first empty field found, phone before code, gets a toast and focus, and no
        // request is sent.
        final String newPhone=et_phone.getText().toString().trim();
        String verificationCode=et_verificationCode.getText().toString().trim();

        //判断输入是否正确
        if(newPhone.equals(""))
        {
            Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
            toast.setText("请输入手机号!");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            et_phone.requestFocus();
        }
        else if(verificationCode.equals(""))
        {
            Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
            toast.setText("请输入验证码!");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            et_verificationCode.requestFocus();
        }
        else
        {
            // Phone, token and captcha all go in the query string; the POST carries no body
            // parameters.
            final String url="https://www.school-backend.example/schoolApp/person!bindPhone.action?phone="+newPhone+"&token="+ Session.getInstance().getCurUser().getToken()
                    +"&captcha="+verificationCode;
            //发起绑定请求
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OkHttpUtils
                            .post()
                            .url(url)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Helper_Method.onError(ChangBindActivity.this,call,e,id);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    if (Helper_Method.checkJson(ChangBindActivity.this, response))
                                    {
                                        JsonUitl jsonUitl = JsonUitl.getInstance();
                                        Type gsonType = new TypeToken<SingleJsonInfo>() {}.getType();
                                        SingleJsonInfo singleJsonInfo = jsonUitl.parseJsonWithGson(response, gsonType);

                                        // Only a success value of "1" counts: the new number is
                                        // passed to a fresh BindPhoneActivity and this screen
                                        // finishes; any other value shows the server's message and
                                        // keeps the inputs.
                                        if (singleJsonInfo.getSuccess().toString().equals("1"))
                                        {
                                            Intent in=new Intent(ChangBindActivity.this,BindPhoneActivity.class);
                                            in.putExtra("phone",newPhone);
                                            startActivity(in);
                                            finish();
                                        }
                                        else
                                        {
                                            Toast toast = Toast.makeText(ChangBindActivity.this, "", Toast.LENGTH_LONG);
                                            toast.setText(singleJsonInfo.getMessage().toString().trim());
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    }
                                }
                            });

                }
            }).start();

        }

    }

    //获取验证码
    private void getVerificationCode(){

        // This local shadows the phone field: it is the newly typed number, not the previously
        // bound one.
        String phone = et_phone.getText().toString().trim();

        if (phone.equals("")) {
            Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
            toast.setText("请输入手机号！");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else
        {
            // The flag parameter is fixed at 0 here, independent of the flag field that picks the
            // title. The log line below cuts the URL at "&token=", which is always present because
            // it is part of this literal.
            final String url = "https://www.school-backend.example/schoolApp/person!sendPhoneCheckNumber.action?phone=" + phone + "&flag=0&" +
                    "token=" + Session.getInstance().getCurUser().getToken();

            // 日志中不输出token
            Log.i("ChangBindActivity","绑定手机url:"+url.substring(0, url.indexOf("&token=")));

            //发起请求获取验证码
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OkHttpUtils
                            .post()
                            .url(url)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Helper_Method.onError(ChangBindActivity.this,call,e,id);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    // Parsing happens only after checkJson accepts the response; a
                                    // rejected one changes nothing on this screen.
                                    if (Helper_Method.checkJson(ChangBindActivity.this, response))
                                    {
                                        JsonUitl jsonUitl = JsonUitl.getInstance();
                                        Type gsonType = new TypeToken<SingleJsonInfo>() {}.getType();
                                        SingleJsonInfo singleJsonInfo = jsonUitl.parseJsonWithGson(response, gsonType);

                                        if (singleJsonInfo.getSuccess().toString().equals("1"))
                                        {
                                            //将时间设置为一分钟，设置间隔为1秒
                                            final VerCodeCountDownTimer verCodeCountDownTimer = new VerCodeCountDownTimer(
                                                    60000, 1000, btn_getVerificationCode, "0");
                                            // The timer gets the code button, so its 60 ticks of
                                            // 1000 ms are tied to that button; focus then moves to
                                            // the code field for the SMS code.
                                            verCodeCountDownTimer.start();
                                            et_verificationCode.requestFocus();
                                        }
                                        else
                                        {
                                            Toast toast = Toast.makeText(ChangBindActivity.this, "", Toast.LENGTH_LONG);
                                            toast.setText(singleJsonInfo.getMessage().toString().trim());
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    }
                                }
                            });

                }
            }).start();
        }
    }

    //初始化控件及菜单
    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.changeBindPhone_toolbar);
        txt_tooltitle = (TextView) findViewById(R.id.txt_tooltitle);
        // "0" titles the screen for first-time binding, while BindPhoneActivity passes "1" and so
        // gets the change title.
        if (flag.equals("0"))
            txt_tooltitle.setText("绑定手机号");
        else
            txt_tooltitle.setText("更换手机号");
        setSupportActionBar(toolbar);
        Helper_Method.initToolbar(this);

        btn_getVerificationCode = (Button) findViewById(R.id.btn_getVerificationCode);

        et_phone = (EditText) findViewById(R.id.et_phoneNumber);
        et_verificationCode = (EditText) findViewById(R.id.et_verificationCode);
    }

    //创建菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //toolbar menu
        getMenuInflater().inflate(R.menu.changbindmenu, menu);
        //修改显示title
        menu.getItem(0).setTitle("绑定");
        return true;
    }

    //物理键返回
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // First back event finishes; false is returned for every key, as on the other screens.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }
}

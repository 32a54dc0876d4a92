/*
 * Shows whether a QQ account is linked to the current user and toggles between unlinking and
 * linking it. The screen starts in the linked state with the nickname from the "nickName" extra;
 * tapping the action while linked posts an unbind request, and on success switches the labels,
 * clears isBind and wipes any saved openID in the "loginInfo" preferences. While unlinked, the tap
 * starts a QQ login whose result returns through onActivityResult into BaseUiListener, which looks
 * up the union ID, fetches the nickname and calls isExist. isExist either reports the account as
 * already bound or opens InputLoginInfoDialog, whose choice sets isBind and the labels.
 */
package com.zaldara.improvehexampoints.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.bean.SingleJsonInfo;
import com.zaldara.improvehexampoints.bean.UnionCode;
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

import java.lang.reflect.Type;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BindQQActivity extends AppCompatActivity {

    private Tencent        mTencent;
    private UserInfo       mUserInfo;
    private TextView tv_informationOfQQ,tv_releaseBind;
    private Toolbar toolbar;
    /**
     * True while the screen shows a linked account; the click handler on tv_releaseBind branches
     * on it, it becomes false after a successful unbind, and it takes the dialog's flag after
     * binding.
     */
    private boolean isBind=true;
    private String nickName;
    /**
     * Kept as a field so onActivityResult can hand the login result to the same listener that was
     * passed to mTencent.login.
     */
    private BaseUiListener mIUiListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindqq);

        Intent in=getIntent();
        nickName=in.getStringExtra("nickName");

        // Any exception from setup is printed and swallowed, so if initView throws, initData and
        // setHandler do not run and the screen has no listeners.
        try {
            //初始化控件及菜单
            initView();
            //初始化数据
            initData();
            //给控件设置事件
            setHandler();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //初始化监听器
    private void setHandler() {

        //返回事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_releaseBind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isBind==true)
                {
                    releaseBind();
                }
                else
                {
                    // A fresh SDK instance and listener are made on each bind attempt, replacing
                    // the fields that onActivityResult and BaseUiListener use afterwards.
                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                    mIUiListener = new BaseUiListener();
                    //all表示获取所有权限
                    mTencent.login(BindQQActivity.this, "all", mIUiListener);
                }
            }
        });

    }


    //解除绑定
    private void releaseBind() {

        String url="https://www.school-backend.example/schoolApp/person!unbindThirdPartyAccount.action?token="
                +Session.getInstance().getCurUser().getToken();
        OkHttpUtils
                .post()
                .addParams("bindType","1")    //1：qq，2：微信
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Helper_Method.onError(BindQQActivity.this,call,e,id);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // A response rejected by checkJson, or a success value other than "1",
                        // leaves the labels, isBind and the stored preferences unchanged.
                        if(Helper_Method.checkJson(BindQQActivity.this,response))
                        {
                            Type gsonType=new TypeToken<SingleJsonInfo>(){}.getType();
                            SingleJsonInfo singleJsonInfo= JsonUitl.getInstance().parseJsonWithGson(response,gsonType);

                            if(singleJsonInfo.getSuccess().equals("1"))
                            {
                                Toast.makeText(BindQQActivity.this,singleJsonInfo.getMessage(),Toast.LENGTH_LONG).show();
                                tv_informationOfQQ.setText("未绑定账号");
                                tv_releaseBind.setText("立即绑定");

                                isBind=false;   //表示为未绑定状态，在此按下按钮表示要进行绑定操作

                                //删除本地保存的登录信息
                                SharedPreferences spLogin=getSharedPreferences("loginInfo",MODE_PRIVATE);
                                // The edit happens only when a non-empty openID is stored; it
                                // clears the openID and turns off isAutoLogin together, written
                                // synchronously with commit.
                                if(!spLogin.getString("openID","").equals(""))
                                {
                                    SharedPreferences.Editor editor=spLogin.edit();
                                    editor.putString("openID","");
                                    editor.putBoolean("isAutoLogin",false);
                                    editor.commit();
                                }
                            }
                        }
                    }
                });
    }

    //初始化控件及菜单
    private void initView() {

        tv_informationOfQQ=(TextView)findViewById(R.id.tv_informationOfQQ);
        tv_releaseBind=(TextView)findViewById(R.id.tv_releaseBind);

        toolbar=(Toolbar)findViewById(R.id.bindQQ_toolbar);
        setSupportActionBar(toolbar);
        Helper_Method.initToolbar(this);
    }

    //初始化数据
    private void initData() {
        // nickName comes straight from the intent extra, so a missing extra is shown as "已绑定：null"
        // by string concatenation.
        String infomation="已绑定："+nickName;
        tv_informationOfQQ.setText(infomation);
    }

    //判断此openID是否已绑定
    public void isExist(final String UnionID, final String data)
    {
        String url="https://www.school-backend.example/schoolApp/person!isUserExists.action";
        OkHttpUtils
                .post()
                .addParams("openId",UnionID)      //--QQ的openid
                .addParams("bindType","1")      //--1：qq, 2：微信
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Helper_Method.onError(BindQQActivity.this,call,e,id);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // The branches run the opposite way from releaseBind: a response that
                        // checkJson rejects leads to the binding dialog, while one that passes is
                        // reported to the user as an account that is already bound.
                        if(!Helper_Method.checkJson(BindQQActivity.this,response))
                        {
                            InputLoginInfoDialog inputLoginInfoDialog=new InputLoginInfoDialog(BindQQActivity.this, Session.getInstance().getCurUser().getUserName(),
                                    Session.getInstance().getCurUser().getToken(), data,"binQQ");
                            inputLoginInfoDialog.show();

                            //**给窗口的确认按钮设置事件
                            inputLoginInfoDialog.setOnChooseListener(new InputLoginInfoDialog.OnChooseListener() {
                                @Override
                                public void onChoose(boolean isFlag, String Name) {

                                    // isBind takes whatever flag the dialog reports, while the
                                    // labels below are switched to the linked form in either case.
                                    isBind=isFlag;

                                    String infomation="已绑定："+Name;
                                    tv_informationOfQQ.setText(infomation);
                                    tv_releaseBind.setText("解除QQ绑定 >>");
                                }
                            });
                        }
                        else
                        {
                            Toast toast = Toast.makeText(BindQQActivity.this, "", Toast.LENGTH_LONG);
                            toast.setText("该账号已绑定!");
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
    }

    //授权界面返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results with request code 11101 are passed to the SDK, which delivers them to
        // mIUiListener; every result still reaches the superclass.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the QQ login result and chains three steps: a GET for the union ID, setting the
     * SDK's openid and access token, and a user info request whose nickname feeds isExist. Errors
     * and cancellations at both listener levels are ignored, so the flow simply stops.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {

            Log.e("腾讯授权","response received");
            JSONObject obj = (JSONObject) response;

            try {
                // The openid is read only so that a missing key throws JSONException and ends the
                // flow; the openid actually set on the SDK comes from the union lookup below.
                obj.getString("openid");
                final String accessToken = obj.getString("access_token");
                // Token and expiry are final locals because the nested callbacks use them after
                // onComplete has returned.
                final String expires = obj.getString("expires_in");

                String url="https://graph.qq.com/oauth2.0/me?access_token="+accessToken+"&unionid="+"1";
                OkHttpUtils
                        .get()
                        .url(url)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Helper_Method.onError(BindQQActivity.this,call,e,id);
                            }

                            @Override
                            public void onResponse(String response, int id) {

                                if(Helper_Method.checkJson(BindQQActivity.this,response))
                                {
                                    // The reply is taken to be wrapped, e.g. "callback( {...} );":
                                    // splitting on "(" keeps the second piece " {...} );", and
                                    // splitting that on ")" and trimming leaves "{...}" for Gson.
                                    // A reply with no "(" throws ArrayIndexOutOfBoundsException
                                    // here.
                                    String jsonOpenID = response.split("\\(")[1].toString().trim(); // 分割、去空格
                                    String unionJson = jsonOpenID.split("\\)")[0].toString().trim(); // 分割、去空格

                                    Gson gson=new Gson();
                                    final UnionCode unionCode=gson.fromJson(unionJson,UnionCode.class);

                                    // The openid and the token with its expiry are set before
                                    // getQQToken, since the UserInfo request is built from that
                                    // token.
                                    mTencent.setOpenId(unionCode.getOpenid());
                                    mTencent.setAccessToken(accessToken,expires);
                                    QQToken qqToken = mTencent.getQQToken();
                                    mUserInfo = new UserInfo(getApplicationContext(), qqToken);

                                    mUserInfo.getUserInfo(new IUiListener() {

                                        @Override
                                        public void onComplete(Object o) {

                                            try {
                                                JSONObject jo= (JSONObject) o;
                                                String nickName=jo.getString("nickname").toString();
                                                // Joins union ID and nickname with "-", e.g. union
                                                // ID "U1" and nickname "nick" give "U1-nick";
                                                // isExist checks the union ID and carries this
                                                // string to the dialog.
                                                String data=unionCode.getUnionid()+"-"+nickName;

                                                //在此判断要绑定此QQ id的账号是否已绑定其他账号
                                                isExist(unionCode.getUnionid(),data);

                                                System.out.println("腾讯授权登录成功"+o.toString());
                                                Log.e("腾讯授权","登录成功"+o.toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(UiError uiError) {}

                                        @Override
                                        public void onCancel() {}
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

    //物理键返回
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Same back handling as the other screens: the first back event finishes, and false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }
}

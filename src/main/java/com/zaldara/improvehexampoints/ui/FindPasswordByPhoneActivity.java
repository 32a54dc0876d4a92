/*
 * First step of recovering a password by phone. The user enters a phone number, asks for a
 * verification code, then moves on to ResetPassWord. The get-code button opens a
 * GetVerificationCodeDialog given the phone number and the code field. The Next button checks both
 * fields and forwards them in a Bundle. Neither field is checked beyond being non-empty after
 * trimming.
 */
package com.zaldara.improvehexampoints.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.ui.dialog.GetVerificationCodeDialog;

public class FindPasswordByPhoneActivity extends AppCompatActivity {
    private Button btn_getVerificationCodeInFindPw;
    private EditText et_phoneInFindPw;
    private EditText et_verificationCodeInFindPw;
    private Button btn_Next;
    private Toolbar toolbar;
    /**
     * Rebuilt on each get-code tap with the phone number entered at that moment.
     */
    private GetVerificationCodeDialog getVerificationCodeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpasswordbyphone);
        // Any exception during view binding or listener setup is only printed, leaving a partly
        // wired screen.
        try {
            initView();
            setHandler();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置响应的监听
     */
    private void setHandler(){
        // Both input fields share the helper's focus listener.
        et_phoneInFindPw.setOnFocusChangeListener(Helper_Method.onFocusAutoClearHintListener);
        et_verificationCodeInFindPw.setOnFocusChangeListener(Helper_Method.onFocusAutoClearHintListener);
        btn_getVerificationCodeInFindPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_phoneInFindPw.getText().toString().trim();
                // An empty phone number stops here with a toast and focus on the phone field, so
                // the dialog is never opened without a number.
                if (phone.equals("")) {
                    Toast toast = Toast.makeText(FindPasswordByPhoneActivity.this, "", Toast.LENGTH_LONG);
                    toast.setText("请输入手机号码！");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    et_phoneInFindPw.requestFocus();
                }else{
                    // The dialog gets the trimmed phone number and a reference to the code
                    // EditText.
                    getVerificationCodeDialog = new GetVerificationCodeDialog(FindPasswordByPhoneActivity.this,phone,et_verificationCodeInFindPw);
                    getVerificationCodeDialog.show();
                }
            }
        });

        btn_Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_phoneInFindPw.getText().toString().trim();
                String verificationCode = et_verificationCodeInFindPw.getText().toString().trim();
                // The phone number is read again here rather than reused from the get-code tap, so
                // a number edited after requesting a code is the one passed on.
                if (phone.equals("")) {
                    Toast toast = Toast.makeText(FindPasswordByPhoneActivity.this, "", Toast.LENGTH_LONG);
                    toast.setText("请输入手机号码！");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    et_phoneInFindPw.requestFocus();
                } else if (verificationCode.equals("")) {
                        // Unlike the other toasts, this one passes its text directly to makeText
                        // instead of calling setText afterwards.
                        Toast toast = Toast.makeText(FindPasswordByPhoneActivity.this, "请输入手机验证码!",
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        et_verificationCodeInFindPw.requestFocus();
                } else {
                    // Both values travel under the keys "phone" and "verificationCode". This
                    // activity is not finished, so pressing back on the next screen returns here.
                    Intent intent = new Intent(FindPasswordByPhoneActivity.this,ResetPassWord.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("phone",phone);
                    bundle.putString("verificationCode",verificationCode);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindPasswordByPhoneActivity.this.finish();
            }
        });
    }

    /**
     * 初始化控件和ToolBar
     */
    private void initView(){
        btn_getVerificationCodeInFindPw = (Button) findViewById(R.id.btn_getVerificationCodeInFindPw);
        et_phoneInFindPw = (EditText) findViewById(R.id.et_phoneInFindPw);
        et_verificationCodeInFindPw = (EditText) findViewById(R.id.et_verificationCodeInFindPw);
        btn_Next = (Button) findViewById(R.id.btn_nextToResetPw);
        toolbar = (Toolbar) findViewById(R.id.findPassWord_toolbar);
        // setSupportActionBar comes before the one-argument Helper_Method.initToolbar, which
        // receives only the activity.
        setSupportActionBar(toolbar);
        Helper_Method.initToolbar(this);
    }

}

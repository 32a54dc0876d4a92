/*
 * Lets a user set a new password after phone verification. The phone number and verification code
 * arrive as intent extras. The confirm button checks, in order, that a new password is entered,
 * that a confirmation is entered and that the two match; each failure shows a centred toast. When
 * all checks pass, it posts the password to the reset endpoint. On server success the user goes to
 * LoginActivity and this screen closes; otherwise the server's message is shown.
 */
package com.zaldara.improvehexampoints.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.bean.SingleJsonInfo;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;

import okhttp3.Call;

public class ResetPassWord extends  AppCompatActivity{
	private EditText et_newPassword;
	private EditText et_confirmPassword;
	private Button btn_confirm;
	private Toolbar toolbar;
	/**
	 * Read once in onCreate; both it and verificationCode are trimmed and reused unchanged for
	 * every confirm attempt.
	 */
	private String phone; 
	private String verificationCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		// Both extras must be present: a missing bundle or key throws here, before the try block,
		// and onCreate fails.
		Bundle bundle = this.getIntent().getExtras();
		phone=bundle.getString("phone").toString().trim();
		verificationCode=bundle.getString("verificationCode").toString().trim();
		try{
			initView();
			setHandler();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
//设置控件处理事件
   private void setHandler(){
	   // The confirmation field uses the shared hint listener, while the new-password field gets
	   // its own below so it can also check length.
	   this.et_confirmPassword.setOnFocusChangeListener(Helper_Method.onFocusAutoClearHintListener);
	   //添加返回前一界面的功能
	   this.toolbar.setNavigationOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ResetPassWord.this.finish();
			}   
		}); 
	   // On focus it moves the hint into the view tag and clears it; on blur it restores the hint
	   // from the tag. The length check runs on both events.
	   this.et_newPassword.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView  = (EditText) v;
				String hint;
				if (hasFocus) {
					hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else {
					hint = textView.getTag().toString();
					textView.setHint(hint);
				}
				String newPassword=et_newPassword.getText().toString().trim();
				// Non-empty text under 6 characters is wiped with a toast; for example, "abc" is
				// cleared and "abcdef" is kept. An empty field passes silently.
				if(newPassword.length()<6&&!(newPassword.equals(""))){
					et_newPassword.setText("");
					Toast toast = Toast.makeText(ResetPassWord.this, "", Toast.LENGTH_LONG);
					toast.setText("密码至少需要6个字符！");
	                toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
	  });
	   this.btn_confirm.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			String newPassword=et_newPassword.getText().toString().trim();
			String confirmPassword=et_confirmPassword.getText().toString().trim();
			// Focus moves to the first empty field, so the user is pointed at what is missing.
			if(newPassword.equals("")){
				Toast toast = Toast.makeText(ResetPassWord.this, "", Toast.LENGTH_LONG);
		        toast.setText("请输入新密码！");
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
		        et_newPassword.requestFocus();
			}else{
				if(confirmPassword.equals("")){
					Toast toast = Toast.makeText(ResetPassWord.this, "", Toast.LENGTH_LONG);
					toast.setText("请输入确认密码！");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					et_confirmPassword.requestFocus();				
				}else{
					// A mismatch only warns; neither field is cleared or refocused.
					if(!(confirmPassword.equals(newPassword))){
						Toast toast = Toast.makeText(ResetPassWord.this, "", Toast.LENGTH_LONG);
						toast.setText("确认密码与新密码不一致！");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else{
						// Phone and captcha go in the query string, while the new password is sent
						// as the form parameter userPassword.
						String url="https://www.exam-portal.example/schoolApp/person!resetPasswordByPhone.action?phone="+phone+"&captcha="+verificationCode;
						// The request is built and started on a new thread; its result arrives
						// through the StringCallback below.
						Thread thread=new Thread(new Runnable() {
							@Override
							public void run() {
								OkHttpUtils.post()
								                .url(url)
								                .addParams("userPassword", newPassword)
								                .build()
								                .execute(new StringCallback() {
													@Override
													public void onError(Call call, Exception e, int id) {
														Helper_Method.onError(ResetPassWord.this, call, e, id);
													}

													@Override
													public void onResponse(String response, int id) {
														 if(Helper_Method.checkJson(ResetPassWord.this,response)){
														 JsonUitl jsonUitl=JsonUitl.getInstance();
														 Type object = new TypeToken<SingleJsonInfo>() {}.getType();
										                 SingleJsonInfo info= jsonUitl.parseJsonWithGson(response, object);
										                 // A success value of "1" counts as a reset; any
										                 // other value shows the server's message.
										                 if(info.getSuccess().toString().equals("1")){
														 	 //跳转到登录页面
															 Intent intent=new Intent(ResetPassWord.this,LoginActivity.class);
															 startActivity(intent);
															 ResetPassWord.this.finish();
														  }else{
							                           		 Toast toast = Toast.makeText(ResetPassWord.this, "", Toast.LENGTH_LONG);
						        							 // The server message is trimmed before display; a
						        							 // null message would throw inside the callback.
						        							 toast.setText(info.getMessage().toString().trim());
						        							 toast.setGravity(Gravity.CENTER, 0, 0);
															 toast.show();
														   }
														 }
													}
								     });
							}
						});
						thread.start();
					}
				}
			} 
		}
	})  ;  
    }
//初始化控件
  private void initView(){
	  // The toolbar is set as the action bar before Helper_Method.initToolbar runs, and before
	  // setHandler attaches its navigation listener.
	  this.toolbar=(Toolbar)this.findViewById(R.id.resetpw_toolbar);
	  this.setSupportActionBar(toolbar);
	  Helper_Method.initToolbar(this);
	  this.et_newPassword=(EditText)this.findViewById(R.id.et_newPwInResetPw);
	  this.et_confirmPassword=(EditText)this.findViewById(R.id.et_confirmPwInResetPw);
	  this.btn_confirm=(Button)this.findViewById(R.id.btn_confirmResetPw);
		
  }
}

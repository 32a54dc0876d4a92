/*
 * Lets the logged-in user change their password using three fields (current, new, confirmation)
 * and a toolbar save action. editPassword checks the fields in a fixed order and stops at the
 * first empty or mismatched one with a centered toast. Otherwise it posts the current and new
 * password with the session token through OkHttpUtils. When the reply's success field is "1", it
 * turns off auto-login in the "loginInfo" preferences, finishes, and starts LoginActivity 1500 ms
 * later; any other reply shows the server's message. Separately, the new-password field clears
 * entries shorter than six characters whenever its focus changes.
 */
package com.zaldara.improvehexampoints.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.bean.SingleJsonInfo;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;

import okhttp3.Call;

public class EditPwdActivity extends AppCompatActivity {

	private Toolbar toolbar;
	private EditText et_currentPw;
	private EditText et_newPw;
	private EditText et_confirmPw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_editpassword);

		// An exception while binding views or attaching listeners is only printed. The screen
		// stays open with whatever was wired before the failure.
		try {
			initView();
			setListen();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.savepassword_menu, menu);
		return true;
	}
	//为控件设置监听事件
	private void setListen(){
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditPwdActivity.this.finish();
			}
		});
		et_currentPw.setOnFocusChangeListener(Helper_Method.onFocusAutoClearHintListener);
		et_confirmPw.setOnFocusChangeListener(Helper_Method.onFocusAutoClearHintListener);
		et_newPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is stored in the view's tag while focused and restored on blur. The
				// blur branch relies on an earlier focus having set that tag.
				EditText textView = (EditText) v;
				if (hasFocus) {
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else {
					String hint = textView.getTag().toString();
					textView.setHint(hint);
				}

				// Runs on both gaining and losing focus. A non-empty trimmed entry of 1 to 5
				// characters, such as "abc", is cleared with a toast. An empty field is left alone
				// for editPassword to report.
				String newPassword = et_newPw.getText().toString().trim();
				if (newPassword.length() < 6 && !newPassword.equals("")) {
					et_newPw.setText("");
					Toast toast = Toast.makeText(EditPwdActivity.this, "",
							Toast.LENGTH_LONG);
					toast.setText("密码至少需要6个字符！");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()){
					case R.id.action_save:
						editPassword();
						break;
				}
				return true;
			}
		});
	}
	//初始化控件
	private void initView(){
		toolbar = (Toolbar) findViewById(R.id.editpw_toolbar);
		// setSupportActionBar comes before the one-argument Helper_Method.initToolbar call, which
		// receives only the activity.
		setSupportActionBar(toolbar);
		Helper_Method.initToolbar(this);

		et_currentPw = (EditText) findViewById(R.id.txt_currentpw);
		et_newPw = (EditText) findViewById(R.id.txt_newpw);
		et_confirmPw = (EditText) findViewById(R.id.txt_confirmpw);
	}

	public void editPassword() {
		// The token is read from the session's current user at save time, so this screen needs a
		// logged-in session with a non-null token.
		final String token = Session.getInstance().getCurUser().getToken().toString();
		String url = "https://www.app-backend.example/schoolApp/person!updateUserPassword.action?";
		String currentPassword = et_currentPw.getText().toString().trim();
		String newPassword = et_newPw.getText().toString().trim();
		String confirmPassword = et_confirmPw.getText().toString().trim();
		// Checks run in this order and stop at the first failure, so one tap shows one toast. For
		// example, an empty current password is reported even if the other two fields also
		// disagree.
		if (currentPassword.equals("")) {
			Toast toast = Toast.makeText(EditPwdActivity.this, "",
					Toast.LENGTH_LONG);
			toast.setText("请输入当前密码！");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			et_currentPw.requestFocus();
		} else if (newPassword.equals("")) {
			Toast toast = Toast.makeText(EditPwdActivity.this, "",
					Toast.LENGTH_LONG);
			toast.setText("请输入新密码！");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			et_newPw.requestFocus();
		} else if (confirmPassword.equals("")) {
			Toast toast = Toast.makeText(EditPwdActivity.this, "",
					Toast.LENGTH_LONG);
			toast.setText("请输入确认密码！");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			et_confirmPw.requestFocus();
		} else if (!newPassword.equals(confirmPassword)) {
			Toast toast = Toast.makeText(EditPwdActivity.this, "",
					Toast.LENGTH_LONG);
			toast.setText("确认密码与新密码不一致！");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			try {
				// The three values go as POST form parameters. Transport failures go to
				// Helper_Method.onError, and replies go to onResponse below.
				OkHttpUtils.post().url(url)
						.addParams("userPassword", currentPassword)
						.addParams("newPassword", newPassword)
						.addParams("token", token)
						.build()
						.execute(new StringCallback() {
							@Override
							public void onError(final Call call,
												final Exception e,
												final int id) {
									Helper_Method.onError(EditPwdActivity.this,call,e,id);

							}

							@Override
							public void onResponse(final String response,
												   final int id) {
								// checkJson screens the raw response before Gson parses it into
								// SingleJsonInfo. Nothing further happens when it returns false.
								if (Helper_Method.checkJson(EditPwdActivity.this,response)){
									JsonUitl jsonUitl = JsonUitl.getInstance();
									Type classType = new TypeToken<SingleJsonInfo>(){}.getType();
									SingleJsonInfo singleJsonInfo = jsonUitl.parseJsonWithGson(response,classType);
									// Success means the field's string form is exactly "1". Any
									// other value is treated as failure, and the trimmed server
									// message is shown.
									if (singleJsonInfo.getSuccess().toString().equals("1"))
									{
										// commit() writes the cleared auto-login flag
										// synchronously, before the screen closes.
										getSharedPreferences("loginInfo", MODE_PRIVATE).edit().putBoolean("isAutoLogin", false).commit();
										// The Handler is created on the thread running this
										// callback. finish() runs at once, so this screen closes
										// first, and after 1500 ms the callback starts
										// LoginActivity.
										Handler handler = new Handler(new Handler.Callback() {
											@Override
											public boolean handleMessage(Message msg) {
												startActivity(new Intent(getApplicationContext(),LoginActivity.class));
												return false;
											}
										});
										handler.sendEmptyMessageDelayed(0,1500);
										finish();
									}
									else
									{
										Toast toast = Toast.makeText(EditPwdActivity.this,"",Toast.LENGTH_LONG);
										toast.setText(singleJsonInfo.getMessage().toString().trim());
										toast.setGravity(Gravity.CENTER,0,0);
										toast.show();
									}
								}
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only a first back press, not a repeat from a held key, finishes the screen. The method
	 * returns false for every key and never calls super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			EditPwdActivity.this.finish();
		}
		return false;
	}

}

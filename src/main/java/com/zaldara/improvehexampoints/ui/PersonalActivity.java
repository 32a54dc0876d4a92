/*
 * Shows the signed-in user's profile screen. initData fetches the profile from the server using
 * the session token and fills in the name, phone, binding icons, security level and avatar; each
 * row then opens another screen. initData runs from both onCreate and onResume, so userInfo, phone
 * and imgUrl are refilled whenever the screen comes back to the front. The phone and QQ click
 * handlers return early until the first response has set those fields. Binding QQ chains a Tencent
 * login, a graph.qq.com lookup of openid and unionid, a nickname request and a server check in
 * isExist; onActivityResult hands the login result back to the listener.
 */
package com.zaldara.improvehexampoints.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.bean.SingleJsonInfo;
import com.zaldara.improvehexampoints.bean.UnionCode;
import com.zaldara.improvehexampoints.bean.User;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.zaldara.improvehexampoints.ui.dialog.InputLoginInfoDialog;
import com.easefun.polyvsdk.permission.PolyvPermission;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends AppCompatActivity {
	 private Toolbar toolbar;
     /**
      * Profile from the latest findPersonInfo response; null until the first response arrives, and
      * sent whole to the info-completion screen.
      */
     private User userInfo;
	 private LinearLayout btn_editPassword;
	 private LinearLayout btn_improvePersonalInfo;
	 private LinearLayout btn_bindPhone;
	 private LinearLayout btn_myCache;
	 private LinearLayout btn_BindQQ;
	 private TextView txt_UserName;
     private TextView txt_Phone;
     private TextView txt_security;
     private ImageView img_photo;
     private ImageView img_isBindQQ;
     private ImageView img_isBindPhone;
     private ImageButton personal_set;
     /**
      * Created only when the QQ row is tapped while no QQ is bound; the nested login callbacks and
      * isExist use it afterwards.
      */
     private Tencent mTencent;
     private UserInfo mUserInfo;
     /**
      * Shared by the login call, onActivityResult and the re-login in isExist, so all three report
      * to the same BaseUiListener.
      */
     private BaseUiListener mIUiListener;
    //绑定手机号需要的变量
    private String phone;
    /**
     * Trimmed avatar address from the profile; still null if the photo is tapped before any
     * profile has loaded.
     */
    private String imgUrl;
    /**
     * Assigned inside setHandler after the cache listener is registered but before any click can
     * run, so that listener sees a non-null instance.
     */
    private PolyvPermission polyvPermission = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        // initView must run before setHandler because the handlers attach to the views it looks
        // up. Any exception in these steps is printed and leaves the screen partly set up. Since
        // onResume also calls initData, opening the screen sends the profile request twice.
        try{
              initView();
              initData();
              setHandler();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
//初始化界面元素
public void initView(){
    // 获取布局文件中的控件
	this.img_isBindPhone = (ImageView)this.findViewById(R.id.img_isBindPhone);
	this.img_isBindQQ =(ImageView)this.findViewById(R.id.img_isBindQQ);
	this.txt_UserName = (TextView)this.findViewById(R.id.txt_personalUserName);
    this.txt_Phone = (TextView)this.findViewById(R.id.txt_personalPhone);
    this.txt_security=(TextView)this.findViewById(R.id.txt_levelOfSecurity);
    this.img_photo = (ImageView)this.findViewById(R.id.img_photo);
	this.btn_editPassword=(LinearLayout)this.findViewById(R.id.btn_editPassword);
	this.btn_improvePersonalInfo=(LinearLayout)this.findViewById(R.id.btn_perfectInfo);
    this.btn_bindPhone = (LinearLayout)this.findViewById(R.id.btn_bindPhone); 
    this.btn_myCache=(LinearLayout)this.findViewById(R.id.btn_myCache);
    this.btn_BindQQ=(LinearLayout)this.findViewById(R.id.ben_bindQQ);
	this.personal_set = (ImageButton)this.findViewById(R.id.personal_set);
	this.toolbar = (Toolbar)this.findViewById(R.id.personal_toolbar);
	// The toolbar is made the action bar before Helper_Method.initToolbar is given the activity.
	this.setSupportActionBar(toolbar);
	Helper_Method.initToolbar(this);
}
//设置点击事件
public void setHandler(){

	//前往设置界面
	personal_set.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PersonalActivity.this,SetOfAPPActivity.class);
			startActivity(intent);	
		}
	});
	// 修改密码
	btn_editPassword.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PersonalActivity.this,
					EditPwdActivity.class);
			startActivity(intent);

		}
	});


	btn_improvePersonalInfo.setOnClickListener(new OnClickListener(){
		@Override
        public void onClick(View v) {
			Intent intent=new Intent(PersonalActivity.this,ImprovePersonalInfoActivity.class);
			// Passes the fixed flag "personal" and the loaded profile, which is null if no
			// response has arrived yet.
			intent.putExtra("flag", "personal");
			intent.putExtra("userInfo", userInfo);
			startActivity(intent);
		}	
    });
	//添加退出当前操作功能
	toolbar.setNavigationOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			PersonalActivity.this.finish();
		}   
    });
	btn_bindPhone.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			if(phone == null){//个人信息还未取到
				return;
			}
			// The choice runs on a new thread. An empty phone opens ChangBindActivity with flag
			// "0"; any other value opens BindPhoneActivity. Both receive the current phone.
			Thread thread=new Thread(new Runnable() {
				
				@Override
				public void run() {
					if(phone.equals("")){
						Intent intent=new Intent(PersonalActivity.this,ChangBindActivity.class);
						intent.putExtra("flag", "0");
						intent.putExtra("phone", phone);
						startActivity(intent);
						
					}else{
						Intent intent=new Intent(PersonalActivity.this,BindPhoneActivity.class);
						intent.putExtra("phone", phone);
						startActivity(intent);
					}
				}
			});
			thread.start();
			
		}
		
	});
	// Asks PolyvPermission for storage access. The download screen opens only from the response
	// callback registered below, after access is granted.
	btn_myCache.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 检测APP当前是否拥有读写存储卡的权限
			polyvPermission.applyPermission(PersonalActivity.this,
					PolyvPermission.OperationType.playAndDownload);
		}
	});
	// The callback is set after the click listener is created, but the listener reads the field
	// only when clicked, so it uses this instance.
	polyvPermission = new PolyvPermission();
	polyvPermission.setResponseCallback(new PolyvPermission.ResponseCallback() {
		@Override
		public void callback(@NonNull PolyvPermission.OperationType type) {
			// 用户已为本APP授予此项读写权限
			Intent intent = new Intent(PersonalActivity.this,DownloadMainActivity.class);
			startActivity(intent);
		}
	});
	//查看大头像
	img_photo.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(PersonalActivity.this,PhotoShoot.class);
			// Hands over the trimmed avatar address that initData stored, so the full-size screen
			// loads the same image.
			intent.putExtra("imgUrl", imgUrl);
			startActivity(intent);
			
		}
		
	});
	btn_BindQQ.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			// 执行按钮点击事件
			// 未绑定QQ时发起QQ授权登录，已绑定时进入绑定信息页
			if(userInfo == null){//个人信息还未取到
				return;
			}
			// An empty openid starts a Tencent login. Its result returns through onActivityResult
			// to BaseUiListener.onComplete, which continues the binding chain. A non-empty openid
			// opens BindQQActivity with the stored QQ nickname.
			if(userInfo.getQqOpenId().toString().equals("")){
				mTencent=Tencent.createInstance("YOUR_QQ_APP_ID", PersonalActivity.this.getApplicationContext());
				mIUiListener = new BaseUiListener();
				// 参数：1、当前Activity，2、作用域，3、回调监听
				mTencent.login(PersonalActivity.this,"all",mIUiListener);// 在获取openid的时候将mIUiListener作为参数传入
			}else{
				Intent intent=new Intent(PersonalActivity.this,BindQQActivity.class);
				intent.putExtra("nickName", userInfo.getQqNickName());
				startActivity(intent);
			}
			
		}
		
	});
}
//完善个人信息页
public void isPrefectInformation(){
	//获取token
	// 从session的curUser中取出登录成功之后获取的token
	User user = Session.getInstance().getCurUser();
	// If the session has no current user, or that user has no token, this throws before the try
	// block below and reaches the caller.
	String token=user.getToken().toString();
	//创建查询个人信息需要的url
	String url = "https://www.exam-portal.example/schoolApp/person!findPersonInfo.action?token="+token;
	//开始请求
	try{
		OkHttpUtils.post()
		.url(url)//请求地址
		.build().execute(new StringCallback() {
			
			@Override
			public void onError(Call call, Exception e, int id) {
				Helper_Method.onError(PersonalActivity.this, call, e, id);
			}

			@Override
			public void onResponse(String response, int id) {
					if(Helper_Method.checkJson(PersonalActivity.this,response)){
				    	JsonUitl jsonUitl=JsonUitl.getInstance();
				    	Type object = new TypeToken<SingleJsonInfo<User>>() {}.getType();
				    	SingleJsonInfo<User> info=jsonUitl.parseJsonWithGson(response, object);
				    	// An infoFlag of "1" sends the user on to MainActivity and closes this
				    	// screen; any other value keeps the screen open with a prompt to complete
				    	// the profile.
				    	String flag=info.getObject().getInfoFlag();
				    	if (flag.equals("1")) {
				    		Intent intent = new Intent(PersonalActivity.this,MainActivity.class);
							startActivity(intent);
				    		PersonalActivity.this.finish();
						} else {
						    //提示用户前往完善个人信息
		                    Toast toast = Toast.makeText(PersonalActivity.this, "", Toast.LENGTH_LONG);
		    		        toast.setText("请完善个人信息！");
		    		        toast.show();
						}
					}
						
			}
		});
	}catch (Exception e){
		e.printStackTrace();
	}
	
}
//获取当前用户的信息
public void initData(){
	// The outer catch only covers building and sending the request; failures while handling the
	// response go to the inner catch.
	try{
		//获取token
        // 从session的curUser中取出登录成功之后获取的token
        User user = Session.getInstance().getCurUser();
        String token=user.getToken().toString();
        //创建查询个人信息需要的url
        String url = "https://www.exam-portal.example/schoolApp/person!findPersonInfo.action?token="+token;
        //开始请求
        OkHttpUtils.post()
                     .url(url)//请求地址
                 	 .build().execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							Helper_Method.onError(PersonalActivity.this, call, e, id);
						}
						@Override
						public void onResponse(String response, int id) {
							// Any exception while reading or showing the profile, for example a
							// null field reaching toString, sends the user to LoginActivity and
							// closes this screen.
							try{
								if(Helper_Method.checkJson(PersonalActivity.this,response)){
							    	JsonUitl jsonUitl=JsonUitl.getInstance();
							    	Type object = new TypeToken<SingleJsonInfo<User>>() {}.getType();
							    	SingleJsonInfo<User> info=jsonUitl.parseJsonWithGson(response, object);
							    	User user=info.getObject();
							    	
							    	// userInfo and phone are stored before any view is updated, so
							    	// the QQ and phone rows become usable even if a later field
							    	// throws.
							    	userInfo=info.getObject();
							    	phone=userInfo.getPhone();
							    	//判断当前用户是否绑定QQ
							    	if(user.getQqOpenId().toString().equals("")){
										// Both binding indicators use the same pair of drawables:
										// u800 when the value is empty, u802 otherwise.
										img_isBindQQ.setImageResource(R.drawable.u800);
									}else{
										img_isBindQQ.setImageResource(R.drawable.u802);
									}
							    	//判断当前用户是否绑定手机号
									if(user.getPhone().toString().equals("")){
										img_isBindPhone.setImageResource(R.drawable.u800);
									}else{
										img_isBindPhone.setImageResource(R.drawable.u802);
									}
									// A securityRange of "0" or empty shows 低; any other value
									// shows 高. For example, "2" displays 高.
									if(user.getSecurityRange().toString().equals("0")||user.getSecurityRange().toString().equals("")){
										txt_security.setText("低");
									}else{
										txt_security.setText("高");
									}
										txt_UserName.setText(user.getRealName().toString());
										txt_Phone.setText(user.getPhone().toString());
										// Trimmed before the empty check, so an address of only
										// spaces skips the avatar download and the photo keeps
										// whatever the layout shows.
										imgUrl=user.getImgUrl().toString().trim();
									if (!imgUrl.equals("")) {
										// The avatar request allows 20000 ms each for connect,
										// read and write, and is tagged with the enclosing
										// StringCallback object.
										OkHttpUtils.get().url(imgUrl).tag(this).build().connTimeOut(20000).readTimeOut(20000).writeTimeOut(20000).execute(new BitmapCallback() {
											@Override
											public void onError(Call call, Exception e, int id) {
												Helper_Method.onError(PersonalActivity.this, call, e, id);
											}

											@Override
											public void onResponse(Bitmap response, int id) {
												img_photo.setImageBitmap(response);
											}
										});
									}
								}
							}catch (Exception e){
								// The response is handled on the callback path, so redirecting
								// here replaces the profile screen with the login screen.
								Intent intent = new Intent(PersonalActivity.this,LoginActivity.class);
								startActivity(intent);
								PersonalActivity.this.finish(); 
							}
							
						}
					});
	}catch (Exception e){
		e.printStackTrace();
	}
	
}
//======================================================================第三方登录模块========================================================
	//该模块根据QQ的UnionID判断用户是否已绑定
	public void isExist(String UnionID,final String data){
		// Asks the server whether an account is already bound to this QQ unionid, sending bindType
		// "1" as a form parameter.
		String url="https://www.exam-portal.example/schoolApp/person!isUserExists.action";
		OkHttpUtils.post()
		 .addParams("openId",UnionID)
		 .addParams("bindType","1")
		 .url(url)
		 .build()
		 .execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Helper_Method.onError(PersonalActivity.this, call, e, id);
			}

			@Override
			public void onResponse(String response, int id) {
				// A response that fails checkJson is treated as not yet bound: the dialog opens
				// with the session user's name and token plus the unionid-nickname string. A
				// passing response means the QQ account is already taken, so the user is told,
				// logged out of QQ and sent through QQ login again with the same listener.
				if(!Helper_Method.checkJson(PersonalActivity.this,response)){
					//弹出登录信息输入框，并传入QQ用户信息
					InputLoginInfoDialog inputLoginInfoDialog= new InputLoginInfoDialog(
					PersonalActivity.this,Session.getInstance().getCurUser().getUserName(),
					Session.getInstance().getCurUser().getToken(),data, "pesonal");
					inputLoginInfoDialog.show();
				}else{
					Toast toast = Toast.makeText(PersonalActivity.this, "", Toast.LENGTH_LONG);
	                toast.setText("该账号已绑定！");
	                toast.show();
	                //执行退出登录和重新登录
	                mTencent.logout(PersonalActivity.this);
	                mTencent.login(PersonalActivity.this,"all",mIUiListener);// 在获取openid的时候将mIUiListener作为参数传入
				}
				
			}
		});
	}
	/**
	 * Receives the Tencent login result. Only onComplete acts; errors and cancellation leave the
	 * screen unchanged.
	 */
	private class BaseUiListener implements IUiListener{
        @Override
		public void onComplete(Object response) {
    	Log.e("腾讯授权","response received");
		JSONObject obj = (JSONObject) response;
		try {
			//得到accessToken和expires
		    String accessToken=obj.getString("access_token");
		    // expires_in is kept as a string and passed to setAccessToken along with the token
		    // once the openid is known.
		    String expires = obj.getString("expires_in");
		    // unionid=1 asks the me endpoint to return the unionid as well as the openid.
		    String url="https://graph.qq.com/oauth2.0/me?access_token="+accessToken+"&unionid=1";
		   //根据返回的accesstoken拿取用户的openID
		   OkHttpUtils.get().url(url)
		   .build()
		   .execute(new StringCallback() {
					
					@Override
					public void onError(Call call, Exception e, int id) {
						Helper_Method.onError(PersonalActivity.this, call, e, id);
					}

					@Override
					public void onResponse(String response, int id) {
						if(Helper_Method.checkJson(PersonalActivity.this,response)){
							//进行字符串分割处理，需要的json数据在（）括号中
							String[] temp1=response.split("\\(");  
							String jsonOpenID=temp1[1].toString().trim();
							//分隔得到需要的Json数据
							String[] temp2=jsonOpenID.split("\\)");
							String data=temp2[0].toString().trim();
							//将得到的json字符串解析成UnionCode对象
							//定义Gson
							Gson gson=new Gson();
							UnionCode unionCode=gson.fromJson(data, UnionCode.class);
							// The openid and access token are set before getQQToken, so the
							// QQToken given to UserInfo carries both.
							mTencent.setOpenId(unionCode.getOpenid());
							mTencent.setAccessToken(accessToken, expires);
							QQToken qqToken=mTencent.getQQToken();
							mUserInfo = new UserInfo(PersonalActivity.this.getApplicationContext(), qqToken);
							//获取QQ 的昵称
							mUserInfo.getUserInfo(new IUiListener() {
								@Override
								public void onComplete(Object response) {
									try {
										JSONObject jo = (JSONObject) response;
										String nickName=jo.getString("nickname").toString();
										//将数据放到一起，准备传递
										final String data=unionCode.getUnionid()+"-"+nickName;
										isExist(unionCode.getUnionid(),data);
										System.out.println("腾讯授权登录成功"+response.toString());
										Log.e("腾讯授权", "登录成功"+response.toString());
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
	/**
	 * A failed or cancelled QQ login ends the chain here without any message.
	 */
	@Override
	public void onError(UiError uiError) {
		
	}
	@Override
	public void onCancel() {
		
	}	
        } 
	   @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// QQ登录的请求码
			if (requestCode==11101 ){
				// Passes the login result to mIUiListener, which was set when the QQ row started
				// the login.
				Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	  //=========================================================================================================
	@Override
	public void onResume(){
		 super.onResume();
         // Reloads the profile each time the screen resumes, so changes made in screens opened
         // from here show up on return.
         initData();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts MainActivity and finishes this screen. super is not called, so the default
		// back handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("按下了back键   onKeyDown()");
			Intent intent = new Intent(PersonalActivity.this,MainActivity.class);
			startActivity(intent);
			PersonalActivity.this.finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}

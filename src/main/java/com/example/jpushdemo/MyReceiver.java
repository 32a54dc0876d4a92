/*
 * Receives JPush broadcasts, stores incoming notifications in a local SQLite table and reacts to a
 * tapped notification. onReceive first runs printBundle, which builds a log string but also
 * creates a JpushMessage, inserts it unless already stored and pulls msgId out of the EXTRA JSON.
 * The action branches then rely on those side effects. A tapped notification either sends a
 * logged-out user to the login screen, or marks the message read on the server and opens a web
 * view for it. Custom messages are relayed by local broadcast to the main screen while it is in
 * the foreground.
 */
package com.example.jpushdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import android.support.v4.content.LocalBroadcastManager;

import com.zaldara.improvehexampoints.Session;
import com.example.jpushdemo.bean.JpushMessage;
import com.example.jpushdemo.database.MessageSQLiteHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Iterator;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JIGUANG-Example";
	/**
	 * Kept static so printBundle can obtain the database helper from the last receiving context.
	 */
	private static Context context = null;
	private static MessageSQLiteHelper messageSQLiteHelper = null;
	/**
	 * Set by printBundle when the broadcast carries MSG_ID plus either ALERT or MESSAGE text.
	 */
	private JpushMessage msg = null;

	private String  msgId="2";
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			MyReceiver.context = context;
			// Cleared so that only an msgId found in this broadcast's EXTRA JSON is used.
			msgId=null;
			Bundle bundle = intent.getExtras();
			// printBundle must run before the action checks: it persists the message and sets msg
			// and msgId, which the NOTIFICATION_OPENED branch reads.
			Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
				Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
				
			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
				processCustomMessage(context, bundle);
			
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
				Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
				
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");
				// A missing session, user or token all count as logged out.
				if (Session.getInstance() == null || Session.getInstance().getCurUser() == null || Session.getInstance().getCurUser().getToken() == null) {
					Toast.makeText(context, "温馨提示：请您先登录“中国高考提分”应用！", Toast.LENGTH_SHORT).show();
					Intent loginactivity = new Intent("loginactivity");
					loginactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(loginactivity);
				} else {
					// Without an msgId from the EXTRA JSON there is nothing to mark read or show,
					// so the tap is ignored.
					if (msgId == null || msgId.equals("")) {
						return;
					}
					// For EXTRA {"msgId":"42"} this posts id 42 with status "1". A non-numeric id
					// throws NumberFormatException, which the outer catch prints, so no activity
					// starts.
					postRequestUpdateMessageState(Integer.parseInt(msgId), "1");
	
					Intent i = new Intent("showwebviewactivity");
					i.putExtra("msgId", msgId);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The notification text becomes the web view's title extra when present.
					if (msg != null && msg.getContent() != null) {
						i.putExtra("title", msg.getContent());
					}
					context.startActivity(i);
				}
			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
				Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
				
			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Logger.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			} else {
				Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e){
			// Any exception, including one from a null bundle, is printed here so it does not
			// propagate out of onReceive.
			e.printStackTrace();
		}

	}

	// 打印所有的 intent extra 数据，并保存收到的消息
	private String printBundle(Bundle bundle) {
		// Notification alert text is preferred; custom messages carry their text in MESSAGE
		// instead.
		String content = bundle.getString("cn.jpush.android.ALERT");
		if (content == null) {
			content = bundle.getString("cn.jpush.android.MESSAGE");
		}
		int EXTRA_NOTIFICATION_ID = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
		String EXTRA_ALERT_TYPE = bundle.getString("cn.jpush.android.ALERT_TYPE");
		String EXTRA_NOTIFICATION_TITLE = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
		String EXTRA_MSG_ID = bundle.getString("cn.jpush.android.MSG_ID");
		if (EXTRA_MSG_ID != null && content != null) {
			msg = new JpushMessage(EXTRA_MSG_ID,content,EXTRA_NOTIFICATION_ID+"",EXTRA_ALERT_TYPE,EXTRA_NOTIFICATION_TITLE);
			// Title falls back to the TITLE extra. If that is absent too, it keeps the bean's
			// default title, since the five-argument constructor never sets it.
			msg.setTitle(EXTRA_NOTIFICATION_TITLE != null ? EXTRA_NOTIFICATION_TITLE : bundle.getString("cn.jpush.android.TITLE", msg.getTitle()));
			// Helper is created once and kept static; Session's application context is used when
			// no receiving context has been stored.
			if (messageSQLiteHelper == null) {
				if (context != null) {
					messageSQLiteHelper = MessageSQLiteHelper.getInstance(context);
				} else {
					messageSQLiteHelper = MessageSQLiteHelper.getInstance(Session.getInstance().getApplicationContext());
				}
			}
			// isAdd keeps a repeated broadcast from storing the same message twice.
			if(!messageSQLiteHelper.isAdd(msg)){
				messageSQLiteHelper.insert(msg);
			}
			Log.i(TAG, "JpushMessage数据插入成功,消息正文:" + msg.getContent());
		}

		StringBuilder sb = new StringBuilder();
		// NOTIFICATION_ID and CONNECTION_CHANGE are read with their typed getters; every other key
		// except EXTRA is read as a string.
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else if(key.equals("cn.jpush.android.EXTRA")){
				// An empty or missing EXTRA is logged and skipped instead of being parsed.
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Logger.i(TAG, "This message has no Extra data");
					continue;
				}
				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Log.i(TAG, "json:" + json);
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						String value = json.optString(myKey);
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " +value+"]");
						// Any msgId key in the extra JSON is copied into the field; optString
						// turns a number into text, so {"msgId":42} yields "42".
						if(myKey.equals("msgId")) {
							Log.i(TAG, "myKey=" + myKey + ";value=" + value);
							msgId=value;
						}
					}
				} catch (JSONException e) {
					// Malformed EXTRA JSON is logged and leaves msgId unset, while the remaining
					// keys still print.
					Logger.e(TAG, "Get message extra JSON error!");
				}
			}else{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	//send msg to MainActivity

	private void processCustomMessage(Context context, Bundle bundle) {
		// Forwarded only while the main screen is in front; otherwise the custom message goes no
		// further.
		if (JPushMainActivity.isForeground) {
			String message = bundle.getString("cn.jpush.android.MESSAGE");
			String extras = bundle.getString("cn.jpush.android.EXTRA");
			Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("message", message);
			if (!ExampleUtil.isEmpty(extras)) {
				try {
					JSONObject extraJson = new JSONObject(extras);
					// Extras are attached only if they parse as a non-empty JSON object. Invalid
					// JSON is left out and the message is still sent.
					if (extraJson.length() > 0) {
						msgIntent.putExtra("extras", extras);
					}
				} catch (JSONException e) {

				}

			}
			LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
		}
	}

	private void postRequestUpdateMessageState(Integer msgId, String msgState) {
        try {
            Log.i(TAG, "postRequestUpdateMessageState");
            String baseUrl = "https://www.exam-app.example/schoolApp/appMsgAction!updateAppMsgStatus.action";
            // The token travels in the query string, the message id and status as form parameters.
            // A missing session or user throws here and is caught below.
            String url = baseUrl + "?token=" + Session.getInstance().getCurUser().getToken();
            // Logs only the base address, keeping the token out of the log.
            Log.i(TAG, "url:" + baseUrl);
            // Sent asynchronously with a 10-second connect timeout; both callbacks only log, so a
            // failed update is not retried.
            OkHttpUtils.post().url(url)
                    .addParams("msgId", msgId.toString())
                    .addParams("status", msgState)
                    .build().connTimeOut(10000).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.i(TAG, "消息状态已更新错误！");
                }

                @Override
                public void onResponse(String response, int id) {
                    Log.i(TAG, "消息状态已更新为已读！");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

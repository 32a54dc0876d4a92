/*
 * A dialog that announces a new message by showing its title. "Detail" marks the message as read
 * locally, sends that status to the server without waiting for a reply, opens the activity
 * registered for the "showwebviewactivity" action with the message id and title, and then
 * dismisses. "Cancel", the back key or an outside touch simply closes it.
 */
package com.zaldara.improvehexampoints.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.bean.Mymessage;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class PromptNewMessageDialog extends Dialog {
    private Button btn_detail;
    private Button btn_cancel;
    private TextView tv_title;
    protected Activity mAttachActivity;
    /**
     * The message is read for its title in `initView` and changed to read status in the detail
     * handler.
     */
    private Mymessage mymsg;
    /**
     * This is used as the log tag for the status-update request.
     */
    private final String tag = "PromptNewMessageDialog";

    /**
     * The message must be stored before `initView`, which reads its title.
     */
    public PromptNewMessageDialog(Activity context, int themeResId, Mymessage msg) {
        super(context, themeResId);
        this.mymsg = msg;
        mAttachActivity = context;
        initView();
        setHandler();
    }

    public PromptNewMessageDialog(Activity context, Mymessage msg){
        this(context, R.style.customerDialog, msg);
    }

    private void setHandler() {
        btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is set to "1" before the request, so the server receives the new
                // value from the object.
                mymsg.setStatus("1");
                // The request runs asynchronously, so navigation goes ahead whether or not the
                // update succeeds.
                postRequestUpdateMessageState(mymsg.getMsgId(),mymsg.getStatus());
                // This implicit intent is resolved by its action string, not by an activity class.
                Intent intent = new Intent("showwebviewactivity");
                // Concatenating with "" turns the Integer id into a String extra.
                intent.putExtra("msgId", "" + mymsg.getMsgId());
                intent.putExtra("title", mymsg.getTitle());
                mAttachActivity.startActivity(intent);
                dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initView() {
        setContentView(R.layout.dialog_promptnewmessage);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_detail = (Button) findViewById(R.id.btn_detail);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        Window window = this.getWindow();//获得Dialog的window窗口
        if(window != null){
            WindowManager.LayoutParams lp = window.getAttributes(); //获得window窗口的属性
            // Only the gravity is changed, so the window keeps the size its layout and style give
            // it.
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp); //将属性设置给窗口
            window.setWindowAnimations(R.style.dialogWindowAnim); //添加动画
        }
        tv_title.setText(mymsg.getTitle());
        // Unlike the other dialogs here, this one can be closed with the back key or by touching
        // outside it.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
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
     * 更新消息状态
     */
    private void postRequestUpdateMessageState(Integer msgId,String msgState){
        try {
            Log.i(tag, "postRequestUpdateMessageState");
            String url = "https://www.exampoints.example/schoolApp/appMsgAction!updateAppMsgStatus.action?token="
                    + Session.getInstance().getCurUser().getToken();
            // log the address without the user token
            Log.i(tag,"url:"+url.substring(0, url.indexOf("?")));
            // Both values are sent as form parameters, with a 10-second connect timeout.
            OkHttpUtils.post().url(url).addParams("msgId",msgId.toString()).addParams("status", msgState).build().connTimeOut(10 * 1000).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Helper_Method.onError(mAttachActivity,call,e,id);
                }
                @Override
                public void onResponse(String response, int id) {
                    // The response body is not inspected, so any reply is logged as a successful
                    // update.
                    Log.i(tag,"消息状态已更新为已读！");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Reports a failed network connection, keeping one shared dialog per host activity through
 * `getInstance`, with private constructors that force callers to use it. It offers three choices:
 * go to login (finishing the host activity), open the download list, or simply close. Each choice
 * runs `cancelDialog`, which clears the shared instance so that the next `getInstance` call builds
 * a new dialog.
 */
package com.zaldara.improvehexampoints.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.ui.LoginActivity;
import com.zaldara.improvehexampoints.ui.DownloadMainActivity;

public class NetConnectFailedDialog extends Dialog {

    private String hint;
    private TextView tv_hint;
    private Button btn_login,btn_downloadlist,btn_cancel;
    protected Activity mAttachActivity;
    /**
     * This holds the last dialog handed out. It is reused only while its host activity is the one
     * passed to `getInstance`.
     */
    private static NetConnectFailedDialog instance;

    /**
     * When the stored dialog belongs to the same activity, it is returned as is and the new `hint`
     * is ignored. When it belongs to a different activity, or none exists, a new dialog is created
     * with the new hint.
     */
    public static NetConnectFailedDialog getInstance(Activity context,String hint){
        // 原对话框属于别的页面（该页可能已关闭）时，为当前页面新建
        if(instance == null || instance.mAttachActivity != context){
            // The condition is checked again under the class lock, so two threads racing past the
            // first check do not both create a dialog.
            synchronized(NetConnectFailedDialog.class){
                if(instance == null || instance.mAttachActivity != context){
                    instance = new NetConnectFailedDialog(context,hint);
                }
            }
        }
        return instance;
    }

    private NetConnectFailedDialog(Activity context, String hint) {
        this(context,R.style.customerDialog,hint);
    }

    /**
     * `initView` runs before `initBtnListener` because the listeners are attached to buttons that
     * `initView` finds.
     */
    private NetConnectFailedDialog(Activity context, int themeResId, String hint) {
        super(context, themeResId);
        this.hint = hint;
        mAttachActivity = context;
        initView();
        initBtnListener();
    }

    private void initBtnListener() {
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mAttachActivity,LoginActivity.class);
                mAttachActivity.startActivity(intent);
                // The dialog is cancelled and the shared instance cleared before the host activity
                // finishes.
                cancelDialog();
                mAttachActivity.finish();
            }
        });
        btn_downloadlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the login button, this one leaves the host activity running beneath the
                // download list.
                Intent intent = new Intent(mAttachActivity,DownloadMainActivity.class);
                mAttachActivity.startActivity(intent);
                cancelDialog();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog();
            }
        });
    }

    /**
     * Clearing `instance` ensures the next `getInstance` call builds a fresh dialog, even for the
     * same activity.
     */
    private void cancelDialog() {
        cancel();
        instance = null;
    }

    private void initView() {
        setContentView(R.layout.activity_netconnectfailed);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        btn_login = (Button) findViewById(R.id.btn_logincurrent);
        btn_downloadlist = (Button) findViewById(R.id.btn_downloadlist);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        Window window = this.getWindow();//获得Dialog的window窗口
        if(window != null){
            WindowManager.LayoutParams lp = window.getAttributes(); //获得window窗口的属性
            lp.height = (int)(getScreenHeight()*0.3);//设置窗口高度为屏幕高度的30%
            // For example, a 1080 px wide screen gives a window 980 px wide.
            lp.width = getScreenWidth()- 100; //设置窗口宽度为屏幕宽度减100像素
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp); //将属性设置给窗口
            window.setWindowAnimations(R.style.dialogWindowAnim); //添加动画
        }
        tv_hint.setText(hint);
        // The back key cannot close the dialog, so one of its three buttons must be used.
        this.setCancelable(false);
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
}

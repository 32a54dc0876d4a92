/*
 * A centered exit prompt with three buttons. Cancel just dismisses the dialog. Minimize sends the
 * activity's task to the background and dismisses. Exit terminates the whole process. The back key
 * is disabled, so one of the buttons or an external dismiss() closes the dialog.
 */
package com.zaldara.improvehexampoints.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zaldara.improvehexampoints.R;

public class ExistApplicationDialog extends Dialog{
    /**
     * These are cancel, exit and minimize, in that order, all looked up in initView.
     */
    private Button btn_cancelExist,btn_exist,btn_small;
    private Activity mAttachActivity;

    public ExistApplicationDialog(Activity context) {
        this(context, R.style.customerDialog);
    }

    public ExistApplicationDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.mAttachActivity = context;
        // initView must run before setHandler, because the click handlers are attached to the
        // buttons that initView finds.
        initView();
        setHandler();
    }

    private void initView() {
        setContentView(R.layout.activity_existapplication);
        btn_cancelExist= (Button) findViewById(R.id.btn_cancelExist);
        btn_exist= (Button)findViewById(R.id.btn_exist);
        btn_small= (Button)findViewById(R.id.btn_small);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams;
        if (window != null)
        {
            layoutParams = window.getAttributes();
            // The height is 20% of the screen height and the width is 90% of the screen width: on
            // a 1080×1920 screen that gives 384×972 px, centered.
            layoutParams.height = ((int)(0.2D * getScreenHeight()));
            layoutParams.width = ((int)(0.9D * getScreenWidth()));
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }
        setCancelable(false);
    }

    private void setHandler() {
        btn_cancelExist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //最小化
        btn_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With false as the argument, the task moves back only when this activity is the
                // root of its task; otherwise nothing moves. The dialog is dismissed in either
                // case.
                mAttachActivity.moveTaskToBack(false);
                dismiss();
            }
        });
        btn_exist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // System.exit(0) stops the entire process, not just this activity.
                System.exit(0);
                mAttachActivity.finish();
            }
        });

    }

    /**
     * Display width in pixels from the attached activity's resources. It is used only for sizing
     * the window.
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

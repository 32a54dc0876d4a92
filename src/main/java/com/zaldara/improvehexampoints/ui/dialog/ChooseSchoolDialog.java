/*
 * A bottom-anchored school picker. It shows a ViewPager whose pages come from
 * SchoolViewPagerAdpter, with a SlidingTabLayout tab strip bound to that pager. The constructor
 * builds all views and wiring, and setData then feeds the school list into the adapter. When the
 * adapter reports a choice, the dialog passes the code and name to the registered listener, if one
 * is set, and dismisses itself 100 ms later. The back key and outside touches are disabled, so the
 * user closes it either by picking a school or by tapping the close icon.
 */
package com.zaldara.improvehexampoints.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.adapter.SchoolViewPagerAdpter;
import com.zaldara.improvehexampoints.bean.School;
import com.zaldara.improvehexampoints.widget.SlidingTabLayout;

import java.util.ArrayList;

public class ChooseSchoolDialog extends Dialog {
    protected Activity mAttachActivity;

    private ViewPager vpAddress;
    private SlidingTabLayout stSchool;
    private ImageView ivClose;
    private TextView tv_titleindilog;


    private SchoolViewPagerAdpter pagerAdapter;

    private OnSchoolChooseListener listener;

    public ChooseSchoolDialog(Activity context) {
        this(context, R.style.customerDialog);
    }

    public ChooseSchoolDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.mAttachActivity = context;
        init();
    }

    private void init() {
        // Runs from the constructor after super(...), so the themed window already exists when the
        // content view and its children are looked up.
        setContentView(R.layout.dialog_choose_address);

        vpAddress = (ViewPager) findViewById(R.id.vp_address);
        stSchool = (SlidingTabLayout) findViewById(R.id.st_city);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tv_titleindilog= (TextView) findViewById(R.id.tv_titleindilog);

        tv_titleindilog.setText("就读学校");

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The adapter receives the pager itself as well as the activity. An offscreen limit of 3
        // keeps up to three pages on each side of the current one alive, so swiping back does not
        // rebuild them.
        pagerAdapter = new SchoolViewPagerAdpter(mAttachActivity, vpAddress);
        vpAddress.setAdapter(pagerAdapter);
        vpAddress.setOffscreenPageLimit(3);
        stSchool.setViewPager(vpAddress);

        pagerAdapter.setOnSchoolChooseListener(new SchoolViewPagerAdpter.OnSchoolChooseListener() {
                @Override
                public void onChoose(String code, String school) {
                    if (listener != null) {
                        listener.onChoose( code,  school);
                    }
                    // The dismissal is posted to the pager's message queue with a 100 ms delay
                    // instead of running inside the adapter callback. The outer listener is
                    // therefore always notified before the dialog closes.
                    vpAddress.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);
                }
            });

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The height is 56% of the screen height, truncated: on a 1920 px tall screen that is
            // 1075 px. The width is the full screen width and gravity pins the window to the
            // bottom edge.
            params.height = (int) (getScreenHeight() * 0.56);
            params.width = getScreenWidth();
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }

        // Both the back key and outside touches are ignored, so only the close icon, a selection
        // or an external dismiss() call closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the adapter's schools and tells the pager to refresh. It can be called any time
     * after construction, because the adapter is created in the constructor.
     */
    public void setData(ArrayList<School> schools) {
        pagerAdapter.setData(schools);
        pagerAdapter.notifyDataSetChanged();
    }

    public void setOnSchoolChooseListener(OnSchoolChooseListener l) {
        this.listener = l;
    }

    public interface OnSchoolChooseListener {
        void onChoose(String code, String school);
    }
    /**
     * Reads the pixel size of the current display from the attached activity's resources. The
     * window sizing above depends on this value.
     */
    public int getScreenWidth() {
        return mAttachActivity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return mAttachActivity.getResources().getDisplayMetrics().heightPixels;
    }
}

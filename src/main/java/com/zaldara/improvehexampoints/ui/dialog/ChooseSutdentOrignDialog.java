/*
 * A bottom-anchored picker for the student's place of origin. It reuses the dialog_choose_address
 * layout, with pages supplied by StudentOrigionViewPagerAdpter and a SlidingTabLayout bound to the
 * pager. The constructor builds everything, and setData hands a province list to the adapter. When
 * the adapter reports a chosen code and address, the dialog forwards them to the registered
 * listener, if any, and dismisses 100 ms later. The back key and outside touches are disabled,
 * leaving the close icon or a selection as the user's ways out.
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
import com.zaldara.improvehexampoints.adapter.StudentOrigionViewPagerAdpter;
import com.zaldara.improvehexampoints.bean.Province;
import com.zaldara.improvehexampoints.widget.SlidingTabLayout;

import java.util.ArrayList;

public class ChooseSutdentOrignDialog extends Dialog {
    protected Activity mAttachActivity;

    private ViewPager vpAddress;
    private SlidingTabLayout stCity;
    private ImageView ivClose;
    private TextView tv_titleindilog;


    private StudentOrigionViewPagerAdpter pagerAdapter;

    private OnAddressChooseListener listener;

    public ChooseSutdentOrignDialog(Activity context) {
        this(context, R.style.customerDialog);
    }

    public ChooseSutdentOrignDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.mAttachActivity = context;
        init();
    }

    /**
     * Called from the constructor after super(...), so setContentView and the view lookups run
     * against the already themed window.
     */
    private void init() {
        setContentView(R.layout.dialog_choose_address);

        vpAddress = (ViewPager) findViewById(R.id.vp_address);
        stCity = (SlidingTabLayout) findViewById(R.id.st_city);
        tv_titleindilog= (TextView) findViewById(R.id.tv_titleindilog);

        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The adapter is given the pager itself. An offscreen limit of 3 keeps up to three
        // neighbouring pages on each side in memory while the user swipes between them.
        pagerAdapter = new StudentOrigionViewPagerAdpter(mAttachActivity, vpAddress);
        vpAddress.setAdapter(pagerAdapter);
        vpAddress.setOffscreenPageLimit(3);
        stCity.setViewPager(vpAddress);

        // The title is set in code because the layout is shared with the school picker, which sets
        // its own title.
        tv_titleindilog.setText("生源所在地");

        pagerAdapter.setOnAddressChooseListener(new StudentOrigionViewPagerAdpter.OnAddressChooseListener() {
            @Override
            public void onChoose(String code, String address) {
                if (listener != null) {
                    listener.onChoose(code,  address);
                }
                // Closing is posted to the pager's queue 100 ms after the listener call. The
                // choice is therefore delivered before the window goes away.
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
            // The height is 56% of the screen height, so a 2000 px tall display yields 1120 px.
            // The width is the full screen and the window is anchored to the bottom.
            params.height = (int) (getScreenHeight() * 0.56);
            params.width = getScreenWidth();
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }

        // Neither the back key nor an outside touch dismisses the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Only hands the provinces to the adapter. This method issues no notifyDataSetChanged, so
     * refreshing is left to the adapter's setData.
     */
    public void setData(ArrayList<Province> provinces) {
        pagerAdapter.setData(provinces);
    }

    public void setOnAddressChooseListener(OnAddressChooseListener l) {
        this.listener = l;
    }

    public interface OnAddressChooseListener {
        void onChoose(String code, String address);
    }
    /**
     * Screen size in pixels, read from the attached activity's display metrics.
     */
    public int getScreenWidth() {
        return mAttachActivity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return mAttachActivity.getResources().getDisplayMetrics().heightPixels;
    }
}

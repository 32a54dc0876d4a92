/*
 * Builds a dialog anchored to the bottom of the screen in which an AddressViewPagerAdapter fills a
 * ViewPager with address pages and a SlidingTabLayout shows one tab per page. The caller passes
 * the province list through setData and registers an OnAddressChooseListener. When the adapter
 * reports a complete choice, the dialog forwards all six codes and names to that listener and
 * dismisses itself shortly afterwards. The back key and outside touches cannot close it; only the
 * close icon or a completed choice does.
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
import com.zaldara.improvehexampoints.adapter.AddressViewPagerAdapter;
import com.zaldara.improvehexampoints.bean.Province;
import com.zaldara.improvehexampoints.widget.SlidingTabLayout;

import java.util.ArrayList;

/**
 * 底部弹出的省-市-区/县三级地址选择对话框
 */
public class ChooseAddressDialog extends Dialog {
    /**
     * Used to build the adapter and to read the display size when the window is sized.
     */
    protected Activity mAttachActivity;

    private ViewPager vpAddress;
    private SlidingTabLayout stCity;
    private ImageView ivClose;
    private TextView tv_titleindilog;

    private AddressViewPagerAdapter pagerAdapter;

    private OnAddressChooseListener listener;

    public ChooseAddressDialog(Activity context) {
        this(context, R.style.customerDialog);
    }

    public ChooseAddressDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.mAttachActivity = context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_choose_address);

        vpAddress = (ViewPager) findViewById(R.id.vp_address);
        stCity = (SlidingTabLayout) findViewById(R.id.st_city);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tv_titleindilog = (TextView) findViewById(R.id.tv_titleindilog);

        tv_titleindilog.setText("所在地区");

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The adapter must be set on the pager before stCity.setViewPager runs, because the tab
        // layout immediately reads the pager's adapter and registers an observer on it.
        pagerAdapter = new AddressViewPagerAdapter(mAttachActivity, vpAddress);
        vpAddress.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive instead of destroying them
        // when they leave the screen.
        vpAddress.setOffscreenPageLimit(3);
        stCity.setViewPager(vpAddress);

        pagerAdapter.setOnAddressChooseListener(new AddressViewPagerAdapter.OnAddressChooseListener() {
            @Override
            public void onChoose(String proviceCode, String province, String cityCode, String city,
                                 String regionCode, String region) {
                // Without a listener the choice is dropped, but the dialog still closes.
                if (listener != null) {
                    listener.onChoose(proviceCode, province, cityCode, city, regionCode, region);
                }
                // Dismissal is posted on the pager's queue to run 100 ms after the listener
                // returns.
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
            // Height is 56% of the screen height, e.g. 1920 px gives (int) 1075.2 = 1075 px. Width
            // is the full screen width, and the gravity pins the window to the bottom.
            params.height = (int) (getScreenHeight() * 0.56);
            params.width = getScreenWidth();
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Passes the list on to the adapter. The tabs change only if the adapter notifies its data-set
     * observers.
     */
    public void setData(ArrayList<Province> provinces) {
        pagerAdapter.setData(provinces);
    }

    public void setOnAddressChooseListener(OnAddressChooseListener l) {
        this.listener = l;
    }

    public interface OnAddressChooseListener {
        void onChoose(String provinceCode, String province, String cityCode, String city,
                      String regionCode, String region);
    }

    /**
     * Both sizes come from the activity's display metrics at the moment init calls them.
     */
    public int getScreenWidth() {
        return mAttachActivity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return mAttachActivity.getResources().getDisplayMetrics().heightPixels;
    }
}

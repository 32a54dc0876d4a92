/*
 * A horizontally scrolling strip of text tabs kept in step with a ViewPager. setViewPager
 * subscribes to the pager's adapter and page changes. Whenever the adapter reports a change,
 * populateTabs rebuilds one TextView per page from getPageTitle. Tapping a tab moves the pager,
 * and each page change recolours and bolds the selected tab and scrolls the strip to it. The pager
 * must already have its adapter when setViewPager is called.
 */
package com.zaldara.improvehexampoints.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可横向滑动的选项卡：每页一个标题，点击切换页面，标题随适配器notifyDataSetChanged刷新，选中项高亮
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int COLOR_SELECTED = Color.parseColor("#FF6600");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    private LinearLayout tabStrip;
    private ViewPager mViewPager;

    /**
     * Rebuilds every tab on each adapter change, so titles and the tab count follow the data.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateTabs();
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the scroll view's width when the tabs together are narrower than
        // it.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // A pager without an adapter makes getAdapter() return null and throws here.
        mViewPager.getAdapter().registerDataSetObserver(dataSetObserver);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelected(position);
            }
        });
        populateTabs();
    }

    private void populateTabs() {
        // All tabs are rebuilt from scratch, so the previous tab views and their listeners are
        // discarded.
        tabStrip.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // 12 dp converted to pixels, e.g. 24 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Copied into a final local so each listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // The new TextViews start unstyled, so the highlight for the current page is applied
        // again.
        updateSelected(mViewPager.getCurrentItem());
    }

    private void updateSelected(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        // A position beyond the last tab returns null, and scrolling is skipped.
        final View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // Posted because a freshly added tab has not been laid out yet, so getLeft() would
            // still be 0. Once laid out, a tab whose left edge is at 300 px scrolls the strip to x
            // = 300.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(selected.getLeft(), 0);
                }
            });
        }
    }
}

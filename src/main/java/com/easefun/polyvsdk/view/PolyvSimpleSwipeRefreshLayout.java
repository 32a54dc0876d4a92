/*
 * Pull-to-refresh layout that can hand its scroll check to any view given through setChildView,
 * such as a list nested below a direct child.
 */
package com.easefun.polyvsdk.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新布局：可指定一个不是直接子控件的列表，由它判断能否继续上滑
 */
public class PolyvSimpleSwipeRefreshLayout extends SwipeRefreshLayout {
    private View childView;

    public PolyvSimpleSwipeRefreshLayout(Context context) {
        super(context);
    }

    public PolyvSimpleSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildView(View childView) {
        this.childView = childView;
    }

    @Override
    public boolean canChildScrollUp() {
        // Direction -1 asks whether the view can still scroll toward its top. While it can, the
        // pull gesture scrolls the list instead of starting a refresh.
        if (childView != null) {
            return childView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}

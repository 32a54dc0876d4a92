/*
 * Scroll listener that asks for the next page when a downward scroll reaches the end of a linear
 * list. A load counts as finished once the item count grows past the count seen last time, and
 * refresh() resets that bookkeeping when the list starts over.
 */
package com.easefun.polyvsdk.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 滑到列表底部时回调onLoadMore，加载下一页
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager mLinearLayoutManager;
    // 上次加载时的条目总数
    private int previousTotal = 0;
    // 是否正在等待新一页的数据
    private boolean loading = true;
    private int currentPage = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // A load is done once the adapter has more items than before; if a page adds none, loading
        // stays true and onLoadMore never fires again until refresh().
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // 只在向下滑动到底部时加载
        if (!loading && dy > 0 && totalItemCount - visibleItemCount <= firstVisibleItem) {
            // Example: with 20 items, 6 visible and first visible 14, 20 - 6 <= 14 holds, so page
            // 2 is requested.
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    /**
     * 列表清空重新加载时调用，重置页数
     */
    public void refresh() {
        previousTotal = 0;
        loading = true;
        currentPage = 1;
    }

    public abstract void onLoadMore(int currentPage);
}

/*
 * Wraps another adapter and appends one optional footer row after its items, passing the inner
 * adapter's change notifications on unchanged. Because the footer sits last, inner positions equal
 * outer positions, so nothing is offset when forwarding or delegating. The footer gets the
 * reserved view type TYPE_FOOTER and is never bound.
 */
package com.easefun.polyvsdk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 包装另一个适配器，在列表末尾加一个底部视图（加载更多）
 */
public class HeaderViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Integer.MIN_VALUE is reserved for the footer, so the inner adapter must not return it from
     * getItemViewType.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final RecyclerView.Adapter mAdapter;
    private View footerView;

    public HeaderViewRecyclerAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        // 内部适配器的数据变化原样转发
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    public void addFooterView(View view) {
        // Only one footer is held, and a second call replaces the first; the full refresh makes
        // getItemCount include it.
        footerView = view;
        notifyDataSetChanged();
    }

    public void removeFootView() {
        footerView = null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount() + (footerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 10 inner items plus a footer give 11 rows, and position 10 is the footer.
        if (position < mAdapter.getItemCount()) {
            return mAdapter.getItemViewType(position);
        }
        return TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(footerView) {
            };
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer row needs no binding because its view is shown as given.
        if (position < mAdapter.getItemCount()) {
            mAdapter.onBindViewHolder(holder, position);
        }
    }
}

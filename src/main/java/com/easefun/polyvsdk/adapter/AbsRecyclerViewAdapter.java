/*
 * Base RecyclerView adapter whose subclasses bind their rows and then call super.onBindViewHolder,
 * which makes a click anywhere on the row reach the optional OnItemClickListener. The context is
 * stored only when bindContext is called, and ClickableViewHolder offers a generic $ lookup for
 * views inside the row.
 */
package com.easefun.polyvsdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView适配器基类：保存上下文，处理条目点击
 */
public abstract class AbsRecyclerViewAdapter extends RecyclerView.Adapter<AbsRecyclerViewAdapter.ClickableViewHolder> {

    /**
     * Null until bindContext is called; getContext returns whatever was bound, or null before
     * that.
     */
    private Context context;
    private OnItemClickListener itemClickListener;

    /**
     * @param recyclerView 显示本适配器的列表，由调用者自行设置适配器和布局管理器
     */
    public AbsRecyclerViewAdapter(RecyclerView recyclerView) {
    }

    public void bindContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 子类填充完条目后调用，为条目设置点击事件
     */
    @Override
    public void onBindViewHolder(final ClickableViewHolder holder, final int position) {
        // A new listener is set on each bind, replacing the one left from the view's previous row;
        // itemClickListener is read at click time, so a listener set after binding still works.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, holder);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ClickableViewHolder holder);
    }

    public static class ClickableViewHolder extends RecyclerView.ViewHolder {

        public ClickableViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * 在条目布局中查找控件
         */
        @SuppressWarnings("unchecked")
        public <T extends View> T $(int id) {
            return (T) itemView.findViewById(id);
        }
    }
}

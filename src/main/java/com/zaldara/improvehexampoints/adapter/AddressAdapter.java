/*
 * Shows AddressItem names in a list where each row is a plain TextView built in code. Tapping a
 * row records its position as the selection, rebinds every row so the highlight moves, and then
 * reports the item's code, name and position to the listener. The list passed in is kept by
 * reference.
 */
package com.zaldara.improvehexampoints.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldara.improvehexampoints.bean.AddressItem;

import java.util.ArrayList;

/**
 * 地址（学校）选择列表适配器：一行一个名称，点击回调编码、名称和位置，选中项高亮
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

    private Context context;
    private ArrayList<AddressItem> items;
    /**
     * -1 means no row is selected, so every row starts in the normal text color.
     */
    private int selectedPos = -1;
    private OnItemClikListener listener;

    public AddressAdapter(Context context, ArrayList<AddressItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        // Converts 12dp to pixels for this screen. At density 2.0 that gives 24px, so the left
        // padding is 48px and the other sides are 24px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        textView.setPadding(padding * 2, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is captured when the row is bound, but the position is read again at click time
        // because rows can move after binding.
        final AddressItem item = items.get(position);
        holder.tvName.setText(item.getName());
        holder.tvName.setTextColor(position == selectedPos ? Color.parseColor("#FF6600") : Color.parseColor("#333333"));
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                selectedPos = pos;
                // Rebinds all rows so the old selection loses its highlight and the new one gains
                // it.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(item.getCode(), item.getName(), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClikListener(OnItemClikListener listener) {
        this.listener = listener;
    }

    public interface OnItemClikListener {
        void onItemClick(String code, String name, int pos);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView;
        }
    }
}

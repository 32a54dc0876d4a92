/*
 * Shows the user's messages as rows with a title, an abstract and a status marker. The adapter
 * keeps the caller's list by reference and inflates the same row layout for every view type. Each
 * row is filled from the message at its position, and the count follows the list's size. The
 * marker is shown only when the message status is the string "0".
 */
package com.zaldara.improvehexampoints.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.bean.Mymessage;
import com.easefun.polyvsdk.adapter.AbsRecyclerViewAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * Description：消息的Adapter
 */
public class MessageRecyclerViewAdapter extends AbsRecyclerViewAdapter {
    private static final String tag = "CoursesDetailLAdapter";
    private List<Mymessage> lists;
    private DisplayImageOptions options;
    Activity activity;
    private Context context;
    public MessageRecyclerViewAdapter(Activity activity, Context context, RecyclerView recyclerView, List<Mymessage> list) {
        super(recyclerView);
        this.activity = activity;
        this.context = context;
        this.lists = list;
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Binds the parent's context so the inflation below has a context to use.
        this.bindContext(parent.getContext());
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.jpushmessage_listview_item, parent, false);
        ItemViewHolder vh = new ItemViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder mHolder = (ItemViewHolder) holder;
            Mymessage message = lists.get(position);
            // The title is parsed as HTML; the abstract below is set as plain text.
            mHolder.tv_title.setText(Html.fromHtml(message.getTitle()));
            // getStatus() must not return null, since equals is called on it; any value other than
            // "0" hides the marker.
            if (message.getStatus().equals("0")){
                mHolder.tv_status.setVisibility(View.VISIBLE);
            }else {
                // GONE rather than INVISIBLE, so the hidden marker takes no space; both branches
                // set visibility because recycled holders keep the previous row's state.
                mHolder.tv_status.setVisibility(View.GONE);
            }
            mHolder.tv_content.setText(message.getAbstracts());
            // Stores the list index on the row view so code holding only the view can find its
            // message.
            mHolder.itemView.setTag(position);
        }
        // Runs after the row is filled, so the base adapter's own binding applies to every holder.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ItemViewHolder extends ClickableViewHolder {
        TextView tv_title,tv_content,tv_status;
        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_title = $(R.id.tv_title);
            tv_content = $(R.id.tv_content);
            tv_status = $(R.id.tv_status);

        }
    }

    private OnItemClickListener mOnItemClickListener = null;


    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}

/*
 * Shows a two-level tree of knowledge points as one flat list, where each entry's level picks its
 * row layout. Expanding and collapsing are done by changing that list in place:
 * addChildListAtPosition inserts a node's children and removeChildList takes them out. Neither
 * method notifies the adapter, so the caller must refresh it afterwards. Level 1 rows show an
 * expanded or collapsed icon from the entry's flag, while level 2 rows always show the expanded
 * icon. getCurKnowledge maps a position back to its entry.
 */
package com.zaldara.improvehexampoints.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.bean.knowledge.Knowledge;
import com.easefun.polyvsdk.adapter.AbsRecyclerViewAdapter;

import java.util.List;

/**
 * Description：知识点的Adapter
 */
public class KnowLedgeRecyclerViewAdapter extends AbsRecyclerViewAdapter {
    private static final String tag = "KnowLedgeRAdapter";
    /**
     * Flat list of the nodes currently shown, held by reference and changed in place by the insert
     * and remove methods below.
     */
    private List<Knowledge> showNodeLists;
    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;
    Activity activity;
    private Context context;

    public KnowLedgeRecyclerViewAdapter(Activity activity, Context context, RecyclerView recyclerView, List<Knowledge> showNodeLists) {
        super(recyclerView);
        this.activity = activity;
        this.context = context;
        this.showNodeLists = showNodeLists;
    }

    @Override
    public int getItemViewType(int position) {
        // The level is used directly as the view type, so it must be 1 or 2 to match TYPE_ONE or
        // TYPE_TWO in onCreateViewHolder.
        return showNodeLists.get(position).getLevel();
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Binds the parent's context so the inflations below have a context to use.
        this.bindContext(parent.getContext());
        View view;
        ItemViewHolder vh = null;
        switch (viewType) {
            case TYPE_ONE:
                view = LayoutInflater.from(this.getContext()).inflate(R.layout.listview_onelevel_cur_item, parent, false);
                vh = new ItemViewHolder(view);
                break;
            case TYPE_TWO:
                view = LayoutInflater.from(this.getContext()).inflate(R.layout.listview_twolevel_cur_item, parent, false);
                vh = new ItemViewHolder(view);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder mHolder = (ItemViewHolder) holder;
            Knowledge knowledge = showNodeLists.get(position);
            if (knowledge.getLevel() == 2) {
                mHolder.iv_state.setImageResource(R.drawable.bigtree_ex);
            } else {
                // Visibility is set on each bind because holders are recycled and would otherwise
                // keep a previous row's state.
                mHolder.iv_state.setVisibility(View.VISIBLE);
                boolean isExpading = knowledge.isExpading();
                if (isExpading) {
                    mHolder.iv_state.setImageResource(R.drawable.bigtree_ex);
                } else {
                    mHolder.iv_state.setImageResource(R.drawable.bigtree_ex_not);
                }
            }
            // The name is parsed as HTML so markup is rendered, not shown as raw text.
            mHolder.tv_title.setText(Html.fromHtml(knowledge.getKnowledgeName()));
            // Stores the list index on the row view so code holding only the view can find its
            // entry.
            mHolder.itemView.setTag(position);
        }
        // Runs after the row is filled, so the base adapter's own binding applies to every holder.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return showNodeLists.size();
    }

    public Knowledge getCurKnowledge(int pos){
        // Positions at or past the end fall back to the first entry; for example, pos 5 on a
        // three-entry list returns entry 0.
        if (pos>=showNodeLists.size()){
            pos = 0;
        }
        return showNodeLists.get(pos);
    }

    public class ItemViewHolder extends ClickableViewHolder {
        ImageView iv_state;
        TextView tv_title;
        public ItemViewHolder(View itemView) {
            super(itemView);
            iv_state = $(R.id.iv_state);
            tv_title = $(R.id.tv_name);
        }
    }

    private OnItemClickListener mOnItemClickListener = null;


    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Inserts the children in order starting at position and shifts later entries down. For
     * example, position 3 with two children puts them at 3 and 4 and moves the old entry 3 to 5.
     */
    public void addChildListAtPosition(int position, List<Knowledge> childs) {
        showNodeLists.addAll(position,childs);
    }

    /**
     * Removes every entry that equals any of the given children, wherever it sits, including
     * duplicates.
     */
    public void removeChildList(List<Knowledge> childs) {
        showNodeLists.removeAll(childs);
    }

}

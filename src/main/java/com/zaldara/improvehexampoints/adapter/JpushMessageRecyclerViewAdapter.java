/*
 * Lists received push messages, one row per JpushMessage, showing its title and content. The
 * adapter keeps the caller's list and inflates a single row layout for every position.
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
import com.easefun.polyvsdk.adapter.AbsRecyclerViewAdapter;
import com.example.jpushdemo.bean.JpushMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class JpushMessageRecyclerViewAdapter extends AbsRecyclerViewAdapter{
	private static final String tag = "CoursesDetailLAdapter";
	private OnItemClickListener mOnItemClickListener = null;
	private Context context;
	Activity activity;
	private List<JpushMessage> lists;
	private DisplayImageOptions options; // 图片选项
	
	/**
	 * The list is kept by reference and there is no update method, so after changing it the caller
	 * must call a notify method for the rows to refresh.
	 */
	public JpushMessageRecyclerViewAdapter(Activity activity, Context context, RecyclerView recyclerView, List<JpushMessage> lists) {
		super(recyclerView);
		this.activity = activity;
		this.context = context;
		this.lists = lists;
		
	}

    public static interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	@Override
	public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		bindContext(parent.getContext());
		//获取Item的布局
        	View view = LayoutInflater.from(getContext()).inflate(R.layout.jpushmessage_listview_item, parent, false);
        	ItemViewHolder vh = new ItemViewHolder(view);
        	return vh;
	}

	@Override
	public void onBindViewHolder(ClickableViewHolder holder, int position) {
		if (holder instanceof ItemViewHolder) {
			ItemViewHolder mHolder = (ItemViewHolder) holder;
			JpushMessage message = lists.get(position);
			// The title is parsed as HTML but the content is shown as raw text, so any markup in
			// the content appears literally.
			mHolder.tv_title.setText(Html.fromHtml(message.getTitle()));
			mHolder.tv_content.setText(message.getContent());
			mHolder.itemView.setTag(position);
		}
		super.onBindViewHolder(holder, position);
	}
	
        public class ItemViewHolder extends ClickableViewHolder {
    		/**
    		 * Both views are looked up once per holder and reused each time a different message is
    		 * bound to it.
    		 */
    		TextView tv_content,tv_title;//内容，标题
    		public ItemViewHolder(View itemView) {
    			super(itemView);
    			tv_content = $(R.id.tv_content);//内容
    			tv_title = $(R.id.tv_title);//标题
    		}
    	}

	@Override
	public int getItemCount() {
		return lists.size();
	}

	
}

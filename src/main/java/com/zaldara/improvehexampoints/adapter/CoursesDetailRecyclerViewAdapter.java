/*
 * Shows CoursesDetail entries as cards in a RecyclerView, built on the AbsRecyclerViewAdapter base
 * class. The constructor keeps the caller's list reference and builds one set of image display
 * options. onCreateViewHolder inflates each card. onBindViewHolder fills the title and cover from
 * the entry, sets fixed teacher, learner and price text, then passes on to the base class. Because
 * the list is held by reference, changes the caller makes appear after a notify.
 */
package com.zaldara.improvehexampoints.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.bean.CoursesDetail;
import com.easefun.polyvsdk.adapter.AbsRecyclerViewAdapter;
import com.easefun.polyvsdk.database.PolyvDownloadSQLiteHelper;
import com.easefun.polyvsdk.permission.PolyvPermission;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class CoursesDetailRecyclerViewAdapter extends AbsRecyclerViewAdapter {
    private static final String tag = "CoursesDetailLAdapter";
    /**
     * Static, so every instance shares the helper fetched by the most recent constructor.
     */
    private static PolyvDownloadSQLiteHelper downloadSQLiteHelper;
    private Context context;

    Activity activity;
    PolyvPermission polyvPermission;
    private List<CoursesDetail> lists;
    private OnItemClickListener mOnItemClickListener = null;
    private DisplayImageOptions options;

    public CoursesDetailRecyclerViewAdapter(Activity activity, Context context, PolyvPermission polyvPermission, RecyclerView recyclerView, List<CoursesDetail> lists) {
        super(recyclerView);
        this.activity = activity;
        this.context = context;
        this.polyvPermission = polyvPermission;
        this.lists = lists;
        downloadSQLiteHelper = PolyvDownloadSQLiteHelper.getInstance(context);
        // Built once per adapter and reused for every row. The same drawable covers loading, an
        // empty URL and failure, and RGB_565 decoding uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.polyv_pic_demo) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.polyv_pic_demo) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.polyv_pic_demo) // 设置图片加载或解码过程中发生错误显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new FadeInBitmapDisplayer(100)) // 淡入
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build(); // 构建完成
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Runs before the inflate on the next line, which takes its context from getContext().
        bindContext(parent.getContext());
        // attachToRoot is false because RecyclerView adds the view to itself later.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.polyv_gridview_hc_item, parent, false);
        ItemViewHolder vh = new ItemViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder holder, int position) {
        // Only ItemViewHolder rows are filled, but every holder still reaches the base class call
        // below.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder mHolder = (ItemViewHolder) holder;
            CoursesDetail coursesDetail = lists.get(position);
            mHolder.tv_title.setText(coursesDetail.getSpecialName());//标题
            // Teacher, learner count and price are fixed text, not taken from the entry.
            mHolder.tv_teac.setText("老师未知");
            mHolder.tv_learn.setText("X人在学");
            mHolder.tv_money.setText("免费");
            mHolder.tv_money.setTextColor(context.getResources().getColor(R.color.center_right_text_color_green));
            ImageLoader.getInstance().displayImage(coursesDetail.getImgUrl(), mHolder.iv_demo, options);// 显示图片

            // Stores the row's index on its view as a tag.
            mHolder.itemView.setTag(position);
        }
        super.onBindViewHolder(holder, position);

    }

    @Override
    public int getItemCount() {
        // The list must be non-null; its size is the row count.
        return lists.size();
    }

    public class ItemViewHolder extends AbsRecyclerViewAdapter.ClickableViewHolder {
        /**
         * These initialisers run right after super(itemView) returns, in declaration order.
         */
        ImageView iv_demo = $(R.id.iv_demo);
        TextView tv_learn = $(R.id.tv_learn);
        TextView tv_title = $(R.id.tv_title);
        TextView tv_teac = $(R.id.tv_tv_teac);
        TextView tv_money = $(R.id.tv_money);

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

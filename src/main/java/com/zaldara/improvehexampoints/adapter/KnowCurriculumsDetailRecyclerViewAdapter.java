/*
 * Shows a list of lesson videos as rows with a thumbnail, a title parsed from HTML, a duration
 * line and a download button. The constructor keeps the caller's list and builds one set of image
 * display options for all rows. onCreateViewHolder inflates the same row layout for every view
 * type. onBindViewHolder fills a row from the list entry at its position and gives the download
 * button a DownloadListener built from that entry. getItemCount follows the list's size, so the
 * list passed in must stay the one the caller changes.
 */
package com.zaldara.improvehexampoints.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.bean.CurriculumsDetail;
import com.zaldara.improvehexampoints.tools.DownloadListener;
import com.easefun.polyvsdk.adapter.AbsRecyclerViewAdapter;
import com.easefun.polyvsdk.database.PolyvDownloadSQLiteHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * Description：知识点的Adapter
 */
public class KnowCurriculumsDetailRecyclerViewAdapter extends AbsRecyclerViewAdapter {
    private static final String tag = "CoursesDetailLAdapter";
    /**
     * Held by reference and read on every bind, so changes the caller makes to this list show once
     * the adapter is notified of them.
     */
    private List<CurriculumsDetail> lists;
    /**
     * Static, so all instances share one field, and each constructor call overwrites it with the
     * helper for its own context.
     */
    private static PolyvDownloadSQLiteHelper downloadSQLiteHelper;
    private DisplayImageOptions options;
    Activity activity;
    private Context context;
    public KnowCurriculumsDetailRecyclerViewAdapter(Activity activity,Context context, RecyclerView recyclerView, List<CurriculumsDetail> list) {
        super(recyclerView);
        this.activity = activity;
        this.context = context;
        this.lists = list;
        downloadSQLiteHelper = PolyvDownloadSQLiteHelper.getInstance(context);
        // Built once per adapter and reused for every thumbnail: the same placeholder shows while
        // loading, for an empty address and on failure. RGB_565 stores two bytes per pixel instead
        // of four, and IN_SAMPLE_INT scales the image down by whole-number sampling factors.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.polyv_pic_demo) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.polyv_pic_demo) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.polyv_pic_demo) // 设置图片加载或解码过程中发生错误显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new FadeInBitmapDisplayer(100)) // 是否图片加载好后渐入的动画时间  淡入
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build(); // 创建配置过的DisplayImageOption对象
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Binds the parent's context to the base adapter so the getContext() call below has a
        // context to inflate with.
        this.bindContext(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row to itself.
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.knowvideo_listview_item, parent, false);
        ItemViewHolder vh = new ItemViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder mHolder = (ItemViewHolder) holder;
            CurriculumsDetail curriculumsDetail = lists.get(position);
            // The file name is parsed as HTML so any markup is rendered rather than shown as raw
            // text.
            mHolder.tv_title.setText(Html.fromHtml(curriculumsDetail.getFileName()));
            mHolder.tv_classlength.setText("时长：" + curriculumsDetail.getClassLength());
            // A new listener is made on each bind so a recycled row's button carries the values of
            // the entry it now shows; the title passed is the HTML-parsed file name as plain text.
            mHolder.tv_download.setOnClickListener(new DownloadListener(context,curriculumsDetail.getPolyvId(),Html.fromHtml(curriculumsDetail.getFileName()).toString(),curriculumsDetail.getClassVideoSpecialId(),curriculumsDetail.getImgUrl(),curriculumsDetail.getClassRemark(),curriculumsDetail.getTeacherRemark()));
            // Loads the entry's image address into the row's thumbnail with the shared options, so
            // failures fall back to the placeholder.
            ImageLoader.getInstance().displayImage(curriculumsDetail.getImgUrl(), mHolder.iv_demo,options);
            // Stores the list index on the row view so code holding only the view can map it back
            // to its entry.
            mHolder.itemView.setTag(position);
        }
        // Runs after the row is filled, so the base adapter's own binding applies to every holder,
        // whatever its class.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ItemViewHolder extends ClickableViewHolder {
        ImageView tv_download,iv_demo;
        TextView tv_classlength,tv_title;
        public ItemViewHolder(View itemView) {
            super(itemView);
            // Each view is found by id in the inflated row through the base holder's $ helper.
            tv_download = $(R.id.tv_download);
            iv_demo = $(R.id.iv_demo);
            tv_classlength = $(R.id.tv_classlength);
            tv_title = $(R.id.tv_title);
        }
    }

    private OnItemClickListener mOnItemClickListener = null;


    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}

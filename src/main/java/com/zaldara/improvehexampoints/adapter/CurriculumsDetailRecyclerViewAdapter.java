/*
 * Shows a grid of course videos, each with a title parsed from HTML, a thumbnail and a download
 * button. onBindViewHolder reads the CurriculumsDetail at the row's position and builds a
 * DownloadListener from its video id, plain-text title, special id, image URL and both remarks.
 * That listener is attached to the row's download image, so a tap works on that item's data. Every
 * row uses one layout and one holder type.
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

public class CurriculumsDetailRecyclerViewAdapter extends AbsRecyclerViewAdapter{
	private static final String tag = "CoursesDetailLAdapter";
	private OnItemClickListener mOnItemClickListener = null;
	private Context context;
	Activity activity;
	private List<CurriculumsDetail> lists;
	private DisplayImageOptions options; // 图片选项
	private static PolyvDownloadSQLiteHelper downloadSQLiteHelper;
	
	public CurriculumsDetailRecyclerViewAdapter(Activity activity, Context context, RecyclerView recyclerView, List<CurriculumsDetail> lists) {
		super(recyclerView);
		this.activity = activity;
		this.context = context;
		this.lists = lists;
		downloadSQLiteHelper = PolyvDownloadSQLiteHelper.getInstance(context);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.polyv_pic_demo) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.polyv_pic_demo) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.polyv_pic_demo) // 设置图片加载或解码过程中发生错误显示的图片
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.displayer(new FadeInBitmapDisplayer(100)) // 设置成渐入的效果
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build(); // 创建配置过得DisplayImageOption对象
	}

    public static interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	@Override
	public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		bindContext(parent.getContext());
		//获取Item的布局
        	View view = LayoutInflater.from(getContext()).inflate(R.layout.polyv_gridview_hc_item, parent, false);
        	ItemViewHolder vh = new ItemViewHolder(view);
        	return vh;
	}

	@Override
	public void onBindViewHolder(ClickableViewHolder holder, int position) {
		if (holder instanceof ItemViewHolder) {
			final ItemViewHolder mHolder = (ItemViewHolder) holder;
			final CurriculumsDetail curriculumsDetail = lists.get(position);
			// File names may contain HTML markup, so they are rendered through Html.fromHtml; the
			// listener below gets the same text with the markup removed by toString.
			mHolder.tv_title.setText(Html.fromHtml(curriculumsDetail.getFileName()));
			// Only the price colour is set; the price, teacher and learner texts keep what the
			// layout gives them.
			mHolder.tv_money.setTextColor(context.getResources().getColor(R.color.center_right_text_color_green));
			// A new listener is built on every bind, so a recycled row downloads the item it now
			// shows rather than one it showed earlier.
			mHolder.tv_download.setOnClickListener(new DownloadListener(context, curriculumsDetail.getPolyvId(), Html.fromHtml(curriculumsDetail.getFileName()).toString(), curriculumsDetail.getClassVideoSpecialId(), curriculumsDetail.getImgUrl(), curriculumsDetail.getClassRemark(), curriculumsDetail.getTeacherRemark()));
			
			ImageLoader.getInstance().displayImage(curriculumsDetail.getImgUrl(), mHolder.iv_demo,options);
			mHolder.itemView.setTag(position);
		}
		super.onBindViewHolder(holder, position);
	}
	
        public class ItemViewHolder extends ClickableViewHolder {
    		/**
    		 * An ImageView used as the download button; its click listener is replaced on every
    		 * bind.
    		 */
    		ImageView tv_download;//下载
    		ImageView iv_demo;//专辑图片
    		TextView tv_teac;//专辑老师
    		TextView tv_money;//课程价格
    		TextView tv_learn;//学习人数
    		TextView tv_title;//专辑名称
    		public ItemViewHolder(View itemView) {
    			super(itemView);
    			tv_download = $(R.id.tv_download);//下载
    			iv_demo = $(R.id.iv_demo);//专辑图片
    			tv_learn = $(R.id.tv_learn);//学习人数
    			tv_title = $(R.id.tv_title);//专辑名称
    			tv_teac = $(R.id.tv_tv_teac);//专辑老师
    			tv_money = $(R.id.tv_money);//课程价格
    		}
    	}

	@Override
	public int getItemCount() {
		return lists.size();
	}

	
}

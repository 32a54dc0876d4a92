/*
 * Shows the locally cached courses in a RecyclerView and lets the user tick several of them and
 * delete their downloaded videos. Each bound row reads its CoursesDetail from lists by position.
 * The row shows a check box only while isVisible is set, and ticking it adds or removes the course
 * in listsSelected. The box is restored from that list on every bind, so ticks survive recycling.
 * putAllSelected and cancelAllSelected only change listsSelected without notifying, so rows show
 * the new ticks after the next rebind, such as the one setSideIconVisible triggers.
 * deleteAllSelectedTask removes the download records of each ticked course, updates its counters,
 * then drops the courses from lists.
 */
package com.zaldara.improvehexampoints.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.bean.CoursesDetail;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.adapter.AbsRecyclerViewAdapter;
import com.easefun.polyvsdk.bean.PolyvDownloadInfo;
import com.easefun.polyvsdk.database.CoursesDetailSQLiteHelper;
import com.easefun.polyvsdk.database.PolyvDownloadSQLiteHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CoursesDetailRecyclerViewAdapterForLocal extends AbsRecyclerViewAdapter{
	private static final String tag = "CoursesDetailLAdapter";
	private OnItemClickListener mOnItemClickListener = null;
	private Context context;
	Activity activity;
	private List<CoursesDetail> lists;
	/**
	 * Courses the user has ticked, matched with contains and remove, so equality follows
	 * CoursesDetail.equals; adds are guarded so each course appears at most once.
	 */
	private List<CoursesDetail> listsSelected;
	private DisplayImageOptions options; // 图片选项
	/**
	 * Static, so every instance of this adapter shares the helper fetched by the most recent
	 * constructor call.
	 */
	private static PolyvDownloadSQLiteHelper downloadSQLiteHelper;
	
	public CoursesDetailRecyclerViewAdapterForLocal(Activity activity, Context context, RecyclerView recyclerView, List<CoursesDetail> lists) {
		super(recyclerView);
		this.activity = activity;
		this.context = context;
		this.lists = lists;
		this.listsSelected = new ArrayList<CoursesDetail>();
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
        	View view = LayoutInflater.from(getContext()).inflate(R.layout.polyv_gridview_hc_item_local, parent, false);
        	ItemViewHolder vh = new ItemViewHolder(view);
        	return vh;
	}

	@Override
	public void onBindViewHolder(ClickableViewHolder holder, int position) {
		if (holder instanceof ItemViewHolder) {
			final ItemViewHolder mHolder = (ItemViewHolder) holder;
			final CoursesDetail coursesDetail = lists.get(position);
			// isVisible is changed only through setSideIconVisible, which rebinds all rows so
			// every box appears or hides together.
			if(isVisible){
				mHolder.cb_state.setVisibility(View.VISIBLE);
			}else{
				mHolder.cb_state.setVisibility(View.GONE);
			}
			// The listener is set before setChecked below; otherwise setChecked would fire the
			// listener left from the course this recycled holder showed before, ticking or
			// unticking that other course. With this order the call only re-adds or re-removes the
			// current course, which leaves listsSelected unchanged.
			mHolder.cb_state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if(isChecked){
						if(!listsSelected.contains(coursesDetail)){
							listsSelected.add(coursesDetail);
						}
						Log.i(tag, "勾选:"+coursesDetail.getSpecialName());
						
					}else{
						listsSelected.remove(coursesDetail);
						Log.i(tag, "取消勾选:"+coursesDetail.getSpecialName());
					}
				}
			});
			if(listsSelected.contains(coursesDetail)){
				mHolder.cb_state.setChecked(true);
			}else{
				mHolder.cb_state.setChecked(false);
			}
			mHolder.tv_title.setText(coursesDetail.getSpecialName());
			// Builds the count labels from the course counters; for example a total of 12 shows
			// 共12讲.
			mHolder.tv_total.setText("共"+coursesDetail.getTotalVedios()+"讲");
			mHolder.tv_already.setText("已缓存"+coursesDetail.getAlreadyVedios()+"讲");
			
			ImageLoader.getInstance().displayImage(coursesDetail.getImgUrl(), mHolder.iv_demo,options);
			mHolder.itemView.setTag(position);
		}
		super.onBindViewHolder(holder, position);
	}
	
        public class ItemViewHolder extends ClickableViewHolder {
		ImageView iv_demo;//图片
		CheckBox cb_state;//删除状态
		TextView tv_title,tv_total,tv_already;//标题，总计，已经
		public ItemViewHolder(View itemView) {
			super(itemView);
			iv_demo = $(R.id.iv_demo);
			cb_state = $(R.id.cb_state);
			tv_title = $(R.id.tv_title);
			tv_total = $(R.id.tv_total);
			tv_already = $(R.id.tv_already);
		}
	}

	@Override
	public int getItemCount() {
		return lists.size();
	}

	/**
	 * 更新数据
	 * 
	 * @param newlists
	 */
	public void updateList(List<CoursesDetail> newlists) {
		// lists is the caller's list object, so this also changes the caller's list. newlists must
		// not be that same list, or clear empties it before addAll copies anything.
		lists.clear();
		lists.addAll(newlists);
		notifyDataSetChanged();
	}
	private boolean isVisible;
	public void setSideIconVisible(boolean isVisible){
		this.isVisible = isVisible;
		//重新加载数据
		notifyDataSetChanged();
	}
	public boolean getSideIconVisible(){
		return isVisible;
	}
	//全选
	public void putAllSelected() {
		// Replaces the selection with every shown course; no rebind happens here, so visible boxes
		// keep their old state until the next bind.
		listsSelected.clear();
		listsSelected.addAll(lists);
	}
	//取消全选
	public void cancelAllSelected() {
		listsSelected.clear();
	}

	/**
	 * Deletes the downloads of every ticked course and removes those courses from the list; with
	 * nothing ticked it returns without any change.
	 */
	public void deleteAllSelectedTask() {
		if(listsSelected==null || listsSelected.size()==0){
			return;
		}
		for (CoursesDetail coursesDetail : listsSelected) {
			// The course id serves as the parent id that groups its download records.
			LinkedList<PolyvDownloadInfo> downloadInfos = downloadSQLiteHelper.getAlreadyForParentId(coursesDetail.getId());
			// A course with no records skips the file and counter work but is still removed from
			// lists below.
			if(downloadInfos==null || downloadInfos.size()==0){
				continue;
			}
			// For each record, the task is cleared from the downloader queue, its video file is
			// deleted, and then the database row is removed.
			for (PolyvDownloadInfo downloadInfo : downloadInfos) {
				//清空下载队列中要下载的任务
				PolyvDownloader downloader = PolyvDownloaderManager.clearPolyvDownload(downloadInfo.getVid(),downloadInfo.getBitrate());
				//删除下载的视频
				downloader.deleteVideo();
				//删除数据库记录
				downloadSQLiteHelper.delete(downloadInfo);
			}
			// 课程的视频数随之减少，已缓存数为0的课程不再回到"已缓存"中
			CoursesDetailSQLiteHelper.getInstance(context).updateTotal(coursesDetail.getId(), -downloadInfos.size());
			// Both counters drop by the number of records removed; for example a course with
			// totals 8 and 5 and 5 records ends at 3 and 0.
			CoursesDetailSQLiteHelper.getInstance(context).updateAlready(coursesDetail.getId(), -downloadInfos.size());
		}
		// Done after the loop so neither list changes while listsSelected is being iterated;
		// clearing the selection afterwards leaves no removed course ticked.
		lists.removeAll(listsSelected);
		listsSelected.clear();
		notifyDataSetChanged();
	}
	
}

/*
 * Shows a mixed course list in which each entry's level decides its row. Level 1 gets a heading
 * row with only the name. Level 2 gets a card with an image, the name and fixed text for teacher,
 * learner count and price. getItemViewType returns the level, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills the row after checking which holder class it
 * received.
 */
package com.zaldara.improvehexampoints.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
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

public class CoursesDetailRecyclerViewSpanSizeAdapter extends AbsRecyclerViewAdapter{
	private static final String tag = "CoursesDetailLSpanAdapter";
	private OnItemClickListener mOnItemClickListener = null;
	private Context context;
	Activity activity;
	private List<CoursesDetail> lists;
	private DisplayImageOptions options; // 图片选项
	PolyvPermission polyvPermission;
	private static PolyvDownloadSQLiteHelper downloadSQLiteHelper;
	
	public CoursesDetailRecyclerViewSpanSizeAdapter(Activity activity, Context context, PolyvPermission polyvPermission, RecyclerView recyclerView, List<CoursesDetail> lists) {
		super(recyclerView);
		this.activity = activity;
		this.context = context;
		this.polyvPermission = polyvPermission;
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

	/**
	 * These must match the values getLevel() returns, because getItemViewType passes the level
	 * straight through; for example level 1 selects the heading layout.
	 */
	private static final int TYPE_ONE = 1, TYPE_TWO = 2;
	@Override
	public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		bindContext(parent.getContext());
		//获取Item的布局
		View viewOneLevel;
		ClickableViewHolder vh=null;
        View viewTwo;
        // Any level other than 1 or 2 leaves vh null, and that null is what gets returned.
        switch (viewType) {
			case TYPE_ONE:
				viewOneLevel = LayoutInflater.from(getContext()).inflate(R.layout.recycler_onelevel_cur_item, parent, false);
				vh = new ItemViewHolderOneLevel(viewOneLevel);
				break;
			case TYPE_TWO:
				viewTwo = LayoutInflater.from(getContext()).inflate(R.layout.polyv_gridview_hc_item, parent, false);
				vh = new ItemViewHolder(viewTwo);
				break;
		
			default:
				break;
		}
        return vh;
	}

	@Override
	public void onBindViewHolder(ClickableViewHolder holder, int position) {
		if (holder instanceof ItemViewHolder) {
			ItemViewHolder mHolder = (ItemViewHolder) holder;
			CoursesDetail coursesDetail = lists.get(position);
			mHolder.tv_title.setText(coursesDetail.getSpecialName());//专辑名称
			// getDimension already returns pixels, so COMPLEX_UNIT_PX stops the size from being
			// scaled a second time.
			mHolder.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.x26));
			// Teacher, learner count and price are fixed strings here, not values read from the
			// course.
			mHolder.tv_teac.setText("老师未知");//专辑老师
			mHolder.tv_learn.setText("X人在学");//学习人数
			//价格
			mHolder.tv_money.setText("免费");//使用虚拟数据
			mHolder.tv_money.setTextColor(context.getResources().getColor(R.color.center_right_text_color_green));
			ImageLoader.getInstance().displayImage(coursesDetail.getImgUrl(), mHolder.iv_demo,options);
			mHolder.itemView.setTag(position);
		}else if(holder instanceof ItemViewHolderOneLevel){
			ItemViewHolderOneLevel mHolder = (ItemViewHolderOneLevel) holder;
			CoursesDetail coursesDetail = lists.get(position);
			mHolder.tv_title.setText(coursesDetail.getSpecialName());//专辑名称
			
			mHolder.itemView.setTag(position);
		}
		super.onBindViewHolder(holder, position);
	}
	
	//一级科目的名字
        public class ItemViewHolderOneLevel extends ClickableViewHolder {
    		TextView tv_title;//专辑名称
    		public ItemViewHolderOneLevel(View itemView) {
    			super(itemView);
    			// The heading layout's text view has the id tv_name, unlike the card's tv_title.
    			tv_title = $(R.id.tv_name);//专辑名称
    		}
    	}
	
	
        public class ItemViewHolder extends ClickableViewHolder {
    		ImageView iv_demo;//专辑图片
    		TextView tv_teac;//专辑老师
    		TextView tv_money;//课程价格
    		TextView tv_learn;//学习人数
    		TextView tv_title;//专辑名称
    		public ItemViewHolder(View itemView) {
    			super(itemView);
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
	//按科目级别区分布局
	@Override
	public int getItemViewType(int position) {
		// Returns the level unchanged; only levels 1 and 2 get a holder in onCreateViewHolder.
		return lists.get(position).getLevel();
	}

	
}

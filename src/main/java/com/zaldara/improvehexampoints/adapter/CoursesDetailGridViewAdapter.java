/*
 * Grid adapter that shows each CoursesDetail as a title and an image. Cell views are inflated once
 * and then reused. Images load through the shared ImageLoader set up in ExamPointsApplication.
 */
package com.zaldara.improvehexampoints.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.bean.CoursesDetail;

import java.util.List;

/**
 * 课程列表GridView适配器（Fragment4Backup）
 */
public class CoursesDetailGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<CoursesDetail> lists;

    public CoursesDetailGridViewAdapter(Context context, List<CoursesDetail> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so each bind must set both the title and the image,
        // or content from the previous cell would remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.polyv_gridview_hc_item, parent, false);
        }
        CoursesDetail coursesDetail = lists.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(coursesDetail.getSpecialName());
        ImageLoader.getInstance().displayImage(coursesDetail.getImgUrl(),
                (ImageView) convertView.findViewById(R.id.iv_demo));
        return convertView;
    }
}

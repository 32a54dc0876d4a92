/*
 * Backs a checkbox list of course videos for choosing what to download. Checked state is kept
 * separately per bitrate, keyed by row index, and getView shows only the bitrate chosen by
 * initSelect. downloadSelected walks the rows checked for that bitrate; for each one not yet
 * recorded it writes a download row, raises the course's video count and starts the downloader
 * with a listener that records progress.
 */
package com.easefun.polyvsdk.adapter;

import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.bean.CoursesDetail;
import com.zaldara.improvehexampoints.bean.CurriculumsDetail;
import com.zaldara.improvehexampoints.tools.MyDownloadListener;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.bean.PolyvDownloadInfo;
import com.easefun.polyvsdk.database.CoursesDetailSQLiteHelper;
import com.easefun.polyvsdk.database.PolyvDownloadSQLiteHelper;

import java.util.List;

/**
 * 选择要下载的视频：每种码率分别记录各行的勾选状态，列表显示当前码率的勾选
 */
public class PolyvCurriculumListViewAdapter extends BaseAdapter {
    private List<CurriculumsDetail> lists;
    private Context context;
    // 码率 -> (行 -> 是否勾选)
    private SparseArray<SparseBooleanArray> sideIconStatus = new SparseArray<>();
    /**
     * Bitrate whose selections getView and downloadSelected use; it is 0 until initSelect is
     * called.
     */
    private int curBitrate;
    private PolyvDownloadSQLiteHelper downloadSQLiteHelper;
    private CoursesDetailSQLiteHelper coursesDetailSQLiteHelper;

    public PolyvCurriculumListViewAdapter(List<CurriculumsDetail> lists, Context context) {
        this.lists = lists;
        this.context = context;
        downloadSQLiteHelper = PolyvDownloadSQLiteHelper.getInstance(context);
        coursesDetailSQLiteHelper = CoursesDetailSQLiteHelper.getInstance(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.polyv_listview_cur_item, parent, false);
        }
        // A row with no record for curBitrate shows as unchecked.
        CurriculumsDetail curriculum = lists.get(position);
        ((CheckBox) convertView.findViewById(R.id.cb_sel)).setChecked(getSideIconStatus(curBitrate, position, false));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(Html.fromHtml(curriculum.getFileName()));
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(curriculum.getClassLength());
        return convertView;
    }

    /**
     * 用该码率选择视频，开始时一个都不选
     */
    public void initSelect(int bitrate) {
        curBitrate = bitrate;
        // Discards any earlier choices for this bitrate and records every row as unchecked.
        putAll(bitrate, false);
        notifyDataSetChanged();
    }

    /**
     * @param defValue 该码率下这一行没有记录时返回的值
     */
    public boolean getSideIconStatus(int bitrate, int position, boolean defValue) {
        SparseBooleanArray status = sideIconStatus.get(bitrate);
        // A missing bitrate and a missing row both fall back to defValue.
        return status == null ? defValue : status.get(position, defValue);
    }

    public void putSideIconStatus(int bitrate, int position, boolean selected) {
        SparseBooleanArray status = sideIconStatus.get(bitrate);
        if (status == null) {
            status = new SparseBooleanArray();
            sideIconStatus.put(bitrate, status);
        }
        status.put(position, selected);
        notifyDataSetChanged();
    }

    //该码率全选
    public void putCurBitSideIconSelected(int bitrate) {
        // Unlike initSelect and putSideIconStatus, this does not call notifyDataSetChanged, so the
        // caller must refresh the list to show the change.
        putAll(bitrate, true);
    }

    //所有码率都取消选择
    public void cancelSideIconSelected() {
        // Each bitrate key is kept and all of its rows are reset to unchecked, again without
        // notifying the list.
        for (int i = 0; i < sideIconStatus.size(); i++) {
            putAll(sideIconStatus.keyAt(i), false);
        }
    }

    private void putAll(int bitrate, boolean selected) {
        // Builds a fresh array with one entry per current row, so rows added later have no record
        // and read as defValue.
        SparseBooleanArray status = new SparseBooleanArray();
        for (int i = 0; i < lists.size(); i++) {
            status.put(i, selected);
        }
        sideIconStatus.put(bitrate, status);
    }

    /**
     * @param selected 要找的勾选状态
     * @return 当前码率下是否有行的勾选状态为selected
     */
    public boolean isHasSelected(boolean selected) {
        SparseBooleanArray status = sideIconStatus.get(curBitrate);
        // With selected false this tells whether any row is unchecked, so false means every
        // recorded row is checked; when the bitrate has no record the result is false either way.
        return status != null && status.indexOfValue(selected) >= 0;
    }

    /**
     * 以当前码率下载勾选的视频，它们属于会话中的课程(Session.getCoursesDetail())
     */
    public void downloadSelected() {
        CoursesDetail course = Session.getInstance().getCoursesDetail();
        for (int i = 0; i < lists.size(); i++) {
            // Row index i matches the keys written by putAll and putSideIconStatus.
            if (getSideIconStatus(curBitrate, i, false)) {
                download(lists.get(i), course, curBitrate);
            }
        }
    }

    /**
     * 与DownloadListener相同：未添加过则记入数据库并开始下载；课程记录的视频总数加一。
     * 时长和大小取自课程的视频列表，不等Video.loadVideo：返回时记录已写好，调用者随即打开的"正在缓存"能列出它们
     */
    private void download(CurriculumsDetail curriculum, CoursesDetail course, int bitrate) {
        // getFileSize is scaled by 1024*1024 to bytes, so 3 becomes 3145728. The title is turned
        // from HTML into plain text before it is stored, and progress starts at 0.
        PolyvDownloadInfo downloadInfo = new PolyvDownloadInfo(curriculum.getPolyvId(), curriculum.getClassLength(),
                (long) (curriculum.getFileSize() * 1024 * 1024), bitrate, Html.fromHtml(curriculum.getFileName()).toString(), 0,
                course.getId(), curriculum.getImgUrl(), curriculum.getClassRemark(), curriculum.getTeacherRemark());
        // The (vid, bitrate) pair is already recorded, so nothing is written or started and the
        // course count is left unchanged.
        if (downloadSQLiteHelper.isAdd(downloadInfo)) {
            return;
        }
        downloadSQLiteHelper.insert(downloadInfo);
        // Each newly added video raises the course's total by one; a course seen for the first
        // time gets a record whose counts start at 1 and 0.
        if (coursesDetailSQLiteHelper.isExist(course.getId())) {
            coursesDetailSQLiteHelper.updateTotal(course.getId(), 1);
        } else {
            coursesDetailSQLiteHelper.insert(new CoursesDetail(course.getId(), course.getSpecialName(),
                    course.getImgUrl(), 1, 0, course.getCount(), course.getCourse()));
        }
        // Downloaders are looked up by vid and bitrate, the same pair that keys the database row.
        PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(downloadInfo.getVid(), bitrate);
        polyvDownloader.setPolyvDownloadProressListener(new MyDownloadListener(context, downloadInfo));
        polyvDownloader.start(context);
    }
}

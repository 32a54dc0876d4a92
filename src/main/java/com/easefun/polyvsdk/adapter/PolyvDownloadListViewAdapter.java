/*
 * Drives the download list: each row shows progress and a start, pause or play button, and in edit
 * mode a checkbox that feeds listsSelected for batch deletion. getDownloader attaches a listener
 * that first lets MyDownloadListener record progress, then updates the info and redraws only that
 * row through updateView; on success the task leaves the list. Deleting stops the download,
 * removes its file and database row, lowers the course counts and sets
 * DownloadFragment1.needrefresh.
 */
package com.easefun.polyvsdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.tools.MyDownloadListener;
import com.zaldara.improvehexampoints.ui.fragment.DownloadFragment1;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.activity.PolyvPlayerActivity;
import com.easefun.polyvsdk.bean.PolyvDownloadInfo;
import com.easefun.polyvsdk.database.CoursesDetailSQLiteHelper;
import com.easefun.polyvsdk.database.PolyvDownloadSQLiteHelper;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务列表：每行显示进度，可开始/暂停，已完成的可播放；编辑状态下每行显示勾选框，用于批量删除。
 * lists按引用保存，删除和下载完成会修改调用者的列表。
 */
public class PolyvDownloadListViewAdapter extends BaseAdapter {
    private List<PolyvDownloadInfo> lists;
    /**
     * Tasks checked in edit mode, a subset of lists matched by identity because PolyvDownloadInfo
     * does not override equals.
     */
    private List<PolyvDownloadInfo> listsSelected;
    private Context context;
    private ListView listView;
    private PolyvDownloadSQLiteHelper downloadSQLiteHelper;
    private CoursesDetailSQLiteHelper coursesDetailSQLiteHelper;
    /**
     * Whether row checkboxes are shown, i.e. edit mode.
     */
    private boolean isVisible;

    public PolyvDownloadListViewAdapter(List<PolyvDownloadInfo> lists, Context context, ListView listView) {
        this.lists = lists;
        this.context = context;
        this.listView = listView;
        this.listsSelected = new ArrayList<>();
        downloadSQLiteHelper = PolyvDownloadSQLiteHelper.getInstance(context);
        coursesDetailSQLiteHelper = CoursesDetailSQLiteHelper.getInstance(context);
        // 已在下载的任务也把进度显示到本列表
        for (PolyvDownloadInfo info : lists) {
            // Finished tasks get no listener; unfinished ones get one even when not running, so
            // their progress shows once they start.
            if (!info.isReady()) {
                getDownloader(info);
            }
        }
    }

    /**
     * 取该任务的下载器并设置监听：进度显示到行上，记录数据库的工作交给MyDownloadListener
     */
    private PolyvDownloader getDownloader(final PolyvDownloadInfo info) {
        // Called again before each start so this adapter's listener is attached; downloadAll and
        // the row button both do so.
        PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(info.getVid(), info.getBitrate());
        final MyDownloadListener dbListener = new MyDownloadListener(context, info);
        downloader.setPolyvDownloadProressListener(new IPolyvDownloaderProgressListener() {
            @Override
            public void onDownload(long current, long total) {
                // The database listener runs first, so the record is updated even when the row is
                // off screen.
                dbListener.onDownload(current, total);
                info.setPercent(current);
                info.setTotal(total);
                updateView(info);
            }

            @Override
            public void onDownloadSuccess() {
                dbListener.onDownloadSuccess();
                // 下载完成的任务移到"已缓存"
                lists.remove(info);
                listsSelected.remove(info);
                DownloadFragment1.needrefresh = true;
                notifyDataSetChanged();
            }

            @Override
            public void onDownloadFail(@NonNull PolyvDownloaderErrorReason errorReason) {
                dbListener.onDownloadFail(errorReason);
                updateView(info);
            }
        });
        return downloader;
    }

    //只刷新该任务可见的那一行
    private void updateView(PolyvDownloadInfo info) {
        // Example: position 7 with first visible row 5 maps to child 2. A task scrolled out of
        // view, or no longer in lists (index -1), gives a null child, and nothing is redrawn.
        int position = lists.indexOf(info);
        View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (position >= 0 && view != null) {
            // Rebinding the existing row view in place refreshes that one row without rebuilding
            // the whole list.
            getView(position, view, listView);
        }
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
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.polyv_listview_download_item, parent, false);
            holder = new ViewHolder();
            holder.cb_state = (CheckBox) convertView.findViewById(R.id.cb_state);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_progress);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_start = (TextView) convertView.findViewById(R.id.tv_start);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PolyvDownloadInfo info = lists.get(position);

        holder.cb_state.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // 先换上本行的监听再setChecked，否则会改动上一个使用这个View的任务
        holder.cb_state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!listsSelected.contains(info)) {
                        listsSelected.add(info);
                    }
                } else {
                    listsSelected.remove(info);
                }
            }
        });
        // If setChecked changes the state, the newly set listener fires and only confirms this
        // task's membership.
        holder.cb_state.setChecked(listsSelected.contains(info));

        holder.tv_title.setText(info.getTitle());
        // The total reported by the downloader wins; before the first progress callback the file
        // size from the course list is used.
        long total = info.getTotal() != 0 ? info.getTotal() : info.getFilesize();
        // Example: 31457280 of 125829120 bytes gives 25; a zero total shows 0 instead of dividing
        // by zero.
        int progress = total == 0 ? 0 : (int) (info.getPercent() * 100 / total);
        holder.pb_progress.setProgress(progress);
        // Converts bytes to megabytes with one decimal, so 3145728 becomes 3.0M.
        String size = String.format("%.1fM", total / 1024f / 1024f);
        if (info.isReady()) {
            holder.tv_status.setText("已完成  " + size);
            holder.tv_start.setVisibility(View.VISIBLE);
            holder.tv_start.setText("播放");
            holder.tv_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 已缓存的视频从本地文件播放
                    Intent intent = PolyvPlayerActivity.newIntent(context, PolyvPlayerActivity.PlayMode.portrait, info.getVid());
                    intent.putExtra("isVlmsOnline", false);
                    context.startActivity(intent);
                }
            });
        } else {
            final PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(info.getVid(), info.getBitrate());
            // The status text and button label come from this snapshot, while the click handler
            // asks the downloader again at click time.
            boolean downloading = downloader.isDownloading();
            holder.tv_status.setText((downloading ? "正在下载  " : "已暂停  ") + progress + "%  " + size);
            holder.tv_start.setVisibility(View.VISIBLE);
            holder.tv_start.setText(downloading ? "暂停" : "下载");
            holder.tv_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloader.isDownloading()) {
                        downloader.stop();
                    } else {
                        // getDownloader attaches this adapter's listener again before starting.
                        getDownloader(info).start(context);
                    }
                    updateView(info);
                }
            });
        }
        return convertView;
    }

    private static class ViewHolder {
        CheckBox cb_state;
        TextView tv_title, tv_status, tv_start;
        ProgressBar pb_progress;
    }

    //开始所有未完成的任务
    public void downloadAll() {
        for (PolyvDownloadInfo info : lists) {
            if (!info.isReady()) {
                getDownloader(info).start(context);
            }
        }
        notifyDataSetChanged();
    }

    //暂停所有任务
    public void pauseAll() {
        for (PolyvDownloadInfo info : lists) {
            // Stops the downloader of every task, finished ones included.
            PolyvDownloaderManager.getPolyvDownloader(info.getVid(), info.getBitrate()).stop();
        }
        notifyDataSetChanged();
    }

    public void deleteTask(int position) {
        // Removes the task from lists by index, then from listsSelected by identity, before
        // deleting its file and records.
        PolyvDownloadInfo info = lists.remove(position);
        listsSelected.remove(info);
        delete(info);
        notifyDataSetChanged();
    }

    public void deleteAllSelectedTask() {
        // Deleting happens first, then all selected tasks leave lists in one pass; listsSelected
        // is cleared only afterwards because removeAll reads it.
        for (PolyvDownloadInfo info : listsSelected) {
            delete(info);
        }
        lists.removeAll(listsSelected);
        listsSelected.clear();
        notifyDataSetChanged();
    }

    /**
     * 停止下载，删除文件和数据库记录，所属课程的视频数随之减少
     */
    private void delete(PolyvDownloadInfo info) {
        PolyvDownloaderManager.clearPolyvDownload(info.getVid(), info.getBitrate()).deleteVideo();
        downloadSQLiteHelper.delete(info);
        // The course's total count drops for every deleted task, and its finished count only when
        // the task was complete.
        coursesDetailSQLiteHelper.updateTotal(info.getParentId(), -1);
        if (info.isReady()) {
            coursesDetailSQLiteHelper.updateAlready(info.getParentId(), -1);
        }
        DownloadFragment1.needrefresh = true;
    }

    public void setSideIconVisible(boolean isVisible) {
        // Only toggles checkbox visibility; listsSelected keeps its entries when edit mode ends.
        this.isVisible = isVisible;
        notifyDataSetChanged();
    }

    public boolean getSideIconVisible() {
        return isVisible;
    }

    //全选
    public void putAllSelected() {
        listsSelected.clear();
        // Does not notify the list, so checkboxes change only on the next redraw.
        listsSelected.addAll(lists);
    }

    //取消全选
    public void cancelAllSelected() {
        // Also does not notify the list.
        listsSelected.clear();
    }
}

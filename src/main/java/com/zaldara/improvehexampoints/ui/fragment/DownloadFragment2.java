/*
 * Lists the download tasks returned by PolyvDownloadSQLiteHelper.getAllNotReady in a ListView
 * backed by PolyvDownloadListViewAdapter. A long press asks whether to delete that task, and the
 * bottom buttons start or pause every task. In edit state the download-all bar is swapped for the
 * delete bar with select-all, and all tasks are paused. Leaving edit state resumes downloads only
 * if the side icons were showing. When the page becomes visible it records pager position 1 and
 * takes the host activity's edit state.
 */
package com.zaldara.improvehexampoints.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.adapter.DownloadMainFragmentPagerAdapter;
import com.zaldara.improvehexampoints.ui.DownloadMainActivity;
import com.easefun.polyvsdk.adapter.PolyvDownloadListViewAdapter;
import com.easefun.polyvsdk.bean.PolyvDownloadInfo;
import com.easefun.polyvsdk.database.PolyvDownloadSQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment2 extends Fragment {
    private static final String tag = "DownloadFragment2";

    private ListView lv_download;
    private List<PolyvDownloadInfo> lists;
    private ImageView iv_finish;
    private TextView tv_pausedall, tv_downloadall;
    private RelativeLayout rl_bot;
    private LinearLayout ll_delete, ll_downloadall;
    private TextView tv_deleteselected;
    private CheckBox cb_allornull;

    /**
     * Null until onCreateView has run; setSideIconVisible checks this before touching any views.
     */
    private PolyvDownloadListViewAdapter adapter;

    private void findIdAndNew(View rootview) {
        lv_download = (ListView) rootview.findViewById(R.id.lv_download);
        iv_finish = (ImageView) rootview.findViewById(R.id.iv_finish);
        rl_bot = (RelativeLayout) rootview.findViewById(R.id.rl_bot);
        tv_downloadall = (TextView) rootview.findViewById(R.id.tv_downloadall);
        tv_pausedall = (TextView) rootview.findViewById(R.id.tv_pausedall);

        ll_delete = (LinearLayout) rootview.findViewById(R.id.ll_delete);
        ll_downloadall = (LinearLayout) rootview.findViewById(R.id.ll_downloadall);
        tv_deleteselected = (TextView) rootview.findViewById(R.id.tv_deleteselected);
        cb_allornull = (CheckBox) rootview.findViewById(R.id.cb_allornull);
        // Created here so that initView can add to it; each new view starts with an empty list.
        lists = new ArrayList<>();
    }

    private void initView() {
        // The same list object is passed to the adapter, so the size check in sideIconVisible
        // looks at the list the adapter was built with.
        lists.addAll(PolyvDownloadSQLiteHelper.getInstance(getActivity()).getAllNotReady());
        adapter = new PolyvDownloadListViewAdapter(lists, getContext(), lv_download);
        lv_download.setAdapter(adapter);
        lv_download.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           final long id) {

                new AlertDialog.Builder(getContext()).setTitle("提示")
                        .setMessage("是否删除该任务")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                adapter.deleteTask(position);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).show();
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
        iv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_downloadall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.downloadAll();
            }
        });

        tv_pausedall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.pauseAll();
            }
        });
        cb_allornull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled when this runs, so isChecked is the new state;
                // every row is then redrawn to match it.
                if (cb_allornull.isChecked()) {
                    adapter.putAllSelected();
                } else {
                    adapter.cancelAllSelected();
                }
                adapter.notifyDataSetChanged();
            }
        });

        tv_deleteselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除选中项
                new AlertDialog.Builder(getContext()).setTitle("提示")
                        .setMessage("您是否确认删除？")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only after OK; cancel has a null listener and just closes
                                // the dialog.
                                adapter.deleteAllSelectedTask();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).show();

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(tag, "setUserVisibleHint");

        if (isVisibleToUser) {
            // Records page 1 in the pager adapter's static field each time this page becomes
            // visible.
            DownloadMainFragmentPagerAdapter.curPosition = 1;
            // Assumes the host is DownloadMainActivity. Syncs this page with the activity's edit
            // state on each switch; before attach there is no activity yet: not editing.
            boolean editState = getActivity() != null && ((DownloadMainActivity) getActivity()).isEditState();
            setSideIconVisible(editState);
        }
    }

    public void setSideIconVisible(boolean visible) {
        if (adapter != null) {
            if (visible)
                sideIconVisible();
            else
                sideIconGone();
        }

    }

    /**
     * With an empty list nothing changes: the bars keep their visibility and no task is paused.
     */
    private void sideIconVisible() {
        if (lists.size() != 0) {
            ll_downloadall.setVisibility(View.GONE);
            ll_delete.setVisibility(View.VISIBLE);
            // Every task is paused before the side icons appear, so entering edit state stops all
            // downloads.
            adapter.pauseAll();
            adapter.setSideIconVisible(true);
        }
    }

    private void sideIconGone() {
        ll_downloadall.setVisibility(View.VISIBLE);
        ll_delete.setVisibility(View.GONE);
        // downloadAll runs only if the adapter was showing side icons, so leaving edit resumes the
        // tasks paused on entry. A page switch while not editing finds getSideIconVisible false
        // and does not restart downloads.
        if (adapter != null)
            if (adapter.getSideIconVisible())
                adapter.downloadAll();
        adapter.setSideIconVisible(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(tag, "onCreateView");

        View thisview = inflater.inflate(R.layout.polyv_activity_downlaod, container, false);
        // findIdAndNew must run before initView, which fills the list it creates and wires
        // listeners on the views it finds.
        findIdAndNew(thisview);
        initView();
        return thisview;
    }
}

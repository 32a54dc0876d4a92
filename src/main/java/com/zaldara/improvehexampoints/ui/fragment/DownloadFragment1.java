/*
 * Shows the locally stored courses returned by CoursesDetailSQLiteHelper.getAllHadChilds in a
 * RecyclerView, and opens DownloadAlreadyActivity with a course's id and name when it is tapped.
 * onCreateView must run first: initView finds the views, then initData fills the list and wires
 * the adapter and listeners. In edit state a bottom bar with select-all and delete-selected
 * appears and the adapter shows side icons. The public static needrefresh flag lets outside code
 * ask for a reload, which runs at the next onResume or the next time the page becomes visible, and
 * the flag is then cleared.
 */
package com.zaldara.improvehexampoints.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.adapter.CoursesDetailRecyclerViewAdapterForLocal;
import com.zaldara.improvehexampoints.adapter.DownloadMainFragmentPagerAdapter;
import com.zaldara.improvehexampoints.bean.CoursesDetail;
import com.zaldara.improvehexampoints.ui.DownloadAlreadyActivity;
import com.zaldara.improvehexampoints.ui.DownloadMainActivity;
import com.easefun.polyvsdk.adapter.AbsRecyclerViewAdapter;
import com.easefun.polyvsdk.adapter.EndlessRecyclerOnScrollListener;
import com.easefun.polyvsdk.adapter.HeaderViewRecyclerAdapter;
import com.easefun.polyvsdk.database.CoursesDetailSQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment1 extends Fragment implements View.OnClickListener {
    private static final String tag = "DownloadFragment1";
    /**
     * The RecyclerView is given this wrapper, not lv_online_adapter itself; item clicks, selection
     * and list updates all go through the inner adapter.
     */
    private HeaderViewRecyclerAdapter mAdapter;

    private Activity activity;
    private Context context;
    private TextView tv_deleteselected;
    private RelativeLayout rl_bot;
    private CoursesDetailRecyclerViewAdapterForLocal lv_online_adapter;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * The fragment's own list; onItemClick reads the tapped course from it by position, and
     * sideIconVisible checks its size.
     */
    private List<CoursesDetail> lists;
    private RecyclerView lv_online;
    private List<TextView> subjectTvList;
    private View loadMoreView;
    private Integer page = 1;
    private Integer rows = 30;

    private CoursesDetail coursesDetail;
    private CoursesDetailSQLiteHelper coursesDetailSQLiteHelper;
    private CheckBox cb_allornull;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(tag, "onCreateView");

        View thisview = inflater.inflate(R.layout.fragment_download1, container, false);

        // Both are taken again on every view creation, before initData hands them to the adapter
        // and the item-click intent.
        context = getContext();
        activity = getActivity();

        // initView must come first, because initData attaches adapters and listeners to the view
        // fields it sets; in the other order those fields would still be null.
        initView(thisview);
        initData();

        return thisview;
    }

    private void initView(View thisview) {
        tv_deleteselected = (TextView) thisview.findViewById(R.id.tv_deleteselected);
        cb_allornull = (CheckBox) thisview.findViewById(R.id.cb_allornull);
        rl_bot = (RelativeLayout) thisview.findViewById(R.id.rl_bot);
        lv_online = (RecyclerView) thisview.findViewById(R.id.lv_online);
    }


    private void initData() {
        lists = new ArrayList<>();
        // A fresh ArrayList is built on each call and filled with the query result, so a recreated
        // view never keeps items from an earlier one.
        lists.addAll(CoursesDetailSQLiteHelper.getInstance(getActivity()).getAllHadChilds());

        lv_online_adapter = new CoursesDetailRecyclerViewAdapterForLocal(activity, context, lv_online, lists);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        lv_online.setLayoutManager(linearLayoutManager);
        mAdapter = new HeaderViewRecyclerAdapter(lv_online_adapter);
        lv_online.setAdapter(mAdapter);

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {

            @Override
            public void onLoadMore(int currentPage) {

            }

        };
        lv_online.addOnScrollListener(endlessRecyclerOnScrollListener);
        lv_online_adapter.setOnItemClickListener(new AbsRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, AbsRecyclerViewAdapter.ClickableViewHolder holder) {
                // The position is used directly as an index into lists; for example, position 2
                // opens the third course, passing its id as "parentid" and its special name as
                // "title".
                coursesDetail = lists.get(position);
                Log.i(tag, "coursesDetail.ID:" + coursesDetail.getId());
                Intent intent = new Intent(activity, DownloadAlreadyActivity.class);
                intent.putExtra("parentid", coursesDetail.getId());
                intent.putExtra("title", coursesDetail.getSpecialName());
                startActivity(intent);

            }
        });
      /*
      全选/全不选
       */
        cb_allornull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click listener runs, the CheckBox has already toggled, so
                // isChecked gives the new state; notifyDataSetChanged then redraws every row to
                // show it.
                if (cb_allornull.isChecked()) {
                    lv_online_adapter.putAllSelected();
                } else {
                    lv_online_adapter.cancelAllSelected();
                }
                lv_online_adapter.notifyDataSetChanged();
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
                                // Deletion runs only on OK; the cancel button has a null listener,
                                // so it just closes the dialog.
                                lv_online_adapter.deleteAllSelectedTask();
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
            // Records page 0 in the pager adapter's static field each time this page becomes
            // visible.
            DownloadMainFragmentPagerAdapter.curPosition = 0;
            // setUserVisibleHint can run before onCreateView, when lv_online_adapter is still
            // null; a pending refresh then waits (onCreateView loads the list, onResume clears it).
            if (needrefresh && lv_online_adapter != null) {
                lv_online_adapter.updateList(CoursesDetailSQLiteHelper.getInstance(getActivity()).getAllHadChilds());
                // Cleared only after the reload, so a request made while the adapter was still
                // null is not lost.
                needrefresh = false;
            }
            // Assumes the host is always DownloadMainActivity; any other host makes this cast
            // throw. Applies the activity's current edit state on each page switch, so both pages
            // agree. Before attach there is no activity yet: not editing.
            boolean editState = getActivity() != null && ((DownloadMainActivity) getActivity()).isEditState();
            setSideIconVisible(editState);
        }
    }

    /**
     * Static, so it is shared by every instance and outlives a single fragment view; any outside
     * code can set it to ask for a reload.
     */
    public static boolean needrefresh = false;

    @Override
    public void onResume() {
        super.onResume();
        Log.i(tag, "onResume");

        // Reloads from the database while the flag is set, then clears it so later resumes do not
        // query again.
        if (needrefresh) {
            lv_online_adapter.updateList(CoursesDetailSQLiteHelper.getInstance(getActivity()).getAllHadChilds());
            needrefresh = false;
        }
    }

    @Override
    public void onStart() {
        Log.i(tag, "onStart");

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Does nothing until onCreateView has built the adapter, so an early call from
     * setUserVisibleHint is harmless.
     */
    public void setSideIconVisible(boolean visible) {
        if (lv_online_adapter != null) {
            if (visible)
                sideIconVisible();
            else
                sideIconGone();
        }
    }

    private void sideIconVisible() {
        // With an empty list, the bar stays hidden and the adapter's side-icon state is left as it
        // was.
        if (lists.size() != 0) {
            rl_bot.setVisibility(View.VISIBLE);
            lv_online_adapter.setSideIconVisible(true);
        }
    }

    private void sideIconGone() {
        // Hides the bar and side icons whatever the list size.
        rl_bot.setVisibility(View.GONE);
        lv_online_adapter.setSideIconVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}

/*
 * Lists the completed Polyv downloads under one parent id and lets the user delete them one at a
 * time or in bulk. getInstance stores the parent id in the fragment arguments, and onCreateView
 * reads it back. findIdAndNew then binds the views and creates the list, and initView fills that
 * list from the download database, attaches PolyvDownloadListViewAdapter and wires up the delete
 * controls. The adapter holds the selection state and performs the deletions, while the fragment
 * only forwards clicks to it. The public setSideIconVisible toggles the selection icons and the
 * bottom delete bar, and does nothing until the view has been created.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.easefun.polyvsdk.adapter.PolyvDownloadListViewAdapter;
import com.easefun.polyvsdk.bean.PolyvDownloadInfo;
import com.easefun.polyvsdk.database.PolyvDownloadSQLiteHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DownloadAlreadyFragment1 extends Fragment {
    private static final String tag = DownloadAlreadyFragment1.class.getName();


    /**
     * Stays null when the fragment has no arguments, and in that case the list stays empty.
     */
    private String parentid;
    private ListView lv_download;
    private RelativeLayout rl_bot;
    private List<PolyvDownloadInfo> lists;
    private PolyvDownloadListViewAdapter adapter;

    private CheckBox cb_allornull;//是否全选
    private TextView tv_deleteselected;//删除选中
    private TextView tv_usedstore;//已用空间
    private TextView tv_allstore;//全部容量

    /**
     * Must run before initView, which uses lists and every view bound here.
     */
    private void findIdAndNew(View view) {
        rl_bot= (RelativeLayout) view.findViewById(R.id.rl_bot);
        lv_download = (ListView) view.findViewById(R.id.listview);
        cb_allornull= (CheckBox) view.findViewById(R.id.cb_allornull);
        tv_deleteselected= (TextView)view.findViewById(R.id.tv_deleteselected);
        lists = new ArrayList<>();
        tv_usedstore= (TextView) view.findViewById(R.id.tv_usedstore);
        tv_allstore= (TextView) view.findViewById(R.id.tv_allstore);
    }

    private void initView() {
        // The storage figures are recomputed every time the view is created.
        initStoreInfo();

        lists.clear();
        if(parentid!=null){
            // Loads the finished tasks for this parent id. A null or empty result leaves lists
            // empty.
            LinkedList<PolyvDownloadInfo> listTemp= PolyvDownloadSQLiteHelper.getInstance(getActivity()).getAlreadyForParentId(parentid);
            if(listTemp!=null&&listTemp.size()!=0){
                lists.addAll(listTemp);
            }
        }
        adapter = new PolyvDownloadListViewAdapter(lists, getContext(), lv_download);
        lv_download.setAdapter(adapter);
        lv_download.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // 长按删除
                new AlertDialog.Builder(getContext()).setTitle("提示").setMessage("是否删除该任务").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter removes the task at the long-pressed position. The fragment
                        // keeps no other copy of the list to update.
                        adapter.deleteTask(position);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
                // Returning true consumes the long press, so no normal item click follows it.
                return true;
            }
        });


        cb_allornull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cb_allornull.isChecked()当前此刻的值
                if(cb_allornull.isChecked()){
                    // 全选
                    adapter.putAllSelected();
                }
                else{
                    adapter.cancelAllSelected();
                }
                // Redraws every row so its checkbox matches the new all-selected or none-selected
                // state.
                adapter.notifyDataSetChanged();
            }
        });

        tv_deleteselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext()).setTitle("提示").setMessage("您是否确认删除？").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The adapter decides which tasks are selected and deletes them. Nothing
                        // happens until the user confirms.
                        adapter.deleteAllSelectedTask();

                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
            }
        });
    }

    private void initStoreInfo(){
        // Internal and external figures are summed, so total, canuse and used each cover both
        // storages.
        long totalforphone= Helper_Method.getTotalInternalMemorySize();

        long totalforphoneCard=Helper_Method.getTotalExternalMemorySize();
        long total=totalforphone+totalforphoneCard;

        long canuseforphone= Helper_Method.getAvailableInternalMemorySize();
        long canuseforphoneCard=Helper_Method.getAvailableExternalMemorySize();
        //单位是MB
        long canuse=canuseforphone+canuseforphoneCard;
        long used=total-canuse;

        String L_canuse="";
        // The threshold is 1000 but the divisor is 1024. For example, 1500 shows as "1.5G" and 900
        // shows as "900.0M". The decimal separator follows the default locale.
        if(canuse>=1000){
            L_canuse=String.format("%.1f", canuse/(float)1024)+"G";
        }else{
            L_canuse=String.format("%.1f", (float)canuse)+"M";
        }

        String L_used="";
        if(used>=1000){
            L_used=String.format("%.1f", used/(float)1024)+"G";
        }else{
            L_used=String.format("%.1f", (float)used)+"M";
        }


        tv_usedstore.setText(L_used);
        // tv_allstore shows the available space, canuse, not the total capacity.
        tv_allstore.setText(L_canuse);


    }

    // 创建带 parentid 参数的实例
    public static DownloadAlreadyFragment1 getInstance(String parentid) {
        // Passing parentid through the arguments Bundle keeps it when the system recreates the
        // fragment.
        DownloadAlreadyFragment1 fragmentOne = new DownloadAlreadyFragment1();
        Bundle bundle = new Bundle();
        bundle.putString("parentid", parentid);
        fragmentOne.setArguments(bundle);
        return fragmentOne;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.i(tag, "onCreateView");
        View  view=  inflater.inflate(R.layout.fragment_only_listview,container,false);
        // getArguments is null when the fragment was built with the plain constructor instead of
        // getInstance.
        if(getArguments()!=null){
            parentid = getArguments().getString("parentid");
        }

        Log.i(tag, "parentid:"+parentid);

        findIdAndNew(view);
        initView();

        return view;
    }

    public void setSideIconVisible(boolean visible) {
        // adapter is still null before onCreateView, so any call made that early is ignored.
        if (adapter != null) {
            if (visible)
                sideIconVisible();
            else
                sideIconGone();
        }
    }
    private void sideIconVisible() {
        // The delete bar and icons appear only when there is at least one download to select.
        if(lists.size()!=0){
            rl_bot.setVisibility(View.VISIBLE);
            adapter.setSideIconVisible(true);
        }

    }

    private void sideIconGone() {

        // Hiding needs no emptiness check, so the bar is always hidden here.
        rl_bot.setVisibility(View.GONE);
        adapter.setSideIconVisible(false);
    }
}

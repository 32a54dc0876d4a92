/*
 * Shows push messages read from a local SQLite helper in a RecyclerView wrapped in a header/footer
 * adapter. onCreateView calls initView, which finds the list and adds a divider, then initData,
 * which loads the stored messages and attaches the adapter, layout manager and listeners.
 * Scrolling to the end only shows a no-more-data toast, and a tap only records the tapped message
 * in a field.
 */
package com.zaldara.improvehexampoints.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.adapter.JpushMessageRecyclerViewAdapter;
import com.zaldara.improvehexampoints.tools.RecycleViewDivider;
import com.easefun.polyvsdk.adapter.AbsRecyclerViewAdapter;
import com.easefun.polyvsdk.adapter.EndlessRecyclerOnScrollListener;
import com.easefun.polyvsdk.adapter.HeaderViewRecyclerAdapter;
import com.example.jpushdemo.bean.JpushMessage;
import com.example.jpushdemo.database.MessageSQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class JpushMessageListFragment extends Fragment {
    private static final String tag = "MessageListFragment";
    private Context context;
    private Activity activity;

    private JpushMessage message;

    private RecyclerView lv_online;
    private List<JpushMessage> lists;
    private JpushMessageRecyclerViewAdapter lv_online_adapter;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private HeaderViewRecyclerAdapter mAdapter;
    private View loadMoreView;


    MessageSQLiteHelper messageSQLiteHelper = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(tag, "onCreateView");
        View thisview = inflater.inflate(R.layout.messagelistfragment, container, false);

        context = getContext();
        activity = getActivity();

        // initView must run first because initData attaches the adapter and listeners to the
        // RecyclerView found there.
        initView(thisview);
        initData();

        return thisview;
    }

    private void initView(View thisview) {
        lv_online = (RecyclerView) thisview.findViewById(R.id.lv_online);
        lv_online.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL));

    }

    private void initData() {

        messageSQLiteHelper = MessageSQLiteHelper.getInstance(context);
        lists = new ArrayList<>();
        // Runs before the adapter is created and replaces lists with the result of getAll, so the
        // adapter built next wraps that database list rather than the empty one created just
        // above.
        initMessageListData();
        lv_online_adapter = new JpushMessageRecyclerViewAdapter(activity, context, lv_online, lists);
        lv_online.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        lv_online.setLayoutManager(linearLayoutManager);

        // The wrapper is what the RecyclerView holds, so refresh calls go through mAdapter rather
        // than the inner adapter.
        mAdapter = new HeaderViewRecyclerAdapter(lv_online_adapter);

        lv_online.setAdapter(mAdapter);
        // 上滑监听，滑到最后时提示没有更多数据
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                Toast.makeText(context, "温馨提示：没有更多数据了！", Toast.LENGTH_SHORT).show();
            }
        };
        lv_online.addOnScrollListener(endlessRecyclerOnScrollListener);

        // item的点击事件
        lv_online_adapter.setOnItemClickListener(new AbsRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, AbsRecyclerViewAdapter.ClickableViewHolder holder) {
                // position indexes straight into lists; the message is only stored and nothing
                // else happens on tap.
                message = lists.get(position);
            }
        });
    }

    /**
     * Any exception is caught and only printed, so lists keeps whatever was assigned before the
     * failure.
     */
    private void initMessageListData() {
        try {
            lists = messageSQLiteHelper.getAll();
            Log.i(tag, "postRequest");
            loadMoreView.setVisibility(View.GONE);
            // A non-empty result refreshes the wrapped adapter; a null or empty result drops the
            // footer instead.
            if (lists != null && lists.size() != 0) {
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.removeFootView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows the signed-in user's message list from the server page by page, marks a message read when
 * tapped and opens it through an implicit intent. onCreateView calls initView (toolbar and list),
 * initData (adapter chain, footer, listeners and the first request) and setHandler (toolbar back
 * button) in that order. postRequest fetches page number page with rows items, appends them to
 * lists, which is the same list object the adapter displays, and stores the server's total in
 * requestCount. The scroll listener compares that total with page * rows to decide whether to
 * fetch another page, so page, requestCount and url are state shared by the callbacks.
 */
package com.zaldara.improvehexampoints.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.adapter.MessageRecyclerViewAdapter;
import com.zaldara.improvehexampoints.bean.JsonInfo;
import com.zaldara.improvehexampoints.bean.Mymessage;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.easefun.polyvsdk.adapter.AbsRecyclerViewAdapter;
import com.easefun.polyvsdk.adapter.EndlessRecyclerOnScrollListener;
import com.easefun.polyvsdk.adapter.HeaderViewRecyclerAdapter;
import com.example.jpushdemo.database.MessageSQLiteHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MessageListFragment extends Fragment {
    private static final String tag = "MessageListFragment";//根据逻辑判断写出相应的日志打印信息
    private Context context;
    private Activity activity;
    private Toolbar toolbar;

    private Mymessage message;//封装从服务器下载下来的消息列表数据

    private RecyclerView lv_online;//在布局中找到相应的控件
    private List<Mymessage> lists;// 从服务器返回来的消息列表数据抽取到的列表
    private MessageRecyclerViewAdapter lv_online_adapter;//消息列表的适配器
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private HeaderViewRecyclerAdapter mAdapter;
    private View loadMoreView;


    private String urlStart = "https://api.example/schoolApp/appMsgAction!findAppMsgListPage.action";//获取消息列表的下载网络链接
    /**
     * Rebuilt by both request methods just before each use, so it holds whichever URL was built
     * last.
     */
    private String url;//创建消息列表执行下载的url
    MessageSQLiteHelper messageSQLiteHelper = null;//用来建消息列表数据库

    /**
     * Only ever incremented, in onLoadMore just before each further request, and never reset.
     */
    private Integer page = 1;//请求消息列表的分页起始第一页
    private Integer rows = 10;//消息列表每一页有多少条目
    /**
     * Stays 0 until a successful list response arrives, so a scroll to the end before then only
     * shows the no-more-data toast.
     */
    private int requestCount = 0;//用来判断消息列表是否需要再次请求

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(tag, "onCreateView");
        View thisview = inflater.inflate(R.layout.messagelistfragment, container, false);

        context = getContext();//获取上下文
        activity = getActivity();//获取活动

        initView(thisview);//初始化视图
        initData();//初始化数据
        // setHandler uses the toolbar found in initView, so these three calls must keep this
        // order.
        setHandler();//设置消息处理

        return thisview;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View thisview) {

        toolbar = (Toolbar) thisview.findViewById(R.id.toolbar_title);//设置工具条
        // The cast requires the hosting activity to be an AppCompatActivity; any other activity
        // throws ClassCastException here.
        Helper_Method.initToolbar(toolbar, (AppCompatActivity) getActivity());
        lv_online = (RecyclerView) thisview.findViewById(R.id.lv_online);//设置布局
    }

    public void setHandler() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {//设置工具条的导航点击事件
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        finishActivity();
                    }
                }).start();
            }
        });
    }


    private void finishActivity() {//结束活动
        getActivity().finish();
    }

    private void initData() {//初始化数据

        messageSQLiteHelper = MessageSQLiteHelper.getInstance(context);//获取消息列表数据库管理对象
        lists = new ArrayList<>();//声明消息列表存放数据的列表
        // The response is handled in a callback after this method returns; it appends into lists,
        // the same object handed to the adapter on the next line, so no new list has to be passed
        // on.
        postRequest();//执行请求服务器消息列表数据的方法
        lv_online_adapter = new MessageRecyclerViewAdapter(activity, context, lv_online, lists);//生成消息列表数据的适配器
        lv_online.setHasFixedSize(true);//固定实行
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);//设置线性布局管理器
        lv_online.setLayoutManager(linearLayoutManager);//设置布局管理器
        mAdapter = new HeaderViewRecyclerAdapter(lv_online_adapter);//添加头部适配器生成主适配器
        lv_online.setAdapter(mAdapter);//设置总适配器
        // Must follow setAdapter because the footer is added to mAdapter; it stays hidden until
        // onLoadMore asks for another page.
        createLoadMoreView();//生成加载更多的视图
        // 上滑监听，每滑到最后一行，就要去请求网络获取新的数据添加到末尾，实现瀑布流不断增加新的item
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {//实现滚动事件监听
            @Override
            public void onLoadMore(int currentPage) {//实现加载更多
                // With requestCount 25 and rows 10, page 1 gives 25 > 10 so page 2 is requested,
                // then 25 > 20 requests page 3, then 25 > 30 fails and only the toast appears. The
                // currentPage argument is not used; page is the only counter.
                if (requestCount > (page * rows)) {
                    page++;//请求下一页
                    loadMoreView.setVisibility(View.VISIBLE);
                    postRequest();//执行请求数据
                } else {
                    Toast.makeText(context, "温馨提示：没有更多数据了！", Toast.LENGTH_SHORT).show();//没有更多数据
                }
            }
        };
        lv_online.addOnScrollListener(endlessRecyclerOnScrollListener);

        // item的点击事件
        lv_online_adapter.setOnItemClickListener(new AbsRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, AbsRecyclerViewAdapter.ClickableViewHolder holder) {
                // position indexes lists directly, matching the inner adapter's items.
                message = lists.get(position);
                // Only an unread message (status "0") is switched to "1" locally, reported to the
                // server and redrawn; the local change stays even if the update request fails.
                if (message.getStatus().equals("0")) {//未读状态
                    message.setStatus("1");//已读状态
                    postRequestUpdateMessageState(message.getMsgId(), message.getStatus());//更改消息列表数据的状态
                    if (mAdapter != null) {
                        mAdapter.notifyItemChanged(position);//如果适配器不为空，适配器通知数据发生改变
                    }
                }
                // The viewer is started by an action string, so an activity declaring that intent
                // filter must exist; msgId is sent as a String by concatenating it with an empty
                // string.
                Intent intent = new Intent("showwebviewactivity");
                intent.putExtra("msgId", "" + message.getMsgId());// 传递消息列表数据的消息id到intent
                intent.putExtra("title", message.getTitle());//传递消息列表数据的标题到intent
                getActivity().startActivity(intent);//实现新的活动
            }
        });
    }

    /**
     * 插入底部加载更多布局
     */
    private void createLoadMoreView() {
        loadMoreView = LayoutInflater.from(context).inflate(R.layout.polyv_bottom_loadmorelayout, lv_online, false);
        mAdapter.addFooterView(loadMoreView);
        loadMoreView.setVisibility(View.GONE);
    }

    /**
     * 发送post请求
     */
    private void postRequest() {//请求数据的处理
        try {
            Log.i(tag, "postRequest");
            // The token goes in the query string while page and rows go as form parameters; if
            // building it throws, the catch at the end only prints the error and nothing is
            // loaded.
            url = urlStart + "?token=" + Session.getInstance().getCurUser().getToken();//编写网络下载链接
            // Only the base URL is logged, without the token.
            Log.i(tag, "url:" + urlStart);
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("page", page.toString())
                    .addParams("rows", rows.toString())//增加请求参数
                    .build()
                    .connTimeOut(10000)//设置服务器连接时间
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Helper_Method.onError(getActivity(), call, e, id);//出现错误的处理
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // Responses that fail checkJson are dropped without changing the list,
                            // page or requestCount.
                            if (Helper_Method.checkJson(getActivity(), response)) {
                                JsonUitl jsonUitl = JsonUitl.getInstance();
                                JsonInfo<Mymessage> jsonInfo = jsonUitl.jsonToJsonInfo(response, Mymessage.class);//取得解析数据信息
                                if (jsonInfo.getSuccess() == 1) {// 请求成功
                                    Log.i(tag, "jsonInfo:" + jsonInfo.toString());
                                    requestCount = jsonInfo.getCount();
                                    // Hides the footer made visible by onLoadMore once the
                                    // requested page has arrived.
                                    loadMoreView.setVisibility(View.GONE);
                                    if (jsonInfo != null && jsonInfo.getObjectList() != null && jsonInfo.getObjectList().size() != 0) {
                                        // Fewer than rows items means this was the last page, so
                                        // the footer is removed; an empty page removes it as well.
                                        if (jsonInfo.getObjectList().size() < rows) {
                                            mAdapter.removeFootView();
                                        }
                                        // 添加数据并刷新
                                        lists.addAll(jsonInfo.getObjectList());
                                        // page * rows - rows - 1 is -1 on page 1 and 9 on page 2,
                                        // so only the first page triggers a full refresh and later
                                        // pages notify just the appended range. Example: page 2
                                        // returning 10 items gives a list size of 20, start 10 and
                                        // count 10.
                                        if (page * rows - rows - 1 > 0) {
                                            mAdapter.notifyItemRangeInserted(lists.size() - jsonInfo.getObjectList().size(), jsonInfo.getObjectList().size());
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        // Keeps the list at its top after the first page loads.
                                        if (page == 1) lv_online.smoothScrollToPosition(0);
                                    } else {
                                        mAdapter.removeFootView();
                                    }


                                } else {
                                    // 请求完成，但是错误
                                    Toast.makeText(context, jsonInfo.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送post请求
     */
    private void postRequestUpdateMessageState(Integer msgId, String msgState) {//请求数据的处理
        // Sends msgId and the new status to the update endpoint and overwrites the shared url
        // field, which postRequest rebuilds before its own use. The reply is not parsed; a
        // successful call is only logged.
        try {
            Log.i(tag, "postRequestUpdateMessageState");
            String updateUrl = "https://api.example/schoolApp/appMsgAction!updateAppMsgStatus.action";
            url = updateUrl + "?token=" + Session.getInstance().getCurUser().getToken();//编写网络下载链接
            Log.i(tag, "url:" + updateUrl);
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("msgId", msgId.toString())//增加请求参数
                    .addParams("status", msgState)//增加请求参数
                    .build()
                    .connTimeOut(10000)//设置服务器连接时间
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Helper_Method.onError(getActivity(), call, e, id);//请求出现问题的处理
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.i(tag, "消息状态已更新为已读！");//消息读取状态更改完毕
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows a two-column list of video items for the selected subject, loads further pages as the user
 * scrolls to the end, and opens a portrait player for a tapped item after playback permission is
 * granted. onCreateView runs initView, which builds the subject tabs, then initData, which sets up
 * the adapters, the footer, the scroll listener and the permission callback before sending the
 * first request. A subject tap resets the page and the shared list, refreshes the scroll listener
 * and calls postRequest, while reaching the end calls it again with the next page. A response is
 * applied only if no newer request has been sent, and its items are appended to lists, which the
 * inner adapter shows through HeaderViewRecyclerAdapter.
 */
package com.zaldara.improvehexampoints.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.adapter.CurriculumsDetailRecyclerViewAdapter;
import com.zaldara.improvehexampoints.bean.CurriculumsDetail;
import com.zaldara.improvehexampoints.bean.JsonInfo;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.Helper_String;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.easefun.polyvsdk.activity.PolyvPlayerActivity;
import com.easefun.polyvsdk.adapter.AbsRecyclerViewAdapter;
import com.easefun.polyvsdk.adapter.EndlessRecyclerOnScrollListener;
import com.easefun.polyvsdk.adapter.HeaderViewRecyclerAdapter;
import com.easefun.polyvsdk.permission.PolyvPermission;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class Fragment5 extends Fragment {

    private static final String tag = "Fragment5";
    private Context context;
    private Activity activity;
    private String url;
    /**
     * Kept as a field so subject taps can call refresh on it before requesting a new first page.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    private RecyclerView lv_online;
    //&*****  分学课程 科目  start *******/
    private final String[] subjectStrs = {"语文", "数学", "英语", "物理", "化学", "历史",
            "政治", "地理", "生物"};
    /**
     * Parallel to subjectStrs by index, so the id at position i belongs to the label at position
     * i; e.g. index 5 maps to "8".
     */
    private final String[] subjectStrsToId = {"1", "2", "3", "4", "5", "8", "7", "9", "6"};
    private LinearLayout linSubjects;

    //&******* 保利威视  *********/

    private String urlStart =
            "https://api.exam.example/schoolApp/" +
                    "classVideoInfo!findClassVideoInfoPage.action";

    /**
     * Sent unchanged as the videoType query value on every request.
     */
    private final Integer videoType = Helper_String.VEDIOTYPE3;


    private Integer page = 1;

    /**
     * Replaced in initData by the page size stored in Session; used both in the query and in the
     * page checks.
     */
    private Integer rows = 10;

    //科目Id，1:语文 2:数学 3:英语 4:物理 5:化学 6：生物 7:政治 8：历史 9:地理
    private String lastCourse = "1";
    private String course = "1";

    ///上次请求的总数
    private int requestCount = 0;
    private int requestNo = 0;//最近一次请求的序号，之前请求的应答不再加入列表

    private CurriculumsDetailRecyclerViewAdapter lv_online_adapter;
    /**
     * Wraps lv_online_adapter to add a footer view; every change notification goes through this
     * wrapper rather than the inner adapter.
     */
    private HeaderViewRecyclerAdapter mAdapter;
    private View loadMoreView;

    private List<CurriculumsDetail> lists;
    private CurriculumsDetail curriculumsDetail;

    private PolyvPermission polyvPermission = null;
    private List<TextView> subjectTvList;
    /**
     * These starting colors are replaced in initView from resources before any tab is built.
     */
    private int subjectDefault = Color.rgb(153, 153, 153);
    private int subjectClicked = Color.rgb(98, 170, 252);


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(tag,"onCreateView");
        /**实例化上下文布局*/
        View thisview = inflater.inflate(R.layout.fragment5, container, false);
        context = getContext();
        activity = getActivity();

        //视图初始化
        initView(thisview);

        initData();
        return thisview;
    }

    private void initView(View thisview) {

        // Must come before initSubjectView, because each tab takes its color when it is created.
        subjectDefault = getResources().getColor(R.color.know_subject_text_default);
        subjectClicked = getResources().getColor(R.color.white);

        //科目begin
        linSubjects = (LinearLayout) thisview.findViewById(R.id.lin_subjects);
        // The tab listeners use mAdapter and endlessRecyclerOnScrollListener, which are assigned
        // later in initData; a tap can only arrive after that has happened.
        initSubjectView();
        //科目end

        lv_online = (RecyclerView) thisview.findViewById(R.id.lv_online);
    }


    private void createLoadMoreView() {
        // Inflated with lv_online as parent but not attached; it is added to mAdapter as a footer
        // and stays hidden until a load-more starts.
        loadMoreView = LayoutInflater.from(context).inflate(R.layout.polyv_bottom_loadmorelayout, lv_online, false);
        mAdapter.addFooterView(loadMoreView);
        loadMoreView.setVisibility(View.GONE);
    }


    private void initData() {

        page = 1;//视图重建时从第一页重新加载
        // Page size comes from Session, so the value 10 set above applies only if initData has not
        // run.
        rows = Session.getInstance().getRows();
        lists = new ArrayList<CurriculumsDetail>();
        // The adapter is given the same list object as lists, so later clear and addAll calls
        // change what it shows.
        lv_online_adapter = new CurriculumsDetailRecyclerViewAdapter(activity,context, lv_online, lists);

        //为RecyclerView添加数据
        lv_online.setHasFixedSize(true);

        // 具体线性还是网格布局由LayoutManager确定，动画由ItemAnimator确定，item间距的Decoration
        final GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, 2);
        lv_online.setLayoutManager(mGridLayoutManager);

        //创建并设置RecyclerView适配器
        mAdapter = new HeaderViewRecyclerAdapter(lv_online_adapter);

        lv_online.setAdapter(mAdapter);

        //创建并添加底部加载更多视图
        createLoadMoreView();


        //滚动刷新监听
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mGridLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {

                // The check uses the page field, not currentPage; e.g. requestCount 25 with rows
                // 10 loads pages 2 and 3, then 25 > 30 fails and the no-more toast appears.
                if (requestCount > page * rows) {
                    page++;//页数加一，显示下一页数据
                    loadMoreView.setVisibility(View.VISIBLE);
                    postRequest();
                } else {
                    Toast.makeText(context, "温馨提示：没有更多数据了！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        //为RecyclerView添加监听
        lv_online.addOnScrollListener(endlessRecyclerOnScrollListener);

        //为RecyclerView设置点击事件回调
        lv_online_adapter.setOnItemClickListener(new AbsRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final AbsRecyclerViewAdapter.ClickableViewHolder holder) {
                // Stored in a field because the permission callback opens the player for it; it
                // must be set before applyPermission.
                curriculumsDetail = lists.get(position);

                Log.i(tag, "子视频详情如下:" + curriculumsDetail.toString());

                polyvPermission.applyPermission(activity, PolyvPermission.OperationType.playAndDownload);
            }
        });
        polyvPermission = new PolyvPermission();
        polyvPermission.setResponseCallback(new PolyvPermission.ResponseCallback() {
            @Override
            public void callback(@NonNull PolyvPermission.OperationType type) {
                // The player is opened in portrait mode for the item's polyvId, and the item is
                // also passed as the Parcelable "course".
                Intent intent = PolyvPlayerActivity.newIntent(
                        context,
                        PolyvPlayerActivity.PlayMode.portrait,
                        curriculumsDetail.getPolyvId()
                );
                Bundle bundle = new Bundle();
                bundle.putBoolean("isVlmsOnline", true);
                bundle.putParcelable("course",curriculumsDetail);
                intent.putExtras(bundle);
                //清空之前课程详情
                Session.getInstance().setCoursesDetail(null);
                Session.getInstance().setPlayingCurriculumsDetail(curriculumsDetail);
                context.startActivity(intent);

            }
        });

        postRequest();
    }

    private void initSubjectView() {
        //清楚分科目栏目
        linSubjects.removeAllViews();

        //添加分科目内容
        LinearLayout.LayoutParams paramsWeight = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        paramsWeight.weight = 1;
        paramsWeight.gravity = Gravity.CENTER;
        // Rebuilt on each call so clearSubjectTvState only touches the tabs currently in the row.
        subjectTvList = new ArrayList<TextView>();
        for (int i = 0; i < subjectStrs.length; i++) {
            String subject = subjectStrs[i];

            TextView tv = new TextView(getActivity());
            tv.setText(subject);
            tv.setTag(subjectStrsToId[i]);
            tv.setLayoutParams(paramsWeight);
            // Text size is the x30 dimension applied in pixels.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.x30));
            tv.setTextColor(subjectDefault);
            tv.setGravity(Gravity.CENTER);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tab is reset to the default color, then only the tapped one is
                    // highlighted.
                    clearSubjectTvState();
                    ((TextView) v).setTextColor(subjectClicked);
                    course = v.getTag().toString();
                    // There is no same-subject check here, so tapping the current subject reloads
                    // it from page 1.
                    page = 1;
                    lastCourse = course;
                    lists.clear();
                    mAdapter.notifyDataSetChanged();
                    endlessRecyclerOnScrollListener.refresh();
                    postRequest();
                }
            });
            // The first tab starts highlighted; its id "1" matches the default course.
            if(i==0){
                tv.setTextColor(subjectClicked);
            }
            subjectTvList.add(tv);
            linSubjects.addView(tv, paramsWeight);
        }
    }


    /**
     * 清除全部tv状态
     */
    private void clearSubjectTvState() {
        for (TextView tv:subjectTvList) {
            tv.setTextColor(subjectDefault);
        }
    }

    /**
     * 请求数据
     */
    private void postRequest() {

        try {
            Log.i(tag, "postRequest" );
            // Unlike the type-filtered course list, no class type flag is sent; the token is read
            // from Session on every request and placed last so the log line can cut it off.
            url = urlStart+"?"+
                    "videoType="+videoType+"&"+
                    "page="+page+"&"+
                    "rows="+rows+"&"+
                    "course="+course+"&"+
                    "token="+Session.getInstance().getToken();

            //日志中不输出token
            Log.i(tag,"url:"+url.substring(0, url.lastIndexOf("&token=")));

            // Numbered only after the URL is built, so a failure while building uses no number; an
            // older response is recognised when its no differs from requestNo.
            final int no = ++requestNo;
            OkHttpUtils.get().url(url).build().connTimeOut(10000).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Errors are only reported; the footer and the list are left as they were.
                    Helper_Method.onError(getActivity(), call, e, id);
                }
                @Override
                public void onResponse(String response, int id) {
                    if (no != requestNo) return;//已有更新的请求（切换了科目或翻页），丢弃此应答
                    // A response that fails checkJson is dropped without changing the list.
                    if (!Helper_Method.checkJson(getActivity(), response)) {
                        return;
                    }

                    JsonUitl jsonUitl = JsonUitl.getInstance();
                    JsonInfo<CurriculumsDetail> jsonInfo = jsonUitl.jsonToJsonInfo(
                            response, CurriculumsDetail.class);

                    if (jsonInfo.getSuccess() == 1) {
                        Log.i(tag,"jsonInfo:"+jsonInfo.toString());
                        // Total item count reported by the server, compared with page * rows in
                        // onLoadMore.
                        requestCount = jsonInfo.getCount();
                        // The loading footer is hidden as soon as an accepted response arrives.
                        loadMoreView.setVisibility(View.GONE);

                        if (jsonInfo != null && jsonInfo.getObjectList() != null &&
                                jsonInfo.getObjectList().size() != 0) {
                            //判断返回数据个数，如果小于请求个数，那么去掉footView
                            if (jsonInfo.getObjectList().size() < rows) {
                                mAdapter.removeFootView();
                            }

                            //课程id设为polyvId
                            List<CurriculumsDetail> onceLists = jsonInfo.getObjectList();
                            // Each item's polyvId is copied into its classVideoSpecialId before
                            // the items are added.
                            for (int i=0;i<onceLists.size();i++){
                                onceLists.get(i).setClassVideoSpecialId(
                                        onceLists.get(i).getPolyvId());
                            }

                            lists.addAll(onceLists);

                            // Chooses between inserting a range and a full refresh; with rows 10,
                            // page 1 gives 10 - 10 - 1 = -1 (full refresh), and page 2 gives 20 -
                            // 10 - 1 = 9 (range inserted starting at lists.size() -
                            // onceLists.size()).
                            if (page * rows - rows - 1 > 0) {
                                mAdapter.notifyItemRangeInserted(
                                        lists.size() - onceLists.size(),
                                        onceLists.size());
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                            //滚动到顶部
                            if (page == 1) {
                                lv_online.smoothScrollToPosition(0);
                            }
                        } else {
                            // An empty or missing item list also removes the footer.
                            mAdapter.removeFootView();
                        }
                    } else {
                        // Any success value other than 1 shows the server's message as a toast and
                        // leaves the list unchanged.
                        Toast.makeText(context,jsonInfo.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            // Exceptions while building or sending the request are only printed; no view state
            // changes.
            e.printStackTrace();
        }
    }
}

/*
 * Shows a two-column, paged grid of course videos and opens the video player for a tapped course.
 * The grid is filtered by one of nine subject labels and one of two tabs. onCreateView builds the
 * labels and tabs, then initData wires the adapter, footer, scroll listener and item clicks and
 * sends the first request. Every selection change empties the list, resets page to 1 and calls
 * postRequest, whose response appends one page of items. Scrolling near the end calls postRequest
 * for the next page. requestNo tags each request so only the latest response is applied, and the
 * static classVideoTypeFlag is rechecked whenever the fragment becomes visible.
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
import com.zaldara.improvehexampoints.adapter.CoursesDetailRecyclerViewAdapter;
import com.zaldara.improvehexampoints.bean.CoursesDetail;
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

public class Fragment2 extends Fragment implements View.OnClickListener {
    private static final String tag = "Fragment2";

    private Context context;
    private Activity activity;
    private CoursesDetail coursesDetail;
    private List<CoursesDetail> lists;

    private RecyclerView lv_online;
    private View loadMoreView;
    private HeaderViewRecyclerAdapter mAdapter;
    private CoursesDetailRecyclerViewAdapter lv_online_adapter;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    private LinearLayout linSubjects;
    private final String[] subjectStrs = {"语文", "数学", "英语", "物理", "化学", "历史", "政治", "地理", "生物"};
    /**
     * Parallel to subjectStrs: the label at index i is tagged with the id at index i, and that tag
     * is sent as the course parameter.
     */
    private final String[] subjectStrsToId = {"1", "2", "3", "4", "5","8","7","9","6"};

    private String urlStart = "https://www.baokao360.com/schoolApp/classVideoSpecial!findClassVideoSpecialPage.action";
    private String url;

    private final Integer videoType = Helper_String.VEDIOTYPE0;
    /**
     * Static, so its value is shared by every instance and survives view recreation;
     * setUserVisibleHint compares it with lastClassVideoTypeFlag to detect a change made while the
     * page was hidden.
     */
    public static Integer classVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG1;
    /**
     * Flag value of the list currently shown; a reload happens only when classVideoTypeFlag
     * differs from it.
     */
    private Integer lastClassVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG1;
    /**
     * 1-based page index; together with rows it gives the first list position of the newest page,
     * page * rows - rows.
     */
    private Integer page = 1;
    private Integer rows = 10;
    private String lastCourse = "1";
    private String course = "1";


    private TextView tvFirst, tvSecond;
    private int requestCount = 0;
    private int requestNo = 0;//最近一次请求的序号，之前请求的应答不再加入列表

    private PolyvPermission polyvPermission = null;

    /**
     * The subject colors are replaced from color resources in initView; the grade colors keep
     * these values.
     */
    private int subjectDefault = Color.rgb(0x99,0x99,0x99);
    private int subjectClicked = Color.rgb(0x62, 0xAA, 0xFC);
    private int gradeDefault = Color.rgb(0x62, 0xAA, 0xFC);
    private int gradeClicked = Color.WHITE;

    private List<TextView> subjectTvList;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(tag, "onCreateView");
        View thisview = inflater.inflate(R.layout.fragment2, container, false);
        context = getContext();
        activity = getActivity();
        // initView must run first, because initData reads tvFirst, tvSecond and lv_online.
        initView(thisview);
        initData();
        return thisview;
    }

    private void initView(View thisview) {
        subjectDefault = getResources().getColor(R.color.grey_background_default);
        subjectClicked = getResources().getColor(R.color.table_background_clicked);
        linSubjects = (LinearLayout) thisview.findViewById(R.id.lin_subjects);
        initSubjectView();

        tvFirst = (TextView) thisview.findViewById(R.id.tv_first);
        tvFirst.setBackgroundResource(R.color.grade_background_clicked);
        tvFirst.setTextColor(gradeClicked);
        tvFirst.setOnClickListener(this);
        tvSecond = (TextView) thisview.findViewById(R.id.tv_second);
        tvSecond.setOnClickListener(this);
        tvSecond.setTextColor(gradeDefault);
        lv_online = (RecyclerView) thisview.findViewById(R.id.lv_online);
    }

    //加载更多的Item
    private void createLoadMoreView() {
        // Inflated against lv_online without attaching, so the recycler's layout params apply; the
        // footer starts hidden and is shown only while a next page loads.
        loadMoreView = LayoutInflater.from(context).inflate(R.layout.polyv_bottom_loadmorelayout, lv_online, false);
        mAdapter.addFooterView(loadMoreView);
        loadMoreView.setVisibility(View.GONE);//去掉显示加载更多
    }

    private void initData() {
        // Resetting here matters because page is a field that outlives the view, and a recreated
        // view starts with an empty list.
        page = 1;//视图重建时从第一页重新加载
        // Page size comes from the session and is used both in the URL and in the paging
        // arithmetic.
        rows = Session.getInstance().getRows();
        lists = new ArrayList<>();
        lv_online_adapter = new CoursesDetailRecyclerViewAdapter(activity, context, polyvPermission,lv_online, lists);
        lv_online.setHasFixedSize(true);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, 2);
        lv_online.setLayoutManager(mGridLayoutManager);

        mAdapter = new HeaderViewRecyclerAdapter(lv_online_adapter);
        lv_online.setAdapter(mAdapter);
        createLoadMoreView();

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mGridLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // requestCount is the total reported by the server. Example with rows 10: after
                // page 2 and a total of 25, 25 > 20, so page 3 is requested. With a total of
                // exactly 20, the test fails and the toast says there is nothing more.
                if (requestCount > (page * rows)) {
                    page++;
                    loadMoreView.setVisibility(View.VISIBLE);
                    postRequest();
                } else {
                    Toast.makeText(Fragment2.this.context, "温馨提示：没有更多数据了！", Toast.LENGTH_SHORT).show();
                }
            }
        };

        lv_online.addOnScrollListener(endlessRecyclerOnScrollListener);
        lv_online_adapter.setOnItemClickListener(new AbsRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, AbsRecyclerViewAdapter.ClickableViewHolder holder) {
                // The tapped item is kept in a field because the permission callback runs later
                // and reads coursesDetail from there.
                coursesDetail = lists.get(position);
                Log.i(tag, "coursesDetail.ID:" + coursesDetail.getId());
                polyvPermission.applyPermission(activity, PolyvPermission.OperationType.playAndDownload);
            }
        });

        polyvPermission = new PolyvPermission();
        // Runs once the permission request is answered; the selected course is put in the session
        // and passed to the player as a parcelable under "course".
        polyvPermission.setResponseCallback(new PolyvPermission.ResponseCallback() {
            @Override
            public void callback(@NonNull PolyvPermission.OperationType operationType) {
                //跳转到播放页
                Session.getInstance().setCoursesDetail(coursesDetail);
                Intent intent = new Intent(activity, PolyvPlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isVlmsOnline", true);
                bundle.putParcelable("course", coursesDetail);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Sets the tab look from the static flag, so a recreated view shows the tab that the
        // request below will load.
        if (Fragment2.this.classVideoTypeFlag == Helper_String.CLASSVIDEOTYPEFLAG1) {
            tvFirst.setBackgroundResource(R.color.grade_background_clicked);
            tvFirst.setTextColor(gradeClicked);
            tvSecond.setBackgroundResource(R.drawable.textview_grade_selector);
            tvSecond.setTextColor(gradeDefault);


        } else {
            tvFirst.setBackgroundResource(R.drawable.textview_grade_selector);
            tvFirst.setTextColor(gradeDefault);
            tvSecond.setBackgroundResource(R.color.grade_background_clicked);
            tvSecond.setTextColor(gradeClicked);
        }
        postRequest();
    }

    private void initSubjectView() {
        // Clears any labels from an earlier build so recreating the view does not add a second
        // set.
        linSubjects.removeAllViews();
        LinearLayout.LayoutParams paramsWeight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paramsWeight.weight = 1;
        paramsWeight.gravity = Gravity.CENTER;
        subjectTvList=new ArrayList<>();
        for (int i = 0; i < subjectStrs.length; i++) {
            String subject = subjectStrs[i];
            TextView tv = new TextView(getActivity());
            tv.setText(subject);
            tv.setTag(subjectStrsToId[i]);
            tv.setLayoutParams(paramsWeight);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.x30));
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the list, then notifies the adapter before the new request, so the
                    // recycler holds no stale rows while the response is pending.
                    clearSubjectTvState();
                    ((TextView)v).setTextColor(subjectClicked);
                    course=v.getTag().toString();
                    page=1;
                    lastCourse=course;
                    lists.clear();
                    mAdapter.notifyDataSetChanged();
                    endlessRecyclerOnScrollListener.refresh();
                    postRequest();
                }
            });
            // The first label is highlighted at build time; its tag "1" matches the initial course
            // value.
            if (i==0){
                tv.setTextColor(subjectClicked);
            }
            subjectTvList.add(tv);
            linSubjects.addView(tv,paramsWeight);
        }
    }

    /**
     * Resets every label to the unselected color; the click handler then colors only the tapped
     * label.
     */
    private void clearSubjectTvState() {
        for (TextView tv:subjectTvList){
            tv.setTextColor(subjectDefault);
        }
    }

    /**
     * Highlights the label whose tag equals the current course and greys out all others.
     */
    private void freshSubjectTvState() {
        for (TextView tv:subjectTvList){
            tv.setTextColor(subjectDefault);
            if (tv.getTag().toString().equals(course)) {
                tv.setTextColor(subjectClicked);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab sets its own background and text color, and the other tab's, and writes the
        // shared static flag.
        switch (v.getId()) {
            case R.id.tv_first:

                tvFirst.setBackgroundResource(R.color.grade_background_clicked);
                tvFirst.setTextColor(gradeClicked);
                tvSecond.setBackgroundResource(R.drawable.textview_grade_selector);
                tvSecond.setTextColor(gradeDefault);
                classVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG1;
                break;
            case R.id.tv_second:

                tvFirst.setBackgroundResource(R.drawable.textview_grade_selector);
                tvFirst.setTextColor(gradeDefault);
                tvSecond.setBackgroundResource(R.color.grade_background_clicked);
                tvSecond.setTextColor(gradeClicked);
                classVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG2;
                break;
            default:
                break;
        }
        // Tapping the tab that is already selected leaves the flag equal to
        // lastClassVideoTypeFlag, so nothing is reloaded.
        if (lastClassVideoTypeFlag != classVideoTypeFlag) {
            page = 1;
            lists.clear();
            mAdapter.notifyDataSetChanged();
            lastClassVideoTypeFlag = classVideoTypeFlag;
            endlessRecyclerOnScrollListener.refresh();
            postRequest();
        }
    }

    /**
     * 判断用户对于该页面是否可见
     * 可见且视频类型已切换时，重新加载数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(tag, "setUserVisibleHint");
        if (isVisibleToUser) {
            // Reloads only when the static flag changed since this instance last loaded; when the
            // page merely becomes visible again, the list stays as it is.
            if (Fragment2.this.classVideoTypeFlag != Fragment2.this.lastClassVideoTypeFlag) {
                Fragment2.this.page = 1;
                // lists can still be null here when the hint arrives before onCreateView has run.
                if (Fragment2.this.lists==null) {
                    Fragment2.this.lists = new ArrayList<>();
                }else {
                    Fragment2.this.lists.clear();
                }
                // Updated before the view check, so a later onCreateView does not see a mismatch;
                // its initData loads with the current flag anyway.
                Fragment2.this.lastClassVideoTypeFlag = Fragment2.this.classVideoTypeFlag;
                // Without a view there is no adapter, tabs or scroll listener to update yet.
                if (getView() == null) return;//视图未创建或已销毁时由onCreateView加载
                mAdapter.notifyDataSetChanged();

                endlessRecyclerOnScrollListener.refresh();//添刷新

                if (Fragment2.this.classVideoTypeFlag == Helper_String.CLASSVIDEOTYPEFLAG1) {
                    tvFirst.setBackgroundResource(R.color.grade_background_clicked);
                    tvFirst.setTextColor(gradeClicked);
                    tvSecond.setBackgroundResource(R.drawable.textview_grade_selector);
                    tvSecond.setTextColor(gradeDefault);

                } else {
                    tvFirst.setBackgroundResource(R.drawable.textview_grade_selector);
                    tvFirst.setTextColor(gradeDefault);
                    tvSecond.setBackgroundResource(R.color.grade_background_clicked);
                    tvSecond.setTextColor(gradeClicked);
                }
                // Restores the label colors from course, and then also gives the first label the
                // selected color.
                if (subjectTvList!=null&&subjectTvList.size()>0) {
                    freshSubjectTvState();
                    subjectTvList.get(0).setTextColor(subjectClicked);
                }
                postRequest();
            }

        }
    }
    /*
       网络请求
     */
    private void postRequest() {
        try {
            Log.i(tag, "postRequest");
            // Example: a subject tap sends request 3 and a second tap sends request 4; when the
            // response to 3 arrives, 3 != 4, so it is dropped.
            final int no = ++requestNo;
            // The token is appended last, so the substring below always finds "&token=" and logs
            // everything before it.
            url = urlStart + "?videoType=" + videoType + "&classVideoTypeFlag=" + classVideoTypeFlag + "&page=" + page + "&rows=" + rows+"&course="+course+"&token="+Session.getInstance().getToken();
            // 日志中不输出token
            Log.i(tag, "url:" + url.substring(0, url.lastIndexOf("&token=")));
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .connTimeOut(10000L)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Errors are passed to the shared helper; page and the list are left
                            // as they were.
                            Helper_Method.onError(getActivity(),call,e,id);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (no != requestNo) return;//已有更新的请求（切换了科目或年级），丢弃此应答
                            // Continues only when the helper accepts the raw response; jsonInfo is
                            // then read and success must equal 1.
                            if (Helper_Method.checkJson(getActivity(), response)) {
                                JsonUitl jsonUitl = JsonUitl.getInstance();
                                JsonInfo<CoursesDetail> jsonInfo = jsonUitl.jsonToJsonInfo(response, CoursesDetail.class);
                                    if (jsonInfo.getSuccess() == 1) {
                                        Log.i(tag, "jsonInfo:" + jsonInfo.toString());
                                        // The stored total drives the next-page check in
                                        // onLoadMore.
                                        Fragment2.this.requestCount = jsonInfo.getCount();
                                        loadMoreView.setVisibility(View.GONE);
                                        if (jsonInfo != null && jsonInfo.getObjectList() != null && jsonInfo.getObjectList().size() != 0) {
                                            // Fewer than rows items means this was the last page,
                                            // so the footer is removed.
                                            if (jsonInfo.getObjectList().size() < rows) mAdapter.removeFootView();//去掉底部自动加载更多View；
                                            Fragment2.this.lists.addAll(jsonInfo.getObjectList());
                                            // The new items start at page * rows - rows. Example
                                            // with rows 10 and page 3: the test gives 19 > 0, so
                                            // 10 items are inserted from position 20. Page 1
                                            // starts at 0 and takes the full refresh.
                                            if (page * rows - rows - 1 > 0)
                                                mAdapter.notifyItemRangeInserted(page * rows - rows, jsonInfo.getObjectList().size());
                                            else
                                                mAdapter.notifyDataSetChanged();
                                            // Only a first page scrolls to the top, so appending
                                            // later pages keeps the scroll position.
                                            if (page == 1) lv_online.smoothScrollToPosition(0);
                                        } else {
                                            // An empty page also ends paging, so the footer is
                                            // removed.
                                            mAdapter.removeFootView();
                                        }
                                    } else {
                                        // When success is not 1, the server's message is shown and
                                        // the list is left unchanged.
                                        Toast.makeText(context, jsonInfo.getMessage(), Toast.LENGTH_SHORT).show();
                                    }


                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

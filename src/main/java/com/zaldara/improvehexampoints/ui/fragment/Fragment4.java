/*
 * Shows a two-column grid of course videos, filtered by one of nine subjects and one of three
 * grade tabs, and loaded page by page over HTTP. onCreateView runs initView, then initData, which
 * wires the list and fires the first request. A subject tap, a grade change, or becoming visible
 * with a changed grade flag each resets page to 1, clears lists and calls postRequest again.
 * postRequest builds its query from the shared fields page, rows, course and the static
 * classVideoTypeFlag, and its callback appends results to lists, which the wrapped adapter
 * displays. Tapping an item asks for playback permission and, once it is granted, opens the player
 * activity with that course.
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

/**
 * Acts as the click listener for the three grade tabs; each subject view gets its own anonymous
 * listener in initSubjectView.
 */
public class Fragment4 extends Fragment implements View.OnClickListener {
    private static final String tag = "Fragment4";
    private Activity activity;
    private Context context;
    private List<TextView> subjectTvList;
    /**
     * Parallel to subjectStrsToId: the label at index i is sent as course id subjectStrsToId[i],
     * so both arrays must keep the same length and order.
     */
    private final String[] subjectStrs = {"语文", "数学", "英语", "物理", "化学", "历史", "政治", "地理", "生物"};
    private final String[] subjectStrsToId = {"1", "2", "3", "4", "5", "8", "7", "9", "6"};

    private String urlStart = "https://exam-portal.example/schoolApp/classVideoSpecial!findClassVideoSpecialPage.action";
    private String url;

    private LinearLayout linSubjects;
    private TextView tvFirst;
    private TextView tvSecond;
    private TextView tvThird;
    private RecyclerView lv_online;
    private CoursesDetailRecyclerViewAdapter lv_online_adapter;
    private List<CoursesDetail> lists;

    private HeaderViewRecyclerAdapter mAdapter;

    private final Integer videoType = Helper_String.VEDIOTYPE1;
    /**
     * Public and static, so it outlives this instance and can be set from outside;
     * setUserVisibleHint compares it with lastClassVideoTypeFlag to detect such a change and
     * reload.
     */
    public static Integer classVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG3;
    /**
     * Grade flag of the data currently in lists; onClick and setUserVisibleHint update it only
     * when they start a reload.
     */
    private Integer lastClassVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG3;
    /**
     * One-based page number; postRequest sends it, onLoadMore increments it, and every filter
     * change resets it to 1.
     */
    private Integer page = 1;
    private Integer rows = 10;//每页显示个数
    private String lastCourse = "1";
    /**
     * Subject id sent with each request; it starts as the first subject's id, matching the label
     * initSubjectView highlights first.
     */
    private String course = "1";

    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;//滚动监听
    private View loadMoreView;//加载更多的view
    /**
     * Total item count from the last successful response, compared with page * rows to decide
     * whether another page exists.
     */
    private int requestCount = 0;
    private int requestNo = 0;//最近一次请求的序号，之前请求的应答不再加入列表
    /**
     * Item chosen by the last tap, held until the permission callback launches the player with it.
     */
    private CoursesDetail coursesDetail;
    private PolyvPermission polyvPermission = null;

    /**
     * The two subject colours are replaced by resource colours in initView; the two grade colours
     * are used as set here.
     */
    private int subjectDefault = Color.rgb(153, 153, 153);
    private int subjectClicked = Color.rgb(98, 170, 252);
    private int gradeDefault = Color.rgb(98, 170, 252);
    private int gradeClicked = Color.rgb(255, 255, 255);

    /**
     * initView must run before initData, because initData uses the RecyclerView and tabs that
     * initView looks up and then sends the first request.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i("Fragment4", "onCreateView");
        View thisview = inflater.inflate(R.layout.fragment4, container, false);
        context = getContext();
        activity = getActivity();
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
        tvFirst.setOnClickListener(this);
        tvSecond = (TextView) thisview.findViewById(R.id.tv_second);
        tvSecond.setOnClickListener(this);
        tvThird = (TextView) thisview.findViewById(R.id.tv_third);
        tvThird.setOnClickListener(this);
        tvFirst.setTextColor(gradeClicked);
        tvSecond.setTextColor(gradeDefault);
        tvThird.setTextColor(gradeDefault);
        // Picks the highlighted tab from the static flag, which may already differ from its
        // default; initData repeats this choice and also sets the text colours.
        if (classVideoTypeFlag == Helper_String.CLASSVIDEOTYPEFLAG3) {
            tvFirst.setBackgroundResource(R.color.grade_background_clicked);
            tvSecond.setBackgroundResource(R.drawable.textview_grade_selector);
            tvThird.setBackgroundResource(R.drawable.textview_grade_selector);
        } else if (classVideoTypeFlag == Helper_String.CLASSVIDEOTYPEFLAG4) {
            tvFirst.setBackgroundResource(R.drawable.textview_grade_selector);
            tvSecond.setBackgroundResource(R.color.grade_background_clicked);
            tvThird.setBackgroundResource(R.drawable.textview_grade_selector);
        } else {
            tvFirst.setBackgroundResource(R.drawable.textview_grade_selector);
            tvSecond.setBackgroundResource(R.drawable.textview_grade_selector);
            tvThird.setBackgroundResource(R.color.grade_background_clicked);
        }

        lv_online = (RecyclerView) thisview.findViewById(R.id.lv_online);
    }

    /**
     * Must run after mAdapter exists, since the footer is added to that wrapper; it stays hidden
     * until onLoadMore shows it.
     */
    private void createLoadMoreView() {
        loadMoreView = LayoutInflater.from(context).inflate(R.layout.polyv_bottom_loadmorelayout, lv_online, false);
        mAdapter.addFooterView(loadMoreView);
        loadMoreView.setVisibility(View.GONE);
    }

    private void initData() {
        page = 1;//视图重建时从第一页重新加载
        // Page size comes from the session and overrides the field default of 10.
        rows = Session.getInstance().getRows();

        lists = new ArrayList<CoursesDetail>();
        lv_online_adapter = new CoursesDetailRecyclerViewAdapter(activity, context, polyvPermission, lv_online, lists);

        lv_online.setHasFixedSize(true);//让Recycler保持固定的大小,这样会提高RecyclerView的性能
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this.context, 2);
        lv_online.setLayoutManager(mGridLayoutManager);

        // The wrapper adds footer support around the course adapter; all later notifications go
        // through mAdapter.
        mAdapter = new HeaderViewRecyclerAdapter(lv_online_adapter);
        lv_online.setAdapter(mAdapter);

        createLoadMoreView();

        // Example with 25 items in total and rows 10: at page 2, 25 > 20, so page 3 is requested;
        // at page 3, 25 > 30 fails and only the toast appears.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mGridLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                if (requestCount > page * rows) {
                    page++;
                    loadMoreView.setVisibility(View.VISIBLE);
                    postRequest();
                } else {
                    Toast.makeText(context, "温馨提示：没有更多数据了！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        lv_online.addOnScrollListener(endlessRecyclerOnScrollListener);
        lv_online_adapter.setOnItemClickListener(new AbsRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int postion, AbsRecyclerViewAdapter.ClickableViewHolder holder) {
                // polyvPermission is assigned further down in initData, before any tap can arrive,
                // so it is set when this runs.
                coursesDetail = lists.get(postion);
                //权限申请
                polyvPermission.applyPermission(activity, PolyvPermission.OperationType.playAndDownload);
            }
        });

        polyvPermission = new PolyvPermission();
        //设置响应回调
        polyvPermission.setResponseCallback(new PolyvPermission.ResponseCallback() {
            @Override
            public void callback(@NonNull PolyvPermission.OperationType type) {
                // The chosen course is stored in the session and also passed as a Parcelable
                // extra, with the isVlmsOnline flag, to the player activity.
                Session.getInstance().setCoursesDetail(coursesDetail);
                Intent intent = new Intent(activity, PolyvPlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isVlmsOnline", true);
                bundle.putParcelable("course", coursesDetail);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Sets both background and text colour for the current static grade flag; a value other
        // than 3, 4 or 5 keeps the colours from initView.
        switch (classVideoTypeFlag) {
            case 3:
                tvFirst.setBackgroundResource(R.color.grade_background_clicked);
                tvSecond.setBackgroundResource(R.drawable.textview_grade_selector);
                tvThird.setBackgroundResource(R.drawable.textview_grade_selector);

                tvFirst.setTextColor(gradeClicked);
                tvSecond.setTextColor(gradeDefault);
                tvThird.setTextColor(gradeDefault);
                break;
            case 4:
                tvFirst.setBackgroundResource(R.drawable.textview_grade_selector);
                tvSecond.setBackgroundResource(R.color.grade_background_clicked);
                tvThird.setBackgroundResource(R.drawable.textview_grade_selector);

                tvFirst.setTextColor(gradeDefault);
                tvSecond.setTextColor(gradeClicked);
                tvThird.setTextColor(gradeDefault);
                break;
            case 5:
                tvFirst.setBackgroundResource(R.drawable.textview_grade_selector);
                tvSecond.setBackgroundResource(R.drawable.textview_grade_selector);
                tvThird.setBackgroundResource(R.color.grade_background_clicked);

                tvFirst.setTextColor(gradeDefault);
                tvSecond.setTextColor(gradeDefault);
                tvThird.setTextColor(gradeClicked);
                break;
        }
        // First request, for page 1 with the current course and grade.
        postRequest();
    }

    /**
     * Builds one equally weighted, centred TextView per subject, tagged with its id; the first one
     * is highlighted to match the initial course.
     */
    private void initSubjectView() {
        linSubjects.removeAllViews();
        // One params object is shared by all nine views, and weight 1 gives each the same share of
        // the row.
        LinearLayout.LayoutParams paramsWeight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paramsWeight.weight = 1;
        paramsWeight.gravity = Gravity.CENTER;

        subjectTvList = new ArrayList<TextView>();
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
                    // Highlights the tapped subject, takes its tag as course and reloads from page
                    // 1, even when the same subject is tapped again.
                    clearSubjectTvState();
                    ((TextView) v).setTextColor(subjectClicked);
                    course = v.getTag().toString();

                    page = 1;
                    lastCourse = course;
                    lists.clear();
                    mAdapter.notifyDataSetChanged();
                    // Called after clearing the list so that the scroll listener starts over for
                    // the emptied list.
                    endlessRecyclerOnScrollListener.refresh();
                    postRequest();
                }
            });
            tv.setTextColor(subjectDefault);
            if (i == 0)
                tv.setTextColor(subjectClicked);
            subjectTvList.add(tv);
            linSubjects.addView(tv, paramsWeight);
        }
    }

    /**
     * Resets every subject to the default colour so that only the one tapped next stands out.
     */
    private void clearSubjectTvState() {
        for (TextView tv : subjectTvList) {
            tv.setTextColor(subjectDefault);
        }
    }

    /**
     * 功能描述：根据course值刷新状态<br/>
     */
    private void freshSubjectTvState() {
        // Compares each string tag with course; for example, course "8" highlights the sixth
        // label.
        for (TextView tv : subjectTvList) {
            tv.setTextColor(subjectDefault);
            //如果当前course和碎片存的course相同则变色
            if (tv.getTag().toString().equals(course)) {
                tv.setTextColor(subjectClicked);
            }
        }
    }

    /**
     * Only a change of grade reloads; tapping the tab that is already selected just repaints it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_first:
                tvFirst.setBackgroundResource(R.color.grade_background_clicked);
                tvSecond.setBackgroundResource(R.drawable.textview_grade_selector);
                tvThird.setBackgroundResource(R.drawable.textview_grade_selector);

                tvFirst.setTextColor(gradeClicked);
                tvSecond.setTextColor(gradeDefault);
                tvThird.setTextColor(gradeDefault);

                classVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG3;
                break;
            case R.id.tv_second:
                tvFirst.setBackgroundResource(R.drawable.textview_grade_selector);
                tvSecond.setBackgroundResource(R.color.grade_background_clicked);
                tvThird.setBackgroundResource(R.drawable.textview_grade_selector);

                tvFirst.setTextColor(gradeDefault);
                tvSecond.setTextColor(gradeClicked);
                tvThird.setTextColor(gradeDefault);

                classVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG4;
                break;
            case R.id.tv_third:
                tvFirst.setBackgroundResource(R.drawable.textview_grade_selector);
                tvSecond.setBackgroundResource(R.drawable.textview_grade_selector);
                tvThird.setBackgroundResource(R.color.grade_background_clicked);

                tvFirst.setTextColor(gradeDefault);
                tvSecond.setTextColor(gradeDefault);
                tvThird.setTextColor(gradeClicked);

                classVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG5;
                break;
        }
        //如果年级发生了变化，则要进行从第一页重新加载
        if (lastClassVideoTypeFlag != classVideoTypeFlag) {
            // Same reset as a subject change: page 1, empty list, recorded flag, refreshed scroll
            // listener, new request.
            page = 1;
            lists.clear();
            mAdapter.notifyDataSetChanged();
            lastClassVideoTypeFlag = classVideoTypeFlag;
            endlessRecyclerOnScrollListener.refresh();
            postRequest();
        }
    }

    /**
     * Can run before onCreateView, so the fields it touches are null-checked; it reloads only when
     * becoming visible with a grade flag that differs from the loaded one.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("Fragment4", "setUserVisibleHint");
        if (isVisibleToUser && classVideoTypeFlag != lastClassVideoTypeFlag) {
            page = 1;
            // lists is null if the view was never built, so it is created here.
            if (lists == null) {
                lists = new ArrayList<CoursesDetail>();
            } else
                lists.clear();
            lastClassVideoTypeFlag = classVideoTypeFlag;
            if (endlessRecyclerOnScrollListener != null)
                endlessRecyclerOnScrollListener.refresh();
            //根据course值刷新状态
            if (getView() != null && subjectTvList != null && subjectTvList.size() > 0) {//视图已销毁时由onCreateView重新加载
                // Repaints the subjects from course and the tabs from the flag, then requests page
                // 1.
                mAdapter.notifyDataSetChanged();
                freshSubjectTvState();
                subjectTvList.get(0).setTextColor(subjectClicked);
                switch (classVideoTypeFlag) {
                    case 3:
                        tvFirst.setBackgroundResource(R.color.grade_background_clicked);
                        tvSecond.setBackgroundResource(R.drawable.textview_grade_selector);
                        tvThird.setBackgroundResource(R.drawable.textview_grade_selector);

                        tvFirst.setTextColor(gradeClicked);
                        tvSecond.setTextColor(gradeDefault);
                        tvThird.setTextColor(gradeDefault);
                        break;
                    case 4:
                        tvFirst.setBackgroundResource(R.drawable.textview_grade_selector);
                        tvSecond.setBackgroundResource(R.color.grade_background_clicked);
                        tvThird.setBackgroundResource(R.drawable.textview_grade_selector);

                        tvFirst.setTextColor(gradeDefault);
                        tvSecond.setTextColor(gradeClicked);
                        tvThird.setTextColor(gradeDefault);
                        break;
                    case 5:
                        tvFirst.setBackgroundResource(R.drawable.textview_grade_selector);
                        tvSecond.setBackgroundResource(R.drawable.textview_grade_selector);
                        tvThird.setBackgroundResource(R.color.grade_background_clicked);

                        tvFirst.setTextColor(gradeDefault);
                        tvSecond.setTextColor(gradeDefault);
                        tvThird.setTextColor(gradeClicked);
                        break;
                }
                postRequest();
            }
        }
    }

    /**
     * 发送请求
     */
    private void postRequest() {
        // Any exception while building or sending the request is only printed, and the list stays
        // as it was.
        try {
            Log.i("Fragment4", "postRequest");
            // Each call takes a new sequence number; the callback keeps it in no and compares it
            // with requestNo.
            final int no = ++requestNo;
            // All filters travel as GET query parameters, e.g. page=2&rows=10&course=3; the token
            // is appended last so the log line below can cut it off at its last occurrence.
            url = urlStart
                    + "?videoType=" + videoType
                    + "&classVideoTypeFlag=" + classVideoTypeFlag
                    + "&page=" + page
                    + "&rows=" + rows
                    + "&course=" + course
                    + "&token=" + Session.getInstance().getToken();
            // 日志中不输出token
            Log.i("Fragment4", "url:" + url.substring(0, url.lastIndexOf("&token=")));

            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .connTimeOut(10000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Errors go to the shared helper without the sequence check.
                            Helper_Method.onError(getActivity(), call, e, id);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (no != requestNo) return;//已有更新的请求（切换了科目或年级），丢弃此应答
                            // checkJson decides whether the response is parsed; when it returns
                            // false, nothing here changes.
                            if (Helper_Method.checkJson(getActivity(), response)) {
                                JsonUitl jsonUitl = JsonUitl.getInstance();
                                JsonInfo<CoursesDetail> jsonInfo = jsonUitl.jsonToJsonInfo(response, CoursesDetail.class);
                                if (jsonInfo.getSuccess() == 1) {
                                    Log.i("Fragment4", "jsonInfo:" + jsonInfo.toString());
                                    // Storing the total lets onLoadMore decide whether another
                                    // page exists.
                                    requestCount = jsonInfo.getCount();
                                    loadMoreView.setVisibility(View.GONE);

                                    // An empty page removes the footer and leaves the list
                                    // unchanged.
                                    if (jsonInfo == null || jsonInfo.getObjectList() == null || jsonInfo.getObjectList().size() == 0) {
                                        mAdapter.removeFootView();
                                    } else {
                                        // A short page, e.g. 7 items when rows is 10, is the last
                                        // one, so the footer is removed.
                                        if (jsonInfo.getObjectList().size() < rows) {
                                            mAdapter.removeFootView();
                                        }
                                        lists.addAll(jsonInfo.getObjectList());

                                        // For page 2 with rows 10, 20 - 10 - 1 = 9 > 0, so only
                                        // the new items are notified, starting at position 10; for
                                        // page 1 the value is -1 and the whole set is refreshed.
                                        if (page * rows - rows - 1 > 0) {
                                            mAdapter.notifyItemRangeInserted(page * rows - rows, jsonInfo.getObjectList().size());
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        //第一页时滚动到顶部
                                        if (page == 1) {
                                            lv_online.smoothScrollToPosition(0);
                                        }
                                    }
                                } else {
                                    // On a failure status the server's message is shown and the
                                    // list is left untouched.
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

/*
 * Shows a paged grid of course items fetched over HTTP, filtered by a row of subject tabs and
 * three type tabs, and opens a player for a tapped item once playback permission is granted.
 * onCreateView calls initView to find and build the views, then initData to wire the adapter, the
 * permission callback and pull-to-refresh before sending the first request. Every filter change
 * resets page, empties the shared list and calls postRequest, which appends each accepted page to
 * the list behind the adapter. requestNo tags each request so a success response is used only if
 * no newer request has started, and requestCount with page and rows decides whether a pull loads
 * another page.
 */
package com.zaldara.improvehexampoints.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.adapter.CoursesDetailGridViewAdapter;
import com.zaldara.improvehexampoints.bean.CoursesDetail;
import com.zaldara.improvehexampoints.bean.JsonInfo;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.Helper_String;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.easefun.polyvsdk.activity.PolyvPlayerActivity;
import com.easefun.polyvsdk.permission.PolyvPermission;
import com.easefun.polyvsdk.view.PolyvSimpleSwipeRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class Fragment4Backup extends Fragment implements View.OnClickListener {

    private static final String tag = "Fragment4";
    private Context context;
    private Activity activity;
    /**
     * Holds the most recently built request URL, rebuilt on every postRequest call.
     */
    private String url;


    private GridView gv_hc;
    //&*****  分学课程 科目  start *******/
    private final String[] subjectStrs = {"语文", "数学", "英语", "物理", "化学", "历史", "政治", "地理", "生物"};
    /**
     * Parallel to subjectStrs by index, so a tab's id sits at the same position as its label; the
     * ids are not in array order, e.g. index 5 maps to "8".
     */
    private final String[] subjectStrsToId = {"1", "2", "3", "4", "5", "8", "7", "9", "6"};
    private LinearLayout linSubjects;

    private CoursesDetailGridViewAdapter adapter;
    private List<CoursesDetail> lists;
    private CoursesDetail coursesDetail;
    private TextView tv_empty;
    private PolyvSimpleSwipeRefreshLayout srl_bot;

    private TextView tv_reload;


    private TextView tvFirst,tvSecond,tvThird;


    //&******* 保利威视  *********/

    private String urlStart =
            "https://api.exam.example/schoolApp/" +
                    "classVideoSpecial!findClassVideoSpecialPage.action";

    /**
     * Sent unchanged as the videoType query value on every request.
     */
    private final Integer videoType = Helper_String.VEDIOTYPE1;

    /**
     * Flag of the list currently shown; onClick compares the newly chosen flag against it to
     * decide whether to reload.
     */
    private Integer lastClassVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG3;
    private Integer classVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG3;

    /**
     * One-based page number sent with each request; together with rows and requestCount it decides
     * whether more pages exist.
     */
    private Integer page = 1;

    private Integer rows = 10;

    //科目Id，1:语文 2:数学 3:英语 4:物理 5:化学 6：生物 7:政治 8：历史 9:地理
    private String lastCourse = "1";
    private String course = "1";
    /**
     * Filled from the current session user in initData and appended last to the URL, which lets
     * the log line cut it off.
     */
    private String token = "";

    ///上次请求的总数
    private int requestCount = 0;
    //最近一次请求的序号，之前请求的应答不再加入列表
    private int requestNo = 0;

    /**
     * Stays null until initData assigns it; the grid click listener reads it, and this works
     * because clicks can only arrive after initData has finished.
     */
    private PolyvPermission polyvPermission = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /**实例化上下文布局*/
        View thisview = inflater.inflate(R.layout.fragment4, container, false);
        // Cached so the network and permission callbacks can use them later.
        context = getContext();
        activity = getActivity();

        //视图初始化
        initView(thisview);

        // Must run after initView, because it uses gv_hc, srl_bot and the hint views found there.
        initData();
        return thisview;
    }

    private void initView(View thisview) {

        //科目begin
        linSubjects = (LinearLayout) thisview.findViewById(R.id.lin_subjects);
        initSubjectView();
        //科目end

        tvFirst = (TextView) thisview.findViewById(R.id.tv_first);
        tvFirst.setOnClickListener(this);

        tvSecond = (TextView) thisview.findViewById(R.id.tv_second);
        tvSecond.setOnClickListener(this);

        tvThird = (TextView) thisview.findViewById(R.id.tv_third);
        tvThird.setOnClickListener(this);


        tv_empty = (TextView) thisview.findViewById(R.id.tv_empty);
        tv_reload = (TextView) thisview.findViewById(R.id.tv_reload);

        gv_hc = (GridView) thisview.findViewById(R.id.gv_hc);
        srl_bot = (PolyvSimpleSwipeRefreshLayout) thisview.findViewById(R.id.srl_bot);

    }

    private void initData() {
        // Read once per view creation; later requests reuse this value.
        token = Session.getInstance().getCurUser().getToken();
        lists = new ArrayList<CoursesDetail>();
        // The adapter is given the same list object as lists, so lists.clear or addAll followed by
        // notifyDataSetChanged updates the grid.
        adapter = new CoursesDetailGridViewAdapter(context, lists);

        gv_hc.setAdapter(adapter);

        gv_hc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Stored in a field because the permission callback reads it later; it must be set
                // before applyPermission is called.
                coursesDetail = lists.get(position);
                //调起权限申请
                polyvPermission.applyPermission(activity, PolyvPermission.OperationType.playAndDownload);
            }
        });


        polyvPermission = new PolyvPermission();
        polyvPermission.setResponseCallback(new PolyvPermission.ResponseCallback() {
            @Override
            public void callback(@NonNull PolyvPermission.OperationType type) {
                //用户同意权限后,跳转到播放界面
                Intent intent = new Intent(activity, PolyvPlayerActivity.class);
                Bundle bundle = new Bundle();
                // The player receives the tapped item as the Parcelable "course" and isVlmsOnline
                // as true.
                bundle.putBoolean("isVlmsOnline", true);
                bundle.putParcelable("course", coursesDetail);
                intent.putExtras(bundle);

                startActivity(intent);
            }


        });

        srl_bot.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Pull-to-refresh stays off until a successful response turns it on; every failure path
        // turns it off again.
        srl_bot.setEnabled(false);

        srl_bot.setChildView(gv_hc);

        srl_bot.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //判断下拉刷新 页数
                if (requestCount > page * rows) {
                    page++;//页数加一，显示下一页数据
                    postRequest();
                } else {
                    // Nothing more to load, so the spinner is stopped and pulling is disabled
                    // until the next successful response.
                    tv_empty.setVisibility(View.GONE);
                    tv_reload.setVisibility(View.GONE);
                    srl_bot.setRefreshing(false);
                    srl_bot.setEnabled(false);
                    Toast.makeText(context, "温馨提示：没有更多数据了！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The first load uses the defaults: course "1", page 1 and the CLASSVIDEOTYPEFLAG3 filter.
        postRequest();
    }


    private void initSubjectView() {
        //清楚分科目栏目
        linSubjects.removeAllViews();

        //添加分科目内容
        LinearLayout.LayoutParams paramsWeight = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 on every tab splits the row's width equally among the tabs.
        paramsWeight.weight = 1;
        paramsWeight.gravity = Gravity.CENTER;
        for (int i = 0; i < subjectStrs.length; i++) {
            String subject = subjectStrs[i];

            TextView tv = new TextView(getActivity());
            tv.setText(subject);
            // The subject id is kept in the tag and read back in the click listener as the course
            // value.
            tv.setTag(subjectStrsToId[i]);
            tv.setLayoutParams(paramsWeight);
            tv.setTextSize(16);
            tv.setGravity(Gravity.CENTER);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    course = v.getTag().toString();
                    // Tapping the subject already shown does nothing; a different subject restarts
                    // from page 1 with an empty list.
                    if (!lastCourse.equals(course)) {
                        page = 1;
                        lastCourse = course;
                        lists.clear();
                        // Notifying before the request makes the old items disappear at once
                        // rather than when the response arrives.
                        adapter.notifyDataSetChanged();
                        postRequest();
                    }
                }
            });
            linSubjects.addView(tv, paramsWeight);
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each of the three tab views to its type flag; any other id leaves the flag
        // unchanged, so no reload follows.
        switch (v.getId()) {
            case R.id.tv_first:
                classVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG3;
                break;
            case R.id.tv_second:
                classVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG4;
                break;
            case R.id.tv_third:
                classVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG5;
                break;
            default:
                break;
        }
        // A changed type resets the subject to "1" and the page to 1, then reloads from an empty
        // list.
        if (lastClassVideoTypeFlag != classVideoTypeFlag) {
            page = 1;
            course = "1";
            lastCourse = course;
            lists.clear();
            adapter.notifyDataSetChanged();
            lastClassVideoTypeFlag = classVideoTypeFlag;
            postRequest();
        }
    }

    /**
     * 请求数据
     */
    private void postRequest() {

        try {
            // The pre-increment gives this request a new number that the callback captures; if
            // requests 1 and 2 are sent before 1 answers, response 1 sees no = 1 while requestNo =
            // 2 and is dropped.
            final int no = ++requestNo;
            // The token is appended last so the log line below can cut the URL at "&token=".
            url = urlStart+"?"+
                    "videoType="+videoType+"&"+
                    "classVideoTypeFlag="+classVideoTypeFlag+"&"+
                    "page="+page+"&"+
                    "rows="+rows+"&"+
                    "course="+course+"&"+
                    "token="+token;

            //日志中不输出token
            Log.i(tag,"url:"+url.substring(0, url.lastIndexOf("&token=")));

            // Connection timeout is 10000 ms; the callbacks update the views directly.
            OkHttpUtils.get().url(url).build().connTimeOut(10000).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                    // On failure the reload hint is shown instead of the empty hint, and the
                    // spinner is stopped with pulling disabled.
                    tv_empty.setVisibility(View.GONE);
                    tv_reload.setVisibility(View.VISIBLE);
                    srl_bot.setRefreshing(false);
                    srl_bot.setEnabled(false);
                    Helper_Method.onError(getActivity(), call, e, id);
                }
                @Override
                public void onResponse(String response, int id) {
                    //已有更新的请求（切换了科目或年级），丢弃此应答
                    if (no != requestNo) return;
                    // A response that fails checkJson leaves the same state as a network error.
                    if (!Helper_Method.checkJson(getActivity(), response)) {
                        tv_empty.setVisibility(View.GONE);
                        tv_reload.setVisibility(View.VISIBLE);
                        srl_bot.setRefreshing(false);
                        srl_bot.setEnabled(false);
                        return;
                    }

                    JsonUitl jsonUitl = JsonUitl.getInstance();
                    JsonInfo<CoursesDetail> jsonInfo = jsonUitl.jsonToJsonInfo(
                            response, CoursesDetail.class);

                    // A success value of 1 enables further pulls, records the server's total and
                    // appends this page to the list.
                    if (jsonInfo.getSuccess() == 1) {
                        tv_empty.setVisibility(View.GONE);
                        tv_reload.setVisibility(View.GONE);
                        srl_bot.setRefreshing(false);
                        srl_bot.setEnabled(true);
                        Log.i(tag,"jsonInfo:"+jsonInfo.toString());
                        // Total item count reported by the server, later compared with page * rows
                        // in onRefresh.
                        requestCount = jsonInfo.getCount();
                        lists.addAll(jsonInfo.getObjectList());
                        adapter.notifyDataSetChanged();
                        // The empty hint depends on the whole list, so it shows only when nothing
                        // at all has been loaded.
                        if (lists.size() == 0) {
                            tv_empty.setVisibility(View.VISIBLE);
                        } else {
                            tv_empty.setVisibility(View.GONE);
                        }
                    }else{
                        // Any other success value shows the server's message and the reload hint.
                        tv_empty.setVisibility(View.GONE);
                        tv_reload.setVisibility(View.VISIBLE);
                        srl_bot.setRefreshing(false);
                        srl_bot.setEnabled(false);
                        Toast.makeText(context,jsonInfo.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            // Catches exceptions raised while building or sending the request; both hints are
            // hidden, and the spinner state is left as it was.
            e.printStackTrace();
            tv_empty.setVisibility(View.GONE);
            tv_reload.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows a vertical list of knowledge points for one of nine subjects. First-level entries expand
 * or collapse their children in place, and second-level entries open a course list screen.
 * onCreateView builds the subject labels, then initData sets up the adapter and click handling and
 * loads the first subject. Tapping a label clears the list and calls postRequest, which fetches
 * that subject's whole list in one request; requestNo makes sure only the response to the latest
 * request fills the list.
 */
package com.zaldara.improvehexampoints.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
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
import com.zaldara.improvehexampoints.adapter.KnowLedgeRecyclerViewAdapter;
import com.zaldara.improvehexampoints.bean.knowledge.KnowLedgeJsonInfo;
import com.zaldara.improvehexampoints.bean.knowledge.Knowledge;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.zaldara.improvehexampoints.tools.RecycleViewDivider;
import com.zaldara.improvehexampoints.ui.CurriculumsDetailListActivity;
import com.easefun.polyvsdk.adapter.AbsRecyclerViewAdapter;
import com.easefun.polyvsdk.adapter.EndlessRecyclerOnScrollListener;
import com.easefun.polyvsdk.adapter.HeaderViewRecyclerAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class Fragment3 extends Fragment {
    private static final String tag = "Fragment3";

    private Context context;
    private Activity activity;
    private Knowledge knowledge;
    private List<Knowledge> lists;

    private RecyclerView lv_online;
    private HeaderViewRecyclerAdapter mAdapter;
    private KnowLedgeRecyclerViewAdapter lv_online_adapter;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    private LinearLayout linSubjects;
    private final String[] subjectStrs = {"语文", "数学", "英语", "物理", "化学", "历史", "政治", "地理", "生物"};
    /**
     * Parallel to subjectStrs: the label at index i carries the id at index i as its tag, and that
     * tag becomes the course parameter.
     */
    private final String[] subjectStrsToId = {"1", "2", "3", "4", "5","8","7","9","6"};

    private String urlStart = "https://www.baokao360.com/schoolApp/knowledge!findKnowledgeByCourse.action";
    private String url;

    private String lastCourse = "1";
    /**
     * Subject id sent with each request; it starts as "1", which matches the first label.
     */
    private String course = "1";


    private int requestCount = 0;
    private int requestNo = 0;//最近一次请求的序号，之前请求的应答不再加入列表


    private int subjectDefault = Color.rgb(0x99,0x99,0x99);
    private int subjectClicked = Color.rgb(0x62, 0xAA, 0xFC);
    private List<TextView> subjectTvList;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(tag, "onCreateView");
        View thisview = inflater.inflate(R.layout.fragment3, container, false);
        context = getContext();
        activity = getActivity();
        initView(thisview);

        initData();
        return thisview;
    }

    private void initView(View thisview) {
        // Selected labels use white text and the others use the default resource color; these
        // replace the rgb values the fields start with.
        subjectDefault = getResources().getColor(R.color.know_subject_text_default);
        subjectClicked = getResources().getColor(R.color.white);
        linSubjects = (LinearLayout) thisview.findViewById(R.id.lin_subjects);
        initSubjectView();



        lv_online = (RecyclerView) thisview.findViewById(R.id.lv_online);
        // The divider must be added only once per view, so it is set where the recycler is first
        // found.
        lv_online.addItemDecoration(new RecycleViewDivider(context,LinearLayoutManager.HORIZONTAL));
    }


    private void initData() {
        lists = new ArrayList<>();
        // The adapter is built over lists, which starts empty and is filled by postRequest.
        lv_online_adapter = new KnowLedgeRecyclerViewAdapter(activity, context, lv_online, lists);
        lv_online.setHasFixedSize(true);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        lv_online.setLayoutManager(mLinearLayoutManager);
        mAdapter = new HeaderViewRecyclerAdapter(lv_online_adapter);
        lv_online.setAdapter(mAdapter);
        // All items arrive in one response, so onLoadMore does nothing.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
            }
        };
        lv_online.addOnScrollListener(endlessRecyclerOnScrollListener);
        lv_online_adapter.setOnItemClickListener(new AbsRecyclerViewAdapter.OnItemClickListener() {
            /**
             * 可折叠列表
             * @param position
             * @param holder
             */
            @Override
            public void onItemClick(int position, AbsRecyclerViewAdapter.ClickableViewHolder holder) {
                // Positions count the rows as they are shown, including expanded children, so the
                // item is taken from the adapter and not from lists.
                knowledge = lv_online_adapter.getCurKnowledge(position);
                if (knowledge.getLevel() == 1){//一级标题，展开、折叠child
                    // Flips the expanded state. Expanding inserts the children right after the
                    // tapped row, at position + 1; collapsing removes those same children. A full
                    // refresh follows either way.
                    knowledge.setExpading(knowledge.isExpading()? false: true);
                    if (knowledge.isExpading()){
                      lv_online_adapter.addChildListAtPosition(position+1,knowledge.getChilds());
                    }else {
                       lv_online_adapter.removeChildList(knowledge.getChilds());
                    }
                    lv_online_adapter.notifyDataSetChanged();
                }else {//二级标题，跳转二级目录下的课程列表
                  // The second-level item's id and name are passed as the "secondKnowledgeId" and
                  // "title" extras.
                  Intent intent = new Intent(activity,CurriculumsDetailListActivity.class);
                  intent.putExtra("secondKnowledgeId",knowledge.getId());
                  intent.putExtra("title",knowledge.getKnowledgeName());
                    activity.startActivity(intent);
                }

            }
        });
       // Loads the default subject once the adapter and listeners are in place.
       postRequest();
    }

    private void initSubjectView() {
        // Removes labels from an earlier build so a recreated view does not add duplicates.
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
            // Every label starts grey; the first label is then turned to the selected color below.
            tv.setTextColor(subjectDefault);
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is cleared and the adapter notified before the new request, so the
                    // old subject's rows disappear at once. Any expanded children go with them.
                    clearSubjectTvState();
                    ((TextView)v).setTextColor(subjectClicked);
                    course=v.getTag().toString();
                    lastCourse=course;
                    lists.clear();
                    mAdapter.notifyDataSetChanged();
                    endlessRecyclerOnScrollListener.refresh();
                    postRequest();
                }
            });
            if (i==0){
                tv.setTextColor(subjectClicked);
            }
            subjectTvList.add(tv);
            linSubjects.addView(tv,paramsWeight);
        }
    }

    /**
     * Sets every label back to the unselected color before the tapped label is highlighted.
     */
    private void clearSubjectTvState() {
        for (TextView tv:subjectTvList){
            tv.setTextColor(subjectDefault);
        }
    }

    /*
       网络请求
     */
    private void postRequest() {
        try {
            Log.i(tag, "postRequest");
            // Each call takes a new number. A response is applied only if no later call has raised
            // requestNo since, so a slow reply for an earlier subject cannot fill the list.
            final int no = ++requestNo;
            // The token is placed last so the log line below can cut the URL at "&token=" and
            // leave the token out.
            url = urlStart + "?course=" + course +"&token="+Session.getInstance().getToken();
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
                            // Errors go to the shared helper; the list stays as it was.
                            Helper_Method.onError(getActivity(),call,e,id);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (no != requestNo) return;//已有更新的请求（切换了科目），丢弃此应答
                            // Only a response the helper accepts is parsed; success must then
                            // equal 1 for the list to change.
                            if (Helper_Method.checkJson(getActivity(), response)) {
                            Log.i(tag,"reponse:"+response);
                                JsonUitl jsonUitl = JsonUitl.getInstance();
                                KnowLedgeJsonInfo knowLedgeJsonInfo = jsonUitl.jsonToKnowLedgeJsonInfo(response);
                                    if (knowLedgeJsonInfo.getSuccess() == 1) {
                                        Log.i(tag, "jsonInfo:" + knowLedgeJsonInfo.toString());
                                        if (knowLedgeJsonInfo != null && knowLedgeJsonInfo.getObjectList() != null && knowLedgeJsonInfo.getObjectList().size() != 0) {
                                            // Appends to a list that the subject tap has already
                                            // emptied, then scrolls to the top.
                                            lists.addAll(knowLedgeJsonInfo.getObjectList());
                                           mAdapter.notifyDataSetChanged();
                                            lv_online.smoothScrollToPosition(0);
                                        } else {
                                            // With no items the footer is removed and the list is
                                            // redrawn empty.
                                            mAdapter.removeFootView();
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        // When success is not 1, the server's message is shown and
                                        // the list is left as is.
                                        Toast.makeText(context, knowLedgeJsonInfo.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

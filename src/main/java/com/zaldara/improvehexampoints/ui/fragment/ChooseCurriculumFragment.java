/*
 * Lists the sub-videos of the course held in Session and lets the user tick items, then queues the
 * ticked ones for download and opens the download screen. onCreateView inflates the layout once,
 * keeps it across view recreation and reads the user token. onActivityCreated then runs
 * findIdAndNew, initView and setHandler in that order. initView fetches the list only when Session
 * has a course, and it builds the adapter over the shared lists field, which each response refills
 * in place before notifying the adapter. Selection state lives in the adapter, keyed by
 * currentSelcetBitrate, and resetTv_allText enables the download button only while something is
 * selected.
 */
package com.zaldara.improvehexampoints.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.bean.CoursesDetail;
import com.zaldara.improvehexampoints.bean.CurriculumsDetail;
import com.zaldara.improvehexampoints.bean.JsonInfo;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.zaldara.improvehexampoints.ui.DownloadMainActivity;
import com.easefun.polyvsdk.adapter.PolyvCurriculumListViewAdapter;
import com.easefun.polyvsdk.util.PolyvVlmsHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ChooseCurriculumFragment extends Fragment implements View.OnClickListener {

    private static final String tag = ChooseCurriculumFragment.class.getName();
    private View view;
    private ListView lv_cur;
    private PolyvVlmsHelper vlmsHelper;
    private CheckBox cb_allornull;
    private TextView tv_all, tv_empty, tv_reload, tv_selbit;

    /**
     * Bitrate key passed to every adapter selection call. It is only assigned here, so all
     * selections use bitrate 3.
     */
    private int currentSelcetBitrate = 3;
    private PolyvCurriculumListViewAdapter adapter;

    /**
     * The adapter holds this same list object, so responses clear and refill it rather than
     * replacing it.
     */
    private List<CurriculumsDetail> lists;//子视频信息
    private Toolbar toolbar;
    private ProgressBar pb_loading;
    private CoursesDetail course;
    /**
     * Base address; getCurriculumDetail appends token and classVideoSpecialId as query parameters.
     */
    private String urlStart = "https://www.exam-portal.example/schoolApp/classVideoInfo!findBySpecialId.action";
    private String url;
    private Context context;
    /**
     * Stays empty until onCreateView reads the current user's token from Session.
     */
    private String token = "";
    private String classVideoSpecialId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is cached in the field and reused on later calls; onDestroyView
        // detaches it from its old parent so it can be attached again.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_tab_choose_cur, container, false);
        context = getContext();
        token = Session.getInstance().getCurUser().getToken();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only when initView found a course; returning to the fragment redraws
        // the rows with the adapter's current state.
        if (adapter != null) {//没有选中课程时不建适配器
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Order matters: initView uses lv_cur, lists and the other views set by findIdAndNew, and
        // setHandler uses toolbar.
        findIdAndNew();
        initView();
        setHandler();
    }

    private void findIdAndNew() {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_title);
        Helper_Method.initToolbar(toolbar, (AppCompatActivity) getActivity());

        lv_cur = (ListView) view.findViewById(R.id.lv_cur);
        cb_allornull = (CheckBox) view.findViewById(R.id.cb_allornull);
        tv_all = (TextView) view.findViewById(R.id.tv_all);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        tv_reload = (TextView) view.findViewById(R.id.tv_reload);
        tv_selbit = (TextView) view.findViewById(R.id.tv_selbit);
        // lists must exist before initView hands it to the adapter.
        lists = new ArrayList<>();
        vlmsHelper = new PolyvVlmsHelper();
    }

    /**
     * 获取详情
     */
    private void getCurriculumDetail() {
        try {
            classVideoSpecialId = course.getId();
            // For example, token "abc" and id "7" give urlStart followed by
            // "?token=abc&classVideoSpecialId=7".
            url = urlStart + "?token=" + token + "&classVideoSpecialId=" + classVideoSpecialId;
            pb_loading.setVisibility(View.VISIBLE);
            // The logged address leaves out the token and prints only the base and the id.
            Log.i(tag,"url:"+urlStart+"?classVideoSpecialId="+classVideoSpecialId);
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On failure the reload link appears, so the user can retry through
                            // onClick.
                            pb_loading.setVisibility(View.GONE);
                            tv_reload.setVisibility(View.VISIBLE);
                            Helper_Method.onError(getActivity(), call, e, id);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // checkJson gates all parsing; if it fails, the list is left unchanged
                            // but the spinner is still hidden below.
                            if (Helper_Method.checkJson(getActivity(), response)){
                                Log.i(tag,"response子视频列表信息："+response);
                                JsonUitl jsonUitl = JsonUitl.getInstance();
                                JsonInfo<CurriculumsDetail> jsonInfo = jsonUitl.jsonToJsonInfoNoCount(response, CurriculumsDetail.class);
                                // A success value of 1 means the server accepted the request.
                                // Otherwise its message is shown and the previous list stays.
                                if (jsonInfo.getSuccess() == 1) {
                                    Log.i(tag,"jsonInfo:"+jsonInfo.toString());
                                    // Clearing and then adding keeps the adapter's list reference;
                                    // a second fetch returning 4 items leaves exactly those 4.
                                    lists.clear();
                                    lists.addAll(jsonInfo.getObjectList());
                                    if (lists.size() == 0) {
                                        tv_empty.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_empty.setVisibility(View.GONE);
                                        // Selection is reset only when items arrived; an empty
                                        // result shows tv_empty instead.
                                        initSelectState();
                                    }
                                    // initView assigns adapter right after starting this request,
                                    // so it is set by the time the response is handled.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(context, jsonInfo.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Hides the spinner after every response, whether or not it parsed.
                            pb_loading.setVisibility(View.GONE);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        course = Session.getInstance().getCoursesDetail();
        if (course != null) {
            // The request starts before the adapter exists; the adapter reads lists, which stays
            // empty until the response fills it.
            getCurriculumDetail();
            adapter = new PolyvCurriculumListViewAdapter(lists, getContext());
            lv_cur.setAdapter(adapter);
            lv_cur.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap flips that row's selected state under the current bitrate, then the
                    // download button's enabled state is recomputed.
                    adapter.putSideIconStatus(currentSelcetBitrate, position, !adapter.getSideIconStatus(currentSelcetBitrate, position, true));
                    resetTv_allText();
                }
            });
            cb_allornull.setOnClickListener(this);
            tv_all.setOnClickListener(this);
            tv_reload.setOnClickListener(this);
        }
    }

    public void setHandler() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation finishes the host activity through finishActivity, called from a
                // new thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        finishActivity();
                    }
                }).start();
            }
        });

    }


    private void initSelectState() {
        if (lists.size() != 0) {
            // Clears every selection, then applies initSelect for the current bitrate, so a fresh
            // list starts from the adapter's initial selection instead of leftover ticks.
            adapter.cancelSideIconSelected();
            adapter.initSelect(currentSelcetBitrate);
            resetTv_allText();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached view lets onCreateView return the same instance later.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper created in findIdAndNew.
        vlmsHelper.destroy();
    }

    private void resetTv_allText() {
        // Called after each selection change, so the download button is enabled only while the
        // adapter reports a selection.
        if (adapter.isHasSelected(true)) {
            tv_all.setEnabled(true);
        } else {
            tv_all.setEnabled(false);
        }
    }

    private void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_allornull:
                // The checkbox state after the click decides the action: checked selects for the
                // current bitrate, and unchecked cancels all selections.
                if (cb_allornull.isChecked()) {
                    adapter.putCurBitSideIconSelected(currentSelcetBitrate);
                } else {
                    adapter.cancelSideIconSelected();
                }
                resetTv_allText();
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_all:

                // Selected items are handed to the adapter for download before the download screen
                // opens.
                adapter.downloadSelected();
                startActivity(new Intent(getContext(), DownloadMainActivity.class));
                break;
            case R.id.tv_reload:
                // Retry shows the spinner, hides the reload link and repeats the request for the
                // same course.
                pb_loading.setVisibility(View.VISIBLE);
                tv_reload.setVisibility(View.GONE);
                getCurriculumDetail();
                break;
            default:
                break;
        }
    }

}

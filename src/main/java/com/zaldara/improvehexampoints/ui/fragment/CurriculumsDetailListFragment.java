/*
 * Shows a paged list of course videos for one second-level knowledge point and opens the chosen
 * video in the Polyv player. onCreateView binds the views, then initData reads the knowledge id
 * and title from the host activity's intent, wires the RecyclerView to a footer-capable adapter
 * and fetches the first page through postRequest. Scrolling to the end calls postRequest again for
 * the next page while the server's total count exceeds what has been requested so far, and each
 * response is appended to the lists that back the adapter. A tap stores the row in
 * curriculumsDetail and asks PolyvPermission for playback rights, and the permission callback
 * launches the player with that row.
 */
package com.zaldara.improvehexampoints.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.adapter.KnowCurriculumsDetailRecyclerViewAdapter;
import com.zaldara.improvehexampoints.bean.CurriculumsDetail;
import com.zaldara.improvehexampoints.bean.JsonInfo;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.Helper_String;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.zaldara.improvehexampoints.tools.RecycleViewDivider;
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

public class CurriculumsDetailListFragment extends Fragment {
	private static final String tag = "CurriculumsDFragment";
	private Context context;
	private Activity activity;

	private Toolbar toolbar;
	private RecyclerView lv_online;
	private View loadMoreView;
	private KnowCurriculumsDetailRecyclerViewAdapter lv_online_adapter;
	private List<TextView> subjectTvList;
	private HeaderViewRecyclerAdapter mAdapter;
	private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

	/**
	 * The query parameters are built from these fields: page is 1-based, rows is the page size,
	 * and only onLoadMore advances page.
	 */
	private String urlStart="https://www.exam-service.example/schoolApp/classVideoInfo!findClassVideoInfoPageForKnow.action";
	private final Integer  videoType=Helper_String.VEDIOTYPE0;
	private Integer page=1;
	private Integer rows=10;
	/**
	 * These defaults for the id and the title survive only when the activity has no intent;
	 * otherwise initData replaces them with the intent extras.
	 */
	private int secondKnowledgeId=3094394;
	private String token="";
	private String url;
	private String title="语文-->字音";
	/**
	 * Holds the total row count from the last successful response, and onLoadMore compares it
	 * against page * rows.
	 */
	private int requestCount=0;
	/**
	 * The item click listener writes this field and the permission callback reads it, so the
	 * player opens the row tapped most recently.
	 */
	private CurriculumsDetail curriculumsDetail;
	private List<CurriculumsDetail> lists;
	private PolyvPermission polyvPermission = null;
	private TextView tv_title;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.i(tag, "onCreateView");
		final View view=inflater.inflate(R.layout.curriculumsdetaillistfragment, container, false);
		context=this.getContext();
		activity=getActivity();
	    // initView must run before initData, because initData writes to tv_title and configures
	    // lv_online, which initView looks up.
	    initView(view);
		initData();
		setHandler();
		return view;
	}

	private void finishActivity(){
		getActivity().finish();
	}
	public void setHandler() {
		// The navigation icon finishes the whole host activity instead of popping this fragment.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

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
	private void initView(View view) {
		toolbar = (Toolbar) view.findViewById(R.id.toolbar_title);
		Helper_Method.initToolbar(toolbar, (AppCompatActivity) getActivity());

		lv_online=(RecyclerView) view.findViewById(R.id.lv_online);
		lv_online.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL));
		tv_title= (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(title);
	}

	/**
	 * mAdapter must already exist when this runs. The footer starts hidden and is shown only while
	 * another page is being requested.
	 */
	private void createLoadMoreView() {
		loadMoreView = LayoutInflater.from(context).inflate(
				R.layout.polyv_bottom_loadmorelayout, lv_online, false);
		mAdapter.addFooterView(loadMoreView);
		loadMoreView.setVisibility(View.GONE);
	}

	private void initData(){
		Intent intent=getActivity().getIntent();
		if(intent!=null){
			// If the extras are absent, getIntExtra returns 0 and getStringExtra returns null, so
			// the request is sent with secondKnowledgeId=0.
			secondKnowledgeId=intent.getIntExtra("secondKnowledgeId",0);
			title=intent.getStringExtra("title");
			tv_title.setText(title);
		}
		// Requires a logged-in user in Session, since the token is read from the current user
		// without a null check.
		token= Session.getInstance().getCurUser().getToken();
		lists = new ArrayList<>();
		// The adapter shares this list, so postRequest appends to it and then notifies the
		// wrapping mAdapter rather than the inner adapter.
		lv_online_adapter = new KnowCurriculumsDetailRecyclerViewAdapter(activity,context,lv_online,lists);
		lv_online.setHasFixedSize(true);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		lv_online.setLayoutManager(linearLayoutManager);
		mAdapter=new HeaderViewRecyclerAdapter(lv_online_adapter);
		lv_online.setAdapter(mAdapter);

		// 初始化加载更多布局
		createLoadMoreView();
		// EndlessRecyclerOnScrollListener:加载更多监听器
		// 参数：(LinearLayoutManager)的实例对象
		endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
			@Override
			public void onLoadMore(int loadPage) {
				// 到达加载更多的条件时才有效
				if (requestCount > page * rows) {
					page++;
					loadMoreView.setVisibility(View.VISIBLE);
					postRequest();
				} else {
					Toast.makeText(context, "温馨提示：没有更多数据了！",Toast.LENGTH_SHORT).show();
				}
			}
		};
		lv_online.addOnScrollListener(endlessRecyclerOnScrollListener);
		lv_online_adapter.setOnItemClickListener(new AbsRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, AbsRecyclerViewAdapter.ClickableViewHolder holder) {
				// The position indexes lists directly, because lv_online_adapter is the inner
				// adapter without the footer.
				curriculumsDetail=lists.get(position);

 				// Playback does not start here. It starts only in the ResponseCallback below, once
 				// PolyvPermission grants the operation.
 				polyvPermission.applyPermission(activity, PolyvPermission.OperationType.playAndDownload);
			}
		});

		// It is safe to assign this after the click listener is registered, because the listener
		// reads the field only when a row is tapped.
		polyvPermission
				= new PolyvPermission();
		polyvPermission
				.setResponseCallback(new PolyvPermission.ResponseCallback() {
					@Override
					public void callback(@NonNull PolyvPermission.OperationType operationType) {
						Intent intent = PolyvPlayerActivity.newIntent(context, PolyvPlayerActivity.PlayMode.portrait, curriculumsDetail.getPolyvId());

						Bundle bundle=new Bundle();
						bundle.putBoolean("isVlmsOnline", true);
						bundle.putParcelable("course",curriculumsDetail);
						intent.putExtras(bundle);

						// Clearing coursesDetail leaves this curriculum as the only item Session
						// records as playing.
						Session.getInstance().setCoursesDetail(null);
						Session.getInstance().setPlayingCurriculumsDetail(curriculumsDetail);

						context.startActivity(intent);

					}
				});

		// Requests the first page, with page still 1.
		postRequest();

	}

	private void postRequest() {
		try {

			Log.i(tag, "postRequest");
			// The token is added only to the request URL. The logged URL below omits it.
			url=urlStart+"?videoType="+videoType+"&page="+page+"&rows="+rows+"&secondKnowledgeId="+secondKnowledgeId+"&token="+token;
			// token 不写入日志
			Log.i(tag, "url:"+urlStart+"?videoType="+videoType+"&page="+page+"&rows="+rows+"&secondKnowledgeId="+secondKnowledgeId);
			// Uses a 10-second connect timeout. Any exception thrown while building the request is
			// caught below and only printed.
			OkHttpUtils
					.get()
					.url(url)
					.build()
					.connTimeOut(10000)
					.execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e, int id) {
							Helper_Method.onError(getActivity(), call, e, id);
						}

						@Override
						public void onResponse(String response, int id) {
							// Only a response accepted by checkJson is parsed. Anything else
							// leaves the list and footer unchanged.
							if (Helper_Method.checkJson(getActivity(),
									response)) {
								JsonUitl jsonUitl = JsonUitl.getInstance();
								JsonInfo<CurriculumsDetail> jsonInfo = jsonUitl.jsonToJsonInfo(
										response, CurriculumsDetail.class);

								if (jsonInfo.getSuccess() == 1) {
									Log.i(tag, "jsonInfo:" + jsonInfo.toString());
									// The count is refreshed on every successful page, so later
									// onLoadMore checks use the latest total.
									requestCount=jsonInfo.getCount();
									if(requestCount==0){
										Toast.makeText(context, "抱歉，该分类下暂无数据！",
												Toast.LENGTH_SHORT).show();
									}
									// Hides the loading footer as soon as a successful response
									// arrives, whatever it contains.
									loadMoreView.setVisibility(View.GONE);
									if (jsonInfo == null || jsonInfo.getObjectList()==null || jsonInfo.getObjectList().size()==0) {
										mAdapter.removeFootView();//移除加载更多视图
									} else {
										// A page shorter than rows is taken as the last one, so
										// the footer is removed for good.
										if (jsonInfo.getObjectList().size() < rows){
											mAdapter.removeFootView();//移除加载更多视图
                                        }
										lists.addAll(jsonInfo.getObjectList());
										// On page 1, 10-10-1 = -1, so the whole list is refreshed.
										// On page 2, 20-10-1 = 9, so only the appended range is
										// announced.
										if(page*rows-rows-1>0){
											mAdapter.notifyItemRangeInserted(lists.size()-jsonInfo.getObjectList().size(), jsonInfo.getObjectList().size());
										}else{
											mAdapter.notifyDataSetChanged();
										}

										// After the first page loads, the list is scrolled back to
										// the top.
										if(page==1){
											lv_online.smoothScrollToPosition(0);
										}
									}

								}
								else{
									// When success is not 1, the server's message is shown and the
									// list is left unchanged.
									Toast.makeText(context, jsonInfo.getMessage(),Toast.LENGTH_SHORT).show();

								}


							}
						}

					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Home tab. On creation it asks the server for the newest message (page 1, one row) and opens a
 * PromptNewMessageDialog when that message's status is "0". Its view wires eight buttons to one
 * click handler. Three buttons open the personal, message and push-message screens. The other five
 * store a category value in the static classVideoTypeFlag of Fragment2 or Fragment4 and then
 * switch MainActivity to tab 1 or tab 3. The hosting activity must be a MainActivity.
 */
package com.zaldara.improvehexampoints.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.bean.JsonInfo;
import com.zaldara.improvehexampoints.bean.Mymessage;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.Helper_String;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.zaldara.improvehexampoints.ui.JpushMessageListActivity;
import com.zaldara.improvehexampoints.ui.MainActivity;
import com.zaldara.improvehexampoints.ui.MessageListActivity;
import com.zaldara.improvehexampoints.ui.PersonalActivity;
import com.zaldara.improvehexampoints.ui.dialog.PromptNewMessageDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 首页：个人中心、消息、推送消息入口，以及各课程分类（跳到同步课堂/高考备考对应的分类）
 */
public class Fragment1 extends Fragment implements View.OnClickListener {

    private static final String tag = "Fragment1";
    /**
     * Cached in onCreate for the click handler and the request callbacks, which can run after the
     * fragment has left its activity.
     */
    private Activity activity;

    private String urlStart = "https://api.example/schoolApp/appMsgAction!findAppMsgListPage.action";//获取消息列表

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Runs once per fragment creation rather than once per onCreateView, so a rebuilt view
        // does not ask again.
        postRequestNewMessage();//最新消息未读时提示
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(tag, "onCreateView");
        View thisview = inflater.inflate(R.layout.fragment1, container, false);
        // Every id must exist in the fragment1 layout; a missing one makes findViewById return
        // null and throws here.
        int[] ids = {R.id.btn_personal, R.id.btn_message, R.id.btn_jpushmessage, R.id.btn_classtype1,
                R.id.btn_classtype2, R.id.btn_classtype3, R.id.btn_classtype4, R.id.btn_classtype5};
        for (int id : ids) {
            thisview.findViewById(id).setOnClickListener(this);
        }
        return thisview;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_personal://个人中心
                startActivity(new Intent(activity, PersonalActivity.class));
                break;
            case R.id.btn_message://消息
                startActivity(new Intent(activity, MessageListActivity.class));
                break;
            case R.id.btn_jpushmessage://推送消息
                startActivity(new Intent(activity, JpushMessageListActivity.class));
                break;
            case R.id.btn_classtype1://同步课堂：知识点解析
                // The flag is written before the tab switch. The cast throws ClassCastException if
                // the host is not a MainActivity.
                Fragment2.classVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG1;
                ((MainActivity) activity).setCurrentTabItem(1);
                break;
            case R.id.btn_classtype2://同步课堂：核心技巧
                Fragment2.classVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG2;
                ((MainActivity) activity).setCurrentTabItem(1);
                break;
            case R.id.btn_classtype3://高考备考：思想方法
                // The last three buttons all go to tab 3 and differ only in the value stored in
                // Fragment4.
                Fragment4.classVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG3;
                ((MainActivity) activity).setCurrentTabItem(3);
                break;
            case R.id.btn_classtype4://高考备考：核心母题
                Fragment4.classVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG4;
                ((MainActivity) activity).setCurrentTabItem(3);
                break;
            case R.id.btn_classtype5://高考备考：全部
                Fragment4.classVideoTypeFlag = Helper_String.CLASSVIDEOTYPEFLAG5;
                ((MainActivity) activity).setCurrentTabItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * 请求最新的一条消息，未读时弹出新消息提示
     */
    private void postRequestNewMessage() {
        // Needs a logged-in user in Session. The token travels in the query string, while page and
        // rows go in the form body.
        String url = urlStart + "?token=" + Session.getInstance().getCurUser().getToken();
        // Only the base address is logged, so the token does not appear in the log.
        Log.i(tag, "url:" + urlStart);
        // page=1 with rows=1 asks for just the newest message; the connection timeout is 10 s.
        OkHttpUtils.post().url(url)
                .addParams("page", "1")
                .addParams("rows", "1")
                .build()
                .connTimeOut(10000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures go to the shared handler, which AccountJobsTest shows opening a
                        // NetConnectFailedDialog when the connection fails.
                        Helper_Method.onError(activity, call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // checkJson already shows the reason for a refused answer (a toast or a
                        // login-timeout dialog), so nothing more is done when it returns false.
                        if (Helper_Method.checkJson(activity, response)) {
                            JsonInfo<Mymessage> jsonInfo = JsonUitl.getInstance().jsonToJsonInfo(response, Mymessage.class);
                            // Only the first item is checked, and status "0" means unread. An
                            // empty list shows nothing, and a null status would throw.
                            if (jsonInfo.getObjectList().size() > 0
                                    && jsonInfo.getObjectList().get(0).getStatus().equals("0")) {
                                new PromptNewMessageDialog(activity, jsonInfo.getObjectList().get(0)).show();
                            }
                        }
                    }
                });
    }
}

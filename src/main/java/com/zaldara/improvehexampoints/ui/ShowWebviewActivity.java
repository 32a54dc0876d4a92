/*
 * WebView screen that shows a notification's details or any page passed to it. onCreate picks the
 * URL from the intent: a "msgId" extra builds a message-details URL with the Session token,
 * otherwise the "url" extra is used, and if that is null too, the site root is loaded. The "title"
 * extra is shown in the header each time onResume runs. The on-screen back button steps back
 * through WebView history, while the hardware back key always closes the screen.
 */
package com.zaldara.improvehexampoints.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;

/**
 * 通知详情WebView页面
 */
public class ShowWebviewActivity extends Activity {

    private WebView webView;
    private final static String tag = "ShowWebviewActivity"; // log tag
    private String msgId;

    private String title = "标题";
    private String url = "https://www.exam-portal.example/schoolApp/";
    private ImageButton imgRichpushBtnBack;
    private TextView tvRichpushTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(tag,"onCreate");
        setContentView(R.layout.jpush_webview_layout_local);

        Intent intent = getIntent();
        if (intent != null) {
            msgId = intent.getStringExtra("msgId");
            // msgId takes priority over a "url" extra. When it is present, a current user must
            // exist in Session for the token.
            if (msgId != null) {
                url = "https://www.exam-portal.example/schoolApp/appMsgAction!getMsgDetails.action?token="
                        +Session.getInstance().getCurUser().getToken()
                        +"&msgId="+msgId;

            }else {
                url = intent.getStringExtra("url");
                if (url == null) {
                    url = "https://www.exam-portal.example/schoolApp/" ;
                }

            }

            // When an intent exists, the "title" default is replaced by this extra, even if the
            // extra is missing.
            title = intent.getStringExtra("title");

        }

        // initView has to run first because it assigns webView, which loadUrl uses.
        initView();
        webView.loadUrl(url);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(tag,"title:"+title);
        Log.i(tag,"url:"+url);
        tvRichpushTitle.setText(title);
    }

    private void initView() {
        imgRichpushBtnBack = (ImageButton) findViewById(R.id.imgRichpushBtnBack);
        tvRichpushTitle = (TextView) findViewById(R.id.tvRichpushTitle);

        imgRichpushBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }else {
                    finish();
                }

            }
        });

        webView = (WebView) findViewById(R.id.fullWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load fetch the page fresh instead of using cached content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在当前WebView中打开链接
                view.loadUrl(url);
                // Loading the link in the same view and returning true keeps navigation inside
                // this WebView rather than handing it to an external browser.
                return true;
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes the screen even when the WebView has history, unlike the
        // on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
         finish();
        }

        return super.onKeyDown(keyCode, event);
        }
}

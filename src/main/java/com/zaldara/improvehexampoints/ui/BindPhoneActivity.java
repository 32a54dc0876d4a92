/*
 * Shows the bound phone number with its middle digits masked and offers a toolbar action to change
 * it. onCreate reads the "phone" extra, then initView, initData and setHandler run in that order,
 * because initData writes to the TextView that initView looks up and setHandler attaches to the
 * toolbar it binds. Choosing the change action opens ChangBindActivity with flag "1" and the same
 * number, and finishes this screen.
 */
package com.zaldara.improvehexampoints.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.tools.Helper_Method;

public class BindPhoneActivity extends AppCompatActivity {

    private Toolbar          toolbar;
    private TextView         txt_phone;
    /**
     * Number passed in by the caller; it is masked for display and handed on unchanged to the
     * change screen.
     */
    private String           phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);

        Intent in=getIntent();
        phone = in.getStringExtra("phone");

        //初始化控件及菜单
        initView();
        //初始化数据
        initData();
        //设置事件
        setHandler();
    }
    //初始化数据
    private void initData() {
        // Keeps the first three characters and everything from index 7 on, and puts four stars in
        // place of indexes 3 to 6, e.g. "12345678901" becomes "123" + "****" + "8901". The number
        // needs at least seven characters or substring throws.
        String changePhone=phone.substring(0,3)+"****"+phone.substring(7,phone.length());
        txt_phone.setText(changePhone);
    }
    //初始化监听器
    public void setHandler()
    {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId())
                {
                    case R.id.action_changeBind:
                        // The launch of the change screen and the finish of this one both happen
                        // inside the new thread's run method.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Intent in=new Intent(BindPhoneActivity.this,ChangBindActivity.class);
                                in.putExtra("flag","1");        //用于subtoolbar标题
                                in.putExtra("phone",phone);
                                startActivity(in);
                                finish();
                            }
                        }).start();
                        break;
                }
                return true;
            }
        });
    }
    //初始化控件及菜单
    public void initView()
    {
        toolbar=(Toolbar)findViewById(R.id.bindPhone_toolbar);
        setSupportActionBar(toolbar);
        Helper_Method.initToolbar(this);

        txt_phone=(TextView)findViewById(R.id.txt_phoneInBindPhone);
    }

    //创建菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //toolbar menu
        getMenuInflater().inflate(R.menu.changbindmenu, menu);
        //修改显示title
        menu.getItem(0).setTitle("更换");
        return true;
    }

    //物理键返回
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event (repeat count 0) finishes, so held-down repeats do not call
        // finish again; false is returned for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }
}

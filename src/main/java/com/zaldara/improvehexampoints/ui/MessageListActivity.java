/*
 * Shows a message list screen by inflating the messagelist layout and placing a
 * MessageListFragment in its fragment_curriculums container, so the fragment manager owns the list
 * content.
 */
package com.zaldara.improvehexampoints.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.ui.fragment.MessageListFragment;

public class MessageListActivity extends AppCompatActivity {
    private static final String tag = "MessageListActivity";
    private MessageListFragment messageListFragment;
    @Override
    //activity生命周期中最重要的一个回调，在这里加载activity总布局
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(tag , "onCreate");
        setContentView(R.layout.messagelist);
        //找到fragment的容器
        FragmentManager fm = getSupportFragmentManager();
        //获取fragment
        messageListFragment= (MessageListFragment) fm.findFragmentById(R.id.fragment_curriculums);
        // After a configuration change the fragment manager restores the earlier fragment. A new
        // one is added only when none is found, so the container never holds two.
        if (messageListFragment == null){
            messageListFragment = new MessageListFragment();
            //添加事务
            fm.beginTransaction().add(R.id.fragment_curriculums,messageListFragment).commit();
        }
    }
}

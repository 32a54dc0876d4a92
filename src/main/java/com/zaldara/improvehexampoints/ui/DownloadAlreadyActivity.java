/*
 * Shows the contents of one downloaded paper in a fragment, and lets the toolbar's menu item turn
 * an edit mode on and off. onCreate reads the parent id and title from the launching intent and
 * shows the title. It then adds a new DownloadAlreadyFragment1 built from the parent id, or, after
 * recreation, looks up the fragment the fragment manager restored. The edit state lives only in
 * the menu item's title: onCreateOptionsMenu sets it to "编辑", reversalEditMenu flips it, and
 * isEditState reads it back. Each flip is passed to the fragment through setSideIconVisible.
 */
package com.zaldara.improvehexampoints.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.ui.fragment.DownloadAlreadyFragment1;

public class DownloadAlreadyActivity extends AppCompatActivity{
    private static final String tag = "DownloadAlreadyActivity";
    private Toolbar toolbar;
    private MenuItem editItemMeun;
    private TextView tv_title;
    /**
     * Assigned in onCreate, either from a new instance or from the fragment manager's lookup. The
     * edit menu handler calls into it.
     */
    private DownloadAlreadyFragment1 downloadAlreadyFragment1 = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(tag,"onCreate");
        setContentView(R.layout.downloadalreadylist);
        toolbar = (Toolbar) findViewById(R.id.toolbar_download);
        Helper_Method.initToolbar(toolbar,this);
        //获取父试卷ID和试卷title
        String parentid = getIntent().getStringExtra("parentid");
        String title = getIntent().getStringExtra("title");
        Log.i(tag,"parentid:" + parentid + "\ntitle:" + title);
        //初始化界面信息
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(title);

        // Only a fresh start adds the fragment. After recreation the fragment manager restores the
        // earlier fragment into R.id.lin_fragment, so adding it again would stack a second copy.
        if(savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();

            downloadAlreadyFragment1 = DownloadAlreadyFragment1.getInstance(parentid);
            ft.add(R.id.lin_fragment, downloadAlreadyFragment1);
            ft.commit();
        }else{
            downloadAlreadyFragment1 = (DownloadAlreadyFragment1) getSupportFragmentManager().findFragmentById(R.id.lin_fragment);
        }
        // Listeners are attached last because setHandler uses the toolbar field found above.
        setHandler();
    }
    //响应Handler
    public void setHandler(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadAlreadyActivity.this.finish();
                    }
                }).start();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.action_edit:
                        boolean editState = reversalEditMenu();
                        // The flip returns true when entering edit mode, so the side icons show
                        // while editing and hide again on cancel.
                        downloadAlreadyFragment1.setSideIconVisible(editState);
                        break;
                }
                return true;
            }
        });
    }

    //设置menu的text为取消编辑时revert操作直接,返回当前是否是编辑状态
    private boolean reversalEditMenu(){
        boolean editState = false;
        // The title doubles as the state flag. "编辑" means not editing, so switching to "取消" enters
        // edit mode and yields true. Any other title switches back and yields false.
        if(editItemMeun.getTitle().equals("编辑")){
            editItemMeun.setTitle("取消");
            editState = true;
        }else{
            editItemMeun.setTitle("编辑");
        }

        return editState;
    }

    public boolean isEditState(){
        // A null item means onCreateOptionsMenu has not run yet, which counts as not editing.
        if(editItemMeun == null || editItemMeun.getTitle().equals("编辑")){
            return false;
        }
        return true;
    }

    //finish self
    private void finishActivity(){
        downloadAlreadyFragment1 = null;
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.downloadmenu, menu);
        // Only the first call captures menu.getItem(0) and sets its title. Later calls keep the
        // stored item and its current title state.
        if(editItemMeun == null){
            editItemMeun = menu.getItem(0);
            editItemMeun.setTitle("编辑");
        }
        return true;
    }
}

/*
 * Hosts the download screen: a storage summary, a link to the frequent-questions screen, and a
 * ViewPager of download fragments joined to tabs. onCreate runs findIdAndNew, initViews and
 * setHandler in that order, because each step uses fields set by the one before. Edit mode is held
 * only in the menu item's title. The edit action flips that title and forwards the new state to
 * whichever fragment the pager adapter reports as current, which must be a DownloadFragment1 or a
 * DownloadFragment2.
 */
package com.zaldara.improvehexampoints.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.adapter.DownloadMainFragmentPagerAdapter;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.ui.fragment.DownloadFragment1;
import com.zaldara.improvehexampoints.ui.fragment.DownloadFragment2;

public class DownloadMainActivity extends AppCompatActivity implements View.OnClickListener{
    private android.support.v7.widget.Toolbar toolbar;

    /* Item */
    private TextView tv_question, tv_usedstore, tv_allstore;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private DownloadMainFragmentPagerAdapter mainFragmentPagerAdapter;


    /**
     * Captured from the inflated menu. Its title is the only record of whether edit mode is on.
     */
    private MenuItem editItemMeun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_activity_main);

        findIdAndNew();

        initViews();

        setHandler();
    }

    //找到并实例化所有需要的成员变量
    private void findIdAndNew(){
        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar_download);
        Helper_Method.initToolbar(toolbar,this);
        //其他不需要放这里实例化
        tv_question = (TextView) findViewById(R.id.tv_question);
        tv_question.setOnClickListener(this);

        tv_usedstore = (TextView) findViewById(R.id.tv_usedstore);
        tv_allstore = (TextView) findViewById(R.id.tv_allstore);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
    }
    //初始化数据，获取内存信息
    private void initStoreInfo(){
        // The formatting below labels these sums as megabytes: values under 1000 get "M", larger
        // ones are divided by 1024 and get "G".
        long total = Helper_Method.getTotalExternalMemorySize() + Helper_Method.getTotalInternalMemorySize();
        long canuse = Helper_Method.getAvailableExternalMemorySize() + Helper_Method.getAvailableInternalMemorySize();
        // Used space is derived as total minus available across both storage areas.
        long used = total - canuse;
        String L_canuse = "",L_used = "";
        // The threshold is 1000, not 1024. For example, 2048 gives "2.0G", 1010 gives "1.0G"
        // (0.986 rounded), and 512 gives "512.0M".
        if(canuse >= 1000){
            L_canuse = String.format("%.1f", (float)canuse / 1024) + "G";
        }else{
            L_canuse = String.format("%.1f", (float)canuse) + "M";
        }

        if(used >= 1000){
            L_used = String.format("%.1f", (float)used / 1024) + "G";
        }else{
            L_used = String.format("%.1f", (float)used) + "M";
        }
        tv_usedstore.setText(L_used);
        // tv_allstore receives the available amount, not the total.
        tv_allstore.setText(L_canuse);
    }
    //初始化界面内容
    private void initViews() {
        //init store info
        initStoreInfo();

        //init viewpager
        FragmentManager fm = getSupportFragmentManager();
        // The adapter is built on the support fragment manager, and setHandler later asks it for
        // the current fragment.
        mainFragmentPagerAdapter = new DownloadMainFragmentPagerAdapter(fm);
        mViewPager.setAdapter(mainFragmentPagerAdapter);

        //init tablayout
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabTextColors(getResources().getColor(R.color.grey_background_default),
                getResources().getColor(R.color.table_background_clicked));

        // Opens on the second page (index 1). The bounds check in setCurrentTabItem ignores this
        // if the adapter has fewer than two pages.
        setCurrentTabItem(1);
    }
    //设置当前Tab页面
    public void setCurrentTabItem(int tabItemIndex) {
        // Indexes outside 0 to getCount()-1 are ignored rather than passed to the pager.
        if(tabItemIndex>=0 && tabItemIndex<mainFragmentPagerAdapter.getCount())
            mViewPager.setCurrentItem(tabItemIndex);
    }

    //finish self
    private void finishActivity(){
        this.finish();
    }

    //设置menu的text为取消编辑时revert操作直接,返回当前是否是编辑状态
    private boolean reversalEditMenu(){
        boolean editState = false;
        // Same title-as-state flip as the edit toggle: "编辑" becomes "取消" and returns true;
        // anything else returns to "编辑" and false.
        if(editItemMeun.getTitle().equals("编辑")){
            editItemMeun.setTitle("取消");
            editState = true;
        }else{
            editItemMeun.setTitle("编辑");
        }
        return editState;
    }
    //是否是编辑状态
    public boolean isEditState(){
        // A null item, before the menu is created, counts as not editing.
        if(editItemMeun == null || editItemMeun.getTitle().equals("编辑")){
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only tv_question registers this activity as its click listener, so this is the single
        // case handled.
        switch (v.getId()){
            case R.id.tv_question:
                Intent intent = new Intent(this,FrequentQuestionsActivity.class);
                startActivity(intent);
                break;
        }
    }

    //响应Handler
    public void setHandler(){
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
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_edit:
                        // When the adapter reports no current fragment, the title is left
                        // unflipped, so the menu and the fragment stay in step.
                        Fragment fragment = mainFragmentPagerAdapter.getCurrentFragment();
                        if(fragment != null){
                            boolean editState = reversalEditMenu();
                            // Any current fragment that is not a DownloadFragment1 is cast to
                            // DownloadFragment2. The adapter must serve only these two types, or
                            // this cast throws ClassCastException.
                            if(fragment instanceof DownloadFragment1){
                                DownloadFragment1 downloadFragment1 = (DownloadFragment1) fragment;
                                downloadFragment1.setSideIconVisible(editState);
                            }else{
                                DownloadFragment2 downloadFragment2 = (DownloadFragment2) fragment;
                                downloadFragment2.setSideIconVisible(editState);
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.downloadmenu, menu);
        // Only the first call stores menu.getItem(0) and sets its title. Later inflations leave
        // the stored item and its state untouched.
        if(editItemMeun == null) {
            editItemMeun = menu.getItem(0);
            editItemMeun.setTitle("编辑");
        }
        return true;
    }

}

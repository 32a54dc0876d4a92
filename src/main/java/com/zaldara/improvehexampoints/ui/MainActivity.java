/*
 * Hosts the main screen: a ViewPager fed by MainFragmentPagerAdapter, with a TabLayout tied to it.
 * Each tab shows a grey icon from mNormalTabImage and switches to the matching icon from
 * mSelectorTabImage while selected. Other code can change the page through setCurrentTabItem, and
 * Back opens an exit dialog instead of closing the screen.
 */
package com.zaldara.improvehexampoints.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.adapter.MainFragmentPagerAdapter;
import com.zaldara.improvehexampoints.ui.dialog.ExistApplicationDialog;

public class MainActivity extends AppCompatActivity{

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MainFragmentPagerAdapter mainFragmentPagerAdapter;
    /**
     * Entry i of each array is the icon for tab i, so both arrays need at least as many entries as
     * the adapter has pages.
     */
    private int  mNormalTabImage[] = new int[]{R.drawable.u386_grey,R.drawable.u372_grey,R.drawable.u368_grey,R.drawable.u370_grey,R.drawable.u374_grey};
    private int  mSelectorTabImage[] = new int[]{R.drawable.u386, R.drawable.u372, R.drawable.u368, R.drawable.u370, R.drawable.u374};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
    }

    //初始化页面
    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mainFragmentPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mainFragmentPagerAdapter);
        //设置适配器后获取tabLayout,这样设置标题后该标题将的直接显示到tab上，同时在下面设置图片时可以根据position获取到每个tab
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mTabLayout.setupWithViewPager(mViewPager);
        // The first color is for unselected tabs and the second for the selected one.
        mTabLayout.setTabTextColors(getResources().getColor(R.color.grey_background_default), getResources().getColor(R.color.table_background_clicked));

        // Every tab first gets its grey icon; tab 0 then has its icon swapped right after, because
        // it starts out selected.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).setIcon(mNormalTabImage[i]);
        }

        //设置第一个标识默认被选中
        mTabLayout.getTabAt(0).setIcon(mSelectorTabImage[0]);

        // Icons are swapped in onTabSelected and onTabUnselected by the tab's position, and the
        // selection handler also moves the pager itself.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mTabLayout.getTabAt(tab.getPosition()).setIcon(mSelectorTabImage[tab.getPosition()]);
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                mTabLayout.getTabAt(tab.getPosition()).setIcon(mNormalTabImage[tab.getPosition()]);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    //向外提供设置tabItem的方法
    public void setCurrentTabItem(int tabItemIndex){
        // Indexes out of range are ignored; with a page count of 5, index 5 or -1 does nothing.
        if (tabItemIndex>=0 && tabItemIndex<mainFragmentPagerAdapter.getCount()){
            mViewPager.setCurrentItem(tabItemIndex);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the activity is not finished here and
        // ExistApplicationDialog is shown instead. Every other key goes to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //弹出退出应用提示对话框
            ExistApplicationDialog currentDialog = new ExistApplicationDialog(MainActivity.this);
            currentDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

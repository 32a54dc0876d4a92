/*
 * Supplies the five pages of the main screen and their tab titles. getCount follows the title
 * array, getItem builds a new fragment for a page index, and getPageTitle reads the title at that
 * same index, so the array and the fragment choice must stay in step.
 */
package com.zaldara.improvehexampoints.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zaldara.improvehexampoints.ui.fragment.Fragment1;
import com.zaldara.improvehexampoints.ui.fragment.Fragment2;
import com.zaldara.improvehexampoints.ui.fragment.Fragment3;
import com.zaldara.improvehexampoints.ui.fragment.Fragment4;
import com.zaldara.improvehexampoints.ui.fragment.Fragment5;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
    // 首页标题
    private String[] mTitles = new String[]{"首页", "同步课堂", "知识点", "高考备考", "精品微课"};

    public MainFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Index 0 and any index outside 1 to 4 give Fragment1; the framework calls this only when
        // it holds no fragment for that page yet.
        return  position == 1 ? new Fragment2() :  position == 2 ? new Fragment3() :
                position == 3 ? new Fragment4() :  position == 4 ? new Fragment5(): new Fragment1();
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}

/*
 * Supplies the two pages of the download screen, titled 已缓存 and 正在缓存. They are backed by one
 * DownloadFragment1 and one DownloadFragment2 created in the constructor. getItem returns the
 * stored fragment for a position, and instantiateItem swaps in the fragment the pager actually
 * attaches. getCurrentFragment looks up the page at the static curPosition.
 */
package com.zaldara.improvehexampoints.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zaldara.improvehexampoints.ui.fragment.DownloadFragment1;
import com.zaldara.improvehexampoints.ui.fragment.DownloadFragment2;

import java.util.ArrayList;
import java.util.List;

public class DownloadMainFragmentPagerAdapter extends FragmentPagerAdapter {
	private String[] mTitles = {"已缓存","正在缓存"};
    private List<Fragment> fragList = null;
    /**
     * Static, so it is shared by all instances and outlives this adapter; it starts at 1, the
     * second page. getCurrentFragment returns null when it is 2 or more.
     */
    public static int curPosition = 1;//缓存中
	public DownloadMainFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		fragList = new ArrayList<Fragment>();
        DownloadFragment1 f1 = new DownloadFragment1();
        DownloadFragment2 f2 = new DownloadFragment2();
        fragList.add(f1);
        fragList.add(f2);
    }
	@Override
	public Fragment getItem(int position) {
		// Every position other than 1 maps to the first page. The fallback new fragments are used
		// only when fragList is short, which the constructor prevents.
		if(position==1){
			return fragList != null && fragList.size()>1 ? fragList.get(1):new DownloadFragment2();
		}else{
			return fragList != null && fragList.size()>0 ? fragList.get(0):new DownloadFragment1();
		}
	}
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// After a recreation the fragment manager restores its own pages without getItem; keep the
		// fragment actually shown, so getCurrentFragment returns it.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragList.set(position, fragment);
		return fragment;
	}
	public Fragment getCurrentFragment(){
		return fragList != null && fragList.size()>curPosition ? fragList.get(curPosition):null;
	}
	@Override
	public int getCount() {
		// The page count comes from the titles, so fragList must keep the same two entries, or the
		// set call in instantiateItem would go out of range.
		return mTitles.length;
	}
	@Override
    public CharSequence getPageTitle(int position) {        
        return mTitles[position];
    }
	
}

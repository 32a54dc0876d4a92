/*
 * Shows a school picker as a ViewPager whose pages are vertical lists, and setData builds a single
 * page of schools. Each page's list is an AddressAdapter over the item list at that page's index.
 * Picking an item replaces the page's tab text with the chosen name, refreshes the pager and
 * passes the item's code and name to the OnSchoolChooseListener. That listener must be set before
 * the user picks, since the click handler calls it directly. The tab list sets the page count and
 * the item list holds one list per page, so the two must stay in step.
 */
package com.zaldara.improvehexampoints.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.bean.AddressItem;
import com.zaldara.improvehexampoints.bean.School;

import java.util.ArrayList;

/**
 * 学校的ViewPagerAdpter
 */

public class SchoolViewPagerAdpter extends PagerAdapter {
    private ArrayList<String> tabList;
    private ArrayList<ArrayList<AddressItem>> itemList;
    private Context context;
    private OnSchoolChooseListener listener;
    private ViewPager mViewPager;
    private ArrayList<School> schools;
    /**
     * Throws when viewPager is null, because getItemPosition reads its current item; the fields
     * are assigned before the check.
     */
    public SchoolViewPagerAdpter(Context context, ViewPager viewPager) {
        this.context = context;
        this.tabList = new ArrayList<>();
        this.itemList = new ArrayList<>();
        this.mViewPager = viewPager;
        if (viewPager == null){
            throw new IllegalArgumentException("viewPager is null , please check");
        }
    }

    /**
     * Null input keeps the current tabs and their pages.
     */
    public void setData(ArrayList<School> schools) {
        if (schools!=null){
            itemList.clear();
            this.schools=schools;
            // Each school becomes one AddressItem of its name and id, in list order; an empty list
            // gives a page with no items.
            ArrayList<AddressItem> schoolItem = new ArrayList<>();
            for (School school : schools) {
                AddressItem item = new AddressItem(school.getSchoolName(),school.getId());
                schoolItem.add(item);
            }
            itemList.add(schoolItem);
            // Both lists are reset to one entry, so after setData there is exactly one page,
            // titled with the prompt text.
            tabList.clear();
            tabList.add("请选择");
            // Makes the pager call getItemPosition for the pages it already holds.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return tabList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent and added to the container below; the position tag lets
        // getItemPosition identify this page later.
        View view = View.inflate(context, R.layout.vp_item_address, null);
        view.setTag(position);
        RecyclerView rvAddress = (RecyclerView) view.findViewById(R.id.rv_address);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAddress.setLayoutManager(layoutManager);
        // Items come from the list at the page's own index, so itemList needs an entry for every
        // tab.
        AddressAdapter addressAdapter = new AddressAdapter(context, itemList.get(position));
        rvAddress.setAdapter(addressAdapter);
        addressAdapter.setOnItemClikListener(new AddressAdapter.OnItemClikListener() {
            @Override
            public void onItemClick(String itemCode, String itemName, int addressPos) {
                // position is final so the handler updates the page it was created for.
                replaceStr(position, itemName);
                notifyDataSetChanged();
                listener.onChoose(itemCode, itemName);
            }
        });
        container.addView(view);
        return view;
    }


    private void replaceStr(int position, String itemName) {
        // Removes the tab at position and appends the new name at the end; with the single tab
        // setData makes, this replaces it in place.
        tabList.remove(position);
        tabList.add(itemName);
    }

    public void setOnSchoolChooseListener(OnSchoolChooseListener listener) {
        this.listener = listener;
    }

    public interface OnSchoolChooseListener {
        void onChoose(String code, String address);
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        int position = (int) view.getTag();

        // Pages after the current one are dropped and rebuilt on refresh, and the others are kept;
        // for example, with current item 0, a page tagged 1 returns POSITION_NONE.
        if (position > mViewPager.getCurrentItem())
            return POSITION_NONE;
        else
            return POSITION_UNCHANGED;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        String itemName = tabList.get(0).toString();
        return itemName;
    }
}

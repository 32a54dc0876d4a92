/*
 * Pager with a single page of provinces. setData turns Province objects into AddressItem rows and
 * resets the only tab to a placeholder title. instantiateItem builds a RecyclerView with an
 * AddressAdapter for that page. Tapping a province puts its name in the tab title and notifies the
 * OnAddressChooseListener. tabList and itemList hold one entry per page in the same order, and
 * getCount reads tabList.
 */
package com.zaldara.improvehexampoints.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.bean.AddressItem;
import com.zaldara.improvehexampoints.bean.Province;

import java.util.ArrayList;

/**
 * 生源所在地（省）的ViewPagerAdpter，只有一页省份列表
 */
public class StudentOrigionViewPagerAdpter extends PagerAdapter {
    private ArrayList<String> tabList;
    private ArrayList<ArrayList<AddressItem>> itemList;
    private Activity context;
    private OnAddressChooseListener listener;
    private ViewPager mViewPager;

    public StudentOrigionViewPagerAdpter(Activity context, ViewPager viewPager) {
        this.context = context;
        this.tabList = new ArrayList<>();
        this.itemList = new ArrayList<>();
        this.mViewPager = viewPager;
        // The fields are assigned before this check, but a null pager still fails here rather than
        // later in getItemPosition, which reads its current item.
        if (viewPager == null) {
            throw new IllegalArgumentException("viewPager is null , please check");
        }
    }

    public void setData(ArrayList<Province> provinces) {
        // A null list leaves the current data untouched. An empty list still yields one page, with
        // no rows.
        if (provinces != null) {
            itemList.clear();
            ArrayList<AddressItem> provinceItem = new ArrayList<>();
            for (Province province : provinces) {
                AddressItem item = new AddressItem(province.getProvinceName(), province.getProvinceCode());
                provinceItem.add(item);
            }
            // Both lists are refilled together so that index 0 of each describes the same page.
            itemList.add(provinceItem);
            tabList.clear();
            tabList.add("请选择");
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
        View view = View.inflate(context, R.layout.vp_item_address, null);
        // Stores the page position so getItemPosition can recover it.
        view.setTag(position);
        RecyclerView rvAddress = (RecyclerView) view.findViewById(R.id.rv_address);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAddress.setLayoutManager(layoutManager);
        AddressAdapter addressAdapter = new AddressAdapter(context, itemList.get(position));
        rvAddress.setAdapter(addressAdapter);
        addressAdapter.setOnItemClikListener(new AddressAdapter.OnItemClikListener() {
            @Override
            public void onItemClick(String itemCode, String itemName, int addressPos) {
                //选中的省份名称替换选项卡标题
                tabList.set(position, itemName);
                // Uses the page index captured when the page was built. After the notify,
                // getPageTitle returns the province name.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onChoose(itemCode, itemName);
                }
            }
        });
        container.addView(view);
        return view;
    }

    public void setOnAddressChooseListener(OnAddressChooseListener listener) {
        this.listener = listener;
    }

    public interface OnAddressChooseListener {
        void onChoose(String code, String name);
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        int position = (int) view.getTag();
        // Pages after the one currently shown report POSITION_NONE and are rebuilt on the next
        // notify, while earlier pages keep their views. With one page at index 0 and current item
        // 0, the province page is always kept.
        return (position > mViewPager.getCurrentItem()) ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabList.get(position);
    }
}

/*
 * Runs a three-level province, city and district picker as ViewPager pages, each a vertical
 * RecyclerView list. tabList and itemList grow together: entry i of tabList maps page i's title to
 * its picked code, and entry i of itemList holds that page's choices. setData seeds page 0. A pick
 * on page 0 or 1 renames that tab, drops deeper pages if the pick changed, and fetches the next
 * level over HTTP; dealDataAndScroll then appends a page and scrolls to it. A pick on page 2, or
 * an empty result, reports every name and code to the listener.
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
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.bean.AddressItem;
import com.zaldara.improvehexampoints.bean.Areas;
import com.zaldara.improvehexampoints.bean.City;
import com.zaldara.improvehexampoints.bean.JsonInfo;
import com.zaldara.improvehexampoints.bean.Province;
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.tools.JsonUitl;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 *	省~市，地址选择列表ViewPager多级联动适配器
 *  根据请求接口不同，进行动态添加选项卡和数据，以及CODE值，自动关联逆向滚动选项
 *
 */

public class AddressViewPagerAdapter extends PagerAdapter{

    private Activity context;
    /**
     * One single-entry map per page. The key is the tab title ("请选择" until something is picked,
     * then the picked name) and the value is the picked code.
     */
    private ArrayList<Map<String , String>>tabList;
    /**
     * Choices for each page, kept the same length and order as tabList; instantiateItem reads the
     * list at its own position.
     */
    private ArrayList<ArrayList<AddressItem>>itemList;
    private ArrayList<Province> provinces;
    private ViewPager mViewPager;
    /**
     * Set on each click and read by the HTTP callback when the response arrives, not at click
     * time; it decides whether a new page is appended.
     */
    private boolean isChange = false;
    /**
     * -1 means nothing is picked at that level yet. Comparing a new pick with these tells whether
     * deeper pages must be rebuilt.
     */
    private int pPosition = -1; //省 索引
    private int cPosition = -1; //市 索引
    private int rPosition = -1; //区/县 索引

    public AddressViewPagerAdapter(Activity context, ViewPager viewPager) {
        super();
        this.context = context;
        tabList = new ArrayList<>();
        itemList = new ArrayList<>();
        mViewPager = viewPager;
        // Checked only after the fields are assigned; a null pager still fails construction with
        // this exception.
        if(viewPager == null){
            throw new IllegalArgumentException("viewPager is null , please check");
        }
    }

    /**
     * Seeds page 0 with the provinces, while null leaves the adapter unchanged. It expects an
     * empty adapter, because the province page is appended rather than placed at index 0.
     */
    public void setData(ArrayList<Province> provinces){
        if (null != provinces){
            this.provinces = provinces;

            //找出省份信息
            ArrayList<AddressItem> provinceItem = new ArrayList<>();
            for (Province province : provinces){
                AddressItem item = new AddressItem(province.getProvinceName(),province.getProvinceCode());
                provinceItem.add(item);
            }
            itemList.add(provinceItem);
            Map<String , String> map = new HashMap<>();
            // An unchosen page carries the title "请选择" and an empty code.
            map.put("请选择" , "");
            tabList.add(map);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return tabList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, since instantiateItem returns the inflated View itself.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, final int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public View instantiateItem(ViewGroup container , final int position) {
        View view = View.inflate(context, R.layout.vp_item_address , null);
        // The page index is stored on the view so getItemPosition can later tell which level it
        // shows.
        view.setTag(position);
        RecyclerView rvAddress = (RecyclerView) view.findViewById(R.id.rv_address);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAddress.setLayoutManager(layoutManager);
        final AddressAdapter addressAdapter = new AddressAdapter(context , itemList.get(position));
        rvAddress.setAdapter(addressAdapter);
        // recyclerView条目点击事件（注意位置索引值）
        addressAdapter.setOnItemClikListener(new AddressAdapter.OnItemClikListener() {
            @Override
            public void onItemClick(String itemCode , final String itemName , int addressPos) {
                //获取子条目的编码和名称后，进行处理
                replaceStr(position,itemName,itemCode);
                isChange = false;
                switch (position){
                    case 0:
                        //条目选择
                        if (addressPos != pPosition){
                            truncateList(position + 1);
                            isChange = true;
                            cPosition = -1;
                            rPosition = -1;
                        }
                        pPosition = addressPos;
                        // Session must hold a current user here, because getCurUser() is
                        // dereferenced without a check.
                        final String url = "https://www.app-host.example/schoolApp/province!findCity.action" +
                                "?provinceCode=" + itemCode +
                                "&token=" + Session.getInstance().getCurUser().getToken();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a body accepted by checkJson is parsed into City objects
                                // and mapped to AddressItems, with page position + 1 as the
                                // target.
                                OkHttpUtils.post().url(url).build().execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Helper_Method.onError(context, call, e, id);
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        if(Helper_Method.checkJson(context,response)){
                                            JsonUitl jsonUitl = JsonUitl.getInstance();
                                            JsonInfo<City> jsonInfo = jsonUitl.jsonToJsonInfoNoCount(response,City.class);
                                            ArrayList<City> citys = new ArrayList<>();
                                            citys.addAll(jsonInfo.getObjectList());
                                            ArrayList<AddressItem> cityItem = new ArrayList<>();
                                            for (City city : citys){
                                                AddressItem item = new AddressItem(city.getCityName(),city.getCityCode());
                                                cityItem.add(item);
                                            }
                                            // Page 1 is appended only if isChange is still true
                                            // when the response runs.
                                            dealDataAndScroll(isChange,cityItem,position + 1);
                                        }
                                    }
                                });
                            }
                        }).start();
                        break;
                    case 1:
                        //条目选择
                        if (addressPos != cPosition){
                            truncateList(position + 1);
                            isChange = true;
                            rPosition = -1;
                        }
                        cPosition = addressPos;
                        final String areasUrl = "https://www.app-host.example/schoolApp/province!findAreas.action" +
                                "?cityCode=" + itemCode +
                                "&token=" + Session.getInstance().getCurUser().getToken();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                OkHttpUtils.post().url(areasUrl).build().execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Helper_Method.onError(context, call, e, id);
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        if(Helper_Method.checkJson(context,response)) {
                                            JsonUitl jsonUitl = JsonUitl.getInstance();
                                            JsonInfo<Areas> jsonInfo = jsonUitl.jsonToJsonInfoNoCount(response,Areas.class);
                                            ArrayList<Areas> areas = new ArrayList<>();
                                            areas.addAll(jsonInfo.getObjectList());
                                            ArrayList<AddressItem> areaItem = new ArrayList<>();
                                            for (Areas area : areas){
                                                AddressItem item = new AddressItem(area.getAreasName(),area.getAreasCode());
                                                areaItem.add(item);
                                            }
                                            dealDataAndScroll(isChange,areaItem,position + 1);
                                        }
                                    }
                                });
                            }
                        }).start();
                        break;
                    case 2:
                        //区/县为最后一级，以空列表结束选择
                        ArrayList<AddressItem> cityItem = new ArrayList<>();
                        dealDataAndScroll(isChange,cityItem,position + 1);
                        break;
                }
            }
        });
        container.addView(view);
        return view;
    }

    /**
     *  网络加载的数据截断操作
     */
    private void truncateList(int fromPosition) {
        // Removes every page from fromPosition onward in both lists; with 3 pages and fromPosition
        // 1, only page 0 remains. Nothing is notified when there is nothing to remove.
        if (tabList.size() > fromPosition){
            tabList.subList(fromPosition, tabList.size()).clear();
            itemList.subList(fromPosition , itemList.size()).clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 替换指定位置选项卡的名称和编码
     */
    private void replaceStr(int position ,String name, String code){
        // Removing and reinserting at the same index keeps the page order and replaces the whole
        // map, so it never holds two titles.
        tabList.remove(position);
        Map<String , String> map = new HashMap<>();
        map.put(name,code);
        tabList.add(position ,map);
    }

    /**
     * A non-empty list means another level exists; an empty one means the choice is complete.
     */
    private void dealDataAndScroll(boolean isChange , ArrayList<AddressItem>cityItem, final int position) {
        if (!cityItem.isEmpty()){
            // With no change, the existing next page is kept and only the scroll runs.
            if (isChange){
                Map<String , String> map = new HashMap<>();
                map.put("请选择" , "");
                tabList.add(map);
                itemList.add(cityItem);
                notifyDataSetChanged();
            }
            // The move to the next page is queued on the pager's thread to run 100 ms later, after
            // notifyDataSetChanged has already been issued, instead of inside this call.
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                mViewPager.setCurrentItem(position);
                }
            },100);

        } else{
            /**
             * 网络加载数据完毕，结果集为空，所有数据加载完毕，可进行业务处理
             */
            notifyDataSetChanged();

            if (listener != null) {
                String province = "";
                String city = "";
                String region = "";
                String proviceCode = "";
                String cityCode = "";
                String regionCode = "";
                // Each map has one entry, so each loop takes that entry's key as the name and its
                // lowercased value as the code; a level with no tab keeps empty strings. For tabs
                // {P: "ab"}, {C: "cd"}, {D: "ef"}, the call is onChoose("ab", P, "cd", C, "ef",
                // D).
                for (int i = 0;i<tabList.size();i++){
                    Map<String , String>tabMap = tabList.get(i);
                    switch (i){
                        case 0:
                            for (Map.Entry<String, String> entry : tabMap.entrySet()) {
                                province = entry.getKey().toString();
                                proviceCode = entry.getValue().toLowerCase();
                            }
                            break;
                        case 1:
                            for (Map.Entry<String, String> entry : tabMap.entrySet()) {
                                city = entry.getKey().toString();
                                cityCode = entry.getValue().toLowerCase();
                            }
                            break;
                        case 2:
                            for (Map.Entry<String, String> entry : tabMap.entrySet()) {
                                region = entry.getKey().toString();
                                regionCode = entry.getValue().toLowerCase();
                            }
                            break;
                    }
                }
                // A province or city level that returns no items also ends here, reporting
                // whatever tabs remain.
                listener.onChoose(proviceCode,province ,cityCode, city, regionCode , region);
            }
        }
    }

    private OnAddressChooseListener listener;

    public void setOnAddressChooseListener(OnAddressChooseListener listener){
        this.listener = listener;
    }

    public interface OnAddressChooseListener{
        void onChoose(String proviceCode, String province ,String cityCode, String city, String regionCode ,String region);
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View)object;
        int position = (int)view.getTag();
        // Pages after the current one return POSITION_NONE, so notifyDataSetChanged destroys them
        // and re-instantiates them with fresh itemList data; the current and earlier pages stay.
        // On page 0, for example, the page tagged 1 is rebuilt.
        return (position > mViewPager.getCurrentItem())?POSITION_NONE:POSITION_UNCHANGED;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String itemName = "";
        // Returns the key of the page's single entry, either "请选择" or the picked name.
        Map<String , String>tabMap = tabList.get(position);
        for (Map.Entry<String, String> entry : tabMap.entrySet()) {
            itemName = entry.getKey().toString();
        }
        return itemName;
    }


}

/*
 * Two-level area picker: a list of HouseGroup entries and, for the chosen group, a list of
 * HouseItem districts, with a live unit count and reset and confirm buttons. Groups come from a
 * cached string first, then from a network fetch that rewrites the cache. Adapter taps go through
 * onAreaSelected and onDistrictSelected. Confirm checks the choice, stores the group index and the
 * checked district titles, and reports them through SearchPanelListener; refresh() restores that
 * stored selection into the adapters.
 */
package com.lanvavio.android.hk591new.activity.newhouse.search;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.adapter.AreaAdapter;
import com.lanvavio.android.hk591new.activity.newhouse.adapter.SubAreaAdapter;
import com.lanvavio.android.hk591new.activity.newhouse.data.DistrictListParser;
import com.lanvavio.android.hk591new.activity.newhouse.listener.AreaSelectListener;
import com.lanvavio.android.hk591new.activity.newhouse.listener.SearchPanelListener;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.model.entity.HouseGroup;
import com.lanvavio.android.hk591new.model.entity.HouseItem;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.widget2.ToastUtils;
import com.lanvavio.customview.view.button.RoundAngleButton;

import java.util.ArrayList;
import java.util.List;

public class AreaView implements View.OnClickListener, AreaSelectListener{
    private Activity activity;
    private SearchPanelListener callback;
    private View rootView,gapView;
    private ListView areaList,districtList;
    private AreaAdapter areaAdapter;
    private SubAreaAdapter districtAdapter;
    private Handler handler = new Handler();
    private DistrictListParser areaData;
    private CacheStore cache;
    private RoundAngleButton resetButton,sureButton;
    private TextView countView;
    /**
     * Stored group position; it starts at 0 until collectSelectedDistricts runs, and refresh()
     * reads it.
     */
    private int selectedIndex;
    /**
     * Titles of the checked districts; null until collectSelectedDistricts has run with a group
     * selected.
     */
    private List<String> selectedDistrictNames;

    public AreaView(Activity activity, SearchPanelListener callback) {
        this.activity = activity;
        this.callback = callback;
        this.areaData = new DistrictListParser();
        this.cache = new CacheStore("ListAreaCache", activity);
        /**
         * 初始化地區組件數據
         */
        rootView = LayoutInflater.from(activity).inflate(R.layout.item_new_house_list_area_search, null);

        gapView = rootView.findViewById(R.id.v_new_house_gap);
        countView = (TextView)rootView.findViewById(R.id.tv_new_house_area_count);

        resetButton = (RoundAngleButton) rootView.findViewById(R.id.btn_new_house_area_rest);
        resetButton.setShapeBackground(Color.parseColor("#dedede"), 2, this.activity.getResources().getDimension(R.dimen.width10px));
        resetButton.setOnClickListener(this);
        sureButton = (RoundAngleButton) rootView.findViewById(R.id.btn_new_house_area_sure);
        sureButton.setShapeBackground(Color.parseColor("#1d7ad7"), 0, this.activity.getResources().getDimension(R.dimen.width10px));
        sureButton.setOnClickListener( this);

        areaList = (ListView) rootView.findViewById(R.id.lv_new_house_area);
        districtList = (ListView) rootView.findViewById(R.id.lv_new_house_district);

        areaAdapter = new AreaAdapter(activity, AreaView.this);
        districtAdapter = new SubAreaAdapter(activity, AreaView.this);
        areaList.setAdapter(areaAdapter);
        districtList.setAdapter(districtAdapter);
        rootView.findViewById(R.id.v_new_house_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.onDismissRequested();
                }
            }
        });
        // Runs last, so both adapters exist before cached or fetched data is put into them.
        loadAreaData();
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Re-selects the stored group, reloads its districts and re-checks them by title, then updates
     * the count. If the adapter has no selected group, the district list is left alone and the
     * count reads 0. A negative index shows the first group's count instead.
     */
    public void refresh(){
        if(areaAdapter!= null) {
            areaAdapter.selectPosition(selectedIndex);
        }
        if(districtAdapter!= null && areaAdapter.getSelectedItem() != null){
            districtAdapter.setItems(areaAdapter.getSelectedItem().getItems());
            districtAdapter.checkByNames(selectedDistrictNames);
        }
        if (selectedIndex >= 0){
            updateCountText(areaAdapter.getSelectedItem(),null);
        }else{
            if (areaAdapter.getItems().size()>0) updateCountText(areaAdapter.getItems().get(0),null);
        }
    }

    /**
     * Stores the selected group's list position as selectedIndex and the titles of checked districts.
     * Null entries are skipped. With no group selected, nothing is stored.
     */
    private void collectSelectedDistricts(){
        if(areaAdapter.getSelectedItem() != null){
            selectedIndex = areaAdapter.getSelectedItem().getPosition();
            // A fresh list replaces the previous one, so titles from earlier confirms are dropped.
            selectedDistrictNames = new ArrayList<>();
            List<HouseItem> districts = districtAdapter.getCheckedItems();
            if(districts != null ){
                for(int i = 0; i < districts.size(); i++){
                    HouseItem id = districts.get(i);
                    if(id != null){
                        selectedDistrictNames.add(id.getTitle());
                    }
                }
            }
        }
    }

    /**
     * The cache fills the list without waiting for the network. A response always rewrites the
     * cache and reparses areaData, but the adapter takes the new groups only while it is empty, so
     * groups loaded from the cache stay on screen for this instance.
     */
    private void loadAreaData(){
        if(cache != null){
            String cacheData = cache.getString("area_data");
            if (!TextUtils.isEmpty(cacheData)) {
                areaData.parseDistricts(cacheData);
                areaAdapter.setItems(areaData.getDistricts());
                collectSelectedDistricts();
            }
        }
        // Offline, only cached data is used; with no cache either, the group list stays empty.
        if(NetworkUtils.isNetworkAvailable(activity)){
            HttpRequestManager.getInstance().get(ApiUrls.unitListAreaUrl, new ResponseCallback() {
                @Override
                public void onResult(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        if(cache != null){
                            cache.setString("area_data", response);
                        }
                        if(areaData != null){
                            areaData.parseDistricts(response);
                        }
                        if (areaAdapter != null && areaAdapter.getItems().size() <= 0) {
                            areaAdapter.setItems(areaData.getDistricts());
                            collectSelectedDistricts();
                        }
                    }
                }
            });
        }
    }

    /**
     * The gap view and the district list are shown or hidden together.
     */
    private void setDistrictListVisible(boolean isVisible) {
        if(gapView != null) gapView.setVisibility(isVisible?View.VISIBLE:View.GONE);
        if(districtList != null) districtList.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sums unit counts parsed from getUrl() with commas removed, so "1,200" becomes 1200. Given
     * items, it sums only the selected ones with no fallback, and an empty selection gives 0.
     * Otherwise it sums the group's selected districts and falls back to the group's own value
     * when that sum is 0 or the group has no districts. Example: "1,200" selected and "300"
     * unselected gives 1200, and none selected gives the group's value. A group with an empty
     * value shows 0, and a non-integer value makes parseInt throw.
     */
    private void updateCountText(HouseGroup item, List<HouseItem> items) {
        if(countView != null){
            int count = 0;
            if(items != null){
                for (int i = 0; i < items.size(); i++) {
                    HouseItem model = items.get(i);
                    if (model != null && model.isSelected() && !TextUtils.isEmpty(model.getUrl())) {
                        count += Integer.parseInt(model.getUrl().replace(",",""));
                    }
                }
            }else{
               if(item != null && !TextUtils.isEmpty(item.getUrl())){
                   List<HouseItem> list = item.getItems();
                   if(list != null && list.size() > 0){
                       for (int i = 0; i < list.size(); i++) {
                           HouseItem model = list.get(i);
                           if (model != null && model.isSelected() && !TextUtils.isEmpty(model.getUrl())) {
                               count += Integer.parseInt(model.getUrl().replace(",",""));
                           }
                       }
                       if(count <= 0) count = Integer.parseInt(item.getUrl().replace(",",""));
                   }else{
                       count = Integer.parseInt(item.getUrl().replace(",",""));
                   }
               }
            }
            // Renders as 共找到 in grey, the count padded with spaces in blue, and 個單位 in grey.
            SpannableStringBuilder span = buildHighlightedText("共找到", " "+count+" ", "個單位",
                    Color.parseColor("#b2b2b2"), Color.parseColor("#1d7ad1"));
            countView.setText(span);
        }
    }

    /**
     * Span bounds come from the string lengths. Example: s0 of length 3 and s1 " 12 " of length 4
     * give color1 on 3 to 7 and color0 on the rest.
     */
    private SpannableStringBuilder buildHighlightedText(String s0, String s1, String s2,
                                                        int color0, int color1) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(s0).append(s1).append(s2);
        SpannableStringBuilder builder = new SpannableStringBuilder(buffer.toString());
        builder.setSpan(new ForegroundColorSpan(color0), 0, s0.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(color1), s0.length(), (s0.length())+s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(color0), s0.length()+s1.length(), buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Clears the other group highlights, marks this group and shows its count. A group whose
     * subtitle is 全香港 or 不限 clears the district checks and hides the district column. Any other
     * group loads its districts, shows the column and scrolls it to the top.
     */
    @Override
    public void onAreaSelected(HouseGroup item, int position) {
        if(item != null){
            areaAdapter.clearSelection();
            item.setSelected(true);
            updateCountText(item,null);
            if(item.getSubtitle().equals("全香港") || item.getSubtitle().equals("不限")){
                districtAdapter.clearChecks();
                setDistrictListVisible(false);
            }else{
                districtAdapter.setItems(item.getItems());
                setDistrictListVisible(true);
                // Posted, so the scroll runs after this callback returns and the list has taken
                // the new districts.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (districtList != null) {
                            districtList.setSelection(0);
                        }
                    }
                });
            }
            areaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDistrictSelected(HouseItem item, int position) {
        if(item != null){
            // 不限 is exclusive: choosing it unchecks the others and checks only itself. Any other
            // district clears 不限 and toggles itself. The count is then rebuilt from the checked
            // districts alone.
            if(item.getSubtitle().equals("不限")){
                districtAdapter.clearChecks();
                item.setSelected(true);
            }else{
                districtAdapter.clearUnlimited();
                item.setSelected(!item.isSelected());
            }
            updateCountText(null, districtAdapter.getCheckedItems());
        }
        districtAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Reset keeps the group and unchecks its districts, so the recount falls back to the
            // group's own value.
            case R.id.btn_new_house_area_rest:
                districtAdapter.clearChecks();
                districtAdapter.notifyDataSetChanged();
                updateCountText(areaAdapter.getSelectedItem(),null);
                break;
            case R.id.btn_new_house_area_sure:
                HouseGroup parent = areaAdapter.getSelectedItem();
                if(parent == null) break;
                // Confirm needs at least one checked district unless the group is 全香港 or 不限. With
                // no group selected, it does nothing.
                if(!parent.getSubtitle().equals("全香港") && !parent.getSubtitle().equals("不限") && districtAdapter.getCheckedItems().size()<=0){
                    ToastUtils.showShort(activity, "請選擇篩選的區域", 2);
                }else{
                    // Stored before the callback, so a later refresh() restores exactly what was
                    // confirmed.
                    collectSelectedDistricts();
                    if(callback != null){
                        callback.onAreaConfirmed(areaAdapter.getSelectedItem(), districtAdapter.getCheckedItems());
                        callback.onDismissRequested();
                    }
                }
                break;
        }
    }
}

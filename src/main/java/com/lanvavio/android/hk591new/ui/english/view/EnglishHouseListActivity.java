/*
 * Shows a paged list of houses for rent or sale, driven by one shared query map that is sent to
 * HouseListPresenter on every load. init reads the launch extras, wires the views and seeds the
 * map. Then onCreate requests page 1. Filter callbacks from FilterPanel, the sort choice and new
 * intents edit the map and request page 1 again. The presenter answers through the HouseListView
 * callbacks, which fill the adapter, advance the page counter and re-arm the flag that lets a
 * scroll to the bottom fetch the next page. Tapping a house opens its detail screen, and the
 * search button opens the search screen.
 */
package com.lanvavio.android.hk591new.ui.english.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.ui.english.adapter.EnglishHouseListAdapter;
import com.lanvavio.android.hk591new.ui.english.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.ui.english.details.EnglishHouseDetailActivity;
import com.lanvavio.android.hk591new.ui.houselist.listener.FilterListener;
import com.lanvavio.android.hk591new.ui.houselist.presenter.HouseListPresenter;
import com.lanvavio.android.hk591new.ui.houselist.filter.FilterPanel;
import com.lanvavio.android.hk591new.ui.houselist.filter.contract.HouseListView;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.FacilityItem;
import com.lanvavio.android.hk591new.ui.filter.popup.model.FilterOption;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.PurposeItem;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.RegionOption;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.SectionItem;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.SortOption;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own click handler, as the presenter's view and as the filter panel's listener, so
 * every filter change arrives here and ends in a reload.
 */
public class EnglishHouseListActivity extends BaseAppCompatActivity implements View.OnClickListener, HouseListView, FilterListener {
    /**
     * Tracking maps "1" to rent and "2" to sale. The default is replaced in init by the "type"
     * extra.
     */
    private String houseType = "1";
    private String keyword = "";
    private TextView keywordView;
    private String browseFrom = "";
    /**
     * Mirror the "other" filter options named VR, Video, MTR and Pets allowed.
     * onFilterOptionsLoaded rebuilds them from the panel's selection.
     */
    private boolean vrSelected = false;
    private boolean videoSelected = false;
    private boolean subwaySelected = false;
    private boolean petsSelected = false;
    private TextView vrTab;
    private TextView videoTab;
    private TextView subwayTab;
    private TextView petTab;
    private LinearLayout emptyLayout;
    private ProgressBar progressBar;

    private HouseListPresenter presenter;
    private FilterPanel filterPanel;
    private RecyclerView recyclerView;
    private ImageView backToTopButton;
    private EnglishHouseListAdapter adapter;
    /**
     * Only source of request parameters. Every filter callback writes into it, and loadHouses
     * sends it as is, so a key left over from an earlier filter stays in force until it is removed
     * or blanked.
     */
    private final HashMap<String, String> queryParams = new HashMap<>();
    /**
     * Next page to request when scrolling reaches the bottom. It advances only when a non-empty
     * page arrives.
     */
    private int page = 1;
    /**
     * True means a next-page request may be issued. It is cleared when a load starts or is
     * triggered and set again when a load finishes or fails, so a fast scroll cannot send the same
     * page twice.
     */
    private boolean isLoadingMore = false;

    /**
     * Must run after setContentView, because it looks up views, and before the first loadHouses,
     * so the map already holds lang, listRows and type.
     */
    private void init()  {
        Bundle bundle = getIntent().getExtras();
        houseType = JsonUtils.getString(bundle, "type");
        keyword = JsonUtils.getString(bundle,"keyword");
        browseFrom = JsonUtils.getString(bundle, "browse_from");
        //状态栏适配
        View statusBar = (View) findViewById(R.id.status_bar_view);
        // On Lollipop and later the placeholder view takes the status bar's height, which stops
        // content from sitting under the transparent bar set up in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBar.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusBar);
        }else {
            statusBar.setVisibility(View.GONE);
        }
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        keywordView = findViewById(R.id.keyword_tv);
        // A blank keyword adds no "keywords" key. Otherwise the keyword is URL-encoded as UTF-8,
        // so "Mong Kok" is sent as "Mong+Kok". If encoding throws, the key is simply left out.
        if(!TextUtils.isEmpty(keyword) && !keyword.trim().equals("")) {
            keywordView.setText(keyword);
            try {
                queryParams.put("keywords", "" + URLEncoder.encode(keyword, "UTF-8"));
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        vrTab = findViewById(R.id.vr_text);
        videoTab = findViewById(R.id.video_text);
        subwayTab = findViewById(R.id.subway_text);
        petTab = findViewById(R.id.pet_text);
        vrTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        subwayTab.setOnClickListener(this);
        petTab.setOnClickListener(this);

        emptyLayout = findViewById(R.id.empty_layout);
        emptyLayout.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progress_bar);

        presenter = new HouseListPresenter();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        backToTopButton = findViewById(R.id.backToTopButton);
        backToTopButton.setOnClickListener(this);
        backToTopButton.setVisibility(View.GONE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading is paused while the list is dragged or flinging and resumed once
                // it stops, so images load only while the list is at rest.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: // 滑动停止
                        ImageLoader.getInstance().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING: // 手指拖动
                        ImageLoader.getInstance().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING: // 惯性滑动
                        ImageLoader.getInstance().pause();
                        break;
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is false only at the very top, so the back-to-top button
                // shows whenever the list is scrolled down at all.
                if (!recyclerView.canScrollVertically(-1)) {
                    backToTopButton.setVisibility(View.GONE);
                } else {
                    backToTopButton.setVisibility(View.VISIBLE);
                }
                // Runs only on real movement that reaches the bottom. Clearing the flag before the
                // call blocks further scroll events until the presenter reports back. The field
                // page already points at the page after the last one loaded.
                if (Math.abs(dy) > 0) {
                    if (!recyclerView.canScrollVertically(1)) {
                        if(isLoadingMore) {
                            isLoadingMore = false;
                            loadHouses(page);
                        }
                    }
                }
            }
        });
        adapter = new EnglishHouseListAdapter();

        adapter.setItemClickListener(new HouseTypeSelectListener<House>() {
            @Override
            public void onSelect(View view, House obj, int position) {
                openDetail(obj);
            }
        });
        recyclerView.setAdapter(adapter);

        // Fixed request values: English content, 20 rows per page and the house type. The filter
        // panel gets a copy taken at this point, so later edits to queryParams are not seen by the
        // panel through this map.
        queryParams.put("lang", "en-us");
        queryParams.put("listRows", "20");
        queryParams.put("type", houseType + "");
        HashMap<String, String> filterParams = new HashMap<>();
        filterParams.putAll(queryParams);
        filterPanel = new FilterPanel(this, houseType);
        filterPanel.setFilterListener(this);
        // Only tracks the tap. The sort value itself arrives through onSortSelected.
        filterPanel.setOnSortClickListener(new HouseTypeSelectListener() {
            @Override
            public void onSelect(View view, Object obj, int position) {
                trackEvent("排序");
            }
        });
        filterPanel.setParams(filterParams);
    }

    private void closeActivity() {
        finish();
    }

    /**
     * A null house does nothing. Type, id and the caller's browse_from value are all passed to the
     * detail screen as strings.
     */
    private void openDetail(House obj) {

        if(obj != null) {

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if(obj != null) {
                bundle.putString("type", "" + obj.getType());
                bundle.putString("id", obj.getId() + "");
                bundle.putString("browse_from", browseFrom + "");
            }
            intent.putExtras(bundle);
            intent.setClass(this, EnglishHouseDetailActivity.class);
            startActivity(intent);
            trackEvent("进入详情");
        }
    }
    /**
     * Only the house type is handed to the search screen.
     */
    private void openSearch(String houseType) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("type", houseType + "");
        intent.putExtras(bundle);
        intent.setClass(this, EnglishSearchActivity.class);
        startActivity(intent);
    }
    /**
     * The same shared map goes out on every request, and results come back to this activity's
     * HouseListView callbacks with the requested page number.
     */
    private void loadHouses(int page) {
        presenter.loadHouseList(page, queryParams, this);
    }

    /**
     * Each of the three tracking helpers sends only when the target is non-empty and houseType is
     * "1" (rent) or "2" (sale). Any other type sends nothing. They differ only in which
     * EventTracker method they call.
     */
    private void trackStayEvent(String target) {
        if(!TextUtils.isEmpty(target)) {
            if(houseType.equals("1")) {
                EventTracker.sendStayEvent(this, "租屋", "rent", target + "");
            }else if(houseType.equals("2")) {
                EventTracker.sendStayEvent(this, "售屋", "sale", target + "");
            }
        }
    }
    private void trackEvent(String target) {
        if(!TextUtils.isEmpty(target)) {
            if(houseType.equals("1")) {
                EventTracker.sendEvent(this, "租屋", "rent", target + "");
            }else if(houseType.equals("2")) {
                EventTracker.sendEvent(this, "售屋","sale", target + "");
            }
        }
    }
    private void trackExposureEvent(String target) {
        if(!TextUtils.isEmpty(target)) {
            if(houseType.equals("1")) {
                EventTracker.sendExposureEvent(this, "租屋", "rent", target + "");
            }else if(houseType.equals("2")) {
                EventTracker.sendExposureEvent(this, "售屋", "sale", target + "");
            }
        }
    }

    /**
     * Selected tabs get blue text and unselected ones grey. Every call also sends four tracking
     * events, one per tab, labelled by that tab's current state, not only for the tab that just
     * changed.
     */
    private void updateTabStyles() {
        if(vrSelected){
            vrTab.setTextColor(Color.parseColor("#0C5FFE"));
            vrTab.setBackgroundResource(2131232070);
            trackEvent("选中VR睇楼");
        }else{
            vrTab.setTextColor(Color.parseColor("#666666"));
            vrTab.setBackgroundResource(2131232069);
            trackEvent("取消VR睇楼");
        }
        if(videoSelected){
            videoTab.setTextColor(Color.parseColor("#0C5FFE"));
            videoTab.setBackgroundResource(2131232070);
            trackEvent("选中影片睇楼");
        }else{
            videoTab.setTextColor(Color.parseColor("#666666"));
            videoTab.setBackgroundResource(2131232069);
            trackEvent("取消影片睇楼");
        }
        if(subwaySelected){
            subwayTab.setTextColor(Color.parseColor("#0C5FFE"));
            subwayTab.setBackgroundResource(2131232070);
            trackEvent("选中近地铁");
        }else{
            subwayTab.setTextColor(Color.parseColor("#666666"));
            subwayTab.setBackgroundResource(2131232069);
            trackEvent("取消近地铁");
        }
        if(petsSelected){
            petTab.setTextColor(Color.parseColor("#0C5FFE"));
            petTab.setBackgroundResource(2131232070);
            trackEvent("选中可养宠物");
        }else{
            petTab.setTextColor(Color.parseColor("#666666"));
            petTab.setBackgroundResource(2131232069);
            trackEvent("取消可养宠物");
        }
    }

    // 当选中为地铁时，searchtype=4,mrt是地铁分区，mrtcoods是地铁众多入口
    // 当选中是行政分区时，region是行政分区，section是行政分区下面的位置集合
    private void updateRegionFilter(String region, String section, int type) {
        // The two location modes exclude each other in the map. Setting one removes the other's
        // keys. For example, a type of 1 with region "5" and section "12,15" leaves mrt=5,
        // mrtcoods=12,15 and searchtype=4, and no region or section. Any type other than 0 counts
        // as the MRT mode.
        if(type == 0) {
            queryParams.put("region", region + "");
            queryParams.put("section", section + "");
            if(queryParams.containsKey("mrt")) {
                queryParams.remove("mrt");
            }
            if(queryParams.containsKey("mrtcoods")) {
                queryParams.remove("mrtcoods");
            }
            if(queryParams.containsKey("searchtype")) {
                queryParams.remove("searchtype");
            }
        }else {//选中是地铁
            queryParams.put("mrt", region + "");
            queryParams.put("mrtcoods", section + "");
            queryParams.put("searchtype", "4");
            if(queryParams.containsKey("region")) {
                queryParams.remove("region");
            }
            if(queryParams.containsKey("section")) {
                queryParams.remove("section");
            }
        }

    }

    /**
     * With isMultiType the value goes to rentprice for house type "1" or saleprice for "2", and
     * plain price is removed. For any other type, only price is removed. Without isMultiType both
     * type-specific keys are removed and price is set. The houseType parameter here, not the
     * field, picks the key.
     */
    private void updatePriceFilter(String price, boolean isMultiType, String houseType) {
        if(isMultiType) {
            if(queryParams.containsKey("price")) {
                queryParams.remove("price");
            }
            if(houseType.equals("1")) {
                queryParams.put("rentprice", price);
            }else if(houseType.equals("2")) {
                queryParams.put("saleprice", price);
            }
        }else {
            if(queryParams.containsKey("rentprice")) {
                queryParams.remove("rentprice");
            }
            if(queryParams.containsKey("saleprice")) {
                queryParams.remove("saleprice");
            }
            queryParams.put("price", price);
        }
    }

    @Override
    public void onHouseLoadStart(int page) {
        // Page 1 empties the list and shows the spinner, while later pages keep the existing rows.
        // Clearing the flag stops scroll-triggered loads while this request runs.
        if(page <= 1) {
            adapter.clearItems();
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
        }
        isLoadingMore = false;
    }

    @Override
    public void onHouseListLoaded(int page, List<House> houseList, int totalCount) {
        // An empty page leaves the counter unchanged, so the next bottom scroll asks for the same
        // page again. The empty view follows totalCount, not the size of this page.
        if (houseList.size() > 0) {
            if (page <= 1) {
                adapter.clearItems();
            }
            adapter.addItems(houseList);
            this.page++;
        }
        if(totalCount <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * After the first page finishes, the counter is set back to 1. Every finish re-arms scroll
     * loading and hides the spinner.
     */
    @Override
    public void onLoadFinished(int page) {
        if(page <= 1) {
            this.page = 1;
        }
        isLoadingMore = true;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Re-arms scroll loading without changing the page, so the next bottom scroll retries the same
     * page.
     */
    @Override
    public void onLoadFailed(int code) {
        isLoadingMore = true;
    }

    @Override
    public void onPageReset(int page) {

    }

    /**
     * When isNeedReloadList is false, the keyword is dropped from the view and blanked in the map
     * rather than removed. Changing purpose removes the kind, shop_kind and parking_type
     * sub-filters, so a previous purpose's sub-selection is not sent with the new one. Every path
     * ends by reloading page 1.
     */
    @Override
    public void onPurposeSelected(PurposeItem purposeItem, List<PurposeItem> children, boolean isNeedReloadList) {

        if(!isNeedReloadList) {
            this.keyword = "";
            keywordView.setText("");
            queryParams.put("keywords", "");
        }
        if(purposeItem != null) {
            String purpose = purposeItem.getValue() + "";

            queryParams.put("purpose", purpose + "");
            if(queryParams.containsKey("kind")) {
                queryParams.remove("kind");
            }
            if(queryParams.containsKey("shop_kind")) {
                queryParams.remove("shop_kind");
            }
            if(queryParams.containsKey("parking_type")) {
                queryParams.remove("parking_type");
            }
            // Purposes "1" to "6" each send a stay event with their own label. Any other value
            // sends none.
            if(purpose.equals("1")) {
                trackStayEvent("住宅");
            }else if(purpose.equals("2")) {
                trackStayEvent("寫字樓");
            }else if(purpose.equals("3")) {
                trackStayEvent("工廠大廈");
            }else if(purpose.equals("4")) {
                trackStayEvent("商鋪");
            }else if(purpose.equals("5")) {
                trackStayEvent("車位");
            }else if(purpose.equals("6")) {
                trackStayEvent("土地");
            }

            // For rentals, the option and furniture filters apply only to purpose "1". For any
            // other purpose they are hidden and blanked in the map.
            if(houseType.equals("1")){
                if(purpose.equals("1")) {
                    filterPanel.setOptionFurnitureVisible(true, true);
                }else {
                    filterPanel.setOptionFurnitureVisible(false, false);
                    queryParams.put("option", "");
                    queryParams.put("furniture", "");
                }
            }

            // Child values are joined with commas under the param key of the last child that has
            // one. For example, children with values 2 and 5 and key "kind" give kind=2,5.
            if(children != null && children.size() > 0) {
                String filterKey = "";
                StringBuffer childIds = new StringBuffer();
                for (int i = 0; i < children.size(); i++) {
                    PurposeItem item = children.get(i);
                    if(!TextUtils.isEmpty(item.getParamKey())) {
                        filterKey = item.getParamKey();
                    }
                    if (i == children.size() - 1) {
                        childIds.append("" + item.getValue());
                    } else {
                        childIds.append(item.getValue() + ",");
                    }
                }
                queryParams.put("" + filterKey, "" + childIds.toString());
            }
        }else {
            // A null purpose blanks the key instead of removing it.
            queryParams.put("purpose", "");// 重置
        }
        loadHouses(1);
    }

    /**
     * Section ids are joined with commas. For example, ids 12 and 15 give "12,15". A null option
     * still calls updateRegionFilter with empty values: mode 0 sends empty region and section, and
     * any other mode sends empty mrt values with searchtype 4.
     */
    @Override
    public void onRegionSelected(RegionOption option, List<SectionItem> selectedList, boolean isNeedReloadList, int type) {

        if(!isNeedReloadList) {
            this.keyword = "";
            keywordView.setText("");
            queryParams.put("keywords", "");
        }
        if(option != null) {
            StringBuffer childIds = new StringBuffer();
            if (selectedList != null && selectedList.size() > 0) {
                for (int i = 0; i < selectedList.size(); i++) {
                    SectionItem item = selectedList.get(i);
                    if (i == selectedList.size() - 1) {
                        childIds.append("" + item.getId());
                    } else {
                        childIds.append(item.getId() + ",");
                    }
                }
            }
            updateRegionFilter(option.getValue(), childIds.toString(), type);
        }else {
            // 需要重置状态
            updateRegionFilter("", "", type);
        }

        loadHouses(1);
    }

    /**
     * The houseType parameter shadows the field and chooses the price key. A null list changes
     * nothing and does not reload. Otherwise the price keys are first reset to "", then set to the
     * joined values. For example, values 3 and 7 give "3,7". An empty list leaves the price blank.
     */
    @Override
    public void onFacilitiesSelected(List<FacilityItem> facilitiesList, String houseType, boolean isSale, boolean isNeedReloadList) {
        if(!isNeedReloadList) {
            this.keyword = "";
            keywordView.setText("");
            queryParams.put("keywords", "");
        }
        if(facilitiesList != null) {
            updatePriceFilter("", isSale, houseType);
            if(facilitiesList.size() > 0) {
                StringBuffer childIds = new StringBuffer();
                for (int i = 0; i < facilitiesList.size(); i++) {
                    FacilityItem item = facilitiesList.get(i);
                    if (i == facilitiesList.size() - 1) {
                        childIds.append("" + item.getValue());
                    } else {
                        childIds.append(item.getValue() + ",");
                    }
                }
                updatePriceFilter(childIds.toString(), isSale, houseType);
            }
            loadHouses(1);
        }

    }

    /**
     * A null map changes nothing. Otherwise the four tab flags are cleared and rebuilt from the
     * "other" entry. Each key is written as its values joined by commas. An empty map blanks the
     * seven filter keys listed below. The tabs are then restyled and page 1 is reloaded.
     */
    @Override
    public void onFilterOptionsLoaded(HashMap<String, List<FilterOption>> optionsMap, int totalCount, boolean isNeedReloadList){
        if(!isNeedReloadList) {
            this.keyword = "";
            keywordView.setText("");
            queryParams.put("keywords", "");
        }
        if(optionsMap != null) {
            vrSelected = false;
            videoSelected = false;
            subwaySelected = false;
            petsSelected = false;
            if (optionsMap.size() > 0) {
                Set<Map.Entry<String, List<FilterOption>>> entrySet = optionsMap.entrySet();
                Iterator<Map.Entry<String, List<FilterOption>>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<FilterOption>> entry = iterator.next();
                    String filterKey = "" + entry.getKey();
                    List<FilterOption> optionList = entry.getValue();
                    StringBuffer optionIds = new StringBuffer();
                    for(int i = 0; i < optionList.size(); i ++) {
                        FilterOption option = optionList.get(i);
                        // Null entries are skipped. The separator still depends on the index, so a
                        // null last entry leaves the previous value ending in a comma.
                        if(option == null) { continue; }
                        if(i == optionList.size() - 1) {
                            optionIds.append("" + option.getValue());
                        }else {
                            optionIds.append("" + (option.getValue() + ","));
                        }

                        // Tab flags are set by matching the option's display name exactly, so only
                        // the names "VR", "Video", "MTR" and "Pets allowed" turn a tab on.
                        if(filterKey.equals("other")) {
                            if(option.getName().equals("VR")) {
                                vrSelected = true;
                            } else if(option.getName().equals("Video")) {
                                videoSelected = true;
                            }else if(option.getName().equals("MTR")) {
                                subwaySelected = true;
                            }else if(option.getName().equals("Pets allowed")) {
                                petsSelected = true;
                            }
                        }
                    }
                    queryParams.put("" + filterKey, "" + optionIds.toString());

                    // 租屋选了选项或家具时，用途固定为住宅
                    if(houseType.equals("1") && optionList.size() > 0) {
                        if(filterKey.equalsIgnoreCase("option") || filterKey.equalsIgnoreCase("furniture")) {
                            queryParams.put("purpose", "1");
                            filterPanel.selectDefaultPurpose();
                        }
                    }
                }
            } else {
                queryParams.put("pattern", "");
                queryParams.put("area", "");
                queryParams.put("role", "");
                queryParams.put("view", "");
                queryParams.put("option", "");
                queryParams.put("furniture", "");
                queryParams.put("other", "");
            }
            //需要根据选中过滤项更新tag的状态
            updateTabStyles();
            loadHouses(1);
        }
    }

    /**
     * The sort value travels under the key "o". A null option is ignored and causes no reload.
     */
    @Override
    public void onSortSelected(int selectedIndex, SortOption option) {
        if(option != null) {
            queryParams.put("o", option.getValue());
            trackExposureEvent(option.getName());
            loadHouses(1);
        }
    }

    /**
     * A tab tap flips its flag, restyles all four tabs and pushes all four flags to the filter
     * panel. The list itself is not reloaded in this method.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                closeActivity();
                trackEvent("返回");
                break;
            case R.id.search_btn:
                openSearch(houseType);
                trackEvent("搜索框");
                break;
            case R.id.vr_text:
                vrSelected = !vrSelected;
                updateTabStyles();
                filterPanel.updateTagSelection(vrSelected, videoSelected, subwaySelected, petsSelected);
                break;
            case R.id.video_text:
                videoSelected = !videoSelected;
                updateTabStyles();
                filterPanel.updateTagSelection(vrSelected, videoSelected, subwaySelected, petsSelected);
                break;
            case R.id.subway_text:
                subwaySelected = !subwaySelected;
                updateTabStyles();
                filterPanel.updateTagSelection(vrSelected, videoSelected, subwaySelected, petsSelected);
                break;
            case R.id.pet_text:
                petsSelected = !petsSelected;
                updateTabStyles();
                filterPanel.updateTagSelection(vrSelected, videoSelected, subwaySelected, petsSelected);
                break;
            case R.id.backToTopButton:
                recyclerView.scrollToPosition(0);
                break;
            default:
                break;
        }
    }

    /**
     * requestWindowFeature has to come before setContentView. On Lollipop and later, the app draws
     * behind a transparent status bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            //取消状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //添加Flag把状态栏设为可绘制模式
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(2131492923);

        // On Android M and later this call replaces the earlier system UI flags, dropping
        // LAYOUT_STABLE and adding dark status-bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // init must fill queryParams before the first page is requested.
        init();
        loadHouses(1);
    }

    /**
     * setIntent makes later getIntent calls return the new intent. A new type updates the map but
     * does not reload by itself. A reload happens only when a non-blank keyword arrives and the
     * keyword view already exists. browse_from is refreshed only when a keyword extra is present.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null){
            setIntent(intent);
            Bundle bundle = getIntent().getExtras();
            if(bundle.containsKey("type")) {
                houseType = JsonUtils.getString(bundle, "type");
                queryParams.put("type", houseType + "");
            }
            if(bundle.containsKey("keyword")) {
                keyword = JsonUtils.getString(bundle,"keyword");
                browseFrom = JsonUtils.getString(bundle, "browse_from");
                if(!TextUtils.isEmpty(keyword) && !keyword.trim().equals("")) {
                    if(keywordView != null) {
                        keywordView.setText(keyword);
                        try {
                            queryParams.put("keywords", "" + URLEncoder.encode(keyword, "UTF-8"));
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadHouses(1);
                    }
                }
            }
        }
    }

    /**
     * The back key is consumed on both press and release, and only the first, non-repeated press
     * closes the screen and tracks it, so holding the key fires once.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0)
            {
                closeActivity();
                trackEvent("返回");
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}

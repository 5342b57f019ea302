/*
 * Shows a paged list of sale houses with filter tabs, tag labels, a keyword banner, and a list of
 * recommendations used when there are few results. Filter choices come from FilterManager, the
 * label list, new intents and removed chips. Each one writes into requestParams and
 * selectedFilters and then reloads page 1, either directly or through a delayed message 1000 that
 * registerHandler handles. loadHouses fetches the main results with a search_after cursor.
 * loadMoreHouses fetches recommendations into the same adapter with its own params and cursor.
 * Scrolling drives paging, the back-to-top button and a sliding filter bar whose tag marks a
 * running slide. onCreate must run initParams, initViews and registerHandler, in that order,
 * before the first load.
 */
package com.lanvavio.android.hk591new.ui.sale.list.view;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.houselist.common.callback.HouseLoadCallback;
import com.lanvavio.android.hk591new.ui.houselist.common.callback.ScrollCallback;
import com.lanvavio.android.hk591new.ui.filter.common.model.FilterItem;
import com.lanvavio.android.hk591new.ui.filter.common.model.FilterTag;
import com.lanvavio.android.hk591new.ui.houselist.common.model.HouseLoader;
import com.lanvavio.android.hk591new.ui.houselist.common.tracker.ResultTracker;
import com.lanvavio.android.hk591new.ui.houselist.filter.FilterManager;
import com.lanvavio.android.hk591new.ui.houselist.filter.listener.OnFilterSelectListener;
import com.lanvavio.android.hk591new.ui.houselist.filter.listener.TagChangeListener;
import com.lanvavio.android.hk591new.ui.filter.popup.model.AreaItem;
import com.lanvavio.android.hk591new.ui.filter.popup.model.DistrictItem;
import com.lanvavio.android.hk591new.ui.filter.popup.model.FilterOption;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.PriceOption;
import com.lanvavio.android.hk591new.ui.filter.purpose.model.PurposeChildItem;
import com.lanvavio.android.hk591new.ui.filter.purpose.model.PurposeGroupItem;
import com.lanvavio.android.hk591new.ui.houselist.filter.model.SortOption;
import com.lanvavio.android.hk591new.ui.main.message.MessageActivity;
import com.lanvavio.android.hk591new.ui.main.message.UnreadMessageManager;
import com.lanvavio.android.hk591new.ui.popup.PopupHelper;
import com.lanvavio.android.hk591new.ui.main.home.adapter.HomeBannerTextAdapter;
import com.lanvavio.android.hk591new.ui.sale.list.adapter.SaleHouseListAdapter;
import com.lanvavio.android.hk591new.ui.sale.list.adapter.SaleLabelListAdapter;
import com.lanvavio.android.hk591new.ui.sale.list.view.panel.DropdownPanel;
import com.lanvavio.android.hk591new.ui.sale.list.view.panel.SearchState;
import com.lanvavio.android.hk591new.ui.sale.search.view.SaleHouseSearchActivity;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.store.BannerTextProvider;
import com.lanvavio.android.hk591new.util.store.LocalSearchStore;
import com.lanvavio.customview.view.graphics.CirclePoint;
import com.airbnb.lottie.LottieAnimationView;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.listener.message.MessageListener;
import com.valtavik.fast.utils.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ToastUtils;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener so that one onClick switch handles the back, keyword, message,
 * saved-search, overlay, scroll-to-top and retry views registered in initViews.
 */
public class SaleHouseListActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageView backButton, filterIcon, flyingIcon, backToTopButton;
    private LinearLayout keywordLayout, filterBar, dimLayout, topButtonLayout, filterHintLayout, bottomPanel;
    private LinearLayout loadingLayout, emptyLayout;
    private RecyclerView recyclerView;
    private SaleLabelListAdapter labelAdapter;
    private SaleHouseListAdapter houseAdapter;
    private DropdownPanel dropdownPanel;
    private SearchState searchState;
    private LottieAnimationView lottieView;
    private CirclePoint messageDot;
    private FilterManager filterManager;
    private ResultTracker resultTracker;
    private HouseLoader houseLoader;
    private LinearLayoutManager layoutManager;
    private RelativeLayout titleLayout;
    private View loadingView = null;

    /**
     * Query for the main list. putParam and removeParam add and remove filter keys, and loadHouses
     * adds type, page_size, browse_from, search_after and order on every call. clearFilterData and
     * the saved-search paths clear it whole.
     */
    private final HashMap<String, String> requestParams = new HashMap<>();
    /**
     * Query for the recommendation list. Only loadMoreHouses writes to it, with the paging keys
     * alone, so filter keys never reach it here.
     */
    private final HashMap<String, String> moreParams = new HashMap<>();
    /**
     * Chips for the chosen filters, keyed "district", "price", "purpose", "more", "tags" or
     * "keyword", with one FilterItem per chosen value. The adapter gets this map through
     * setFilterMap when a search finds nothing and after a chip is removed.
     */
    private final HashMap<String, ArrayList<FilterItem>> selectedFilters = new HashMap<>();
    /**
     * searchAfter is the cursor returned by the last main-list load. It is sent only for pages
     * above 1. orderBy keeps the chosen sort so that every reload sends it again.
     */
    private String browseFrom = "", searchAfter = "", orderBy = "";
    /**
     * pageNumber goes up once per non-empty main page and is the page used when scrolling loads
     * more. searchType 1 uses region and district keys; any other value uses MTR line and station
     * keys. nextPage counts recommendation pages and resets to 1 on each first main page.
     */
    private int pageNumber = 1, searchType = 1, nextPage = 1;
    /**
     * headerHeight is the scroll offset past which scrolling may hide the filter bar, and
     * updateEmptyState changes it. scrollThreshold is the smallest dy that counts as a real
     * scroll. toolbarHeight is the status bar height measured after layout.
     */
    private float headerHeight = 0f, scrollThreshold = 10f, toolbarHeight = 0f;
    private float flyOffsetY = 0f, iconOffsetX = 0f;
    /**
     * Gate for scroll paging. Each load start sets it to false. The failure and cancel callbacks
     * and the offline first-page path set it back to true, so a second request cannot start while
     * one is running.
     */
    private boolean loadingMore = false, priceSelectAll;
    private String searchAfterMore = "", keywordType, keyword = "";
    private PopupHelper popupHelper = null;
    private PurposeGroupItem purposeType;
    private AreaItem districtSelection;
    private List<DistrictItem> districtList;
    private List<PriceOption> priceList;
    private List<PurposeChildItem> purposeList;
    private HashMap<String, List<FilterOption>> moreOptionMap;
    private HashMap<String, FilterOption> moreChoiceMap;
    private List<FilterTag> tagList;
    private HomeBannerTextAdapter bannerAdapter;

    /**
     * Runs when a filter bar slide ends. It sets the final visibility and swaps the bar with
     * bottomPanel, so exactly one of the two shows once no slide is running.
     */
    private class SlideAnimationListener implements Animation.AnimationListener {
        private boolean show;

        public SlideAnimationListener(boolean show) {
            this.show = show;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Tag "0" means no slide is running. animateFilterBar sets "1", and the scroll
            // handlers only start a new slide while the tag is "0".
            filterBar.setTag("0");
            if (show) {
                filterBar.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.GONE);
            } else {
                filterBar.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                // After the bar slides out, it is slid straight back in if the list is already at
                // the top or a filter popup is open. This stops the bar from staying hidden where
                // the user cannot scroll up to bring it back.
                if (!recyclerView.canScrollVertically(-1)) {
                    animateFilterBar(true);
                } else if (filterManager.isPopupShowing()) {
                    animateFilterBar(true);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Handles chips removed from the adapter. It trims the matching stored selection and pushes
     * the trimmed selection back into FilterManager with reset true. Tag and keyword chips reload
     * the list directly instead.
     */
    private class FilterRemoveCallback implements com.lanvavio.android.hk591new.ui.filter.common.callback.FilterRemoveCallback {
        @Override
        public void onClearAll() {
            if (labelAdapter != null) labelAdapter.clearSelection();
            resetFilters();
            clearFilterData();
        }

        @Override
        public void onRemove(HashMap<String, ArrayList<FilterItem>> selectedMap,
                                    String type, FilterItem item) {
            // Drops the chip from selectedFilters and removes the whole key once its list is
            // empty, so the adapter never sees an empty chip group.
            if (selectedFilters.containsKey(type)) {
                ArrayList<FilterItem> itemList = selectedFilters.get(type);
                if (itemList.contains(item)) itemList.remove(item);
                if (itemList.size() <= 0) selectedFilters.remove(type);
            }
            houseAdapter.setFilterMap(selectedFilters);
            // Stops after updating the chips when the type or item is missing, because the
            // matching below needs both.
            if (TextUtils.isEmpty(type) || item == null) return;
            if (type.equals("district")) {
                if (districtList != null) {
                    DistrictItem district = null;
                    // Finds the district whose id equals the chip value. Setting i to the size
                    // ends the loop after the first match; with ids [5, 8, 5] and value 5, only
                    // index 0 is taken.
                    for (int i = 0; i < districtList.size(); i++) {
                        DistrictItem item0 = districtList.get(i);
                        if (item0.getId().equals(item.getValue())) {
                            i = districtList.size();
                            district = item0;
                        }
                    }
                    if (district != null && districtList.contains(district)) {
                        districtList.remove(district);
                    }
                    // Once the last district is removed, the area is cleared too, so FilterManager
                    // gets no area instead of an area with no districts.
                    if (districtList.size() <= 0) districtSelection = null;
                }
                filterManager.setDistrictSelection(districtSelection, districtList, searchType, true);
            } else if (type.equals("price")) {
                if (priceList != null) {
                    PriceOption price = null;
                    for (int i = 0; i < priceList.size(); i++) {
                        PriceOption item0 = priceList.get(i);
                        if (item0.getValue().equals(item.getValue())) {
                            i = priceList.size();
                            price = item0;
                        }
                    }
                    if (price != null && priceList.contains(price)) {
                        priceList.remove(price);
                    }
                }
                // priceSelectAll is passed through unchanged; only the list shrinks.
                filterManager.setPriceSelection(priceList, priceSelectAll, true);
            } else if (type.equals("purpose")) {
                if (purposeType != null) {
                    PurposeChildItem purpose = null;
                    for (int i = 0; i < purposeList.size(); i++) {
                        PurposeChildItem item0 = purposeList.get(i);
                        if (item0.getId().equals(item.getValue())) {
                            i = purposeList.size();
                            purpose = item0;
                        }
                    }
                    if (purpose != null && purposeList.contains(purpose)) {
                        purposeList.remove(purpose);
                    }
                    if (purposeList.size() <= 0) purposeType = null;
                }
                filterManager.setPurposeSelection(purposeType, purposeList, true);
            } else if (type.equals("more")) {
                // For "more" chips, the item type holds the category key that onMoreSelected
                // stored, such as "floors", and the name is matched against the option names in
                // that category.
                String key = item.getType();
                if (moreOptionMap != null && !TextUtils.isEmpty(key)
                        && moreOptionMap.containsKey(key)) {
                    List<FilterOption> moreList = moreOptionMap.get(key);
                    if (moreList != null && moreList.size() > 0) {
                        FilterOption more = null;
                        for (int i = 0; i < moreList.size(); i++) {
                            FilterOption item0 = moreList.get(i);
                            if (item0 != null && item0.getName().equals(item.getName())) {
                                i = moreList.size();
                                more = item0;
                            }
                        }
                        if (more != null && moreList.contains(more)) {
                            moreList.remove(more);
                        }
                        // Removing and then putting the same key stores the trimmed list again
                        // under that key.
                        moreOptionMap.remove(key);
                        moreOptionMap.put(key, moreList);
                    }
                }
                if (moreChoiceMap != null && !TextUtils.isEmpty(key)
                        && moreChoiceMap.containsKey(key)) {
                    moreChoiceMap.remove(key);
                }
                // Counts what is still selected for the More tab. For example, two options left
                // under floors plus one single-choice entry gives 3.
                int moreCount = 0;
                if (moreOptionMap != null) {
                    for (List<FilterOption> mores : moreOptionMap.values()) {
                        if (mores != null) moreCount += mores.size();
                    }
                }
                if (moreChoiceMap != null) moreCount += moreChoiceMap.size();
                filterManager.setMoreSelection(moreOptionMap, moreChoiceMap, moreCount, true);
            } else if (type.equals("tags")) {
                // Rebuilds the tags parameter from every tag except the removed one. With tags A,
                // B and C and chip B, the buffer becomes "A,C", and B is deselected in the label
                // strip.
                if (tagList != null && tagList.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    FilterTag filterTag = null;
                    for (int i = 0; i < tagList.size(); i++) {
                        FilterTag tag = tagList.get(i);
                        if (tag.getId().equals(item.getValue())) {
                            filterTag = tag;
                        } else {
                            if (TextUtils.isEmpty(buffer.toString())) {
                                buffer.append(tag.getId());
                            } else {
                                buffer.append("," + tag.getId());
                            }
                        }
                    }
                    if (filterTag != null && tagList.contains(filterTag)) {
                        tagList.remove(filterTag);
                        labelAdapter.deselectLabel(filterTag.getId());
                    }
                    putParam("tags", buffer.toString());
                }
                // Tags bypass FilterManager's selection callbacks, so the reload is started here
                // instead of through the delayed message.
                loadHouses(1);
            } else if (type.equals("keyword")) {
                // Removing the keyword chip clears the keyword and its parameters, puts the
                // rotating banner texts back, and reloads page 1.
                resetFilters();
                bannerAdapter.setDatas(BannerTextProvider.getInstance().getTexts());
                bannerAdapter.notifyDataSetChanged();
                loadHouses(1);
            }
        }
    }

    /**
     * Receives confirmed selections from FilterManager. Each method rebuilds its own request keys
     * and chip group, then schedules one delayed reload. The methods are synchronized, so one
     * selection's updates to the shared maps finish before another's begin.
     */
    private class FilterSelectionListener implements OnFilterSelectListener {

        @Override
        public synchronized void onDistrictSelected(AreaItem area, List<DistrictItem> districts,
                                                    int searchType, boolean reset) {
            // Calls made with reset true come from programmatic resets, not user confirmation, so
            // they are not tracked.
            if (!reset) {
                if (searchType == 1)
                    EventTracker.track(context, "篩選條件", "select", "分區選項確認點擊");
                else EventTracker.track(context, "篩選條件", "select", "港鐵選項確認點擊");
            }
            SaleHouseListActivity.this.searchType = searchType;
            districtSelection = area;
            districtList = districts;
            putParam("search_type", "" + searchType);
            String cityKey;
            String areaKey;
            // The same two slots are reused for district search (1) and MTR search (other values);
            // only the parameter names differ.
            if (searchType == 1) {
                cityKey = "region_id";
                areaKey = "district_ids";
            } else {
                cityKey = "mtr_line_id";
                areaKey = "mtr_station_ids";
            }
            // Both keys are removed first so that clearing the area leaves no stale ids.
            removeParam(cityKey);
            removeParam(areaKey);
            ArrayList<FilterItem> item = new ArrayList<>();
            if (area != null) {
                putParam(cityKey, area.getId());
                if (districts != null && districts.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    // Joins the ids with commas and no trailing comma, so ids 3, 7 and 12 give
                    // "3,7,12". One district chip is built per id.
                    for (int i = 0; i < districts.size(); i++) {
                        DistrictItem district = districts.get(i);
                        if (i == districts.size() - 1) {
                            buffer.append("" + district.getId());
                        } else {
                            buffer.append(district.getId() + ",");
                        }
                        FilterItem filterItem = new FilterItem();
                        filterItem.setName(district.getName());
                        filterItem.setValue(district.getId());
                        filterItem.setType("district");
                        item.add(filterItem);
                    }
                    putParam(areaKey, buffer.toString());
                }
            }
            // An empty selection removes the group rather than storing an empty list.
            if (item.size() > 0) {
                selectedFilters.put("district", item);
            } else {
                if (selectedFilters.containsKey("district")) {
                    selectedFilters.remove("district");
                }
            }
            // Cancels any pending message 1000 and posts a new one after 100 ms. Several
            // selections confirmed close together therefore cause one loadHouses(1) through the
            // listener in registerHandler.
            removeMessages(1000);
            sendEmptyMessageDelayed(1000, 100L);
        }

        @Override
        public synchronized void onPriceSelected(List<PriceOption> prices, boolean selectAll, boolean reset) {
            if (!reset) {
                EventTracker.track(context, "篩選條件", "select", "價格選項確認點擊");
            }
            removeParam("price");
            priceList = prices;
            priceSelectAll = selectAll;
            ArrayList<FilterItem> item = new ArrayList<>();
            // Only the first price option goes into the request and the chip, even when the list
            // holds more.
            if (prices != null && prices.size() > 0) {
                PriceOption price = prices.get(0);
                putParam("price", price.getValue());
                FilterItem filterItem = new FilterItem();
                filterItem.setName(price.getName());
                filterItem.setValue(price.getValue());
                filterItem.setType("price");
                item.add(filterItem);
            }
            if (item.size() > 0) {
                selectedFilters.put("price", item);
            } else {
                if (selectedFilters.containsKey("price")) {
                    selectedFilters.remove("price");
                }
            }
            removeMessages(1000);
            sendEmptyMessageDelayed(1000, 100L);
        }

        @Override
        public synchronized void onPurposeSelected(PurposeGroupItem purpose,
                                                   List<PurposeChildItem> purposeChild, boolean reset) {
            if (!reset) {
                EventTracker.track(context, "篩選條件", "select", "類型選項確認點擊");
            }
            // Both keys are removed up front, because a group with no children sends purpose_id
            // alone.
            removeParam("purpose_id");
            removeParam("building_ids");
            purposeType = purpose;
            purposeList = purposeChild;
            ArrayList<FilterItem> item = new ArrayList<>();
            // With children, building_ids carries their comma-joined ids and each child becomes a
            // chip. Without children, the group itself becomes the single chip.
            if (purpose != null) {
                putParam("purpose_id", purpose.getId());
                if (purposeChild != null && purposeChild.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < purposeChild.size(); i++) {
                        PurposeChildItem child = purposeChild.get(i);
                        if (i == purposeChild.size() - 1) {
                            buffer.append("" + child.getId());
                        } else {
                            buffer.append(child.getId() + ",");
                        }
                        FilterItem filterItem = new FilterItem();
                        filterItem.setName(child.getName());
                        filterItem.setValue(child.getId());
                        filterItem.setType("purpose");
                        item.add(filterItem);
                    }
                    putParam("building_ids", buffer.toString());
                } else {
                    FilterItem filterItem = new FilterItem();
                    filterItem.setName(purpose.getName());
                    filterItem.setValue(purpose.getId());
                    filterItem.setType("purpose");
                    item.add(filterItem);
                }
            }
            if (item.size() > 0) {
                selectedFilters.put("purpose", item);
            } else {
                if (selectedFilters.containsKey("purpose")) {
                    selectedFilters.remove("purpose");
                }
            }
            removeMessages(1000);
            sendEmptyMessageDelayed(1000, 100L);
        }

        @Override
        public synchronized void onMoreSelected(HashMap<String, List<FilterOption>> moreMap,
                                                HashMap<String, FilterOption> moreChoiceMap,
                                                int moreCount, boolean reset) {
            if (!reset) {
                EventTracker.track(context, "篩選條件", "select", "更多選項確認點擊");
            }
            // Clears every parameter that the More tab can set before rebuilding from the new
            // maps. Keys not in this list stay in the request until overwritten.
            removeParam("interval");
            removeParam("floors");
            removeParam("decorations");
            removeParam("views");
            removeParam("features");
            removeParam("guides");
            removeParam("saleable_area");
            removeParam("unit_price");
            removeParam("property_age");
            ArrayList<FilterItem> list = new ArrayList<>();
            if (moreMap != null) {
                SaleHouseListActivity.this.moreOptionMap = moreMap;
                for (Map.Entry<String, List<FilterOption>> entry : moreMap.entrySet()) {
                    String key = "" + entry.getKey();
                    List<FilterOption> values = entry.getValue();
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < values.size(); i++) {
                        FilterOption more = values.get(i);
                        if (more != null) {
                            String name = more.getId();
                            // These three categories send option values; every other category
                            // sends option ids.
                            if (key.equals("features") || key.equals("guides") || key.equals("tags")) {
                                name = more.getValue();
                            }
                            if (i == values.size() - 1) {
                                buffer.append("" + name);
                            } else {
                                buffer.append(name + ",");
                            }
                            FilterItem filterItem = new FilterItem();
                            filterItem.setName(more.getName());
                            filterItem.setValue(name);
                            filterItem.setType(key);
                            list.add(filterItem);
                        }
                    }
                    // A category whose list is empty still writes its key with an empty string
                    // value.
                    putParam(key, buffer.toString());
                }
            }
            // Single-choice entries send their value under their own key, with one chip each.
            if (moreChoiceMap != null) {
                SaleHouseListActivity.this.moreChoiceMap = moreChoiceMap;
                for (Map.Entry<String, FilterOption> entry : moreChoiceMap.entrySet()) {
                    String choiceKey = "" + entry.getKey();
                    FilterOption more = entry.getValue();
                    FilterItem filterItem = new FilterItem();
                    filterItem.setName(more.getName());
                    filterItem.setValue(more.getValue());
                    filterItem.setType(choiceKey);
                    list.add(filterItem);
                    putParam(choiceKey, more.getValue());
                }
            }
            if (list.size() > 0) {
                selectedFilters.put("more", list);
            } else {
                if (selectedFilters.containsKey("more")) {
                    selectedFilters.remove("more");
                }
            }
            removeMessages(1000);
            sendEmptyMessageDelayed(1000, 100L);
        }

        /**
         * A null sort item is ignored. Otherwise the order is stored, so later loads keep it, and
         * page 1 is reloaded at once instead of through the delayed message.
         */
        @Override
        public void onSortSelected(int orderType, SortOption sortItem) {
            if (sortItem != null) {
                orderBy = sortItem.getValue();
                putParam("order", sortItem.getValue());
                loadHouses(1);
                // Order types 2 to 7 are tracked. Any other type still sorts and reloads but sends
                // no click event.
                switch (orderType) {
                    case 2:
                        EventTracker.track(context, "自定義排序", "sort", "最新刊登點擊");
                        break;
                    case 3:
                        EventTracker.track(context, "自定義排序", "sort", "呎價低到高點擊");
                        break;
                    case 4:
                        EventTracker.track(context, "自定義排序", "sort", "呎價高到低點擊");
                        break;
                    case 5:
                        EventTracker.track(context, "自定義排序", "sort", "總價低到高點擊");
                        break;
                    case 6:
                        EventTracker.track(context, "自定義排序", "sort", "總價高到低點擊");
                        break;
                    case 7:
                        EventTracker.track(context, "自定義排序", "sort", "面積達到小點擊");
                        break;
                }
                if (resultTracker != null) {
                    resultTracker.trackSort(sortItem.getValue());
                }
            }
        }

        /**
         * Animates a copy of the filter icon from where FilterManager reports the button, flying
         * up to the top filter icon, and then plays the Lottie animation in its place. A
         * non-positive y is ignored.
         */
        @Override
        public void onFilterButtonMove(int moveX, int moveY) {
            if (moveY <= 0) return;
            RelativeLayout.LayoutParams mcLayoutParams =
                    (RelativeLayout.LayoutParams) flyingIcon.getLayoutParams();
            mcLayoutParams.topMargin = moveY;
            flyingIcon.setLayoutParams(mcLayoutParams);
            flyingIcon.setVisibility(View.VISIBLE);
            int[] xy = new int[2];
            filterIcon.getLocationOnScreen(xy);
            int mPosionX = xy[0];
            // Horizontal leg: from 0 to the icon's screen x minus iconOffsetX. For example, with
            // the icon at x 900 and an offset of 40, the copy moves 860 pixels right.
            TranslateAnimation mAnimationLeft = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, mPosionX - iconOffsetX,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
            // Vertical leg: moves up by moveY less the status bar height and flyOffsetY. For
            // example, 800 − 60 − 10 lifts the copy 730 pixels, so it lines up with the top icon.
            TranslateAnimation mAnimationUp = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
                    -(moveY - toolbarHeight - flyOffsetY));
            mAnimationLeft.setInterpolator(new AccelerateInterpolator());
            mAnimationLeft.setRepeatCount(0);// 動畫的重複次數
            mAnimationLeft.setFillAfter(true);
            mAnimationUp.setInterpolator(new LinearInterpolator());
            mAnimationUp.setRepeatCount(0);// 動畫的重複次數
            mAnimationUp.setFillAfter(true);
            // Passing false lets each leg keep its own interpolator, so the sideways motion
            // accelerates while the upward motion stays linear over the shared 500 ms.
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(mAnimationLeft);
            animationSet.addAnimation(mAnimationUp);
            animationSet.setDuration(500L);// 設置動畫的播放時間
            animationSet.setFillAfter(false);// 動畫執行完後是否停留在執行完的狀態
            animationSet.setFillEnabled(true);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the copy lands, it is hidden, the Lottie view plays, and the top icon
                    // switches to its other image. The animator listener below hides the Lottie
                    // view and shows the icon again when the animation ends, is cancelled or
                    // repeats.
                    flyingIcon.setVisibility(View.GONE);
                    lottieView.setVisibility(View.VISIBLE);
                    lottieView.playAnimation();
                    filterIcon.setImageResource(2131231841);
                    lottieView.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            lottieView.setVisibility(View.GONE);
                            filterIcon.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            lottieView.setVisibility(View.GONE);
                            filterIcon.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                            lottieView.setVisibility(View.GONE);
                            filterIcon.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            flyingIcon.startAnimation(animationSet);
        }
    }

    /**
     * Scroll listener for the house list. It handles paging at the bottom, the scroll-to-top
     * button, hiding the save hint, sliding the filter bar, and impression tracking.
     */
    private class HouseScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // When scrolling settles or a drag begins at the very top, a hidden bar with no
            // running slide is brought back.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                String isShow = filterBar.getTag() instanceof String ? (String) filterBar.getTag() : "";
                if (!recyclerView.canScrollVertically(-1)) {
                    if (filterBar.getVisibility() == View.GONE) {
                        if (isShow.equals("0")) {
                            animateFilterBar(true);
                        }
                    }
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Paging starts only on real movement when the list cannot scroll further down, the
            // gate is open and the adapter allows more items. In recommendation mode the next
            // recommendation page is loaded; otherwise the next main page is.
            if (Math.abs(dy) > 0) {
                if (!recyclerView.canScrollVertically(1)) {
                    if (loadingMore && houseAdapter.canLoadMore()) {
                        loadingMore = false;
                        if (houseAdapter.isHighlightEnabled()) {
                            loadMoreHouses(nextPage);
                        } else {
                            loadHouses(pageNumber);
                        }
                    }
                }
            }
            // Any scroll larger than the threshold dismisses the saved-search hint.
            if (Math.abs(dy) > scrollThreshold) {
                filterHintLayout.setVisibility(View.GONE);
            }
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            // Past the fourth visible row, the back button gives way to the scroll-to-top layout.
            if (firstVisibleItem > 3) {
                setBackToTopVisible(true);
            } else {
                setBackToTopVisible(false);
            }
            // The bar hides on downward scrolls and shows on upward scrolls, but only beyond
            // headerHeight, only for scrolls larger than the threshold, only while no slide is
            // running, and never while a filter popup is open.
            int verticalOffset = SaleHouseListActivity.this.recyclerView.computeVerticalScrollOffset();
            String isShow = filterBar.getTag() instanceof String ? (String) filterBar.getTag() : "";
            if (!filterManager.isPopupShowing()) {
                if (verticalOffset > headerHeight
                        && isShow.equals("0")
                        && Math.abs(dy) > scrollThreshold) {
                    if (dy > 0) {
                        if (filterBar.getVisibility() == View.VISIBLE) {
                            animateFilterBar(false);
                        }
                    } else {
                        if (filterBar.getVisibility() == View.GONE) {
                            animateFilterBar(true);
                        }
                    }
                }
            }
            // Sends the visible range and current items to the result tracker for impression
            // tracking.
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if (resultTracker != null) {
                resultTracker.trackScroll(houseAdapter.getItems(), firstVisibleItem, lastVisibleItem);
            }
        }
    }

    /**
     * Slides the filter bar in or out over 200 ms. The tag is set to "1" until
     * SlideAnimationListener sets it back to "0", which blocks overlapping slides.
     */
    private void animateFilterBar(boolean show) {
        if (show) {
            // The bar must be visible before it slides in, or the slide-in would not be seen. For
            // the slide-out, the listener hides the bar when it finishes.
            filterBar.setVisibility(View.VISIBLE);
            Animation animBottomIn =
                    AnimationUtils.loadAnimation(context, 2130772011);
            animBottomIn.setDuration(200L);
            animBottomIn.setFillAfter(true);
            animBottomIn.setFillEnabled(true);
            animBottomIn.setAnimationListener(new SlideAnimationListener(true));
            filterBar.setTag("1");
            filterBar.startAnimation(animBottomIn);
        } else {
            Animation animBottomOut = AnimationUtils.loadAnimation(context, 2130772010);
            animBottomOut.setDuration(200L);
            animBottomOut.setFillAfter(true);
            animBottomOut.setFillEnabled(true);
            animBottomOut.setAnimationListener(new SlideAnimationListener(false));
            filterBar.setTag("1");
            filterBar.startAnimation(animBottomOut);
        }
    }

    /**
     * Reads the layout sizes and intent extras that initViews needs, so it must run first.
     */
    private void initParams() {
        headerHeight = getResources().getDimension(2131170605);
        scrollThreshold = getResources().getDimension(2131170419);
        // Half the difference between two dimensions, used as the vertical offset that centres the
        // flying icon on its target.
        flyOffsetY = (getResources().getDimension(2131165394)
                - getResources().getDimension(2131171107)) / 2.0F;
        iconOffsetX = getResources().getDimension(2131170785);

        resultTracker = new ResultTracker();
        houseLoader = new HouseLoader();
        // Reads the source and keyword of the launching intent; initViews turns a non-empty
        // keyword into a filter.
        Bundle params = getIntent().getExtras();
        browseFrom = JsonUtils.getString(params, "browse_from");
        keyword = JsonUtils.getString(params, "keyword");
        keywordType = JsonUtils.getString(params, "keyword_type");
    }

    /**
     * Finds and wires the views, adapters, FilterManager and its listeners. It also applies any
     * starting keyword to the request and chips before the first load.
     */
    private void initViews() {
        View statusBar = findViewById(R.id.status_bar_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBar.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusBar);
            // Measures the status bar once after layout. The listener removes itself so later
            // layouts do not run it again. The height feeds the flying-icon animation.
            statusBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    toolbarHeight = statusBar.getHeight();
                    ViewTreeObserver observer = statusBar.getViewTreeObserver();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        observer.removeOnGlobalLayoutListener(this);
                    } else observer.removeGlobalOnLayoutListener(this);
                }
            });
        } else {
            statusBar.setVisibility(View.GONE);
        }

        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        keywordLayout = findViewById(R.id.keyword_layout);
        keywordLayout.setVisibility(View.GONE);
        keywordLayout.setOnClickListener(this);
        messageDot = findViewById(R.id.message_dot);
        filterHintLayout = findViewById(R.id.filter_hint_layout);
        filterHintLayout.setOnClickListener(this);
        titleLayout = findViewById(R.id.title_layout);
        filterIcon = findViewById(R.id.filter_fav);
        filterIcon.setOnClickListener(this);
        filterIcon.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // place the hint just below the filter icon
                        int[] xy = new int[2];
                        filterIcon.getLocationOnScreen(xy);
                        int mFavY = xy[1];
                        RelativeLayout.LayoutParams addParams =
                                (RelativeLayout.LayoutParams) filterHintLayout.getLayoutParams();
                        addParams.topMargin =
                                (int) (mFavY + filterIcon.getHeight() + getResources().getDimension(2131170530));
                        filterHintLayout.setLayoutParams(addParams);
                        // Removed after the first layout pass so that the hint's position is fixed
                        // once.
                        ViewTreeObserver observer = filterIcon.getViewTreeObserver();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            observer.removeOnGlobalLayoutListener(this);
                        } else observer.removeGlobalOnLayoutListener(this);
                    }
                });
        updateFilterIcon();
        flyingIcon = findViewById(R.id.filter_flying_fav);
        lottieView = findViewById(R.id.anim_fav);
        backToTopButton = findViewById(R.id.back_on_top_btn);
        backToTopButton.setOnClickListener(this);
        topButtonLayout = findViewById(R.id.top_button_layout);
        topButtonLayout.setOnClickListener(this);
        findViewById(R.id.message_layout).setOnClickListener(this);
        filterBar = findViewById(R.id.filter_bar);
        // Starts in the no-slide-running state that the scroll and slide logic check for.
        filterBar.setTag("0");
        dimLayout = findViewById(R.id.dim_layout);
        dimLayout.setVisibility(View.GONE);
        dimLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOverlay();
            }
        });

        bottomPanel = findViewById(R.id.bottom_layout);
        bottomPanel.setVisibility(View.GONE);
        loadingLayout = findViewById(R.id.loading_layout);
        emptyLayout = findViewById(R.id.empty_layout);
        findViewById(R.id.empty_layout_click).setOnClickListener(this);
        bannerAdapter = new HomeBannerTextAdapter(new ArrayList<>(), (holder, string, i) -> {
            onSearchBannerClick(holder, string, i);
        });
        Banner banner = findViewById(R.id.detail_banner);
        // The banner loops vertically every 5 seconds with swiping turned off. Both the banner and
        // its items open the search screen when tapped.
        banner.addBannerLifecycleObserver(this).
                setOrientation(Banner.VERTICAL).
                setUserInputEnabled(false).
                setAdapter(bannerAdapter, true).
                setIndicator(new CircleIndicator(this), false).
                isAutoLoop(true).
                setLoopTime(5000L);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOverlay();
                dismissPopups();
                openSearch();
                EventTracker.track(context, "列表頁", "list_page", "搜索框點擊");
            }
        });
        bannerAdapter.setDatas(BannerTextProvider.getInstance().getTexts());
        bannerAdapter.notifyDataSetChanged();

        RecyclerView labelListView = findViewById(R.id.label_list);
        LinearLayoutManager labelLayoutManager = new LinearLayoutManager(this);
        labelLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        labelListView.setLayoutManager(labelLayoutManager);
        labelAdapter = new SaleLabelListAdapter();
        // When the label selection changes, the tags parameter and the FilterManager condition are
        // rebuilt from the selected tags, and page 1 is reloaded at once. With no tags selected,
        // the empty group is still stored under "tags".
        labelAdapter.setSelectionListener(new HouseTypeSelectListener<List<FilterTag>>() {
            @Override
            public void onSelect(View view, List<FilterTag> tags, int pos) {
                removeParam("tags");
                filterManager.removeCondition("tags");
                tagList = tags;
                ArrayList<FilterItem> item = new ArrayList<>();
                if (tags != null && tags.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < tags.size(); i++) {
                        FilterTag tag = tags.get(i);
                        // Joins the tag ids with commas. Tags 4 and 9 give "4,9".
                        if (i == 0) {
                            buffer.append(tag.getId());
                        } else {
                            buffer.append("," + tag.getId());
                        }
                        FilterItem groupItem = new FilterItem();
                        groupItem.setName(tag.getName());
                        groupItem.setValue(tag.getId());
                        groupItem.setType("tags");
                        item.add(groupItem);
                    }
                    putParam("tags", buffer.toString());
                    filterManager.putCondition("tags", buffer.toString());
                }
                filterManager.refreshConditions();
                selectedFilters.put("tags", item);
                loadHouses(1);
                hideOverlay();
                dismissPopups();
                filterHintLayout.setVisibility(View.GONE);
                // Only a label that ends up selected is tracked, so deselecting a label sends no
                // event.
                FilterTag labelItem = labelAdapter.getLabel(pos);
                if (labelItem != null && labelItem.isSelected()) {
                    String tag = labelItem.getName();
                    if (!TextUtils.isEmpty(tag)) {
                        EventTracker.track(context, "標籤頁", "label_page", "" + tag);
                    }
                }
            }
        });
        labelListView.setAdapter(labelAdapter);

        recyclerView = findViewById(R.id.house_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        houseAdapter = new SaleHouseListAdapter();
        houseAdapter.setFilterListener(new FilterRemoveCallback());
        houseAdapter.setItemClickListener(new HouseTypeSelectListener<House>() {
            @Override
            public void onSelect(View view, House item, int index) {
                openHouseDetail(item);
            }
        });
        recyclerView.setAdapter(houseAdapter);
        recyclerView.addOnScrollListener(new HouseScrollListener());
        dropdownPanel = new DropdownPanel(this);
        dropdownPanel.setListener(new ScrollCallback() {
            @Override
            public void onScroll(int type, int position) {
                // A positive sum shows the button; zero hides it and closes the dim overlay.
                // updateEmptyState then rechecks whether the title bar is needed.
                if (type + position > 0) {
                    backToTopButton.setVisibility(View.VISIBLE);
                } else {
                    backToTopButton.setVisibility(View.GONE);
                    hideOverlay();
                }
                updateEmptyState();
            }
        });
        // When FilterManager publishes the available tags, the label strip is refilled and the
        // header layout is rechecked.
        filterManager = new FilterManager(this, new TagChangeListener() {
            @Override
            public void onTagsChanged(List<FilterTag> tags) {
                if (labelAdapter != null) {
                    labelAdapter.setLabels(tags);
                }
                updateEmptyState();
            }
        });
        filterManager.setSelectionListener(new FilterSelectionListener());
        // Tracks which filter tab was opened: 0 area, 1 price, 2 type, 3 more, 4 sort. Only
        // opening is tracked, not closing.
        filterManager.setTabListener(new HouseTypeSelectListener<Boolean>() {
            @Override
            public void onSelect(View view, Boolean isShow, int pos) {
                hideOverlay();
                filterHintLayout.setVisibility(View.GONE);
                if (isShow) {
                    switch (pos) {
                        case 0: {
                            EventTracker.track(context, "篩選條件", "select", "區域條件點擊");
                            break;
                        }
                        case 1: {
                            EventTracker.track(context, "篩選條件", "select", "價格條件點擊");
                            break;
                        }
                        case 2: {
                            EventTracker.track(context, "篩選條件", "select", "類型條件點擊");
                            break;
                        }
                        case 3: {
                            EventTracker.track(context, "篩選條件", "select", "更多條件點擊");
                            break;
                        }
                        case 4:
                            EventTracker.track(context, "自定義排序", "sort", "排序按鈕點擊");
                            break;
                    }
                }
            }
        });

        // The hint shows at most once overall: only when saved searches exist, and the shown flag
        // is stored straight away.
        filterHintLayout.setVisibility(View.GONE);
        if (LocalSearchStore.getInstance().count() > 0) {
            if (!LocalSearchStore.getInstance().isHintShown()) {
                filterHintLayout.setVisibility(View.VISIBLE);
                LocalSearchStore.getInstance().setHintShown(true);
            }
        }
        searchState = new SearchState(this);
        searchState.init();
        popupHelper = new PopupHelper(this, 2);
        // A keyword from the launch intent becomes a FilterManager condition, a keyword chip and
        // request parameters. The banner then shows only that keyword.
        if (!TextUtils.isEmpty(keyword)) {
            try {
                filterManager.putCondition("keyword", "" + keyword);
                filterManager.putCondition("keyword_type", keywordType);
                filterManager.refreshConditions();
                ArrayList<FilterItem> item = new ArrayList<>();
                FilterItem filterItem = new FilterItem();
                filterItem.setName("" + keyword);
                filterItem.setType("keyword");
                item.add(filterItem);
                selectedFilters.put("keyword", item);
                // The keyword is sent URL-encoded as UTF-8. If encoding throws, the catch leaves
                // the parameters already set and skips the rest of the try block.
                putParam("keyword", URLEncoder.encode(keyword, "UTF-8"));
                putParam("keyword_type", keywordType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<String> banners = new ArrayList<>();
            banners.add(keyword);
            bannerAdapter.setDatas(banners);
            bannerAdapter.notifyDataSetChanged();
            keywordLayout.setVisibility(View.VISIBLE);
        }
    }

    private void openMessage() {
        Intent detailIntent = new Intent();
        detailIntent.setClass(this, MessageActivity.class);
        Bundle params = new Bundle();
        params.putString("fromWhere", "rs_list");
        detailIntent.putExtras(params);
        startActivity(detailIntent);
    }

    /**
     * Opens the detail screen with the current search state, the house and a fixed sale_source.
     * Recommended houses are sent with an empty browse_from so that they are not counted as coming
     * from the search source.
     */
    private void openHouseDetail(House item) {
        if (item == null) return;
        try {
            Intent detailIntent = new Intent();
            Bundle params = new Bundle();
            // A null bundle from the search state is skipped, and the extras below are still
            // added.
            Bundle searchParams = searchState.getParams();
            if (searchParams != null) params.putAll(searchParams);
            if (item.isRecommended()) {
                params.putString("browse_from", "");
            } else {
                params.putString("browse_from", browseFrom);
            }
            params.putString("houseId", item.getHouseId());
            params.putSerializable("house", item);
            params.putString("sale_source", "3");
            detailIntent.putExtras(params);
            detailIntent.setClass(this, HouseDetailActivity.class);
            startActivity(detailIntent);
            if (item.isRecommended()) {
                EventTracker.track(context, "列表頁", "list_page", "猜你喜歡物件點擊");
            } else {
                EventTracker.track(context, "列表頁", "list_page", "物件點擊");
            }
            resultTracker.trackClick(item);
        } catch (Exception e) {
        }
    }

    private void openSearch() {
        Intent searchIntent = new Intent();
        searchIntent.setClass(this, SaleHouseSearchActivity.class);
        Bundle params = new Bundle();
        params.putString("keyword", "" + keyword);
        searchIntent.putExtras(params);
        startActivity(searchIntent);
    }

    private void onSearchBannerClick(View holder, Object string, int position) {
        hideOverlay();
        dismissPopups();
        openSearch();
        EventTracker.track(context, "列表頁", "list_page", "搜索框點擊");
    }

    /**
     * Loads a page of main results into the house adapter. Page 1 resets the cursor and replaces
     * the list; later pages append. The first page can also start the recommendation load.
     */
    private void loadHouses(int page) {
        boolean isAvailable = NetworkUtils.isNetworkAvailable();
        // With no network, no items shown and page 1 asked for, no request is made. The retry
        // layout is shown and the gate reopens so a later scroll can try again.
        if (!isAvailable && page == 1 && houseAdapter.getItemCount() <= 0) {
            loadingMore = true;
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            EventTracker.track(context, "列表頁", "list_page", "異常頁面");
            return;
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        requestParams.put("type", "2");
        requestParams.put("page_size", "20");
        requestParams.put("browse_from", "" + browseFrom);
        // Page 1 sends an empty cursor so the server starts from the top. Later pages send the key
        // returned by the previous load.
        requestParams.put("search_after", page <= 1 ? "" : "" + searchAfter);
        if (!TextUtils.isEmpty(orderBy)) {
            requestParams.put("order", "" + orderBy);
        }
        HouseLoadCallback loadCallback = new HouseLoadCallback() {
            @Override
            public void onLoadStart(int page) {
                // Page 1 clears the list, shows the loading layout, and brings the filter bar back
                // if it is hidden and not sliding, so a fresh search always shows its filters.
                if (page <= 1) {
                    houseAdapter.clearItems();
                    loadingLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    String isShow = filterBar.getTag() instanceof String ?
                            (String) filterBar.getTag() : "";
                    if (filterBar.getVisibility() == View.GONE) {
                        if (isShow.equals("0")) {
                            animateFilterBar(true);
                        }
                    }
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                loadingMore = false;
            }

            @Override
            public void onLoadSuccess(int page, List<House> items, int total,
                                      String afterKey) {
                if (houseAdapter != null) {
                    int size = items.size();
                    // An empty page keeps the current items and does not move pageNumber, so the
                    // next scroll asks for the same page again.
                    if (size > 0) {
                        if (page <= 1) {
                            houseAdapter.setItems(items);
                            recyclerView.scrollToPosition(0);
                        } else {
                            houseAdapter.appendItems(items);
                        }
                        pageNumber++;
                    }
                    // On page 1 the recommendation page count resets, and recommendation mode is
                    // chosen from the total. For example, a total of 7 turns highlighting on and
                    // loads recommendations; a total of 25 turns highlighting off.
                    if (page <= 1) {
                        nextPage = 1;
                        houseAdapter.setTotalCount(total);
                        houseAdapter.setExtraCount(0);
                        if (total > 0) {
                            houseAdapter.setFilterMap(null);
                            // The total is formatted with thousands separators, so 12345 shows as
                            // 12,345 in the toast.
                            showCountToast("共" + formatNumber("" + total) + "個放盤");
                            // few results: also load recommendations
                            if (total < 10) {
                                houseAdapter.setHighlightEnabled(true);
                                loadMoreHouses(nextPage);
                                EventTracker.track(context, "列表頁", "list_page", "猜你喜歡訪問");
                            } else {
                                houseAdapter.setHighlightEnabled(false);
                            }
                        } else {
                            // With no results, the adapter shows the chosen filters so the user
                            // can remove them, and recommendations fill the list.
                            houseAdapter.setFilterMap(selectedFilters);
                            houseAdapter.setHighlightEnabled(true);
                            loadMoreHouses(nextPage);
                            EventTracker.track(context, "列表頁", "list_page", "猜你喜歡訪問");
                        }
                        if (resultTracker != null) {
                            resultTracker.trackCount("" + total);
                        }
                    }
                }
                // The cursor is stored whether or not the page had items.
                searchAfter = afterKey;
            }

            @Override
            public void onLoadFailed(int page, boolean isCancel) {
                // A failed first page shows the retry layout only when nothing is shown and the
                // request was not cancelled.
                if (page <= 1) {
                    if (houseAdapter.getItemCount() <= 0 && !isCancel) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        EventTracker.track(context, "列表頁", "list_page", "異常頁面");
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
                loadingMore = true;
                loadingLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadCancelled(int page) {
                loadingMore = true;
            }
        };

        // Hands the request to HouseLoader, then warns with a toast if the device is offline. The
        // request is still made, so the failure callback decides what the screen shows.
        houseLoader.load(page, requestParams, loadCallback);
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(context.getResources().getString(2131755783));
        }
    }

    /**
     * Loads recommendations with moreParams and the searchAfterMore cursor, into the same adapter
     * as the main results.
     */
    private void loadMoreHouses(int page) {
        moreParams.put("type", "2");
        moreParams.put("page_size", "20");
        moreParams.put("browse_from", "" + browseFrom);
        // As in loadHouses, page 1 starts with an empty cursor and later pages send the last
        // recommendation key.
        moreParams.put("search_after", page <= 1 ? "" : "" + searchAfterMore);
        if (!TextUtils.isEmpty(orderBy)) {
            requestParams.put("order", "" + orderBy);
        }
        HouseLoadCallback loadCallback = new HouseLoadCallback() {
            @Override
            public void onLoadStart(int page) {
                if (page <= 1) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                loadingMore = false;
            }

            @Override
            public void onLoadSuccess(int page, List<House> items, int total,
                                      String afterKey) {
                if (houseAdapter != null) {
                    int size = items.size();
                    if (size > 0) {
                        // Recommendations replace the list only on their first page when the main
                        // search found nothing. Otherwise they are appended after the main
                        // results.
                        if (page <= 1 && houseAdapter.getTotalCount() <= 0) {
                            houseAdapter.setItems(items);
                        } else {
                            houseAdapter.appendItems(items);
                        }
                        nextPage++;
                    }
                    if (page <= 1) {
                        // A positive recommendation total is stored as the adapter's extra count,
                        // separate from the main total set in loadHouses.
                        if (total > 0) {
                            houseAdapter.setExtraCount(total);
                        }
                        if (resultTracker != null) {
                            resultTracker.trackCount("" + total);
                        }
                    }
                }
                searchAfterMore = afterKey;
            }

            @Override
            public void onLoadFailed(int page, boolean isCancel) {
                loadingMore = true;
                loadingLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadCancelled(int page) {
                loadingMore = true;
            }
        };
        houseLoader.loadMore(page, moreParams, loadCallback);
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(context.getResources().getString(2131755783));
        }
    }

    /**
     * Turns message 1000, queued by the selection callbacks and onNewIntent after 100 ms, into a
     * reload of page 1.
     */
    private void registerHandler() {
        setMessageListener(new MessageListener() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 1000) {
                    loadHouses(1);
                }
            }
        });
    }

    /**
     * Back closes the dim overlay first, then any open filter popup, and only then leaves the
     * screen through handleBack. It acts only on the first key-down.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction()
                    == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (dimLayout != null && dimLayout.getVisibility() == View.VISIBLE) {
                    hideOverlay();
                } else if (filterManager != null && filterManager.isPopupShowing()) {
                    dismissPopups();
                } else {
                    handleBack();
                }
            }
            // Returns true for every back event, including key-up and repeats, so the default back
            // handling never runs.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void hideOverlay() {
        if (dimLayout != null) dimLayout.setVisibility(View.GONE);
    }

    /**
     * Closes any open filter popup and resets the tab state, so no tab stays marked as open.
     */
    private void dismissPopups() {
        if (filterManager != null) {
            filterManager.hidePopup();
            filterManager.resetTabs();
        }
    }

    /**
     * SearchState may take the back press first; the screen finishes only when it does not.
     */
    private void handleBack() {
        if (!searchState.consumeBack()) {
            finish();
            NavigationHelper.afterFinish(this);
        }
    }

    /**
     * Formats a numeric string with grouped thousands, so "1234567" gives "1,234,567". An empty
     * string gives "". The text must parse as a double.
     */
    private String formatNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            DecimalFormat decimalFormat = new DecimalFormat(",###");
            return decimalFormat.format(Double.parseDouble(number));
        } else {
            return "";
        }
    }

    /**
     * Keys that are empty are ignored; values are stored as given.
     */
    private void putParam(String key, String value) {
        if (requestParams == null) return;
        if (!TextUtils.isEmpty(key)) requestParams.put(key, value);
    }

    private void removeParam(String key) {
        if (requestParams == null) return;
        if (requestParams.containsKey(key)) requestParams.remove(key);
    }

    /**
     * Clears every request parameter and chip, empties the stored selections, and pushes empty
     * selections into FilterManager with reset true. searchType and priceSelectAll keep their
     * values. The keys that loadHouses adds come back on the next load.
     */
    private void clearFilterData() {
        requestParams.clear();
        selectedFilters.clear();
        priceList = new ArrayList<>();
        moreOptionMap = new HashMap<>();
        moreChoiceMap = new HashMap<>();
        tagList = new ArrayList<>();
        filterManager.setDistrictSelection(null, null, searchType, true);
        filterManager.setPriceSelection(priceList, priceSelectAll, true);
        filterManager.setPurposeSelection(null, null, true);
        filterManager.setMoreSelection(moreOptionMap, moreChoiceMap, 0, true);
    }

    /**
     * Clears only the keyword state: the fields, the chip, both parameters and both FilterManager
     * conditions. It also puts back the rotating banner texts and hides the keyword layout. Other
     * filters stay as they are.
     */
    private void resetFilters() {
        keyword = "";
        keywordType = "";
        selectedFilters.remove("keyword");
        removeParam("keyword");
        removeParam("keyword_type");
        filterManager.removeCondition("keyword");
        filterManager.removeCondition("keyword_type");
        filterManager.refreshConditions();
        bannerAdapter.setDatas(BannerTextProvider.getInstance().getTexts());
        bannerAdapter.notifyDataSetChanged();
        keywordLayout.setVisibility(View.GONE);
    }

    /**
     * The back button and the scroll-to-top layout share one spot; exactly one is visible.
     */
    private void setBackToTopVisible(boolean isShow) {
        if (isShow) {
            backButton.setVisibility(View.GONE);
            topButtonLayout.setVisibility(View.VISIBLE);
        } else {
            topButtonLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The toast view is inflated on first use and reused after that. Only its title changes
     * between calls.
     */
    private void showCountToast(String title) {
        if (loadingView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            loadingView = inflater.inflate(2131493412, null);
        }
        if (loadingView != null) {
            TextView titleView = loadingView.findViewById(R.id.loading_title);
            titleView.setText(title);
            ToastUtils.showView(loadingView);
        }
    }

    /**
     * Picks the icon image from whether any saved searches exist.
     */
    private void updateFilterIcon() {
        if (LocalSearchStore.getInstance().count() > 0) {
            filterIcon.setImageResource(2131231841);
        } else {
            filterIcon.setImageResource(2131231840);
        }
    }

    /**
     * With no labels and the scroll-to-top button hidden, the title bar collapses and headerHeight
     * switches to the smaller dimension. That also lowers the offset past which scrolling hides
     * the filter bar.
     */
    private void updateEmptyState() {
        if (labelAdapter.getItemCount() <= 0 && backToTopButton.getVisibility() == View.GONE) {
            titleLayout.setVisibility(View.GONE);
            headerHeight = getResources().getDimension(2131170442);
            houseAdapter.setBadgeVisible(false);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            headerHeight = getResources().getDimension(2131170605);
            houseAdapter.setBadgeVisible(true);
        }
    }

    /**
     * Handles every view registered with this listener. Each case closes the overlay and popups as
     * needed, and the save hint is hidden at the end of any click that reaches it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry button checks the network first. When offline it only shows the toast and
            // returns early, so the hint stays as it was.
            case R.id.empty_layout_click: {
                boolean isAvailable = NetworkUtils.isNetworkAvailable();
                if (!isAvailable) {
                    ToastUtils.show(context.getResources().getString(2131755783));
                    return;
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                loadHouses(1);
                break;
            }
            case R.id.back_btn: {
                hideOverlay();
                dismissPopups();
                handleBack();
                break;
            }
            case R.id.keyword_layout: {
                dismissPopups();
                resetFilters();
                loadHouses(1);
                break;
            }
            case R.id.message_layout: {
                hideOverlay();
                dismissPopups();
                openMessage();
                break;
            }
            // With saved searches, all current filters, tags and the keyword are cleared before
            // the saved search is applied, so no old values mix with it.
            case R.id.filter_fav: {
                hideOverlay();
                dismissPopups();
                int count = LocalSearchStore.getInstance().count();
                if (count > 0) {
                    requestParams.clear();
                    selectedFilters.clear();
                    filterManager.removeCondition("tags");
                    labelAdapter.clearSelection();
                    resetFilters();
                    filterManager.applySavedSearch();
                } else {
                    ToastUtils.show("閣下還未存儲搜尋條件");
                }
                EventTracker.track(context, "列表頁", "list_page", "頂部收藏條件點擊");
                break;
            }
            // This button toggles the dim overlay after closing any popup.
            case R.id.back_on_top_btn: {
                dismissPopups();
                if (dimLayout.getVisibility() == View.GONE) {
                    dimLayout.setVisibility(View.VISIBLE);
                } else {
                    hideOverlay();
                }
                EventTracker.track(context, "列表頁", "list_page", "行為記錄按鈕點擊");
                break;
            }
            case R.id.top_button_layout: {
                hideOverlay();
                dismissPopups();
                setBackToTopVisible(false);
                recyclerView.smoothScrollToPosition(0);
                int firstVisibleItemPosition =
                        layoutManager.findFirstVisibleItemPosition();
                // Far down the list, the view first jumps to row 10 and then scrolls smoothly,
                // which keeps the animated part short. Near the top it scrolls smoothly all the
                // way.
                if (firstVisibleItemPosition > 10) {
                    recyclerView.scrollToPosition(10);
                    recyclerView.smoothScrollToPosition(0);
                } else {
                    recyclerView.smoothScrollToPosition(0);
                }
                break;
            }
        }
        filterHintLayout.setVisibility(View.GONE);
    }

    /**
     * Sets up a window with no title and a transparent status bar, then runs setup in order:
     * parameters, views, message handler, and then the first page load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On Lollipop and later, content is laid out under a transparent status bar. The status
        // bar view in initViews then takes up its height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //透明化
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(2131493046);
        // On Marshmallow and later, the flags are set again to ask for dark status bar icons while
        // keeping the layout under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // initParams must run before initViews, because initViews reads the keyword and the
        // dimensions it stores. registerHandler must run before anything queues message 1000.
        initParams();
        initViews();
        registerHandler();
        loadHouses(1);
        EventTracker.track(context, "列表頁", "list_page", "列表頁進入");
    }

    /**
     * Releases and cancels the loader and releases FilterManager, so no callbacks touch the views
     * after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (houseLoader != null) {
            houseLoader.release();
            houseLoader.cancel();
        }
        if (filterManager != null) {
            filterManager.release();
        }
    }

    /**
     * Handles a new intent sent to this running screen. is_select "1" applies structured
     * conditions. Otherwise the intent carries a keyword, no keyword, or a request to apply the
     * saved search.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            setIntent(intent);
            searchState.init();
            Bundle params = intent.getExtras();
            String isSelect = JsonUtils.getString(params, "is_select");
            String areaType = JsonUtils.getString(params, "area_type");
            String areaId = JsonUtils.getString(params, "area_id");
            String areaChildIds = JsonUtils.getString(params, "area_child_ids");
            String priceCustomize = JsonUtils.getString(params, "price_customize");
            String priceMinValue = JsonUtils.getString(params, "price_min_value");
            String priceMaxValue = JsonUtils.getString(params, "price_max_value");
            String purposeId = JsonUtils.getString(params, "purpose_id");
            String purposeChildId = JsonUtils.getString(params, "purpose_child_id");
            String moreList1 = JsonUtils.getString(params, "more_list1");
            String moreList2 = JsonUtils.getString(params, "more_list2");
            String moreList3 = JsonUtils.getString(params, "more_list3");
            String moreList4 = JsonUtils.getString(params, "more_list4");
            String moreList5 = JsonUtils.getString(params, "more_list5");
            String moreList6 = JsonUtils.getString(params, "more_list6");
            String moreValue1 = JsonUtils.getString(params, "more_value1");
            String moreValue2 = JsonUtils.getString(params, "more_value2");
            String moreValue3 = JsonUtils.getString(params, "more_value3");
            // Structured conditions replace the tags and the keyword; FilterManager then applies
            // the area, price, purpose and more values from the extras.
            if (isSelect.equals("1")) {
                labelAdapter.clearSelection();
                selectedFilters.remove("tags");
                removeParam("tags");
                resetFilters();
                filterManager.applyConditions(areaType, areaId, areaChildIds, priceCustomize, priceMinValue,
                        priceMaxValue, purposeId, purposeChildId, moreList1, moreList2, moreList3, moreList4,
                        moreList5, moreList6, moreValue1, moreValue2, moreValue3);
            } else {
                String favKeyword = JsonUtils.getString(params, "keyword");
                boolean isEmpty = false;
                // isEmpty records that neither the old nor the new keyword was set. In that case
                // there is nothing to clear, so the reload below is skipped.
                if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(favKeyword)) {
                    isEmpty = true;
                }
                keyword = JsonUtils.getString(params, "keyword");
                keywordType = JsonUtils.getString(params, "keyword_type");
                boolean isSelectAll = JsonUtils.getBoolean(params, "select_storage");
                // A new keyword replaces every other filter and tag, becomes the only chip and
                // banner text, and reloads through the delayed message.
                if (!TextUtils.isEmpty(keyword)) {
                    try {
                        clearFilterData();
                        labelAdapter.clearSelection();
                        selectedFilters.remove("tags");
                        removeParam("tags");
                        filterManager.removeCondition("tags");
                        filterManager.putCondition("keyword", "" + keyword);
                        filterManager.putCondition("keyword_type", keywordType);
                        filterManager.refreshConditions();
                        ArrayList<FilterItem> item = new ArrayList<>();
                        FilterItem filterItem = new FilterItem();
                        filterItem.setName("" + keyword);
                        filterItem.setType("keyword");
                        item.add(filterItem);
                        selectedFilters.put("keyword", item);
                        putParam("keyword", URLEncoder.encode(keyword, "UTF-8"));
                        putParam("keyword_type", keywordType);
                        removeMessages(1000);
                        sendEmptyMessageDelayed(1000, 100L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    List<String> banners = new ArrayList<>();
                    banners.add(keyword);
                    bannerAdapter.setDatas(banners);
                    bannerAdapter.notifyDataSetChanged();
                    keywordLayout.setVisibility(View.VISIBLE);
                } else {
                    resetFilters();
                    bannerAdapter.setDatas(BannerTextProvider.getInstance().getTexts());
                    bannerAdapter.notifyDataSetChanged();
                    filterManager.removeCondition("tags");
                    // Only when a keyword was actually dropped does clearing it reload page 1.
                    if (!isEmpty) {
                        filterManager.refreshConditions();
                        loadHouses(1);
                    }
                }
                // select_storage runs after the keyword handling, clears the request, chips and
                // conditions, and then applies the saved search.
                if (isSelectAll) {
                    requestParams.clear();
                    selectedFilters.clear();
                    filterManager.removeCondition("tags");
                    filterManager.removeCondition("keyword");
                    filterManager.removeCondition("keyword_type");
                    filterManager.refreshConditions();
                    filterManager.applySavedSearch();
                }
            }
        }
    }

    /**
     * Pauses result tracking while the screen is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (resultTracker != null) {
            resultTracker.pause();
        }
    }

    /**
     * Tracking resumes in onRestart, not onResume, so it resumes only after the screen has been
     * stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (resultTracker != null) {
            resultTracker.resume();
        }
    }

    /**
     * On each return to the front, the dropdown panel and popup helper are refreshed, and the
     * message dot shows only while the unread count is above zero.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (dropdownPanel != null) dropdownPanel.refresh();
        if (popupHelper != null) popupHelper.resume();
        if (messageDot != null) {
            int msgCount = UnreadMessageManager.getInstance(this).getTotalUnreadCount2();
            if (msgCount > 0) {
                messageDot.setVisibility(View.VISIBLE);
            } else {
                messageDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops result tracking when the screen is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (resultTracker != null) resultTracker.stop();
    }
}

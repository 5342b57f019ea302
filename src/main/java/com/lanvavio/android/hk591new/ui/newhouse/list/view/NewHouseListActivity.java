/*
 * Shows a paged, filterable list of new-house projects and keeps a query map in step with the
 * search keyword, the launch extras and the filter panel's callbacks. Each filter callback
 * rewrites queryParams and the chip map selectedFilters, then asks the presenter for page 1;
 * removing a chip in the list edits the stored selections and pushes them back into the panel. The
 * presenter reports through the HouseListView callbacks, which set the page counter and the
 * canLoadMore flag that the scroll listener uses to fetch further pages. Scrolling also slides the
 * top filter bar in and out and records the ids of visible rows, which are reported when the
 * activity stops. initViews must run before initSearchParams, because the latter writes to the
 * search views and creates the presenter that every request needs.
 */
package com.lanvavio.android.hk591new.ui.newhouse.list.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.huawei.ui.MapNewHouseActivity;
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.util.EventTracker2;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.utils.ImageLoadManager;
import com.lanvavio.android.hk591new.ui.house.list.callback.HouseListView;
import com.lanvavio.android.hk591new.ui.house.list.callback.SubscribeCallback;
import com.lanvavio.android.hk591new.ui.house.list.callback.TagChangeListener;
import com.lanvavio.android.hk591new.ui.house.list.data.FilterParam;
import com.lanvavio.android.hk591new.ui.house.list.data.HouseListPresenter;
import com.lanvavio.android.hk591new.ui.house.list.data.NewHouseItem;
import com.lanvavio.android.hk591new.ui.house.filter.FilterPanel;
import com.lanvavio.android.hk591new.ui.house.filter.callback.FilterCallback;
import com.lanvavio.android.hk591new.ui.house.filter.model.Area;
import com.lanvavio.android.hk591new.ui.house.filter.model.District;
import com.lanvavio.android.hk591new.ui.house.filter.model.MoreFilterItem;
import com.lanvavio.android.hk591new.ui.house.filter.model.PriceItem;
import com.lanvavio.android.hk591new.ui.house.filter.model.SortItem;
import com.lanvavio.android.hk591new.ui.house.filter.model.UserArea;
import com.lanvavio.android.hk591new.ui.login.UserVerifyLoginActivity;
import com.lanvavio.android.hk591new.ui.main.message.MessageActivity;
import com.lanvavio.android.hk591new.ui.main.message.UnreadMessageManager;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;
import com.lanvavio.android.hk591new.ui.newhouse.list.view.adapter.NewHouseListAdapter;
import com.lanvavio.android.hk591new.ui.newhouse.search.view.NewHouseSearchActivity;
import com.lanvavio.android.hk591new.view.ShadowHelper;
import com.lanvavio.customview.view.graphics.CirclePoint;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.prefs.CacheManager;
import com.valtavik.fast.utils.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ToastUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own click handler, as the view the presenter reports to, and as the receiver of
 * filter-panel selections.
 */
public class NewHouseListActivity extends BaseAppCompatActivity implements View.OnClickListener, HouseListView, FilterCallback {
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static NewHouseListActivity instance;

    private LinearLayout filterTopLayout;
    private LinearLayout filterBottomLayout;
    private FilterPanel filterPanel;
    private EditText searchEdit;
    private ImageView clearKeywordButton;
    private RecyclerView recyclerView;
    private NewHouseListAdapter listAdapter;
    private ProgressBar progressBar;
    /**
     * Raw keyword as typed or passed in; queryParams holds its URL-encoded form under "keywords".
     */
    private String keyword = "";
    /**
     * Next page to request. onListLoaded increments it when a load returns rows, and
     * onRequestFinish sets it back to 1 after a first-page request.
     */
    private int page = 1;
    /**
     * Gate for infinite scroll: cleared when a request starts, set again when it finishes or
     * fails.
     */
    private boolean canLoadMore = false;

    /**
     * One listener shared by every show and hide animation; its only effect is to set
     * animationIdle back to true when an animation ends.
     */
    private ScrollAnimationListener animationListener;

    /**
     * Time of the last scroll step larger than 5 px. The bar is shown again on a scroll-state
     * change only after 500 ms with no such step.
     */
    private long lastScrollTime = 0;
    /**
     * Throttles the show/hide checks in onScrolled to at most one every 200 ms.
     */
    private long lastCheckTime = 0;
    /**
     * False while a bar animation runs, so direction-based hiding or showing cannot start a second
     * animation on top of it.
     */
    protected boolean animationIdle = true;

    private LinearLayout tabAll;
    private LinearLayout tabFirst;
    private LinearLayout tabSecond;
    private LinearLayout tabThird;
    private LinearLayout tabFourth;
    private LinearLayout tabFifth;

    private CirclePoint messageBadge;

    private HouseListPresenter presenter;
    /**
     * Parameters sent with every request. Filter values are comma-joined ids and "keywords" is
     * URL-encoded. clearFilters empties the whole map.
     */
    private final HashMap<String, String> queryParams = new HashMap<>();

    /**
     * Chips shown in the list, keyed by the filter tokens "district", "user_area", "more",
     * "area_price" and "area_price_total".
     */
    private final HashMap<String, ArrayList<FilterParam>> selectedFilters = new HashMap<>();

    /**
     * Last selections received from the panel. They are kept so that removing a chip can edit them
     * and hand them back to the panel.
     */
    private Area districtFilter;
    private List<District> districtList;

    private List<PriceItem> areaPriceList;
    private boolean areaPriceDesc;

    private List<UserArea> userAreaList;
    private boolean userAreaDesc;

    private HashMap<String, List<MoreFilterItem>> moreFilterMap;
    /**
     * Read from the launch extras and added to every request when it is non-empty.
     */
    private String aid = "";

    /**
     * Visible adapter range from the last scroll; the last position is exclusive when ids are
     * collected.
     */
    private int lastVisiblePosition = 0;
    private int firstVisiblePosition = 0;
    /**
     * Start of the current viewing period, used for the stay duration sent in reportBrowse;
     * onRestart resets it.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Ids of rows that have been on screen, with no repeats; onStop flushes it.
     */
    private List<String> exposedIds = new ArrayList<>();

    public NewHouseListActivity() {
        animationListener = new ScrollAnimationListener();
    }

    // 收集屏幕中暴露的楼盘id
    private void collectExposedIds(){
        // No adapter or no rows means nothing to record.
        if(null == listAdapter){
            return;
        }
        if(null == listAdapter.getHouses() || listAdapter.getHouses().size() <= 0){
            return;
        }
        // findFirstVisibleItemPosition returns -1 (NO_POSITION) when there are no visible rows, so
        // negative positions are ignored.
        if(firstVisiblePosition < 0){
            return;
        }
        // Locked on the same list that onStop locks while it snapshots and clears it.
        synchronized (exposedIds){
            // The range includes the first position and excludes the last. For example, first=2
            // and last=5 records rows 2, 3 and 4.
            for(int i = firstVisiblePosition; i < lastVisiblePosition; i++){
                if(listAdapter.getHouses().size() > i){
                    NewHouseItem item = (NewHouseItem) listAdapter.getHouses().get(i);
                    // Rows without an id, such as the appended subscribe prompt, are skipped.
                    // contains() keeps each id only once.
                    if(null != item.getId() && !exposedIds.contains(item.getId())){
                        exposedIds.add(item.getId());
                    }
                }
            }
        }
    }

    private void dismissFilterPanel() {
        if (filterPanel != null) {
            filterPanel.dismiss();
        }
    }

    private void exitPage() {
        finish();
        NavigationHelper.INSTANCE.afterFinish(NewHouseListActivity.this);
    }

    /**
     * Creates the filter panel, applies the launch extras for area, price and keyword, creates the
     * presenter and requests page 1.
     */
    private void initSearchParams() {
        filterPanel = new FilterPanel(this);
        filterPanel.setFilterCallback(this);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            aid = JsonUtils.getString(bundle, "aid");
            String areaId = JsonUtils.getString(bundle, "area_id");
            String areaName = JsonUtils.getString(bundle, "area_name");
            String areaPriceTotal = JsonUtils.getString(bundle, "area_price_total");
            String areaPrice = JsonUtils.getString(bundle, "area_price");
            // All three area keys are written when any one of them is present, and the panel is
            // given the same starting area.
            if (!TextUtils.isEmpty(areaId) || !TextUtils.isEmpty(areaPriceTotal) || !TextUtils.isEmpty(areaPrice)) {
                queryParams.put("area_id", areaId);
                queryParams.put("area_price_total", areaPriceTotal);
                queryParams.put("area_price", areaPrice);
                filterPanel.setInitialArea(areaId, areaName, areaPriceTotal, areaPrice);
            }
        }

        // Reads the keyword from the same intent extras.
        Bundle searchBundle = getIntent().getExtras();
        keyword = JsonUtils.getString(searchBundle, "filter_Keyword");
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            // For a non-empty keyword, applyKeyword runs clearFilters, which empties queryParams,
            // so the area values written above are no longer in the first request. The encoded
            // keyword is then put back.
            applyKeyword(keyword);
            try {
                queryParams.put("keywords", URLEncoder.encode(keyword, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            clearKeywordButton.setVisibility(View.VISIBLE);
        } else {
            searchEdit.setText("");
            clearKeywordButton.setVisibility(View.GONE);
        }
        // The presenter exists only from this point on. Every requestHouseList call, including
        // those from filter callbacks and scrolling, depends on it.
        presenter = new HouseListPresenter();
        requestHouseList(1);
    }

    private void initViews() {
        View statusView = findViewById(R.id.statusView);
        // Shows the status spacer and sizes it to the status bar only on API 21 and above, where
        // onCreate draws the layout under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(NewHouseListActivity.this, statusView);
        } else {
            statusView.setVisibility(View.GONE);
        }
        filterTopLayout = findViewById(R.id.filterTopLayout);
        filterBottomLayout = findViewById(R.id.filterBottomLayout);

        findViewById(R.id.mapImageView).setOnClickListener(this);

        tabAll = findViewById(R.id.tabAll);
        tabFirst = findViewById(R.id.tabFirst);
        tabSecond = findViewById(R.id.tabSecond);
        tabThird = findViewById(R.id.tabThird);
        tabFourth = findViewById(R.id.tabFourth);
        tabFifth = findViewById(R.id.tabFifth);
        tabAll.setOnClickListener(this);
        tabFirst.setOnClickListener(this);
        tabSecond.setOnClickListener(this);
        tabThird.setOnClickListener(this);
        tabFourth.setOnClickListener(this);
        tabFifth.setOnClickListener(this);

        // All six tabs get the same corner and shadow sizes. tabFirst uses the overload without a
        // background colour argument.
        ShadowHelper.setShadow(tabAll, Color.parseColor("#FFFFFF"), (int) NewHouseListActivity.this.getResources().getDimension(R.dimen.dimen_10dp), Color.parseColor("#14000000"), (int) NewHouseListActivity.this.getResources().getDimension(R.dimen.dimen_7dp), 0, 0);
        ShadowHelper.setShadow(tabFirst, (int) NewHouseListActivity.this.getResources().getDimension(R.dimen.dimen_10dp), Color.parseColor("#14000000"), (int) NewHouseListActivity.this.getResources().getDimension(R.dimen.dimen_7dp), 0, 0);
        ShadowHelper.setShadow(tabSecond, Color.parseColor("#FFFFFF"), (int) NewHouseListActivity.this.getResources().getDimension(R.dimen.dimen_10dp), Color.parseColor("#14000000"), (int) NewHouseListActivity.this.getResources().getDimension(R.dimen.dimen_7dp), 0, 0);
        ShadowHelper.setShadow(tabThird, Color.parseColor("#FFFFFF"), (int) NewHouseListActivity.this.getResources().getDimension(R.dimen.dimen_10dp), Color.parseColor("#14000000"), (int) NewHouseListActivity.this.getResources().getDimension(R.dimen.dimen_7dp), 0, 0);
        ShadowHelper.setShadow(tabFourth, Color.parseColor("#FFFFFF"), (int) NewHouseListActivity.this.getResources().getDimension(R.dimen.dimen_10dp), Color.parseColor("#14000000"), (int) NewHouseListActivity.this.getResources().getDimension(R.dimen.dimen_7dp), 0, 0);
        ShadowHelper.setShadow(tabFifth, Color.parseColor("#FFFFFF"), (int) NewHouseListActivity.this.getResources().getDimension(R.dimen.dimen_10dp), Color.parseColor("#14000000"), (int) NewHouseListActivity.this.getResources().getDimension(R.dimen.dimen_7dp), 0, 0);

        findViewById(R.id.backImageView).setOnClickListener(this);

        messageBadge = (CirclePoint) findViewById(R.id.messageBadge);
        findViewById(R.id.messageImageView).setOnClickListener(this);

        searchEdit = (EditText) findViewById(R.id.searchEdit);
        // TYPE_NULL stops the keyboard from editing the field, so a tap only reaches onClick,
        // which opens the search screen.
        searchEdit.setInputType(InputType.TYPE_NULL);
        searchEdit.setOnClickListener(this);
        clearKeywordButton = (ImageView) findViewById(R.id.clearKeywordButton);
        clearKeywordButton.setOnClickListener(this);
        findViewById(R.id.searchButton).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        listAdapter = new NewHouseListAdapter();
        // Tapping a row opens that project's detail page.
        listAdapter.setItemClickListener(new HouseTypeSelectListener<NewHouseItem>() {
            @Override
            public void onSelect(View view, NewHouseItem item, int position) {
                openHouseDetail(item);
            }
        });
        // Tapping the subscribe prompt row starts the subscribe flow.
        listAdapter.setHeaderClickListener(new HouseTypeSelectListener() {
            @Override
            public void onSelect(View view, Object data, int position) {
                onSubscribeClick();
            }
        });
        listAdapter.setFilterListener(new TagChangeListener() {
            @Override
            public void onClearAll() {
                clearFilters();
            }

            @Override
            public void onTagRemoved(HashMap<String, ArrayList<FilterParam>> selectedFilters, String filterToken, FilterParam filterParam) {
                if (NewHouseListActivity.this.selectedFilters.containsKey(filterToken)) {
                    ArrayList<FilterParam> paramArrayList = NewHouseListActivity.this.selectedFilters.get(filterToken);
                    if (paramArrayList.contains(filterParam)) {
                        paramArrayList.remove(filterParam);
                    }
                    // A token whose list becomes empty is dropped, so its chip group disappears.
                    if (paramArrayList.size() <= 0) {
                        NewHouseListActivity.this.selectedFilters.remove(filterToken);
                    }
                }
                // Chips are refreshed at once, before the panel is updated below.
                listAdapter.setTagGroups(NewHouseListActivity.this.selectedFilters);
                if (!TextUtils.isEmpty(filterToken) && null != filterParam) {
                    // i is 0 while searching the lists. In the "more" branch it is reused as the
                    // total count of selections still left.
                    int i = 0;
                    if (filterToken.equals("district")) {
                        if (null != districtList) {
                            District existedDtaItem = null;
                            // Linear search by id. Setting j to the size stops the loop after the
                            // first match.
                            for (int j = i; j < districtList.size(); j++) {
                                District currentItem = districtList.get(j);
                                if (currentItem.getId().equals(filterParam.getId())) {
                                    existedDtaItem = currentItem;
                                    j = districtList.size();
                                }
                            }
                            if (null != existedDtaItem && districtList.contains(existedDtaItem)) {
                                districtList.remove(existedDtaItem);
                            }
                            // Removing the last district also clears the area itself, so the panel
                            // receives a null area.
                            if (districtList.size() <= 0) {
                                districtFilter = null;
                            }
                        }
                        // The last argument is true, the same value clearFilters passes when it
                        // resets the panel.
                        filterPanel.updateDistricts(districtFilter, districtList, true);
                    } else if (filterToken.equals("area_price_total") || filterToken.equals("area_price")) {
                        if (null != areaPriceList) {
                            PriceItem existedData = null;
                            for (int j = i; j < areaPriceList.size(); j++) {
                                PriceItem temp = areaPriceList.get(j);
                                if (temp.getId().equals(filterParam.getId())) {
                                    existedData = temp;
                                    j = areaPriceList.size();
                                }
                            }
                            if (null != existedData && areaPriceList.contains(existedData)) {
                                areaPriceList.remove(existedData);
                            }
                        }
                        if (filterToken.equals("area_price_total")) {
                            filterPanel.updatePrices(areaPriceList, 0, areaPriceDesc, true);
                        } else if (filterToken.equals("area_price")) {
                            filterPanel.updatePrices(areaPriceList, 1, areaPriceDesc, true);
                        }
                    } else if (filterToken.equals("user_area")) {
                        if (null != userAreaList) {
                            UserArea existedData = null;
                            for (int j = i; j < userAreaList.size(); j++) {
                                UserArea data = userAreaList.get(j);
                                if (data.getId().equals(filterParam.getId())) {
                                    existedData = data;
                                    j = userAreaList.size();
                                }
                            }
                            if (null != existedData && userAreaList.contains(existedData)) {
                                userAreaList.remove(existedData);
                            }
                        }
                        filterPanel.updateUserAreas(userAreaList, userAreaDesc, true);
                    } else if (filterToken.equals("more")) {
                        // A "more" chip carries its sub-category in its type, which is the key
                        // into moreFilterMap.
                        String currentType = filterParam.getType();
                        if (NewHouseListActivity.this.moreFilterMap != null && !TextUtils.isEmpty(currentType) && NewHouseListActivity.this.moreFilterMap.containsKey(currentType)) {
                            List<MoreFilterItem> list = NewHouseListActivity.this.moreFilterMap.get(currentType);
                            if (null != list && list.size() > 0) {
                                MoreFilterItem tempItem = null;
                                for (int j = 0; j < list.size(); j++) {
                                    MoreFilterItem item = list.get(j);
                                    if (null != item && item.getId().equals(filterParam.getId())) {
                                        tempItem = item;
                                        j = list.size();
                                    }
                                }
                                if (null != tempItem && list.contains(tempItem)) {
                                    list.remove(tempItem);
                                }
                                // The shortened list is stored again under the same key, even when
                                // it is now empty.
                                moreFilterMap.remove(currentType);
                                moreFilterMap.put(currentType, list);
                            }
                            // Counts all remaining selections. For example, lists of sizes 2 and 1
                            // give i=3.
                            for (List<MoreFilterItem> list1 : moreFilterMap.values()) {
                                if (null != list1) {
                                    i += list1.size();
                                }
                            }
                        }
                        filterPanel.updateMoreFilters(moreFilterMap, i, true);
                    }
                }
            }
        });
        recyclerView.setAdapter(listAdapter);
        // Distance threshold in pixels (5dp) that a scroll step must pass before the bar is hidden
        // or shown by scroll direction.
        final float scrollLimit = getResources().getDimension(R.dimen.dimen_5dp);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading pauses only during a fling (SETTLING); it resumes when the list is
                // idle or being dragged.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        ImageLoadManager.getInstance().resume();
                        // Shows the bar again when the list is at its top and no scroll step
                        // larger than 5 px has happened in the last 500 ms.
                        if (System.currentTimeMillis() - NewHouseListActivity.this.lastScrollTime > 500 && !recyclerView.canScrollVertically(-1)) {
                            if (NewHouseListActivity.this.filterTopLayout.getVisibility() == View.GONE) {
                                animationIdle = false;

                                Animation show = AnimationUtils.loadAnimation(context, R.anim.trans_in_top);
                                show.setDuration(200);
                                show.setAnimationListener(animationListener);
                                // Visibility changes before the animation starts. The bottom
                                // layout is only animated; its visibility is never changed here.
                                NewHouseListActivity.this.filterTopLayout.setVisibility(View.VISIBLE);
                                NewHouseListActivity.this.filterTopLayout.startAnimation(show);
                                NewHouseListActivity.this.filterBottomLayout.startAnimation(show);
                            }
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        ImageLoadManager.getInstance().pause();
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses a raw 5 px, not scrollLimit, to decide whether this step counts as real
                // scrolling.
                if (Math.abs(dy) > 5) {
                    lastScrollTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - lastCheckTime > 200) {
                    lastCheckTime = System.currentTimeMillis();
                    // At the top of the list the bar is always brought back, whatever the
                    // direction.
                    if (!recyclerView.canScrollVertically(-1)) {
                        if (NewHouseListActivity.this.filterTopLayout.getVisibility() == View.GONE) {
                            animationIdle = false;

                            Animation show = AnimationUtils.loadAnimation(context, R.anim.trans_in_top);
                            show.setDuration(200);
                            show.setAnimationListener(animationListener);
                            NewHouseListActivity.this.filterTopLayout.setVisibility(View.VISIBLE);
                            NewHouseListActivity.this.filterTopLayout.startAnimation(show);
                            NewHouseListActivity.this.filterBottomLayout.startAnimation(show);
                        }
                    } else {
                        // Away from the top, a large step with no animation running decides the
                        // state. dy>0 (scrolling toward later rows) hides the bar and dy<0 shows
                        // it.
                        if (Math.abs(dy) > scrollLimit) {
                            if (animationIdle) {
                                if (dy > 0) {
                                    if (NewHouseListActivity.this.filterTopLayout.getVisibility() == View.VISIBLE) {
                                        animationIdle = false;

                                        Animation show = AnimationUtils.loadAnimation(context, R.anim.trans_out_top);
                                        show.setDuration(200);
                                        show.setAnimationListener(animationListener);
                                        NewHouseListActivity.this.filterTopLayout.setVisibility(View.GONE);
                                        NewHouseListActivity.this.filterTopLayout.startAnimation(show);
                                        NewHouseListActivity.this.filterBottomLayout.startAnimation(show);
                                    }
                                } else if (dy < 0) {
                                    if (NewHouseListActivity.this.filterTopLayout.getVisibility() == View.GONE) {
                                        animationIdle = false;

                                        Animation show = AnimationUtils.loadAnimation(context, R.anim.trans_in_top);
                                        show.setDuration(200);
                                        show.setAnimationListener(animationListener);
                                        NewHouseListActivity.this.filterTopLayout.setVisibility(View.VISIBLE);
                                        NewHouseListActivity.this.filterTopLayout.startAnimation(show);
                                        NewHouseListActivity.this.filterBottomLayout.startAnimation(show);
                                    }
                                }
                            }
                        }
                    }
                }
                if (Math.abs(dy) > 0) {
                    // Reaching the bottom with canLoadMore set requests the next page. Offline,
                    // the flag stays set and requestHouseList only shows a toast, so every later
                    // scroll at the bottom tries again.
                    if (!recyclerView.canScrollVertically(1)) {
                        if (NewHouseListActivity.this.canLoadMore) {
                            if (NetworkUtils.isConnected()) {
                                NewHouseListActivity.this.canLoadMore = false;
                            }
                            // Uses the page field, which holds the next page to fetch.
                            requestHouseList(page);
                        }
                    }
                }
                // Records the visible range on each scroll step; collectExposedIds reads it to log
                // row ids.
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                collectExposedIds();
            }
        });
    }

    /**
     * Passes only the project id, under "id", to the detail screen and logs a click event.
     */
    private void openHouseDetail(NewHouseItem item) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("id", item.getId());
        intent.putExtras(bundle);
        intent.setClass(this, NewHouseDetailActivity.class);
        startActivity(intent);
        EventTracker.trackEvent(this, "新盘列表", "new_house_list", "楼盘点击");
    }

    /**
     * Opens the label list with the tab index (0–5) as "position".
     */
    private void openLabelPage(int i) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("position", i);
        intent.putExtras(bundle);
        intent.setClass(this, NewHouseListLabelActivity.class);
        startActivity(intent);
    }

    private void openMap() {
        Intent intent = new Intent(this, MapNewHouseActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the search screen and tags the source with "where_from" so the search screen knows
     * where it was opened from.
     */
    private void openSearch() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("where_from", "new_house_list_activity");
        intent.putExtras(bundle);
        intent.setClass(this, NewHouseSearchActivity.class);
        startActivity(intent);
        EventTracker.trackEvent(context, "新盘列表", "new_house_list", "搜索点击");
    }

    /**
     * When offline this shows a toast and returns, so none of the request callbacks run and
     * canLoadMore is left as it was.
     */
    private void requestHouseList(int page) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.show(context.getResources().getString(R.string.network_error));
            return;
        }
        // aid is put back on each request because clearFilters empties queryParams.
        if (!TextUtils.isEmpty(aid)) {
            queryParams.put("aid", aid);
        }
        // Results and state changes come back through the HouseListView callbacks on this
        // activity.
        presenter.loadHouseList(page, queryParams, this);
    }

    /**
     * Opens the label page for a sales-status tab, closes the filter panel and logs the tap.
     */
    private void openSalesStatus(int index) {
        openLabelPage(index);
        dismissFilterPanel();
        EventTracker.trackEvent(context, "新盘列表", "new_house_list", "销售状态点击");
    }

    /**
     * Signed-in users subscribe through the presenter. Anyone else is sent to the login screen,
     * tagged with this screen as the source.
     */
    private void onSubscribeClick() {
        if (BaseApplication.getInstance().isLogin()) {
            if (null != presenter) {
                presenter.subscribe(new SubscribeCallback() {
                    @Override
                    public void onFailure(String msg) {
                        ToastUtils.show(msg);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        ToastUtils.show(msg);
                        if (listAdapter != null) {
                            // On success the prompt rows are removed from the list. The per-user
                            // cache entry set below stops onListLoaded from adding the prompt
                            // again.
                            listAdapter.removeFlaggedHouses();
                        }
                        CacheManager.with("NewHouseSubscribe").put(BaseApplication.getInstance().getUserInfo().getUserId() + "_subscribe_status", "1");
                    }
                });
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(NewHouseListActivity.this, UserVerifyLoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("where_from", "new_house_list_activity");
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // Logged whether or not the user is signed in.
        EventTracker.trackEvent(NewHouseListActivity.this, "新盘列表", "new_house_list", "订阅点击");
    }

    /**
     * Resets the query map, the chips and every panel section, but does not request a reload.
     * areaPriceDesc and userAreaDesc keep their current values, and price unit -1 is passed to the
     * panel.
     */
    private void clearFilters() {
        queryParams.clear();
        selectedFilters.clear();
        filterPanel.updateDistricts(null, null, true);
        areaPriceList = new ArrayList<>();
        filterPanel.updatePrices(areaPriceList, -1, areaPriceDesc, true);
        userAreaList = new ArrayList<>();
        filterPanel.updateUserAreas(userAreaList, userAreaDesc, true);
        moreFilterMap = new HashMap<>();
        filterPanel.updateMoreFilters(moreFilterMap, 0, true);
    }

    // Reports the ids seen on screen, joined with '#', along with the start time and stay duration in seconds
    private void reportBrowse(List<String> ids){
        // A null or empty list sends nothing.
        if(null != ids && ids.size() > 0){
            StringBuffer idBuffer = new StringBuffer();
            for(int i = 0; i < ids.size(); i++){
                String id = ids.get(i);
                // Ids are joined with '#'. For example, ["a","b","c"] becomes "a#b#c".
                if(i > 0){
                    idBuffer.append("#" + id);
                }
                else{
                    idBuffer.append(id);
                }
            }
            // Both times are in whole seconds. For example, a stay of 65,400 ms is sent as "65".
            EventTracker2.report(startTime / 1000 + "", "3", "1", idBuffer.toString(), (System.currentTimeMillis() - startTime) / 1000 + "", "0", "0", "0");
        }
    }

    /**
     * A non-empty keyword replaces all filters with the encoded keyword. An empty keyword only
     * blanks "keywords" and keeps the current filters.
     */
    private void applyKeyword(String keyword) {
        try {
            if (!TextUtils.isEmpty(keyword)) {
                clearFilters();

                queryParams.put("keywords", URLEncoder.encode(keyword, "UTF-8"));
            } else {
                queryParams.put("keywords", "");
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onListLoaded(int page, List<NewHouseItem> resultList, int totalNum, String subscribe_status) {
        if (listAdapter != null) {
            // Subscription state cached per user id, set by onSubscribeClick; either this or the
            // server's status can suppress the prompt.
            String cacheSubscribeStatus = CacheManager.with("NewHouseSubscribe").getString(BaseApplication.getInstance().getUserInfo().getUserId() + "_subscribe_status");
            // Not subscribed yet: append an item that shows the subscribe prompt
            if (page <= 1 && !subscribe_status.equals("1") && !cacheSubscribeStatus.equals("1")) {
                NewHouseItem subscribeTagItem = new NewHouseItem();
                subscribeTagItem.setSubscribeFlag("1");
                // The prompt row is added to the end of the first page's results.
                resultList.add(subscribeTagItem);
            }
            // The prompt row counts as a result, so an empty first page still replaces the list
            // and still increments page.
            if (resultList.size() > 0) {
                if (page <= 1) {
                    listAdapter.setHouses(resultList);
                } else {
                    listAdapter.addHouses(resultList);
                }
                // Increments the field, not the page parameter. For example, after page 1 the
                // field becomes 2, and onRequestFinish sets it back to 1 after a first-page
                // request.
                this.page++;
            }
            if (page <= 1) {
                // With matches, a count toast is shown and the chips are hidden. With none, the
                // chips are shown so the user can remove filters.
                if (totalNum > 0) {
                    ToastUtils.show("搜尋到" + totalNum + "筆符合要求的資訊");
                    listAdapter.setTagGroups(null);
                } else {
                    listAdapter.setTagGroups(selectedFilters);
                }

            }
        }
    }

    @Override
    public void onRequestStart(int page) {
        // A first-page request clears the list and shows the spinner; later pages load without the
        // spinner.
        if (page <= 1) {
            listAdapter.clearHouses();
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        canLoadMore = false;
    }

    @Override
    public void onRequestError(int page) {
        // Re-enables loading so a failed page can be requested again by scrolling.
        canLoadMore = true;
    }

    @Override
    public void onRequestFinish(int page) {
        if (page <= 1) {
            this.page = 1;
        }
        // Re-enables infinite scroll and always hides the spinner.
        canLoadMore = true;
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDistrictChanged(Area areaFilter, List<District> districtList, boolean isClearFilters) {
        // A panel selection made by the user (flag false) clears the keyword; a reset from
        // clearFilters or a chip removal leaves it.
        if (!isClearFilters) {
            keyword = "";
            searchEdit.setText("");

            queryParams.put("keywords", "");

            clearKeywordButton.setVisibility(View.GONE);
        }

        districtFilter = areaFilter;
        this.districtList = districtList;
        ArrayList<FilterParam> filterParamArrayList = new ArrayList<>();
        if (null != areaFilter) {
            // district_id is reset first and then set to the comma-joined ids. For example,
            // districts 3 and 7 give "3,7".
            queryParams.put("area_id", areaFilter.getId());
            queryParams.put("district_id", "");
            if (null != districtList && districtList.size() > 0) {
                StringBuffer districtBuffer = new StringBuffer();
                for (int i = 0; i < districtList.size(); i++) {
                    District district = districtList.get(i);
                    if (i == districtList.size() - 1) {
                        districtBuffer.append(district.getId() + "");
                    } else {
                        districtBuffer.append(district.getId() + ",");
                    }
                    FilterParam temtFilterParam = new FilterParam();
                    temtFilterParam.setName(district.getName());
                    temtFilterParam.setId(district.getId());
                    temtFilterParam.setType("district");
                    filterParamArrayList.add(temtFilterParam);
                }
                queryParams.put("district_id", districtBuffer.toString());
            }
        } else {
            queryParams.put("area_id", "");
            queryParams.put("district_id", "");
        }
        // The district chips are updated after the request is started and hold an empty list when
        // no area is chosen.
        requestHouseList(1);

        selectedFilters.put("district", filterParamArrayList);
    }

    @Override
    public void onUserAreaChanged(List<UserArea> userarea, boolean reserve, boolean isClearFilter) {
        if (!isClearFilter) {
            keyword = "";
            searchEdit.setText("");

            queryParams.put("keywords", "");

            clearKeywordButton.setVisibility(View.GONE);
        }

        // A null list is ignored: no query change, no chips and no request.
        if (null != userarea) {
            userAreaList = userarea;
            userAreaDesc = reserve;
            ArrayList<FilterParam> filterParamArrayList = new ArrayList<>();
            if (userarea.size() > 0) {
                StringBuffer priceItemBuffer = new StringBuffer();
                for (int i = 0; i < userarea.size(); i++) {
                    UserArea priceItem = userarea.get(i);
                    if (i == userarea.size() - 1) {
                        priceItemBuffer.append(priceItem.getId() + "");
                    } else {
                        priceItemBuffer.append(priceItem.getId() + ",");
                    }
                    FilterParam temtFilterParam = new FilterParam();
                    temtFilterParam.setName(priceItem.getName());
                    temtFilterParam.setId(priceItem.getId());
                    temtFilterParam.setType("user_area");
                    filterParamArrayList.add(temtFilterParam);
                }
                // Ids are comma-joined, or "" when the list is empty, which clears the filter.
                queryParams.put("user_area", priceItemBuffer.toString());
            } else {
                queryParams.put("user_area", "");
            }
            requestHouseList(1);
            selectedFilters.put("user_area", filterParamArrayList);
        }
    }

    @Override
    public void onMoreFilterChanged(HashMap<String, List<MoreFilterItem>> conditionInfo, int totalCounts, boolean isClearFilter) {
        if (!isClearFilter) {
            keyword = "";
            searchEdit.setText("");

            queryParams.put("keywords", "");

            clearKeywordButton.setVisibility(View.GONE);
        }
        // Each map key becomes its own query parameter holding the comma-joined ids of that
        // sub-category.
        if (null != conditionInfo) {
            moreFilterMap = conditionInfo;
            ArrayList<FilterParam> filterParamArrayList = new ArrayList<>();
            Set<Map.Entry<String, List<MoreFilterItem>>> entrySet = conditionInfo.entrySet();
            for (Map.Entry<String, List<MoreFilterItem>> entry : entrySet) {
                // Concatenating with "" turns a null key into the string "null" rather than
                // throwing.
                String parentType = "" + entry.getKey();
                List<MoreFilterItem> value = entry.getValue();
                StringBuffer idBuffer = new StringBuffer();
                for (int i = 0; i < value.size(); i++) {
                    MoreFilterItem item = value.get(i);
                    if (null != item) {
                        if (i == value.size() - 1) {
                            idBuffer.append(item.getId() + "");
                        } else {
                            idBuffer.append(item.getId() + ",");
                        }
                        FilterParam temtFilterParam = new FilterParam();
                        temtFilterParam.setName(item.getName());
                        temtFilterParam.setId(item.getId());
                        temtFilterParam.setType(parentType);
                        filterParamArrayList.add(temtFilterParam);
                    }
                }
                // A sub-category with an empty list is still sent, with an empty value.
                queryParams.put(parentType, idBuffer.toString());
            }
            requestHouseList(1);
            // All sub-categories share one chip group under "more", and each chip's type records
            // its key.
            selectedFilters.put("more", filterParamArrayList);
        }
    }

    @Override
    public void onSortChanged(int position, SortItem item) {
        // Sorting leaves the keyword and chips alone and reloads from page 1.
        if (null != item) {
            queryParams.put("sort", item.getValue());
            requestHouseList(1);
        }
    }

    @Override
    public void onPriceChanged(List<PriceItem> priceItems, int priceUnit, boolean isDescend, boolean isClearFilter) {
        if (!isClearFilter) {
            keyword = "";
            searchEdit.setText("");

            queryParams.put("keywords", "");

            clearKeywordButton.setVisibility(View.GONE);
        }
        // Both price parameters are blanked first, so only the chosen unit is sent. For example,
        // unit 1 with ids 2 and 5 gives area_price="2,5" and area_price_total="". Units other than
        // 0 or 1 add neither a parameter nor chips.
        if (null != priceItems) {
            areaPriceList = priceItems;
            areaPriceDesc = isDescend;
            ArrayList<FilterParam> filterParamArrayList = new ArrayList<>();
            ArrayList<FilterParam> filterParamArrayList2 = new ArrayList<>();
            queryParams.put("area_price", "");
            queryParams.put("area_price_total", "");
            if (priceItems.size() > 0) {
                StringBuffer priceItemBuffer = new StringBuffer();
                for (int i = 0; i < priceItems.size(); i++) {
                    PriceItem priceItem = priceItems.get(i);
                    if (i == priceItems.size() - 1) {
                        priceItemBuffer.append(priceItem.getId() + "");
                    } else {
                        priceItemBuffer.append(priceItem.getId() + ",");
                    }
                    FilterParam temtFilterParam = new FilterParam();
                    temtFilterParam.setName(priceItem.getName());
                    temtFilterParam.setId(priceItem.getId());
                    if (priceUnit == 0) {
                        temtFilterParam.setType("area_price_total");
                        filterParamArrayList2.add(temtFilterParam);
                    } else if (priceUnit == 1) {
                        temtFilterParam.setType("area_price");
                        filterParamArrayList.add(temtFilterParam);
                    }
                }
                if (priceUnit == 0) {
                    queryParams.put("area_price_total", priceItemBuffer.toString());
                } else if (priceUnit == 1) {
                    queryParams.put("area_price", priceItemBuffer.toString());
                }
            }
            // Both chip lists are always stored; the one for the unit not chosen is empty.
            selectedFilters.put("area_price", filterParamArrayList);
            selectedFilters.put("area_price_total", filterParamArrayList2);
            requestHouseList(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mapImageView:
                openMap();
                break;
            case R.id.backImageView:
                // The filter panel is closed before leaving so it does not stay open over the next
                // screen.
                dismissFilterPanel();
                exitPage();
                break;
            case R.id.messageImageView:
                dismissFilterPanel();
                Intent intent = new Intent();
                intent.setClass(this, MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("fromWhere", "new_house_list");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.searchEdit:
            case R.id.searchButton:
                dismissFilterPanel();
                openSearch();
                break;
            // The six tabs map to label positions 0 to 5.
            case R.id.tabAll:
                openSalesStatus(0);
                break;
            case R.id.tabFirst:
                openSalesStatus(1);
                break;
            case R.id.tabSecond:
                openSalesStatus(2);
                break;
            case R.id.tabThird:
                openSalesStatus(3);
                break;
            case R.id.tabFourth:
                openSalesStatus(4);
                break;
            case R.id.tabFifth:
                openSalesStatus(5);
                break;
            case R.id.clearKeywordButton:
                // Clearing the keyword keeps the filters, because applyKeyword with "" only blanks
                // "keywords", and then reloads page 1.
                keyword = "";
                queryParams.put("keywords", "");
                applyKeyword("");
                requestHouseList(1);
                searchEdit.setText("");
                clearKeywordButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView. The status bar is made
        // transparent with the layout drawn under it on API 21 and above.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Set before the content view and the views are initialised.
        instance = this;
        setContentView(R.layout.activity_new_house_list);

        // On API 23 and above this replaces the earlier flags with a light (dark-icon) status bar
        // plus full-screen layout, dropping LAYOUT_STABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Views first: initSearchParams writes to searchEdit and clearKeywordButton, and its first
        // request needs the presenter it creates.
        initViews();
        initSearchParams();

        EventTracker.trackEvent(NewHouseListActivity.this, "新盘列表", "new_house_list", "列表进入");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter can be null if the activity is destroyed before initSearchParams has
        // created it.
        if (null != presenter) {
            presenter.release();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            // setIntent makes later getIntent calls return the new extras.
            setIntent(intent);
            Bundle searchBundle = intent.getExtras();
            keyword = JsonUtils.getString(searchBundle, "filter_Keyword");
            if (!TextUtils.isEmpty(keyword)) {
                searchEdit.setText(keyword);
                applyKeyword(keyword);
                try {
                    // The request is made only if encoding succeeds. An empty keyword blanks
                    // "keywords" but does not reload the list.
                    queryParams.put("keywords", URLEncoder.encode(keyword, "UTF-8"));
                    requestHouseList(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                clearKeywordButton.setVisibility(View.VISIBLE);
            } else {
                searchEdit.setText("");
                applyKeyword("");
                clearKeywordButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Starts a new viewing period; onStop's report has already flushed the previous one.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden, and shows the message badge only while the unread count
        // is positive.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (null != messageBadge) {
            if (UnreadMessageManager.getInstance(this).getTotalUnreadCount2() > 0) {
                messageBadge.setVisibility(View.VISIBLE);
            } else {
                messageBadge.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is always consumed. The first key-down closes an open filter panel; otherwise it
        // leaves the page. Repeats and key-up do nothing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (null != filterPanel && filterPanel.isShowing()) {
                    dismissFilterPanel();
                } else {
                    exitPage();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A snapshot is taken and the set cleared under the lock, so ids collected later belong to
        // the next viewing period.
        synchronized (exposedIds){
            if(exposedIds.size() > 0){
                List<String> tempIds = new ArrayList<>();
                tempIds.addAll(exposedIds);
                exposedIds.clear();
                reportBrowse(tempIds);
            }
        }
    }

    /**
     * Ignores start and repeat, and only marks the animation slot free again when an animation
     * ends.
     */
    private class ScrollAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Lets onScrolled start the next direction-based show or hide.
            animationIdle = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}

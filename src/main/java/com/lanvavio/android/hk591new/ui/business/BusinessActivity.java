/*
 * Runs a two-page screen: an estate list that pages in results for an optional keyword, and a
 * management page with three sub-pages for the partake list, the attention list and three order
 * groups with an estate filter. Every list follows one path: a load method sends a GET through
 * HttpRequestManager, and its callback passes the body to a parse method that builds
 * BusinessEstate or BusinessOrder items, fills the adapter and moves the page counter on.
 * First-page responses are stored in the "Business" CacheManager store and replayed into the
 * adapters while the views are built, so content can show before the network reply arrives. Scroll
 * listeners load the next page at the bottom of a list only while that list's more-flag is set,
 * and each load callback sets the flag again. The estate list also fades the header out and in
 * with scroll direction, guarded by an idle flag that the animation listener resets.
 */
package com.lanvavio.android.hk591new.ui.business;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.BaseViewPagerAdapter;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.model.BusinessEstate;
import com.lanvavio.android.hk591new.model.BusinessOrder;
import com.lanvavio.android.hk591new.model.ListingItem;
import com.lanvavio.android.hk591new.model.OrderItem;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.net.callback.ResponseCallback;
import com.lanvavio.android.hk591new.ui.business.adapter.BusinessZoneAdapter;
import com.lanvavio.android.hk591new.ui.business.adapter.EstateFilterAdapter;
import com.lanvavio.android.hk591new.ui.business.adapter.ManageAttentionAdapter;
import com.lanvavio.android.hk591new.ui.business.adapter.ManagePartakeAdapter;
import com.lanvavio.android.hk591new.ui.business.adapter.OrderListAdapter;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.widget.SlideViewPager;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ScreenUtils;
import com.valtavik.fast.utils.ToastUtils;
import com.valtavik.fast.utils.prefs.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the activity-level views (back, main tabs, search field, clear
 * button) and as the animation listener for the header fade. Sub-page views use the inner listener
 * classes instead, so ids routed to onClick here must belong to views registered with this.
 */
public class BusinessActivity extends BaseAppCompatActivity implements View.OnClickListener, Animation.AnimationListener {

    private TextView zoneTab, shopTab, zoneTabIndicator;
    private SlideViewPager mainPager;
    private ImageView zoneArrow, shopArrow;
    private LinearLayout headerLayout;
    /**
     * zoneTabOffset is the x position the estate-tab indicator was last moved to; it is the start
     * point of the next indicator animation. headerHeight is 0 until the first global layout pass
     * measures the header, so the scroll thresholds and padding that use it are 0 before that.
     */
    private int zoneTabOffset = 0, headerHeight = 0;
    /**
     * False while a header fade is running. onScrolled starts a new fade only when this is true,
     * and onAnimationEnd sets it back, so a fast scroll cannot stack fades on the header.
     */
    protected boolean headerAnimationIdle = true;
    private TextView zoneTabAll, zoneTabSecond, zoneTabThird, zoneTabFourth;

    private LinearLayout recommendLayout;
    private RelativeLayout recommendContainer;
    private BusinessZoneAdapter zoneAdapter;
    private LinearLayoutManager zoneLayoutManager;
    private ProgressBar zoneProgress;
    private EditText searchEdit;
    private ImageView clearKeywordButton;
    /**
     * Next page number to request for the estate list. It starts at 1 and parseZoneList increments
     * it after each network page that added items; cached replays leave it unchanged.
     */
    private int zonePage = 1;
    /**
     * Current search keyword, empty when unfiltered. An empty keyword also decides whether page 1
     * is written to the cache and which empty-state text is shown.
     */
    private String keyword = "";
    /**
     * Load-more gate for the estate list: cleared just before a bottom-of-list load and set to
     * true again in every load callback, whatever the response held.
     */
    private boolean zoneHasMore = false;

    private TextView attentionTab, orderTab, tabIndicator, partakeTab;
    private SlideViewPager tabPager;
    /**
     * Last x position of the management-tab indicator, used as the start of the next indicator
     * animation in selectManageTab.
     */
    private int tabOffset = 0;

    private ProgressBar attentionProgress;
    private ProgressBar partakeProgress;

    private TextView imOrderCount, phoneOrderCount, whatsappOrderCount;
    private ImageView imOrderArrow, phoneOrderArrow, whatsappOrderArrow;
    private RecyclerView phoneOrderList, imOrderList, whatsappOrderList;
    private OrderListAdapter imOrderAdapter, phoneOrderAdapter, whatsappOrderAdapter;
    private ProgressBar orderProgress;
    private TextView orderFilterText;
    private EstateFilterAdapter estateFilterAdapter;
    private ListPopupWindow filterPopup;

    private LinearLayout partakeEmptyLayout, attentionEmptyLayout;
    private TextView partakeEmptyText, attentionEmptyText;
    /**
     * Next page to request for the partake list, moved on by parsePartakeList only for network
     * responses that added items.
     */
    private int partakePage = 1;
    /**
     * Load-more gate for the partake list, cleared before a scroll-triggered load and set again by
     * the load callback.
     */
    private boolean partakeHasMore = false;
    private LinearLayout zoneEmptyLayout;
    private TextView zoneEmptyText;

    private ManagePartakeAdapter partakeAdapter;
    private LinearLayoutManager partakeLayoutManager;

    private ManageAttentionAdapter attentionAdapter;
    private LinearLayoutManager attentionLayoutManager;
    /**
     * Next attention page and its load-more gate, kept by the same rules as the partake pair
     * above.
     */
    private int attentionPage = 1;
    private boolean attentionHasMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_zone_layout);
        // Builds both pages and their sub-pages; building them also starts every first-page
        // network load and the cached replays.
        initViews();
    }

    /**
     * Handles a new intent delivered to this running activity. Only extras whose "type" is "zone"
     * are acted on; any other type leaves the screen as it is.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the one that first
        // started the activity.
        setIntent(intent);
        Bundle bundle = intent.getExtras();
        String backType = JsonUtils.getBundleString(bundle, "type");
        if (backType.equals("zone")){
            // The keyword field is overwritten even when it comes back empty, so an empty extra
            // also drops any earlier filter.
            keyword = JsonUtils.getBundleString(bundle, "keyword");
            // A new keyword switches to the estate page and restarts the list from page 1 with
            // that keyword. An empty keyword clears the field and reloads page 1 unfiltered.
            if (!TextUtils.isEmpty(keyword)){
                searchEdit.setText(keyword);
                clearKeywordButton.setVisibility(View.VISIBLE);
                selectMainTab(0);
                zoneAdapter.clearItems();
                zoneAdapter.notifyDataSetChanged();
                zonePage = 1;
                loadZoneList(zonePage, keyword);
            } else {
                searchEdit.setText("");
                clearKeywordButton.setVisibility(View.GONE);
                zonePage = 1;
                loadZoneList(zonePage, keyword);
            }
        }
    }

    /**
     * Wires the top bar, then builds the two main pages. The header layout listener is registered
     * before createZoneView runs, so zoneAdapter already exists when that listener fires.
     */
    private void initViews() {
        findViewById(R.id.backLayout).setOnClickListener(this);

        clearKeywordButton = findViewById(R.id.clearKeywordButton);
        clearKeywordButton.setOnClickListener(this);
        clearKeywordButton.setVisibility(View.GONE);
        searchEdit = findViewById(R.id.searchEdit);
        // With no input type the field opens no keyboard; a tap is handled in onClick, which opens
        // FilterKeywordActivity instead of editing the text in place.
        searchEdit.setInputType(InputType.TYPE_NULL);
        searchEdit.setOnClickListener(this);

        zoneTab = findViewById(R.id.zoneTab);
        zoneTab.setOnClickListener(this);
        zoneArrow = findViewById(R.id.zoneArrow);
        shopTab = findViewById(R.id.shopTab);
        shopTab.setOnClickListener(this);
        shopArrow = findViewById(R.id.shopArrow);
        headerLayout = findViewById(R.id.headerLayout);
        // Waits for the first layout pass, when the header has its real height, to record
        // headerHeight for the scroll logic and padding.
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerHeight = headerLayout.getHeight();
                ViewTreeObserver vto = headerLayout.getViewTreeObserver();

                // Removes the listener so it runs once; the older method name is used below API
                // 16, where the newer removal call does not exist.
                if (Build.VERSION.SDK_INT >= 16){
                    vto.removeOnGlobalLayoutListener(this);
                } else {
                    vto.removeGlobalOnLayoutListener(this);
                }
                // Replays the cached first page of the unfiltered estate list, but only if the
                // adapter is still empty, so a network reply that arrived first is not overwritten
                // by older cached data. The false flag keeps zonePage at 1, so the later network
                // page 1 replaces these items.
                String dataStr = CacheManager.get("Business").getString("BusinessZoneListData");
                if (!TextUtils.isEmpty(dataStr) && zoneAdapter.getDataSize() <= 0){
                    zonePage = 1;
                    parseZoneList(zonePage, keyword, dataStr, false);
                }
            }
        });

        // Page 0 is the estate list and page 1 the management view; selectMainTab relies on this
        // order for its index.
        BaseViewPagerAdapter pagerAdapter = new BaseViewPagerAdapter();
        pagerAdapter.addPage(createZoneView());
        pagerAdapter.addPage(createManageView());
        mainPager = findViewById(R.id.mainPager);
        mainPager.setIsScroll(false);
        mainPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the estate page: four filter tabs, the recommend block, the paged estate list with
     * its header-hiding scroll listener, and the first network load.
     */
    private View createZoneView(){
        View view = LayoutInflater.from(this).inflate(R.layout.business_zone_list_layout, null, false);
        zoneTabAll = view.findViewById(R.id.zoneTabAll);
        zoneTabSecond = view.findViewById(R.id.zoneTabSecond);
        zoneTabThird = view.findViewById(R.id.zoneTabThird);
        zoneTabFourth = view.findViewById(R.id.zoneTabFourth);
        zoneTabIndicator = view.findViewById(R.id.zoneTabIndicator);
        ZoneTabClickListener zoneTabClickListener = new ZoneTabClickListener();
        zoneTabAll.setOnClickListener(zoneTabClickListener);
        zoneTabSecond.setOnClickListener(zoneTabClickListener);
        zoneTabThird.setOnClickListener(zoneTabClickListener);
        zoneTabFourth.setOnClickListener(zoneTabClickListener);

        recommendLayout = view.findViewById(R.id.recommendLayout);
        recommendContainer = view.findViewById(R.id.recommendContainer);
        // With null the recommend block and its container are hidden; this is the only call to
        // bindRecommendViews in this class.
        bindRecommendViews(null);

        zoneProgress = view.findViewById(R.id.zoneProgress);
        zoneEmptyLayout = view.findViewById(R.id.zoneEmptyLayout);
        zoneEmptyText = view.findViewById(R.id.zoneEmptyText);
        RecyclerView listView = view.findViewById(R.id.zoneListView);
        zoneLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(zoneLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setHasFixedSize(true);
        zoneAdapter = new BusinessZoneAdapter(this);
        listView.setAdapter(zoneAdapter);
        // One listener drives two things: header show/hide by scroll speed and direction, and
        // loading the next page at the bottom of the list.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Hide the header on a fast scroll down, show it again on scroll up or at the top
                if (Math.abs(dy) > headerHeight * 0.4f && headerAnimationIdle){
                    if (dy > 0){
                        if (headerLayout.getVisibility() == View.VISIBLE){
                            headerAnimationIdle = false;
                            Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha_out_disappear);
                            animation.setAnimationListener(BusinessActivity.this);
                            // The fade starts before visibility is changed, so the parent keeps
                            // drawing the header until the animation ends.
                            headerLayout.startAnimation(animation);
                            headerLayout.setVisibility(View.GONE);
                            // Padding is applied to the inflated page view captured from the outer
                            // method; it is 0 while the header is gone and headerHeight while it
                            // is shown, so the list sits just below a visible header.
                            view.setPadding(0, 0, 0, 0);
                        }
                    } else if (dy < 0) {
                        if (headerLayout.getVisibility() == View.GONE){
                            headerAnimationIdle = false;
                            Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha_in_shown);
                            animation.setAnimationListener(BusinessActivity.this);
                            headerLayout.setVisibility(View.VISIBLE);
                            headerLayout.startAnimation(animation);
                            view.setPadding(0, headerHeight, 0, 0);
                        }
                    }
                } else if (!recyclerView.canScrollVertically(-1)) {
                    if (headerLayout.getVisibility() == View.GONE){
                        headerAnimationIdle = false;
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha_in_shown);
                        animation.setAnimationListener(BusinessActivity.this);
                        headerLayout.setVisibility(View.VISIBLE);
                        headerLayout.startAnimation(animation);
                    }
                    view.setPadding(0, headerHeight, 0, 0);
                }

                // canScrollVertically(1) being false means the bottom is reached. The flag is
                // cleared before the request so the many onScrolled calls during one fling send
                // only one request; the adapter's isFull check stops paging once it reports full.
                if (!recyclerView.canScrollVertically(1) && zoneHasMore && !zoneAdapter.isFull()){
                    zoneHasMore = false;
                    loadZoneList(zonePage, keyword);
                }
            }
        });

        zoneAdapter.setItemClickListener(new HouseTypeSelectListener() {
            @Override
            public void onSelect(View v, Object obj, int position) {

            }
        });

        // Resets paging and keyword, then starts the unfiltered page-1 load while the page view is
        // still being built.
        zonePage = 1;
        keyword = "";
        loadZoneList(zonePage, keyword);

        return view;
    }

    /**
     * Builds the management page: three tabs over a second pager whose pages are built, and start
     * loading, right here.
     */
    private View createManageView(){
        View view = LayoutInflater.from(this).inflate(R.layout.business_manage_layout, null, false);
        partakeTab = view.findViewById(R.id.partakeTab);
        attentionTab = view.findViewById(R.id.attentionTab);
        orderTab = view.findViewById(R.id.orderTab);
        tabIndicator = view.findViewById(R.id.tabIndicator);
        MainTabClickListener clickListener = new MainTabClickListener();
        partakeTab.setOnClickListener(clickListener);
        attentionTab.setOnClickListener(clickListener);
        orderTab.setOnClickListener(clickListener);

        tabPager = view.findViewById(R.id.tabPager);
        tabPager.setIsScroll(false);
        BaseViewPagerAdapter pagerAdapter = new BaseViewPagerAdapter();
        // Pages are added as partake, attention, order, matching indices 0, 1 and 2 in
        // selectManageTab and MainTabClickListener.
        pagerAdapter.addPage(createPartakeView());
        pagerAdapter.addPage(createAttentionView());
        pagerAdapter.addPage(createOrderView());
        tabPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        return view;
    }

    /**
     * Builds the partake page; its secondary action deletes an item after a confirmation dialog.
     */
    private View createPartakeView(){
        View view = LayoutInflater.from(this).inflate(R.layout.manage_partake_list_layout, null, false);
        partakeProgress = view.findViewById(R.id.partakeProgress);
        partakeEmptyLayout = view.findViewById(R.id.partakeEmptyLayout);
        partakeEmptyText = view.findViewById(R.id.partakeEmptyText);
        RecyclerView listView = view.findViewById(R.id.partakeListView);
        partakeLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(partakeLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setHasFixedSize(true);
        partakeAdapter = new ManagePartakeAdapter(this);
        partakeAdapter.setSecondaryListener(new HouseTypeSelectListener() {
            @Override
            public void onSelect(View v, final Object obj, final int position) {
                // The network check comes before the dialog, so offline users get a toast and
                // never see the prompt.
                if (NetworkUtils.isNetworkAvailable()){
                    new AlertDialog.Builder(BusinessActivity.this)
                            .setTitle(getResources().getString(R.string.tips_remind))
                            .setMessage(getResources().getString(R.string.business_apply_partake_ask))
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The request is sent only when the item is a BusinessEstate;
                                    // any other object closes the dialog without a call.
                                    if (obj != null && obj instanceof BusinessEstate) {
                                        BusinessEstate managePartake = (BusinessEstate) obj;

                                        Map<String, String> params = new HashMap<>();
                                        params.put("estate_id", managePartake.getEstateId());
                                        HttpRequestManager.getInstance().post(ApiUrls.PARTAKE_DELETE_URL, params, new ResponseCallback() {
                                            @Override
                                            public void onResponse(String s) {
                                                if (!TextUtils.isEmpty(s)) {
                                                    JSONObject statusObj = JsonUtils.parseObject(s);
                                                    String status = JsonUtils.getString(statusObj, "status");
                                                    String msg = JsonUtils.getString(statusObj, "msg");
                                                    // The server message is shown for every parsed
                                                    // reply, whether or not the status is "1"; an empty
                                                    // body shows a fixed failure message instead.
                                                    ToastUtils.show(msg);
                                                    // On status "1" the row at the position captured
                                                    // when the dialog opened is removed.
                                                    if (status.equals("1")) {
                                                        partakeAdapter.removeItem(position);
                                                        partakeAdapter.notifyDataSetChanged();
                                                        // Emptying the cached page 1 stops a later rebuild
                                                        // from replaying a list that still holds the deleted
                                                        // item.
                                                        CacheManager.get("Business").put("ManagePartakeListData", "");
                                                        // The limit is the server total shown in the tab
                                                        // title; lowering it by one keeps the title count
                                                        // matching the list. Example: a total of 12 becomes
                                                        // 11 and the tab shows 11.
                                                        partakeAdapter.setLimit(partakeAdapter.getLimit() - 1);
                                                        updatePartakeTabTitle();
                                                    }
                                                } else {
                                                    ToastUtils.show("操作失敗，請稍後重試！");
                                                }
                                            }
                                        });
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                } else {
                    ToastUtils.show(getResources().getString(R.string.common_tips_no_network));
                }
            }
        });

        partakeAdapter.setPrimaryListener(new HouseTypeSelectListener() {
            @Override
            public void onSelect(View v, Object obj, int position) {

            }
        });
        listView.setAdapter(partakeAdapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Same bottom-of-list gate as the estate list, using the partake counters and
                // adapter.
                if (!recyclerView.canScrollVertically(1) && partakeHasMore && !partakeAdapter.isFull()){
                    partakeHasMore = false;
                    loadPartakeList(partakePage);
                }
            }
        });

        partakePage = 1;
        // Shows the cached first page at once (page counter stays 1), then requests page 1 from
        // the network, whose reply replaces those items.
        String dataStr = CacheManager.get("Business").getString("ManagePartakeListData");
        if (!TextUtils.isEmpty(dataStr)) {
            parsePartakeList(partakePage, dataStr, false);
        }
        loadPartakeList(partakePage);
        return view;
    }

    /**
     * Builds the attention page; its secondary action removes an item at once, with no
     * confirmation dialog.
     */
    private View createAttentionView(){
        View view = LayoutInflater.from(this).inflate(R.layout.manage_attention_list_layout, null, false);
        attentionProgress = view.findViewById(R.id.attentionProgress);
        attentionEmptyLayout = view.findViewById(R.id.attentionEmptyLayout);
        attentionEmptyText = view.findViewById(R.id.attentionEmptyText);
        RecyclerView listView = view.findViewById(R.id.attentionListView);
        attentionLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(attentionLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setHasFixedSize(true);
        attentionAdapter = new ManageAttentionAdapter(this);
        attentionAdapter.setSecondaryListener(new HouseTypeSelectListener() {
            @Override
            public void onSelect(View v, final Object obj, final int position) {
                if (NetworkUtils.isNetworkAvailable()){
                    if (obj != null && obj instanceof BusinessEstate){
                        final BusinessEstate collectItem = (BusinessEstate) obj;

                        Map<String, String> params = new HashMap<>();
                        params.put("estate_id", collectItem.getEstateId());
                        // The request carries the estate id and an opt_type of "2" to
                        // ATTENTION_DELETE_URL.
                        params.put("opt_type", "2");
                        HttpRequestManager.getInstance().post(ApiUrls.ATTENTION_DELETE_URL, params, new ResponseCallback() {
                            @Override
                            public void onResponse(String s) {
                                if(!TextUtils.isEmpty(s)){
                                    JSONObject statusObj = JsonUtils.parseObject(s);
                                    String status = JsonUtils.getString(statusObj, "status");
                                    String msg = JsonUtils.getString(statusObj, "msg");
                                    // On success the row is removed, the cached page 1 is emptied
                                    // and the total lowered by one, as in the partake delete; the
                                    // message toast follows for any parsed reply.
                                    if (status.equals("1")){
                                        attentionAdapter.removeItem(position);
                                        attentionAdapter.notifyDataSetChanged();
                                        CacheManager.get("Business").put("ManageAttentionListData", "");
                                        attentionAdapter.setLimit(attentionAdapter.getLimit() - 1);
                                        updateAttentionTabTitle();
                                    }
                                    ToastUtils.show(msg);
                                } else {
                                    ToastUtils.show("操作失敗，請稍後重試！");
                                }
                            }
                        });
                    }
                } else {
                    ToastUtils.show(getResources().getString(R.string.common_tips_no_network));
                }
            }
        });

        attentionAdapter.setPrimaryListener(new HouseTypeSelectListener() {
            @Override
            public void onSelect(View v, Object obj, int position) {

            }
        });

        listView.setAdapter(attentionAdapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!recyclerView.canScrollVertically(1) && attentionHasMore && !attentionAdapter.isFull()){
                    attentionHasMore = false;
                    loadAttentionList(attentionPage);
                }
            }
        });

        // Replays the cached page 1 without moving the page counter, then requests page 1 from the
        // network.
        attentionPage = 1;
        String dataStr = CacheManager.get("Business").getString("ManageAttentionListData");
        if (!TextUtils.isEmpty(dataStr)) {
            parseAttentionList(attentionPage, dataStr, false);
        }
        loadAttentionList(attentionPage);
        return view;
    }

    /**
     * Builds the order page: a dial action, an estate filter popup and three collapsible order
     * groups, each with its own count, arrow and list.
     */
    private View createOrderView(){
        View view = LayoutInflater.from(this).inflate(R.layout.manage_order_list_layout, null, false);
        orderProgress = view.findViewById(R.id.orderProgress);
        ActionClickListener actionClickListener = new ActionClickListener();
        LinearLayout callPhoneLayout = view.findViewById(R.id.callPhoneLayout);
        callPhoneLayout.setOnClickListener(actionClickListener);
        orderFilterText = view.findViewById(R.id.orderFilterText);
        orderFilterText.setOnClickListener(actionClickListener);
        estateFilterAdapter = new EstateFilterAdapter(this);
        // Picking an estate closes the popup, reloads the orders for that estate id and shows the
        // estate's title as the filter label. Offline, the popup still closes but the label and
        // the lists stay as they were.
        estateFilterAdapter.setOnItemClickListener(new HouseTypeSelectListener() {
            @Override
            public void onSelect(View v, Object obj, int position) {
                if (filterPopup != null && filterPopup.isShowing()){
                    filterPopup.dismiss();
                }
                if (NetworkUtils.isNetworkAvailable()){
                    if (obj != null && obj instanceof BusinessOrder){
                        BusinessOrder estateFilter = (BusinessOrder) obj;

                        loadOrderList(estateFilter.getEstateId());
                        orderFilterText.setText(estateFilter.getTitle());
                    }
                } else {
                    ToastUtils.show(getResources().getString(R.string.common_tips_no_network));
                }
            }
        });

        // The popup is modal and anchored under the filter label, with its width and height set to
        // wrap its content; ActionClickListener shows it on a tap on the label.
        filterPopup = new ListPopupWindow(this);
        filterPopup.setModal(true);
        filterPopup.setBackgroundDrawable(null);
        filterPopup.setAnchorView(orderFilterText);
        filterPopup.setWidth(ListPopupWindow.WRAP_CONTENT);
        filterPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
        filterPopup.setAdapter(estateFilterAdapter);

        phoneOrderCount = view.findViewById(R.id.phoneOrderCount);
        phoneOrderArrow = view.findViewById(R.id.phoneOrderArrow);
        LinearLayout phoneOrderLayout = view.findViewById(R.id.phoneOrderLayout);
        phoneOrderLayout.setOnClickListener(actionClickListener);
        phoneOrderAdapter = new OrderListAdapter(this);
        phoneOrderList = view.findViewById(R.id.phoneOrderList);
        phoneOrderList.setLayoutManager(new LinearLayoutManager(this));
        phoneOrderList.setItemAnimator(new DefaultItemAnimator());
        phoneOrderList.setHasFixedSize(true);
        phoneOrderList.setAdapter(phoneOrderAdapter);

        whatsappOrderCount = view.findViewById(R.id.whatsappOrderCount);
        whatsappOrderArrow = view.findViewById(R.id.whatsappOrderArrow);
        LinearLayout whatsappOrderLayout = view.findViewById(R.id.whatsappOrderLayout);
        whatsappOrderLayout.setOnClickListener(actionClickListener);
        whatsappOrderAdapter = new OrderListAdapter(this);
        whatsappOrderList = view.findViewById(R.id.whatsappOrderList);
        whatsappOrderList.setLayoutManager(new LinearLayoutManager(this));
        whatsappOrderList.setItemAnimator(new DefaultItemAnimator());
        whatsappOrderList.setHasFixedSize(true);
        whatsappOrderList.setAdapter(whatsappOrderAdapter);

        imOrderCount = view.findViewById(R.id.imOrderCount);
        imOrderArrow = view.findViewById(R.id.imOrderArrow);
        LinearLayout imOrderLayout = view.findViewById(R.id.imOrderLayout);
        imOrderLayout.setOnClickListener(actionClickListener);
        imOrderAdapter = new OrderListAdapter(this);
        imOrderList = view.findViewById(R.id.imOrderList);
        imOrderList.setLayoutManager(new LinearLayoutManager(this));
        imOrderList.setItemAnimator(new DefaultItemAnimator());
        imOrderList.setHasFixedSize(true);
        imOrderList.setAdapter(imOrderAdapter);

        // Cached order data is replayed with false, which parses it without writing it back to the
        // cache.
        String dataStr = CacheManager.get("Business").getString("ManageOrderListData");
        if (!TextUtils.isEmpty(dataStr)){
            parseOrderData(dataStr, false);
        }

        // An empty estate id loads orders for all estates; only that load's reply is written to
        // the cache.
        loadOrderList("");
        // Flips the first group's open state and collapses the other two, so the page opens with
        // only that group able to show.
        toggleOrderGroup(0);
        return view;
    }

    /**
     * Dispatches clicks for the views registered with this activity; unknown ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.zoneTab:
                selectMainTab(0);
                break;
            case R.id.shopTab:
                selectMainTab(1);
                break;
            case R.id.clearKeywordButton:
                // Resets the filter to empty and reloads page 1. Existing rows stay until a reply
                // with items arrives, because parseZoneList clears the adapter only when page 1
                // yields items.
                zonePage = 1;
                keyword = "";
                searchEdit.setText("");
                clearKeywordButton.setVisibility(View.GONE);
                loadZoneList(zonePage, keyword);
                break;
            case R.id.searchEdit:
                Intent intent = new Intent();
                intent.setClass(BusinessActivity.this, FilterKeywordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Switches the main pager and marks the chosen tab with a visible arrow and bold type; index 0
     * is the estate page and any other value selects page 1.
     */
    private void selectMainTab(int index) {
        if (index == 0) {
            zoneArrow.setVisibility(View.VISIBLE);
            zoneTab.setTypeface(zoneTab.getTypeface(), Typeface.BOLD);
            shopArrow.setVisibility(View.GONE);
            shopTab.setTypeface(shopTab.getTypeface(), Typeface.NORMAL);
        } else {
            shopArrow.setVisibility(View.VISIBLE);
            shopTab.setTypeface(zoneTab.getTypeface(), Typeface.BOLD);
            zoneArrow.setVisibility(View.GONE);
            zoneTab.setTypeface(shopTab.getTypeface(), Typeface.NORMAL);
        }
        mainPager.setCurrentItem(index);
    }

    /**
     * Colours the chosen estate filter tab and slides the indicator under it; it changes no data
     * and starts no load.
     */
    private void selectZoneTab(int index){
        int zoneTabMoveTo;
        zoneTabAll.setTextColor(Color.parseColor("#333333"));
        zoneTabSecond.setTextColor(Color.parseColor("#333333"));
        zoneTabThird.setTextColor(Color.parseColor("#333333"));
        zoneTabFourth.setTextColor(Color.parseColor("#333333"));
        switch (index) {
            case 0:
                zoneTabAll.setTextColor(Color.parseColor("#ff8000"));
                break;
            case 1:
                zoneTabSecond.setTextColor(Color.parseColor("#ff8000"));
                break;
            case 2:
                zoneTabThird.setTextColor(Color.parseColor("#ff8000"));
                break;
            case 3:
                zoneTabFourth.setTextColor(Color.parseColor("#ff8000"));
                break;
        }
        // Each tab is a quarter of the screen, and the division happens first. Example: width 1080
        // gives 270 per tab, so index 2 moves to 540; width 1081 also gives 270.
        zoneTabMoveTo = ScreenUtils.getScreenWidth() / 4 * index;
        TranslateAnimation animation = new TranslateAnimation(zoneTabOffset, zoneTabMoveTo, 0, 0);
        animation.setDuration(300);
        // fillAfter keeps the indicator drawn at the end position; zoneTabOffset stores that
        // position so the next slide starts from it.
        animation.setFillAfter(true);
        zoneTabIndicator.startAnimation(animation);
        zoneTabOffset = zoneTabMoveTo;
    }

    /**
     * Colours the chosen management tab, slides its indicator and switches the sub-pager to the
     * same index.
     */
    private void selectManageTab(int index){
        int moveTo;
        partakeTab.setTextColor(Color.parseColor("#333333"));
        attentionTab.setTextColor(Color.parseColor("#333333"));
        orderTab.setTextColor(Color.parseColor("#333333"));
        switch (index) {
            case 0:
                partakeTab.setTextColor(Color.parseColor("#ff8000"));
                break;
            case 1:
                attentionTab.setTextColor(Color.parseColor("#ff8000"));
                break;
            case 2:
                orderTab.setTextColor(Color.parseColor("#ff8000"));
                break;
        }
        // Each management tab is a third of the screen. Example: width 1080 gives 360, so index 2
        // moves the indicator to 720.
        moveTo = ScreenUtils.getScreenWidth() / 3 * index;
        TranslateAnimation animation = new TranslateAnimation(tabOffset, moveTo, 0, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        tabIndicator.startAnimation(animation);
        tabOffset = moveTo;
        tabPager.setCurrentItem(index);
    }

    /**
     * Works as an accordion over three groups: the chosen group flips between open and closed
     * while the other two are closed. Indices 0, 1 and 2 match the three group layouts; any other
     * value changes nothing.
     */
    private void toggleOrderGroup(int index){
        if (index == 0){
            whatsappOrderList.setVisibility(View.GONE);
            imOrderList.setVisibility(View.GONE);

            // An open group closes and its arrow turns back from 180 to 0 degrees; a closed group
            // opens and its arrow turns to 180. fillAfter keeps the arrow at its end angle.
            if (phoneOrderList.getVisibility() == View.VISIBLE){
                phoneOrderList.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_180_to_0);
                animation.setFillAfter(true);
                phoneOrderArrow.startAnimation(animation);
            } else {
                phoneOrderList.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_0_to_180);
                animation.setFillAfter(true);
                phoneOrderArrow.startAnimation(animation);
            }
            // The other arrows lose any kept rotation and get the placeholder image resource, so
            // only the chosen group keeps a turned arrow.
            whatsappOrderArrow.clearAnimation();
            imOrderArrow.clearAnimation();
            whatsappOrderArrow.setImageResource(R.mipmap.place_holder_background);
            imOrderArrow.setImageResource(R.mipmap.place_holder_background);
        } else if (index == 1){
            phoneOrderList.setVisibility(View.GONE);
            imOrderList.setVisibility(View.GONE);

            if (whatsappOrderList.getVisibility() == View.VISIBLE){
                whatsappOrderList.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_180_to_0);
                animation.setFillAfter(true);
                whatsappOrderArrow.startAnimation(animation);
            } else {
                whatsappOrderList.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_0_to_180);
                animation.setFillAfter(true);
                whatsappOrderArrow.startAnimation(animation);
            }
            phoneOrderArrow.clearAnimation();
            imOrderArrow.clearAnimation();
            phoneOrderArrow.setImageResource(R.mipmap.place_holder_background);
            imOrderArrow.setImageResource(R.mipmap.place_holder_background);
        } else if (index == 2){
            phoneOrderList.setVisibility(View.GONE);
            whatsappOrderList.setVisibility(View.GONE);

            if (imOrderList.getVisibility() == View.VISIBLE){
                imOrderList.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_180_to_0);
                animation.setFillAfter(true);
                imOrderArrow.startAnimation(animation);
            } else {
                imOrderList.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_0_to_180);
                animation.setFillAfter(true);
                imOrderArrow.startAnimation(animation);
            }
            phoneOrderArrow.clearAnimation();
            whatsappOrderArrow.clearAnimation();
            phoneOrderArrow.setImageResource(R.mipmap.place_holder_background);
            whatsappOrderArrow.setImageResource(R.mipmap.place_holder_background);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        headerAnimationIdle = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Requests one page of the estate list. The URL constant already has a query string, so page
     * and keywords are appended with "&", and the keyword is URL-encoded, so spaces or CJK text
     * are sent escaped.
     */
    private synchronized void loadZoneList(final int page, final String searchKeyword){
        // The full spinner shows only when the list is empty; when rows exist, loading the next
        // page keeps them on screen.
        if (zoneAdapter.getDataSize() > 0){
            zoneProgress.setVisibility(View.GONE);
        } else {
            zoneProgress.setVisibility(View.VISIBLE);
        }
        zoneEmptyLayout.setVisibility(View.GONE);

        StringBuilder builder = new StringBuilder();
        builder.append(ApiUrls.ZONE_LIST_URL)
                .append("&page=")
                .append(page)
                .append("&keywords=")
                .append(Uri.encode(searchKeyword));

        HttpRequestManager.getInstance().get(builder.toString(), new ResponseCallback() {
            @Override
            public void onResponse(String s) {
                zoneProgress.setVisibility(View.GONE);
                // The reply is parsed first so the empty check below sees the updated adapter. The
                // empty text tells apart no network, an empty search result and plain empty data.
                parseZoneList(page, searchKeyword, s, true);
                if (zoneAdapter.getDataSize() <= 0){
                    zoneEmptyLayout.setVisibility(View.VISIBLE);
                    if (!NetworkUtils.isNetworkAvailable()){
                        zoneEmptyText.setText(getResources().getString(R.string.common_tips_no_network));
                    } else if (!TextUtils.isEmpty(searchKeyword)){
                        zoneEmptyText.setText(getResources().getString(R.string.tips_data_empty_search));
                    } else {
                        zoneEmptyText.setText(getResources().getString(R.string.tips_data_empty));
                    }
                } else {
                    zoneEmptyLayout.setVisibility(View.GONE);
                }
                // Reopens load-more after every reply, including a failed or empty one; the next
                // scroll to the bottom retries unless the adapter reports full.
                zoneHasMore = true;
            }
        });
    }

    /**
     * Requests one page of the attention list; the spinner, empty state and more-flag follow the
     * same rules as loadZoneList, without a keyword.
     */
    private synchronized void loadAttentionList(final int page){
        if (attentionAdapter.getDataSize() > 0){
            attentionProgress.setVisibility(View.GONE);
        } else {
            attentionProgress.setVisibility(View.VISIBLE);
        }
        attentionEmptyLayout.setVisibility(View.GONE);

        StringBuilder builder = new StringBuilder();
        builder.append(ApiUrls.ATTENTION_LIST_URL)
                .append("&page=")
                .append(page);
        String url = builder.toString();
        HttpRequestManager.getInstance().get(url, new ResponseCallback() {
            @Override
            public void onResponse(String s) {
                attentionProgress.setVisibility(View.GONE);
                parseAttentionList(page, s, true);
                if (attentionAdapter.getDataSize() <= 0){
                    attentionEmptyLayout.setVisibility(View.VISIBLE);
                    if (!NetworkUtils.isNetworkAvailable()){
                        attentionEmptyText.setText(getResources().getString(R.string.common_tips_no_network));
                    } else {
                        attentionEmptyText.setText(getResources().getString(R.string.tips_data_empty));
                    }
                } else {
                    attentionEmptyLayout.setVisibility(View.GONE);
                }
                attentionHasMore = true;
            }
        });
    }

    /**
     * Requests orders for one estate, or for all when estateId is empty. It has no paging and
     * always shows the spinner.
     */
    private synchronized void loadOrderList(final String estateId){
        orderProgress.setVisibility(View.VISIBLE);

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ApiUrls.ORDER_LIST_URL)
                .append("&estate_id=").append(estateId);
        String url = urlBuilder.toString();
        HttpRequestManager.getInstance().get(url, new ResponseCallback() {
            @Override
            public void onResponse(String s) {
                orderProgress.setVisibility(View.GONE);
                // Only the all-estates reply, with an empty id, is cached, so a filtered result
                // never replaces the unfiltered data replayed at start-up.
                boolean isCache = TextUtils.isEmpty(estateId);
                parseOrderData(s, isCache);
            }
        });
    }

    /**
     * Requests one page of the partake list with the same spinner, empty-state and more-flag rules
     * as the attention load.
     */
    private synchronized void loadPartakeList(final int page){
        if (partakeAdapter.getDataSize() > 0){
            partakeProgress.setVisibility(View.GONE);
        } else {
            partakeProgress.setVisibility(View.VISIBLE);
        }
        partakeEmptyLayout.setVisibility(View.GONE);

        StringBuilder builder = new StringBuilder();
        builder.append(ApiUrls.PARTAKE_LIST_URL)
                .append("&page=")
                .append(page);
        String url = builder.toString();
        HttpRequestManager.getInstance().get(url, new ResponseCallback() {
            @Override
            public void onResponse(String s) {
                partakeProgress.setVisibility(View.GONE);
                parsePartakeList(page, s, true);
                if (partakeAdapter.getDataSize() <= 0){
                    partakeEmptyLayout.setVisibility(View.VISIBLE);
                    if (!NetworkUtils.isNetworkAvailable()){
                        partakeEmptyText.setText(getResources().getString(R.string.common_tips_no_network));
                    } else {
                        partakeEmptyText.setText(getResources().getString(R.string.tips_data_empty));
                    }
                } else {
                    partakeEmptyLayout.setVisibility(View.GONE);
                }
                partakeHasMore = true;
            }
        });
    }

    /**
     * Maps the four estate filter tab ids to indices 0 to 3 for selectZoneTab.
     */
    private class ZoneTabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.zoneTabAll:
                    selectZoneTab(0);
                    break;
                case R.id.zoneTabSecond:
                    selectZoneTab(1);
                    break;
                case R.id.zoneTabThird:
                    selectZoneTab(2);
                    break;
                case R.id.zoneTabFourth:
                    selectZoneTab(3);
                    break;
            }
        }
    }

    /**
     * Maps the three management tab ids to indices 0 to 2 for selectManageTab.
     */
    private class MainTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.partakeTab:
                    selectManageTab(0);
                    break;
                case R.id.attentionTab:
                    selectManageTab(1);
                    break;
                case R.id.orderTab:
                    selectManageTab(2);
                    break;
            }
        }
    }

    /**
     * Handles the order page actions: dialing, opening the estate filter popup and toggling the
     * three order groups.
     */
    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.callPhoneLayout:
                    // ACTION_DIAL opens the dialer with the number filled in and needs no call
                    // permission; the user still has to place the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:12345678"));
                    startActivity(callIntent);
                    break;
                case R.id.orderFilterText:
                    if (filterPopup != null){
                        // Showing is skipped while the popup is already open, so a repeated tap
                        // does not show it twice.
                        if (!filterPopup.isShowing()){
                            filterPopup.show();
                        }
                    }
                    break;
                case R.id.phoneOrderLayout:
                    toggleOrderGroup(0);
                    break;
                case R.id.whatsappOrderLayout:
                    toggleOrderGroup(1);
                    break;
                case R.id.imOrderLayout:
                    toggleOrderGroup(2);
                    break;
            }
        }
    }

    /**
     * Rebuilds the recommend block from scratch, one inflated row per estate with cover, name,
     * area, price and show info. A null or empty list hides the block and its container instead.
     */
    private void bindRecommendViews(List<BusinessEstate> extras){
        if (extras != null && extras.size() > 0){
            // Old rows are removed first, so calling this again replaces the rows rather than
            // adding to them.
            recommendLayout.removeAllViews();
            for (int i = 0; i<extras.size(); i++){
                BusinessEstate extraData = extras.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.business_zone_list_item_layout, null);

                ImageView coverView = view.findViewById(R.id.coverView);
                TextView titleText = view.findViewById(R.id.titleText);
                TextView areaText = view.findViewById(R.id.areaText);
                TextView priceText = view.findViewById(R.id.priceText);
                TextView showText = view.findViewById(R.id.showText);

                ImageLoader.getInstance().loadUrlWithDefault(extraData.getCover(), coverView);
                titleText.setText(extraData.getName());
                areaText.setText(extraData.getArea());
                priceText.setText(extraData.getPrice());
                showText.setText(extraData.getShowInfo());

                recommendLayout.addView(view);
            }

            recommendLayout.setVisibility(View.VISIBLE);
            recommendContainer.setVisibility(View.VISIBLE);
        } else {
            recommendLayout.setVisibility(View.GONE);
            recommendContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Turns one estate-list reply into adapter rows. Nothing changes unless the body is non-empty
     * and its status is "1".
     */
    private synchronized void parseZoneList(int page, String searchText, String data, boolean cache){
        if (data != null && !TextUtils.isEmpty(data)) {

            final JSONObject dataObject = JsonUtils.parseObject(data);
            String status = JsonUtils.getString(dataObject, "status");
            if (status.equals("1")) {
                // Only the unfiltered first page is cached, so a search result never becomes the
                // start-up list.
                if (page == 1 && TextUtils.isEmpty(searchText)) {
                    CacheManager.get("Business").put("BusinessZoneListData", data);
                }
                JSONObject datasObject = JsonUtils.getJSONObject(dataObject, "data");

                String totalRecodeStr = JsonUtils.getString(datasObject, "total_records");
                // The total may be sent with thousands separators. Example: "1,234" becomes "1234"
                // and sets the limit to 1234; text that still fails to parse is ignored and the
                // old limit is kept.
                if (!TextUtils.isEmpty(totalRecodeStr)) {
                    totalRecodeStr = totalRecodeStr.replace(",", "");
                    try {
                        int totalRecode = Integer.parseInt(totalRecodeStr);
                        zoneAdapter.setLimit(totalRecode);
                    } catch (Exception ignore) {
                    }
                }

                // A missing or empty estate_list leaves the adapter, the page counter and the
                // spinner unchanged.
                JSONArray dataArray = JsonUtils.getJSONArray(datasObject, "estate_list");
                if (dataArray != null && dataArray.length() > 0) {
                    List<BusinessEstate> zoneLists = new ArrayList<>();

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject zoneObject = JsonUtils.getObjectAt(dataArray, i);
                        String estateId = JsonUtils.getString(zoneObject, "estate_id");
                        String estateName = JsonUtils.getString(zoneObject, "estate_name");
                        String areaAddress = JsonUtils.getString(zoneObject, "area_address");
                        String coverUrl = JsonUtils.getString(zoneObject, "cover");
                        String businessCount = JsonUtils.getString(zoneObject, "business_count");
                        String joinCount = JsonUtils.getString(zoneObject, "join_count");
                        String levelPrice = JsonUtils.getString(zoneObject, "level_price");

                        BusinessEstate zoneData = new BusinessEstate();
                        zoneData.setEstateId(estateId);

                        // The title joins area and name with a dash when both are present, for
                        // example area "A" and name "B" give "A-B"; otherwise whichever one is
                        // present is used, or an empty title.
                        if (!TextUtils.isEmpty(areaAddress) && !TextUtils.isEmpty(estateName)) {
                            zoneData.setTitle(areaAddress + "-" + estateName);
                        } else if (!TextUtils.isEmpty(estateName)) {
                            zoneData.setTitle(estateName);
                        } else if (!TextUtils.isEmpty(areaAddress)) {
                            zoneData.setTitle(areaAddress);
                        } else {
                            zoneData.setTitle("");
                        }
                        // Count, price and join values are wrapped in fixed display text here, so
                        // the adapter receives ready-to-show strings.
                        zoneData.setBusinessCount("總商機 " + businessCount);
                        zoneData.setLevelPrice("出價 $" + levelPrice + "起");
                        zoneData.setJoinCount(joinCount + "人參與");
                        zoneData.setCover(coverUrl);

                        zoneLists.add(zoneData);
                    }

                    if (zoneLists.size() > 0) {
                        // Page 1 replaces the list and later pages append to it, so a page-1 reply
                        // after a cached replay swaps the cached rows for fresh ones.
                        if (page <= 1) {
                            zoneAdapter.clearItems();
                        }
                        zoneAdapter.addItems(new ArrayList<ListingItem>(zoneLists));
                        zoneAdapter.notifyDataSetChanged();
                        // Only network replies move the page on; a cached replay passes false, so
                        // the next request is still page 1. Example: after network page 1 the
                        // counter is 2.
                        if (cache) {
                            zonePage++;
                        }
                        zoneProgress.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    /**
     * Same parsing rules as parseZoneList for the attention reply, except that page 1 is always
     * cached and a parsed total also refreshes the tab title.
     */
    private void parseAttentionList(int page, String data, boolean cache){
        if (data != null && !TextUtils.isEmpty(data)){
            final JSONObject dataObject = JsonUtils.parseObject(data);
            String status = JsonUtils.getString(dataObject, "status");
            if (status.equals("1")){
                if (page == 1){
                    CacheManager.get("Business").put("ManageAttentionListData", data);
                }
                JSONObject datasObject = JsonUtils.getJSONObject(dataObject, "data");

                String totalRecodeStr = JsonUtils.getString(datasObject, "total_records");
                if (!TextUtils.isEmpty(totalRecodeStr)){
                    totalRecodeStr = totalRecodeStr.replace(",", "");
                    try {
                        int totalRecode = Integer.parseInt(totalRecodeStr);
                        attentionAdapter.setLimit(totalRecode);
                        updateAttentionTabTitle();
                    } catch (Exception ignore) {
                    }
                }

                // Attention rows are read from estate_collect_list and carry no cover image.
                JSONArray dataArray = JsonUtils.getJSONArray(datasObject, "estate_collect_list");
                if (dataArray != null && dataArray.length() > 0){
                    List<BusinessEstate> attentionLists = new ArrayList<>();

                    for (int i=0; i<dataArray.length(); i++) {
                        JSONObject attentionObject = JsonUtils.getObjectAt(dataArray, i);
                        String estateId = JsonUtils.getString(attentionObject, "estate_id");
                        String businessCount = JsonUtils.getString(attentionObject, "business_count");
                        String joinCount = JsonUtils.getString(attentionObject, "join_count");
                        String levelPrice = JsonUtils.getString(attentionObject, "level_price");
                        String estateName = JsonUtils.getString(attentionObject, "estate_name");
                        String areaAddress = JsonUtils.getString(attentionObject, "area_address");

                        BusinessEstate attentionData = new BusinessEstate();
                        attentionData.setEstateId(estateId);

                        if (!TextUtils.isEmpty(areaAddress) && !TextUtils.isEmpty(estateName)){
                            attentionData.setTitle(areaAddress + "-" + estateName);
                        } else if (!TextUtils.isEmpty(estateName)){
                            attentionData.setTitle(estateName);
                        } else if (!TextUtils.isEmpty(areaAddress)){
                            attentionData.setTitle(areaAddress);
                        } else {
                            attentionData.setTitle("");
                        }
                        attentionData.setBusinessCount("總商機 " + businessCount);
                        attentionData.setLevelPrice("出價 $" + levelPrice + "起");
                        attentionData.setJoinCount(joinCount + "人參與");

                        attentionLists.add(attentionData);
                    }

                    if (attentionLists.size() > 0){
                        if (page <= 1){
                            attentionAdapter.clearItems();
                        }
                        attentionAdapter.addItems(new ArrayList<ListingItem>(attentionLists));
                        attentionAdapter.notifyDataSetChanged();
                        if (cache) {
                            attentionPage++;
                        }
                        // Hides the spinner here as well, because a cached replay at start-up runs
                        // without a load callback to hide it.
                        attentionProgress.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    /**
     * Same parsing rules as parseAttentionList for the partake reply from estate_join_list; rows
     * also carry the offer price and rank.
     */
    private void parsePartakeList(int page, String data, boolean cache){
        if (data != null && !TextUtils.isEmpty(data)){
            final JSONObject dataObject = JsonUtils.parseObject(data);
            String status = JsonUtils.getString(dataObject, "status");
            if (status.equals("1")){
                if (page == 1){
                    CacheManager.get("Business").put("ManagePartakeListData", data);
                }
                JSONObject datasObject = JsonUtils.getJSONObject(dataObject, "data");

                String totalRecodeStr = JsonUtils.getString(datasObject, "total_records");
                if (!TextUtils.isEmpty(totalRecodeStr)){
                    totalRecodeStr = totalRecodeStr.replace(",", "");
                    try {
                        int totalRecode = Integer.parseInt(totalRecodeStr);
                        partakeAdapter.setLimit(totalRecode);
                        updatePartakeTabTitle();
                    } catch (Exception ignore) {
                    }
                }

                JSONArray dataArray = JsonUtils.getJSONArray(datasObject, "estate_join_list");
                if (dataArray != null && dataArray.length() > 0){
                    List<BusinessEstate> partakeLists = new ArrayList<>();

                    for (int i=0; i<dataArray.length(); i++) {
                        JSONObject partakeObject = JsonUtils.getObjectAt(dataArray, i);
                        String estateId = JsonUtils.getString(partakeObject, "estate_id");
                        String offerPrice = JsonUtils.getString(partakeObject, "offer_price");
                        String rank = JsonUtils.getString(partakeObject, "rank");
                        String businessCount = JsonUtils.getString(partakeObject, "business_count");
                        String joinCount = JsonUtils.getString(partakeObject, "join_count");
                        String levelPrice = JsonUtils.getString(partakeObject, "level_price");
                        String estateName = JsonUtils.getString(partakeObject, "estate_name");
                        String areaAddress = JsonUtils.getString(partakeObject, "area_address");

                        BusinessEstate partakeData = new BusinessEstate();
                        partakeData.setEstateId(estateId);

                        if (!TextUtils.isEmpty(areaAddress) && !TextUtils.isEmpty(estateName)){
                            partakeData.setTitle(areaAddress + "-" + estateName);
                        } else if (!TextUtils.isEmpty(estateName)){
                            partakeData.setTitle(estateName);
                        } else if (!TextUtils.isEmpty(areaAddress)){
                            partakeData.setTitle(areaAddress);
                        } else {
                            partakeData.setTitle("");
                        }
                        partakeData.setBusinessCount("總商機 " + businessCount);
                        partakeData.setLevelPrice("出價 $" + levelPrice + "起");
                        partakeData.setJoinCount(joinCount + "人參與");
                        partakeData.setOfferPrice(offerPrice);
                        partakeData.setRank(rank);

                        partakeLists.add(partakeData);
                    }

                    if (partakeLists.size() > 0){
                        if (page <= 1){
                            partakeAdapter.clearItems();
                        }
                        partakeAdapter.addItems(new ArrayList<ListingItem>(partakeLists));
                        partakeAdapter.notifyDataSetChanged();

                        // As in the other lists, only network replies move partakePage on.
                        if (cache) {
                            partakePage++;
                        }
                        partakeProgress.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    /**
     * Applies one order reply: rebuilds the estate filter, the order tab total and all three
     * groups together. Nothing changes unless the body is non-empty and its status is "1".
     */
    private synchronized void parseOrderData(String data, boolean cache){
        if (!TextUtils.isEmpty(data)){
            final JSONObject dataObject = JsonUtils.parseObject(data);
            String status = JsonUtils.getString(dataObject, "status");
            if (status.equals("1")){
                // The spinner is hidden only on a status-"1" reply; the load callback hides it for
                // other replies.
                orderProgress.setVisibility(View.GONE);
                if (cache){
                    CacheManager.get("Business").put("ManageOrderListData", data);
                }
                JSONObject listDataObject = JsonUtils.getJSONObject(dataObject, "data");

                List<BusinessOrder> estateList = parseOrderList(listDataObject, "estate_list");
                List<BusinessOrder> phoneList = parseOrderList(listDataObject, "estate_order_list_phone");
                List<BusinessOrder> whatsappList = parseOrderList(listDataObject, "estate_order_list_whatapp");
                List<BusinessOrder> imList = parseOrderList(listDataObject, "estate_order_list_im");

                // An "all estates" entry with an empty id is put first, so picking it reloads the
                // unfiltered orders. With no estates in the reply the filter keeps its earlier
                // entries.
                if (estateList.size() > 0){
                    BusinessOrder all = new BusinessOrder();
                    all.setEstateId("");
                    all.setTitle(getResources().getString(R.string.all_estate));
                    estateList.add(0, all);

                    estateFilterAdapter.clearData();
                    estateFilterAdapter.addData(estateList);
                    estateFilterAdapter.notifyDataSetChanged();
                }

                // The tab total is the sum of the three groups. Example: 3, 2 and 1 orders give a
                // title count of 6.
                int allOrderCount = phoneList.size() + whatsappList.size() + imList.size();
                orderTab.setText("商機清單(" + allOrderCount + ")");

                phoneOrderCount.setText("" + phoneList.size());
                // Each group is cleared and refilled in full, since order replies carry no paging;
                // an empty group array empties that list and shows 0.
                phoneOrderAdapter.clearItems();
                phoneOrderAdapter.addItems(new ArrayList<OrderItem>(phoneList));
                phoneOrderAdapter.notifyDataSetChanged();

                whatsappOrderCount.setText("" + whatsappList.size());
                whatsappOrderAdapter.clearItems();
                whatsappOrderAdapter.addItems(new ArrayList<OrderItem>(whatsappList));
                whatsappOrderAdapter.notifyDataSetChanged();

                imOrderCount.setText("" + imList.size());
                imOrderAdapter.clearItems();
                imOrderAdapter.addItems(new ArrayList<OrderItem>(imList));
                imOrderAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds order rows from the array under key, with the same area-dash-name title rule as the
     * estate lists. A missing or empty array returns an empty list, never null, so callers can use
     * size() directly.
     */
    private List<BusinessOrder> parseOrderList(JSONObject obj, String key){
        List<BusinessOrder> list = new ArrayList<>();

        JSONArray array = JsonUtils.getJSONArray(obj, key);
        if (array != null && array.length() > 0){
            for (int i=0; i<array.length(); i++){
                JSONObject itemObject = JsonUtils.getObjectAt(array, i);
                String estateId = JsonUtils.getString(itemObject, "estate_id");
                String orderId = JsonUtils.getString(itemObject, "order_id");
                String estateName = JsonUtils.getString(itemObject, "estate_name");
                String areaAddress = JsonUtils.getString(itemObject, "area_address");
                String consumePoint = JsonUtils.getString(itemObject, "consume_point");
                String userFrom = JsonUtils.getString(itemObject, "user_unique_from");
                String postTime = JsonUtils.getString(itemObject, "posttime");
                String orderStatus = JsonUtils.getString(itemObject, "status_txt");

                BusinessOrder orderData = new BusinessOrder();
                orderData.setEstateId(estateId);
                orderData.setEstateName(estateName);
                orderData.setAreaAddress(areaAddress);
                orderData.setConsumePoint(consumePoint);
                orderData.setUserFrom(userFrom);
                orderData.setPostTime(postTime);
                orderData.setOrderId(orderId);
                orderData.setStatusText(orderStatus);

                if (!TextUtils.isEmpty(areaAddress) && !TextUtils.isEmpty(estateName)){
                    orderData.setTitle(areaAddress + "-" + estateName);
                } else if (!TextUtils.isEmpty(estateName)){
                    orderData.setTitle(estateName);
                } else if (!TextUtils.isEmpty(areaAddress)){
                    orderData.setTitle(areaAddress);
                } else {
                    orderData.setTitle("");
                }

                list.add(orderData);
            }
        }

        return list;
    }

    /**
     * Shows the attention adapter's limit, the server total adjusted by deletes, in the tab title
     * rather than the number of rows loaded so far.
     */
    public void updateAttentionTabTitle(){
        attentionTab.setText("我關注的(" + attentionAdapter.getLimit() + "）");
    }

    /**
     * Shows the partake adapter's limit in its tab title, by the same rule as the attention title.
     */
    public void updatePartakeTabTitle(){
        partakeTab.setText("我參與的(" + partakeAdapter.getLimit() + "）");
    }
}

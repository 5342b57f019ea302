/*
 * Shows a paged list of new-housing developments, each carrying its own unit rows, fetched from
 * the server with filters taken from a FilterBar and a keyword delivered through onNewIntent.
 * Every filter callback rewrites keys in the shared params map and calls loadList(1), which builds
 * a GET URL from params, keyword and page and hands the response to parseList. parseList clears
 * the adapter for page 1 and appends for later pages, which the endless scroll listener requests.
 * The first non-empty page-1 response is cached in SharedPrefs and replayed by restoreCache on the
 * next launch before the network request. Tapping a development or a unit opens BrowserActivity
 * with links extended by appendParams.
 */
package com.lanvavio.android.hk591new.activity.newhouse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.adapter.NewHouseUnitAdapter;
import com.lanvavio.android.hk591new.activity.newhouse.listener.OptionSelectListener;
import com.lanvavio.android.hk591new.activity.newhouse.listener.SearchPanelListener;
import com.lanvavio.android.hk591new.activity.newhouse.search.FilterBar;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.callback.EndlessScrollListener;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.widget2.ToastUtils;
import com.lanvavio.android.hk591new.model.agent.AgentHouseData;
import com.lanvavio.android.hk591new.model.agent.HouseDetail;
import com.lanvavio.android.hk591new.model.entity.HouseEntry;
import com.lanvavio.android.hk591new.model.entity.HouseGroup;
import com.lanvavio.android.hk591new.model.entity.HouseItem;
import com.lanvavio.android.hk591new.model.entity.HouseRecord;
import com.lanvavio.android.hk591new.model.entity.UserSession;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.ui.HouseFilterKeywordActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;
import com.lanvavio.android.hk591new.ui.newhouse.list.view.NewHouseListActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新盤用戶列表
 */

public class HouseListUnitActivity extends BaseAppCompatActivity implements OptionSelectListener, SearchPanelListener {
    private RecyclerView unitList;
    /**
     * Holds the rows of every page loaded so far; it is emptied only when a page-1 response is
     * parsed.
     */
    private NewHouseUnitAdapter adapter;

    private LinearLayout loadingLayout;

    private FilterBar filterBar;

    private LinearLayout reloadLayout;
    private TextView explainText;
    /**
     * Set from the launching intent; the value "app_link" makes goBack open MainActivity before
     * finishing.
     */
    private String fromWhere = "";
    private Toolbar toolbar;
    /**
     * Current filter query, written out by buildQuery. It starts with status=2, and each filter
     * callback replaces only the keys it owns (region/section, price/practical_price, area,
     * floor/order_type/status).
     */
    private HashMap<String, String> params;
    /**
     * Kept raw; it is URL-encoded only when a request is built, and is changed only in
     * onNewIntent.
     */
    private String keyword = "";
    /**
     * Gates the cache write so that in one activity instance only the first page-1 response that
     * has items is stored; later filter searches never overwrite the cache.
     */
    private boolean firstLoad = true;

    private SharedPrefs prefs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: restoreCache needs prefs from initData and the adapter from
        // initViews, and loadList needs loadingLayout and unitList from initViews.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_list_unit);
        initData();
        initViews();
        restoreCache();
        loadList(1);
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            //app连接跳入
            fromWhere = extras.containsKey("fromWhere") ? extras.getString("fromWhere") : "";
        }
        params = new HashMap<>();
        // Default sale-status filter, which is why initViews labels the fourth filter tab as
        // having one active option.
        params.put("status", "2");
        firstLoad = true;
        prefs = new SharedPrefs(context, "hk591new");
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.left_arrow_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        this.filterBar = new FilterBar(this, this);
        filterBar.setInactiveColor(Color.parseColor("#282828"));
        filterBar.setActiveColor(Color.parseColor("#1d7ad7"));
        filterBar.setActiveIconRes(R.drawable.ic_arrow_drop_down_blue_24dp);
        filterBar.setInactiveIconRes(R.drawable.ic_arrow_drop_down_gray_24dp);

        filterBar.setOneText("區域");
        filterBar.setTwoText("價格");
        filterBar.setThreeText("面積");
        filterBar.setFourText("更多");

        // Labels the fourth tab "更多(1)" and marks it active so the bar matches the default status
        // entry in params before the user opens any filter.
        if (filterBar != null) {
            filterBar.setFourText("更多(" + 1 + ")");
            filterBar.setFourSelected(true);
        }

        EditText et_search_text = (EditText) findViewById(R.id.et_search_text);
        // With no input type the field never takes text; it only acts as a button that opens the
        // keyword screen.
        et_search_text.setInputType(InputType.TYPE_NULL); //禁止彈出虛擬鍵盤
        et_search_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openKeywordSearch();
            }
        });

        adapter = new NewHouseUnitAdapter(this);
        // The adapter reports taps back through this activity's onFilterSelected(AgentHouseData)
        // and onSortSelected(HouseDetail).
        adapter.setListener(this);

        unitList = (RecyclerView) findViewById(R.id.unit_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        unitList.setLayoutManager(linearLayoutManager);
        unitList.setItemAnimator(new DefaultItemAnimator());
        unitList.setHasFixedSize(true);
        unitList.setAdapter(adapter);
        // The listener supplies the next page number as the user nears the bottom; loadList then
        // appends that page rather than replacing the list.
        unitList.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadList(page);
            }
        });

        loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);

        reloadLayout = (LinearLayout) findViewById(R.id.ll_reload);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reloadLayout also shows the "no results" message, so a tap retries page 1 only
                // while the text is the reload string; with the no-results text the tap does
                // nothing.
                if (explainText.getText().toString().equals(context.getResources().getString(R.string.reload_the))) {
                    loadList(1);
                }
            }
        });

        explainText = (TextView) findViewById(R.id.tv_explain);
        // Offline at start: show the reload prompt so the user can retry once the network is back.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            reloadLayout.setVisibility(View.VISIBLE);
            explainText.setText(context.getResources().getString(R.string.reload_the));
        } else {
            reloadLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.ll_new_house).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, NewHouseListActivity.class);
                startActivity(intent);
                // Finishing here swaps this screen for the development list instead of stacking
                // the two.
                finish();
                AnalyticsTracker.trackNewHouseListPage("新盤用戶點擊", "新盤用戶點擊");
            }
        });
    }

    /**
     * Replays the cached page-1 response so the list appears before the network returns. Because
     * parsing a non-empty cache sets firstLoad to false, it is set back to true so the first real
     * response can still refresh the cache.
     */
    private void restoreCache() {
        if (prefs != null) {
            String cache = prefs.getString("new_house_list_unit_data", "");
            if (!TextUtils.isEmpty(cache)) {
                parseList(cache, 1);
                firstLoad = true;
            }
        }
    }

    private void loadList(final int page) {
        // Offline: no request is sent and only a toast is shown, so the list keeps whatever it
        // already holds.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(context, context.getResources().getString(R.string.sys_network_error), 2);
            return;
        }
        // A page-1 load replaces the whole list, so the spinner is shown and the list scrolls back
        // to the top.
        if (page <= 1) {
            loadingLayout.setVisibility(View.VISIBLE);
            unitList.scrollToPosition(0);
        }
        String keywords = "";
        try {
            if (!TextUtils.isEmpty(keyword)) {
                // If encoding fails, keywords stays empty and the request is sent with no keyword.
                keywords = URLEncoder.encode(keyword, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder listBuilder = new StringBuilder();
        // Query layout: buildQuery output, then keywords, page and app_id. For example, params
        // {status=2, area=a1} with page 2 add "&status=2&area=a1&keywords=&page=2&app_id=…"
        // (HashMap order, so the first two may swap).
        listBuilder.append(ApiUrls.unitListUrl)
                .append(buildQuery())
                .append("&keywords=").append(keywords)
                .append("&page=").append(page)
                .append("&app_id=").append(DeviceIdUtils.getSoleId(context));

        HttpRequestManager.getInstance().get(listBuilder.toString(), new ResponseCallback() {
            @Override
            public void onResult(String result) {
                // The captured page number tells parseList whether to replace or append.
                parseList(result, page);
            }
        });
    }

    /**
     * Parses one list response. The reload prompt is hidden first and the spinner is hidden at the
     * end on every path, even when the response is empty or its status is not "1".
     */
    private void parseList(String respData, int currentPage) {
        if (reloadLayout != null) {
            reloadLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(respData)) {
            JSONObject json = JsonUtils.toJsonObject(respData);
            String status = JsonUtils.getString(json, "status");
            if (status.equals("1")) {
                JSONObject data = JsonUtils.getJsonObject(json, "data");
                JSONArray items = JsonUtils.getJsonArray(data, "items");
                String schoolName = "";
                if (items != null) {
                    List<AgentHouseData> listData = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject rec = JsonUtils.getJsonObjectAt(items, i);

                        String houseId = JsonUtils.getString(rec, "id");
                        String houseName = JsonUtils.getString(rec, "name");
                        String houseLink = JsonUtils.getString(rec, "link");
                        String unitLink = JsonUtils.getString(rec, "unit_link");
                        // Holds the address of the current development; it is overwritten on each
                        // pass and stored on that development's AgentHouseData.
                        schoolName = JsonUtils.getString(rec, "address");
                        String maxDiscount = JsonUtils.getString(rec, "max_return_rate");
                        String aidLink = JsonUtils.getString(rec, "aid_link");
                        // Share text is the detail content and aid_link on two lines; the same
                        // string goes on the development and on each of its units.
                        String shareText2 = JsonUtils.getString(rec, "detail_content") + "\n" + aidLink;

                        // Each unit copies parent fields (house id, link, max return rate, share
                        // text) so a unit tap can build its browser intent without looking up the
                        // parent.
                        JSONArray details = JsonUtils.getJsonArray(rec, "unitData");
                        List<HouseDetail> arrDetail = new ArrayList<>();
                        if (details != null) {
                            for (int k = 0; k < details.length(); k++) {
                                JSONObject subRec = JsonUtils.getJsonObjectAt(details, k);
                                String unitName = JsonUtils.getString(subRec, "unit");
                                String areaSize = JsonUtils.getString(subRec, "area");
                                String shortPrice = JsonUtils.getString(subRec, "short_price");
                                String subPrice = JsonUtils.getString(subRec, "sub_price");
                                String discount = JsonUtils.getString(subRec, "rent_return_rate");
                                String detailLink = JsonUtils.getString(subRec, "link");

                                HouseDetail detailData = new HouseDetail();
                                detailData.setHouseId(houseId);
                                detailData.setUnit(unitName);
                                detailData.setArea(areaSize);
                                detailData.setShortPrice(shortPrice);
                                detailData.setSubPrice(subPrice);
                                detailData.setRentReturnRate(discount);
                                detailData.setHouseLink(houseLink);
                                detailData.setDetailLink(detailLink);
                                detailData.setMaxReturnRate(maxDiscount);
                                detailData.setShareText(shareText2);
                                arrDetail.add(detailData);
                            }
                        }

                        AgentHouseData agent = new AgentHouseData();
                        agent.setId(houseId);
                        agent.setName(houseName);
                        agent.setLink(houseLink);
                        agent.setUnitLink(unitLink);
                        agent.setAddress(schoolName);
                        agent.setMaxReturnRate(maxDiscount);
                        agent.setShareText(shareText2);
                        agent.setDetails(arrDetail);
                        listData.add(agent);
                    }

                    // The clear on page 1 happens even when no items came back, so a filter with
                    // no matches leaves an empty list.
                    if (currentPage <= 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (listData.size() > 0) {
                        // The cache is written only for page 1, with at least one item, while
                        // firstLoad is true; page 2 onward and later page-1 searches are never
                        // cached.
                        if (currentPage <= 1) {
                            if (firstLoad && prefs != null) {
                                firstLoad = false;
                                prefs.putString("new_house_list_unit_data", respData);
                                prefs.commit();
                            }
                        }
                        adapter.addItems(listData);
                        adapter.notifyDataSetChanged();
                    }
                }

                try {
                    // The total "records" count goes to the adapter. A non-numeric value throws
                    // NumberFormatException, the empty catch swallows it, and the unitTotal
                    // handling below is skipped.
                    String str = JsonUtils.getString(data, "records");
                    if (!TextUtils.isEmpty(str)) {
                        int count = Integer.parseInt(str);
                        adapter.setMaxCount(count);
                    }
                    String unitStr = JsonUtils.getString(data, "unitTotal");
                    if (!TextUtils.isEmpty(unitStr)) {
                        int unitCount = Integer.parseInt(unitStr);
                        // Page 1 only: a positive unit total gives a toast such as
                        // "搜尋到12筆符合要求的資訊"; zero shows the no-results text in reloadLayout. A
                        // cached replay in restoreCache passes page 1 too, so it raises the same
                        // toast.
                        if (currentPage <= 1) {
                            //顯示搜索消息
                            if (unitCount > 0) {
                                ToastUtils.showShort(context, "搜尋到" + unitCount + "筆符合要求的資訊", 2);
                            } else {
                                reloadLayout.setVisibility(View.VISIBLE);
                                explainText.setText("無搜索結果，請換個條件搜索");
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turns each params entry into "&key=value", skipping empty keys. Values are written as given,
     * not URL-encoded, and the order follows HashMap iteration rather than insertion.
     */
    private String buildQuery() {
        StringBuffer buffer = new StringBuffer();
        String key = "";
        String val = "";
        if (params != null) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                key = "" + item.getKey();
                val = "" + item.getValue();
                if (!TextUtils.isEmpty(key)) {
                    buffer.append("&" + key + "=" + val);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Opens the keyword screen and passes the current keyword only when it is non-blank and
     * differs from the hint text. A keyword that comes back arrives in onNewIntent under
     * "filterKeyword".
     */
    private void openKeywordSearch() {
        Intent intent = new Intent();
        intent.setClass(this, HouseFilterKeywordActivity.class);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(keyword)
                && !keyword.trim().equals("")
                && !keyword.trim().equals(getString(R.string.house_filter_keyworld_hint))) {
            bundle.putString("keyworld", keyword);
        }
        bundle.putString("isFromHouseNew", "1");
        bundle.putString("new_house_type", "new_house_unit");
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.remain, R.anim.remain);
        AnalyticsTracker.trackNewHouseListPage("關鍵字搜尋", "搜索框點擊");
    }

    /**
     * Adds device, version and access_token to a browser link unless the link already contains
     * each name as a substring anywhere, for example "version" inside another parameter. If the
     * link already has a '?', the pieces are appended directly; otherwise they go after a new '?'.
     */
    private String appendParams(String s) {
        StringBuffer buffer = new StringBuffer();
        if (!s.contains("device")) {
            buffer.append("&device=android");
        }
        if (!s.contains("version")) {
            buffer.append("&version=" + AppInfo.getInstance().getVersion());
        }
        if (!s.contains("access_token")) {
            buffer.append("&access_token=" + BaseApplication.getInstance().getUserInfo().getToken());
        }
        if (!TextUtils.isEmpty(buffer.toString())) {
            if (s.contains("?")) {
                s += buffer.toString();
            } else {
                String str = buffer.toString();
                try {
                    str = str.substring(str.indexOf("&"), str.length());
                } catch (Exception e) {
                }
                s += ("?" + str);
            }
        }
        return s;
    }

    private void goBack() {
        // When opened from an app link, this activity may have no screen beneath it, so
        // MainActivity is started before finishing.
        if (!TextUtils.isEmpty(fromWhere) && fromWhere.equals("app_link")) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the latest extras.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("filterKeyword")) {
                // A new keyword replaces the old one and restarts from page 1; all other params
                // are kept.
                keyword = extras.getString("filterKeyword");
                //刷新本地列表
                loadList(1);
                AnalyticsTracker.trackNewHouseListPage("關鍵字搜尋", "關鍵字搜尋");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the keyboard stays hidden after returning from the keyword
        // screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is always consumed, including ACTION_UP and repeats. It acts once per press, on the
        // first ACTION_DOWN: it closes an open filter popup first and only otherwise leaves the
        // screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (filterBar != null && filterBar.isPopupShowing()) {
                    filterBar.hidePopups();
                } else {
                    goBack();
                }
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onDismissRequested() {
        //collapse dropdown
        if (filterBar != null) {
            filterBar.hidePopups();
        }
    }

    @Override
    public void onAreaConfirmed(HouseGroup group, List<HouseItem> items) {
        //set title
        if (filterBar != null) {
            if (items != null && items.size() > 0) {
                if (items.size() == 1) {
                    HouseItem item = items.get(0);
                    if (item != null) {
                        if (item.getName().equals("不限")) {
                            filterBar.setOneText(group != null ? group.getName() : "區域");
                        } else {
                            filterBar.setOneText((group != null ? group.getName() : "區域") + "(1)");
                        }
                    }
                } else {
                    filterBar.setOneText((group != null ? group.getName() : "區域") + "(" + items.size() + ")");
                }
            } else {
                if (group != null) {
                    filterBar.setOneText(group.getName());
                }
            }
            filterBar.setOneSelected(true);
        }

        StringBuffer areaStr = new StringBuffer();
        if (items != null && items.size() > 0) {
            HouseItem item = null;
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                // Selected ids are joined with commas, so ids 5 and 9 give section "5,9". Each
                // selected item is also sent to analytics.
                if (item != null && item.isSelected()) {
                    if (areaStr.length() <= 0) {
                        areaStr.append(item.getId());
                        if (group != null) {
                            AnalyticsTracker.trackNewHouseAreaSearch(group.getName(), item.getName());
                        }
                    } else {
                        areaStr.append("," + item.getId());
                        if (group != null) {
                            AnalyticsTracker.trackNewHouseAreaSearch(group.getName(), item.getName());
                        }
                    }
                }
            }
        } else {
            if (group != null) {
                AnalyticsTracker.trackNewHouseAreaSearch(group.getName(), "不限");
            }
        }

        if (params != null) {
            // With no group, region is sent empty; with no items, section is empty and analytics
            // records "不限".
            params.put("region", group != null ? group.getId() : "");
            params.put("section", areaStr.toString());
        }
        //reload list
        loadList(1);
    }

    @Override
    public void onPriceChosen(HouseEntry entry) {
        if (filterBar != null) {
            if (entry != null) {
                filterBar.setTwoText(entry.getName());
            }
            filterBar.setTwoSelected(true);
        }

        // Both price keys are removed first so only one price mode is ever sent; entry.getKey()
        // then decides which key is used.
        if (params != null) {
            if (params.containsKey("price")) {
                params.remove("price");
            }
            if (params.containsKey("practical_price")) {
                params.remove("practical_price");
            }

            if (entry.getKey().equals("practical_price")) {
                AnalyticsTracker.trackNewHouseListSearch("呎價搜尋", entry.getName());
            } else if (entry.getKey().equals("price")) {
                AnalyticsTracker.trackNewHouseListSearch("總價搜尋", entry.getName());
            }
            params.put(entry.getKey(), entry.getValue());
        }
        loadList(1);
    }

    /**
     * Custom range: min 300, max 500 with paramName "price" give the label "300-500萬元" and the
     * param price=300,500. For "practical_price" the suffix is "元", and any other name gets no
     * suffix.
     */
    @Override //paramName=practical_price|price
    public void onPriceEntered(String paramName, String minVal, String maxVal) {
        if (filterBar != null) {
            String suffix = "";
            if (paramName.equals("practical_price")) {
                suffix = "元";
                AnalyticsTracker.trackNewHouseListSearch("呎價搜尋", "自定義價格");
            } else if (paramName.equals("price")) {
                suffix = "萬元";
                AnalyticsTracker.trackNewHouseListSearch("總價搜尋", "自定義價格");
            }
            filterBar.setTwoText(minVal + "-" + maxVal + suffix);
            filterBar.setTwoSelected(true);
        }

        if (params != null) {
            if (params.containsKey("price")) {
                params.remove("price");
            }
            if (params.containsKey("practical_price")) {
                params.remove("practical_price");
            }

            params.put(paramName, minVal + "," + maxVal);
        }
        loadList(1);
    }

    @Override
    public void onFilterSelected(UserSession session) {
        if (filterBar != null) {
            if (session != null) {
                filterBar.setThreeText(session.getName());
            }
            filterBar.setThreeSelected(true);
        }
        if (params != null) {
            // Replaces the area filter with the chosen session's value, then reloads from page 1.
            params.put("area", session.getValue());
        }
        loadList(1);
        AnalyticsTracker.trackNewHouseListSearch("面積搜尋", session.getName());
    }

    @Override
    public void onOptionsLoaded(List<HouseRecord> items) {
        if (filterBar != null) {
            if (items != null && items.size() > 0) {
                filterBar.setFourText("更多(" + items.size() + ")");
                filterBar.setFourSelected(true);
            } else {
                filterBar.setFourText("更多");
                filterBar.setFourSelected(false);
            }
        }

        // floor, order_type and status are removed before rebuilding, so options no longer chosen
        // drop out. If no status option is selected, status is left out entirely rather than going
        // back to the default 2.
        if (params != null) {
            if (params.containsKey("floor")) {
                params.remove("floor");
            }
            if (params.containsKey("order_type")) {
                params.remove("order_type");
            }
            if (params.containsKey("status")) {
                params.remove("status");
            }

            if (items != null) {
                StringBuffer statusBuffer = new StringBuffer();
                HouseRecord record = null;
                for (int i = 0; i < items.size(); i++) {
                    record = items.get(i);
                    if (record != null && record.isSelected()) {
                        // Status options are joined with commas into one value. Every other
                        // selected key is put directly, so a repeated key keeps the last selected
                        // value.
                        if (record.getKey().equals("status")) {
                            if (TextUtils.isEmpty(statusBuffer)) {
                                statusBuffer.append(record.getValue());
                            } else {
                                statusBuffer.append("," + record.getValue());
                            }
                            AnalyticsTracker.trackNewHouseListSearch("更多搜尋", "銷售狀態-" + record.getName());
                        } else {
                            params.put(record.getKey(), record.getValue());
                            if (record.getKey().equals("floor")) {
                                AnalyticsTracker.trackNewHouseListSearch("更多搜尋", "樓層-" + record.getName());
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(statusBuffer)) {
                    params.put("status", statusBuffer.toString());
                }
            }
        }
        loadList(1);
    }

    @Override
    public void onFilterSelected(AgentHouseData data) {
        if (data != null) {
            Intent intent = new Intent();
            intent.setClass(this, BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", data.getName());
            bundle.putString("url", appendParams(data.getLink()));
            bundle.putString("url2", appendParams(data.getUnitLink()));
            bundle.putString("max_discount", data.getMaxReturnRate());
            bundle.putString("sharetxt1", data.getShareText());
            bundle.putString("sharetxt2", "");
            bundle.putString("type", "detail");
            bundle.putString("house_id", data.getId());
            intent.putExtras(bundle);
            startActivity(intent);
            AnalyticsTracker.trackNewHouseListPage("列表選項點擊", "新盤名稱點擊");
        }
    }

    @Override
    public void onSortSelected(HouseDetail unit) {
        if (unit != null) {
            Intent intent = new Intent();
            intent.setClass(this, BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", unit.getUnit());
            bundle.putString("url", appendParams(unit.getHouseLink()));
            bundle.putString("url2", appendParams(unit.getDetailLink()));
            bundle.putString("max_discount", unit.getMaxReturnRate());
            bundle.putString("sharetxt1", "");
            bundle.putString("sharetxt2", unit.getShareText());
            bundle.putString("type", "unit");
            bundle.putString("house_id", unit.getHouseId());
            intent.putExtras(bundle);
            startActivity(intent);
            AnalyticsTracker.trackNewHouseListPage("列表選項點擊", "戶型單位點擊");
        }
    }
}

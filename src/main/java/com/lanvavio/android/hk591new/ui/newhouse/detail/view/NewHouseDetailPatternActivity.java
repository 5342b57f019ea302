/*
 * Lists a new-house development's floor-plan layouts grouped into tabs and opens a unit detail
 * screen for a tapped row. onCreate first reads many extras describing the development, agent,
 * payment and contact options; most are held only to be forwarded to
 * NewHouseDetailPatternUnitActivity. initViews then sets up the list and its adapter.
 * loadPatternLayout fetches the layout groups for detailId and turns each group into a map of
 * type, number and PatternUnit list. showPatternTabs builds one tab per group and fills the shared
 * adapter from the selected tab. The call order matters: the request URL needs detailId from
 * readExtras, and showPatternTabs needs tabContainer and patternAdapter from initViews.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.ui.house.detail.data.PayItem;
import com.lanvavio.android.hk591new.ui.house.detail.data.PatternUnit;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.adapter.PatternUnitAdapter;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 格局圖 頁
 */
public class NewHouseDetailPatternActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Single adapter shared by all tabs; selecting a tab replaces its items rather than creating a
     * new adapter.
     */
    private PatternUnitAdapter patternAdapter;
    /**
     * These string fields hold the incoming extras so openUnitDetail can pass them on under the
     * same keys.
     */
    private String whatsAppUrl = "";
    private String whatsAppMobile = "";
    private String avatarUrl = "";
    private String detailId = "";
    private String agentId = "";
    private String agentNum = "";
    private String agencyName = "";
    private String agencyMobile = "";
    private String shareContent = "";
    private String identityTag = "";
    private String contacts = "";
    private String uiStyle = "";
    private String companyName = "";
    /**
     * Layout type to preselect. showPatternTabs compares it with each group's "type" string.
     */
    private String type = "";
    /**
     * Starts as an empty list and is replaced only by a non-empty "pay_list" extra. It is
     * therefore never null and is always forwarded.
     */
    private List<PayItem> payList = new ArrayList<>();
    /**
     * Read with a fallback of "0" when the extra is absent.
     */
    private String freeSend = "";
    private String freeSendText = "";
    private String payId = "";
    /**
     * Stays null unless a non-empty "discount_id_list" extra arrives. openUnitDetail forwards it
     * only when it is non-null.
     */
    private List<String> discountIdList = null;
    private boolean isIm = false;
    private String targetUid = "";
    private String targetName = "";
    /**
     * Holds one inflated tab per layout group; showPatternTabs clears and refills it on every
     * result.
     */
    private LinearLayout tabContainer;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0X00000000);
        }
        setContentView(R.layout.activity_new_house_detail_pattern);
        // On Marshmallow and above this call replaces the flags set above with a light status bar
        // plus full-screen layout, so LAYOUT_STABLE from the earlier call is no longer set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        readExtras();
        initViews();
        loadPatternLayout();
        // Logged on every creation of the screen, including recreation.
        EventTracker.trackEvent(this, "新盘详情", "new_house_detail", "格局列表页进入");
    }

    private void readExtras() {
        Intent intent = getIntent();
        // The two Serializable list extras check for a null bundle explicitly. Every other read
        // passes the bundle straight to the JsonUtils helpers.
        Bundle bundle = intent.getExtras();
        detailId = JsonUtils.getBundleString(bundle, "detail_id");
        agentId = JsonUtils.getBundleString(bundle, "agent_id");
        identityTag = JsonUtils.getBundleString(bundle, "identity_tag");
        whatsAppUrl = JsonUtils.getBundleString(bundle, "whats_app_url");
        whatsAppMobile = JsonUtils.getBundleString(bundle, "whats_app_mobile");
        avatarUrl = JsonUtils.getBundleString(bundle, "avatar");
        agentNum = JsonUtils.getBundleString(bundle, "agent_num");
        agencyName = JsonUtils.getBundleString(bundle, "agency_name");
        agencyMobile = JsonUtils.getBundleString(bundle, "agency_mobile");
        shareContent = JsonUtils.getBundleString(bundle, "share_content");
        contacts = JsonUtils.getBundleString(bundle, "contacts");
        companyName = JsonUtils.getBundleString(bundle, "company_name");
        uiStyle = JsonUtils.getBundleString(bundle, "ui_style");
        isIm = JsonUtils.getBundleBoolean(bundle, "is_im", false);
        targetUid = JsonUtils.getBundleString(bundle, "target_uid");
        targetName = JsonUtils.getBundleString(bundle, "target_name");
        // An absent, null or empty list leaves the default empty payList in place.
        if (bundle != null && bundle.containsKey("pay_list")) {
            List<PayItem> payItemList = (List<PayItem>) bundle.getSerializable("pay_list");
            if (payItemList != null && payItemList.size() > 0) {
                payList = payItemList;
            }
        }
        freeSend = JsonUtils.getBundleStringOrDefault(bundle, "free_send", "0");
        freeSendText = JsonUtils.getBundleString(bundle, "free_send_text");
        payId = JsonUtils.getBundleString(bundle, "pay_id");
        // The local variable shadows the field, which is why the assignment below goes through
        // this.
        if (bundle != null && bundle.containsKey("discount_id_list")) {
            List<String> discountIdList = (List<String>) bundle.getSerializable("discount_id_list");
            if (discountIdList != null && discountIdList.size() > 0) {
                this.discountIdList = discountIdList;
            }
        }
        type = JsonUtils.getBundleString(bundle, "type");
    }

    private void initViews() {
        View topView = findViewById(R.id.top_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, topView);
        } else {
            topView.setVisibility(View.GONE);
        }
        findViewById(R.id.iv_close).setOnClickListener(this);
        // Tabs go into this container; the rows for the selected tab go into the RecyclerView
        // below.
        tabContainer = findViewById(R.id.tab_container);
        RecyclerView mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        patternAdapter = new PatternUnitAdapter();
        mRecyclerView.setAdapter(patternAdapter);
        // Tapping a row opens the unit detail screen for that PatternUnit.
        patternAdapter.setOnItemClickListener(new HouseTypeSelectListener<PatternUnit>() {
            @Override
            public void onSelect(View view, PatternUnit item, int position) {
                openUnitDetail(item);
            }
        });
    }

    private void openUnitDetail(PatternUnit mPatternUnit) {
        // Any exception while building the bundle or starting the activity is caught and ignored,
        // so a failed launch leaves the user on this screen.
        try {
            Intent mIntent = new Intent();
            mIntent.setClass(NewHouseDetailPatternActivity.this, NewHouseDetailPatternUnitActivity.class);
            Bundle mBundle = new Bundle();
            // Keys mirror those read in readExtras, so the unit screen receives the same agent,
            // payment and contact context. seat_id and unit_value are added from the tapped unit;
            // "type" is not passed on.
            mBundle.putString("agent_num", "" + agentNum);
            mBundle.putString("agency_name", "" + agencyName);
            mBundle.putString("agency_mobile", "" + agencyMobile);
            mBundle.putString("detail_id", "" + detailId);
            mBundle.putString("agent_id", "" + agentId);
            mBundle.putString("whats_app_url", "" + whatsAppUrl);
            mBundle.putString("whats_app_mobile", "" + whatsAppMobile);
            mBundle.putString("avatar", "" + avatarUrl);
            mBundle.putString("identity_tag", "" + identityTag);
            mBundle.putString("share_content", "" + shareContent);
            mBundle.putString("seat_id", "" + mPatternUnit.getSeatId());
            mBundle.putString("unit_value", "" + mPatternUnit.getUnitValue());
            mBundle.putString("free_send", "" + freeSend);
            mBundle.putString("free_send_text", "" + freeSendText);
            // payList is never null here, so it is always put; discountIdList is put only when a
            // non-empty list arrived.
            if (payList != null) {
                mBundle.putSerializable("pay_list", (Serializable) payList);
            }
            mBundle.putString("pay_id", "" + payId);
            if (discountIdList != null) {
                mBundle.putSerializable("discount_id_list", (Serializable) discountIdList);
            }
            mBundle.putString("contacts", "" + contacts);
            mBundle.putString("company_name", "" + companyName);
            mBundle.putString("ui_style", "" + uiStyle);
            // Passed as a boolean, unlike the other values, which are all stored as strings.
            mBundle.putBoolean("is_im", isIm);
            mBundle.putString("target_uid", "" + targetUid);
            mBundle.putString("target_name", "" + targetName);
            mIntent.putExtras(mBundle);
            startActivity(mIntent);
        } catch (Exception mException) {
        }
    }

    private void loadPatternLayout() {
        // detailId comes from readExtras, so this must run after it.
        String url = ApiUrls.NEW_HOUSE_PATTERN_URL + "&id=" + detailId;
        HttpRequestManager.getInstance().request(url, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject mJSONObject = JsonUtils.parseJsonObject(result);
                    // Only status "1" is processed. An empty result, any other status, or a
                    // missing or empty "layout" array leaves the tabs and list unchanged.
                    if (JsonUtils.getJsonString(mJSONObject, "status").equals("1")) {
                        JSONObject data = JsonUtils.getJsonObject(mJSONObject, "data");
                        JSONArray mJSONArray = JsonUtils.getJsonArray(data, "layout");
                        if (mJSONArray != null && mJSONArray.length() > 0) {
                            List<HashMap<String, Object>> list = new ArrayList<>();
                            // Each layout group becomes a map with the keys "type", "number" and
                            // "pattern_list", the same keys showPatternTabs reads back.
                            for (int i = 0; i < mJSONArray.length(); i++) {
                                JSONObject mJSONObject1 = JsonUtils.getJsonObjectAt(mJSONArray, i);
                                String type = JsonUtils.getJsonString(mJSONObject1, "type");
                                String number = JsonUtils.getJsonString(mJSONObject1, "number");
                                JSONArray mJSONArray2 = JsonUtils.getJsonArray(mJSONObject1, "list");
                                // A group whose "list" is missing or empty still gets an empty
                                // pattern list, and therefore still gets its own tab.
                                List<PatternUnit> mPatternList = new ArrayList<>();
                                if (mJSONArray2 != null && mJSONArray2.length() > 0) {
                                    for (int j = 0; j < mJSONArray2.length(); j++) {
                                        JSONObject mJSONObject2 = JsonUtils.getJsonObjectAt(mJSONArray2, j);
                                        PatternUnit mPatternUnit = new PatternUnit();
                                        mPatternUnit.setSeatName(JsonUtils.getJsonString(mJSONObject2, "seat_name")); // 座相名
                                        mPatternUnit.setSeatId(JsonUtils.getJsonString(mJSONObject2, "seat_id")); //座相ID
                                        mPatternUnit.setUnit(JsonUtils.getJsonString(mJSONObject2, "unit")); //座
                                        mPatternUnit.setUnitValue(JsonUtils.getJsonString(mJSONObject2, "unit_value")); //座的值
                                        mPatternUnit.setStatus(JsonUtils.getJsonString(mJSONObject2, "status"));
                                        mPatternUnit.setSaleStatus(JsonUtils.getJsonString(mJSONObject2, "sale_status"));
                                        // Falls back to "0" when the unit count is missing.
                                        mPatternUnit.setNumber(JsonUtils.getJsonStringOrDefault(mJSONObject2, "number", "0")); //单位数量
                                        mPatternUnit.setArea(JsonUtils.getJsonString(mJSONObject2, "area"));
                                        mPatternUnit.setPrice(JsonUtils.getJsonString(mJSONObject2, "price")); //价格
                                        mPatternUnit.setMinPrice(JsonUtils.getJsonString(mJSONObject2, "min_price"));
                                        mPatternUnit.setMinArea(JsonUtils.getJsonString(mJSONObject2, "min_area")); //面积
                                        mPatternUnit.setImg(JsonUtils.getJsonString(mJSONObject2, "img")); //格局图
                                        mPatternUnit.setName(JsonUtils.getJsonString(mJSONObject2, "name"));
                                        mPatternList.add(mPatternUnit);
                                    }
                                }
                                // A new map per group keeps each tab's list separate; the click
                                // listeners later capture these lists.
                                HashMap<String, Object> layoutMap = new HashMap<>();
                                layoutMap.put("type", type);
                                layoutMap.put("number", number);
                                layoutMap.put("pattern_list", mPatternList);
                                list.add(layoutMap);
                            }
                            // Called only when at least one group was parsed.
                            showPatternTabs(list);
                        }
                    }
                }
            }
        });
    }

    private void showPatternTabs(List<HashMap<String, Object>> patternTabList) {
        if (patternTabList != null && patternTabList.size() > 0) {
            // Clearing first keeps a repeated load from adding a second set of tabs.
            tabContainer.removeAllViews();
            tabContainer.setVisibility(View.VISIBLE);
            List<TextView> tabViewList = new ArrayList<>();
            for (int i = 0; i < patternTabList.size(); i++) {
                HashMap<String, Object> patternTab = patternTabList.get(i);
                // Stays null only for a map without "pattern_list"; maps built by
                // loadPatternLayout always have that key.
                List<PatternUnit> patternList = null;
                if(patternTab.containsKey("pattern_list")){
                    patternList = (List<PatternUnit>) patternTab.get("pattern_list");
                }
                String type = JsonUtils.getMapString(patternTab, "type");
                String number = JsonUtils.getMapStringOrDefault(patternTab, "number","0");
                // Example: type "A" with number "5" gives the title "A(5)". A missing number shows
                // as "A(0)".
                String tabTitle = type + "(" + number + ")";
                View tabLayout = LayoutInflater.from(this).inflate(R.layout.item_new_house_detail_pattern_unit_tab, null);
                final TextView unitTab = (TextView) tabLayout.findViewById(R.id.pattern_unit_tab_view);
                unitTab.setText("" + tabTitle);
                // When a preselect type is given, every tab whose type equals it is highlighted
                // and loads its list, so with duplicates the last match's list remains in the
                // adapter. If none match, no tab is highlighted and the adapter is not filled.
                if(!TextUtils.isEmpty(this.type)) {
                    if (this.type.equals(type)) {
                        unitTab.setTextColor(Color.parseColor("#0C5FFE"));
                        unitTab.setBackgroundResource(R.drawable.selector_bg_9bb8ff_rounds_4);
                        patternAdapter.setItems(patternList);
                    } else {
                        unitTab.setTextColor(Color.parseColor("#333333"));
                        unitTab.setBackgroundResource(R.drawable.selector_gray_rounds_4);
                    }
                }else {
                    // With no preselect type, the first tab starts selected and fills the list.
                    if(i == 0) {
                        unitTab.setTextColor(Color.parseColor("#0C5FFE"));
                        unitTab.setBackgroundResource(R.drawable.selector_bg_9bb8ff_rounds_4);
                        patternAdapter.setItems(patternList);
                    }else {
                        unitTab.setTextColor(Color.parseColor("#333333"));
                        unitTab.setBackgroundResource(R.drawable.selector_gray_rounds_4);
                    }
                }
                // Copied into a final local because patternList is reassigned above and the
                // anonymous listener below can only capture an unchanging variable.
                final List<PatternUnit> finalPatternList = patternList;
                // By the time any tab is clicked this list holds every tab built in this pass, so
                // the handler can reset all of them.
                tabViewList.add(unitTab);
                unitTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every tab is reset to the unselected colours and then only the clicked
                        // one is highlighted, so exactly one tab shows as selected afterwards.
                        if(tabViewList != null && tabViewList.size() > 0){
                            for (int k = 0; k < tabViewList.size(); k++) {
                                TextView tabView = tabViewList.get(k);
                                tabView.setTextColor(Color.parseColor("#333333"));
                                tabView.setBackgroundResource(R.drawable.selector_gray_rounds_4);
                            }
                        }
                        unitTab.setTextColor(Color.parseColor("#0C5FFE"));
                        unitTab.setBackgroundResource(R.drawable.selector_bg_9bb8ff_rounds_4);
                        // Replaces the adapter's items with this tab's captured list, so each tap
                        // shows only that group's units.
                        patternAdapter.setItems(finalPatternList);
                    }
                });
                // The inflated wrapper layout is added, not the TextView on its own.
                tabContainer.addView(tabLayout);
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // The close button is the only view handled here; any other id falls through to
                // the default branch and does nothing.
                NewHouseDetailPatternActivity.this.finish();
                break;
            default:
                break;
        }
    }
}

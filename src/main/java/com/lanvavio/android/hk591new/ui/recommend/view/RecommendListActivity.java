/*
 * Loads a paged list of listings from the portal host and shows it in a RecyclerView backed by
 * RecommendListAdapter. onCreate passes the intent's list path and tracking extras to the adapter,
 * wires a scroll listener, then asks for page 1. loadPage builds the page URL and sends the
 * request. On the answer, showResult parses the JSON, replaces the adapter's ids and total count,
 * and appends the mapped items. The page and loading fields are shared by the scroll listener, the
 * reload row and the request callback.
 */
package com.lanvavio.android.hk591new.ui.recommend.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.ui.listing.model.ListingItem;
import com.lanvavio.android.hk591new.ui.recommend.adapter.RecommendListAdapter;
import com.lanvavio.android.hk591new.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The recommended listings (a push's or the home page's "recommended" entry). Extras: "url", the
 * list's path on the portal host; "referrer" ("normal" or "push") and "push_source", which the
 * cards pass on to the detail screen and their click tracking. The next page is asked for when the
 * list is scrolled to its end while fewer items than the server's record count are held.
 */
public class RecommendListActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private static final String HOST = "https://www.property-portal.example";

    private RecyclerView listView;
    private LinearLayout emptyLayout;
    private LinearLayout reloadLayout;
    private LinearLayout loadingLayout;
    private RecommendListAdapter adapter;
    /**
     * Empty until the "url" extra is read; while it stays empty, loadPage returns at once and no
     * request is ever made.
     */
    private String listUrl = "";
    /**
     * The last page that showResult accepted, not the last one asked for, so a failed request
     * leaves it unchanged and the next try asks for that same page again.
     */
    private int page = 1;
    /**
     * True from sending a request until its callback runs; only the scroll listener checks it, so
     * the reload row can still send a request.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_list);

        findViewById(R.id.head_back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.recommend_list_title);
        emptyLayout = findViewById(R.id.ll_house_default);
        reloadLayout = findViewById(R.id.ll_reload);
        reloadLayout.setOnClickListener(this);
        loadingLayout = findViewById(R.id.body_loading_layout);
        listView = findViewById(R.id.recommend_list);

        adapter = new RecommendListAdapter(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            listUrl = bundle.getString("url", "");
            adapter.setListUrl(listUrl);
            adapter.setReferrer(bundle.getString("referrer", ""));
            adapter.setPushSource(bundle.getString("push_source", ""));
        }
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // More is asked for only when scrolling has stopped, no request is out, the last
                // item is on screen and fewer items are held than the server's records. For
                // example, 20 held of 45 records with the last row visible loads page + 1, while
                // 45 of 45 asks for nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1
                        && adapter.getItemCount() < adapter.getTotalCount()) {
                    loadPage(page + 1);
                }
            }
        });
        loadPage(1);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.head_back_btn) {
            finish();
        } else if (view.getId() == R.id.ll_reload) {
            // With items shown, a retry asks for the page after the last accepted one; with none
            // shown, it asks for the last accepted page again, which at the start is page 1.
            loadPage(adapter.getItemCount() > 0 ? page + 1 : page);
        }
    }

    private void loadPage(final int pageToLoad) {
        // With no list path nothing is loaded, and the reload row is not shown either.
        if (TextUtils.isEmpty(listUrl)) {
            return;
        }
        // When offline only the reload row appears; loading stays false and page is unchanged, so
        // a tap on the row retries the same request.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            reloadLayout.setVisibility(View.VISIBLE);
            return;
        }
        loading = true;
        reloadLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // The page number is joined with "&" when the path already has a query, else with "?"; for
        // example, "/list?type=2" and page 3 give "/list?type=2&page=3" after the host.
        String url = HOST + listUrl + (listUrl.contains("?") ? "&" : "?") + "page=" + pageToLoad;
        // The callback clears loading and hides the spinner before parsing, so even a failed
        // answer lets scrolling or the reload row ask again.
        HttpRequestManager.getInstance().get(url, result -> {
            loading = false;
            loadingLayout.setVisibility(View.GONE);
            showResult(result, pageToLoad);
        });
    }

    /**
     * A status other than "1" (or no answer) shows the reload row while nothing is listed; a page
     * is appended and the empty view follows what the list holds.
     */
    @SuppressWarnings("unchecked")
    private void showResult(String response, int loadedPage) {
        HashMap<String, Object> result = JsonParser.parse(response);
        // The data must be a map; an answer whose data is a list or a string is handled like a
        // failure.
        if (result == null || !"1".equals(result.get("status")) || !(result.get("data") instanceof HashMap)) {
            // When items are already shown, a failed later page changes nothing on screen and the
            // list stays as it is.
            if (adapter.getItemCount() == 0) {
                reloadLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        // page advances only here, after the answer has passed the checks above.
        page = loadedPage;
        HashMap<String, Object> data = (HashMap<String, Object>) result.get("data");
        // ids and the record count replace the adapter's earlier values on every page rather than
        // adding to them.
        adapter.setIds(text(data, "ids"));
        try {
            // A missing or non-numeric records value becomes 0, and the scroll listener then never
            // asks for more, because the held count can't be below 0.
            adapter.setTotalCount(Integer.parseInt(text(data, "records")));
        } catch (NumberFormatException e) {
            adapter.setTotalCount(0);
        }
        List<ListingItem> items = new ArrayList<>();
        // Entries that are not maps are skipped, so fewer items can be appended than the answer's
        // list holds.
        if (data.get("items") instanceof List) {
            for (Object entry : (List<Object>) data.get("items")) {
                if (entry instanceof HashMap) {
                    items.add(toItem((HashMap<String, Object>) entry));
                }
            }
        }
        adapter.addItems(items);
        adapter.notifyDataSetChanged();
        emptyLayout.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    private static ListingItem toItem(HashMap<String, Object> map) {
        ListingItem item = new ListingItem();
        item.setPostId(text(map, "id"));
        item.setHouseType(text(map, "type"));
        item.setCrossArea(text(map, "cross_area"));
        item.setTitle(text(map, "title"));
        // Price and size are each the value followed directly by its unit with no space, e.g.
        // "520" and "sq ft" give "520sq ft"; a missing part adds nothing.
        item.setPrice(text(map, "price") + text(map, "price_unit"));
        // The area field takes region_name, while the "area" key feeds the size below.
        item.setArea(text(map, "region_name"));
        item.setDistrict(text(map, "section_name"));
        item.setSize(text(map, "area") + text(map, "area_unit"));
        item.setTag(text(map, "tag"));
        item.setPhotoCount(text(map, "photo_count"));
        item.setImages(list(map, "images"));
        item.setTags(list(map, "tagArr"));
        item.setAvatar(text(map, "avatar"));
        item.setAgentName(text(map, "agent_name"));
        item.setMobile(text(map, "mobile"));
        item.setHidePhone(text(map, "hide_phone"));
        item.setWhatsApp(text(map, "whatsapp"));
        item.setWhatsAppUrl(text(map, "whatsapp_url"));
        item.setAddress(text(map, "address"));
        item.setAddressDetail(text(map, "address_detail"));
        return item;
    }

    /**
     * Any value that is not a string, numbers included, reads as empty.
     */
    private static String text(HashMap<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : "";
    }

    private static List<String> list(HashMap<String, Object> map, String key) {
        List<String> values = new ArrayList<>();
        if (map.get(key) instanceof List) {
            for (Object value : (List<?>) map.get(key)) {
                // Non-string and empty entries are dropped, so the result may be shorter than the
                // source list.
                if (value instanceof String && !TextUtils.isEmpty((String) value)) {
                    values.add((String) value);
                }
            }
        }
        return values;
    }
}

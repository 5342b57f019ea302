/*
 * Builds one tab per sale status, each a TextView paired by index with a status code, then loads
 * the list for the tab picked by the intent's "position". selectTab is the only path that changes
 * tab: it swaps in a fresh HouseListPresenter, puts the tab's status into the shared query params
 * and asks for page 1. The presenter answers through the HouseListView callbacks, which fill the
 * adapter and move page forward. The scroll listener asks for the next page when the bottom is
 * reached, gated by canLoadMore. Tapping a row opens the home's detail page, and the search box
 * opens the search page.
 */
package com.lanvavio.android.hk591new.ui.newhouse.list.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.data.FilterOptions;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.model.entity.HouseRecord;
import com.lanvavio.android.hk591new.ui.house.list.callback.HouseListView;
import com.lanvavio.android.hk591new.ui.house.list.data.HouseListPresenter;
import com.lanvavio.android.hk591new.ui.house.list.data.NewHouseItem;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;
import com.lanvavio.android.hk591new.ui.newhouse.list.view.adapter.NewHouseListAdapter;
import com.lanvavio.android.hk591new.ui.newhouse.search.view.NewHouseSearchActivity;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;
import com.valtavik.fast.utils.ToastUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新盤列表按銷售狀態分頁：頂部一排狀態標籤（全部，以及篩選選項中的各銷售狀態），下面是該狀態的新盤。
 * NewHouseListActivity 以 "position" 指定打開哪個標籤；搜尋框打開 NewHouseSearchActivity，搜尋頁再以
 * "filter_Keyword" 帶關鍵詞回到本頁。
 */
public class NewHouseListLabelActivity extends BaseAppCompatActivity implements View.OnClickListener, HouseListView {
    /** Status codes per tab; tab 0 ("全部") sends an empty status. */
    private final List<String> tabStatuses = new ArrayList<>();
    /**
     * Parallel to tabStatuses: the TextView at index i shows the status at index i.
     */
    private final List<TextView> tabViews = new ArrayList<>();
    /**
     * Index of the highlighted tab; selectTab sets it before loading.
     */
    private int currentTab = 0;

    private EditText searchEdit;
    private ProgressBar progressBar;
    private NewHouseListAdapter listAdapter;
    private HouseListPresenter presenter;
    /**
     * Sent with every request. "keywords" is set once in onCreate and kept across tab switches,
     * while "status" is replaced by each selectTab.
     */
    private final HashMap<String, String> queryParams = new HashMap<>();
    private String keyword = "";
    /** The next page to request; it advances only after a non-empty result. */
    private int page = 1;
    /** False while a request runs, so reaching the bottom cannot start a second one. */
    private boolean canLoadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_house_list_label);

        // The views and tabs must exist before the position is checked against tabViews.size().
        initViews();
        Bundle bundle = getIntent().getExtras();
        int position = bundle == null ? 0 : bundle.getInt("position", 0);
        // NewHouseListActivity has more status tabs than the statuses known here; any other
        // position opens "全部".
        currentTab = position >= 0 && position < tabViews.size() ? position : 0;
        keyword = JsonUtils.getString(bundle, "filter_Keyword");
        searchEdit.setText(keyword);
        try {
            // The keyword is URL-encoded as UTF-8 before going into the params, so "a b" becomes
            // "a+b"; an empty keyword sends an empty value. If encoding throws, no "keywords"
            // entry is put.
            queryParams.put("keywords", TextUtils.isEmpty(keyword) ? "" : URLEncoder.encode(keyword, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts the first load: page 1 of the chosen tab.
        selectTab(currentTab);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // The same release as on a tab switch, applied to the presenter still live when the
            // page closes.
            presenter.release();
        }
    }

    private void initViews() {
        findViewById(R.id.backImageView).setOnClickListener(this);
        searchEdit = findViewById(R.id.searchEdit);
        // A tap only opens the search page, so the soft keyboard never opens here.
        searchEdit.setInputType(InputType.TYPE_NULL);
        searchEdit.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);

        LinearLayout tabLayout = findViewById(R.id.labelTabLayout);
        // Titles and statuses are added in step, "全部" first, so tab i and status i always line up.
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.new_house_label_all));
        tabStatuses.add("");
        for (HouseRecord option : new FilterOptions().getStatusOptions()) {
            titles.add(option.getName());
            tabStatuses.add(option.getValue());
        }
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(this);
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab already shown does nothing, so it neither resets the page
                    // nor reloads.
                    if (index != currentTab) {
                        selectTab(index);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly among all tabs.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            tabViews.add(tab);
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        listAdapter = new NewHouseListAdapter();
        listAdapter.setItemClickListener(new HouseTypeSelectListener<NewHouseItem>() {
            @Override
            public void onSelect(View view, NewHouseItem item, int position) {
                openHouseDetail(item);
            }
        });
        recyclerView.setAdapter(listAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads only when no request is running, the list is moving down and its last item
                // is in view. For example, with 20 items a last visible position of 19 meets 19.
                // canLoadMore is cleared first so the scroll events that follow cannot send the
                // same page twice.
                if (canLoadMore && dy > 0 && layoutManager.findLastVisibleItemPosition() >= listAdapter.getItemCount() - 1) {
                    canLoadMore = false;
                    // Uses the field page, which is the next page not yet loaded.
                    requestHouseList(page);
                }
            }
        });
    }

    /**
     * Marks the tab and reloads page 1 with its status. The previous tab's presenter is released,
     * so its late answers don't land in this tab's list.
     */
    private void selectTab(int index) {
        currentTab = index;
        if (presenter != null) {
            presenter.release();
        }
        // A fresh presenter per tab; the old one is released just above.
        presenter = new HouseListPresenter();
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTextColor(ContextCompat.getColor(this,
                    i == index ? R.color.color_mandarin : R.color.color_dark_slate_grey));
        }
        queryParams.put("status", tabStatuses.get(index));
        // Paging restarts for the new status.
        page = 1;
        requestHouseList(1);
    }

    private void requestHouseList(int page) {
        // Offline shows only a toast and no callbacks follow, so loading is re-enabled here to let
        // a later scroll try again.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context.getResources().getString(R.string.network_error));
            canLoadMore = true;
            return;
        }
        // The presenter answers through this activity's HouseListView methods below.
        presenter.loadHouseList(page, queryParams, this);
    }

    private void openHouseDetail(NewHouseItem item) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Only the item's id goes to the detail page.
        bundle.putString("id", item.getId());
        intent.putExtras(bundle);
        intent.setClass(this, NewHouseDetailActivity.class);
        startActivity(intent);
    }

    private void openSearch() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Names this page in the "where_from" extra for the search page.
        bundle.putString("where_from", "new_house_list_label_activity");
        intent.putExtras(bundle);
        intent.setClass(this, NewHouseSearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                finish();
                NavigationHelper.INSTANCE.afterFinish(this);
                break;
            case R.id.searchEdit:
                openSearch();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestStart(int page) {
        // A first page clears the old list and shows the spinner; later pages hide the spinner and
        // leave the list in place as it grows.
        if (page <= 1) {
            listAdapter.clearHouses();
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // Blocks the scroll listener for as long as the request runs.
        canLoadMore = false;
    }

    @Override
    public void onListLoaded(int page, List<NewHouseItem> resultList, int totalNum, String subscribe_status) {
        // An empty page changes nothing: the list keeps what it had (empty after a first-page
        // clear) and page stays put, so the next bottom scroll asks for the same page again.
        if (resultList.size() > 0) {
            if (page <= 1) {
                listAdapter.setHouses(resultList);
            } else {
                listAdapter.addHouses(resultList);
            }
            // Advances from the loaded page: loading page 2 makes 3 the next request.
            this.page = page + 1;
        }
    }

    @Override
    public void onRequestError(int page) {
        // Re-enabled so a later scroll retries the same page, which was not advanced.
        canLoadMore = true;
    }

    @Override
    public void onRequestFinish(int page) {
        // Every request ends here, whatever its result, by hiding the spinner and allowing the
        // next load.
        progressBar.setVisibility(View.GONE);
        canLoadMore = true;
    }
}

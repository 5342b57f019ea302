/*
 * Lists the user's saved new-house entries, fetching 20 per page from
 * ApiUrls.NEW_HOUSE_FAVORITES_URL and rendering them through NewHouseListAdapter inside a scroll
 * view. loadPage starts a LoadFavoritesTask, and its onPostExecute parses the JSON into
 * NewHouseItem objects, appends them, sets the empty view and end flag, advances the page counter
 * and calls the LoadCallback. The fields page, isEnd and isLoading are shared by the scroll
 * listener, refresh and the task, and they keep one request in flight at a time. Selection calls
 * are passed straight to the adapter, and a tap outside check mode opens the detail screen.
 */
package com.lanvavio.android.hk591new.ui.favorites.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.ui.building.list.model.NewHouseItem;
import com.lanvavio.android.hk591new.ui.common.callback.LoadCallback;
import com.lanvavio.android.hk591new.ui.favorites.view.adapter.NewHouseListAdapter;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;
import com.lanvavio.android.hk591new.widget.MyNestedScrollView;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName : NewHouseFavFragment
 * @Description : 新建物我的收藏Fragment
 */
public class NewHouseFavFragment extends Fragment {

    /**
     * Set from getActivity in onCreate. openDetail does nothing while it is null.
     */
    private Context context;
    private LinearLayout emptyLayout;
    private ProgressBar progressBar;
    private NewHouseListAdapter adapter;
    /**
     * Next page to request. It starts at 1, returns to 1 on a page-1 load, and is incremented
     * after each response whose status is "1".
     */
    private int page = 1;
    /**
     * Set once all records are loaded or the server reports none. While it is set, loads of pages
     * above 1 are refused; a page-1 load clears it.
     */
    private boolean isEnd = false;
    /**
     * Set before a task starts and cleared in onPostExecute or onCancelled. While it is true,
     * loadPage returns at once, so repeated scroll events cannot start overlapping requests.
     */
    private boolean isLoading = false;
    private LoadFavoritesTask loadTask;
    private LoadCallback callback;

    /**
     * The adapter and its click listener are built here, so they already exist when the setters
     * below are called before any view is created.
     */
    public NewHouseFavFragment() {
        adapter = new NewHouseListAdapter();
        adapter.setItemClickListener(new HouseTypeSelectListener<NewHouseItem>() {
            @Override
            public void onSelect(View view, NewHouseItem o, int i) {
                openDetail(o);
            }
        });
    }

    /**
     * Starts NewHouseDetailActivity with the item's id under the key "id".
     */
    private void openDetail(NewHouseItem item) {
        if (item == null || context == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("id", item.getId());
        intent.putExtras(bundle);
        intent.setClass(context, NewHouseDetailActivity.class);
        context.startActivity(intent);
    }

    public static NewHouseFavFragment newInstance() {
        NewHouseFavFragment fragment = new NewHouseFavFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The isLoading check comes first, so a refresh made while a request runs is dropped. A page-1
     * load resets isEnd, clears the rows and shows the progress bar; a later page stops if isEnd
     * is set.
     */
    private void loadPage(int page) {
        if (isLoading) {
            return;
        }
        if (page <= 1) {
            this.page = 1;
            isEnd = false;
            adapter.clearItems();
            progressBar.setVisibility(View.VISIBLE);
        } else {
            if (isEnd) {
                return;
            }
        }
        isLoading = true;
        cancelLoad();
        loadTask = new LoadFavoritesTask(page);
        // From API 11 on, the task runs on the shared thread pool instead of AsyncTask's default
        // serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
        } else {
            loadTask.execute();
        }
    }

    public void refresh() {
        page = 1;
        loadPage(1);
    }

    /**
     * When a removal leaves no rows, a fresh page-1 load runs, so the server's total decides
     * whether the empty view appears.
     */
    public void removeItems(List<NewHouseItem> items) {
        adapter.removeItems(items);
        if (adapter.getItemCount() <= 0) {
            refresh();
        }
    }

    /**
     * cancel(false) lets the request finish, but onCancelled then runs instead of onPostExecute.
     * Only a task in RUNNING state is cancelled.
     */
    public void cancelLoad() {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated through the application instance with no parent view.
        View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(2131493260, null, false);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.fav_progress);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recy_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Vertical scrolling is disabled here so that the enclosing scroll view does all the
        // scrolling while the list shows every row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(BaseApplication.getInstance(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        MyNestedScrollView scrollView = (MyNestedScrollView) view.findViewById(com.facebook.R.id.scrollView);

        scrollView.setOnScrollChangeListener(new MyNestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(MyNestedScrollView scrollView, int l, int t, int oldl, int oldt) {
                try {
                    if (scrollView != null) {
                        // The bottom is reached when the offset t equals the child's height minus
                        // the viewport height. For example, a 3000 px child in a 1200 px view
                        // triggers at t = 1800, which then asks for the next page.
                        if (t == scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight()) {
                            // 上下滑动监听
                            loadPage(page);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

        // On a new fragment page is 1, so this first load clears the rows and shows the progress
        // bar.
        loadPage(page);

        return view;
    }

    public void checkAll(boolean check){
        adapter.checkAll(check);
    }

    /**
     * The redraw is needed because the adapter's setter only stores the flag.
     */
    public void setCheckMode(boolean isCheckMode) {
        adapter.setCheckMode(isCheckMode);
        adapter.notifyDataSetChanged();
    }

    public void setCheckListener(HouseTypeSelectListener<HashMap<String, Object>> checkListener) {
        if (adapter != null){
            adapter.setCheckListener(checkListener);
        }
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public List<NewHouseItem> getCheckedItems() {
        return adapter.getCheckedItems();
    }

    /**
     * True only once the view exists and the empty layout is visible.
     */
    public boolean isEmptyShowing() {
        if (emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * The result is the response text of the GET, or null if the task was cancelled before the
     * request started.
     */
    private class LoadFavoritesTask extends AsyncTask<String, String, String> {

        /**
         * The page this task requests, kept apart from the fragment's counter, which changes after
         * the response.
         */
        private int page;

        public LoadFavoritesTask(int page) {
            this.page = page;
        }

        @Override
        protected String doInBackground(String... channel) {
            if (isCancelled()) {
                return null;
            }
            // Asks for 20 records of this page for the current user's id.
            String url = ApiUrls.NEW_HOUSE_FAVORITES_URL + "&limit=20&page=" + page + "&user_id=" + BaseApplication.getInstance().getUserInfo().getUserId();
            return HttpRequestManager.getInstance().get(url);
        }

        @Override
        protected void onPostExecute(String result) {
            // isLoading is cleared before parsing, so a later load can start even if parsing
            // throws.
            isLoading = false;
            progressBar.setVisibility(View.GONE);
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object = JsonUtils.parseObject(result);
                    String status = JsonUtils.getValue(object, "status");
                    if (status.equals("1")) {
                        JSONArray array = JsonUtils.getArray(object, "data");
                        // Thousands separators are removed, so "1,234" gives 1234. A missing or
                        // unparsable value leaves total at 0.
                        String totalStr = JsonUtils.getString(object, "total_records");
                        int total = 0;
                        try {
                            if (!TextUtils.isEmpty(totalStr)) {
                                total = Integer.parseInt(totalStr.replace(",", ""));
                            }
                        } catch (Exception ignored) {
                        }
                        if (array != null && array.length() > 0) {
                            List<NewHouseItem> items = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject dObject = JsonUtils.getObjectAt(array, i);
                                String id = JsonUtils.getString(dObject, "id");
                                String name = JsonUtils.getString(dObject, "name");
                                String area = JsonUtils.getString(dObject, "area");
                                // Commas are removed from area and total price, so "1,200" becomes
                                // "1200".
                                area = area.replace(",", "");
                                String areaUnit = JsonUtils.getString(dObject, "area_unit");
                                String totalPrice = JsonUtils.getString(dObject, "total_price");
                                totalPrice = totalPrice.replace(",", "");
                                String totalUnit = JsonUtils.getString(dObject, "total_unit");
                                String cover = JsonUtils.getString(dObject, "cover_img");
                                String cityName = JsonUtils.getString(dObject, "area_name");
                                String districtName = JsonUtils.getString(dObject, "district_name");
                                String address = JsonUtils.getString(dObject, "address");
                                String saleStatus = JsonUtils.getString(dObject, "sale_status");
                                String saleStatusValue = JsonUtils.getString(dObject, "sale_status_value");
                                String type = JsonUtils.getValue(dObject, "number");
                                // tags stays null when there are no labels. Otherwise it holds
                                // each label object's "text" in the same order.
                                String[] tags = null;
                                JSONArray tagsJson = JsonUtils.getArray(dObject, "label");
                                if (tagsJson != null && tagsJson.length() > 0) {
                                    tags = new String[tagsJson.length()];
                                    for (int j = 0; j < tagsJson.length(); j++) {
                                        JSONObject tagObject = JsonUtils.getObjectAt(tagsJson, j);
                                        String tagText = JsonUtils.getString(tagObject, "text");
                                        tags[j] = tagText;
                                    }
                                }

                                // Entries of "show_type" are matched ignoring case against "vr"
                                // and "video"; any other value is ignored.
                                JSONArray showList = JsonUtils.getArray(dObject, "show_type");
                                boolean hasVideo = false;
                                boolean hasVr = false;
                                if (showList != null && showList.length() > 0) {
                                    for (int j = 0; j < showList.length(); j++) {
                                        String show = JsonUtils.getStringAt(showList, j);
                                        if (!TextUtils.isEmpty(show)) {
                                            if (show.equalsIgnoreCase("vr")) {
                                                hasVr = true;
                                            } else if (show.equalsIgnoreCase("video")) {
                                                hasVideo = true;
                                            }
                                        }
                                    }
                                }

                                NewHouseItem item = new NewHouseItem();
                                item.setId(id);
                                item.setName(name);
                                item.setArea(area);
                                item.setAreaUnit(areaUnit);
                                item.setTotalPrice(totalPrice);
                                item.setTotalUnit(totalUnit);
                                item.setCoverImg(cover);
                                item.setAreaName(cityName);
                                item.setDistrictName(districtName);
                                item.setAddress(address);
                                item.setSaleStatus(saleStatus);
                                item.setSaleStatusValue(saleStatusValue);
                                item.setTags(tags);
                                item.setFlag("0");
                                item.setVr(hasVr);
                                item.setVideo(hasVideo);
                                item.setNumber(type);
                                items.add(item);
                            }

                            // A page-1 response replaces the current rows, and later pages append.
                            if (page == 1) {
                                adapter.clearItems();
                            }
                            adapter.addItems(items);

                            // The empty view follows the server's total, not the number of rows.
                            if (total <= 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }

                            // The end is reached when the loaded rows reach the total. For
                            // example, with a total of 45, the third page brings 45 rows and sets
                            // isEnd.
                            if (total > 0 && adapter.getItemCount() >= total) {
                                isEnd = true;
                            }
                        } else {
                            // An empty data array with a total of 0 or less marks the end and
                            // shows the empty view. An empty array with a positive total leaves
                            // isEnd unchanged.
                            if (total <= 0) {
                                isEnd = true;
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        // The outer counter advances once per status-"1" response, even when no
                        // rows came back.
                        NewHouseFavFragment.this.page++;
                    }
                }
            } catch (Exception e) {

            }
            // The callback runs after every finished response, whether or not parsing succeeded.
            // It does not run on cancellation.
            if (callback != null) {
                callback.onComplete();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isLoading = false;
            progressBar.setVisibility(View.GONE);
        }
    }
}

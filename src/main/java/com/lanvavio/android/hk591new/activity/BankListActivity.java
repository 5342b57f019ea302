/*
 * Shows a paged list of the signed-in user's money transfer records, fetched from the property
 * API. BankRecordTask requests a page on a background thread. Back on the main thread, it parses
 * the JSON map, appends rows to BankListAdapter and records the server's total count. The scroll
 * listener starts the next page when the list is idle, the row past the last item is visible, no
 * request is running and fewer items than the total are shown. The page, loading, lastVisible and
 * totalRecords fields are shared between the listener and the tasks. loading is set in
 * onPreExecute and cleared in showRecords, so the listener starts no new page while one is
 * pending.
 */
package com.lanvavio.android.hk591new.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.BankListAdapter;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.ContactInfo;
import com.lanvavio.android.hk591new.model.UserReview;
import com.lanvavio.android.hk591new.ui.MoneyListActivity2;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.widget.PageListView;
import com.lanvavio.android.hk591new.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankListActivity extends BaseAppCompatActivity {
    private LinearLayout listLayout, emptyLayout, loadingLayout;
    private PageListView listView;
    private BankListAdapter adapter;
    /**
     * Index of the last visible row, updated on every scroll and compared with the adapter count
     * to spot the row after the final item.
     */
    private int lastVisible = 0;
    /**
     * Page number sent in the request URL. It starts at 1, increases on scroll and steps back
     * when that page does not load.
     */
    private int page = 1;
    /**
     * True while a page request is running.
     */
    private boolean loading = false;
    /**
     * Record count reported by the server; it stays 0 until a page loads, and is also 0 when
     * "records" is empty.
     */
    private int totalRecords = 0;

    public List<ContactInfo> records = new ArrayList<ContactInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);
        initViews();
        initToolbar();
        // The task gets 0 only as its own marker; the URL uses the activity's page, which is
        // already 1.
        new BankRecordTask(0).execute(new String[0]);
    }

    private void initViews() {
        listView = (PageListView) findViewById(R.id.listview);
        listLayout = (LinearLayout) findViewById(R.id.list_view_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.body_empty_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
        // Only the loading layout shows until the first response arrives.
        listLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        adapter = new BankListAdapter(this);
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                TextView tvQuestion = (TextView) view.findViewById(R.id.question);
                if (tvQuestion == null)
                    return;
                UserReview userReview = (UserReview) tvQuestion.getTag();
                if (userReview == null)
                    return;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int itemsLastIndex = adapter.getCount() - 1;
                // lastIndex equals adapter.getCount(), one past the last item, so it matches only
                // when a row after the items is visible. Example: with 20 items, first visible row
                // 12 and 9 rows visible, lastVisible is 20, which matches and loads page 2.
                int lastIndex = itemsLastIndex + 1;
                if (scrollState == SCROLL_STATE_IDLE && lastVisible == lastIndex && !loading) {
                    // All records are already shown, so the footer is dropped instead of sending a
                    // request.
                    if (adapter.getCount() >= totalRecords) {
                        listView.removeLoadingFooter();
                    } else {
                        // page is raised before the task starts because requestRecords reads the
                        // activity field when it builds the URL.
                        page++;
                        new BankRecordTask(page).execute(new String[0]);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisible = firstVisibleItem + visibleItemCount - 1;
            }
        });
        LinearLayout ll_money_list = (LinearLayout) findViewById(R.id.ll_money_list);
        ll_money_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Opens MoneyListActivity2 and finishes this screen, so Back does not return here.
                intent.setClass(BankListActivity.this, MoneyListActivity2.class);
                startActivity(intent);
                BankListActivity.this.overridePendingTransition(R.anim.remain, R.anim.remain);
                finish();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        // -2 is WRAP_CONTENT for both width and height, and Gravity.CENTER centres the title in
        // the toolbar.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(-2, -2, Gravity.CENTER);
        toolbar_title.setLayoutParams(layoutParams);
        toolbar_title.setText("過數記錄");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class BankRecordTask extends AsyncTask {
        /**
         * This copy of the page only decides, in showRecords, whether a failed load steps the
         * activity's page back; the request itself reads BankListActivity.this.page.
         */
        int page = 0;

        public BankRecordTask(int page) {
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            loading = true;
            listView.showLoading();
        }

        protected Map<String, Object> requestRecords(String... uri) {
            Map<String, Object> jsonMap = null;
            // Without a connection no request is sent and null is returned, which showRecords
            // treats as a failed load.
            if (NetworkUtils.isConnected(mContext)) {
                String url = "https://www.property.example/Api/Money/payRecords?&access_token="
                        + BaseApplication.getInstance().getUserInfo().getAccessToken() + "&page=" + BankListActivity.this.page;
                jsonMap = JsonParser.toMap(HttpRequestManager.getInstance().get(url));
            }
            return jsonMap;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestRecords((String[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            showRecords((Map<String, Object>) object);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void showRecords(Map<String, Object> jsonMap) {
            // Clearing loading first lets the scroll listener request again whatever the response
            // was.
            loading = false;
            boolean loaded = false;
            listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            // The footer is reset for each response and removed further down once all records are
            // shown.
            listView.showMoreButton();
            if (!NetworkUtils.isConnected(mContext)) {
                Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
            }

            if (jsonMap != null && !jsonMap.equals("null") && !jsonMap.equals("")) {
                if (jsonMap.containsKey("status")) {
                    // Only status "1" counts as success; other statuses, a missing status or a
                    // null map leave loaded false.
                    String status = (String) jsonMap.get("status");
                    HashMap<String, Object> hashMap = null;
                    if (jsonMap.containsKey("data")) {
                        hashMap = (HashMap<String, Object>) jsonMap.get("data");
                    } else {
                        // A missing "data" entry gives an empty map, so items and records both
                        // read as null.
                        hashMap = new HashMap<String, Object>();
                    }
                    if (status.equals("1")) {
                        loaded = true;
                        List<HashMap<String, String>> items = (List) hashMap.get("items");
                        String records = (String) hashMap.get("records");
                        if (records == null || records.equals("")) {
                            totalRecords = 0;
                        } else {
                            totalRecords = Integer.parseInt(records);
                        }
                        listView.setItemTotal(totalRecords);
                        List<ContactInfo> listUser = new ArrayList<ContactInfo>();
                        HashMap<String, String> map;
                        if (items != null && items.size() > 0) {
                            for (int i = 0; i < items.size(); i++) {
                                map = (HashMap<String, String>) items.get(i);
                                ContactInfo contact = new ContactInfo();
                                // ContactInfo fields carry transfer data here. The name joins type
                                // and order number (type "A" and order "77" give "A-77"), phone
                                // holds the transfer time, email the amount and note the check
                                // name.
                                contact.setName(map.get("type_name") + "-" + map.get("order_num"));
                                contact.setPhone(map.get("transfer_time"));
                                contact.setEmail(map.get("transfer_money"));
                                contact.setNote(map.get("check_name"));
                                listUser.add(contact);
                            }
                        }
                        // Rows are appended, so each page extends the list rather than replacing
                        // it.
                        adapter.appendItems(listUser);
                    }
                }
            }

            // Example: if page 3 fails, the task's page is 3, so the activity's page returns to 2
            // and the next scroll asks for page 3 again. The first task has page 0 and leaves the
            // activity's page at 1.
            if (!loaded && this.page > 0) {
                BankListActivity.this.page--;
            }
            // This also runs after a failed load; with totalRecords still 0, the footer is
            // removed.
            if (adapter.getCount() >= totalRecords) {
                listView.removeLoadingFooter();
            }
            // With no rows at all, including after a failed first load, the empty layout replaces
            // the list.
            if (adapter.getCount() == 0) {
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Shows the user's paged bill records, filtered by bill type, in a pull-to-refresh list. onCreate
 * sets up the data and views, then loads page 1 through a BillLoadTask. Choosing a filter resets
 * to page 1 with that type, and scrolling near the bottom requests the next page. The loadingTask
 * field acts as a token: a task's result is applied only if it is still the current task, so a
 * newer request makes older in-flight results be discarded. page and totalCount change only when a
 * response parses with status "1", and the footer view shows while more rows remain.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.BillDetailAdapter;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.AreaInfo;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.view.popup.callback.BillFilterListener;
import com.lanvavio.android.hk591new.widget.CustomToast;
import com.lanvavio.android.hk591new.widget.PullToRefreshListView;
import com.lanvavio.android.hk591new.widget2.BillFilterPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillDetailActivity extends BaseActivity implements BillFilterListener {

    private Context context;
    private TextView titleText;
    private LinearLayout titleLayout;
    private RelativeLayout headLayout;
    private ImageView titleIcon;
    private ImageButton backButton;

    private BillFilterPopup popup;
    private PullToRefreshListView listView;
    private BillDetailAdapter adapter;
    private LinearLayout footerView;

    private List<AreaInfo> bills;

    /**
     * The last page that loaded successfully. A request for page + 1 does not change it until the
     * response is accepted.
     */
    private int page = 1;
    /**
     * The bill type sent as the "type" query value. The title switch maps 0 to 3 to its labels.
     */
    private int channel = 0;
    /**
     * The server's "totalRows". Loading stops once bills.size() reaches it.
     */
    private int totalCount = 0;
    /**
     * Index of the second-to-last visible row, recomputed on each scroll and compared against the
     * adapter count when scrolling stops.
     */
    private int scrollOffset;
    /**
     * The task whose result is still wanted, or null when none is running.
     */
    private BillLoadTask loadingTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bill_detail);

        // initData must come first because initViews binds the adapter and inflates the footer
        // through context. loadBills comes last because the task's onPreExecute touches the list
        // and adapter.
        initData();
        initViews();
        loadBills();
    }

    private void initViews() {
        titleText = (TextView)findViewById(R.id.tv_title);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        titleIcon = (ImageView) findViewById(R.id.iv_title_icon);
        titleIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = titleIcon.getMeasuredHeight();
            }
        });

        backButton = (ImageButton)findViewById(R.id.ib_back);
        headLayout = (RelativeLayout)findViewById(R.id.head_layout);

        // Toggles the filter popup below the header and swaps the arrow icon so it matches the
        // open or closed state. The isFinishing check avoids showing a window on a closing
        // activity.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    if (null == popup) {
                        popup = new BillFilterPopup(BillDetailActivity.this, BillDetailActivity.this);
                    }
                    if (popup.isShowing()) {
                        popup.dismiss();
                        titleIcon.setImageResource(R.drawable.xia);
                    } else {
                        popup.showAtAnchor(headLayout,titleIcon.getMeasuredHeight());
                        titleIcon.setImageResource(R.drawable.shang);
                    }
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.bill_list_view);
        listView.setAdapter(adapter);
        footerView = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pull_to_refresh_footer, null, false);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 接近列表底部且还有未加载的记录时加载下一页
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter.getCount() - scrollOffset <= 8) {
                    // Only one load runs at a time, and none starts once every row counted by the
                    // server is held.
                    if(loadingTask == null && bills.size() < totalCount) {
                        if(NetworkUtils.isNetworkAvailable(context)) {
                            // The next page is requested. page advances only once it loads.
                            loadingTask = new BillLoadTask(channel, page + 1, false);
                            loadingTask.execute();
                        } else {
                            CustomToast.createToast(context, context.getResources().getString(R.string.sys_network_error)).show();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first 0 and visible 6 give 4. The -2 makes the bottom check fire
                // slightly earlier.
                scrollOffset = firstVisibleItem - 2 + visibleItemCount;
            }
        });

    }

    /**
     * The first load replaces the list (refresh = true). Without a network it only shows a toast
     * and leaves the list empty.
     */
    private void loadBills() {
        if(NetworkUtils.isNetworkAvailable(this)) {
            loadingTask = new BillLoadTask(channel, page, true);
            loadingTask.execute();
        } else {
            Toast.makeText(this, getString(R.string.sys_network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each task captures its type and page at creation, so later filter or page changes on the
     * activity do not alter a request already running.
     */
    private class BillLoadTask extends AsyncTask<String, Object, String> {

        private int billType;
        private int page;
        private boolean refresh;

        public BillLoadTask(int billType, int page, boolean refresh) {
            this.billType = billType;
            this.page = page;
            this.refresh = refresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A refresh empties the list before the request, so stale rows of another type never
            // sit alongside new ones.
            if(refresh) {
                bills.clear();
                adapter.notifyDataSetChanged();
            }
            // The footer is removed during every load. parseResponse re-adds it only if rows still
            // remain afterwards.
            if(listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            return requestBills(params);
        }

        protected String requestBills(String[] params) {
            // Appends the token, type and page to the record endpoint and passes the whole URL
            // through SignatureUtils.sign. The signed string becomes the task's result.
            String url = SignatureUtils.sign(ApiUrls.getRecordUrl + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken() + "&type=" + billType + "&page=" + page);
            return url;
        }

        @Override
        protected void onPostExecute(String data) {
            // Results from a task that onFilterSelected or a newer scroll load has replaced are
            // dropped here.
            if (this != loadingTask) {
                return;
            }
            // Cleared before parsing so the scroll listener can start the next page even if
            // parsing fails.
            loadingTask = null;
            parseResponse(data);
        }

        protected void parseResponse(String data) {
            try {
                if (!TextUtils.isEmpty(data)) {
                    HashMap<String, Object> returnMap = JsonParser.parseToMap(data);

                    // Only status "1" is accepted. A missing or different status leaves page,
                    // totalCount and the list as they were.
                    if (returnMap != null && returnMap.containsKey("status") && ((String) returnMap.get("status")).equals("1")) {
                        // The requested page becomes current only now, on a successful response.
                        BillDetailActivity.this.page = page;

                        HashMap<String,Object> returnData;
                        if (returnMap.containsKey("data")) {
                            returnData = (HashMap<String,Object>) returnMap.get("data");
                        } else {
                            returnData = new HashMap<>();
                        }

                        // Absent counts default to "0". A totalCount of 0 stops further paging.
                        String totalRows = (String) (returnData.containsKey("totalRows") ? returnData.get("totalRows") : "0");
                        String records = (String) (returnData.containsKey("records") ? returnData.get("records") : "0");

                        int pageLength = 0;
                        // If "totalRows" parses but "records" does not, totalCount is still
                        // updated and pageLength stays 0.
                        try {
                            totalCount = Integer.parseInt(totalRows);
                            pageLength = Integer.parseInt(records);
                        } catch (Exception e) {
                        }

                        List<HashMap<String,Object>> itemMap = null;
                        if (returnData.containsKey("items")) {
                            itemMap = (List<HashMap<String,Object>>) returnData.get("items");
                        }

                        if (itemMap != null && itemMap.size() > 0) {
                            List<AreaInfo> items = new ArrayList<AreaInfo>();
                            for (int i = 0; i < itemMap.size(); i++) {
                                HashMap<String,Object> addressMap = itemMap.get(i);
                                AreaInfo item = new AreaInfo();
                                String title = (String) (addressMap.containsKey("title") ? addressMap.get("title") : "");
                                String min_title = (String) (addressMap.containsKey("min_title") ? addressMap.get("min_title") : "");
                                String status = (String) (addressMap.containsKey("status") ? addressMap.get("status") : "");
                                String time = (String) (addressMap.containsKey("time") ? addressMap.get("time") : "");
                                String money = (String) (addressMap.containsKey("money") ? addressMap.get("money") : "");
                                String logoType = (String) (addressMap.containsKey("logo_type") ? addressMap.get("logo_type") : "");
                                String type = (String) (addressMap.containsKey("type") ? addressMap.get("type") : "");
                                item.setName(title);
                                item.setCode(min_title);
                                item.setRegion(status);
                                item.setDistrict(time);
                                item.setStreet(money);
                                item.setId(type);
                                item.setPostcode(logoType);
                                items.add(item);
                            }

                            // The page is appended unless bills already contains every item in it,
                            // as judged by AreaInfo equality.
                            if(!bills.containsAll(items)) {
                                bills.addAll(items);
                            }
                            adapter.notifyDataSetChanged();
                            // The footer shows while bills.size() is below totalCount and hides
                            // once every row is held.
                            if(bills.size() < totalCount && listView.getFooterViewsCount() == 0) {
                                listView.addFooterView(footerView);
                            } else if(bills.size() >= totalCount && listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(footerView);
                            }
                            // When one page covers the whole total, for example totalRows 15 and
                            // records 20, the footer is dropped whatever the count comparison
                            // above decided.
                            if(totalCount <= pageLength) {
                                if(listView.getFooterViewsCount() > 0) {
                                    listView.removeFooterView(footerView);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The adapter wraps the same bills list that the tasks mutate, so notifyDataSetChanged alone
     * refreshes the rows.
     */
    private void initData() {
        context = this;
        popup = new BillFilterPopup(this, this);
        bills = new ArrayList<>();
        adapter = new BillDetailAdapter(this, bills);
    }

    @Override
    public void onFilterSelected(int type) {
        // Resetting to page 1 with refresh = true clears the old rows. This path does not check
        // the network first.
        page = 1;
        channel = type;
        // Replacing loadingTask makes any in-flight task's result stale, so only this filter's
        // data is applied.
        loadingTask = new BillLoadTask(channel, page, true);
        loadingTask.execute();
        if(popup.isShowing()) {
            popup.dismiss();
        }
        titleIcon.setImageResource(R.drawable.xia);

        // A type outside 0 to 3 leaves the title text unchanged, although the request still uses
        // that type.
        switch (channel) {
            case 0:
                titleText.setText("全部");
                break;
            case 1:
                titleText.setText("消費");
                break;
            case 2:
                titleText.setText("繳費");
                break;
            case 3:
                titleText.setText("退現");
                break;
        }
    }
}

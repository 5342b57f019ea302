/*
 * Shows a paged list of deal records for the "type" and "id" extras, under one of two headings
 * chosen by the "category" extra. onCreate starts DealListTask for page 1. The scroll listener
 * starts the next page's task when the footer row is on screen at rest, fewer items are shown than
 * the "records" total, and no task is pending. handleResult binds a status "1" response through
 * bindData into DealAdapter and then advances page. Only in category "1" does tapping a row open
 * another DetailActivity for that row's record, with category "2".
 */
package com.lanvavio.android.hk591new.activity.datachannel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.model.DealRecord;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.widget.PageListView;
import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailActivity extends BaseAppCompatActivity {
    private LinearLayout listViewLayout;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private PageListView listView;
    private DealAdapter adapter;
    private String category;
    private String dataType;
    private String dataId;
    /**
     * Position of the last row on screen, set in onScroll and checked against the footer's
     * position when scrolling stops.
     */
    private int lastVisibleItem = 0;
    private int visibleItemCount = 0;
    /**
     * Page to request next. Each request uses the task's own page, and this field is raised only
     * after that page has been bound, so a failed page is requested again.
     */
    private int page = 1;
    /**
     * True while a page request is pending, so reaching the footer again does not start another.
     */
    private boolean loadingPage = false;
    /**
     * Total reported by the latest bound page. It stays 0 after a failed first load, which makes
     * the footer check remove the loading footer.
     */
    private int totalRecords = 0;
    public List<DealRecord> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_detail);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            dataType = bundle.containsKey("type") ? bundle.getString("type") : "1";
            dataId = bundle.containsKey("id") ? bundle.getString("id") : "1";
            // A missing "category" key means "2". initViews compares this value with "1", both for
            // the heading and for whether rows respond to taps.
            category = bundle.containsKey("category") ? bundle.getString("category") : "2";
        }
        // initViews reads category, so the extras are read first. The views must also exist before
        // the task's onPreExecute calls showLoading.
        this.initViews();
        // The query takes the task's own page, which is the activity's page field, 1 here.
        new DealListTask(this.page).execute();
    }

    private void initViews() {
        ImageButton ibPrevious = (ImageButton) this.findViewById(R.id.ib_previous);
        ibPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.this.finish();
            }
        });
        TextView tvTitle = (TextView) this.findViewById(R.id.tv_head_title);
        // Category "1" selects one heading, and any other value selects the other.
        tvTitle.setText(category.equals("1")?"最新成交記錄":"歷史成交記錄");

        this.listView = (PageListView) this.findViewById(R.id.listview);
        this.listViewLayout = (LinearLayout) this.findViewById(R.id.list_view_layout);
        this.emptyLayout = (LinearLayout) this.findViewById(R.id.body_empty_layout);
        this.loadingLayout = (LinearLayout) this.findViewById(R.id.body_loading_layout);
        this.adapter = new DealAdapter(this);
        this.listViewLayout.setVisibility(View.GONE);
        this.emptyLayout.setVisibility(View.GONE);
        // The loading layout alone shows until the first handleResult chooses between the list and
        // the empty layout.
        this.loadingLayout.setVisibility(View.VISIBLE);

        this.adapter.setListView(this.listView);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // Rows react only in category "1". The screen opened from here always gets
                // category "2", so its own rows do nothing when tapped.
                if(category.equals("1")) {
                    TextView tvTitle = (TextView) arg1.findViewById(R.id.tv_title);
                    if (tvTitle == null) {
                        return;
                    }
                    // The DealRecord comes from the title view's tag set in getView. A row lacking
                    // that view or tag is ignored.
                    DealRecord item = (DealRecord) tvTitle.getTag();
                    if (item == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(DetailActivity.this, DetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", item.getType());
                    // The record's getFid value, not its type, becomes the "id" extra of the next
                    // screen.
                    bundle.putString("id", item.getFid());
                    bundle.putString("category", "2");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // The analytics event follows the screen launch and carries a fixed type and
                    // action.
                    HashMap<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("type", "detail_item");
                    paramsMap.put("action", "view");
                    MobclickAgent.onEvent(DetailActivity.this.mContext, "Price_Detail_Click", paramsMap);
                }
            }
        });

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Index of the footer row that follows the last item
                int itemsCount = DetailActivity.this.adapter.getCount() - 1;
                // Subtracting and re-adding one leaves the adapter count, the footer's position.
                // With 20 items, rows 0 to 19 are records and the footer is row 20.
                itemsCount += 1;
                if (scrollState == SCROLL_STATE_IDLE && DetailActivity.this.lastVisibleItem == itemsCount) {
                    // If all records are already shown, the footer is removed rather than
                    // fetching. Otherwise a page is fetched unless one is still pending.
                    if (DetailActivity.this.adapter.getCount() >= DetailActivity.this.totalRecords) {
                        DetailActivity.this.listView.removeLoadingFooter();
                    } else if (!DetailActivity.this.loadingPage) {
                        // The page field is raised by the task once its page has been bound.
                        new DealListTask(DetailActivity.this.page).execute();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleCount, int totalItemCount) {
                DetailActivity.this.visibleItemCount = visibleCount;
                // For example, first visible row 12 with 8 visible rows gives 12 + 8 - 1 = 19.
                DetailActivity.this.lastVisibleItem = firstVisibleItem + visibleCount - 1;
            }
        });
    }

    private void bindData(HashMap<String, Object> data) {
        List<HashMap<String,String>> rawList = data.containsKey("data") ? (List) data.get("data") : new ArrayList();
        String records = (String) data.get("records");
        // Each page replaces the total with its "records" string: "120" gives 120, and a missing
        // or empty value gives 0. Non-numeric text makes parseInt throw NumberFormatException.
        this.totalRecords = records != null && !records.equals("")?Integer.parseInt(records):0;
        this.listView.setItemTotal(this.totalRecords);
        List<DealRecord> itemList = new ArrayList();
        // Each raw row map becomes one DealRecord. An absent or empty list still reaches addItems,
        // as an empty list.
        if(rawList != null && rawList.size() > 0) {
            for(int j = 0; j < rawList.size(); ++j) {
                DealRecord temp = new DealRecord((HashMap) rawList.get(j));
                itemList.add(temp);
            }
        }
        this.adapter.addItems(itemList);
    }

    class DealAdapter extends BaseListAdapter<DealRecord> {
        /**
         * This initializer runs after super(context) returns, so the inherited context field can
         * be read.
         */
        private LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public DealAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DealRecord item = this.items.get(position);
            DealViewHolder holder;
            // Views are looked up only when a row is first inflated; recycled rows reuse the
            // DealViewHolder kept in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_price_latest, null);
                holder = new DealViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.area = (TextView) convertView.findViewById(R.id.tv_area);
                holder.ownDays = (TextView) convertView.findViewById(R.id.tv_own_days);
                holder.dealDate = (TextView) convertView.findViewById(R.id.tv_deal_date);
                holder.rate = (TextView) convertView.findViewById(R.id.tv_rate);
                holder.price = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (DealViewHolder) convertView.getTag();
            }
            holder.title.setText(item.getSummary());
            holder.area.setText(item.getPriceLabel());
            holder.ownDays.setText(item.getHoldingPeriodLabel());
            holder.dealDate.setText(item.getTradeDateLabel());
            holder.rate.setText(item.getRateLabel());
            holder.rate.setTextColor(item.getRateColor());
            holder.price.setText(item.getPriceDisplay());
            // Tagging the title view with its record is what lets the click listener find the
            // tapped record.
            holder.title.setTag(item);
            return convertView;
        }

        class DealViewHolder {
            public TextView title;
            public TextView area;
            public TextView ownDays;
            public TextView dealDate;
            public TextView rate;
            public TextView price;
        }
    }

    /**
     * Loads one page of deal records in the background and binds it on the main thread. The page
     * number is fixed at construction, so repeating a page needs a new task.
     */
    public class DealListTask extends AsyncTask<String, Void, Map<String, Object>> {
        String url;
        int page = 0;

        public DealListTask(int page) {
            // Built when the task is created, from the app version, SDK level and current user's
            // access token. Type, id and page are appended in loadData.
            this.url = "https://www.housing-portal.example/Api/dealData/getLatestDealList?device=android&version=" + AppInfo.getInstance().getVersionName() + "&sdk=" + Build.VERSION.SDK + "&access_token=" + ((BaseApplication) DetailActivity.this.getApplication()).getUserInfo().getAccessToken();
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            // Marks a page as pending on the main thread before the request, so the scroll
            // listener starts no second task.
            DetailActivity.this.loadingPage = true;
            DetailActivity.this.listView.showLoading();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected Map<String, Object> loadData(String... agrs) {
            // With no network this returns null, and handleResult then shows the error toast and
            // binds nothing.
            if (!NetworkUtils.isNetworkAvailable(DetailActivity.this.mContext)) {
                return null;
            }
            // The full query with this task's page goes through SignatureUtils.sign. The signed
            // string is given to JsonParser.parse, whose map is returned unchanged.
            String urlQuery = SignatureUtils.sign(this.url + "&type=" + DetailActivity.this.dataType + "&id=" + DetailActivity.this.dataId + "&page=" + this.page);
            Map<String, Object> dataMap = JsonParser.parse(urlQuery);
            return dataMap;
        }

        protected void handleResult(Map<String, Object> dataMap) {
            // The flag is cleared before anything else, so a later scroll can start a task even if
            // this response binds nothing.
            DetailActivity.this.loadingPage = false;
            DetailActivity.this.listViewLayout.setVisibility(View.VISIBLE);
            DetailActivity.this.emptyLayout.setVisibility(View.GONE);
            DetailActivity.this.loadingLayout.setVisibility(View.GONE);
            DetailActivity.this.listView.showMoreButton();
            if (!NetworkUtils.isNetworkAvailable(DetailActivity.this.mContext)) {
                Toast.makeText(DetailActivity.this.mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
            }
            // Only a response whose "status" is "1" is bound and advances page. Any other response
            // leaves page unchanged, so the same page is requested again.
            if(dataMap != null && !dataMap.equals("null") && !dataMap.equals("") && dataMap.containsKey("status")) {
                String status = (String)dataMap.get("status");
                HashMap data = dataMap.containsKey("data")?(HashMap)dataMap.get("data"):new HashMap();
                if(status.equals("1")) {
                    DetailActivity.this.bindData(data);
                    DetailActivity.this.page = this.page + 1;
                }
            }
            // Checked after every response, bound or not, and drops the footer once the shown
            // count reaches totalRecords.
            if (DetailActivity.this.adapter.getCount() >= DetailActivity.this.totalRecords) {
                DetailActivity.this.listView.removeLoadingFooter();
            }
            // When no records have loaded, the empty layout replaces the list that was shown
            // above.
            if (DetailActivity.this.adapter.getCount() == 0) {
                DetailActivity.this.listViewLayout.setVisibility(View.GONE);
                DetailActivity.this.emptyLayout.setVisibility(View.VISIBLE);
                DetailActivity.this.loadingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            // loadData runs on the background thread and touches no views.
            return loadData(strings);
        }

        @Override
        protected void onPostExecute(Map<String, Object> dataMap) {
            // Runs on the main thread, so handleResult can change views.
            handleResult(dataMap);
        }
    }
}

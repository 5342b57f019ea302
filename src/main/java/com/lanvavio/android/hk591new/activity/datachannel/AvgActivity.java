/*
 * Shows a paged list of rate items loaded through a signed query built from the launching intent's
 * "type" and "id" extras. onCreate starts AreaPriceTask for page 1. The scroll listener starts the
 * next page's task when the footer row is on screen at rest, fewer items are shown than the
 * server's "records" total, and no task is pending. handleResult binds a status "1" response
 * through bindData into AreaAdapter and then advances page. Tapping a row opens PriceActivity for
 * the RateItem stored as that row title's tag.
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
import com.lanvavio.android.hk591new.activity.datachannel.model.RateItem;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.view.percent.PercentFrameLayout;
import com.lanvavio.android.hk591new.widget.PageListView;
import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AvgActivity extends BaseAppCompatActivity {
    private LinearLayout listViewLayout;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private PageListView listView;
    private AreaAdapter adapter;
    private String dataType;
    private String dataId;

    /**
     * Position of the last row on screen, updated in onScroll and compared with the footer's
     * position once scrolling stops.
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
     * Record count reported by the latest bound page. It is 0 until a page binds, so a failed
     * first load gives adapter.getCount() >= totalRecords and the loading footer is removed.
     */
    private int totalRecords = 0;
    public List<DealRecord> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_avg);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing "type" or "id" key means "1". With no extras at all, both stay null and
            // are concatenated into the query as the text "null".
            dataType = bundle.containsKey("type") ? bundle.getString("type") : "1";
            dataId = bundle.containsKey("id") ? bundle.getString("id") : "1";
        }
        // The views and adapter must exist before the task starts, because its onPreExecute calls
        // listView.showLoading() and handleResult reads the adapter and layouts.
        this.initViews();
        // The query takes the task's own page, which is the activity's page field, 1 here.
        new AreaPriceTask(this.page).execute();
    }

    private void initViews() {
        ImageButton ibPrevious = (ImageButton) this.findViewById(R.id.ib_previous);
        ibPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvgActivity.this.finish();
            }
        });

        this.listView = (PageListView) this.findViewById(R.id.listview);
        this.listViewLayout = (LinearLayout) this.findViewById(R.id.list_view_layout);
        this.emptyLayout = (LinearLayout) this.findViewById(R.id.body_empty_layout);
        this.loadingLayout = (LinearLayout) this.findViewById(R.id.body_loading_layout);
        this.adapter = new AreaAdapter(this);
        // Only the loading layout shows until the first handleResult swaps in the list or the
        // empty layout.
        this.listViewLayout.setVisibility(View.GONE);
        this.emptyLayout.setVisibility(View.GONE);
        this.loadingLayout.setVisibility(View.VISIBLE);

        this.adapter.setListView(this.listView);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // getView stores each row's RateItem as the tag of its title view, so the tapped
                // item is read back from there. Any row without that view or tag is ignored.
                TextView tvTitle = (TextView) arg1.findViewById(R.id.tv_title);
                if (tvTitle == null) {
                    return;
                }
                RateItem item = (RateItem) tvTitle.getTag();
                if (item == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(AvgActivity.this, PriceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", item.getType());
                bundle.putString("id", item.getId());
                intent.putExtras(bundle);
                startActivity(intent);
                // The analytics event is sent after the next screen is started, with a fixed type
                // and action.
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("type", "avg_item");
                paramsMap.put("action", "view");
                MobclickAgent.onEvent(AvgActivity.this.mContext, "Price_Index_Click", paramsMap);
            }
        });

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Index of the footer row that follows the last item
                int itemsCount = AvgActivity.this.adapter.getCount() - 1;
                // Taking one off and adding it back leaves the adapter count, which is the
                // footer's position. With 14 items, rows 0 to 13 are items and the footer is row
                // 14.
                itemsCount += 1;
                if (scrollState == SCROLL_STATE_IDLE && AvgActivity.this.lastVisibleItem == itemsCount) {
                    // When every record is already shown, the footer is removed instead of
                    // fetching. Otherwise a page is fetched unless one is still pending.
                    if (AvgActivity.this.adapter.getCount() >= AvgActivity.this.totalRecords) {
                        AvgActivity.this.listView.removeLoadingFooter();
                    } else if (!AvgActivity.this.loadingPage) {
                        // The page field is raised by the task once its page has been bound.
                        new AreaPriceTask(AvgActivity.this.page).execute();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleCount, int totalItemCount) {
                AvgActivity.this.visibleItemCount = visibleCount;
                // For example, first visible row 5 and 10 visible rows give 5 + 10 - 1 = 14.
                AvgActivity.this.lastVisibleItem = firstVisibleItem + visibleCount - 1;
            }
        });
    }

    private void bindData(HashMap<String, Object> data) {
        // A response without "page_title" keeps a fixed default heading.
        String pageTitle = data.containsKey("page_title") ? (String) data.get("page_title") : "區域列表";
        TextView tvTitle = (TextView) this.findViewById(R.id.tv_head_title);
        tvTitle.setText(pageTitle);

        List<HashMap<String,String>> rawList = data.containsKey("data") ? (List) data.get("data") : new ArrayList();
        String records = (String) data.get("records");
        // Each bound page overwrites the total with its "records" value: "37" gives 37, and a
        // missing or empty value gives 0. A non-numeric value makes parseInt throw
        // NumberFormatException.
        this.totalRecords = records != null && !records.equals("")?Integer.parseInt(records):0;
        this.listView.setItemTotal(this.totalRecords);
        List<RateItem> itemList = new ArrayList();
        // Each raw row map is wrapped in a RateItem. An absent or empty list still reaches
        // addItems, as an empty list.
        if(rawList != null && rawList.size() > 0) {
            for(int j = 0; j < rawList.size(); ++j) {
                RateItem temp = new RateItem((HashMap) rawList.get(j));
                itemList.add(temp);
            }
        }
        this.adapter.addItems(itemList);
    }

    class AreaAdapter extends BaseListAdapter<RateItem> {
        /**
         * Java runs this initializer after super(context) returns, so the inherited context field
         * can be read here.
         */
        private LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public AreaAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RateItem item = this.items.get(position);
            AreaViewHolder holder;
            // A recycled row keeps its AreaViewHolder in the view's tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_price_top, null);
                holder = new AreaViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.rate = (TextView) convertView.findViewById(R.id.tv_rate);
                holder.percent = (TextView) convertView.findViewById(R.id.tv_percent);
                convertView.setTag(holder);
            } else {
                holder = (AreaViewHolder) convertView.getTag();
            }
            PercentFrameLayout.PercentLayoutParams layoutParams = (PercentFrameLayout.PercentLayoutParams) holder.percent.getLayoutParams();
            // The bar's width comes from the item's percent value written into the percent layout
            // info. Changing that object does not itself trigger a layout pass, so requestLayout
            // follows.
            layoutParams.getPercentLayoutInfo().widthPercent = item.getPercentValue();
            holder.percent.requestLayout();
            holder.title.setText(item.getName());
            holder.price.setText(item.getUsePrice());
            holder.rate.setText(item.getRateLabel());
            holder.rate.setTextColor(item.getRateColor());
            // The click listener reads the item back from this tag to know which record was
            // tapped.
            holder.title.setTag(item);
            return convertView;
        }

        class AreaViewHolder {
            public TextView title;
            public TextView price;
            public TextView rate;
            public TextView percent;
        }
    }

    /**
     * Loads one page off the main thread and binds it on the main thread. The page number is fixed
     * when the task is built, so fetching a page again needs a new task.
     */
    public class AreaPriceTask extends AsyncTask<String, Void, Map<String, Object>> {
        String url;
        int page = 0;

        public AreaPriceTask(int page) {
            // The base query holds the app version, SDK level and current user's access token,
            // read when the task is created. Type, id and page are appended later, in loadData.
            this.url = "https://www.housing-portal.example/Api/dealData/getAreaMonthPriceList?device=android&version=" + AppInfo.getInstance().getVersionName() + "&sdk=" + Build.VERSION.SDK + "&access_token=" + ((BaseApplication) AvgActivity.this.getApplication()).getUserInfo().getAccessToken();
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request and marks a page as pending, so the
            // scroll listener starts no second task.
            AvgActivity.this.loadingPage = true;
            AvgActivity.this.listView.showLoading();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected Map<String, Object> loadData(String... agrs) {
            // Without a network connection this returns null; handleResult then shows the error
            // toast and binds nothing.
            if (!NetworkUtils.isNetworkAvailable(AvgActivity.this.mContext)) {
                return null;
            }
            // The full query, including this task's page, goes through SignatureUtils.sign. The
            // resulting string is handed to JsonParser.parse, whose map is returned unchanged.
            String urlQuery = SignatureUtils.sign(this.url + "&type=" + AvgActivity.this.dataType + "&id=" + AvgActivity.this.dataId + "&page=" + this.page);
            Map<String, Object> dataMap = JsonParser.parse(urlQuery);
            return dataMap;
        }

        protected void handleResult(Map<String, Object> dataMap) {
            // The pending flag is cleared first, so a later scroll can start a task even when this
            // response binds nothing.
            AvgActivity.this.loadingPage = false;
            AvgActivity.this.listViewLayout.setVisibility(View.VISIBLE);
            AvgActivity.this.emptyLayout.setVisibility(View.GONE);
            AvgActivity.this.loadingLayout.setVisibility(View.GONE);
            AvgActivity.this.listView.showMoreButton();
            if (!NetworkUtils.isNetworkAvailable(AvgActivity.this.mContext)) {
                Toast.makeText(AvgActivity.this.mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
            }
            // Only a map whose "status" is "1" is bound and advances page. Any other response
            // leaves page unchanged, so the same page is requested next time.
            if(dataMap != null && !dataMap.equals("null") && !dataMap.equals("") && dataMap.containsKey("status")) {
                String status = (String)dataMap.get("status");
                HashMap data = dataMap.containsKey("data")?(HashMap)dataMap.get("data"):new HashMap();
                if(status.equals("1")) {
                    AvgActivity.this.bindData(data);
                    AvgActivity.this.page = this.page + 1;
                }
            }
            // Runs whether or not this page was bound, and hides the footer once the shown count
            // reaches totalRecords.
            if (AvgActivity.this.adapter.getCount() >= AvgActivity.this.totalRecords) {
                AvgActivity.this.listView.removeLoadingFooter();
            }
            // With nothing loaded, the empty layout replaces the list that was made visible above.
            if (AvgActivity.this.adapter.getCount() == 0) {
                AvgActivity.this.listViewLayout.setVisibility(View.GONE);
                AvgActivity.this.emptyLayout.setVisibility(View.VISIBLE);
                AvgActivity.this.loadingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            // loadData runs on the background thread and touches no views.
            return loadData(strings);
        }

        @Override
        protected void onPostExecute(Map<String, Object> dataMap) {
            // onPostExecute runs on the main thread, so handleResult can update views.
            handleResult(dataMap);
        }
    }
}

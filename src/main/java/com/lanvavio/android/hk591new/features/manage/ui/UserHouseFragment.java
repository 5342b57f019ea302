/*
 * Shows one status tab of the user's house listings, with paging, buttons for new posts and
 * actions on each row. The tab id from the arguments picks both the empty-list message and the
 * server filter. loadHouses starts LoadHousesTask for the first page, and scrolling to the last
 * row starts more tasks until the adapter holds totalRecords rows. page, totalRecords and
 * loadingPage are shared by the scroll listener and the task's onPostExecute, which runs on the
 * main thread. Row actions reach this fragment through the adapter and are passed on to the host
 * activity.
 */
package com.lanvavio.android.hk591new.features.manage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.features.manage.houselist.ManageHouseAdapter;
import com.lanvavio.android.hk591new.filter.LoginManager;
import com.lanvavio.android.hk591new.model.HouseOrder;
import com.lanvavio.android.hk591new.ui.HousePostKindActivity;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.widget.CustomToast;
import com.lanvavio.android.hk591new.widget.PageListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserHouseFragment extends Fragment implements ManageHouseAdapter.HouseActionListener {

    private BaseFragmentActivity activity;
    private LayoutInflater inflater;
    private PageListView listView;
    private LinearLayout listLayout;
    private LinearLayout noBuildingLayout;
    private LinearLayout loadingLayout;
    private LinearLayout reloadLayout;
    private BaseListAdapter<HouseOrder> adapter;
    /**
     * Last page number that loaded successfully; the scroll listener asks for page + 1.
     */
    private int page = 1;
    /**
     * Server's total count for this tab; the footer goes and paging stops once the adapter holds
     * this many rows.
     */
    private int totalRecords = 0;
    /**
     * Set while a next-page task is running so repeated idle scroll events start only one.
     */
    private boolean loadingPage = false;

    public List<HouseOrder> houses = new ArrayList<HouseOrder>();

    /**
     * Keeps "0" when the fragment is created without arguments.
     */
    public String indexId = "0";

    public static UserHouseFragment newInstance(String indexId) {
        UserHouseFragment fragment = new UserHouseFragment();
        Bundle args = new Bundle();
        args.putString("indexId", indexId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseFragmentActivity, or this cast throws ClassCastException.
        this.activity = (BaseFragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            indexId = getArguments().getString("indexId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        this.inflater = inflater;
        View contentView = this.inflater.inflate(R.layout.fragment_user_house2, null);
        listView = (PageListView) contentView.findViewById(R.id.listview);

        listLayout = (LinearLayout) contentView.findViewById(R.id.list_view_layout);
        noBuildingLayout = (LinearLayout) contentView.findViewById(R.id.body_no_building_layout);
        loadingLayout = (LinearLayout) contentView.findViewById(R.id.body_loading_layout);

        // Only the loading view shows until the first result arrives; onPostExecute then picks the
        // list or the empty view.
        listLayout.setVisibility(View.GONE);
        noBuildingLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        TextView tv = (TextView) contentView.findViewById(R.id.tv_explain);
        // Each of the four known tab ids gets its own empty-list message; any other id leaves the
        // text blank.
        if (indexId.equals("0")) {
            tv.setText("暫無刊登樓盤廣告！");
        } else if (indexId.equals("1")) {
            tv.setText("暫無刊登中樓盤廣告！");
        } else if (indexId.equals("2")) {
            tv.setText("暫無未開啟樓盤廣告！");
        } else if (indexId.equals("3")) {
            tv.setText("暫無已成交樓盤廣告！");
        } else {
            tv.setText("");
        }


        Button btnPublishRent = (Button) contentView.findViewById(R.id.btn_publish_rent);
        btnPublishRent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(activity, HousePostKindActivity.class);
                final Bundle bundle = new Bundle();
                // The rent button passes postTypeId "1" and the sell button below passes "2"; both
                // open the same activity.
                bundle.putString("postTypeId", "1");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        Button btnPublishSell = (Button) contentView.findViewById(R.id.btn_publish_sell);
        btnPublishSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(activity, HousePostKindActivity.class);
                final Bundle bundle = new Bundle();
                bundle.putString("postTypeId", "2");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        reloadLayout = (LinearLayout) contentView.findViewById(R.id.ll_reload);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping retry runs the same first-page load, which hides this view again when
                // the network is available.
                loadHouses();
            }
        });

        setupListView();
        return contentView;
    }

    private void loadHouses() {
        // When offline no task starts, so only the retry view and a toast appear, and the loading
        // view stays as it was.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (reloadLayout != null) {
                reloadLayout.setVisibility(View.GONE);
            }
            // Page 0 marks a first or refresh load; onPostExecute then leaves page and loadingPage
            // untouched, so page stays 1 and the next scroll asks for 2.
            new LoadHousesTask(0).execute();
        } else {
            if (reloadLayout != null) {
                reloadLayout.setVisibility(View.VISIBLE);
            }
            CustomToast.createToast(activity, activity.getResources().getString(R.string.sys_network_error)).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onCreateView has set up the views and adapter that the
        // task updates.
        loadHouses();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupListView() {
        // The adapter's listener is this fragment, so row buttons call onDeal, onEdit, onRefresh,
        // onOpen and onDelete below.
        adapter = new ManageHouseAdapter(getActivity().getApplicationContext());
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        ((ManageHouseAdapter) adapter).setListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's title view carries its HouseOrder as a tag; rows with no title view or
                // no tag are ignored, and the rest open the detail page through the host cast to
                // HouseListView.
                TextView titleView = (TextView) view.findViewById(R.id.title);

                if (titleView == null) {
                    return;
                }

                HouseOrder house = (HouseOrder) titleView.getTag();
                if (house == null) {
                    return;
                }
                ((HouseListView) activity).openHouseDetail(house.getHouse());
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only when scrolling stops with the last row visible. Once
                // the adapter holds totalRecords items, the footer is removed instead. Example:
                // with 25 records and 20 shown, page 2 is requested once and page becomes 2 when it
                // arrives; at 25, no request runs.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (adapter.getCount() >= totalRecords) {
                        listView.removeLoadingFooter();
                    } else if (!loadingPage) {
                        // The flag is set before the task starts and cleared only in onPostExecute
                        // for pageNo > 0, so a slow response cannot be requested twice.
                        loadingPage = true;
                        new LoadHousesTask(page + 1).execute();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 刷新數據
     */
    public void refresh() {
        if (listLayout != null) {
            listLayout.setVisibility(View.GONE);
        }
        if (noBuildingLayout != null) {
            noBuildingLayout.setVisibility(View.GONE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // page returns to 1 and both lists are emptied before a page-0 load; totalRecords keeps
        // its old value until the new response replaces it.
        page = 1;
        if (houses != null) {
            houses.clear();
        }
        if (adapter != null) {
            adapter.clear();
        }
        loadHouses();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        return super.onContextItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getStatusFilter() {
        // Tab id "2" gives 2; a null id gives 0, and any text that is not a number makes parseInt
        // throw.
        return indexId != null ? Integer.parseInt(indexId) : 0;
    }

    @Override
    public void onDeal(HouseOrder entity) {
        // Each action goes to the host only while the fragment is attached; when getActivity
        // returns null the action is dropped.
        if (getHostActivity() != null) {
            getHostActivity().openDealPage(entity);
        }
    }

    @Override
    public void onEdit(HouseOrder entity, boolean is_not_public) {
        if (getHostActivity() != null) {
            getHostActivity().openEditPage(entity, is_not_public);
        }
    }

    @Override
    public void onRefresh(HouseOrder entity) {
        if (getHostActivity() != null) {
            getHostActivity().refreshItem(entity);
        }
    }

    @Override
    public void onOpen(HouseOrder entity) {
        if (getHostActivity() != null) {
            getHostActivity().handleOperation(entity);
        }
    }

    @Override
    public void onDelete(HouseOrder house) {
        if (getHostActivity() != null) {
            getHostActivity().confirmDelete(house);
        }
    }

    public HouseListView getHostActivity() {
        // The host must also be a HouseListView as well as the BaseFragmentActivity from onAttach,
        // or this cast throws.
        return (HouseListView) getActivity();
    }

    public class LoadHousesTask extends AsyncTask<String, Long, Map<String, Object>> {
        /**
         * 0 for a first or refresh load, above 0 for a next-page load.
         */
        int pageNo = 0;

        public LoadHousesTask(int pageNo) {
            this.pageNo = pageNo;
        }

        @Override
        protected void onPreExecute() {
            if (listView != null) {
                listView.showLoading();
            }
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> map = null;

            // The loop body runs at most once and exits early when offline, leaving map null.
            while (true) {
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    break;
                }

                // status filter sent to the server for the selected tab
                String indexId = "all";

                // Maps tab id 0 to 3 onto the server's t values; unknown ids keep "all".
                if (UserHouseFragment.this.indexId.equals("0")) {
                    indexId = "all";
                } else if (UserHouseFragment.this.indexId.equals("1")) {
                    indexId = "on";
                } else if (UserHouseFragment.this.indexId.equals("2")) {
                    indexId = "notopen";
                } else if (UserHouseFragment.this.indexId.equals("3")) {
                    indexId = "deal";
                }

                // The query carries the app version, the user's access token, the t filter and
                // pageNo, and the whole URL is passed through SignatureUtils.sign before
                // JsonParser.parseMap is called on it.
                String url = SignatureUtils.sign("https://www.property.example/api/user/manageUserHouse?device=android" + "&version=" + AppInfo.getInstance().getVersion() + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken() + "&t=" + indexId + "&page=" + pageNo);

                map = JsonParser.parseMap(url);
                break;
            }

            return map;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> resultMap) {
            // Only next-page loads clear the flag, matching where the scroll listener set it.
            if (pageNo > 0) {
                loadingPage = false;
            }
            // Every result, including null from an offline or failed request, ends the host's
            // refresh and shows the list; the empty view is reconsidered at the end.
            if (getHostActivity() != null) {
                getHostActivity().stopRefresh();
            }
            if (listLayout != null) {
                listLayout.setVisibility(View.VISIBLE);
            }
            if (noBuildingLayout != null) {
                noBuildingLayout.setVisibility(View.GONE);
            }
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            if (listView != null) {
                listView.showMoreButton();
            }

            // Only a result with a status key changes data; for anything else only the footer and
            // empty-view checks below run.
            if (resultMap != null && !resultMap.equals("null") && !resultMap.equals("") && resultMap.containsKey("status")) {
                String status = (String) resultMap.get("status");
                HashMap<String, Object> data;
                if (resultMap.containsKey("data")) {
                    data = (HashMap<String, Object>) resultMap.get("data");
                } else {
                    data = new HashMap<String, Object>();
                }

                // page advances to pageNo only on success, so a failed request can be retried:
                // with page 1, a failed request for 2 leaves page at 1 and the next scroll asks
                // for 2 again.
                if (status.equals("1")) {
                    if (pageNo > 0) {
                        page = pageNo;
                    }
                    List<Map<String, Object>> test = (List<Map<String, Object>>) data.get("items");
                    String recordsJson = (String) data.get("records");
                    // records arrives as text; when it is missing or empty the total becomes 0,
                    // and any other text goes through Integer.parseInt.
                    totalRecords = (recordsJson != null && !recordsJson.equals("")) ? Integer.parseInt(recordsJson) : 0;

                    if (listView != null) {
                        listView.setItemTotal(totalRecords);
                    }

                    if (adapter != null) {
                        // New rows are appended, never replaced, so a repeated page would add its
                        // rows again.
                        adapter.appendItems(((ManageHouseAdapter) adapter).toHouseOrders((List) test));
                    }
                } else if (status.equals("0")) {
                    // With status "0", only error_code "nologin" is handled: a toast, an automatic
                    // login attempt and an analytics event; other codes are ignored.
                    String errCode = null;
                    if (data.containsKey("error_code")) {
                        errCode = (String) data.get("error_code");
                    }
                    if (errCode != null && errCode.equals("nologin")) {
                        if (activity != null) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.sys_user_nologin), Toast.LENGTH_SHORT).show();
                        }
                        LoginManager.getInstance(activity).autoLogin(null);
                        AnalyticsTracker.trackLoginTimeout("樓盤管理", "error_code:" + errCode);
                    }
                }
            }

            // When all records are shown the loading footer goes: 25 rows of 25 removes it. After
            // a failed first load totalRecords is 0, so it is removed as well.
            if (adapter != null && adapter.getCount() >= totalRecords) {
                if (listView != null) {
                    listView.removeLoadingFooter();
                }
            }

            // An empty adapter swaps the list for the no-building view, so an offline or failed
            // first load ends on the empty message rather than the spinner.
            if (adapter != null && adapter.getCount() == 0) {
                if (listLayout != null) {
                    listLayout.setVisibility(View.GONE);
                }
                if (noBuildingLayout != null) {
                    noBuildingLayout.setVisibility(View.VISIBLE);
                }
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}

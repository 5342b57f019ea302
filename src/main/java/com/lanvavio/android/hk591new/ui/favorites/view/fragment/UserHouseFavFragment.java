/*
 * Shows one paged list of houses inside FavoritesActivity, picked by the listId and indexId
 * arguments. Lists whose id starts with "0" read local records through HouseRecordDao, and other
 * ids build a userWareUrl request with the user's access token and fetch JSON over the network.
 * Both paths run in FavoriteHouseLoadTask, whose onPostExecute reads the result map, appends items
 * to FavoriteHouseAdapter and switches between the loading, content and empty layouts. Scrolling
 * to the footer loads further pages until the adapter holds totalRecords items, and in edit mode a
 * tapped row toggles its selection and sends a message to the Handler the host set.
 */
package com.lanvavio.android.hk591new.ui.favorites.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.cache.HouseRecordDao;
import com.lanvavio.android.hk591new.helper.ChannelPrefs;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.UserPlan;
import com.lanvavio.android.hk591new.ui.HouseListActivity;
import com.lanvavio.android.hk591new.ui.HouseUserActionListener;
import com.lanvavio.android.hk591new.ui.favorites.view.FavoritesActivity;
import com.lanvavio.android.hk591new.ui.favorites.view.adapter.FavoriteHouseAdapter;
import com.lanvavio.android.hk591new.ui.sale.list.view.SaleHouseListActivity;
import com.lanvavio.android.hk591new.widget.PageListView;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ToastUtils;

import lib.json.core.parse.util.JsonMapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes itself to FavoriteHouseAdapter as the HouseUserActionListener, but onItemAction has an
 * empty body, so row taps are handled only by the list's item click listener.
 */
public class UserHouseFavFragment extends Fragment implements HouseUserActionListener {
    private Context context;
    private BaseApplication app;
    private PageListView listView;
    private FavoriteHouseAdapter adapter;
    /**
     * Used only to open the detail screen for a tapped house when the list is not in edit mode.
     */
    private ChannelPrefs itemHandler = null;
    private LinearLayout contentLayout, emptyLayout, tipLayout, loadingLayout;
    private TextView emptyText;
    private Button switchButton;
    private FavoritesActivity activity;
    private HouseRecordDao favoriteService = null;
    private UserPlan activityInfo = null;
    /**
     * Written by onScroll on every scroll and read in onScrollStateChanged to detect that the
     * footer row has come into view.
     */
    private int lastVisibleIndex = 0;
    /**
     * totalRecords comes from the "records" value of each successful response and bounds paging:
     * loading stops once the adapter count reaches it.
     */
    private int pageNo = 1, totalRecords = 0;
    /**
     * Passed to every HouseRecordDao list call and cleared by reload together with the adapter.
     */
    public List<House> houses = new ArrayList<House>();
    /**
     * The first character picks the data source ("0" for local, anything else for the network),
     * and the full value picks the query, the empty-state text and whether a context menu is
     * registered.
     */
    public String listId = "01";
    /**
     * Parsed as an int to index activity.typeCodes; it also sets the switch button's label and
     * target and, for list "12", the opt parameter.
     */
    public String indexId = "0";
    /**
     * Set on the background thread for network lists and passed to openHouseDetail; it stays ""
     * for local lists.
     */
    private String requestUrl = "";
    /**
     * Receives message 201 or 200 when a row is toggled in edit mode; null means no messages are
     * sent.
     */
    private Handler handler = null;


    /**
     * The arguments are read back in onCreate; a fragment built without them keeps the defaults
     * "01" and "0".
     */
    public static UserHouseFavFragment newInstance(String listId, String indexId) {
        UserHouseFavFragment f = new UserHouseFavFragment();
        Bundle args = new Bundle();
        args.putString("listId", listId);
        args.putString("indexId", indexId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onItemAction(View v, int position) {

    }

    public FavoriteHouseAdapter getAdapter() {
        return adapter;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 刷新列表
     */
    public void reload() {
        // Views and the adapter exist only after onCreateView, so a reload before then does
        // nothing.
        if (contentLayout == null || emptyLayout == null || loadingLayout == null || houses == null || adapter == null) {
            return;
        }
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // Paging and both item stores are reset before the first page is requested again, so new
        // results are not appended after the old ones.
        pageNo = 1;
        houses.clear();
        adapter.clearItems();

        FavoriteHouseLoadTask task = new FavoriteHouseLoadTask(0);
        task.execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first load here, after onCreateView, so onPostExecute can use the views and
        // adapter that exist by then.
        FavoriteHouseLoadTask task = new FavoriteHouseLoadTask(0);
        task.execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FavoritesActivity or this cast throws ClassCastException; the typed
        // field is needed for typeCodes and the menu inflater.
        this.context = this.activity = (FavoritesActivity) activity;
        this.app = BaseApplication.getInstance();
        this.itemHandler = new ChannelPrefs(context);
        this.favoriteService = HouseRecordDao.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            listId = getArguments().getString("listId");
            indexId = getArguments().getString("indexId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab4_favorite, null);
        listView = (PageListView) view.findViewById(R.id.home2_listview);
        listView.setDividerHeight(0);
        contentLayout = (LinearLayout) view.findViewById(R.id.tab4_content_layout);
        emptyLayout = (LinearLayout) view.findViewById(R.id.tab4_empty_layout);
        tipLayout = (LinearLayout) view.findViewById(R.id.empty_tip_layout);
        loadingLayout = (LinearLayout) view.findViewById(R.id.tab4_loading_layout);
        emptyText = (TextView) view.findViewById(R.id.default_empty_text);
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        switchButton = (Button) view.findViewById(R.id.switch_button);
        TextView emptyResultText = (TextView) view.findViewById(R.id.empty_text);
        // Lists "01" and "02" show the tip layout with a list-specific message, and any other list
        // shows the plain empty text instead.
        if (listId.equals("01")) {
            emptyText.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
            emptyResultText.setText(context.getResources().getString(R.string.nofavorites));
        } else if (listId.equals("02")) {
            emptyText.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
            emptyResultText.setText(context.getResources().getString(R.string.noqueries));
        } else {
            emptyText.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);
        }
        if (indexId.equals("0")) {
            switchButton.setText("租屋");
        } else {
            switchButton.setText("買樓");
        }

        // Lists not starting with "0" are drawn with no divider at all.
        if (!listId.substring(0, 1).equals("0")) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
        }

        bindListeners();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 加载列表監聽器
     */
    private void bindListeners() {
        // The adapter is created here rather than in onCreate, so it is null until the view has
        // been built.
        adapter = new FavoriteHouseAdapter(BaseApplication.getInstance(), this);
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The House is read from the tag of the row's title view; a row without that view
                // or tag, such as the loading footer, is ignored.
                TextView titleTextView = (TextView) arg1.findViewById(R.id.title);
                if (titleTextView == null) return;

                House houseItem = (House) titleTextView.getTag();
                if (houseItem == null) return;

                // In edit mode a tap only flips the selection and tells the handler: 201 when the
                // house status is "1", else 200.
                if (adapter.isEditMode) {
                    houseItem.setSelected(!houseItem.isSelected());
                    adapter.notifyDataSetChanged();
                    if (handler != null) {
                        if (!TextUtils.isEmpty(houseItem.getStatus()) && houseItem.getStatus().equals("1")) {
                            handler.sendEmptyMessage(201);
                        } else {
                            handler.sendEmptyMessage(200);
                        }
                    }
                } else {

                    itemHandler.openHouseDetail(arg1, houseItem, requestUrl, totalRecords + "");
                }
            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position of the last visible row, for example first 5 and 4 visible gives 8.
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With 10 items the data runs from 0 to 9 and the footer sits at 10, so a load is
                // triggered when the list stops with row 10 visible.
                int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
                int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastVisibleIndex == lastIndex) {
                    // When every record is already loaded the footer is removed instead of
                    // requesting another page.
                    if (adapter.getCount() >= totalRecords) {
                        listView.removeLoadingFooter();
                    } else {
                        pageNo++;
                        FavoriteHouseLoadTask task = new FavoriteHouseLoadTask(pageNo);
                        task.execute();
                    }
                }
            }
        });

        // Only list "01" offers a context menu on long press.
        if (listId.equals("01")) {
            listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    if (adapter.isEditMode) return;
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    // A position equal to the item count is the footer row, which gets no menu.
                    if (info.position == adapter.getCount()) return;
                    activity.getMenuInflater().inflate(R.menu.menu_public, menu);
                    menu.setHeaderTitle(context.getResources().getString(R.string.addtofavorite));
                }
            });
        }

        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Index "0" opens the rental list with channelId "1", and any other index opens
                // the sale list with channelId "2".
                if (indexId.equals("0")) {
                    bundle.putString("channelId", "1");
                    intent.setClass(context, HouseListActivity.class);
                } else {
                    bundle.putString("channelId", "2");
                    intent.setClass(context, SaleHouseListActivity.class);
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });
    }

    /**
     * Loads one page on a background thread; pageIndex is sent to the DAO or appended to the URL
     * as "page".
     */
    public class FavoriteHouseLoadTask extends AsyncTask<String, Integer, Map<String, Object>> {
        int pageIndex = 0;
        /**
         * Set for local lists, whose "items" are added to the adapter as they are, while network
         * items go through adapter.parseItems first.
         */
        boolean isLocal = false;

        public FavoriteHouseLoadTask(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            boolean network = NetworkUtils.isConnected();
            // A non-numeric indexId throws NumberFormatException, and an index past the end of
            // typeCodes throws ArrayIndexOutOfBoundsException.
            int idx = Integer.parseInt(indexId);
            String typeCode = activity.typeCodes[idx];
            if (listId.substring(0, 1).equals("0")) {
                Map<String, Object> dataMap = null;
                if (listId.equals("01")) {
                    app.isLoggedIn();
                    isLocal = true;
                    dataMap = favoriteService.getFavoriteList(pageIndex, typeCode, houses);
                } else if (listId.equals("02")) {
                    isLocal = true;
                    dataMap = favoriteService.getHistoryList(pageIndex, typeCode, houses);
                } else if (listId.equals("03")) {
                    isLocal = true;
                    dataMap = favoriteService.getCallList(pageIndex, typeCode, houses);
                }
                // A "0" list other than 01, 02 or 03 returns null, which onPostExecute shows as
                // the empty state.
                return dataMap;
            } else {
                // Offline network lists return null and end in the empty state as well.
                if (!network) return null;

                String turl = "";
                if (listId.substring(0, 1).equals("1")) {
                    if (listId.equals("11")) {
                        turl = ApiUrls.userWareUrl + "&access_token=" + app.getUserInfo().getAccessToken()
                                + "&type=" + typeCode + "&page=" + pageIndex;
                    } else if (listId.equals("12")) {
                        // For list "12" the opt value comes from indexId (0, 1 or 2), any other
                        // index sends an empty opt, and type is fixed at 0.
                        String opt = "";
                        if (indexId.equals("0")) {
                            opt = "expire";
                        } else if (indexId.equals("1")) {
                            opt = "sfclose";
                        } else if (indexId.equals("2")) {
                            opt = "svclose";
                        }
                        turl = ApiUrls.userWareUrl + "&access_token=" + app.getUserInfo().getAccessToken()
                                + "&status=2&opt=" + opt + "&type=0" + "&page=" + pageIndex;
                    } else if (listId.equals("13")) {
                        turl = ApiUrls.userWareUrl + "&access_token=" + app.getUserInfo().getAccessToken()
                                + "&status=3&type=" + typeCode + "&page=" + pageIndex;
                    }
                }
                // Kept so the detail screen gets the same query that produced the list.
                requestUrl = turl;

                String data = HttpRequestManager.getInstance().get(turl);
                Map<String, Object> rs = JsonMapUtil.toMap(data);
                return rs;
            }
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            String status;
            // Content is shown first; the final check switches to the empty layout if nothing was
            // loaded.
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            listView.showMoreButton();

            // A null result skips all parsing and goes straight to the footer and empty checks.
            if (result != null && !result.equals("null") && !result.equals("")) {
                if (result.containsKey("status")) {
                    status = (String) result.get("status");
                    String errorCode = null;
                    HashMap<String, Object> subData;
                    // A missing "data" entry gives an empty map, so the lookups below return null
                    // instead of failing.
                    if (result.containsKey("data")) {
                        subData = (HashMap<String, Object>) result.get("data");
                    } else {
                        subData = new HashMap<String, Object>();
                    }
                    // Status "1" is success: "records" is parsed as the total, with null or ""
                    // counting as 0, and a non-numeric value throws NumberFormatException.
                    if (status.equals("1")) {
                        List methodList = (List) subData.get("items");
                        String it = (String) subData.get("records");
                        totalRecords = (it == null || it.equals("")) ? 0 : Integer.parseInt(it);
                        listView.setItemTotal(totalRecords);
                        // The activity details are taken only from the first response that carries
                        // them as a map, and later pages do not replace them.
                        if (activityInfo == null && subData.containsKey("activity")) {
                            Object activityObj = subData.get("activity");
                            if (activityObj instanceof HashMap) {
                                HashMap<String, Object> hashMap = (HashMap<String, Object>) activityObj;
                                UserPlan info = new UserPlan();
                                info.setIsPlan((String) hashMap.get("is_activity"));
                                info.setPlanName((String) hashMap.get("act_name"));
                                info.setHouseNumber((String) hashMap.get("act_hasnum"));
                                info.setLaveDate((String) hashMap.get("act_date"));
                                activityInfo = info;
                            }
                        }
                        if (isLocal) {
                            adapter.addItems((List) subData.get("items"));
                        } else {
                            adapter.addItems(adapter.parseItems(methodList));
                        }

                    } else if (status.equals("0")) {
                        if (subData.containsKey("error_code")) {
                            errorCode = (String) subData.get("error_code");
                        }
                        if (errorCode != null) {
                            if (errorCode.equals("nologin")) {
                                ToastUtils.show(getResources().getString(R.string.notlogin));
                            }
                        }

                    }
                }
            }

            // After a failed load totalRecords can be 0, and since any count is at least 0 the
            // footer is removed.
            if (adapter.getCount() >= totalRecords) {
                listView.removeLoadingFooter();
            }

            // No items after this page means the empty layout replaces the list.
            if (adapter.getCount() == 0) {
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the list shows its loading state
            // while the page loads.
            listView.showLoading();
        }
    }

}

/*
 * Shows one paged house list inside UserHouseActivity: listId chooses the data source, and indexId
 * chooses the house type and the rent or sale channel. Lists whose listId starts with "0" load
 * from FavoriteDataSource. Lists starting with "1" load from an HTTP request built on
 * ApiUrls.userWareUrl with the user's access token. Setup depends on lifecycle order: onAttach
 * caches the activity and helpers, onCreate reads the arguments, onCreateView binds the views and
 * builds the adapter, and onActivityCreated starts the first HouseLoadTask. More pages load when
 * scrolling stops at the end, and reload starts over from an empty list.
 */
package com.lanvavio.android.hk591new.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.lanvavio.android.hk591new.adapter.HouseListAdapter2;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.data.FavoriteDataSource;
import com.lanvavio.android.hk591new.helper.ChannelPrefs;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.PromoActivityInfo;
import com.lanvavio.android.hk591new.ui.HouseListActivity;
import com.lanvavio.android.hk591new.ui.HouseUserActionListener;
import com.lanvavio.android.hk591new.ui.UserHouseActivity;
import com.lanvavio.android.hk591new.ui.sale.list.view.SaleHouseListActivity;
import com.lanvavio.android.hk591new.widget.PageListView;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ToastUtils;

import lib.json.core.parse.util.JsonMapUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 会员中心列表
 *
 */
public class UserHouseFragment extends Fragment implements HouseUserActionListener {

    private Context context;
    /**
     * Set by the cast in onAttach, so this fragment only works inside UserHouseActivity.
     */
    private UserHouseActivity activity;

    private PageListView listView;
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private LinearLayout headerLayout;
    private Button switchButton;
    private TextView emptyText;

    private HouseListAdapter2 adapter;
    private ChannelPrefs listItemHelper = null;
    private FavoriteDataSource dataRepository = null;
    private BaseApplication app;

    /**
     * Filled from the first successful response that carries an "activity" map, then kept; it is
     * passed to the activity with each item action.
     */
    private PromoActivityInfo activityInfo = null;
    /**
     * Index of the last visible row, updated on every scroll callback and compared with the
     * adapter count once scrolling stops.
     */
    private int lastVisibleIndex = 0;
    /**
     * Incremented before each scroll-triggered load and set back to 1 by reload.
     */
    private int page = 1;
    /**
     * Total records reported by the last successful response; 0 until then, and left unchanged
     * when a response fails.
     */
    private int totalCount = 0;

    /**
     * Handed to the FavoriteDataSource loaders on each local load and cleared by reload.
     */
    public List<House> items = new ArrayList<>();

    /**
     * "01", "02" and "03" are local lists; "11", "12" and "13" are server lists. In several places
     * the first character alone decides between local and server.
     */
    public String listId = "01";
    /**
     * Digit string used as an index into activity.houseTypes; "0" also selects the rent channel,
     * and any other value selects the sale channel.
     */
    public String indexId = "0";
    /**
     * URL of the last server request, passed on to openHouseDetail; it stays empty for local
     * lists.
     */
    private String requestUrl = "";

    /**
     * Optional; only used to post message 200 when an item's checked state is toggled in edit
     * mode.
     */
    private Handler handler = null;

    /**
     * Must run after onCreateView has found listView and switchButton, because it creates the
     * adapter and attaches every listener to those views.
     */
    private void setupListeners() {
        adapter = new HouseListAdapter2(BaseApplication.getInstance(),this);
        adapter.setListView(listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row counts as a house only if it has this TextView and that view's tag holds
                // the House; any other row is ignored.
                TextView titleView = (TextView) view.findViewById(com.facebook.R.id.title);

                if (titleView == null) {
                    return;
                }

                House item = (House) titleView.getTag();

                //判断元素是否为null
                if(item == null){
                    return ;
                }

                // In edit mode a tap toggles selection instead of opening the detail page, and the
                // redraw shows the new checked state.
                if (adapter.editMode) {
                    item.setChecked(!item.isChecked());
                    adapter.notifyDataSetChanged();
                    if (handler != null) {
                        handler.sendEmptyMessage(200);
                    }
                } else if (!activity.isBusy){
                    activity.updateCount(dataRepository.countByType((Integer.parseInt(indexId) + 1) + ""));
                    listItemHelper.openHouseDetail(view, item, requestUrl, totalCount + "");
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, a first visible row of 12 with 9 visible rows gives index 20.
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This equals the adapter count, i.e. the row just past the last adapter item:
                // with 20 items, position 20. A new page is requested only when scrolling goes
                // idle (state 0) with that row visible and fewer than totalCount items are loaded;
                // 20 loaded of 45 triggers a load of page + 1.
                int lastItemIndex = adapter.getCount() - 1 + 1;
                if (scrollState == 0 && lastVisibleIndex == lastItemIndex) {
                    if (adapter.getCount() >= totalCount) {
                        listView.showAllLoaded();

                    } else {
                        new HouseLoadTask(++page).execute();
                    }
                }
            }
        });

        // The long-press menu is offered only for list "01", and not in edit mode or on the row
        // past the last item.
        if(listId.equals("01")){
            listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                    if (adapter.editMode) {
                        return;
                    }

                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

                    if (info.position == adapter.getCount()) {
                        return;
                    }


                    activity.getMenuInflater().inflate(R.menu.contextmenu_default, menu);
                    String title = context.getResources().getString(R.string.download_tip);
                    menu.setHeaderTitle(title);
                }
            });
        }

        // Opens the browse screen of the matching channel: indexId "0" goes to HouseListActivity
        // with channelId "1", and any other value goes to SaleHouseListActivity with channelId
        // "2".
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                Bundle extras = new Bundle();

                if (indexId.equals("0")) {
                    it.setClass(context, HouseListActivity.class);
                    extras.putString("channelId", "1");
                } else {
                    it.setClass(context, SaleHouseListActivity.class);
                    extras.putString("channelId", "2");
                }

                it.putExtras(extras);
                startActivity(it);
            }
        });
    }

    /**
     * Both values are read back in onCreate; onCreateView calls equals and substring on them, so
     * they must not be null.
     */
    public static UserHouseFragment newInstance(String listId, String indexId) {

        UserHouseFragment uhf = new UserHouseFragment();

        Bundle args = new Bundle();
        args.putString("listId", listId);
        args.putString("indexId", indexId);
        uhf.setArguments(args);

        return uhf;
    }

    @Override
    public void onItemAction(View v, int position) {
        activity.showHouseActions(v, position, activityInfo);
    }

    public HouseListAdapter2 getAdapter(){
        return adapter;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * mposition counts the child rows currently on screen, not adapter positions: with 8 rows
     * shown, 3 updates the fourth visible row, and any value outside 0 to 7 changes nothing. That
     * row must be a LinearLayout containing update_date.
     */
    public void showUpdateTime(int mposition) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
        String time = dateFormat.format(new Date()).toString();

        for (int i = 0; i < listView.getChildCount(); i++) {
            if (i == mposition) {
                LinearLayout layout = (LinearLayout) listView.getChildAt(i);
                TextView view = (TextView) layout.findViewById(R.id.update_date);
                view.setText("最後更新時間:" + time);
            }
        }
    }

    //刷新列表
    public void reload() {
        // Does nothing until onCreateView and setupListeners have created the views and the
        // adapter, so an earlier call is silently ignored.
        if (contentLayout != null && emptyLayout != null && loadingLayout != null && items != null && adapter != null) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            // Paging is reset and both the fragment's list and the adapter are emptied before the
            // first page is fetched again with index 0, the same index the initial load uses.
            page = 1;
            items.clear();
            adapter.clearItems();
            new HouseLoadTask(0).execute();

        }
    }

    /**
     * Loads one page in the background and merges it into the adapter in onPostExecute. Its own
     * page field shadows the fragment's, so each task keeps the index it was built with.
     */
    public class HouseLoadTask extends AsyncTask<String, Integer, Map<String, Object>> {
        int page = 0;
        /**
         * True when the result came from FavoriteDataSource; its "items" entry already holds House
         * objects rather than raw maps.
         */
        boolean fromDataApi = false;

        public HouseLoadTask(int pagIndex) {
            page = pagIndex;
        }

        @Override
        protected void onPreExecute() {
            listView.showFooterLoading();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            boolean connected = NetworkUtils.isConnected();
            // indexId must be a valid index into houseTypes, otherwise this throws before anything
            // is loaded.
            String type = activity.houseTypes[Integer.parseInt(indexId)];
            Map<String, Object> map = null;

            // Local lists load even when offline. Server lists load only when connected; otherwise
            // map stays null, as it also does for a local listId other than 01 to 03.
            if (listId.substring(0,1).equals("0")) {
                if (listId.equals("01")) {
                    // Only the "01" list calls syncLocalData before reading.
                    app.syncLocalData();
                    fromDataApi = true;
                    map = dataRepository.loadFavorites(page, type, items);
                } else if (listId.equals("02")) {
                    fromDataApi = true;
                    map = dataRepository.loadBrowseHistory(page, type, items);
                } else if (listId.equals("03")){
                    fromDataApi = true;
                    map = dataRepository.loadContactHistory(page, type, items);
                }
            } else if (connected) {
                String url = "";

                if (listId.substring(0,1).equals("1")) {
                    if (listId.equals("11")) {
                        url = ApiUrls.userWareUrl + "&access_token=" + app.getUserInfo().getAccessToken() + "&type=" + type + "&page=" + page;
                    } else if (listId.equals("12")) {
                        String opt = "";

                        // List "12" ignores houseTypes: indexId picks opt (0 expire, 1 sfclose, 2
                        // svclose), type is fixed at 0 and status is 2. List "13" uses status 3
                        // with the house type.
                        if(indexId.equals("0")){
                            opt = "expire";
                        }else if(indexId.equals("1")){
                            opt = "sfclose";
                        }else if(indexId.equals("2")) {
                            opt="svclose";
                        }

                        url = ApiUrls.userWareUrl + "&access_token=" + app.getUserInfo().getAccessToken() + "&status=2&opt="+opt+"&type=0&page=" + page;
                    } else if (listId.equals("13")) {
                        url = ApiUrls.userWareUrl + "&access_token=" + app.getUserInfo().getAccessToken() + "&status=3&type=" + type + "&page=" + page;
                    }
                }

                // Saved so that item clicks can pass it to the detail screen.
                requestUrl = url;
                String jsonValue = HttpRequestManager.getInstance().get(url);
                map = JsonMapUtil.toMap(jsonValue);
            }

            return map;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Map<String, Object> map) {
            activity.dismissProgress();

            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            listView.hideFooterLoading();

            // Only a map with a status key is processed; a null map skips to the final checks,
            // which then use the unchanged totalCount.
            if (map != null && !map.equals("null") && !map.equals("") && map.containsKey("status")) {
                String status = (String) map.get("status");
                Map<String, Object> data = new HashMap<String, Object>();

                if (map.containsKey("data")) {
                    data = (HashMap<String, Object>) map.get("data");
                }

                if (status.equals("1")) {
                    List<Map<String, String>> list = (List<Map<String, String>>)data.get("items");
                    String rstring = (String) data.get("records");
                    // A records value of "45" gives totalCount 45; a missing or empty value gives
                    // 0.
                    totalCount = rstring != null && !rstring.equals("") ? Integer.parseInt(rstring) : 0;

                    listView.setItemTotal(totalCount);

                    // activityInfo is filled at most once, from the first response that contains
                    // an activity map.
                    if (activityInfo == null) {
                        if (data.containsKey("activity")) {
                            Map<String, String> tmpMap = (HashMap<String, String>) data.get("activity");

                            if (!tmpMap.equals("")) {
                                PromoActivityInfo afvi = new PromoActivityInfo();
                                afvi.setIsActivity((String) tmpMap.get("is_activity"));
                                afvi.setName((String) tmpMap.get("act_name"));
                                afvi.setHasNum((String) tmpMap.get("act_hasnum"));
                                afvi.setDate((String) tmpMap.get("act_date"));
                                activityInfo = afvi;
                            }
                        }
                    }

                    // Local results are added as they are, while server results are converted by
                    // parseItems first; both are appended to what the adapter already holds.
                    if (fromDataApi) {
                        adapter.addItems((List<House>) data.get("items"));
                    } else {
                        adapter.addItems(adapter.parseItems(list));
                    }
                }else if(status.equals("0")){
                    String errorCode = null;

                    if (data.containsKey("error_code")) {
                        errorCode = (String) data.get("error_code");
                    }

                    if(errorCode !=null && errorCode.equals("nologin")) {
                        ToastUtils.show(getResources().getString(R.string.msg_auth_failed));
                    }
                }
            }

            // With 20 of 45 loaded, loading continues. Once the count reaches the total, or the
            // total is 0, the list is marked fully loaded.
            if (adapter.getCount() >= totalCount) {
                listView.showAllLoaded();
            }

            // An empty result swaps the list for the empty view, overriding the visibility set at
            // the top of this method.
            if (adapter.getCount() == 0) {
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        new HouseLoadTask(0).execute();
    }

    @Override
    public void onAttach(Activity a) {
        // The host is cast to UserHouseActivity below; any other host throws ClassCastException.
        super.onAttach(a);

        activity = (UserHouseActivity) a;
        context = activity;
        app = BaseApplication.getInstance();
        listItemHelper = new ChannelPrefs(context);
        dataRepository = FavoriteDataSource.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments override the defaults "01" and "0"; a missing key would set the field to null.
        if(getArguments() != null) {
            listId = getArguments().getString("listId");
            indexId = getArguments().getString("indexId");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_house, null);
        listView = view.findViewById(R.id.list);
        contentLayout = view.findViewById(R.id.list_content_view);
        emptyLayout = view.findViewById(R.id.list_empty_view);
        headerLayout = view.findViewById(R.id.list_title_layout);
        loadingLayout = view.findViewById(R.id.list_loading_view);
        emptyText = view.findViewById(R.id.empty_text);

        // The view starts with only the loading view visible, until the first task finishes.
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        switchButton = view.findViewById(R.id.switch_btn);
        TextView titleButton = view.findViewById(R.id.mhouse_title);

        // Lists "01" and "02" show the header with a title; every other list shows the empty-text
        // view instead.
        if(listId.equals("01")){
            emptyText.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            titleButton.setText(context.getResources().getString(R.string.regular_list));
        }else if(listId.equals("02")){
            emptyText.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            titleButton.setText(context.getResources().getString(R.string.expired_list_text));
        }else{
            emptyText.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
        }

        // The label follows indexId the same way as the channel chosen in switchButton's click
        // handler.
        if (indexId.equals("0")) {
            switchButton.setText("租屋");
        } else {
            switchButton.setText("買樓");
        }

        // Server lists drop the row divider.
        if (!listId.substring(0, 1).equals("0")) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
        }

        setupListeners();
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
}

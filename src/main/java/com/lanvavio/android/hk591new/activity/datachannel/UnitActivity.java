/*
 * Shows unit deal records for one block as a grid: each list row is a floor, and each horizontally
 * scrollable cell is one deal on that floor, under a header row of room titles. FetchTask loads
 * data for the current cid and bid, and applyData rebuilds the phase and block pickers, the floor
 * list and the per-floor deal map. Picking a phase or block in a popup changes the selected
 * indexes, sets bid and fetches again. Every horizontal scroll view, the header and each inflated
 * row, is registered in scrollViews, and a scroll in one is mirrored to all the others.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.model.DealItem;
import com.lanvavio.android.hk591new.activity.datachannel.model.PhaseItem;
import com.lanvavio.android.hk591new.activity.datachannel.widget.MyHorizontalScrollView;
import com.lanvavio.android.hk591new.activity.datachannel.widget.PopupButton;
import com.lanvavio.android.hk591new.activity.datachannel.widget.PopupListener;
import com.lanvavio.android.hk591new.activity.datachannel.widget.ScrollSyncListener;
import com.lanvavio.android.hk591new.activity.datachannel.widget.price.PriceOptionView21;
import com.lanvavio.android.hk591new.activity.datachannel.widget.price.PriceOptionView22;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.view.popup.callback.ItemClickCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitActivity extends BaseAppCompatActivity implements ScrollSyncListener,PopupListener,ItemClickCallback{
    //scrollview
    public MyHorizontalScrollView currentScrollView;
    /**
     * The header is registered first in initViews, then each newly inflated row. Entries are only
     * ever added.
     */
    protected List<MyHorizontalScrollView> scrollViews = new ArrayList<MyHorizontalScrollView>();
    //popupbutton
    private PopupButton phaseButton;
    private PopupButton unitButton;
    //popup
    private LinearLayout phasePopup;
    private LinearLayout unitPopup;

    private ListView listView;
    private UnitAdapter adapter;
    /**
     * Both are taken from the intent extras, with "" when a key is missing. reloadData later
     * replaces bid with the id of the selected block.
     */
    private String cid,bid;

    LinearLayout searchContainer,loadingLayout;


    List<String> phases;
    /**
     * Keyed by phase name from phases. Each value lists that phase's blocks in response order.
     */
    HashMap<String, ArrayList<PhaseItem>> blockMap;
    /**
     * These are positions in phases and in the block list of the selected phase. applyData does
     * not reset them, so a selection survives a reload.
     */
    int selectedPhaseIndex = 0;
    int selectedUnitIndex = 0;

    List<String> rooms;
    List<String> floors;
    /**
     * Keyed by floor label. The position of a DealItem in its list is the column index k used by
     * the row cells.
     */
    HashMap<String, ArrayList<DealItem>> unitsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_unit);

        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {

            cid = extras.containsKey("cid") ? extras.getString("cid") : "";
            bid = extras.containsKey("bid") ? extras.getString("bid") : "";

        }

        // These collections must exist before the first response arrives, because applyData starts
        // by calling clearData on them.
        phases = new ArrayList<String>();
        blockMap = new HashMap<String, ArrayList<PhaseItem>>();

        rooms = new ArrayList<String>();
        floors = new ArrayList<String>();
        unitsMap = new HashMap<String, ArrayList<DealItem>>();

        initViews();

        // The first fetch uses the cid and bid from the intent.
        new FetchTask().execute();
    }

    private void initViews() {

        ImageButton previousButton = (ImageButton) this.findViewById(R.id.ib_previous);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        searchContainer = (LinearLayout) this.findViewById(R.id.ll_search_container);
        loadingLayout = (LinearLayout) this.findViewById(R.id.body_loading_layout);
        // Only the loading view is visible until handleResult runs.
        searchContainer.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        phaseButton = (PopupButton)findViewById(R.id.btn1);
        phasePopup = new PriceOptionView21(this);
        phaseButton.setPopupView(phasePopup);
        phaseButton.setListener(this);

        unitButton = (PopupButton)findViewById(R.id.btn2);
        unitPopup = new PriceOptionView22(this);
        unitButton.setPopupView(unitPopup);
        unitButton.setListener(this);


        //Scroll title
        MyHorizontalScrollView scrollView = (MyHorizontalScrollView) this.findViewById(R.id.item_scroll_title);
        // The header is registered before any rows, so rows created later align with its scroll
        // offset.
        addScrollView(scrollView);


        listView = (ListView) this.findViewById(R.id.scroll_list);
        adapter = new UnitAdapter(this.context);
        adapter.setListView(listView);
        listView.setAdapter(adapter);


    }

    private void reloadData(){

        loadingLayout.setVisibility(View.VISIBLE);
        // Requires an entry in blockMap for the selected phase, with a block at selectedUnitIndex.
        // The new bid is read by the new FetchTask when it runs.
        bid = blockMap.get(phases.get(selectedPhaseIndex)).get(selectedUnitIndex).getId();

        new FetchTask().execute();
    }


    /**
     * Tells the two popups apart by their view class. position is the row picked in that popup.
     */
    @Override
    public void onItemClick(LinearLayout view, AdapterView<?> parent, View convertView, int position,
                               long id) {

        if ( view == null )
            return;

        String action = "click";
        String type = "pop_b";

        if ( view instanceof PriceOptionView21 ) {
            type = "pop_a";
            // Picking the phase that is already selected only dismisses the popup, with no reload.
            if (selectedPhaseIndex != position) {

                selectedPhaseIndex = position;
                //phase
                if (phases != null && phases.size() > 0) {

                    List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

                    for (int i = 0; i < phases.size(); i++) {
                        String phaseName = phases.get(i);
                        HashMap<String, String> item = new HashMap<String, String>();
                        // The "val" of a phase entry is its index as a string, while a block entry
                        // uses the block id.
                        item.put("val", "" + i);
                        item.put("name", phaseName);
                        dataList.add(item);
                    }

                    phaseButton.setText(phases.get(selectedPhaseIndex));

                    ((PriceOptionView21)phasePopup).show(dataList, selectedPhaseIndex);

                }


                //unit (block)

                selectedUnitIndex = 0;

                if (blockMap != null && blockMap.size() > 0) {

                    List<HashMap<String, String>> unitList = new ArrayList<HashMap<String, String>>();

                    ArrayList<PhaseItem> blocks = blockMap.get(phases.get(selectedPhaseIndex));

                    for (int i = 0; i < blocks.size(); i++) {

                        HashMap<String, String> item = new HashMap<>();
                        item.put("val", blocks.get(i).getId());
                        item.put("name", blocks.get(i).getName());

                        unitList.add(item);
                    }

                    unitButton.setText(blocks.get(selectedUnitIndex).getName());
                    ((PriceOptionView22)unitPopup).show(unitList, selectedUnitIndex);

                }

                //refresh after phase select
                reloadData();
            }

            phaseButton.dismissPopup();

        } else if ( view instanceof PriceOptionView22 ) {
            type = "pop_b";
            // Unlike the phase branch, reloadData runs here even when the same block is picked
            // again.
            if (selectedUnitIndex != position) {
                selectedUnitIndex = position;

                //unit

                if (blockMap != null && blockMap.size() > 0) {

                    List<HashMap<String, String>> unitList = new ArrayList<HashMap<String, String>>();

                    ArrayList<PhaseItem> blocks = blockMap.get(phases.get(selectedPhaseIndex));

                    for (int i = 0; i < blocks.size(); i++) {

                        HashMap<String, String> item = new HashMap<>();
                        item.put("val", blocks.get(i).getId());
                        item.put("name", blocks.get(i).getName());

                        unitList.add(item);
                    }

                    unitButton.setText(blocks.get(selectedUnitIndex).getName());
                    ((PriceOptionView22)unitPopup).show(unitList, selectedUnitIndex);

                }
            }
            unitButton.dismissPopup();

            //refresh after unit select
            reloadData();

        }



        //analytics event
        HashMap<String, String> gaMap = new HashMap<String, String>();
        // type is pop_a for the phase popup and pop_b otherwise, and action is always click.
        gaMap.put("type",type);
        gaMap.put("action",action);
        MobclickAgent.onEvent(context, "Price_Unit_Click",gaMap);
    }

    @Override
    public void onPriceTextConfirm(String value) {

    }

    @Override
    public void onPriceConfirm(String field) {

    }

    @Override
    public void onShow(View view) {

    }

    @Override
    public void onHide(View view) {

    }


    /**
     * A new task is created for every fetch, so the request string is rebuilt each time with the
     * current app version, SDK level and access token.
     */
    public class FetchTask extends AsyncTask<String, Integer, Object>{

        String url = "https://www.property.example/Api/dealData/unitDealList?device=android" +
                "&version=" + AppInfo.getInstance().getVersion() +
                "&sdk=" + Build.VERSION.SDK +
                "&access_token=" + ((BaseApplication) getApplication()).getUserInfo().getAccessToken();


        @Override
        protected Object doInBackground(String... arg0) {
            // Runs off the UI thread. onPostExecute then passes the result to handleResult on the
            // UI thread.
            return fetchData(arg0);
        }

        protected void onPostExecute(Object result) {
            handleResult((Map<String, Object>) result);
        }


        protected Map<String, Object> fetchData(String... arg0) {

            // Returns null when offline. handleResult checks the network again to decide whether
            // to show a toast.
            if ( !NetworkUtils.isNetworkAvailable(context) ) {
                return null;
            }



            // cid and bid are appended when the task runs, then the full request is signed and the
            // response is parsed into a Map.
            Map<String, Object> rdata = JsonParser.parse(SignatureUtils.sign(url + "&cid=" + cid + "&bid=" + bid));

            return rdata;
        }

        protected void handleResult(Map<String, Object> result) {
            // The loading view is hidden before any check, so it also disappears when the request
            // fails.
            loadingLayout.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);

            if ( !NetworkUtils.isNetworkAvailable(context) ) {
                Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                return;
            }

            if ( result == null || result.equals("null") || result.equals("") )  {
                return;
            }

            // error handle
            if( !result.containsKey("status") ) {
                return;
            }

            String status = (String)result.get("status");

            HashMap<String, Object> data = (result.containsKey("data"))? (HashMap<String, Object>)result.get("data") : new HashMap<String, Object>();

            // Status "1" applies the data and "0" shows an error. Any other status is ignored
            // without a message.
            if( status.equals("1") ) {

                // show data
                applyData(data);

            }else if( status.equals("0") ) {
                // error
                String msg = data.containsKey("msg")? (String)data.get("msg") : "獲取數據失敗";
                String error_code = data.containsKey("error_code")? (String)data.get("error_code") : null;

                // A nologin error shows the app's fixed string resource instead of the message
                // from the server.
                if ( error_code != null && error_code.equals("nologin")) {
                    Toast.makeText(context, R.string.sys_user_nologin, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }

            }

        }


    }

    /**
     * Matches a new view to the scroll offset of the last registered view, then registers it. For
     * example, if that view is at x=240, the new row is scrolled to 240; at 0 nothing is posted.
     * The scroll is posted through listView, so it runs on a later pass of the UI thread rather
     * than inside getView.
     */
    public void addScrollView(final MyHorizontalScrollView scrollView) {


        //align a newly added scroll view with the existing ones
        if (!scrollViews.isEmpty()) {
            int size = scrollViews.size();

            final int scrollX = scrollViews.get(size - 1).getScrollX();

            //only needed when the existing views have been scrolled
            if (scrollX != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }

        scrollViews.add(scrollView);
    }


    protected View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The DealItem tag on tv_price, set in getView, identifies the deal, and a click
            // without it is ignored.
            if (v == null || v.findViewById(R.id.tv_price) == null) {
                return;
            }

            TextView view = (TextView) v.findViewById(R.id.tv_price);

            if (view.getTag() == null || !(view.getTag() instanceof DealItem)) {
                return;
            }

            DealItem item = (DealItem) view.getTag();


            Intent intent = new Intent();
            intent.setClass(UnitActivity.this, DetailActivity.class);
            Bundle bundle = new Bundle();

            bundle.putString("type", item.getType());
            bundle.putString("id", item.getId());
            // category is always "2" for deals opened from this screen.
            bundle.putString("category", "2");

            intent.putExtras(bundle);
            startActivity(intent);

            //analytics event
            HashMap<String, String> evt = new HashMap<String, String>() ;
            evt.put("type", "unit_item");
            evt.put("action","view");
            MobclickAgent.onEvent(context, "Price_Detail_Click", evt);

        }
    };

    private void applyData(HashMap<String, Object> data) {

        // Empties the current collections in place before they are replaced by lists taken from
        // the response.
        clearData();

        //phase list
        phases = data.containsKey("phase_arr")? (List<String>)data.get("phase_arr") : new ArrayList<String>();

        //blockMap
        HashMap<String, List<HashMap<String, Object>>> BMap =
                data.containsKey("block_arr")? (HashMap<String, List<HashMap<String, Object>>>)data.get("block_arr")
                        : new HashMap<String, List<HashMap<String, Object>>>();

        HashMap<String, ArrayList<PhaseItem>> tMap = new HashMap<String, ArrayList<PhaseItem>>();

        if (phases != null && phases.size() > 0) {

            for (int i = 0; i < phases.size(); i++) {
                String key = phases.get(i);
                ArrayList<PhaseItem> bList = new ArrayList<PhaseItem>();
                // Every phase name must have a block list in block_arr.
                List<HashMap<String, Object>> tList = BMap.get(key);
                for(int j = 0; j < tList.size(); j++){
                    PhaseItem bItem = new PhaseItem((HashMap) tList.get(j));
                    bList.add(bItem);
                }

                tMap.put(key, bList);

            }
        }

        blockMap = tMap;

        //phase
        if (phases != null && phases.size() > 0) {

            List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < phases.size(); i++) {
                String phaseName = phases.get(i);
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("val",""+i);
                item.put("name", phaseName);
                dataList.add(item);
            }

            // Uses the kept selectedPhaseIndex, which must still fit the new phase list.
            phaseButton.setText(phases.get(selectedPhaseIndex));

            ((PriceOptionView21)phasePopup).show(dataList, selectedPhaseIndex);

        }

        //unit (block)

        if (blockMap != null && blockMap.size() > 0) {

            List<HashMap<String, String>> unitList = new ArrayList<HashMap<String, String>>();

            ArrayList<PhaseItem> blocks = blockMap.get(phases.get(selectedPhaseIndex));

            for (int i = 0; i < blocks.size(); i++) {
                HashMap<String, String> item = new HashMap<>();
                item.put("val", blocks.get(i).getId());
                item.put("name", blocks.get(i).getName());

                unitList.add(item);
            }

            unitButton.setText(blocks.get(selectedUnitIndex).getName());
            ((PriceOptionView22)unitPopup).show(unitList, selectedUnitIndex);

        }


        //units
        HashMap<String, Object> units = data.containsKey("units")? (HashMap<String, Object>)data.get("units") : new HashMap<String, Object>();

        //room title
        rooms = units.containsKey("room_arr")? (List<String>)units.get("room_arr") : new ArrayList<String>();

        //floor list
        floors = units.containsKey("floor_arr")? (List<String>)units.get("floor_arr") : new ArrayList<String>();

        //unitMap
        HashMap<String, List<HashMap<String, Object>>> uMap =
                units.containsKey("units_arr")? (HashMap<String, List<HashMap<String, Object>>>)units.get("units_arr")
                : new HashMap<String, List<HashMap<String, Object>>>();

        HashMap<String, ArrayList<DealItem>> tuMap = new HashMap<>();

        if (floors != null && floors.size() > 0) {
            for (int i = 0; i < floors.size(); i++) {
                String key = floors.get(i);
                // Every floor in floor_arr must have a deal list in units_arr.
                List<HashMap<String, Object>> tList = uMap.get(key);
                ArrayList<DealItem> uList = new ArrayList<>();

                for(int j = 0; j < tList.size(); j++){
                    DealItem tItem = new DealItem((HashMap) tList.get(j));
                    uList.add(tItem);
                }

                tuMap.put(key, uList);

            }
        }

        unitsMap = tuMap;

        adapter.clear();
        // Each adapter item is a floor label. getView reads floors and unitsMap directly to find
        // the cells.
        adapter.appendItems(floors);


        final LinearLayout container = (LinearLayout) this.findViewById(R.id.ll_container);

        // for top title scroll view
        if( rooms.size() > 0 ) {
            // The header is rebuilt only when rooms is not empty. An empty room list leaves the
            // previous headers in place.
            container.removeAllViews();
            for(int k = 0; k < rooms.size(); k++){
                final View root = LayoutInflater.from(context).inflate(R.layout.item_scroll_header, container, false);

                TextView titleView = (TextView) root.findViewById(R.id.tv_title);
                titleView.setText(rooms.get(k));


                container.addView(root);
            }
        }


    }


    private void clearData() {
        // These are the collections the last response assigned, so clearing them also empties the
        // lists that came from the parser.
        phases.clear();
        blockMap.clear();
        rooms.clear();
        floors.clear();
        unitsMap.clear();
    }

    /**
     * Binds one floor per row. Its cells come from unitsMap, and the row's scroll view joins the
     * synced set.
     */
    class UnitAdapter extends BaseListAdapter<String>{

        public UnitAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ViewHolder holder;

            // An out-of-range position returns convertView unchanged, which may be null.
            if ( floors == null || position > floors.size() - 1 )
                return v;


            String key = floors.get(position);
            ArrayList<DealItem> list = unitsMap.get(key);


            // Cells are first built when a row is inflated, with the count taken from that
            // floor. Rebinding a recycled row adds any missing cells and hides the extra ones.
            if (v == null) {

                v = LayoutInflater.from(context).inflate(R.layout.item_price_unit, null);
                holder = new ViewHolder();
                holder.titleView= (TextView) v.findViewById(R.id.item_title);
                holder.container = (LinearLayout) v.findViewById(R.id.ll_container);


                // for scroll view
                if( list.size() > 0 ) {
                    // Clears whatever the layout placed in the container, then adds one cell per
                    // deal, tagged "root0", "root1" and so on, so that later binds can find each
                    // cell by index.
                    holder.container.removeAllViews();
                    for(int k = 0; k < list.size(); k++){
                        final View root = LayoutInflater.from(context).inflate(R.layout.item_scroll_content, holder.container, false);

                        root.setTag("root" + k);
                        holder.container.addView(root);
                    }
                }

                // register the row's scroll view so it scrolls in sync with the others
                MyHorizontalScrollView scrollView = (MyHorizontalScrollView) v.findViewById(R.id.item_scroll);
                // Only a newly inflated row is registered, and a recycled row keeps its earlier
                // registration.
                addScrollView(scrollView);



                v.setTag(holder);
            }else {
                holder = (ViewHolder) v.getTag();
            }

            holder.titleView.setText(key);

            if( list.size() > 0 ) {
                for(int k = 0; k < list.size(); k++){

                    View root = holder.container.findViewWithTag("root" + k);
                    // A recycled row built for a floor with fewer deals gains the missing cells
                    // here.
                    if (root == null) {
                        root = LayoutInflater.from(context).inflate(R.layout.item_scroll_content, holder.container, false);
                        root.setTag("root" + k);
                        holder.container.addView(root);
                    }
                    root.setVisibility(View.VISIBLE);
                    final View priceView = root.findViewById(R.id.tv_price);
                    final View rateView = root.findViewById(R.id.tv_rate);
                    final View timeView = root.findViewById(R.id.tv_time);

                    DealItem item = list.get(k);
                    ((TextView) root.findViewById(R.id.tv_price)).setTag(item);

                    root.setOnClickListener(itemClickListener);


                    //check for nulls
                    if (item.getRateLabel() == null || item.getRateLabel().equals("")) {
                        rateView.setVisibility(View.GONE);

                    } else {
                        ((TextView) rateView).setText(item.getRateLabel());
                        ((TextView) rateView).setTextColor(item.getRateColor());
                        rateView.setVisibility(View.VISIBLE);
                    }


                    //check for empty price
                    String priceStr = item.getPrice() + item.getPriceUnit();

                    if(priceStr.equals("")) {
                        priceView.setVisibility(View.GONE);
                    } else {
                        ((TextView) priceView).setText(priceStr);
                        priceView.setVisibility(View.VISIBLE);
                    }


                    //check for nulls
                    if (item.getDealYear() == null || item.getDealYear().equals("")) {
                        timeView.setVisibility(View.GONE);
                    } else {
                        ((TextView) timeView).setText(item.getDealYear());
                        timeView.setVisibility(View.VISIBLE);
                    }


                }
            }

            // Hides leftover cells from a longer floor. For example, a row built with 5 cells that
            // now shows 3 deals hides root3 and root4. The loop stops at the first tag it cannot
            // find.
            for (int k = list.size(); holder.container.findViewWithTag("root" + k) != null; k++) {
                holder.container.findViewWithTag("root" + k).setVisibility(View.GONE);
            }

            holder.titleView.setTag(list);

            return v;
        }


        class ViewHolder {
            public TextView titleView;
            public LinearLayout container;
        }


    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        for (final MyHorizontalScrollView scrollView : scrollViews) {
            if (currentScrollView != scrollView) {
                scrollView.smoothScrollTo(l, t);
            }
        }
    }


    @Override
    public void setActiveScrollView(MyHorizontalScrollView scrollView) {
        this.currentScrollView = scrollView;
    }

    @Override
    public MyHorizontalScrollView getActiveScrollView() {
        return currentScrollView;
    }


}

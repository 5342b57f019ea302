/*
 * Shows one new-housing development's units for sale as a paged list, filtered by seat, unit and
 * sale status, with a photo banner and a collapsible filter panel. onCreate wires the views,
 * copies intent extras into the shared queryParams map, then loads page 1. Each filter change
 * (seat popup pick, unit button tap, status toggle) writes into queryParams and calls
 * loadSaleList(1), which cancels the running SaleListLoadTask and starts a new one. The task
 * builds a GET URL from the whole map and hands the response to parseSaleList on the UI thread,
 * which refreshes the header, banner and status labels and replaces or appends adapter rows.
 * currentPage and canLoadMore control paging when the list is scrolled to the bottom.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.ui.house.detail.data.PhotoItem;
import com.lanvavio.android.hk591new.ui.house.detail.data.UnitItem;
import com.lanvavio.android.hk591new.ui.newhouse.album.view.SaleAlbumActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.adapter.BannerPagerAdapter;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.adapter.SaleListAdapter;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.dialog.SeatPopupWindow;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新盘详情 --> 户型在售一览
 * com.lanvavio.android.hk591new.ui.newhouse.detail.view
 */

public class NewHouseDetailSaleListActivity extends BaseAppCompatActivity implements View.OnClickListener {


    private TextView roomTotalText,floorText,statusText,seatText,bannerToggleText,
            availableText,reservedText,soldText,freeSendText,unitAreaText;
    private LinearLayout seatLayout,unitContainer,bannerToggleLayout,
            availableLayout,reservedLayout,soldLayout;
    private RelativeLayout filterPanel;
    private ViewPager bannerPager;
    private RecyclerView saleRecyclerView;
    private SaleListAdapter saleListAdapter;

    //印章
    private ImageView availableCheck,reservedCheck,soldCheck,bannerToggleIcon;

    //户型
    private SeatPopupWindow seatPopup;

    /**
     * currentUnit and roomArea are always shown together in unitAreaText, as "name area";
     * showUnits and unit taps set the name, and parseSaleList sets the area from each response.
     */
    private String roomArea = "", currentUnit = "";

    /**
     * Next page to request on a bottom scroll: parseSaleList sets it to 2 after any page-1 load
     * and adds one after each later page, e.g. 2 after the first load, then 3 once page 2 arrives.
     */
    private int currentPage = 1;
    /**
     * False while a request is in flight so further scroll events can't start another page load;
     * only onPostExecute sets it back to true.
     */
    private boolean canLoadMore = false;

    //查询参数
    private final HashMap<String, String> queryParams = new HashMap<>();

    //经纪人
    private String  agentNum = "",agencyName = "",agencyMobile = "";

    /**
     * Seat entries from the intent's "unit_list" extra; each map carries seat_name, seat_id and
     * its own unit_list, and the same list feeds the seat popup.
     */
    private List<HashMap<String,Object>> seatList;
    /**
     * Every unit TextView built by the last showUnits call, kept so a tap can reset all of them to
     * the unselected style before highlighting one.
     */
    private List<TextView> unitButtons;
    /**
     * The single load task; loadSaleList cancels it before replacing it, so only the newest
     * request's result is parsed.
     */
    private SaleListLoadTask loadTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        }
        // requestWindowFeature has to run before setContentView, because window features can't be
        // requested once content has been added.
        setContentView(R.layout.activity_new_house_detail_sale_list);

        // On API 23+ this replaces the flags set above, so LAYOUT_STABLE is dropped while dark
        // status-bar icons and drawing under the bar are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Views are bound before readIntentExtras, which writes to seatText, seatPopup and
        // statusText; the first load comes last because it needs queryParams filled from the
        // extras.
        initViews();
        readIntentExtras();
        loadSaleList(1);
    }

    private void initViews(){
        // Content draws under the transparent status bar on API 21+, so this placeholder view is
        // sized to the bar's height to push the layout below it.
        View statusBar = findViewById(R.id.status_bar_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBar.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusBar);
        } else {
            statusBar.setVisibility(View.GONE);
        }

        findViewById(R.id.back_image).setOnClickListener(this);

        roomTotalText = findViewById(R.id.room_total_text);
        floorText = findViewById(R.id.floor_text);
        statusText = findViewById(R.id.status_text);
        seatText = findViewById(R.id.seat_text);
        seatLayout = findViewById(R.id.seat_layout);
        seatLayout.setOnClickListener(this);
        // On a seat pick, the label changes only if the name is non-empty; showUnits rebuilds the
        // unit buttons with index 0 highlighted and puts that unit into queryParams, then seat_id
        // is updated and page 1 reloads. If the picked map has no list under "unit_list",
        // showUnits changes nothing, so the previous buttons and 'unit' value stay.
        seatPopup = new SeatPopupWindow(this, new HouseTypeSelectListener<HashMap<String, Object>>() {
            @Override
            public void onSelect(View v, HashMap<String, Object> item, int position) {
                String seatId = JsonUtils.getString(item, "seat_id");
                String seatName = JsonUtils.getString(item, "seat_name");
                if (!TextUtils.isEmpty(seatName)){
                    seatText.setText(seatName);
                }
                showUnits(item,0);
                queryParams.put("seat_id",""+seatId);
                loadSaleList(1);
                if (seatPopup != null && seatPopup.isShowing()){
                    seatPopup.dismiss();
                }
            }
        });
        unitContainer = findViewById(R.id.unit_container);
        unitAreaText = findViewById(R.id.unit_area_text);
        filterPanel = findViewById(R.id.filter_panel);
        bannerPager = findViewById(R.id.banner_pager);
        bannerToggleText = findViewById(R.id.banner_toggle_text);
        bannerToggleIcon = findViewById(R.id.banner_toggle_icon);
        bannerToggleLayout = findViewById(R.id.banner_toggle_layout);
        //标记为1显示 0收起
        bannerToggleLayout.setTag("1");
        bannerToggleLayout.setOnClickListener(this);

        // The three status toggles are bound to the layout ids avail_layout, sold_layout and
        // setting_layout, which onClick switches on.
        availableLayout = findViewById(R.id.avail_layout);
        reservedLayout = findViewById(R.id.sold_layout);
        soldLayout = findViewById(R.id.setting_layout);

        availableCheck = findViewById(R.id.avail_check);
        reservedCheck = findViewById(R.id.sold_check);
        soldCheck = findViewById(R.id.setting_check);

        availableText = findViewById(R.id.avail_text);
        reservedText = findViewById(R.id.sold_text);
        soldText = findViewById(R.id.setting_text);

        // Default status codes stored as view tags; parseSaleList may replace both label and tag
        // from the server's sale_status array, and updateSaleStatusFilter reads these tags, so
        // queries use the server's codes once a response has arrived.
        availableText.setTag("0");
        reservedText.setTag("2");
        soldText.setTag("3");


        //显示
        availableLayout.setTag("1");
        // Layout tag "1" means the status is included in the query and "0" excluded; the check
        // stamp's visibility is kept in step with it.
        reservedLayout.setTag("1");
        soldLayout.setTag("1");
        availableLayout.setOnClickListener(this);
        reservedLayout.setOnClickListener(this);
        soldLayout.setOnClickListener(this);

        //印章显示
        availableCheck.setVisibility(View.VISIBLE);
        reservedCheck.setVisibility(View.VISIBLE);
        soldCheck.setVisibility(View.VISIBLE);

        freeSendText = findViewById(R.id.free_send_text);

        saleRecyclerView = findViewById(R.id.recycler_view);
        saleListAdapter = new SaleListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        saleRecyclerView.setLayoutManager(layoutManager);
        saleRecyclerView.setItemAnimator(new DefaultItemAnimator());
        saleRecyclerView.setAdapter(saleListAdapter);
        // Scrolling by more than 10 px collapses an open filter panel, with the same tag, label
        // and icon changes as the collapse branch of onClick.
        saleRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //滑动超过10隐藏
                if (Math.abs(dy) > 10 && filterPanel.getVisibility() == View.VISIBLE) {
                    filterPanel.setVisibility(View.GONE);
                    bannerToggleLayout.setTag("0");
                    bannerToggleText.setText(getResources().getString(R.string.open));
                    bannerToggleIcon.setImageResource(R.drawable.special_offer_open);
                }

                //是否滑动到底部
                if(Math.abs(dy) > 0 && !recyclerView.canScrollVertically(1) && canLoadMore){
                    canLoadMore = false;
                    loadSaleList(currentPage);
                }
            }
        });
    }

    private void goBack(){
        finish();
    }

    /**
     * 全都取消了返回true,反之false
     * @return
     */
    private boolean isAllStatusCleared(){
        return availableLayout.getTag().equals("0") &&
                reservedLayout.getTag().equals("0") &&
                soldLayout.getTag().equals("0");
    }

    /**
     * Opens the photo album at the tapped index with the whole photo list plus the agent fields;
     * the list cast works for the ArrayList built in parseSaleList. Any exception while building
     * or starting the intent is ignored, and the user stays on this screen.
     */
    private void openAlbum(int position,List<PhotoItem> list){
        try{
            Intent intent = new Intent();
            intent.setClass(this, SaleAlbumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putSerializable("img_list", (Serializable) list);
            //经纪人
            bundle.putString("agent_num",""+agentNum);
            bundle.putString("agency_name",""+agencyName);
            bundle.putString("agency_mobile",agencyMobile);
            intent.putExtras(bundle);
            startActivity(intent);
        }catch (Exception ex){
        }
    }

    /**
     * A new task is built for each request. On API 11+ it runs on the thread pool rather than the
     * serial executor, so it does not wait behind other AsyncTasks in the app.
     */
    private void loadSaleList(int page){
        cancelLoadTask();
        canLoadMore = false;
        loadTask = new SaleListLoadTask(page,queryParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }
    }

    /**
     * 更新 销售状态 请求
     */
    private void updateSaleStatusFilter(){
        //0可售 2预留水位 3不可售
        StringBuffer sale_status = new StringBuffer();
        if (availableLayout.getTag().equals("1")){
            sale_status.append(""+availableText.getTag());
        }
        if (reservedLayout.getTag().equals("1")){
            if (!TextUtils.isEmpty(sale_status)){
                sale_status.append(","+reservedText.getTag());
            }else{
                sale_status.append(""+reservedText.getTag());
            }
        }
        if (soldLayout.getTag().equals("1")){
            if (!TextUtils.isEmpty(sale_status)){
                sale_status.append(","+soldText.getTag());
            }else{
                sale_status.append(""+soldText.getTag());
            }
        }
        queryParams.put("sale_status",""+sale_status.toString());
        loadSaleList(1);
    }

    /**
     * 显示banner
     * @param imgList
     */
    private void showBanner(List<PhotoItem> imgList,int page){
        if (imgList != null && imgList.size() > 0){
            List<View> objects = new ArrayList<>();
            for (int i=0;i<imgList.size();i++){
                PhotoItem item = imgList.get(i);
                if (item != null){
                    int index = i;
                    String src = item.getSrc();
                    View view = LayoutInflater.from(this).inflate(R.layout.fragment_swiper_main_image, null);
                    ImageView mainImage = view.findViewById(R.id.f_swiper_main_image);
                    //加载图片
                    ImageLoader.getInstance().loadUrlWithDefault(src,mainImage);

                    mainImage.setTag(mainImage.getId(),index);
                    //点击打开到相册界面
                    mainImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAlbum(index,imgList);
                        }
                    });
                    objects.add(view);
                }
            }

            BannerPagerAdapter adapter = new BannerPagerAdapter(objects);
            bannerPager.setAdapter(adapter);

            bannerPager.setVisibility(View.VISIBLE);
            bannerToggleLayout.setVisibility(View.VISIBLE);

            // The panel is reopened only on page-1 loads, so a panel collapsed by the user or by
            // scrolling stays closed while later pages are appended.
            if (page <= 1){
                filterPanel.setVisibility(View.VISIBLE);
            }
        }else{
            // With no photos the banner, its toggle and the filter panel are all hidden.
            bannerPager.setVisibility(View.GONE);
            bannerToggleLayout.setVisibility(View.GONE);
            filterPanel.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces the unit buttons with one per UnitItem whose value is non-empty. clickIndex is
     * compared with the index in the full list, skipped entries included, so unitPosition 2
     * selects the third item. If the entry at clickIndex is skipped or missing, nothing is
     * highlighted and 'unit' in queryParams is left as it was.
     */
    private void showUnits(HashMap<String, Object> item,int clickIndex){
        if (item != null && item.containsKey("unit_list")){
            Object unitListObj = item.get("unit_list");
            if (unitListObj != null && unitListObj instanceof List<?>){
                unitContainer.removeAllViews();
                unitButtons = new ArrayList<>();
                // The cast is unchecked; a non-UnitItem element fails only when it is read.
                List<UnitItem> unitInfos = (List<UnitItem>)unitListObj;
                if (unitInfos != null && unitInfos.size() > 0){
                    for (int i=0;i<unitInfos.size();i++){
                        UnitItem unitInfo = unitInfos.get(i);
                        if (unitInfo != null && !TextUtils.isEmpty(unitInfo.getValue())){
                            View view = LayoutInflater.from(this).inflate(R.layout.fragment_sale_unit_item, null);
                            TextView unitText = view.findViewById(R.id.unit_text);
                            unitText.setText(unitInfo.getName());
                            // Only the highlighted entry writes its value into queryParams;
                            // unselected buttons leave it alone.
                            if (clickIndex == i){
                                currentUnit = unitInfo.getName();
                                queryParams.put("unit",""+unitInfo.getValue());
                                unitAreaText.setText(currentUnit + " " + roomArea);
                                unitText.setBackgroundResource(R.drawable.button_round_red);
                                unitText.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.steamGold));
                            }else{
                                unitText.setBackgroundResource(R.drawable.button_round_white);
                                unitText.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.text_black999));
                            }
                            // The listener captures this iteration's unitInfo and unitText, so
                            // each button reports its own unit.
                            unitText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (unitButtons != null && unitButtons.size() > 0){
                                        for(int j=0;j<unitButtons.size();j++){
                                            TextView textView = unitButtons.get(j);
                                            textView.setBackgroundResource(R.drawable.button_round_white);
                                            textView.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.text_black999));
                                        }
                                    }
                                    currentUnit = unitInfo.getName();
                                    unitAreaText.setText(currentUnit + " " + roomArea);
                                    unitText.setBackgroundResource(R.drawable.button_round_red);
                                    unitText.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.steamGold));
                                    // The 'unit' parameter changes on a tap. showUnits
                                    // also writes it for the highlighted clickIndex entry.
                                    queryParams.put("unit",""+unitInfo.getValue());
                                    loadSaleList(1);
                                }
                            });

                            unitButtons.add(unitText);
                            unitContainer.addView(view);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both down and up events, but goBack runs only on the first
        // down event, so holding the key does not finish the activity repeatedly.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                goBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_image:
                goBack();
                break;
            // Shows or hides the filter panel and flips the tag, label and icon to match. The open
            // label is shown when the panel is hidden and the fold-up label when it is shown.
            case R.id.banner_toggle_layout:
                if (bannerToggleLayout.getTag().equals("1")){ //显示则收起
                    filterPanel.setVisibility(View.GONE);

                    bannerToggleLayout.setTag("0");
                    bannerToggleText.setText(getResources().getString(R.string.open));
                    bannerToggleIcon.setImageResource(R.drawable.special_offer_open);
                }else{
                    filterPanel.setVisibility(View.VISIBLE);

                    bannerToggleLayout.setTag("1");
                    bannerToggleText.setText(getResources().getString(R.string.fold_up));
                    bannerToggleIcon.setImageResource(R.drawable.special_offer_collapsed);
                }
                break;
            case R.id.seat_layout:
                seatPopup.show(seatLayout);
                break;
            // Each status case flips its toggle. If that leaves all three off, the tap is
            // reversed, so one status always stays selected. The query is rebuilt and page 1
            // reloaded even then: with only available on, tapping it restores it and reloads with
            // "0".
            case R.id.avail_layout: //可售
                //1 显示 0取消
                if (availableLayout.getTag().equals("1")){
                    availableLayout.setTag("0");
                    availableCheck.setVisibility(View.GONE);
                }else{
                    availableLayout.setTag("1");
                    availableCheck.setVisibility(View.VISIBLE);
                }

                if (isAllStatusCleared()){
                    availableLayout.setTag("1");
                    availableCheck.setVisibility(View.VISIBLE);
                }
                //网络请求
                updateSaleStatusFilter();
                break;
            // Same flip-and-guard pattern as the available case, for the reserved toggle.
            case R.id.sold_layout: //预留水位
                if (reservedLayout.getTag().equals("1")){
                    reservedLayout.setTag("0");
                    reservedCheck.setVisibility(View.GONE);
                }else{
                    reservedLayout.setTag("1");
                    reservedCheck.setVisibility(View.VISIBLE);
                }

                if (isAllStatusCleared()){
                    reservedLayout.setTag("1");
                    reservedCheck.setVisibility(View.VISIBLE);
                }
                //网络请求
                updateSaleStatusFilter();
                break;
            // Same flip-and-guard pattern, for the sold toggle.
            case R.id.setting_layout://不可售
                if (soldLayout.getTag().equals("1")){
                    soldLayout.setTag("0");
                    soldCheck.setVisibility(View.GONE);
                }else{
                    soldLayout.setTag("1");
                    soldCheck.setVisibility(View.VISIBLE);
                }

                if (isAllStatusCleared()){
                    soldLayout.setTag("1");
                    soldCheck.setVisibility(View.VISIBLE);
                }
                //网络请求
                updateSaleStatusFilter();
                break;
        }
    }

    /**
     * An empty result or a status other than "1" changes nothing, leaving the list, header and
     * paging position as they were.
     */
    private void parseSaleList(String result,int page){
        if (!TextUtils.isEmpty(result)){
            //解析
            JSONObject mainObj = JsonUtils.parseJSONObject(result);
            String status = JsonUtils.optString(mainObj,"status");
            if (status.equals("1")){
                JSONObject data = JsonUtils.optJSONObject(mainObj,"data");
                JSONObject unit_info = JsonUtils.optJSONObject(data,"unit_info");

                String room_total = JsonUtils.optString(unit_info,"room_total");
                String room_sale_total = JsonUtils.optString(unit_info,"room_sale_total");
                String max_floor = JsonUtils.optString(unit_info,"max_floor");
                // roomArea is stored before unitAreaText is refreshed, so the header pairs the
                // current unit name with this response's area.
                roomArea =  JsonUtils.optString(unit_info,"room_area");

                // room_total "120" and room_sale_total "80" give "120伙/已售80伙".
                roomTotalText.setText(room_total+"伙/已售"+room_sale_total+"伙");
                floorText.setText(max_floor+"層");
                unitAreaText.setText(currentUnit + " " + roomArea);

                //parse img_all
                List<PhotoItem> imgList = new ArrayList<>();
                JSONArray img_all = JsonUtils.optJSONArray(data,"img_all");
                if (img_all != null && img_all.length() > 0){
                    for(int i=0;i<img_all.length();i++){
                        JSONObject subObj = JsonUtils.optJSONObjectAt(img_all,i);
                        PhotoItem photoItem = new PhotoItem();
                        photoItem.setSrc(JsonUtils.optString(subObj,"src"));
                        photoItem.setThumb(JsonUtils.optString(subObj,"thumb"));
                        photoItem.setNote(JsonUtils.optString(subObj,"note"));
                        imgList.add(photoItem);
                    }
                }
                showBanner(imgList,page);

                //parse sale_status
                JSONArray sale_status = JsonUtils.optJSONArray(data,"sale_status");
                if (sale_status != null && sale_status.length() > 0){
                    for(int i=0;i<sale_status.length();i++){
                        JSONObject subObj = JsonUtils.optJSONObjectAt(sale_status,i);
                        String text = JsonUtils.optString(subObj,"text");
                        String value = JsonUtils.optString(subObj,"value");
                        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(value)) continue;
                        switch (i){
                            case 0:
                                availableText.setText(text);
                                availableText.setTag(""+value);
                                break;
                            case 1:
                                reservedText.setText(text);
                                reservedText.setTag(""+value);
                                break;
                            case 2:
                                soldText.setText(text);
                                soldText.setTag(""+value);
                                break;
                        }
                    }
                }


                //floor
                List<HashMap<String,String>> floors = new ArrayList<>();
                JSONArray floor = JsonUtils.optJSONArray(data,"floor");
                if (floor != null && floor.length() > 0){
                    for (int i=0;i<floor.length();i++){
                        JSONObject subObj = JsonUtils.optJSONObjectAt(floor,i);
                        HashMap<String,String> floorMap = new HashMap<>();
                        floorMap.put("value",JsonUtils.optString(subObj,"value"));
                        floorMap.put("text",JsonUtils.optString(subObj,"text"));
                        floors.add(floorMap);
                    }
                }


                //list
                List<HashMap<String,String>> saleList = new ArrayList<>();
                JSONArray list = JsonUtils.optJSONArray(data,"list");
                if (list != null && list.length() > 0){
                    for(int i=0;i<list.length();i++){
                        JSONObject subObj = JsonUtils.optJSONObjectAt(list,i);
                        HashMap<String,String> saleMap = new HashMap<>();
                        saleMap.put("id",JsonUtils.optString(subObj,"id"));
                        saleMap.put("floor",JsonUtils.optString(subObj,"floor"));
                        saleMap.put("practical_area",JsonUtils.optString(subObj,"practical_area"));
                        saleMap.put("price",JsonUtils.optString(subObj,"price"));
                        saleMap.put("practical_price",JsonUtils.optString(subObj,"practical_price"));
                        saleMap.put("sub_price",JsonUtils.optString(subObj,"sub_price"));
                        saleMap.put("sub_practical_price",JsonUtils.optString(subObj,"sub_practical_price"));
                        saleMap.put("sale_status",JsonUtils.optString(subObj,"sale_status"));

                        saleList.add(saleMap);
                    }
                }

                //展示
                if (page <= 1){
                    currentPage = 2;
                    saleListAdapter.replaceItems(saleList);
                }else{
                    currentPage++;
                    saleListAdapter.appendItems(saleList);
                }
            }
        }
    }

    /**
     * With no extras nothing is set, so queryParams stays empty and requests carry only the page
     * number.
     */
    private void readIntentExtras(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            //解析数据
            String detail_id = JsonUtils.getString(bundle,"detail_id");
            String seat_id = JsonUtils.getString(bundle,"seat_id");
            String unit_value = JsonUtils.getString(bundle,"unit_value");
            String free_send = JsonUtils.getStringOrDefault(bundle,"free_send","0");
            if (TextUtils.isEmpty(free_send)) free_send = "0";
            String sale_status = JsonUtils.getString(bundle,"sale_status");
            String sale_status_value = JsonUtils.getString(bundle,"sale_status_value");
            agentNum = JsonUtils.getString(bundle,"agent_num");
            agencyName = JsonUtils.getString(bundle,"agency_name");
            agencyMobile = JsonUtils.getString(bundle,"agency_mobile");


            int unitPosition = JsonUtils.getInt(bundle,"unit_position");
            int seatPosition = JsonUtils.getInt(bundle,"seat_position");

            // The seat at seat_position is applied only when the list is long enough to hold it.
            // The popup receives the list only in that case, and showUnits highlights
            // unit_position within that seat.
            if (bundle.containsKey("unit_list")){
                seatList = (List<HashMap<String,Object>>) bundle.getSerializable("unit_list");
                if (seatList != null && seatList.size() > seatPosition){
                    HashMap<String,Object> map = seatList.get(seatPosition);
                    String seatName = JsonUtils.getString(map,"seat_name");
                    seatText.setText(seatName);

                    seatPopup.setData(seatList);
                    //显示户型
                    showUnits(map,unitPosition);
                }
            }

            //显示
            statusText.setText(sale_status);
            if (sale_status_value.equals("2")){ //预留水位
                statusText.setBackgroundColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.steamGold));
            }else if (sale_status_value.equals("3")){ //已經售完
                statusText.setBackgroundColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.alloyOrange));
            }else{
                statusText.setBackgroundColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.brightTurquoise));
            }

            String freeSendStr = JsonUtils.getString(bundle,"free_send_text");
            if (!TextUtils.isEmpty(freeSendStr)){
                freeSendText.setText(getResources().getString(R.string.free_send_to) +"("+freeSendStr+")");
            }

            //准备参数
            queryParams.put("nh_id",""+detail_id);
            queryParams.put("seat_id",""+seat_id);
            queryParams.put("unit",""+unit_value);
            queryParams.put("free_send",""+free_send);
            queryParams.put("sale_status","0,2,3");
            queryParams.put("floor","");
        }
    }

    /**
     * Only a RUNNING task is cancelled. With cancel(false) the background request may still
     * finish, but AsyncTask then calls onCancelled instead of onPostExecute, so a superseded
     * response never reaches parseSaleList. canLoadMore stays false until the replacement task
     * completes.
     */
    public void cancelLoadTask(){
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING){
            loadTask.cancel(false);
        }
    }

    /**
     * Keeps the page number and a reference to the activity's queryParams map, which is read when
     * doInBackground runs.
     */
    private class SaleListLoadTask extends AsyncTask<String, String, String> {
        private int page;
        private HashMap<String,String> params;
        public SaleListLoadTask(int pageNo,HashMap<String,String> params){
            super();
            page = pageNo;
            this.params = params;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Adds "&key=value" for each entry with a non-empty key, in HashMap iteration order;
            // this method applies no URL encoding to the values.
            StringBuffer paramsBuffer = new StringBuffer();
            Iterator<Map.Entry<String, String>> entrys = params.entrySet().iterator();
            while (entrys.hasNext()) {
                Map.Entry<String, String> entry = entrys.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key)){
                    paramsBuffer.append("&"+key+"="+value);
                }
            }

            // SALE_LIST_URL is followed directly by "&", so it must already contain a query
            // string. Page 2 with seat_id 5 gives SALE_LIST_URL + "&page=2" + "&seat_id=5" plus
            // the other entries.
            String url = ApiUrls.SALE_LIST_URL +"&page="+ page + paramsBuffer.toString();
            String result = HttpRequestManager.getInstance().get(url);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // canLoadMore is set back to true whether or not parsing succeeded; after a failed or
            // empty response currentPage is unchanged, so the next bottom scroll requests the same
            // page again.
            parseSaleList(result,page);
            canLoadMore = true;
        }
    }

}

/*
 * Shows rent or sale listings as markers on a map, filtered by area, price, purpose and extra
 * conditions, and lists the houses of a tapped cluster in a bottom dialog. Filter and channel
 * changes, and camera idle events with no pending zoom step, call fetchMarkers; its MarkerLoadTask
 * builds a request from the visible bounds, the zoom and buildQueryParams, then redraws the
 * markers according to the grade the server returns. Filter choices are kept as tick lists, "1"
 * for ticked and "" otherwise, which onItemClick and updateTicksSelection rewrite and
 * buildQueryParams reads. Tapping a grade 1 or 2 marker zooms in through cameraAction, while a
 * grade 3 marker opens the list dialog, whose HouseListTask loads pages by collectId and
 * sortOrder. huaweiMap stays null until onMapReady, and the map helpers skip their work until
 * then.
 */
package com.lanvavio.android.hk591new.huawei.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.hk591new.adapter.HouseListAdapter;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.cache.ArticleReadHelper;
import com.lanvavio.android.hk591new.widget2.CustomPriceDialog;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.net.callback.ResponseCallback;
import com.lanvavio.android.hk591new.filter.SearchFilterHelper;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.CoordinateConverter;
import com.lanvavio.android.hk591new.util.MapCoordinateUtil;
import com.lanvavio.android.hk591new.ui.HouseFilterKeywordActivity;
import com.lanvavio.android.hk591new.ui.HouseListActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.view.map.MarkerIconBuilder;
import com.lanvavio.android.hk591new.view.popup.PopupButton;
import com.lanvavio.android.hk591new.view.popup.ViewLocation;
import com.lanvavio.android.hk591new.view.popup.ViewMoreRevision;
import com.lanvavio.android.hk591new.view.popup.ViewPrice;
import com.lanvavio.android.hk591new.view.popup.ViewPriceSale;
import com.lanvavio.android.hk591new.view.popup.ViewPurpose;
import com.lanvavio.android.hk591new.view.popup.base.ViewPopupBase;
import com.lanvavio.android.hk591new.view.popup.callback.FilterCallback;
import com.lanvavio.android.hk591new.view.popup.callback.PopupCallback;
import com.lanvavio.android.hk591new.view.popup.callback.ItemClickCallback;
import com.lanvavio.android.hk591new.widget.PageListView;
import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.UiSettings;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.valtavik.fast.listener.permission.PermissionCallback;
import com.valtavik.fast.utils.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.PermissionUtils;
import com.valtavik.fast.utils.ScreenUtils;
import com.valtavik.fast.utils.ToastUtils;

import com.lanvavio.android.hk591new.util.DensityUtil;
import lib.json.core.parse.util.JsonMapUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the listener for its own map, marker, animation and popup callbacks; the popup
 * buttons, popup views and CustomPriceDialog are given this activity, so choices come back through
 * onItemClick, onPopupShown, onPopupDismissed, onFilterResult and the price-confirm methods.
 */
public class MapRentSaleHouseActivity extends BaseFragmentActivity implements
        OnMapReadyCallback,
        HuaweiMap.OnMarkerClickListener,
        HuaweiMap.OnInfoWindowClickListener,
        AnimationListener,
        ItemClickCallback,
        PopupCallback,
        FilterCallback {

    /**
     * Bottom bar that toggleBottomBar slides out when the house list dialog opens from a marker
     * tap, and slides back in when the dialog is dismissed or closed.
     */
    private LinearLayout el_bottom;

    /**
     * Receives every activity lifecycle call (create, start, resume, pause, stop, destroy, low
     * memory, save state); it stays null if initMap fails, which is why each forward checks it
     * first.
     */
    private MapView mapView;
    /**
     * Set only in onMapReady and cleared in onDestroy; setupMap, moveCamera, placeMarker, the icon
     * swaps, fillVisibleBounds and MarkerLoadTask all skip their map calls while it is null.
     */
    private HuaweiMap huaweiMap;

    /**
     * 定位
     */
    private String locationProvider = LocationManager.GPS_PROVIDER;
    /**
     * Zoom last reported by the camera idle listener, or -1 before the first idle event;
     * fetchMarkers passes it on as the request zoom, and moveToCurrentLocation keeps it instead of
     * 16 once it is known.
     */
    private float zoomLevel = -1;
    /**
     * Monitor taken only by buildQueryParams, which runs on the background threads of
     * MarkerLoadTask and HouseListTask; it keeps two builds from interleaving, while the UI-thread
     * code that writes the filter fields does not take it.
     */
    private Object queryLock = new Object();

    /**
     * 标记
     */
    private List<String> collectIds = new ArrayList<>(); //已点击过的集合id
    /**
     * One map per drawn marker, with keys name, houseCount, lat, lng, id, collect_id, grade,
     * marker and marker_options. onMarkerClick finds a tapped marker by comparing the marker
     * entry, so any code that replaces a Marker on the map must store the new one here.
     */
    private List<Map<String, Object>> markerDataList = new ArrayList<>();
    /**
     * Keys of the form grade_id_name_houseCount_collectId for the markers drawn since the last
     * clear, so a repeated fetch at the same grade does not draw the same marker twice;
     * MarkerLoadTask clears it together with markerDataList.
     */
    private List<String> markerKeys = new ArrayList<>();
    /**
     * Visible map corners under slatFrom, slatTo, slngFrom and slngTo; fillVisibleBounds refreshes
     * it on camera idle, MarkerLoadTask sends it with each request, and initLocation replaces it
     * with an empty map each time it runs.
     */
    private Map<String, Double> visibleBounds;

    /**
     * Grade of the last response that cleared the map; a response with a different grade removes
     * all markers first, while one with the same grade only adds markers not yet drawn.
     */
    private String lastGrade = "";
    /**
     * Pin placed by placeMarker for the device location, a searched place or a chosen area; there
     * is never more than one, because placeMarker removes the previous pin before adding a new
     * one.
     */
    private Marker selectedMarker;
    /**
     * Grade 3 entry whose icon showClusterMarker switched to the selected style; the list dialog's
     * dismiss listener hands it to restoreMarkerIcon to draw it as viewed.
     */
    private Map<String, Object> pendingMarkerData;
    /**
     * House count of the last tapped cluster; showClusterMarker and restoreMarkerIcon both use it
     * for the count text on the redrawn icon.
     */
    private String houseCount = "";
    /**
     * Bottom dialog built once in initHouseListDialog and reused for every tapped cluster; its
     * title, sort label, list and empty and loading views are held in the fields below.
     */
    private Dialog houseListDialog;
    private TextView dialogTitle;
    private LinearLayout listContainer;
    /**
     * Shown in place of the list when the loaded list ends up with no rows.
     */
    private View emptyView;
    /**
     * Shown while the first page loads; HouseListTask hides it when a response arrives.
     */
    private LinearLayout loadingContainer;
    /**
     * Label in the dialog header that opens the sort popup; its bottom edge gives the popup's
     * vertical offset.
     */
    private TextView sortTextView;
    private LinearLayout sortPopupLayout;
    /**
     * Created anew by each showSortPopup call; reloadHouseList dismisses it and sets it to null
     * after a sort choice.
     */
    private PopupWindow sortPopupWindow;

    /**
     * Paged list inside the dialog; HouseListTask appends each page to houseListAdapter, and the
     * scroll listener asks for the next page when the end is reached.
     */
    private PageListView pageListView;
    private BaseListAdapter<House> houseListAdapter;
    /**
     * 筛选按钮
     */
    private PopupButton btn_district;
    /**
     * Only one of the rent and sale price buttons is visible at a time, chosen by channelId; code
     * that targets the price popup either checks which button is visible or tests channelId.
     */
    private PopupButton btn_rentPrice;
    private PopupButton btn_salePrice;
    private PopupButton btn_house_use;
    /**
     * Opens the ViewMoreRevision popup; its text turns orange whenever filterQuery is non-empty
     * and grey otherwise.
     */
    private PopupButton btn_more;

    /**
     * PopupView
     */
    private LinearLayout v_location;
    /**
     * Rent and sale price popups both exist at once; channelId picks the one in use.
     */
    private LinearLayout v_rent_price;
    private LinearLayout v_sale_price;
    private LinearLayout v_property_use;
    /**
     * Re-initialised with the channel each time updateChannelTabs runs, then handed again to
     * btn_more.
     */
    private ViewMoreRevision v_more_filter;

    /**
     * PopupView 值
     */
    // 区域
    private List<String> locationParentTicks;
    /**
     * updateLocationSelection fills this and locationParentTicks from getLocationOptions with
     * option values under keys "p" and "c", not with tick flags.
     */
    private List<List<String>> locationChildTicks;

    // 租金
    private List<String> priceParentTicks; //售价或租金 父
    /**
     * The activity's copy of the price popup's tick flags, one inner list per parent;
     * updateChannelTabs rebuilds it from the current price view, updateTicksSelection edits it,
     * and onPopupShown pushes it back into the view.
     */
    private List<List<String>> priceChildTicks; //售价或租金 子
    private List<String> priceParentTicksBackup;
    private List<List<String>> priceChildTicksBackup;
    /**
     * Value of a price range typed in by the user; when non-empty it wins over the ticked price
     * option in buildQueryParams. onItemClick clears it on every choice, and the custom-price
     * branches set it again.
     */
    private String priceQuery = "";

    // 用途
    private List<String> purposeParentTicks;
    /**
     * Purpose tick flags, laid out like priceChildTicks; updateTicksSelection clears all flags
     * before ticking one, so at most one parent and one child hold "1".
     */
    private List<List<String>> purposeChildTicks;
    /**
     * Name of the purpose parent clicked last; buildQueryParams sends a child choice as shop_kind
     * or parking_type when this is 商舖 or 車位, and as kind otherwise.
     */
    private String purposeName = "";

    /**
     * Address text that onNewIntent geocodes; the Geocoder fallback in handleGeocodeResponse
     * searches for it too. Once set there it always contains 香港.
     */
    private String searchKeyword = "";
    /**
     * True while a bottom bar animation runs; toggleBottomBar ignores every call until an
     * animation end callback clears it.
     */
    protected boolean animating = false;

    /**
     * Reads the channel from the launch extras and stores the channel when the tabs change or a
     * search starts.
     */
    private SearchFilterHelper channelPrefs = null;
    private String channelId = "1";// 1租屋，2售屋
    /**
     * collect_id of the last tapped cluster, sent with every HouseListTask request; a marker
     * without collect_id leaves the previous value in place.
     */
    private String collectId = "";
    /**
     * browse_from from the launch extras, sent with every marker request.
     */
    private String browseFrom = "";
    /**
     * collect_id put into list_url for the detail screen; onMarkerClick sets it only when it opens
     * the dialog.
     */
    private String collectIdForList;
    private Context context;


    /**
     * Full URL of the latest house list request, rebuilt by each HouseListTask.
     */
    private String requestUrl = "";
    private ArticleReadHelper houseDataHolder;
    /**
     * Extra conditions from ViewMoreRevision, appended as given to the end of every query built by
     * buildQueryParams; both channel tabs clear it.
     */
    private String filterQuery = "";

    /**
     * onPopupShown compares this with the popup being shown, so a second tap on the same button
     * closes the popup instead of opening it.
     */
    private int currentPopupState = -1; //当前弹出框 -1：无，1：区域，2：租售金，3：用途，5：多条件
    /**
     * onMarkerClick sets this before it zooms; the camera idle listener reads it and resets it to
     * 0 after every idle event.
     */
    private int cameraAction = 0; // 2：移到13级，3：移到16级，0：监听滑动，调用搜索

    /**
     * 排序
     */
    private String sortCodeDefault = "42";
    private String sortCodeFirst = "11";
    private String sortCodeSecond = "21";
    private String sortCodeThird = "22";
    private String sortCodeFourth = "12";
    /**
     * Current sort code, sent as the o parameter; a new cluster tap resets it to sortCodeDefault,
     * and the rows of the sort popup set it to one of the four other codes.
     */
    private String sortOrder = "42";

    /**
     * Progress dialog shown while a keyword is geocoded; handleGeocodeResponse closes it in its
     * finally block whatever the outcome.
     */
    private ProgressDialog loadingDialog;
    /**
     * Custom price dialog; onPriceConfirm shows it for the price view of the current channel.
     */
    private CustomPriceDialog filterHelper;


    private ImageButton backButton;
    /**
     * Opens HouseListActivity with the current channel and finishes this activity.
     */
    private ImageButton listButton;
    private ImageButton searchButton;
    private Button locateButton;
    private RadioButton rentTab;
    private RadioButton saleTab;

    /**
     * Order matters: the layout is set before initMap, initViews and initPopupViews look up views;
     * initPopupViews creates the tick lists before initLocation may click the sale tab, which
     * fetches markers and so reads them; initHouseListDialog runs last, as nothing earlier uses
     * the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;

        try {
            // Failures of map setup and layout inflation are swallowed here; mapView may then stay
            // null, which the lifecycle forwards allow for.
            MapsInitializer.initialize(this);
        } catch (Exception e) { }
        try {
            setContentView(2131492985);
        } catch (Exception e) {}
        filterHelper = new CustomPriceDialog(this);
        filterHelper.setHighlighted(false);
        filterHelper.setup(this, this);
        // The map arrives later through onMapReady, so the initLocation call below finds huaweiMap
        // null and only reads the channel and resets the bounds.
        initMap(savedInstanceState);
        initViews();
        requestLocationPermission();
        initPopupViews();
        initLocation();
        initHouseListDialog();
        // Logs one visit under the rent or sale category; initLocation has already run, so a
        // launch into selling is counted as sale.
        logPageEvent("进入的次数");
    }

    /**
     * Receives the conditions chosen in ViewMoreRevision. A null result only closes the popup; any
     * other value, even an empty one, replaces filterQuery and refetches with changeNow so the old
     * markers go. A value made only of spaces colours the button grey and adds nothing, since
     * buildQueryParams strips spaces.
     */
    @Override
    public void onFilterResult(String filterStr) {
        if (filterStr != null) {
            filterQuery = filterStr;
            fetchMarkers(zoomLevel, true);

            if (filterStr.trim().length() > 0) {
                btn_more.setTextColor(Color.parseColor("#ff6600"));
            } else {
                btn_more.setTextColor(Color.parseColor("#282828"));
            }
        }
        btn_more.dismissPopup();
    }

    /**
     * Handles a choice in the area, price or purpose popup: sets the button label, closes the
     * popup when the choice is final, rewrites the ticks through updateTicksSelection, then
     * refetches or moves the map. Clicks in the 2131297935 list index parent entries; clicks in
     * the 2131297926 list index the children of the parent selected in getParentAdapter.
     */
    @Override
    public void onItemClick(LinearLayout popupView, AdapterView<?> parent, View contentView, int position, long id) {
        if (popupView == null) {
            return;
        }
        // Every choice in any popup drops a typed price, so buildQueryParams falls back to the
        // ticked price option; the custom-price branch below sets it again.
        priceQuery = "";
        if (popupView instanceof ViewLocation) { //区域
            // Clicks coming from the 2131297920 list change nothing here.
            if (parent.getId() != 2131297920) {
                if (parent.getId() == 2131297935) {
                    // In the area parent list only the first entry acts; other parents leave the
                    // popup open so a child can be picked.
                    if (position == 0) {
                        // No fetchMarkers follows an area choice: updateLocationSelection moves
                        // the camera, and the idle event that ends the move fetches markers for
                        // the new view; if nothing is moved, nothing is fetched.
                        btn_district.setText("不限");

                        btn_district.dismissPopup(); //关闭

                        //更新tick
                        updateTicksSelection(popupView, parent, contentView, position, id);
                        //移动地图到所选区域
                        updateLocationSelection();
                    }
                } else if (parent.getId() == 2131297926) {
                    // The label first shows the child name; for the child at position 0 it is
                    // replaced by the parent name below, e.g. parent A with child 0 labels the
                    // button A.
                    List<String> parentList = ((ViewLocation) popupView).getParentList();
                    List<List<String>> childList = ((ViewLocation) popupView).getChildList();
                    //当前父项位置
                    int currentParentIndex = ((ViewLocation) popupView).getParentAdapter().getSelectedPosition();
                    btn_district.setText(childList.get(currentParentIndex).get(position));

                    btn_district.dismissPopup(); //关闭

                    //更新tick
                    updateTicksSelection(popupView, parent, contentView, position, id);
                    //移动地图到所选区域
                    updateLocationSelection();

                    //次动作 若是不限
                    if (position == 0) {
                        btn_district.setText(parentList.get(currentParentIndex));
                    }
                }
            }
        } else if (popupView instanceof ViewPrice || popupView instanceof ViewPriceSale) { //售价或租金
            if (parent == null && contentView == null && position == -1 && id == -1) { //点击最下面自定义输入框
                ((ViewPopupBase) ((channelId.equals("1")) ? v_rent_price : v_sale_price)).clearTicks();
                // Label examples for renting: min 5000 and max 8000 give 5000-8000元, only min 5000
                // gives 5000元以上, only max 8000 gives 8000元以下; with neither, showStr stays empty
                // and the button falls back to 租金. The sale branch builds the same forms with 萬元.
                String minPriceStr = "";
                String maxPriceStr = "";
                String showStr = "";
                if (popupView instanceof ViewPrice) {
                    priceQuery = ((ViewPrice) ((channelId.equals("1")) ? v_rent_price : v_sale_price)).getQueryPrice();
                    minPriceStr = ((ViewPrice) ((channelId.equals("1")) ? v_rent_price : v_sale_price)).getMinprice();
                    maxPriceStr = ((ViewPrice) ((channelId.equals("1")) ? v_rent_price : v_sale_price)).getMaxprice();
                    if (minPriceStr != null && !minPriceStr.equals("") && maxPriceStr != null && !maxPriceStr.equals("")) { //都有
                        showStr = minPriceStr + "-" + maxPriceStr + "元";
                    } else if (minPriceStr != null && !minPriceStr.equals("")) { //有最小值
                        showStr = minPriceStr + "元以上";
                    } else if (maxPriceStr != null && !maxPriceStr.equals("")) { //有最大值
                        showStr = maxPriceStr + "元以下";
                    }
                } else {
                    priceQuery = ((ViewPriceSale) ((channelId.equals("1")) ? v_rent_price : v_sale_price)).getQueryPrice();
                    minPriceStr = ((ViewPriceSale) ((channelId.equals("1")) ? v_rent_price : v_sale_price)).getMinprice();
                    maxPriceStr = ((ViewPriceSale) ((channelId.equals("1")) ? v_rent_price : v_sale_price)).getMaxprice();
                    if (minPriceStr != null && !minPriceStr.equals("") && maxPriceStr != null && !maxPriceStr.equals("")) { //都有
                        showStr = minPriceStr + "-" + maxPriceStr + "萬元";
                    } else if (minPriceStr != null && !minPriceStr.equals("")) { //有最小值
                        showStr = minPriceStr + "萬元以上";
                    } else if (maxPriceStr != null && !maxPriceStr.equals("")) { //有最大值
                        showStr = maxPriceStr + "萬元以下";
                    }
                }
                if (showStr.trim().equals("")) {
                    (channelId.equals("1") ? btn_rentPrice : btn_salePrice).setText("租金");
                } else {
                    (channelId.equals("1") ? btn_rentPrice : btn_salePrice).setText(showStr);
                }

                (channelId.equals("1") ? btn_rentPrice : btn_salePrice).dismissPopup(); //关闭

                //重取地图
                fetchMarkers(zoomLevel, true);
            } else {
                // A ticked price option: the label is the selected parent's text, while
                // updateTicksSelection records the tick only when that parent has no children.
                List<String> parentList = ((ViewPopupBase) popupView).getParentList();
                //当前父项位置
                int currentParentIndex = ((ViewPopupBase) popupView).getParentAdapter().getSelectedPosition();
                if (channelId.equals("1")) {
                    btn_rentPrice.setText(parentList.get(currentParentIndex));
                } else {
                    btn_salePrice.setText(parentList.get(currentParentIndex));
                }
                if (channelId.equals("1")) {
                    btn_rentPrice.dismissPopup(); //关闭
                } else {
                    btn_salePrice.dismissPopup(); //关闭
                }

                //更新tick
                updateTicksSelection(popupView, parent, contentView, position, id);

                //重取地图
                fetchMarkers(zoomLevel, true);
            }
        } else if (popupView instanceof ViewPurpose) { //用途
            // Purpose choice. A parent with children keeps the popup open for a child click; a
            // parent without children or a child is final and refetches.
            List<String> parentList = ((ViewPurpose) (popupView)).getParentList();
            List<List<String>> childList = ((ViewPurpose) (popupView)).getChildList();
            //当前父项位置
            int currentParentIndex = ((ViewPurpose) (popupView)).getParentAdapter().getSelectedPosition();

            if (parent.getId() == 2131297935) {
                //点击的不是有子集的  才关闭
                purposeName = parentList.get(position);
                List<String> nowChildList = childList.get(position); //点击的是哪个父项
                // Only a parent without children is a final choice here: label, ticks and refetch.
                if (nowChildList.size() <= 0) {
                    btn_house_use.setText(parentList.get(position));

                    btn_house_use.dismissPopup(); //关闭

                    //更新tick
                    updateTicksSelection(popupView, parent, contentView, position, id);
                    //重取地图
                    fetchMarkers(zoomLevel, true);
                }
            } else if (parent.getId() == 2131297926) {
                // The child label is replaced by the parent name below when the first child is
                // chosen, as in the area popup.
                btn_house_use.setText(childList.get(currentParentIndex).get(position));

                btn_house_use.dismissPopup(); //关闭

                //更新tick
                updateTicksSelection(popupView, parent, contentView, position, id);
                //商舖、車位的子项另作参数，其余清空
                if (!purposeName.trim().equals("商舖") && !purposeName.trim().equals("車位")) {
                    purposeName = "";
                }
                //重取地图
                fetchMarkers(zoomLevel, true);
                //次动作 若是不限
                if (position == 0) {
                    btn_house_use.setText(parentList.get(currentParentIndex));
                }
            }
        }
    }

    /**
     * Recolours every filter button after a popup closes: a button still showing its default label
     * (區域, 租金 or 售價, 用途) turns grey #282828, any other label orange #ff6600, and the more button
     * follows whether filterQuery is empty. Resetting currentPopupState to -1 lets the next tap on
     * any button open its popup.
     */
    @Override
    public void onPopupDismissed(LinearLayout popupView) {
        if (btn_district != null) {
            if (btn_district.getText().equals("區域")) {
                btn_district.setTextColor(Color.parseColor("#282828"));
            } else {
                btn_district.setTextColor(Color.parseColor("#ff6600"));
            }
        }

        if (btn_rentPrice != null) {
            if (btn_rentPrice.getText().equals("租金") || btn_rentPrice.getText().equals("售價")) {
                btn_rentPrice.setTextColor(Color.parseColor("#282828"));
            } else {
                btn_rentPrice.setTextColor(Color.parseColor("#ff6600"));
            }
        }
        if (btn_salePrice != null) {
            if (btn_salePrice.getText().equals("租金") || btn_salePrice.getText().equals("售價")) {
                btn_salePrice.setTextColor(Color.parseColor("#282828"));
            } else {
                btn_salePrice.setTextColor(Color.parseColor("#ff6600"));
            }
        }
        if (btn_house_use != null) {
            if (btn_house_use.getText().equals("用途")) {
                btn_house_use.setTextColor(Color.parseColor("#282828"));
            } else {
                btn_house_use.setTextColor(Color.parseColor("#ff6600"));
            }
        }
        if (TextUtils.isEmpty(filterQuery)) {
            btn_more.setTextColor(Color.parseColor("#282828"));
        } else {
            btn_more.setTextColor(Color.parseColor("#ff6600"));
        }
        currentPopupState = -1;
    }

    /**
     * Works as a toggle keyed on currentPopupState: if the popup is already the current one the
     * tap closes it; otherwise the button turns orange, the stored ticks are loaded into the view
     * and the popup opens, through updateFilterState for area and price, which also closes the
     * others.
     */
    @Override
    public void onPopupShown(LinearLayout popupView) {
        if (popupView instanceof ViewLocation) { //区域
            if (currentPopupState == 1) {
                btn_district.dismissPopup();
            } else {
                btn_district.setTextColor(Color.parseColor("#ff6600"));

                // Area ticks live in the view itself, so they are read from it and written back
                // before its adapters refresh.
                List<String> parentTicks = ((ViewLocation) v_location).getParentTicks();
                List<List<String>> childTicks = ((ViewLocation) v_location).getChildTicks();

                if (childTicks != null && childTicks.size() > 0) {
                    ((ViewLocation) v_location).setChildTicks(childTicks);
                    ((ViewLocation) v_location).refreshChildAdapter();
                }
                if (parentTicks != null && parentTicks.size() > 0) {
                    ((ViewLocation) v_location).setParentTicks(parentTicks);
                    ((ViewLocation) v_location).refreshParentAdapter();
                }
                updateFilterState(1);
            }
        } else if (popupView instanceof ViewPrice || popupView instanceof ViewPriceSale) { //售价或租金
            if (currentPopupState == 2) {
                if (btn_rentPrice.getVisibility() == View.VISIBLE) {
                    btn_rentPrice.dismissPopup();
                } else if (btn_salePrice.getVisibility() == View.VISIBLE) {
                    btn_salePrice.dismissPopup();
                }
            } else {
                if (btn_rentPrice.getVisibility() == View.VISIBLE) {
                    btn_rentPrice.setTextColor(Color.parseColor("#ff6600"));
                } else if (btn_salePrice.getVisibility() == View.VISIBLE) {
                    btn_salePrice.setTextColor(Color.parseColor("#ff6600"));
                }

                // Price ticks are kept by the activity; pushing them into the current channel's
                // view shows the last choice, including after updateChannelTabs rebuilt them for a
                // channel switch.
                if (priceChildTicks != null && priceChildTicks.size() > 0) {
                    ((ViewPopupBase) ((channelId.equals("1")) ? v_rent_price : v_sale_price)).setChildTicks(priceChildTicks);
                    ((ViewPopupBase) ((channelId.equals("1")) ? v_rent_price : v_sale_price)).notifyChildAdapter();
                }
                if (priceParentTicks != null && priceParentTicks.size() > 0) {
                    ((ViewPopupBase) ((channelId.equals("1")) ? v_rent_price : v_sale_price)).setParentTicks(priceParentTicks);
                    ((ViewPopupBase) ((channelId.equals("1")) ? v_rent_price : v_sale_price)).notifyParentAdapter();
                }

                updateFilterState(2);
            }
        } else if (popupView instanceof ViewPurpose) { //用途
            if (currentPopupState == 3) {
                btn_house_use.dismissPopup();
            } else {
                btn_house_use.setTextColor(Color.parseColor("#ff6600"));

                // Purpose ticks are likewise the activity's copies, pushed into the view before it
                // opens.
                if (purposeChildTicks != null && purposeChildTicks.size() > 0) {
                    ((ViewPurpose) v_property_use).setChildTicks(purposeChildTicks);
                    ((ViewPurpose) v_property_use).refreshChildAdapter();
                }
                if (purposeParentTicks != null && purposeParentTicks.size() > 0) {
                    ((ViewPurpose) v_property_use).setParentTicks(purposeParentTicks);
                    ((ViewPurpose) v_property_use).refreshParentAdapter();
                }
                currentPopupState = 3;


                btn_house_use.showPopup();
                btn_house_use.applyDisabledStyle();
            }
        } else if (popupView instanceof ViewMoreRevision) {
            if (currentPopupState == 5) {
                btn_more.dismissPopup();
            } else {
                // Recorded before showPopup, so a second tap sees this popup as current and closes
                // it.
                currentPopupState = 5;


                btn_more.showPopup();
                btn_more.applyDisabledStyle();


                btn_more.setTextColor(Color.parseColor("#ff6600"));
            }
        }
    }

    /**
     * The MapView gets each activity lifecycle callback passed on while mapView exists.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // setupMap acts only once onMapReady has set huaweiMap, so its zoom controls and info
        // window adapter apply from the first resume after the map is ready.
        setupMap();
    }

    /**
     * Applies the zoom controls and gestures, the blank info window adapter and the marker, info
     * window and camera idle listeners; repeated calls replace the listeners with equal ones.
     */
    private void setupMap() {
        if (huaweiMap != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                // 有定位权限时关闭我的位置图层
                huaweiMap.setMyLocationEnabled(false);
            }

            // Enable zoom button
            final UiSettings uiSettings = huaweiMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(true);

            // Enable zoom gesture
            uiSettings.setZoomGesturesEnabled(true);

            // Set the info window callback
            huaweiMap.setInfoWindowAdapter(new MapInfoWindowAdapter());

            // Set marker click listener
            huaweiMap.setOnMarkerClickListener(this);
            huaweiMap.setOnInfoWindowClickListener(this);
            // Camera idle is where panning and zooming lead to a fetch: with cameraAction 2 or 3,
            // set by a marker tap, it issues the zoom to 13 or 16 again instead of fetching;
            // otherwise it stores the visible bounds and fetches with changeNow false, so markers
            // are only cleared when the returned grade changes. onMapReady installs the same
            // listener.
            huaweiMap.setOnCameraIdleListener(new HuaweiMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    CameraPosition cameraPosition = huaweiMap.getCameraPosition();
                    // zoomLevel is updated before the branch, so later filter fetches use the zoom
                    // the map now shows.
                    zoomLevel = cameraPosition.zoom;
                    if (cameraAction == 2) {
                        moveCamera(cameraPosition.target.latitude, cameraPosition.target.longitude, 13, false);
                    } else if (cameraAction == 3) {
                        moveCamera(cameraPosition.target.latitude, cameraPosition.target.longitude, 16, false);
                    } else {
                        fillVisibleBounds(visibleBounds);
                        //按当前可视范围重查地图
                        fetchMarkers(cameraPosition.zoom, false);
                    }
                    // Reset after either branch, so after a zoom step is issued again the
                    // following idle event fetches markers normally.
                    cameraAction = 0;
                }
            });
        }
    }

    /**
     * 地图标记点击
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        //网络链接状态
        if (!NetworkUtils.isConnected()) {
            // Offline, the tap shows the no-network toast and returns false, leaving the event to
            // the map's default handling; online, every tap is consumed by returning true, even
            // when no entry matches.
            ToastUtils.show(context.getResources().getString(2131755783));
            return false;
        }

        // The entry is looked up by Marker equality while holding the list's monitor, the same one
        // MarkerLoadTask holds while redrawing. Grade 1 and 2 markers zoom in to 13 and 16 and the
        // camera idle listener then fetches finer markers; grade 3 opens the house list for that
        // cluster.
        if (markerDataList != null) {
            synchronized (markerDataList) {
                if (markerDataList == null) {
                    return true;
                }
                for (int i = 0; i < markerDataList.size(); i++) {
                    Map<String, Object> markerDataMap = markerDataList.get(i);
                    Marker mapMarker = (markerDataMap.containsKey("marker")) ? (Marker) markerDataMap.get("marker") : null;
                    if (mapMarker != null && mapMarker.equals(marker)) {
                        String markerGrade = (markerDataMap.containsKey("grade")) ? (String) markerDataMap.get("grade") : "";
                        // grade is stored as the text of the response's grade field, so an entry
                        // drawn from a grade 2 response holds "2".
                        if (markerGrade.equals("1")) {
                            cameraAction = 2;
                            moveCamera(marker.getPosition().latitude, marker.getPosition().longitude, 13, false);
                        } else if (markerGrade.equals("2")) {
                            cameraAction = 3;
                            moveCamera(marker.getPosition().latitude, marker.getPosition().longitude, 16, false);
                        } else if (markerGrade.equals("3") && markerDataList != null) {
                            // A newly tapped cluster always starts at page 0, the first page,
                            // with the default sort; as in reloadHouseList, the next scroll asks
                            // for page 2.
                            pageNumber = 1;
                            // A new cluster also returns to the default sort; totalRecords keeps
                            // its old value until the new response sets it.
                            sortOrder = sortCodeDefault;
                            String markerName = (markerDataMap.containsKey("name")) ? (String) markerDataMap.get("name") : "";
                            String markerHouseCount = (markerDataMap.containsKey("houseCount")) ? (String) markerDataMap.get("houseCount") : "0";
                            // Title example: name A and count 12 give "A  12間".
                            dialogTitle.setText(markerName + "  " + markerHouseCount + "間");

                            if (houseListDialog != null) {
                                // Closes the dialog if it is still open, which runs its dismiss
                                // listener and so restores the icon of the cluster selected
                                // before.
                                houseListDialog.cancel();
                            }

                            if (houseListAdapter != null) {
                                // Rows of the previous cluster are removed before the first page
                                // of the new one arrives.
                                houseListAdapter.clearItems();
                            }

                            // Nothing is shown or fetched while the activity is finishing.
                            if (!isFinishing()) {
                                if (houseListDialog != null && !houseListDialog.isShowing()) {
                                    // collectIdForList changes only when the dialog is opened
                                    // here; a marker without collect_id keeps the current
                                    // collectId.
                                    collectIdForList = markerDataMap.containsKey("collect_id") ? (String) markerDataMap.get("collect_id") : collectId;
                                    houseListDialog.show();
                                    toggleBottomBar(false);
                                }

                                collectId = (markerDataMap.containsKey("collect_id")) ? (String) markerDataMap.get("collect_id") : collectId;
                                houseCount = (markerDataMap.containsKey("houseCount")) ? (String) markerDataMap.get("houseCount") : houseCount;
                                // Recorded so MarkerLoadTask draws this cluster with the viewed
                                // background from now on.
                                if (!collectIds.contains(collectId)) {
                                    collectIds.add(collectId);
                                }
                                // HouseListTask reads collectId and sortOrder when it runs, so
                                // both are set before execute.
                                new HouseListTask(0).execute();
                                // Replaces the Marker stored in markerDataMap, so the loop must
                                // not go on comparing after this; setting i to the size below ends
                                // it.
                                showClusterMarker(markerDataMap);
                            }
                        }

                        //找到对应的标记后跳出循环
                        i = markerDataList.size();
                    }
                }
            }
        }

        return true;
    }


    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * The MapView is paused before the activity's own onPause, the reverse of onResume, where
     * super runs first.
     */
    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    /**
     * Handles a relaunch carrying filterKeyword or channelId. A keyword is geocoded through the
     * web geocoding service and the map moves to the first hit; a different channelId switches the
     * tabs and refetches. Any exception, including a failed URL encoding, is swallowed and leaves
     * the current state.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the new extras instead of the launch ones.
        setIntent(intent);
        if (intent != null) {
            try {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String filterKeyword = (bundle.containsKey("filterKeyword")) ? bundle.getString("filterKeyword") : "";
                    if (!filterKeyword.equals("")) {
                        searchKeyword = filterKeyword;

                        //未含香港时加上前缀
                        if (!filterKeyword.contains("香港")) {
                            // Example: 旺角 becomes "香港 旺角", which is then UTF-8 URL-encoded into
                            // the address parameter.
                            searchKeyword = "香港 " + searchKeyword;
                        }

                        // A progress dialog from an earlier search is closed first, so only one
                        // shows; the new one can be cancelled by the user.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        loadingDialog = ProgressDialog.show(context, "", "正在進行地圖搜索", true);
                        loadingDialog.setCancelable(true);
                        String mReqUrl = "http://maps.googleapis.com/maps/api/geocode/json?address="
                                + URLEncoder.encode(searchKeyword, "utf-8") + "&sensor=true";
                        // handleGeocodeResponse parses the reply, moves the pin and camera and
                        // closes the progress dialog in every case.
                        HttpRequestManager.getInstance().get(mReqUrl, new ResponseCallback() {

                            @Override
                            public void onResponse(String response) {
                                handleGeocodeResponse(response);
                            }
                        });
                    }

                    // A missing channelId keeps the current channel, and an equal one changes
                    // nothing, so a relaunch on the same channel keeps its markers and filters.
                    String newChannelId = (bundle.containsKey("channelId")) ? bundle.getString("channelId") : channelId;
                    if (!newChannelId.equals(channelId)) {
                        channelId = newChannelId;
                        //标示
                        updateChannelTabs();
                        //重获地图
                        fetchMarkers(zoomLevel, true);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    //移动地图
    private void moveCamera(double latitude, double longitude, float zoom, boolean fromMyLocation) {
        // Coordinates from the device location go through MapCoordinateUtil.toMapLatLng; all others
        // are used as given. The position jumps at once and the zoom animates. Nothing happens
        // before the map is ready.
        CameraUpdate locationUpdate = CameraUpdateFactory.newLatLng(
                fromMyLocation ? MapCoordinateUtil.toMapLatLng(new LatLng(latitude, longitude)) : new LatLng(latitude, longitude));
        CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(zoom);
        if (huaweiMap != null) {
            huaweiMap.moveCamera(locationUpdate);
            huaweiMap.animateCamera(zoomUpdate);
        }
    }

    /**
     * Returns an empty View for every info window, so any window that opens is blank;
     * onInfoWindowClick hides a window when it is clicked.
     */
    private class MapInfoWindowAdapter implements HuaweiMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker marker) {
            return new View(context);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    /**
     * 地图生命周期函数
     */
    @Override
    protected void onDestroy() {
        // The map is cleared and dropped before MapView.onDestroy; map helpers called after this
        // see null and do nothing.
        super.onDestroy();
        if (huaweiMap != null) {
            huaweiMap.clear();
            huaweiMap = null;
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (loadingDialog != null) {
            loadingDialog = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Hides whichever info window was clicked.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.hideInfoWindow();
    }

    /**
     * Only registers the callback; the permission is requested by the locate button's
     * requestPermission call. Granting moves the map to the device location, never-ask-again
     * offers the system settings page for this app, and a plain denial does nothing.
     */
    private void requestLocationPermission() {
        setPermissionCallback(new PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                moveToCurrentLocation();
            }

            @Override
            public void onNeverAskAgain(int requestCode, String... permission) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("地圖定位功能需要“位置”的權限，您可以在設置中啟用該權限，是否前往應用程式設定頁面？");
                builder.setPositiveButton("前往設置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        // A package: URI with this app's package name opens the settings page of
                        // this app.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }

                });
                builder.create().show();
            }

            @Override
            public void onDenied(int requestCode, String... permission) {
            }
        });

    }

    /**
     * Calls made while an animation is running are ignored; onAnimationEnd clears animating.
     * Showing sets visibility before the animation starts; hiding sets it when the animation
     * ends.
     */
    private synchronized void toggleBottomBar(boolean show) {
        // Only a real change animates: showing starts only from GONE and hiding only from VISIBLE,
        // so repeated calls in the same direction do nothing.
        if (el_bottom != null && !animating) {
            if (show) {
                if (el_bottom.getVisibility() == View.GONE) {
                    Animation bottomBarIn = AnimationUtils.loadAnimation(context, 2130772011);
                    // The activity itself is the listener here, and its onAnimationEnd clears
                    // animating; the hide path below uses its own listener, which also sets GONE
                    // when the slide-out ends.
                    bottomBarIn.setAnimationListener(this);
                    el_bottom.setVisibility(View.VISIBLE);
                    el_bottom.startAnimation(bottomBarIn);
                    animating = true;
                }
            } else if (el_bottom.getVisibility() == View.VISIBLE) {
                Animation bottomBarOut = AnimationUtils.loadAnimation(context, 2130772010);
                bottomBarOut.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        el_bottom.setVisibility(View.GONE);
                        animating = false;
                    }
                });
                el_bottom.startAnimation(bottomBarOut);
                animating = true;
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Opens the popup for the given state, closes the others and records the state; -1 closes them
     * all. For state 2 only the price button that is visible is opened. An unlisted value such as
     * 4 changes no popup but is still stored.
     */
    private void updateFilterState(int filterState) {
        switch (filterState) {
            case -1: //全部关闭
                btn_district.dismissPopup();
                btn_rentPrice.dismissPopup();
                btn_salePrice.dismissPopup();
                btn_house_use.dismissPopup();
                btn_more.dismissPopup();

                break;
            case 1: //区域
                if (btn_rentPrice.getVisibility() == View.VISIBLE) {
                    btn_rentPrice.dismissPopup();
                } else if (btn_salePrice.getVisibility() == View.VISIBLE) {
                    btn_salePrice.dismissPopup();
                }

                btn_house_use.dismissPopup();

                btn_more.dismissPopup();


                btn_district.showPopup();
                btn_district.applyDisabledStyle();

                btn_district.setTextColor(Color.parseColor("#ff6600"));

                break;
            case 2: //售价或租金
                btn_district.dismissPopup();

                btn_house_use.dismissPopup();

                btn_more.dismissPopup();

                if (btn_rentPrice.getVisibility() == View.VISIBLE) {
                    btn_rentPrice.showPopup();
                    btn_rentPrice.applyDisabledStyle();
                    btn_rentPrice.setTextColor(Color.parseColor("#ff6600"));
                } else if (btn_salePrice.getVisibility() == View.VISIBLE) {
                    btn_salePrice.showPopup();
                    btn_salePrice.applyDisabledStyle();
                    btn_salePrice.setTextColor(Color.parseColor("#ff6600"));
                }

                break;
            case 3: //用途
                btn_district.dismissPopup();

                if (btn_rentPrice.getVisibility() == View.VISIBLE) {
                    btn_rentPrice.dismissPopup();
                } else if (btn_salePrice.getVisibility() == View.VISIBLE) {
                    btn_salePrice.dismissPopup();
                }

                btn_more.dismissPopup();

                btn_house_use.showPopup();
                btn_house_use.applyDisabledStyle();


                btn_house_use.setTextColor(Color.parseColor("#ff6600"));

                break;
            case 5: //多条件

                btn_district.dismissPopup();

                if (btn_rentPrice.getVisibility() == View.VISIBLE) {
                    btn_rentPrice.dismissPopup();
                } else if (btn_salePrice.getVisibility() == View.VISIBLE) {
                    btn_salePrice.dismissPopup();
                }
                btn_house_use.dismissPopup();

                btn_more.showPopup();
                btn_more.applyDisabledStyle();

                btn_more.setTextColor(Color.parseColor("#ff6600"));
                break;
        }
        currentPopupState = filterState;
    }

    /**
     * Asks LocationManager for the best enabled provider under coarse, low-power, free criteria
     * that also require speed; the result may be null, in which case getLastKnownLocation throws
     * and both callers catch it.
     */
    private String findBestProvider(LocationManager locationManager) {
        Criteria criteria = new Criteria();
        //定位精确度
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        //是否需要高度信息
        criteria.setAltitudeRequired(false);
        //是否需要方向信息
        criteria.setBearingRequired(false);
        //设置定位的耗电量
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        //设置收费信息
        criteria.setCostAllowed(false);
        //是否需要速度信息
        criteria.setSpeedRequired(true);
        //获取最佳定位提供者
        String provider = locationManager.getBestProvider(criteria, true);
        return provider;
    }

    /**
     * 初始化 data
     */
    private void initLocation() {
        // Runs twice: from onCreate, when huaweiMap is still null so the pin and camera calls do
        // nothing, and from onMapReady, where they take effect. Each run reads the channel again
        // and resets visibleBounds.
        channelPrefs = new SearchFilterHelper(this);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                browseFrom = JsonUtils.getString(bundle, "browse_from");

                // The channel comes from the extras through SearchFilterHelper, with the current value
                // as fallback.
                channelId = channelPrefs.resolveChannel(bundle, channelId);

                // Clicking the sale tab runs its listener: filterQuery is cleared, the channel
                // switches, markers are fetched and the tabs updated. In the onCreate run
                // visibleBounds is still null at this point, so that fetch sends no bounds.
                if (channelId.equals("2")) {
                    if (saleTab != null) {
                        saleTab.performClick();
                    }
                }
            }
        }

        // A fresh map on each run; its keys stay missing until the next camera idle fills them,
        // and MarkerLoadTask sends 0 for missing keys.
        visibleBounds = new HashMap<String, Double>();
        Location location = null;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationProvider = findBestProvider(locationManager);

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                // Tried only with location permission, or on Android versions before 6.0, where
                // permissions are granted at install.
                location = locationManager.getLastKnownLocation(locationProvider);
                if (location == null) {
                    // 改用第一个provider取位置
                    List<String> providers = locationManager.getAllProviders();
                    for (int i = 0; i < providers.size(); i++) {
                        if (location == null) {
                            locationProvider = providers.get(i);
                            location = locationManager.getLastKnownLocation(locationProvider);
                            // Setting i to the size ends the loop after one pass.
                            i = providers.size();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        double lat;
        double lng;
        float zoom;
        // A known location opens at zoom 16; without one the map opens at zoom 10 on the fixed
        // default coordinates, which are also passed through the device-coordinate conversion,
        // since fromMyLocation is true.
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            zoom = 16f;
        } else {
            lat = 22.32926539216466;
            lng = 114.18344624340534;
            zoom = 10f;
        }
        //中心标示
        placeMarker(lat, lng, true);

        moveCamera(lat, lng, zoom, true);
    }

    /**
     * Builds a new sort popup on each call and shows it in the dialog's window at its top right,
     * 10 px in and at the sort label's bottom edge; its size comes from measuring the content.
     */
    private void showSortPopup(int width, int height) {
        sortPopupLayout = (LinearLayout) LayoutInflater.from(context)
                .inflate(2131493527, null);
        sortPopupWindow = new PopupWindow(context);
        sortPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        LinearLayout container = (LinearLayout) sortPopupLayout.findViewById(2131298109);

        // UNSPECIFIED specs let the container report its natural size; the popup width then adds
        // 22dp to it.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        container.measure(w, h);
        int htt = container.getMeasuredHeight();
        int wtt = container.getMeasuredWidth();

        sortPopupWindow.setWidth(wtt + DensityUtil.dip2px(context, 22.0F));
        sortPopupWindow.setHeight(htt);

        int yOffset = sortTextView.getBottom();
        // With a background set, outside-touchable and focusable, a tap outside the popup or the
        // back key closes it.
        sortPopupWindow.setOutsideTouchable(true);
        sortPopupWindow.setFocusable(true);

        sortPopupWindow.setContentView(sortPopupLayout);

        // The view found by that id only supplies the window to show in; the gravity and offsets
        // are applied within that window.
        sortPopupWindow.showAtLocation((View) houseListDialog.findViewById(2131297947), Gravity.RIGHT | Gravity.TOP, 10, yOffset);

        // 各排序项的勾选图示
        final ImageView iv_1 = (ImageView) sortPopupLayout.findViewById(2131298058);
        final ImageView iv_2 = (ImageView) sortPopupLayout.findViewById(2131298060);
        final ImageView iv_3 = (ImageView) sortPopupLayout.findViewById(2131298062);
        final ImageView iv_4 = (ImageView) sortPopupLayout.findViewById(2131298064);
        final ImageView iv_5 = (ImageView) sortPopupLayout.findViewById(2131298066);

        // Check marks by row: row 1 is the default code 42, row 2 code 11, row 3 code 12, row 4
        // code 21 and row 5 code 22; a code matching none leaves the marks as inflated.
        if (sortOrder != null && sortOrder.equals(sortCodeDefault)) {
            iv_1.setVisibility(View.VISIBLE);
            iv_2.setVisibility(View.GONE);
            iv_3.setVisibility(View.GONE);
            iv_4.setVisibility(View.GONE);
            iv_5.setVisibility(View.GONE);
        } else if (sortOrder != null && sortOrder.equals(sortCodeFirst)) {
            iv_1.setVisibility(View.GONE);
            iv_2.setVisibility(View.VISIBLE);
            iv_3.setVisibility(View.GONE);
            iv_4.setVisibility(View.GONE);
            iv_5.setVisibility(View.GONE);
        } else if (sortOrder != null && sortOrder.equals(sortCodeFourth)) {
            iv_1.setVisibility(View.GONE);
            iv_2.setVisibility(View.GONE);
            iv_3.setVisibility(View.VISIBLE);
            iv_4.setVisibility(View.GONE);
            iv_5.setVisibility(View.GONE);
        } else if (sortOrder != null && sortOrder.equals(sortCodeSecond)) {
            iv_1.setVisibility(View.GONE);
            iv_2.setVisibility(View.GONE);
            iv_3.setVisibility(View.GONE);
            iv_4.setVisibility(View.VISIBLE);
            iv_5.setVisibility(View.GONE);
        } else if (sortOrder != null && sortOrder.equals(sortCodeThird)) {
            iv_1.setVisibility(View.GONE);
            iv_2.setVisibility(View.GONE);
            iv_3.setVisibility(View.GONE);
            iv_4.setVisibility(View.GONE);
            iv_5.setVisibility(View.VISIBLE);
        }

        final LinearLayout ll_sort_default = (LinearLayout) sortPopupLayout.findViewById(2131298059);
        final LinearLayout ll_sort_rent = (LinearLayout) sortPopupLayout.findViewById(2131298061);
        final LinearLayout ll_sort_refresh = (LinearLayout) sortPopupLayout.findViewById(2131298063);
        final LinearLayout ll_sort_supply_from = (LinearLayout) sortPopupLayout.findViewById(2131298065);
        final LinearLayout ll_sort_supply_to = (LinearLayout) sortPopupLayout.findViewById(2131298067);

        // Each row sets sortOrder, moves the check mark and reloads the list; reloadHouseList also
        // dismisses this popup.
        ll_sort_default.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                sortOrder = sortCodeDefault;
                iv_1.setVisibility(View.VISIBLE);
                iv_2.setVisibility(View.GONE);
                iv_3.setVisibility(View.GONE);
                iv_4.setVisibility(View.GONE);
                iv_5.setVisibility(View.GONE);
                reloadHouseList();
            }
        });
        ll_sort_rent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                sortOrder = sortCodeFirst;
                iv_1.setVisibility(View.GONE);
                iv_2.setVisibility(View.VISIBLE);
                iv_3.setVisibility(View.GONE);
                iv_4.setVisibility(View.GONE);
                iv_5.setVisibility(View.GONE);
                reloadHouseList();
            }
        });
        ll_sort_refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                sortOrder = sortCodeFourth;
                iv_1.setVisibility(View.GONE);
                iv_2.setVisibility(View.GONE);
                iv_3.setVisibility(View.VISIBLE);
                iv_4.setVisibility(View.GONE);
                iv_5.setVisibility(View.GONE);
                reloadHouseList();
            }
        });
        ll_sort_supply_from.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                sortOrder = sortCodeSecond;
                iv_1.setVisibility(View.GONE);
                iv_2.setVisibility(View.GONE);
                iv_3.setVisibility(View.GONE);
                iv_4.setVisibility(View.VISIBLE);
                iv_5.setVisibility(View.GONE);
                reloadHouseList();
            }
        });
        ll_sort_supply_to.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                sortOrder = sortCodeThird;
                iv_1.setVisibility(View.GONE);
                iv_2.setVisibility(View.GONE);
                iv_3.setVisibility(View.GONE);
                iv_4.setVisibility(View.GONE);
                iv_5.setVisibility(View.VISIBLE);
                reloadHouseList();
            }
        });

    }

    /**
     * Applies channelId to the screen: tab colours and backgrounds, the saved channel, the visible
     * price button, the more-filter view, grey labels and fresh price ticks copied from the
     * now-current price view, then closes every popup. It does not fetch; callers that change the
     * channel call fetchMarkers themselves.
     */
    private void updateChannelTabs() {
        if (channelId.equals("1")) { //租屋
            rentTab.setTextColor(context.getResources().getColor(2131099733));
            rentTab.setBackgroundResource(2131231853);
            saleTab.setTextColor(context.getResources().getColor(2131100073));
            saleTab.setBackgroundResource(2131231969);
            channelPrefs.saveChannel("1");
        } else {
            saleTab.setTextColor(context.getResources().getColor(2131099733));
            saleTab.setBackgroundResource(2131231970);
            rentTab.setTextColor(context.getResources().getColor(2131100073));
            rentTab.setBackgroundResource(2131231852);
            channelPrefs.saveChannel("2");
        }


        if (channelId.equals("1")) {
            btn_rentPrice.setVisibility(View.VISIBLE);
            btn_salePrice.setVisibility(View.GONE);
        } else {
            btn_rentPrice.setVisibility(View.GONE);
            btn_salePrice.setVisibility(View.VISIBLE);
        }
        v_more_filter.initView(this, channelId, this);
        btn_more.setPopupMoreView(v_more_filter);
        btn_more.setListener(this);

        btn_district.setTextColor(Color.parseColor("#282828"));
        btn_rentPrice.setTextColor(Color.parseColor("#282828"));
        btn_salePrice.setTextColor(Color.parseColor("#282828"));
        btn_house_use.setTextColor(Color.parseColor("#282828"));
        btn_more.setTextColor(Color.parseColor("#282828"));

        //默认值
        List<String> parentTicks = null;
        List<List<String>> childTicks = null;

        if (channelId.equals("1")) { //租金
            parentTicks = ((ViewPopupBase) v_rent_price).getParentTicks();
            childTicks = ((ViewPopupBase) v_rent_price).getChildTicks();
        } else {
            parentTicks = ((ViewPopupBase) v_sale_price).getParentTicks();
            childTicks = ((ViewPopupBase) v_sale_price).getChildTicks();
        }
        // ArrayList.clone gives the activity its own lists, separate from the lists the view
        // returned.
        priceParentTicks = new ArrayList<String>();
        priceChildTicks = new ArrayList<List<String>>();

        List<String> tempList = (List<String>) ((ArrayList<String>) parentTicks).clone();
        priceParentTicks.addAll(tempList);

        for (List<String> child : childTicks) {
            List<String> tempList_2 = (List<String>) ((ArrayList<String>) child).clone();
            priceChildTicks.add(tempList_2);
        }

        //备份默认值 重置
        priceParentTicksBackup = new ArrayList<String>();
        priceChildTicksBackup = new ArrayList<List<String>>();

        List<String> tempListBackup = (List<String>) ((ArrayList<String>) parentTicks).clone();
        priceParentTicksBackup.addAll(tempListBackup);

        for (List<String> child : childTicks) {
            List<String> tempList_2 = (List<String>) ((ArrayList<String>) child).clone();
            priceChildTicksBackup.add(tempList_2);
        }

        //关闭所有弹出框
        updateFilterState(-1);
    }

    /**
     * 初始化地图
     */
    private void initMap(Bundle savedInstanceState) {
        // Restores MapView state from the MapViewBundleKey entry when present and requests the map
        // asynchronously, so onMapReady runs later. Any failure here is swallowed and can leave
        // mapView null.
        try {
            //初始化地图控件
            mapView = (MapView) findViewById(2131296867);
            Bundle mapViewBundle = null;
            if (savedInstanceState != null && savedInstanceState.containsKey("MapViewBundleKey")) {
                mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
            }
            MapsInitializer.setApiKey("YOUR_HMS_API_KEY");
            mapView.onCreate(mapViewBundle);
            mapView.getMapAsync(this); //地图就绪后回调onMapReady
        } catch (Exception e) {}
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        // Looks up the bottom bar, buttons and tabs and wires their clicks. The setupMap call at
        // the end finds huaweiMap still null during onCreate and does nothing.
        el_bottom = (LinearLayout) findViewById(2131297549);
        backButton = (ImageButton) findViewById(2131296852);
        backButton.setOnClickListener(new OnClickListener() {  //返回按钮
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listButton = (ImageButton) findViewById(2131296454);
        listButton.setOnClickListener(new OnClickListener() { //list按扭
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, HouseListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("channelId", channelId);
                intent.putExtras(bundle);
                startActivity(intent);
                // This activity finishes right after starting the list screen; the event is still
                // logged with the current channel.
                finish();
                logPageEvent("列表");
            }
        });
        searchButton = (ImageButton) findViewById(2131296502);
        searchButton.setOnClickListener(new OnClickListener() { //搜索按扭
            @Override
            public void onClick(View v) {
                // Saves the channel and passes it in the extras, together with is_jump_map set to
                // true.
                channelPrefs.saveChannel(channelId);
                Intent intent = new Intent();
                intent.setClass(context, HouseFilterKeywordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_jump_map", true);
                bundle.putString("channelId", channelId);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(2130772036, 2130772036);
                logPageEvent("搜索框");
            }
        });
        locateButton = (Button) findViewById(2131296479);
        locateButton.setOnClickListener(new OnClickListener() { //定位按扭
            @Override
            public void onClick(View v) {
                // Only fine location is checked here; without it a message is shown and the
                // permission is requested, and onGranted of the callback registered in
                // requestLocationPermission moves the map.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showMessage("您需要先允許“位置”的授權才能進行定位");
                    requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    moveToCurrentLocation(); //定位在地图中心点
                }
            }
        });
        rentTab = (RadioButton) findViewById(2131298145);
        saleTab = (RadioButton) findViewById(2131298146);
        rentTab.setOnClickListener(new OnClickListener() { //租 tab
            @Override
            public void onClick(View v) {
                // Any tab tap clears filterQuery; markers are refetched only on a real channel
                // change, but updateChannelTabs always runs and rebuilds the price ticks and
                // closes the popups.
                filterQuery = "";
                if (!channelId.equals("1")) {
                    channelId = "1";
                    //重获地图
                    fetchMarkers(zoomLevel, true);
                }
                updateChannelTabs();
            }
        });
        saleTab.setOnClickListener(new OnClickListener() { //售
            @Override
            public void onClick(View v) {
                filterQuery = "";
                if (!channelId.equals("2")) {
                    channelId = "2";
                    //重获地图
                    fetchMarkers(zoomLevel, true);
                }
                updateChannelTabs();
            }
        });
        setupMap();

    }

    /**
     * Creates the four popup views and gives each to its button with this activity as listener,
     * then copies the current channel's default price ticks and the purpose ticks into lists owned
     * by the activity. It runs while channelId is still the initial "1", before initLocation reads
     * the launch channel.
     */
    private void initPopupViews() {
        btn_district = ((PopupButton) findViewById(2131296420));
        v_location = new ViewLocation(this);
        btn_district.setPopupView((ViewLocation) v_location);
        btn_district.setListener(this);

        btn_rentPrice = ((PopupButton) findViewById(2131296422));
        btn_salePrice = ((PopupButton) findViewById(2131296423));
        if (channelId.equals("1")) {
            btn_rentPrice.setVisibility(View.VISIBLE);
            btn_salePrice.setVisibility(View.GONE);
        } else {
            btn_rentPrice.setVisibility(View.GONE);
            btn_salePrice.setVisibility(View.VISIBLE);
        }
        v_rent_price = new ViewPrice(this);
        v_sale_price = new ViewPriceSale(this);
        btn_rentPrice.setPopupView(v_rent_price);
        btn_rentPrice.setListener(this);
        btn_salePrice.setPopupView(v_sale_price);
        btn_salePrice.setListener(this);

        btn_house_use = ((PopupButton) findViewById(2131296424));
        v_property_use = new ViewPurpose(this, false);
        btn_house_use.setPopupView((ViewPurpose) v_property_use);
        btn_house_use.setListener(this);

        btn_more = (PopupButton) findViewById(2131296426);
        v_more_filter = new ViewMoreRevision(this);
        v_more_filter.initView(this, channelId, this);
        btn_more.setPopupMoreView(v_more_filter);
        btn_more.setListener(this);

        //默认值
        List<String> parentTicks = null;
        List<List<String>> childTicks = null;

        if (channelId.equals("1")) { //租金
            parentTicks = ((ViewPopupBase) v_rent_price).getParentTicks();
            childTicks = ((ViewPopupBase) v_rent_price).getChildTicks();
        } else {
            parentTicks = ((ViewPopupBase) v_sale_price).getParentTicks();
            childTicks = ((ViewPopupBase) v_sale_price).getChildTicks();
        }
        priceParentTicks = new ArrayList<String>();
        priceChildTicks = new ArrayList<List<String>>();

        List<String> tempList = (List<String>) ((ArrayList<String>) parentTicks).clone();
        priceParentTicks.addAll(tempList);

        for (List<String> child : childTicks) {
            List<String> tempList_2 = (List<String>) ((ArrayList<String>) child).clone();
            priceChildTicks.add(tempList_2);
        }

        // From here parentTicks and childTicks refer to the purpose view's lists.
        parentTicks = ((ViewPurpose) v_property_use).getParentTicks();
        childTicks = ((ViewPurpose) v_property_use).getChildTicks();
        purposeParentTicks = new ArrayList<String>();
        purposeChildTicks = new ArrayList<List<String>>();

        tempList = (List<String>) ((ArrayList<String>) parentTicks).clone();
        purposeParentTicks.addAll(tempList);

        for (List<String> child : childTicks) {
            List<String> tempList_2 = (List<String>) ((ArrayList<String>) child).clone();
            purposeChildTicks.add(tempList_2);
        }

        //备份默认值 重置
        priceParentTicksBackup = new ArrayList<String>();
        priceChildTicksBackup = new ArrayList<List<String>>();

        List<String> tempListBackup = (List<String>) ((ArrayList<String>) parentTicks).clone();
        priceParentTicksBackup.addAll(tempListBackup);

        for (List<String> child : childTicks) {
            List<String> tempList_2 = (List<String>) ((ArrayList<String>) child).clone();
            priceChildTicksBackup.add(tempList_2);
        }

    }

    /**
     * Map initialization callback interface
     *
     * @param hMap map object
     */
    @Override
    public void onMapReady(HuaweiMap hMap) {
        // Stores the map, installs the marker, info window and camera idle listeners, then calls
        // initLocation again so the pin and camera skipped during onCreate are placed on the ready
        // map. The zoom controls and info window adapter are set only by setupMap.
        if (hMap != null) {
            this.huaweiMap = hMap;
            // Set marker click listener
            huaweiMap.setOnMarkerClickListener(this);
            huaweiMap.setOnInfoWindowClickListener(this);

            hMap.setOnCameraIdleListener(new HuaweiMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    CameraPosition cameraPosition = huaweiMap.getCameraPosition();
                    zoomLevel = cameraPosition.zoom;
                    if (cameraAction == 2) {
                        moveCamera(cameraPosition.target.latitude, cameraPosition.target.longitude, 13, false);
                    } else if (cameraAction == 3) {
                        moveCamera(cameraPosition.target.latitude, cameraPosition.target.longitude, 16, false);
                    } else {
                        fillVisibleBounds(visibleBounds);
                        //按当前可视范围重查地图
                        fetchMarkers(cameraPosition.zoom, false);
                    }
                    cameraAction = 0;
                }
            });
        }
        initLocation();
    }

    /**
     * Moves the pin and camera to the last known device location. Without fine or coarse
     * permission it returns silently; with permission but no fix it shows a toast.
     */
    private void moveToCurrentLocation() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            //无定位权限
            return;
        }
        Location location = null;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            locationProvider = findBestProvider(locationManager);
            location = locationManager.getLastKnownLocation(locationProvider);
            if (location == null) {
                // 改用第一个provider取位置
                List<String> providers = locationManager.getAllProviders();
                for (int i = 0; i < providers.size(); i++) {
                    if (location == null) {
                        locationProvider = providers.get(i);
                        location = locationManager.getLastKnownLocation(locationProvider);
                        i = providers.size();
                    }
                }
            }
        } catch (Exception e) {
        }

        if (location != null) {
            float zoom = 16f;
            // Keeps the zoom the map last reported, so 14.5 stays 14.5; only before the first idle
            // event, while it is -1, is 16 used.
            if (zoomLevel != -1) {
                zoom = zoomLevel;
            }

            // 中心标示
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            placeMarker(latitude, longitude, true);
            moveCamera(latitude, longitude, zoom, true);
        } else {
            ToastUtils.show("定位失敗，請打開GPS定位成功後可關閉");
        }
    }


    /**
     * Opens the custom price dialog for the price view of the current channel, if the dialog
     * exists.
     */
    @Override
    public void onPriceConfirm(String filterStr) {
        if (filterHelper != null)
            filterHelper.showFor(channelId, channelId.equals("1") ? v_rent_price : v_sale_price);
    }

    /**
     * Applies a price typed into the custom dialog: type picks whose ticks are cleared and the
     * label unit, 元 for "1" and 萬元 otherwise, while channelId picks the view read and the button
     * labelled. The range goes into priceQuery, which buildQueryParams prefers over ticks, and the
     * map refetches with changeNow.
     */
    @Override
    public void onPriceTextConfirm(String type) {
        ((ViewPopupBase) ((type.equals("1")) ? v_rent_price : v_sale_price)).clearTicks();
        // Sale example: min 300 and max 500 give 300-500萬元; with min and max both empty showStr
        // stays empty and the button shows 租金.
        String showStr = "";
        if (type.equals("1")) { //租金
            priceQuery = ((ViewPrice) (channelId.equals("1") ? v_rent_price : v_sale_price)).getQueryPrice();
            String minPriceStr = ((ViewPrice) (channelId.equals("1") ? v_rent_price : v_sale_price)).getMinprice();
            String maxPriceStr = ((ViewPrice) (channelId.equals("1") ? v_rent_price : v_sale_price)).getMaxprice();
            if (minPriceStr != null && !minPriceStr.equals("") && maxPriceStr != null && !maxPriceStr.equals("")) { //都有
                showStr = minPriceStr + "-" + maxPriceStr + "元";
            } else if (minPriceStr != null && !minPriceStr.equals("")) { //有最小值
                showStr = minPriceStr + "元以上";
            } else if (maxPriceStr != null && !maxPriceStr.equals("")) { //有最大值
                showStr = maxPriceStr + "元以下";
            }
        } else { //售价
            priceQuery = ((ViewPriceSale) (channelId.equals("1") ? v_rent_price : v_sale_price)).getQueryPrice();
            String minPriceStr = ((ViewPriceSale) (channelId.equals("1") ? v_rent_price : v_sale_price)).getMinprice();
            String maxPriceStr = ((ViewPriceSale) (channelId.equals("1") ? v_rent_price : v_sale_price)).getMaxprice();
            if (minPriceStr != null && !minPriceStr.equals("") && maxPriceStr != null && !maxPriceStr.equals("")) { //都有
                showStr = minPriceStr + "-" + maxPriceStr + "萬元";
            } else if (minPriceStr != null && !minPriceStr.equals("")) { //有最小值
                showStr = minPriceStr + "萬元以上";
            } else if (maxPriceStr != null && !maxPriceStr.equals("")) { //有最大值
                showStr = maxPriceStr + "萬元以下";
            }
        }
        if (showStr.trim().equals("")) {
            if (channelId.equals("1")) {
                btn_rentPrice.setText("租金");
            } else {
                btn_salePrice.setText("租金");
            }
        } else {
            if (channelId.equals("1")) {
                btn_rentPrice.setText(showStr);
            } else {
                btn_salePrice.setText(showStr);
            }
        }

        if (channelId.equals("1")) {
            btn_rentPrice.dismissPopup();
        } else {
            btn_salePrice.dismissPopup(); //关闭
        }

        fetchMarkers(zoomLevel, true);
    }

    /**
     * Redraws a tapped grade 3 marker in the selected style: only the count part of the marker
     * layout is shown, the old Marker is removed and a new one added at the same position, title,
     * snippet and anchor, stored back in the entry and remembered in pendingMarkerData. The entry
     * moves to the end of markerDataList.
     */
    private void showClusterMarker(Map<String, Object> curMarkerData) {
        if (huaweiMap == null) {
            return;
        }
        MarkerIconBuilder mapMarkerBuilder = new MarkerIconBuilder(context);
        mapMarkerBuilder.setStyle(0);
        Drawable bubbleBackground = context.getResources().getDrawable(2131231872);
        mapMarkerBuilder.setBackground(bubbleBackground);
        LayoutInflater inflater = LayoutInflater.from(context);
        View markerInfoSelected = inflater.inflate(2131493284, null);
        // 只显示第三级（房屋数量）样式
        LinearLayout gradeOneLayout = (LinearLayout) markerInfoSelected.findViewById(2131297670);
        LinearLayout gradeThreeLayout = (LinearLayout) markerInfoSelected.findViewById(2131297671);
        gradeOneLayout.setVisibility(View.GONE);
        gradeThreeLayout.setVisibility(View.VISIBLE);
        Button markerHouseCountText = (Button) markerInfoSelected.findViewById(2131296481);
        // Uses the houseCount field that onMarkerClick set just before calling this.
        markerHouseCountText.setText(houseCount + "間");
        // 选中时的背景
        markerHouseCountText.setBackgroundResource(2131231873);
        mapMarkerBuilder.setContentView(markerInfoSelected);
        Marker marker = (curMarkerData.containsKey("marker")) ? (Marker) curMarkerData.get("marker") : null;
        if (marker != null) {
            if (markerDataList.contains(curMarkerData)) {
                markerDataList.remove(curMarkerData);
            }
            Bitmap bitmap = mapMarkerBuilder.makeIcon("");
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .title(marker.getTitle())
                    .snippet(marker.getSnippet())
                    .position(marker.getPosition())
                    .anchor(mapMarkerBuilder.getAnchorU(), mapMarkerBuilder.getAnchorV());
            // Storing the new Marker in the entry keeps onMarkerClick able to find this cluster by
            // Marker equality.
            marker.remove();
            Marker mapMarker = huaweiMap.addMarker(markerOptions);
            curMarkerData.put("marker", mapMarker);
            pendingMarkerData = curMarkerData;
            markerDataList.add(curMarkerData);
        }
    }

    /**
     * Reverses showClusterMarker when the list dialog closes, drawing the same count on the viewed
     * background instead of the selected one. It reads the houseCount field, which still holds the
     * count of the last tapped cluster, the one kept in pendingMarkerData.
     */
    private void restoreMarkerIcon(final Map<String, Object> curMarkerData) {
        if (huaweiMap == null || curMarkerData == null) {
            return;
        }
        Marker marker = (curMarkerData.containsKey("marker")) ? (Marker) curMarkerData.get("marker") : null;
        if (marker != null) {
            if (markerDataList.contains(curMarkerData)) {
                markerDataList.remove(curMarkerData);
            }
            MarkerIconBuilder mapMarkerBuilder = new MarkerIconBuilder(context);
            mapMarkerBuilder.setStyle(0);
            Drawable bubbleBackground = context.getResources().getDrawable(2131231872);
            mapMarkerBuilder.setBackground(bubbleBackground);
            LayoutInflater inflater = LayoutInflater.from(context);
            View markerInfoSelected = inflater.inflate(2131493284, null);
            // 只显示第三级（房屋数量）样式
            LinearLayout gradeOneLayout = (LinearLayout) markerInfoSelected.findViewById(2131297670);
            LinearLayout gradeThreeLayout = (LinearLayout) markerInfoSelected.findViewById(2131297671);
            gradeOneLayout.setVisibility(View.GONE);
            gradeThreeLayout.setVisibility(View.VISIBLE);
            Button markerHouseCountText = (Button) markerInfoSelected.findViewById(2131296481);
            markerHouseCountText.setText(houseCount + "間");
            // 已浏览过的背景
            markerHouseCountText.setBackgroundResource(2131231875);
            mapMarkerBuilder.setContentView(markerInfoSelected);
            Bitmap bitmap = mapMarkerBuilder.makeIcon("");
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .title(marker.getTitle())
                    .snippet(marker.getSnippet())
                    .position(marker.getPosition())
                    .anchor(mapMarkerBuilder.getAnchorU(), mapMarkerBuilder.getAnchorV());
            marker.remove();
            Marker mapMarker = huaweiMap.addMarker(markerOptions);
            curMarkerData.put("marker", mapMarker);
            markerDataList.add(curMarkerData);
        }
    }

    /**
     * 根据坐标点摆放地图的Marker
     */
    private void placeMarker(double latitude, double longitude, boolean fromMyLocation) {
        // Replaces the single pin; the old pin is removed even when the map is not ready, and then
        // no new pin is added. Device coordinates go through MapCoordinateUtil.toMapLatLng, as in
        // moveCamera.
        if (selectedMarker != null) {
            selectedMarker.remove();
        }
        MarkerOptions markerOptions = new MarkerOptions();
        LatLng mapLatLng = new LatLng(latitude, longitude);
        markerOptions.position(fromMyLocation ? MapCoordinateUtil.toMapLatLng(mapLatLng) : mapLatLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(2131231846));
        if (huaweiMap != null) {
            selectedMarker = huaweiMap.addMarker(markerOptions);
        }
    }

    /**
     * Moves the pin and camera to the first place found for searchKeyword, at zoom 16. An empty
     * response falls back to the platform Geocoder with one result; otherwise the JSON is read as
     * status and results[0].geometry.location. Any exception, such as an empty result list, is
     * swallowed, and the finally block always closes the progress dialog.
     */
    private void handleGeocodeResponse(String APIString) {
        try {
            if (TextUtils.isEmpty(APIString)) { //无返回内容时改用Geocoder
                try {
                    Geocoder gc = new Geocoder(context);
                    List<Address> addresses = gc.getFromLocationName(searchKeyword, 1);
                    double lat = addresses.get(0).getLatitude();
                    double lng = addresses.get(0).getLongitude();
                    // toWgs84 takes and returns longitude first, then latitude.
                    double[] ll = CoordinateConverter.toWgs84(lng, lat);
                    lng = ll[0];
                    lat = ll[1];

                    placeMarker(lat, lng, false);
                    moveCamera(lat, lng, 16, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                JSONObject jsonObject = new JSONObject(APIString);

                String status = jsonObject.isNull("status") ? "" : jsonObject.getString("status");
                // Parsing goes on after this toast; only a missing results array or location stops
                // the move.
                if (!status.equalsIgnoreCase("OK")) {
                    ToastUtils.show("您輸入的關鍵字暫時無法搜索到結果");
                }
                JSONArray results = jsonObject.isNull("results") ? null : jsonObject.getJSONArray("results");
                if (results != null) {
                    JSONObject result = results.getJSONObject(0);
                    JSONObject geometry = null;
                    if (result != null) {
                        geometry = result.isNull("geometry") ? null : result.getJSONObject("geometry");
                    }
                    JSONObject location = null;
                    if (geometry != null) {
                        location = geometry.isNull("location") ? null : geometry.getJSONObject("location");
                    }
                    if (location != null) {
                        double lat, lng;
                        // A missing lat or lng becomes 0 before the conversion.
                        lat = location.isNull("lat") ? 0 : location.getDouble("lat");
                        lng = location.isNull("lng") ? 0 : location.getDouble("lng");
                        double[] ll = CoordinateConverter.toWgs84(lng, lat);
                        lng = ll[0];
                        lat = ll[1];

                        placeMarker(lat, lng, false);
                        moveCamera(lat, lng, 16, false);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * 按缩放级别重取地图标记
     *
     * @param zoom
     */
    private void fetchMarkers(float zoom, boolean changeNow) {
        // Starts a MarkerLoadTask when the device is online, otherwise shows the no-network toast.
        // changeNow true clears all markers when the response arrives even if the grade is
        // unchanged; filter and channel changes pass true, the camera idle listener passes false.
        if (NetworkUtils.isConnected()) {
            new MarkerLoadTask(zoom, changeNow).execute();
        } else {
            ToastUtils.show(context.getResources().getString(2131755783));
        }
    }

    /**
     * Loads markers for the current filters in the background and draws them on the UI thread. Its
     * own zoomLevel field hides the activity's, so the request carries the zoom handed to
     * fetchMarkers.
     */
    private class MarkerLoadTask extends AsyncTask<String, Integer, String> {
        private float zoomLevel = -1;
        private boolean changeNow = false;

        public MarkerLoadTask(float zoom, boolean changeNow) {
            zoomLevel = zoom;
            this.changeNow = changeNow;
        }

        @Override
        protected String doInBackground(String... params) {
            // Bounds example: southwest 22.28,114.15 and northeast 22.35,114.22 give
            // &slatFrom=22.28&slatTo=22.35&slngFrom=114.15&slngTo=114.22; a null visibleBounds
            // sends no bounds, and a missing key is sent as 0.0.
            String boundsParam = "";
            if (visibleBounds != null) {
                double slatFrom = (visibleBounds.containsKey("slatFrom")) ? visibleBounds.get("slatFrom") : 0;
                double slatTo = (visibleBounds.containsKey("slatTo")) ? visibleBounds.get("slatTo") : 0;
                double slngFrom = (visibleBounds.containsKey("slngFrom")) ? visibleBounds.get("slngFrom") : 0;
                double slngTo = (visibleBounds.containsKey("slngTo")) ? visibleBounds.get("slngTo") : 0;
                boundsParam = "&slatFrom=" + slatFrom + "&slatTo=" + slatTo + "&slngFrom=" + slngFrom + "&slngTo=" + slngTo;
            }
            // Request order: base URL, &type with the channel, &browse_from, buildQueryParams,
            // &zoom and the bounds. Zoom goes out as a float, e.g. 13.0, or -1.0 before the first
            // idle.
            String response = HttpRequestManager.getInstance().get(ApiUrls.mapSearchUrl +
                    "&type=" + channelId +
                    "&browse_from=" + browseFrom +
                    buildQueryParams() +
                    "&zoom=" + zoomLevel +
                    boundsParam);

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // An empty response, an unparsable one, or any status other than "1" leaves the
                // markers on the map untouched.
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                HashMap<String, Object> dataMap = JsonMapUtil.toMap(response);
                if (dataMap == null || !dataMap.containsKey("status")) {
                    return;
                }

                String status = (String) dataMap.get("status");
                if (status.equals("1")) { // 1 正常狀態
                    JSONObject obj = new JSONObject(response);
                    String grade = obj.isNull("grade") ? "" : obj.getString("grade");
                    // The clear step removes every Marker from the map, empties markerDataList and
                    // markerKeys and toasts the total. Without a grade change or changeNow, new
                    // items are added to the markers already shown.
                    if (!lastGrade.equals(grade) || changeNow) {
                        if (markerDataList != null) {
                            synchronized (markerDataList) {
                                for (int i = 0; i < markerDataList.size(); i++) {
                                    Map<String, Object> markerDataMap = markerDataList.get(i);
                                    if (markerDataMap != null && markerDataMap.containsKey("marker")) {
                                        Marker mapMarker = (Marker) markerDataMap.get("marker");
                                        if (mapMarker != null) {
                                            mapMarker.remove();
                                        }
                                    }
                                }
                                markerDataList.clear();
                            }
                        }
                        markerKeys.clear();
                        lastGrade = grade;

                        String houseTotal = obj.isNull("houseTotal") ? "" : obj.getString("houseTotal");
                        // houseTotal "0" shows the none-found toast; any other text, even an empty
                        // one, goes into the count toast.
                        if (houseTotal.equals("0")) {
                            ToastUtils.show("未找到符合的房源!");
                        } else {
                            ToastUtils.show("共找到" + houseTotal + "間房源!");
                        }
                    }

                    // A missing data object counts as empty, so no items are drawn.
                    Map<String, Object> data = (dataMap.containsKey("data")) ? (HashMap<String, Object>) dataMap.get("data") : new HashMap<String, Object>();
                    List<HashMap<String, Object>> items = (List<HashMap<String, Object>>) data.get("items");
                    if (items != null && items.size() > 0 && markerDataList != null) {
                        synchronized (markerDataList) {
                            // One MarkerIconBuilder serves all items; its style, background and
                            // content view are set again for each one.
                            MarkerIconBuilder mapMarkerBuilder = new MarkerIconBuilder(context);
                            for (int i = 0; i < items.size(); i++) {
                                HashMap<String, Object> item = (HashMap<String, Object>) items.get(i);
                                // These locals hide the collectId and houseCount fields of the
                                // activity.
                                String itemId = (item.containsKey("id")) ? (String) item.get("id") : "";
                                String collectId = (item.containsKey("collect_id")) ? (String) item.get("collect_id") : "";
                                String name = (item.containsKey("name")) ? (String) item.get("name") : "";
                                String houseCount = (item.containsKey("houseCount")) ? (String) item.get("houseCount") : "";
                                String lat = (item.containsKey("lat")) ? (String) item.get("lat") : "";
                                String lng = (item.containsKey("lng")) ? (String) item.get("lng") : "";

                                if (huaweiMap != null) {
                                    mapMarkerBuilder.setStyle(0);
                                    Drawable bubbleBackground = context.getResources().getDrawable(2131231872);
                                    mapMarkerBuilder.setBackground(bubbleBackground);
                                    // 标记内容视图
                                    View markerInformationView = LayoutInflater.from(context)
                                            .inflate(2131493284, null);
                                    LinearLayout gradeOneLayout = (LinearLayout) markerInformationView.findViewById(2131297670);
                                    LinearLayout gradeThreeLayout = (LinearLayout) markerInformationView.findViewById(2131297671);
                                    mapMarkerBuilder.setContentView(markerInformationView);

                                    // Grades 1 and 2 show the name and count layout, grade 2
                                    // adding an arrow and a fixed 68 by 46 dp size; grade 3 shows
                                    // only the count with 間, on the viewed background when its
                                    // collect_id is in collectIds. Any other grade leaves the
                                    // layout as inflated.
                                    if (grade.equals("1")) {
                                        gradeOneLayout.setBackgroundResource(2131230822);
                                        gradeOneLayout.setVisibility(View.VISIBLE);
                                        gradeThreeLayout.setVisibility(View.GONE);

                                        TextView markerInfoText = (TextView) markerInformationView.findViewById(2131298813);
                                        markerInfoText.setText(houseCount);
                                        TextView markerInfoInfo = (TextView) markerInformationView.findViewById(2131298820);
                                        markerInfoInfo.setText(name);
                                        View markerInfoArrow = markerInformationView.findViewById(2131299534);
                                        markerInfoArrow.setVisibility(View.GONE);
                                    } else if (grade.equals("2")) {
                                        gradeOneLayout.setVisibility(View.VISIBLE);
                                        gradeThreeLayout.setVisibility(View.GONE);
                                        TextView markerInfoText = (TextView) markerInformationView.findViewById(2131298813);
                                        markerInfoText.setText(houseCount);
                                        TextView markerInfoInfo = (TextView) markerInformationView.findViewById(2131298820);
                                        markerInfoInfo.setText(name);
                                        View markerInfoArrow = markerInformationView.findViewById(2131299534);
                                        markerInfoArrow.setVisibility(View.VISIBLE);
                                        gradeOneLayout.setBackgroundResource(2131230823);
                                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gradeOneLayout.getLayoutParams();
                                        layoutParams.width = ScreenUtils.dp2px(68.0F);
                                        layoutParams.height = ScreenUtils.dp2px(46.0F);
                                        gradeOneLayout.setLayoutParams(layoutParams);
                                    } else if (grade.equals("3")) {
                                        gradeOneLayout.setVisibility(View.GONE);
                                        gradeThreeLayout.setVisibility(View.VISIBLE);
                                        Button markerInfoHouseCount = (Button) markerInformationView.findViewById(2131296481);
                                        markerInfoHouseCount.setText(houseCount + "間");

                                        // 已浏览过的集合使用不同背景
                                        if (collectIds.contains(collectId)) {
                                            markerInfoHouseCount.setBackgroundResource(2131231875);
                                        } else {
                                            markerInfoHouseCount.setBackgroundResource(2131231874);
                                        }
                                    }

                                    // lat and lng arrive as strings; a missing or non-numeric one
                                    // throws here, and the outer catch then ends the whole update,
                                    // so later items are not drawn.
                                    double latitude = Double.parseDouble(lat);
                                    double longitude = Double.parseDouble(lng);
                                    LatLng latLng = new LatLng(latitude, longitude);
                                    Bitmap bitmap = mapMarkerBuilder.makeIcon("");
                                    MarkerOptions markerOptions = new MarkerOptions()
                                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                            .title("")
                                            .snippet("")
                                            .position(latLng)
                                            .anchor(mapMarkerBuilder.getAnchorU(), mapMarkerBuilder.getAnchorV());
                                    // Example key: grade 3, id 12, name A, count 5 and collect_id
                                    // 9 give 3_12_A_5_9. A key already in markerKeys is skipped,
                                    // so repeating a fetch at the same grade adds no second
                                    // marker.
                                    String markerKey = grade + "_" + itemId + "_" + name + "_" + houseCount + "_" + collectId;
                                    if (!markerKeys.contains(markerKey)) {
                                        markerKeys.add(markerKey);
                                        Marker mapMarker = huaweiMap.addMarker(markerOptions);
                                        Map<String, Object> markerDataMap = new HashMap<>();
                                        markerDataMap.put("name", name);
                                        markerDataMap.put("houseCount", houseCount);
                                        markerDataMap.put("lat", lat);
                                        markerDataMap.put("lng", lng);
                                        markerDataMap.put("id", itemId);
                                        markerDataMap.put("collect_id", collectId);
                                        markerDataMap.put("grade", grade);
                                        markerDataMap.put("marker", mapMarker);
                                        markerDataMap.put("marker_options", markerOptions);
                                        if (!markerDataList.contains(markerDataMap)) {
                                            markerDataList.add(markerDataMap);
                                        }
                                    }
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
     * Writes the visible region's southwest corner as slatFrom and slngFrom and its northeast
     * corner as slatTo and slngTo into the given map; it does nothing before the map is ready or
     * for a null map.
     */
    private void fillVisibleBounds(Map<String, Double> bounds) {
        if (huaweiMap == null || bounds == null) {
            return;
        }
        LatLngBounds latLngBounds = huaweiMap.getProjection().getVisibleRegion().latLngBounds;
        double slatFrom = latLngBounds.southwest.latitude;
        double slngFrom = latLngBounds.southwest.longitude;
        double slatTo = latLngBounds.northeast.latitude;
        double slngTo = latLngBounds.northeast.longitude;
        bounds.put("slatFrom", slatFrom);
        bounds.put("slatTo", slatTo);
        bounds.put("slngFrom", slngFrom);
        bounds.put("slngTo", slngTo);
    }

    /**
     * 建立获取参数
     * build query string from children list
     */
    private String buildQueryParams() {
        // Builds the filter part of both marker and list requests: the price (typed range first,
        // else the value of the ticked option from getDefaultData "p"), the purpose with an
        // optional kind, shop_kind or parking_type, and then filterQuery. The last ticked parent
        // and child win, and updateTicksSelection keeps at most one of each.
        synchronized (queryLock) { // 租售
            String str = "";

            //用戶手打輸入數值時
            if (!priceQuery.equals("") & priceQuery != null) {
                if (channelId.equals("1")) {
                    str += "&rentprice=" + priceQuery;
                } else {
                    str += "&saleprice=" + priceQuery;
                }
            } else {
                // Example: priceParentTicks ["", "", "1"] gives pricePi 2 and appends &rentprice=
                // with the third default value when renting, or &saleprice= when selling; with no
                // tick no price is sent.
                int pricePi = -1;
                for (int i = 0; i < priceParentTicks.size(); i++) {
                    boolean isChecked = priceParentTicks.get(i) != null && priceParentTicks.get(i).equals("1");
                    if (isChecked) {
                        pricePi = i;
                    }
                }

                List<String> ddd = (List<String>) ((ViewPopupBase) (channelId.equals("1") ? v_rent_price : v_sale_price)).getDefaultData().get("p");
                if (pricePi != -1) {
                    if (channelId.equals("1")) {
                        str += "&rentprice=" + (String) ddd.get(pricePi);
                    } else {
                        str += "&saleprice=" + (String) ddd.get(pricePi);
                    }
                }

            }

            //用途
            int propertyPi = -1;
            int propertyCi = -1;

            for (int i = 0; i < purposeParentTicks.size(); i++) {
                boolean isChecked = purposeParentTicks.get(i) != null && purposeParentTicks.get(i).equals("1");
                if (isChecked) {
                    propertyPi = i;
                }

                // A purpose parent without an entry in purposeChildTicks counts as having no
                // children.
                int subCount = (purposeChildTicks.size() > i) ? purposeChildTicks.get(i).size() : 0;
                for (int j = 0; j < subCount; j++) {
                    boolean isChecked2 = ((purposeChildTicks != null) && purposeChildTicks.get(i) != null && purposeChildTicks.get(i).get(j) != null && purposeChildTicks.get(i).get(j).equals("1"));
                    if (isChecked2) {
                        propertyCi = j;
                    }
                }
            }

            // buildPurposeData holds the option values, "p" per parent and "c" per child, indexed
            // like the ticks.
            HashMap<String, Object> temp2 = ((ViewPurpose) v_property_use).buildPurposeData();
            List<String> ddd = (List<String>) temp2.get("p");
            if (propertyPi != -1) {
                List<List<String>> eee = (List<List<String>>) temp2.get("c");
                if (propertyCi != -1) {
                    if (purposeName.trim().equals("商舖")) {
                        str += "&purpose=" + (String) ddd.get(propertyPi) + "&shop_kind=" + eee.get(propertyPi).get(propertyCi);
                    } else if (purposeName.trim().equals("車位")) {
                        // Parking child values are mapped before sending: 2 becomes 3, 3 becomes 4
                        // and 4 becomes 6; any other value, such as 1, is sent unchanged.
                        String eee_v = eee.get(propertyPi).get(propertyCi);
                        if (eee_v.trim().equals("2")) {
                            eee_v = "3";
                        } else if (eee_v.trim().equals("3")) {
                            eee_v = "4";
                        } else if (eee_v.trim().equals("4")) {
                            eee_v = "6";
                        }
                        str += "&purpose=" + (String) ddd.get(propertyPi) + "&parking_type=" + eee_v;
                    } else {
                        str += "&purpose=" + (String) ddd.get(propertyPi) + "&kind=" + eee.get(propertyPi).get(propertyCi);
                    }
                } else {
                    str += "&purpose=" + (String) ddd.get(propertyPi);
                }
            }

            // filterQuery is appended as given, with no separator added.
            str += filterQuery;

            // Brackets and spaces are stripped from the whole string, e.g. &kind=[1, 2] becomes
            // &kind=1,2; spaces inside typed values go as well.
            str = str.replace("[", "").replace("]", "").replace(" ", "");

            return str;
        }
    }

    /**
     * Builds the cluster house list dialog once: a bottom-anchored window, sort and close buttons,
     * the paged list with its adapter, item clicks that open the detail screens and paging driven
     * by scrolling. Its dismiss listener restores the tapped cluster's icon and brings the bottom
     * bar back.
     */
    private void initHouseListDialog() {
        // House List Dialog
        houseListDialog = new Dialog(context, 2131820820);
        houseListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (pendingMarkerData != null) {
                    restoreMarkerIcon(pendingMarkerData);
                }
                toggleBottomBar(true);
            }
        });
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout dialogRoot = (LinearLayout) layoutInflater.inflate(2131493462, null);
        // A minimum width larger than any screen makes the content take the full width the window
        // allows.
        dialogRoot.setMinimumWidth(10000);
        Window window = houseListDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = -1000;
        layoutParams.gravity = Gravity.BOTTOM;
        // Hands the edited attributes to the dialog's window.
        houseListDialog.onWindowAttributesChanged(layoutParams);
        houseListDialog.setCanceledOnTouchOutside(true);
        houseListDialog.setContentView(dialogRoot);

        dialogTitle = (TextView) houseListDialog.findViewById(2131297945);
        sortTextView = (TextView) houseListDialog.findViewById(2131297947);
        sortTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSortPopup(0, 0);
            }
        });
        Button closeButton = (Button) houseListDialog.findViewById(2131297944);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dismiss listener also calls toggleBottomBar(true); that second call finds
                // the bar already visible or animating and does nothing.
                if (houseListDialog != null && houseListDialog.isShowing()) {
                    houseListDialog.dismiss();
                    toggleBottomBar(true);
                }
            }
        });

        listContainer = (LinearLayout) houseListDialog.findViewById(2131297304);
        emptyView = houseListDialog.findViewById(2131296396);
        loadingContainer = (LinearLayout) houseListDialog.findViewById(2131296397);
        // The list starts hidden with the loading view shown; HouseListTask's onPostExecute
        // switches to the list or to the empty view.
        listContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);

        houseDataHolder = new ArticleReadHelper(this);
        pageListView = (PageListView) houseListDialog.findViewById(2131297305);
        houseListAdapter = new HouseListAdapter(context, houseDataHolder);
        ((HouseListAdapter) houseListAdapter).setListView(pageListView);
        pageListView.setAdapter(houseListAdapter);
        pageListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's House comes from the tag on its title view; a row without one is
                // ignored.
                TextView titleTextView = (TextView) view.findViewById(com.facebook.R.id.title);
                House houseItem = (House) titleTextView.getTag();
                if (houseItem != null) {
                    // list_url example: type code 1 and collect_id 88 give "type=1,collect_id=88".
                    // The DetailStateStore flag chooses between the detail list screen and the
                    // single detail screen.
                    String listUrl = "type=" +
                            houseItem.getTypeCode() +
                            ",collect_id=" +
                            collectIdForList;
                    Intent intent = new Intent();
                    intent.setClass(context, DetailStateStore.getInstance(context).isJumpDetailList() ?
                            HouseDetailListActivity.class :
                            HouseDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("house", houseItem);
                    bundle.putString("list_url", listUrl);
                    bundle.putString("browse_from", "4");
                    bundle.putString("item_total", "");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        pageListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position of the last row on screen, e.g. first row 2 with 5 rows visible gives
                // 6.
                MapRentSaleHouseActivity.this.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This equals getCount(), one past the last data row, so a page loads only once
                // scrolling stops with a row after the data on screen. Example with 4 rows per
                // page and 10 records: row 4 loads page 2, row 8 loads page 3, and at 10 rows the
                // loading footer is removed.
                int itemsLastIndex = houseListAdapter.getCount() - 1 + 1;
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && MapRentSaleHouseActivity.this.lastVisibleItem == itemsLastIndex) {
                    if (houseListAdapter.getCount() >= totalRecords) {
                        pageListView.removeLoadingFooter();
                    } else {
                        pageNumber++;
                        new HouseListTask(pageNumber).execute();
                    }
                }
            }
        });

    }

    /**
     * Restarts the list of the current cluster after a sort choice: clears the paging state and
     * rows, requests page 0 again and closes the sort popup. With totalRecords at 0, the next
     * response decides whether more pages exist.
     */
    private void reloadHouseList() {
        this.lastVisibleItem = 0;
        this.pageNumber = 1;
        this.totalRecords = 0;
        houseListAdapter.clearItems();
        new HouseListTask(0).execute();
        if (sortPopupWindow != null) {
            if (sortPopupWindow.isShowing()) {
                sortPopupWindow.dismiss();
            }
            sortPopupWindow = null;
        }
    }

    /**
     * Loads one page of the tapped cluster's houses; the request carries four rows per page, the
     * channel, buildQueryParams, collectId, the page and sortOrder. Offline, doInBackground
     * returns null and onPostExecute only runs its empty-state checks.
     */
    private class HouseListTask extends AsyncTask<String, Integer, HashMap<String, Object>> {

        int pageIndex = 0;


        public HouseListTask(int page) {
            this.pageIndex = page;
        }

        @Override
        protected void onPreExecute() {
            // Shows the list's loading state before each page request.
            pageListView.showLoading();
        }

        @Override
        protected HashMap<String, Object> doInBackground(String... str) {
            HashMap<String, Object> resultMaps = null;
            if (NetworkUtils.isConnected()) {
                // Example for page 2 under the default sort: ...&listRows=4&type=1 plus the
                // filters, then &collect_id=9&page=2&o=42.
                requestUrl = ApiUrls.houseListSecondaryUrl + "&listRows=4&" +
                        "type=" + channelId + buildQueryParams() + "&collect_id=" + collectId +
                        "&page=" + pageIndex + "&o=" + sortOrder;
                String response = HttpRequestManager.getInstance().get(requestUrl);
                resultMaps = JsonMapUtil.toMap(response);
            }

            return resultMaps;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            listContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.GONE);
            pageListView.showMoreButton();

            if (result != null && !result.equals("null") && !result.equals("")) {
                if (result.containsKey("status")) {
                    String status = (String) result.get("status");
                    HashMap<String, Object> data = (result.containsKey("data")) ? (HashMap<String, Object>) result.get("data") : new HashMap<String, Object>();
                    // Only status "1" appends rows and sets totalRecords from records, where an
                    // empty value counts as 0 and "10" gives 10.
                    if (status != null && status.equals("1")) { // 1 正常狀態
                        List<HashMap<String, Object>> items = (List<HashMap<String, Object>>) data.get("items");
                        String recordsValue = (String) data.get("records");
                        totalRecords = recordsValue != null && !recordsValue.equals("") ? Integer.parseInt(recordsValue) : 0;
                        pageListView.setItemTotal(totalRecords);

                        List<House> houseItems = ((HouseListAdapter) houseListAdapter).parseItems(items, false);
                        // Rows are appended, so earlier pages stay in the list.
                        houseListAdapter.addItems(houseItems);
                    }
                }
            }

            // Example: a failed first page leaves totalRecords at 0, so 0 rows ≥ 0 removes the
            // footer and the empty view appears.
            if (houseListAdapter.getCount() >= totalRecords) {
                pageListView.removeLoadingFooter();
            }
            if (houseListAdapter.getCount() == 0) {
                listContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Paging state shared by onMarkerClick, the scroll listener, reloadHouseList and
     * HouseListTask's onPostExecute, all of which run on the UI thread.
     */
    private int lastVisibleItem = 0;
    private int pageNumber = 1;
    private int totalRecords = 0;

    /**
     * Tracks an event in the rent or sale category by channelId; any other channel value logs
     * nothing.
     */
    private void logPageEvent(String label) {
        if (channelId.equals("1")) {
            EventTracker.trackEvent(MapRentSaleHouseActivity.this, "租屋", "rent", label);
        } else if (channelId.equals("2")) {
            EventTracker.trackEvent(MapRentSaleHouseActivity.this, "售屋", "sale", label);
        }
    }

    /**
     * 按所选区域移动地图
     */
    private void updateLocationSelection() {
        // Moves the pin and camera to the area ticked in the location popup. The ticked indices
        // pick an option value from getLocationOptions; that value, or the parent index when the
        // value is empty, is matched by key in the region lists when the area adapter's position
        // is 0 and in the subway lists otherwise.
        List<String> parentTicks = ((ViewLocation) v_location).getParentTicks();
        List<List<String>> childTicks = ((ViewLocation) v_location).getChildTicks();
        int childIndex = -1;
        int parentIndex = -1;
        for (int i = 0; i < parentTicks.size(); i++) {
            if (parentTicks.get(i) != null && parentTicks.get(i).equals("1")) {
                parentIndex = i;
            }
            int subCount = (childTicks.size() > i) ? childTicks.get(i).size() : 0;
            for (int j = 0; j < subCount; j++) {
                if (childTicks != null && childTicks.get(i) != null && childTicks.get(i).get(j) != null
                        && childTicks.get(i).get(j).equals("1")) {
                    childIndex = j;
                }
            }
        }

        HashMap<String, Object> locationData = ((ViewLocation) v_location).getLocationOptions();
        locationParentTicks = (List<String>) locationData.get("p");
        locationChildTicks = (List<List<String>>) locationData.get("c");
        List<List<String>> childValues = locationChildTicks;
        // Nothing happens when no parent is ticked, or when a parent with a non-empty value is
        // ticked without a child.
        if (parentIndex != -1 && locationParentTicks != null && childValues != null) {
            synchronized (locationParentTicks) {
                synchronized (locationChildTicks) {
                    if (locationParentTicks != null && locationChildTicks != null) {
                        if (childIndex != -1) {
                            String childKey = locationChildTicks.get(parentIndex).get(childIndex);
                            if (childKey.equals("")) {
                                //选了父项下的不限，按父项定位
                                List<Map<String, String>> parentLocations;
                                if (((ViewLocation) v_location).getAreaAdapter().getSelectedPosition() == 0) {
                                    parentLocations = ((ViewLocation) v_location).getRegionLocation_1();
                                } else {
                                    parentLocations = ((ViewLocation) v_location).getSubwayLocation_1();
                                }
                                for (int i = 0; i < parentLocations.size(); i++) {
                                    Map<String, String> locationItem = parentLocations.get(i);
                                    String key = locationItem.containsKey("key") ? locationItem.get("key") : "";
                                    // Parent entries are matched by their index as a string, so
                                    // parentIndex 3 matches key "3". Child entries are matched by
                                    // the child value from getLocationOptions.
                                    if (key.equals(String.valueOf(parentIndex))) {
                                        // An entry without coordinates falls back to the default
                                        // coordinates used in initLocation; parent matches zoom to
                                        // 13, child matches to 16.
                                        String lat = locationItem.containsKey("lat") ? locationItem.get("lat") : "22.32926539216466";
                                        String lng = locationItem.containsKey("lng") ? locationItem.get("lng") : "114.18344624340534";
                                        placeMarker(Double.parseDouble(lat), Double.parseDouble(lng), false);
                                        moveCamera(Double.parseDouble(lat), Double.parseDouble(lng), 13, false);
                                        i = parentLocations.size();
                                    }
                                }
                            } else {
                                List<Map<String, String>> childLocations = ((ViewLocation) v_location).getAreaAdapter().getSelectedPosition() == 0
                                        ? ((ViewLocation) v_location).getRegionLocation_2()
                                        : ((ViewLocation) v_location).getSubwayLocation_2();
                                for (int i = 0; i < childLocations.size(); i++) {
                                    Map<String, String> locationItem = childLocations.get(i);
                                    String key = locationItem.containsKey("key") ? locationItem.get("key") : "";
                                    if (key.equals(childKey)) {
                                        String lat = locationItem.containsKey("lat") ? locationItem.get("lat") : "22.32926539216466";
                                        String lng = locationItem.containsKey("lng") ? locationItem.get("lng") : "114.18344624340534";
                                        placeMarker(Double.parseDouble(lat), Double.parseDouble(lng), false);
                                        moveCamera(Double.parseDouble(lat), Double.parseDouble(lng), 16, false);
                                        i = childLocations.size();
                                    }
                                }
                            }
                        } else if (locationParentTicks.get(parentIndex).equals("")) {
                            //不限，回到默认位置
                            placeMarker(22.32926539216466, 114.18344624340534, false);
                            moveCamera(22.32926539216466, 114.18344624340534, 10, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rewrites tick flags after a final choice so at most one parent and one child hold "1". Area
     * ticks are edited in the view's own lists, price and purpose ticks in the activity's copies.
     * A parent with children is left alone, and for the area only the first parent counts as a
     * parent choice.
     */
    private void updateTicksSelection(LinearLayout popupView, AdapterView<?> parent, View view, int position, long id) {
        if (popupView instanceof ViewLocation) {
            List<String> parentTicks = ((ViewLocation) v_location).getParentTicks();
            List<List<String>> childTicks = ((ViewLocation) v_location).getChildTicks();

            if (parent.getId() == 2131297935) {
                if (position == 0) {
                    for (int i = 0; i < parentTicks.size(); i++) {
                        //清空
                        parentTicks.set(i, "");

                        for (int j = 0; j < childTicks.get(i).size(); j++) {
                            //清空
                            childTicks.get(i).set(j, "");
                        }
                    }

                    // Example: area parent 0 gives parentTicks ["1", "", ...] with every child
                    // tick empty.
                    parentTicks.set(0, "1");
                }
            } else if (parent.getId() == 2131297926) {
                int currentParentIndex = ((ViewLocation) popupView).getParentAdapter().getSelectedPosition();
                for (int i = 0; i < parentTicks.size(); i++) {
                    //清空
                    parentTicks.set(i, "");

                    for (int j = 0; j < childTicks.get(i).size(); j++) {
                        //清空
                        childTicks.get(i).set(j, "");
                    }
                }

                // Example: parent 2 with child 1 sets parentTicks[2] and childTicks[2][1] to "1",
                // and every other flag to "".
                parentTicks.set(currentParentIndex, "1");
                childTicks.get(currentParentIndex).set(position, "1");
            }
        } else if (popupView instanceof ViewPrice || popupView instanceof ViewPriceSale) { //售价或租金
            ((ViewPopupBase) popupView).getParentList();

            List<List<String>> childList = ((ViewPopupBase) popupView).getChildList();

            ((ViewPopupBase) (popupView)).getParentAdapter().getSelectedPosition();

            if (parent.getId() == 2131297935) {
                //点击的不是有子集的  才关闭
                List<String> nowChildList = childList.get(position); //点击的是哪个父项
                // Price ticks change only for a parent without children; a click on a parent with
                // children leaves them as they were.
                if (nowChildList.size() <= 0) {
                    //全部清空
                    for (int i = 0; i < priceParentTicks.size(); i++) {
                        //清空
                        priceParentTicks.set(i, "");

                        for (int j = 0; j < priceChildTicks.get(i).size(); j++) {
                            //清空
                            priceChildTicks.get(i).set(j, "");
                        }
                    }

                    priceParentTicks.set(position, "1");
                }
            }
        } else if (popupView instanceof ViewPurpose) { //用途
            List<List<String>> childList = ((ViewPurpose) (popupView)).getChildList();

            if (parent.getId() == 2131297935) {
                //点击的不是有子集的  才关闭
                List<String> nowChildList = childList.get(position); //点击的是哪个父项
                if (nowChildList.size() <= 0) {
                    //全部清空
                    for (int i = 0; i < purposeParentTicks.size(); i++) {
                        //清空
                        purposeParentTicks.set(i, "");

                        for (int j = 0; j < purposeChildTicks.get(i).size(); j++) {
                            //清空
                            purposeChildTicks.get(i).set(j, "");
                        }
                    }

                    purposeParentTicks.set(position, "1");
                }
            } else if (parent.getId() == 2131297926) {
                // The child's list is found from the parent selected in the adapter, not from the
                // click position.
                int currentParentIndex = ((ViewPurpose) (popupView)).getParentAdapter().getSelectedPosition();
                for (int i = 0; i < purposeParentTicks.size(); i++) {
                    //清空
                    purposeParentTicks.set(i, "");

                    for (int j = 0; j < purposeChildTicks.get(i).size(); j++) {
                        //清空
                        purposeChildTicks.get(i).set(j, "");
                    }
                }

                purposeParentTicks.set(currentParentIndex, "1");
                purposeChildTicks.get(currentParentIndex).set(position, "1");
            }
        }
    }

}

/*
 * Shows new-house listings as custom bubble markers on a Huawei map and refetches them whenever
 * the camera settles. The MapView is created in onCreate and handed over asynchronously to
 * onMapReady, which wires the listeners. A camera-idle event normally writes the visible bounds
 * and zoom into requestParams and calls requestMapData, whose callback draws markers according to
 * the grade the server returns. markerInfos, markerKeys and selectedMarkerInfo hold marker state
 * guarded by the markerInfos lock, and grade-3 houses also fill a gallery kept in step with marker
 * selection. The flags requestOnCameraIdle and markerClicked stop selection-driven camera moves
 * and gallery events from feeding back into new requests or repeated handling.
 */
package com.lanvavio.android.hk591new.huawei.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.filter.SearchFilterHelper;
import com.lanvavio.android.hk591new.ui.housemap.newhouse.adapter.NewHouseMapAdapter;
import com.lanvavio.android.hk591new.ui.housemap.newhouse.callback.NewHouseMapCallback;
import com.lanvavio.android.hk591new.ui.housemap.newhouse.model.NewHouseMap;
import com.lanvavio.android.hk591new.ui.housemap.newhouse.model.NewHouseMapRepository;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;
import com.lanvavio.android.hk591new.ui.newhouse.search.view.NewHouseSearchActivity;
import com.lanvavio.android.hk591new.util.MapCoordinateUtil;
import com.lanvavio.android.hk591new.view.map.CustomMarkerUtil;
import com.lanvavio.android.hk591new.widget.MyGallery;
import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.VisibleRegion;
import com.valtavik.fast.listener.permission.PermissionCallback;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.PermissionUtils;
import com.valtavik.fast.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, marker-click, info-window-click and map-ready listener, so the handlers
 * below are the entry points from the views and the map.
 */
public class MapNewHouseActivity extends BaseFragmentActivity implements View.OnClickListener, HuaweiMap.OnMarkerClickListener, HuaweiMap.OnInfoWindowClickListener, OnMapReadyCallback {
    /**
     * Set to this at the start of onCreate; inflation, toasts, dialogs and marker bitmaps all go
     * through it.
     */
    private Context context;
    private TextView rentText, saleText, newHouseText;
    private MyGallery gallery;
    /**
     * Holds only grade-3 houses, in the order they were added, so a gallery position maps directly
     * to a house in the adapter.
     */
    private NewHouseMapAdapter galleryAdapter;
    /**
     * Used only to persist the chosen channel before switching to the rent/sale map.
     */
    private SearchFilterHelper appSettings;
    private NewHouseMapRepository mapRepository;
    // 地圖房源請求參數
    private HashMap<String, String> requestParams = new HashMap<>();
    /**
     * The single location marker; showLocationMarker removes the previous one before adding a new
     * one.
     */
    private Marker locationMarker;
    // 华为地图对象
    private HuaweiMap huaweiMap;
    private MapView mapView;
    /**
     * Starts empty so that the first successful response always counts as a grade change, which
     * clears the map and shows the total toast.
     */
    private String currentGrade = "";
    /**
     * Stays -1 until the first camera-idle event, so locate can tell whether the user has already
     * set a zoom level.
     */
    private float currentZoom = -1;
    private String locationProvider = LocationManager.GPS_PROVIDER;
    /**
     * The markerInfos entry currently drawn with the selected style, or null; handleMarkerClick
     * uses it to restore the previous selection first.
     */
    private Map<String, Object> selectedMarkerInfo = null;
    /**
     * De-duplication keys for markers already on the map; cleared only on a grade change, so
     * panning within one grade never adds the same bubble twice.
     */
    private List<String> markerKeys = new ArrayList<>();
    /**
     * Ids of grade-3 houses the user has opened by marker or gallery; kept for the activity's
     * lifetime so redrawn bubbles keep the visited style.
     */
    private List<String> visitedHouseIds = new ArrayList<>();
    /**
     * Each entry maps "grade", "marker", "house_map" and "marker_options" to their objects; the
     * list itself is the lock for all marker changes.
     */
    private List<Map<String, Object>> markerInfos = new ArrayList<>();
    // 為false時，下一次地圖停止移動不重新請求數據
    private boolean requestOnCameraIdle = true;
    /**
     * Set by onMarkerClick and cleared at the end of onItemSelected, so the gallery event caused
     * by a marker click skips looking up the marker again.
     */
    private boolean markerClicked = false;


    /**
     * 取得最佳的位置提供者
     */
    private String getBestProvider(LocationManager locationManager) {
        // Asks for a coarse, low-power, no-cost provider; the true argument to getBestProvider
        // limits the choice to enabled providers.
        Criteria criteria = new Criteria();// 创建Criteria对象

        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setCostAllowed(false);
        criteria.setSpeedRequired(true);

        return locationManager.getBestProvider(criteria, true);
    }

    /**
     * Shared by the back button and the hardware back key.
     */
    private void goBack() {
        this.finish();
    }

    private void initData() {
        // Must run after onCreate has set context and the views exist, because initLocation below
        // may already place markers.
        appSettings = new SearchFilterHelper(MapNewHouseActivity.this);

        mapRepository = new NewHouseMapRepository();

        // Usually runs before the map is ready, so its marker and camera calls do nothing until
        // onMapReady calls initLocation again.
        initLocation();
    }

    /**
     * 初始化地圖
     */
    private void initLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationProvider = getBestProvider(locationManager);
        try {
            Location location = null;
            if (Build.VERSION.SDK_INT >= 23) {
                // From API 23 on, the last-known-location lookup needs either fine or coarse
                // location granted at runtime; below 23 it runs directly.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    location = locationManager.getLastKnownLocation(locationProvider);// 实例化Location对象

                    if (location == null) {
                        List<String> providers = locationManager.getAllProviders();
                        for (int index = 0; index < providers.size(); index++) {
                            if (location == null) {
                                locationProvider = providers.get(index);
                                location = locationManager.getLastKnownLocation(locationProvider);// 实例化Location对象
                                index = providers.size();
                            }
                        }
                    }
                }
            } else {
                location = locationManager.getLastKnownLocation(locationProvider);// 实例化Location对象

                if (location == null) {
                    List<String> providers = locationManager.getAllProviders();
                    for (int index = 0; index < providers.size(); index++) {
                        if (location == null) {
                            locationProvider = providers.get(index);
                            location = locationManager.getLastKnownLocation(locationProvider);// 实例化Location对象
                            index = providers.size();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // Whatever the lookup found, the marker and camera go to this fixed default point;
        // coordinateType true passes it through MapCoordinateUtil.toMapLatLng, and both calls do
        // nothing while huaweiMap is null.
        showLocationMarker(22.32926539216466, 114.18344624340534, true);
        moveCamera(22.32926539216466, 114.18344624340534, 10, true);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // This view is shown and padded to the status bar height from Lollipop on, matching the
        // transparent status bar set up in onCreate.
        View cLayer = findViewById(R.id.cLayer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cLayer.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, cLayer);
        } else {
            cLayer.setVisibility(View.GONE);
        }

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        rentText = (TextView) findViewById(R.id.rent_new_house);
        rentText.setOnClickListener(this);
        saleText = (TextView) findViewById(R.id.sale_new_house);
        saleText.setOnClickListener(this);
        newHouseText = (TextView) findViewById(R.id.new_house);
        newHouseText.setOnClickListener(this);

        galleryAdapter = new NewHouseMapAdapter();
        gallery = (MyGallery) findViewById(R.id.new_house_gallery);
        gallery.setCallbackDuringFling(false);
        gallery.setSpacing((int) getResources().getDimension(R.dimen.app_1_rem_78));
        gallery.setSelection(0);
        // Hidden until a grade-3 response adds houses to the adapter.
        gallery.setVisibility(View.GONE);
        gallery.setAdapter(galleryAdapter);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                // The click is ignored when the adapter returns no house for the position;
                // otherwise the house id opens the detail screen.
                NewHouseMap newHouseMap = galleryAdapter.getHouse(position);
                if (newHouseMap != null) {
                    openHouseDetail(newHouseMap.getId());
                }
            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long itemId) {
                // Cleared before the lookup so that any camera move made from this selection does
                // not trigger a new data request on the next idle event.
                requestOnCameraIdle = false;
                NewHouseMap newHouseMap = galleryAdapter.getHouse(position);
                if (newHouseMap != null) {
                    // Skipped when the selection came from a marker click, since handleMarkerClick
                    // has already moved the camera and restyled the marker in that case.
                    if (!markerClicked && markerInfos != null && markerInfos.size() > 0) {
                        for (int index = 0; index < markerInfos.size(); index++) {
                            Map<String, Object> map_info = markerInfos.get(index);
                            NewHouseMap newHouseMap_1 =
                                    map_info.containsKey("house_map") ?
                                            (NewHouseMap) map_info.get("house_map") : null;
                            Marker marker = map_info.containsKey("marker") ? (Marker) map_info.get("marker") : null;
                            // Matches the gallery house to its marker by id, then moves the camera
                            // onto it and restyles it through handleMarkerClick as if the marker
                            // had been tapped.
                            if (newHouseMap_1 != null && newHouseMap_1.getId().equals(newHouseMap.getId())) {
                                if (marker != null) {
                                    if (currentZoom != 1) {
                                        moveCamera(marker.getPosition().latitude, marker.getPosition().longitude, currentZoom, false);
                                    } else {
                                        moveCamera(marker.getPosition().latitude, marker.getPosition().longitude, 14.1F, false);
                                    }
                                    handleMarkerClick(marker);
                                }
                                // Jumping the index to the end stops the search after the first
                                // match.
                                index = markerInfos.size();
                            }
                        }
                    }
                }

                // Reset here so only the one selection event that follows a marker click is
                // skipped.
                markerClicked = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        findViewById(R.id.lbs_btn).setOnClickListener(new View.OnClickListener() {
            /**
             * 6.0及以上才进行权限请求
             */
            @Override
            public void onClick(View v) {
                // Only fine location is checked here; the answer comes back through the callback
                // set in initPermissionCallback, whose onGranted runs locate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.hasPermission(Manifest.
                        permission.ACCESS_FINE_LOCATION)) {
                    showMessage("您需要先允許“位置”的授權才能進行定位");
                    requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    // 已经有权限，直接定位
                    locate();
                }
            }
        });
    }

    /**
     * 地圖列表中的項目被點擊後顯示具體房源數據
     */
    private void openHouseDetail(String id) {
        // The detail screen receives the house id under the key "id"; any failure to start it is
        // swallowed.
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            intent.putExtras(bundle);
            intent.setClass(MapNewHouseActivity.this, NewHouseDetailActivity.class);
            startActivity(intent);
        } catch (Exception e_1) {
        }
    }

    /**
     * 跳轉到租售房源地圖
     */
    private void openRentSaleMap(String channelId) {
        // The channel is saved through appSettings before the rent/sale map opens with the same id
        // in "channelId"; this activity is not finished, so back returns here.
        try {
            if (appSettings != null) {
                appSettings.saveChannel("" + channelId);
            }

            Intent intent = new Intent();
            intent.setClass(MapNewHouseActivity.this, MapRentSaleHouseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("channelId", "" + channelId);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e_1) {
        }
    }

    /**
     * 跳轉到新房搜索的界面
     */
    private void openSearch() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The "where_from" extra tells the search screen that it was opened from this map.
        bundle.putString("where_from", "new_house_map_activity");
        intent.putExtras(bundle);
        intent.setClass(MapNewHouseActivity.this, NewHouseSearchActivity.class);
        startActivity(intent);
    }

    /**
     * 請求地圖房源數據
     */
    private synchronized void requestMapData(float zoom) {
        // requestParams keeps the bounds written by updateVisibleBounds, so callers must refresh
        // those first; each call overwrites the previous zoom.
        requestParams.put("zoom", "" + zoom);

        // When offline, no request is made and only an error toast appears; existing markers stay.
        if (NetworkUtils.isNetworkAvailable()) {
            // The synchronized modifier covers only issuing the request; marker changes in the
            // callback are guarded by the markerInfos lock instead.
            mapRepository.requestNewHouseMap(ApiUrls.NEW_HOUSE_MAP_URL, requestParams, new NewHouseMapCallback() {
                @Override
                public void onSuccess(List<NewHouseMap> newHouseMaps, String grade, String total) {
                    // 級別改變時清除原有的標記
                    if (!currentGrade.equals(grade)) {
                        // A new grade means a different kind of marker, for example moving from
                        // grade "2" bubbles to grade "3" houses, so every old marker, key,
                        // selection and gallery item is dropped before drawing.
                        galleryAdapter.clearHouses();
                        if (markerInfos != null) {
                            synchronized (markerInfos) {
                                for (int index = 0; index < markerInfos.size(); index++) {
                                    Map<String, Object> map_info = markerInfos.get(index);
                                    if (map_info != null && map_info.containsKey("marker")) {
                                        Marker marker = (Marker) map_info.get("marker");
                                        if (marker != null) {
                                            marker.remove();
                                        }
                                    }
                                }
                                markerInfos.clear();
                                selectedMarkerInfo = null;
                            }
                        }
                        markerKeys.clear();
                        currentGrade = grade;

                        // total is compared as text, so only the exact string "0" gives the
                        // not-found toast.
                        if (total.equals("0")) {
                            ToastUtils.show("未找到符合的房源!");
                        } else {
                            ToastUtils.show("共找到" + total + "間房源!");
                        }
                    }

                    if (markerInfos != null) {
                        synchronized (markerInfos) {
                            // One marker builder is reused for every house; padding and background
                            // are reset on each pass and the content view is replaced.
                            CustomMarkerUtil customMarkerUtil = new CustomMarkerUtil(context);
                            for (int index = 0; index < newHouseMaps.size(); index++) {
                                NewHouseMap newHouseMap = newHouseMaps.get(index);
                                customMarkerUtil.setPadding(0);
                                customMarkerUtil.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.map_title_bg));
                                View infoContents = null;
                                // Grades "1" and "2" share one layout and differ only in text
                                // size; grade "3" uses the single-line layout with the visited
                                // style.
                                if (grade.equals("1")) {
                                    infoContents = LayoutInflater.from(context).inflate(R.layout.new_house_map_item_1, null);
                                    final TextView titleTxt = (TextView) infoContents.findViewById(R.id.title);
                                    final TextView subTitleTxt = (TextView) infoContents.findViewById(R.id.sub_title);

                                    titleTxt.setText(newHouseMap.getTitle());
                                    subTitleTxt.setText(newHouseMap.getSubTitle());
                                    titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.app_1_rem_44));
                                    subTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.app_1_rem_51));
                                } else if (grade.equals("2")) {
                                    infoContents = LayoutInflater.from(context).inflate(R.layout.new_house_map_item_1, null);
                                    TextView titleTxt = (TextView) infoContents.findViewById(R.id.title);
                                    TextView subTitleTxt = (TextView) infoContents.findViewById(R.id.sub_title);

                                    titleTxt.setText(newHouseMap.getTitle());
                                    subTitleTxt.setText(newHouseMap.getSubTitle());
                                    titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.app_1_rem_30));
                                    subTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.app_1_rem_37));
                                } else if (grade.equals("3")) {
                                    infoContents = LayoutInflater.from(context).inflate(R.layout.new_house_map_item_2, null);
                                    TextView mContentTxt = (TextView) infoContents.findViewById(R.id.title);
                                    ImageView mTarget = (ImageView) infoContents.findViewById(R.id.target);
                                    // Shows "title summary" when both exist, otherwise whichever
                                    // one is non-empty; when both are empty the layout's own text
                                    // stays.
                                    if (!TextUtils.isEmpty(newHouseMap.getTitle()) && !TextUtils.isEmpty(newHouseMap.getSummary())) {
                                        mContentTxt.setText(newHouseMap.getTitle() + " " + newHouseMap.getSummary());
                                    } else if (!TextUtils.isEmpty(newHouseMap.getTitle())) {
                                        mContentTxt.setText(newHouseMap.getTitle());
                                    } else if (!TextUtils.isEmpty(newHouseMap.getSummary())) {
                                        mContentTxt.setText(newHouseMap.getSummary());
                                    }
                                    // 已查看過的房源使用已選樣式
                                    if (visitedHouseIds.contains(newHouseMap.getId())) {
                                        mContentTxt.setBackgroundResource(R.drawable.mark_selected);
                                        mTarget.setImageResource(R.drawable.map_pop_inner_icon_selected);
                                    } else {
                                        mContentTxt.setBackgroundResource(R.drawable.mark_normal);
                                        mTarget.setImageResource(R.drawable.map_pop_inner_icon);
                                    }
                                }

                                if (infoContents != null) {
                                    customMarkerUtil.setContentView(infoContents);
                                }

                                if (huaweiMap != null) {
                                    // Server coordinates are used as given, without the
                                    // MapCoordinateUtil conversion applied to device locations.
                                    LatLng point = new LatLng(Double.parseDouble(newHouseMap.getLatitude()), Double.parseDouble(newHouseMap.getLongitude()));

                                    MarkerOptions markerOptions = new MarkerOptions()
                                            .icon(BitmapDescriptorFactory.fromBitmap(customMarkerUtil.getBitmap("")))
                                            .title("")
                                            .snippet("")
                                            .position(point)
                                            .anchor(customMarkerUtil.getAnchorX(), customMarkerUtil.getAnchorY());

                                    // 避免重複添加相同的標記
                                    String flag = grade + "_" + newHouseMap.getId() + "_" + newHouseMap.getTitle() + "_" + newHouseMap.getSubTitle();
                                    if (!markerKeys.contains(flag)) {
                                        markerKeys.add(flag);

                                        // Only markers that pass the key check are added to the
                                        // map and recorded, so markerInfos holds exactly the
                                        // bubbles currently drawn.
                                        Marker marker = huaweiMap.addMarker(markerOptions);

                                        Map<String, Object> map_info = new HashMap<>();
                                        map_info.put("grade", grade);
                                        map_info.put("marker", marker);
                                        map_info.put("house_map", newHouseMap);
                                        map_info.put("marker_options", markerOptions);
                                        if (!markerInfos.contains(map_info)) {
                                            markerInfos.add(map_info);
                                        }

                                        // Each new grade-3 house is appended to the gallery and
                                        // the gallery is shown; for other grades the gallery is
                                        // hidden and emptied.
                                        if (galleryAdapter != null && grade.equals("3")) {
                                            galleryAdapter.addHouse(newHouseMap);
                                            gallery.setVisibility(View.VISIBLE);
                                        } else {
                                            gallery.setVisibility(View.GONE);
                                            galleryAdapter.clearHouses();
                                        }
                                    }
                                }

                            }

                        }
                    }
                }

                // On failure nothing changes: the current markers and gallery stay as they were.
                @Override
                public void onFailure() {
                }
            });
        } else {
            ToastUtils.show(context.getResources().getString(R.string.return_error));
        }
    }

    /**
     * 切換房源標記的選中樣式
     */
    private void updateMarkerStyle(Map<String, Object> map_info, boolean selected) {
        // Called only for grade-3 entries; exceptions are swallowed, so a failed restyle leaves
        // the entry as it was.
        try {
            if (huaweiMap != null && markerInfos != null) {
                // Re-entering this lock from handleMarkerClick works because Java monitors are
                // reentrant.
                synchronized (markerInfos) {
                    NewHouseMap newHouseMap = map_info.containsKey("house_map") ?
                            (NewHouseMap) map_info.get("house_map") : null;

                    Marker marker = null;

                    CustomMarkerUtil customMarkerUtil = new CustomMarkerUtil(context);
                    customMarkerUtil.setPadding(0);
                    customMarkerUtil.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.map_title_bg));
                    if (newHouseMap != null) {
                        final View infoContents = LayoutInflater.from(context).inflate(R.layout.new_house_map_item_2, null);
                        TextView mContentTxt = (TextView) infoContents.findViewById(R.id.title);
                        ImageView mTarget = (ImageView) infoContents.findViewById(R.id.target);
                        // Selected uses the "_1" drawables; deselected falls back to the visited
                        // style, since any marker being deselected has already been clicked.
                        if (selected) {
                            mContentTxt.setBackgroundResource(R.drawable.mark_selected_1);
                            mTarget.setImageResource(R.drawable.map_pop_inner_icon_selected_1);
                        } else {
                            mContentTxt.setBackgroundResource(R.drawable.mark_selected);
                            mTarget.setImageResource(R.drawable.map_pop_inner_icon_selected);
                        }
                        if (!TextUtils.isEmpty(newHouseMap.getTitle()) && !TextUtils.isEmpty(newHouseMap.getSummary())) {
                            mContentTxt.setText(newHouseMap.getTitle() + " " + newHouseMap.getSummary());
                        } else if (!TextUtils.isEmpty(newHouseMap.getTitle())) {
                            mContentTxt.setText(newHouseMap.getTitle());
                        } else if (!TextUtils.isEmpty(newHouseMap.getSummary())) {
                            mContentTxt.setText(newHouseMap.getSummary());
                        }
                        mContentTxt.setTextColor(Color.WHITE);

                        customMarkerUtil.setContentView(infoContents);
                    }

                    if (map_info.containsKey("marker")) {
                        marker = (Marker) map_info.get("marker");
                    }

                    if (marker != null) {
                        // The entry is removed here and re-appended at the end, so restyled
                        // markers move to the tail of markerInfos.
                        if (markerInfos.contains(map_info)) {
                            markerInfos.remove(map_info);
                        }
                        // 用新樣式重新添加標記
                        MarkerOptions markerOptions = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromBitmap(customMarkerUtil.getBitmap("")))
                                .title(marker.getTitle())
                                .snippet(marker.getSnippet())
                                .position(marker.getPosition())
                                .anchor(customMarkerUtil.getAnchorX(), customMarkerUtil.getAnchorY());
                        // The library cannot change this marker's content in place here, so the
                        // old marker is removed and an identical one with the new bitmap is added
                        // and stored in the same entry.
                        marker.remove();

                        map_info.put("marker", huaweiMap.addMarker(markerOptions));

                        if (selected) {
                            // Recording the entry lets the next click restore this marker before
                            // styling another one.
                            selectedMarkerInfo = map_info;

                            // 列表滾動到對應的房源
                            List<NewHouseMap> newHouseMaps = galleryAdapter.getHouses();
                            if (newHouseMaps != null && newHouseMaps.size() > 0) {
                                for (int index = 0; index < newHouseMaps.size(); index++) {
                                    NewHouseMap temp = newHouseMaps.get(index);
                                    // Scrolls the gallery to the house matching this marker and
                                    // shows it; the index jump stops at the first match.
                                    if (newHouseMap.getId().equals(temp.getId())) {
                                        gallery.setSelection(index);
                                        gallery.setVisibility(View.VISIBLE);
                                        index = newHouseMaps.size();
                                    }
                                }
                            }
                        }
                        markerInfos.add(map_info);
                    }
                }
            }
        } catch (Exception e_1) {
        }
    }

    private void moveCamera(double lat, double lng, float zoom, boolean coordinateType) {
        // coordinateType true converts raw device coordinates with MapCoordinateUtil.toMapLatLng;
        // false is for positions already on the map, such as marker positions.
        CameraUpdate update = CameraUpdateFactory.newLatLng(coordinateType ? MapCoordinateUtil.toMapLatLng(new LatLng(lat, lng)) : new LatLng(lat, lng));
        CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(zoom);

        // The position changes at once and only the zoom is animated; before onMapReady both
        // updates are dropped.
        if (huaweiMap != null) {
            huaweiMap.moveCamera(update);
            huaweiMap.animateCamera(zoomUpdate);
        }
    }

    /**
     * 切換頂部分類
     */
    private void switchTab(int tab) {
        // Tabs 0 and 1 leave for the rent/sale map with channel "1" or "2"; only tab 2 stays here
        // and highlights the new-house tab.
        switch (tab) {
            case 0:
                openRentSaleMap("1");
                break;
            case 1:
                openRentSaleMap("2");
                break;
            case 2:
                rentText.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.tab_text_color_1));
                rentText.setBackgroundResource(R.drawable.tab_rent_new_house);
                saleText.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.tab_text_color_1));
                saleText.setBackgroundResource(R.drawable.tab_sale_new_house);

                newHouseText.setTextColor(Color.WHITE);
                newHouseText.setBackgroundResource(R.drawable.tab_red);
                break;
            default:
                break;
        }
    }

    /**
     * 註冊定位權限申請的回調
     */
    private void initPermissionCallback() {
        // The base activity calls this callback after a permission request: a grant starts locate,
        // a plain denial does nothing, and "never ask again" offers the settings screen.
        setPermissionCallback(new PermissionCallback() {
            @Override
            public void onDenied(int requestCode, String... permission) {

            }

            @Override
            public void onGranted(int requestCode) {
                // 已经有权限，直接定位
                locate();
            }

            @Override
            public void onNeverAskAgain(int requestCode, String... permission) {
                new AlertDialog.Builder(context)
                        .setMessage("地圖定位功能需要“位置”的權限，您可以在設置中啟用該權限，是否前往應用程式設定頁面？")
                        .setPositiveButton("前往設置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // 跳转到应用设置界面
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package URI makes the system open this app's own details
                                // page, where the permission can be enabled.
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * 記錄屏幕範圍的經緯度
     */
    private void updateVisibleBounds() {
        // Stores the south-west and north-east corners as text; for example, corners (10.0, 20.0)
        // and (10.5, 20.5) give longitude_from "20.0", longitude_to "20.5", latitude_from "10.0"
        // and latitude_to "10.5".
        if (huaweiMap != null) {
            VisibleRegion visibleRegion = huaweiMap.getProjection().getVisibleRegion();
            LatLngBounds latLngBounds = visibleRegion.latLngBounds;

            requestParams.put("longitude_from", "" + latLngBounds.southwest.longitude);
            requestParams.put("longitude_to", "" + latLngBounds.northeast.longitude);
            requestParams.put("latitude_from", "" + latLngBounds.southwest.latitude);
            requestParams.put("latitude_to", "" + latLngBounds.northeast.latitude);
        }
    }

    /**
     * 設置定位器的樣式和點的位置
     */
    private void showLocationMarker(double lat, double lng, boolean coordinateType) {
        // Removing the old marker first keeps at most one location marker on the map.
        if (locationMarker != null) {
            locationMarker.remove();
        }

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(coordinateType ? MapCoordinateUtil.toMapLatLng(new LatLng(lat, lng)) : new LatLng(lat, lng));
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.home_map_ico));
        // No marker is added while the map is not ready.
        if (huaweiMap != null) {
            locationMarker = huaweiMap.addMarker(markerOption);
        }
    }

    /**
     * 定位實現
     */
    private void locate() {
        // Returns silently when neither fine nor coarse location is granted on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23 &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location location = null;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            locationProvider = getBestProvider(locationManager);

            // Only the last cached fix is read; no new location update is requested, so the toast
            // below appears when the device has no cached location.
            location = locationManager.getLastKnownLocation(locationProvider);// 实例化Location对象

            if (location == null) {
                List<String> providers = locationManager.getAllProviders();
                for (int index = 0; index < providers.size(); index++) {
                    if (location == null) {
                        locationProvider = providers.get(index);
                        location = locationManager.getLastKnownLocation(locationProvider);// 实例化Location对象
                        index = providers.size();
                    }
                }
            }
        } catch (Exception e) {
        }

        if (location != null) {
            // Uses 16 when no camera-idle event has recorded a zoom yet; otherwise it keeps the
            // user's current zoom.
            float zoom = 16;
            if (currentZoom != -1) {
                zoom = currentZoom;
            }

            double lat = location.getLatitude();
            double lng = location.getLongitude();

            showLocationMarker(lat, lng, true);
            moveCamera(lat, lng, zoom, true);
        } else {
            ToastUtils.show("定位失敗，請打開GPS定位成功後可關閉");
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both down and up events of the back key are consumed; only the first down event
        // finishes, so a long press or the up event cannot trigger goBack again.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                goBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        // The rent tab maps to switchTab(0) and the sale tab to switchTab(1), matching channels
        // "1" and "2".
        switch (view.getId()) {
            case R.id.sale_new_house:
                switchTab(1);
                break;
            case R.id.rent_new_house:
                switchTab(0);
                break;
            case R.id.new_house:
                switchTab(2);
                break;
            case R.id.search_btn:
                openSearch();
                break;
            case R.id.back_btn:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which is why it comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;

        // From Lollipop on, the layout draws under a transparent status bar; initViews then pads
        // cLayer so the top bar clears it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //取消状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //内容延伸到状态栏下方
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏为透明
            window.setStatusBarColor(Color.TRANSPARENT);
        }


        try {
            // Initializing the map library before the layout is inflated lets the MapView in it
            // start; if this fails, a toast reports the missing service and setup continues.
            MapsInitializer.initialize(context);
        } catch (Exception e1) {
            ToastUtils.show("缺少華為服務");
        }

        try {
            setContentView(R.layout.huawei_new_house_map_activity);
        } catch (Exception e) {
        }

        try {
            mapView = findViewById(R.id.mapView);

            Bundle mapViewBundle = null;
            // Restores the MapView state only when a bundle is stored under "MapViewBundleKey".
            if (savedInstanceState != null && savedInstanceState.containsKey("MapViewBundleKey")) {
                mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
            }

            //设置华为地图的API Key
            MapsInitializer.setApiKey("YOUR_HMS_API_KEY");
            // The MapView needs onCreate before getMapAsync; the map itself arrives later in
            // onMapReady.
            mapView.onCreate(mapViewBundle);

            //获取地图实例，异步方式,此时无法获取地图实例
            mapView.getMapAsync(this);
        } catch (Exception e_1) {
        }

        // Views, the permission callback and data are set up after the map request, so the map may
        // still be null during initData.
        initViews();

        initPermissionCallback();

        initData();
    }

    @Override
    protected void onDestroy() {
        // After the MapView is destroyed, the map is cleared and nulled so later callbacks pass
        // their null checks and touch nothing.
        super.onDestroy();
        if (mapView != null) {
            //在Activity执行onDestroy时执行MapView的onDestroy()
            mapView.onDestroy();
        }

        if (huaweiMap != null) {
            huaweiMap.clear();
            huaweiMap = null;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Hides any info window opened on a marker; the custom adapter makes those windows empty
        // anyway.
        marker.hideInfoWindow();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            //在Activity执行onLowMemory()时执行MapView的onLowMemory()
            mapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(HuaweiMap hMap) {
        // A null map leaves huaweiMap unset and skips all listeners, but initLocation below still
        // runs.
        if (hMap != null) {
            huaweiMap = hMap;
            // setMyLocationEnabled is called only when location permission is available, so the
            // built-in location dot is switched off only then.
            if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //关闭定位小蓝点
                huaweiMap.setMyLocationEnabled(false);
            }

            // 启用缩放控件
            huaweiMap.getUiSettings().setZoomControlsEnabled(true);
            // 启用缩放手势
            huaweiMap.getUiSettings().setZoomGesturesEnabled(true);

            // Marker bubbles carry their text in their bitmaps, so the adapter supplies an empty
            // info window.
            huaweiMap.setInfoWindowAdapter(new MapInfoWindowAdapter());
            huaweiMap.setOnMarkerClickListener(this);
            huaweiMap.setOnInfoWindowClickListener(this);
            huaweiMap.setOnMapClickListener(new HuaweiMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Tapping empty map space hides the gallery; it is shown again by the next
                    // grade-3 data or marker selection.
                    if (gallery != null) {
                        gallery.setVisibility(View.GONE);
                    }
                }
            });
            huaweiMap.setOnCameraIdleListener(new HuaweiMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    CameraPosition cameraPosition = huaweiMap.getCameraPosition();

                    // The zoom is always recorded, even when the fetch is skipped, so locate and
                    // gallery selections keep the latest zoom.
                    currentZoom = cameraPosition.zoom;

                    // When the flag is set, the visible bounds are written first so the request
                    // covers the current viewport; otherwise the skip is spent and the flag is
                    // restored.
                    if (requestOnCameraIdle) {
                        updateVisibleBounds();
                        requestMapData(cameraPosition.zoom);
                    } else {
                        requestOnCameraIdle = true;
                    }
                }
            });
        }

        // Now that the map exists, this places the default marker and moves the camera; the camera
        // move normally ends in an idle event that loads the first listings.
        initLocation();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The flag makes the gallery selection triggered by this click skip its own marker lookup.
        markerClicked = true;
        handleMarkerClick(marker);
        // Returning true consumes the click, so the map's default behavior of centering and
        // opening an info window does not run.
        return true;
    }

    /**
     * 紅點點擊後發生的事情
     */
    private void handleMarkerClick(Marker marker) {
        // Clicks on markers not in markerInfos, such as the location marker, match nothing and
        // only stay consumed.
        if (markerInfos != null) {
            synchronized (markerInfos) {
                if (markerInfos != null) {
                    for (int index = 0; index < markerInfos.size(); index++) {
                        Map<String, Object> map_info = markerInfos.get(index);
                        Marker temp_marker = map_info.containsKey("marker") ? (Marker) map_info.get("marker") : null;
                        if (temp_marker != null && temp_marker.equals(marker)) {
                            String grade = map_info.containsKey("grade") ? (String) map_info.get("grade") : "";

                            // Grades "1" and "2" zoom in to 12.1 and 14.1 and let the next idle
                            // event fetch the finer grade, which then replaces these markers.
                            if (grade.equals("1")) {
                                moveCamera(marker.getPosition().latitude, marker.getPosition().longitude, 12.1f, false);
                            } else if (grade.equals("2")) {
                                moveCamera(marker.getPosition().latitude, marker.getPosition().longitude, 14.1f, false);
                            } else if (grade.equals("3")) {
                                // A grade-3 click recenters at the current zoom without
                                // refetching, marks the house visited and swaps the selected
                                // style.
                                requestOnCameraIdle = false;
                                moveCamera(marker.getPosition().latitude, marker.getPosition().longitude, currentZoom, false);
                                NewHouseMap newHouseMap =
                                        map_info.containsKey("house_map") ?
                                                (NewHouseMap) map_info.get("house_map") : null;
                                if (newHouseMap != null && !visitedHouseIds.contains(newHouseMap.getId())) {
                                    visitedHouseIds.add(newHouseMap.getId());
                                }
                                // 先還原上一個選中的標記
                                if (selectedMarkerInfo != null) {
                                    // If the clicked marker is already selected, this replaces its
                                    // Marker in the same entry, and the next call restyles that
                                    // same entry, so no stale reference is used.
                                    updateMarkerStyle(selectedMarkerInfo, false);
                                }
                                updateMarkerStyle(map_info, true);
                            }
                            // updateMarkerStyle reorders markerInfos, so the loop must end right
                            // after handling the match; the index jump does that.
                            index = markerInfos.size();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // The MapView is paused before the activity's own pause and resumed after it, as the map
        // lifecycle requires.
        if (mapView != null) {
            //在Activity执行onPause时执行MapView的onPause()
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            //在Activity执行onResume时执行MapView的onResume()
            mapView.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map state is saved straight into outState.
        if (mapView != null) {
            //执行MapView的onSaveInstanceState()
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mapView != null) {
            //执行MapView的onStart()
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            //执行MapView的onStop()
            mapView.onStop();
        }
    }

    /**
     * 調整地圖上紅點上方顯示的字體布局
     */
    private class MapInfoWindowAdapter implements HuaweiMap.InfoWindowAdapter {
        @Override
        public View getInfoContents(Marker marker) {
            // Never used, because getInfoWindow below always returns a view.
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // An empty view makes the info window blank, so tapping a marker shows no popup text.
            return new View(MapNewHouseActivity.this.context);
        }
    }
}

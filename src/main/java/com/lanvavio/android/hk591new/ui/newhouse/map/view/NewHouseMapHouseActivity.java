/*
 * Shows new-house listings as price markers on a Google map, reloads them whenever the camera
 * settles, and keeps a horizontal gallery of the same listings in step with marker selection.
 * onCreate builds the views, registers the permission callback and centres the map; each camera
 * change writes the visible bounds and zoom into queryParams and calls loadHouses. loadHouses
 * replaces every marker when the returned result key changes, and otherwise adds only markers
 * whose identity key is new. markerEntries ties each Marker to its item and grade, and it is the
 * shared state read by marker clicks, gallery selection and icon updates, guarded by locking on
 * the list itself. Two flags coordinate these paths: cameraLoadEnabled skips the reload after a
 * camera move made by code, and markerClicked stops the gallery selection that a marker click
 * triggers from selecting the marker again.
 */
package com.lanvavio.android.hk591new.ui.newhouse.map.view;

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
import com.lanvavio.android.hk591new.huawei.ui.MapRentSaleHouseActivity;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.filter.SearchFilterHelper;
import com.lanvavio.android.hk591new.util.CoordinateConverter;
import com.lanvavio.android.hk591new.util.PlayServicesChecker;
import com.lanvavio.android.hk591new.ui.house.map.adapter.HouseMapAdapter;
import com.lanvavio.android.hk591new.ui.house.map.listener.NewHouseMapView;
import com.lanvavio.android.hk591new.ui.house.map.model.HouseMapItem;
import com.lanvavio.android.hk591new.ui.house.map.model.NewHouseMapPresenter;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;
import com.lanvavio.android.hk591new.ui.newhouse.search.view.NewHouseSearchActivity;
import com.lanvavio.android.hk591new.view.map.MarkerIconBuilder;
import com.lanvavio.android.hk591new.widget.MyGallery;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valtavik.fast.listener.permission.PermissionCallback;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.PermissionUtils;
import com.valtavik.fast.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新房地圖找房Activity，實現OnMapReadyCallback、OnMarkerClickListener interface.
 */
public class NewHouseMapHouseActivity extends BaseFragmentActivity implements View.OnClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraChangeListener, OnMapReadyCallback {
    /**
     * Set to this activity in onCreate before any other use; used to inflate marker views and to
     * build dialogs.
     */
    private Context context;
    private GoogleMap map;
    /**
     * Request parameters handed to the presenter: updateBounds writes the four bound keys and
     * loadHouses adds "zoom", overwriting the old values on each load.
     */
    private final HashMap<String, String> queryParams = new HashMap<>();
    /**
     * Result key of the last response. It starts empty, so the first response differs and clears
     * the map. The values "1", "2" and "3" choose the marker layout in loadHouses.
     */
    private String lastResultKey = "";
    private SearchFilterHelper tracker;
    private NewHouseMapPresenter presenter;
    /**
     * Last camera zoom, or -1 before the first onCameraChange; locateMe treats -1 as no zoom yet
     * and uses 16.
     */
    private float zoom = -1;
    /**
     * Provider used by the last location lookup; pickProvider and the fallback loops overwrite it.
     */
    private String provider = LocationManager.GPS_PROVIDER;
    /**
     * At most one location marker is kept; showLocationMarker removes the old one before adding
     * another.
     */
    private Marker locationMarker;
    /**
     * The markerEntries entry whose marker has the clicked icon, or null; set by updateMarkerIcon
     * and cleared when a new result key clears the markers.
     */
    private Map<String, Object> selectedHouse = null;
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    private HouseMapAdapter houseAdapter;
    private MyGallery gallery;
    /**
     * Identity strings of the markers already drawn, built as grade_id_price_unit, so loads that
     * return the same result key skip markers that are already on the map.
     */
    private List<String> markerKeys = new ArrayList<>();
    /**
     * Ids of grade "3" items whose marker has been selected. loadHouses draws these with the
     * select background, so the styling survives reloads.
     */
    private List<String> favoriteIds = new ArrayList<>();
    /**
     * One map per drawn marker, with keys "grade", "marker", "house_map" and "marker_options";
     * every block that changes it locks on the list.
     */
    private List<Map<String, Object>> markerEntries = new ArrayList<>();
    /**
     * When cameraLoadEnabled is false, the next onCameraChange skips its reload and turns the flag
     * back on. onMarkerClick sets markerClicked so the gallery selection it causes does not select
     * the marker a second time.
     */
    private boolean cameraLoadEnabled = true, markerClicked = false;

    /**
     * 設置所有ui.
     */
    private void initViews() {
        // On API 21 and above onCreate lays content under a transparent status bar, so this spacer
        // takes the status bar height; below that it is hidden.
        View topView = findViewById(R.id.new_house_map_top_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, topView);
        } else {
            topView.setVisibility(View.GONE);
        }
        findViewById(R.id.new_house_map_back).setOnClickListener(this);
        findViewById(R.id.new_house_map_search).setOnClickListener(this);
        firstTab = findViewById(R.id.new_house_map_first_tab);
        firstTab.setOnClickListener(this);
        secondTab = findViewById(R.id.new_house_map_second_tab);
        secondTab.setOnClickListener(this);
        thirdTab = findViewById(R.id.new_house_map_third_tab);
        thirdTab.setOnClickListener(this);
        houseAdapter = new HouseMapAdapter();
        gallery = findViewById(R.id.gallery);
        // With callbacks off during a fling, onItemSelected fires once the gallery settles, not
        // for every card that scrolls past, so the camera moves once.
        gallery.setCallbackDuringFling(false);
        gallery.setSpacing((int) getResources().getDimension(R.dimen.size_add_house_gallery_spacing));
        gallery.setSelection(0);
        gallery.setVisibility(View.GONE);
        gallery.setAdapter(houseAdapter);
        // Tapping a card opens the detail screen for that card's item id.
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HouseMapItem item = houseAdapter.getHouse(position);
                if (item != null) {
                    openHouseDetail(item.getId());
                }
            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The camera move below must not reload the markers, so the next onCameraChange is
                // told to skip.
                cameraLoadEnabled = false;
                HouseMapItem tempItem = houseAdapter.getHouse(position);
                if (tempItem != null) {
                    // When the selection came from a marker click, selectMarker has already styled
                    // that marker, so the search is skipped; the flag is reset at the end in both
                    // cases.
                    if (!markerClicked) {
                        if (markerEntries != null && markerEntries.size() > 0) {
                            Map<String, Object> mapTemp;
                            HouseMapItem item;
                            // Linear search for the entry whose item id equals the selected card's
                            // id.
                            for (int i = 0; i < markerEntries.size(); i++) {
                                mapTemp = markerEntries.get(i);
                                item = mapTemp.containsKey("house_map") ? (HouseMapItem) mapTemp.get("house_map") : null;
                                if (item != null && item.getId().equals(tempItem.getId())) {
                                    Marker marker = mapTemp.containsKey("marker") ? (Marker) mapTemp.get("marker") : null;
                                    if (marker != null) {
                                        // Keeps the current zoom unless it equals 1, in which case
                                        // 14.1 is used.
                                        if (zoom != 1)
                                            moveCamera(marker.getPosition().latitude, marker.getPosition().longitude, zoom, false);
                                        else
                                            moveCamera(marker.getPosition().latitude, marker.getPosition().longitude, 14.1f, false);
                                        // For a grade "3" entry this swaps the icons and points
                                        // the gallery at the same position it already shows.
                                        selectMarker(marker);
                                    }
                                    // Setting the index to the size ends the loop after the first
                                    // match.
                                    i = markerEntries.size();
                                }
                            }
                        }
                    }
                }
                markerClicked = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findViewById(R.id.new_house_map_locate_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and above, without fine location a message is shown and permission is
                // requested; from API 31 coarse is requested together with fine, so the user may
                // grant approximate location alone. The result reaches the callback set in
                // requestLocationPermission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showMessage("\u60a8\u9700\u8981\u5148\u5141\u8a31\u201c\u4f4d\u7f6e\u201d\u7684\u6388\u6b0a\u624d\u80fd\u9032\u884c\u5b9a\u4f4d");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        requestAppPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                    else
                        requestAppPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                } else {

                    locateMe();
                }
            }
        });
        // On the first run map is still null here, so setupMap only starts the async map load.
        setupMap();
    }

    /**
     * 打開新房詳細.
     *
     * @param id 房源編號{@link String}
     */
    private void openHouseDetail(String id) {
        // The id goes under the "id" extra; any exception from building or starting the intent is
        // swallowed and nothing opens.
        try {
            Intent intent_house_detail = new Intent();
            Bundle bundle_house_detail = new Bundle();
            bundle_house_detail.putString("id", id);
            intent_house_detail.putExtras(bundle_house_detail);
            intent_house_detail.setClass(NewHouseMapHouseActivity.this, NewHouseDetailActivity.class);
            startActivity(intent_house_detail);
        } catch (Exception ignored) {
        }
    }

    /**
     * 打開租盤的地圖找房或打開售盤的地圖找房.
     *
     * @param id 頻道編號{@link String}
     */
    private void openChannelMap(String id) {
        try {
            // The channel is saved through the tracker before the other map screen opens with the
            // same value as "channelId".
            if (tracker != null) {
                tracker.saveChannel("" + id);
            }
            Intent intent = new Intent();
            intent.setClass(NewHouseMapHouseActivity.this, MapRentSaleHouseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("channelId", "" + id);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * 打開新房互動搜索頁面.
     */
    private void openSearch() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The where_from extra names this screen as the caller of the search page.
        bundle.putString("where_from", "new_house_map_activity");
        intent.putExtras(bundle);
        intent.setClass(NewHouseMapHouseActivity.this, NewHouseSearchActivity.class);
        startActivity(intent);
    }

    /**
     * 加載新房地圖列表.
     *
     * @param zoom 地圖縮放大小{@link float}
     */
    private synchronized void loadHouses(final float zoom) {
        // Synchronized on the activity so two calls cannot interleave their writes to queryParams.
        // The parameter zoom shadows the field, so the field is not changed here.
        queryParams.put("zoom", "" + zoom);
        // Offline, a toast is shown, no request is made and the existing markers stay.
        if (NetworkUtils.isNetworkAvailable()) {
            presenter.requestHouses(ApiUrls.NEW_HOUSE_MAP_URL, queryParams, new NewHouseMapView() {
                @Override
                public void onHousesLoaded(List<HouseMapItem> items, String resultKey, String resultCount) {
                    // A different result key discards every marker, the gallery items, the
                    // selection and the identity keys before the new set is drawn. With the same
                    // key, existing markers stay and only new ones are added.
                    if (!lastResultKey.equals(resultKey)) {
                        houseAdapter.clear();
                        if (markerEntries != null) {
                            synchronized (markerEntries) {
                                Map<String, Object> mapTemp;
                                Marker markerTemp;
                                for (int i = 0; i < markerEntries.size(); i++) {
                                    mapTemp = markerEntries.get(i);
                                    if (mapTemp != null && mapTemp.containsKey("marker")) {
                                        markerTemp = (Marker) mapTemp.get("marker");
                                        if (markerTemp != null) {
                                            // Each marker is taken off the map first; the list is
                                            // cleared after the loop, so the indices stay valid
                                            // during it.
                                            markerTemp.remove();
                                        }
                                    }
                                }
                                markerEntries.clear();
                            }
                        }
                        selectedHouse = null;
                        markerKeys.clear();
                        lastResultKey = resultKey;
                        // resultCount is compared as text: the exact string "0" gives the
                        // not-found toast, and any other value is shown inside the count message.
                        if (resultCount.equals("0"))
                            ToastUtils.show("\u672a\u627e\u5230\u7b26\u5408\u7684\u623f\u6e90!");
                        else
                            ToastUtils.show("\u5171\u627e\u5230" + resultCount + "\u9593\u623f\u6e90!");
                    }
                    if (markerEntries != null) {
                        synchronized (markerEntries) {
                            // One builder serves every item; its style and background are reset at
                            // the top of each pass, and its content view is replaced when a layout
                            // is inflated.
                            MarkerIconBuilder builder = new MarkerIconBuilder(context);
                            HouseMapItem item;
                            View view;
                            TextView tvPrice, tvUnit, tvWholeSale;
                            ImageView ivFollow;
                            for (int i = 0; i < items.size(); i++) {
                                item = items.get(i);
                                view = null;
                                builder.setStyle(0);
                                builder.setBackground(context.getResources().getDrawable(R.drawable.ico_house_marker));
                                // Grades "1" and "2" share a layout and differ only in text sizes;
                                // grade "3" uses the layout with a follow icon. For any other key
                                // no view is inflated, so no content view is set for that item.
                                if (resultKey.equals("1")) {
                                    view = LayoutInflater.from(context).inflate(R.layout.new_house_map_grade_first, null);
                                    tvPrice = view.findViewById(R.id.new_house_map_marker_grade_first_price);
                                    tvUnit = view.findViewById(R.id.new_house_map_marker_grade_first_unit);
                                    tvPrice.setText(item.getPrice());
                                    tvUnit.setText(item.getUnit());
                                    tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_new_house_map_grade1_price_text));
                                    tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_new_house_map_grade1_unit_text));
                                } else if (resultKey.equals("2")) {
                                    view = LayoutInflater.from(context).inflate(R.layout.new_house_map_grade_first, null);
                                    tvPrice = view.findViewById(R.id.new_house_map_marker_grade_first_price);
                                    tvUnit = view.findViewById(R.id.new_house_map_marker_grade_first_unit);
                                    tvPrice.setText(item.getPrice());
                                    tvUnit.setText(item.getUnit());
                                    tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_new_house_map_grade2_price_text));
                                    tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_new_house_map_grade2_unit_text));
                                } else if (resultKey.equals("3")) {
                                    view = LayoutInflater.from(context).inflate(R.layout.new_house_map_grade_third, null);
                                    tvWholeSale = view.findViewById(R.id.new_house_map_marker_grade_first_price);
                                    ivFollow = view.findViewById(R.id.new_house_map_marker_grade_third_follow);
                                    // Price and title are joined by a space, so "500" and "Tower
                                    // A" give "500 Tower A"; if one is empty the other is shown
                                    // alone, and if both are empty the layout's own text stays.
                                    if (!TextUtils.isEmpty(item.getPrice()) && !TextUtils.isEmpty(item.getTitle())) {
                                        tvWholeSale.setText(item.getPrice() + " " + item.getTitle());
                                    } else if (!TextUtils.isEmpty(item.getPrice())) {
                                        tvWholeSale.setText(item.getPrice());
                                    } else if (!TextUtils.isEmpty(item.getTitle())) {
                                        tvWholeSale.setText(item.getTitle());
                                    }
                                    // Ids that have been selected before get the select background
                                    // and icon; all others get the unselect style.
                                    if (favoriteIds.contains(item.getId())) {
                                        tvWholeSale.setBackgroundResource(R.drawable.map_select_bg);
                                        ivFollow.setImageResource(R.drawable.map_selected);
                                    } else {
                                        tvWholeSale.setBackgroundResource(R.drawable.map_unselect_bg);
                                        ivFollow.setImageResource(R.drawable.map_unselected);
                                    }
                                }
                                if (view != null) {
                                    builder.setContentView(view);
                                }
                                // Markers are drawn only once the map exists; without it the items
                                // are neither drawn nor added to the gallery.
                                if (map != null) {
                                    // lat and lng arrive as strings and are parsed to doubles
                                    // here.
                                    LatLng latlng = new LatLng(Double.parseDouble(item.getLat()), Double.parseDouble(item.getLng()));
                                    MarkerOptions markerOptions = new MarkerOptions()
                                            .icon(BitmapDescriptorFactory.fromBitmap(builder.makeIcon("")))
                                            .title("")
                                            .snippet("")
                                            .position(latlng)
                                            .anchor(builder.getAnchorU(), builder.getAnchorV());
                                    // For grade "3", id "88", price "500" and unit "M" the key is
                                    // "3_88_500_M". The same item with a changed price gets a new
                                    // key, so it is drawn again.
                                    String key = resultKey + "_" + item.getId() + "_" + item.getPrice() + "_" + item.getUnit();
                                    if (!markerKeys.contains(key)) {
                                        markerKeys.add(key);
                                        Marker marker = map.addMarker(markerOptions);
                                        // The item keeps a reference to its marker as well as the
                                        // entry.
                                        item.setMarker(marker);
                                        Map<String, Object> markerEntry = new HashMap<>();
                                        markerEntry.put("grade", resultKey);
                                        markerEntry.put("marker", marker);
                                        markerEntry.put("house_map", item);
                                        markerEntry.put("marker_options", markerOptions);
                                        // contains compares HashMap contents, so this adds the
                                        // entry unless an equal map is already in the list.
                                        if (!markerEntries.contains(markerEntry)) {
                                            markerEntries.add(markerEntry);
                                        }
                                        // For grade "3" each new item is added to the gallery,
                                        // which becomes visible; for other grades the gallery is
                                        // hidden and emptied.
                                        if (houseAdapter != null && resultKey.equals("3")) {
                                            houseAdapter.add(item);
                                            gallery.setVisibility(View.VISIBLE);
                                        } else {
                                            gallery.setVisibility(View.GONE);
                                            houseAdapter.clear();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // An empty response leaves the current markers and gallery untouched.
                @Override
                public void onLoadEmpty() {

                }
            });
        } else {
            ToastUtils.show(context.getResources().getString(R.string.hint_network_disconnect));
        }
    }

    /**
     * 更新新房標記icon.
     *
     * @param markerEntry 要更新用到的Marker的資訊{@link Map<String, Object>}
     * @param flag        是否更新成選中狀態{@link boolean}
     */
    private void updateMarkerIcon(Map<String, Object> markerEntry, boolean flag) {
        // Rebuilds the entry's icon with the grade "3" layout: clicked styling when flag is true,
        // ordinary select styling when false. A marker with the same title, snippet and position
        // replaces the old one, and the entry's "marker" value is updated.
        if (map != null && markerEntries != null) {
            // Java monitors are reentrant, so a call from selectMarker, which already holds this
            // lock, does not block.
            synchronized (markerEntries) {
                HouseMapItem item = markerEntry.containsKey("house_map") ? (HouseMapItem) markerEntry.get("house_map") : null;
                MarkerIconBuilder builder = new MarkerIconBuilder(context);
                builder.setStyle(0);
                builder.setBackground(context.getResources().getDrawable(R.drawable.ico_house_marker));
                if (item != null) {
                    View view = LayoutInflater.from(context).inflate(R.layout.new_house_map_grade_third, null);
                    TextView tvWholeSale = view.findViewById(R.id.new_house_map_marker_grade_first_price);
                    ImageView ivFollow = view.findViewById(R.id.new_house_map_marker_grade_third_follow);
                    // Deselecting returns to the select look, not the unselect look, matching the
                    // styling loadHouses gives to ids in favoriteIds.
                    if (flag) {
                        tvWholeSale.setBackgroundResource(R.drawable.map_select_sold_clicked_bg);
                        ivFollow.setImageResource(R.drawable.map_selected_clicked);
                    } else {
                        tvWholeSale.setBackgroundResource(R.drawable.map_select_bg);
                        ivFollow.setImageResource(R.drawable.map_selected);
                    }
                    if (!TextUtils.isEmpty(item.getPrice()) && !TextUtils.isEmpty(item.getTitle())) {
                        tvWholeSale.setText(item.getPrice() + " " + item.getTitle());
                    } else if (!TextUtils.isEmpty(item.getPrice())) {
                        tvWholeSale.setText(item.getPrice());
                    } else if (!TextUtils.isEmpty(item.getTitle())) {
                        tvWholeSale.setText(item.getTitle());
                    }
                    // White text is used for both the clicked and the plain select backgrounds.
                    tvWholeSale.setTextColor(Color.WHITE);
                    builder.setContentView(view);
                }
                Marker marker = markerEntry.containsKey("marker") ? (Marker) markerEntry.get("marker") : null;
                if (marker != null) {
                    // The entry is taken out here and added back at the end, so each update moves
                    // it to the tail of markerEntries. selectMarker ends its loop right after
                    // calling this, so the move does not disturb that iteration.
                    if (markerEntries.contains(markerEntry)) {
                        markerEntries.remove(markerEntry);
                    }
                    MarkerOptions markerOptions = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(builder.makeIcon("")))
                            .title(marker.getTitle())
                            .snippet(marker.getSnippet())
                            .position(marker.getPosition())
                            .anchor(builder.getAnchorU(), builder.getAnchorV());
                    // The old marker is removed from the map before its replacement is added, so
                    // only one copy is drawn.
                    marker.remove();
                    Marker markerNew = map.addMarker(markerOptions);
                    markerEntry.put("marker", markerNew);
                    // The clicked entry becomes selectedHouse, and the gallery is moved to the
                    // card with the same item id. That selection fires onItemSelected, which the
                    // markerClicked flag handles when the click came from the map.
                    if (flag) {
                        selectedHouse = markerEntry;
                        List<HouseMapItem> items = houseAdapter.getList();
                        if (items != null && items.size() > 0) {
                            HouseMapItem tempItem;
                            for (int i = 0; i < items.size(); i++) {
                                tempItem = items.get(i);
                                if (item.getId().equals(tempItem.getId())) {
                                    gallery.setSelection(i);
                                    gallery.setVisibility(View.VISIBLE);
                                    // Setting the index to the size ends the loop at the first
                                    // matching card.
                                    i = items.size();
                                }
                            }
                        }
                    }
                    markerEntries.add(markerEntry);
                }
            }
        }
    }

    private void moveCamera(double latitude, double longitude, float zoom, boolean flag) {
        // When flag is true the point is passed through CoordinateConverter.toGcj02 first; marker
        // positions from the API are used as they are.
        CameraUpdate center = CameraUpdateFactory.newLatLng(flag ? CoordinateConverter.toGcj02(new LatLng(latitude, longitude)) : new LatLng(latitude, longitude));
        // The centre is applied at once and the zoom is then animated; when the map is not ready
        // nothing moves.
        CameraUpdate tempZoom = CameraUpdateFactory.zoomTo(zoom);
        if (map != null) {
            map.moveCamera(center);
            map.animateCamera(tempZoom);
        }
    }

    /**
     * 選中頂部售盤和租盤顯示的TextView.
     *
     * @param index 參數{@link int}
     */
    private void selectTab(int index) {
        // Tabs 0 and 1 open the other map screen with channel "1" or "2"; tab 2 stays here and
        // only restyles the three tabs so the third looks selected.
        switch (index) {
            case 0:
                openChannelMap("1");
                break;
            case 1:
                openChannelMap("2");
                break;
            case 2:
                firstTab.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.textColorError));
                firstTab.setBackgroundResource(R.drawable.radio_button_left_unselected_bg);
                secondTab.setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.textColorError));
                secondTab.setBackgroundResource(R.drawable.cb_bg_new_house);
                thirdTab.setTextColor(Color.WHITE);
                thirdTab.setBackgroundResource(R.drawable.radio_button_right_selected_bg);
                break;
            default:
                break;
        }
    }

    /**
     * 申請權限.
     */
    private void requestLocationPermission() {
        // Handles permission results: when granted, locateMe runs; when denied, a dialog offers to
        // open this app's system settings page.
        setPermissionCallback(new PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                locateMe();
            }

            @Override
            public void onDenied(int requestCode, String... permissions) {
                new AlertDialog.Builder(context)
                        .setMessage("\u5730\u5716\u5b9a\u4f4d\u529f\u80fd\u9700\u8981\u201c\u4f4d\u7f6e\u201d\u7684\u6b0a\u9650\uff0c\u60a8\u53ef\u4ee5\u5728\u8a2d\u7f6e\u4e2d\u555f\u7528\u8a72\u6b0a\u9650\uff0c\u662f\u5426\u524d\u5f80\u61c9\u7528\u7a0b\u5f0f\u8a2d\u5b9a\u9801\u9762\uff1f")
                        .setPositiveButton("\u524d\u5f80\u8a2d\u7f6e",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // A package URI built from getPackageName points the
                                        // settings action at this app's details page.
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
            }

            // The rationale case does nothing, so no extra explanation is shown.
            @Override
            public void onRationale(int requestCode, String... permissions) {

            }
        });
    }

    /**
     * 更新地圖邊界值.
     */
    private void updateBounds() {
        // The southwest corner gives the lower bounds and the northeast corner the upper ones. A
        // view from (10.0, 20.0) to (10.5, 20.5) gives latitude_from 10.0, latitude_to 10.5,
        // longitude_from 20.0 and longitude_to 20.5, stored as strings.
        if (map != null) {
            LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
            queryParams.put("longitude_from", "" + bounds.southwest.longitude);
            queryParams.put("longitude_to", "" + bounds.northeast.longitude);
            queryParams.put("latitude_from", "" + bounds.southwest.latitude);
            queryParams.put("latitude_to", "" + bounds.northeast.latitude);
        }
    }

    /**
     * 顯示定位的標記.
     *
     * @param lat    參數緯度{@link double}
     * @param lng    參數經度{@link double}
     * @param isToWG 是否轉換坐標{@link boolean}
     */
    private void showLocationMarker(double lat, double lng, boolean isToWG) {
        // Only one location marker is kept, so the previous one is removed first.
        if (locationMarker != null) {
            locationMarker.remove();
        }
        MarkerOptions options = new MarkerOptions();
        // When isToWG is true the point goes through CoordinateConverter.toGcj02, as moveCamera
        // does when its flag is true.
        options.position(isToWG ? CoordinateConverter.toGcj02(new LatLng(lat, lng)) : new LatLng(lat, lng));
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.me_marker_b));
        if (map != null) {
            locationMarker = map.addMarker(options);
        }
    }

    /**
     * 自動定位.
     */
    private void locateMe() {
        // 透過fine,coarse的權限判定是否做地圖中心點的定位
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Returns silently when neither fine nor coarse location is granted.
            return;
        }
        Location location = null;
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // getBestProvider can return null when no enabled provider matches;
            // getLastKnownLocation then throws, the catch absorbs it and location stays null.
            provider = pickProvider(locationManager);
            location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                // Setting the index to the size ends the loop, so only the first provider from
                // getAllProviders is tried.
                List<String> providers = locationManager.getAllProviders();
                for (int i = 0; i < providers.size(); i++) {
                    if (location == null) {
                        provider = providers.get(i);
                        location = locationManager.getLastKnownLocation(provider);
                        i = providers.size();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // Before any camera change zoom is -1, so 16 is used; after a change to 13.5, 13.5 is
            // kept.
            float desiredZoom = zoom != -1 ? zoom : 16;
            showLocationMarker(lat, lng, true);
            moveCamera(lat, lng, desiredZoom, true);
        } else {
            // With no cached fix from any provider tried, only a toast is shown.
            ToastUtils.show("\u5b9a\u4f4d\u5931\u6557\uff0c\u8acb\u6253\u958bGPS\u5b9a\u4f4d\u6210\u529f\u5f8c\u53ef\u95dc\u9589");
        }
    }

    /**
     * 設置標記的狀態.
     *
     * @param marker 參數{@link Marker}
     */
    private void selectMarker(Marker marker) {
        // Finds the entry whose Marker equals the clicked one. Grades "1" and "2" zoom in to 12.1
        // or 14.1 and let the camera change reload the markers. Grade "3" keeps the zoom, skips
        // the reload, records the id and moves the clicked styling from the previous marker to
        // this one.
        if (markerEntries != null) {
            synchronized (markerEntries) {
                if (markerEntries != null) {
                    Map<String, Object> mapTemp;
                    Marker markerTemp;
                    String grade;
                    HouseMapItem item;
                    for (int i = 0; i < markerEntries.size(); i++) {
                        mapTemp = markerEntries.get(i);
                        markerTemp = mapTemp.containsKey("marker") ? (Marker) mapTemp.get("marker") : null;
                        if (markerTemp != null && markerTemp.equals(marker)) {
                            grade = mapTemp.containsKey("grade") ? (String) mapTemp.get("grade") : "";
                            item = null;
                            if (grade.equals("1")) {
                                moveCamera(marker.getPosition().latitude, marker.getPosition().longitude, 12.1f, false);
                            } else if (grade.equals("2")) {
                                moveCamera(marker.getPosition().latitude, marker.getPosition().longitude, 14.1f, false);
                            } else if (grade.equals("3")) {
                                // Skipping the reload keeps the selected marker and the gallery
                                // from being rebuilt by the camera move.
                                cameraLoadEnabled = false;
                                moveCamera(marker.getPosition().latitude, marker.getPosition().longitude, zoom, false);
                                item = mapTemp.containsKey("house_map") ? (HouseMapItem) mapTemp.get("house_map") : null;
                                if (item != null && !favoriteIds.contains(item.getId())) {
                                    favoriteIds.add(item.getId());
                                }
                                // If the same marker is clicked again, selectedHouse is this
                                // entry, so it is first reset and then styled as clicked again.
                                if (selectedHouse != null) {
                                    updateMarkerIcon(selectedHouse, false);
                                }
                                updateMarkerIcon(mapTemp, true);
                            }
                            // Ends the loop after the first match, which also matters because
                            // updateMarkerIcon moves the entry within the list.
                            i = markerEntries.size();
                        }
                    }
                }
            }
        }
    }

    /**
     * 推薦最佳決策參數.
     *
     * @param locationManager 定位管理器{@link LocationManager}
     * @return 返回最佳決策參數{@link String}
     */
    private String pickProvider(LocationManager locationManager) {
        // Asks for a coarse, low-power, cost-free provider that reports speed; with enabledOnly
        // true, getBestProvider considers only enabled providers and may return null.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setCostAllowed(false);
        criteria.setSpeedRequired(true);
        return locationManager.getBestProvider(criteria, true);
    }

    /**
     * 初始化地圖.
     */
    private void setupMap() {
        // While map is null the fragment loads the map asynchronously, and onMapReady calls back
        // here with map set. An exception, such as a missing fragment, shows an install dialog,
        // and both of its buttons close the screen.
        if (map == null) {
            try {
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            } catch (Exception ignored) {
                new AlertDialog.Builder(context)
                        .setMessage("\u4f7f\u7528\u5730\u5716\u529f\u80fd\u9700\u5b89\u88ddGoogle Maps")
                        .setTitle("\u5b89\u88dd Google Maps")
                        .setPositiveButton("\u7acb\u5373\u5b89\u88dd",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.cancel();
                                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=com.google.android.apps.maps"));
                                            startActivity(intent);
                                            finish();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                })
                        .setNegativeButton("\u4ee5\u5f8c\u5b89\u88dd", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        })
                        .show();
            }
        }
        if (map != null) {
            // The location layer is switched off only when a location permission is held or the
            // API is below 23.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(false);
            }
            map.getUiSettings().setZoomControlsEnabled(true);
            map.getUiSettings().setZoomGesturesEnabled(true);
            // The adapter supplies empty info windows.
            map.setInfoWindowAdapter(new MapInfoWindowAdapter());
            map.setOnMarkerClickListener(this);
            map.setOnInfoWindowClickListener(this);
            map.setOnCameraChangeListener(this);
            // Tapping empty map hides the gallery.
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    if (gallery != null) {
                        gallery.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 自動定位.
     */
    private void locateLastKnown() {
        //只取得當下定位一次,之後不繼續定位
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The provider is picked before the permission check; on API 23 and above the lookup runs
        // only with fine or coarse location granted.
        provider = pickProvider(locationManager);
        try {
            // 透過fine,coarse的權限判定是否做地圖中心點的定位
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location == null) {
                    List<String> providers = locationManager.getAllProviders();
                    for (int i = 0; i < providers.size(); i++) {
                        if (location == null) {
                            provider = providers.get(i);
                            location = locationManager.getLastKnownLocation(provider);
                            i = providers.size();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Places the location marker and camera at fixed coordinates, converted as for a device
        // fix, at zoom 10. When called from initComponents before the map is ready, nothing is
        // drawn or moved; onMapReady calls this again once the map exists.
        showLocationMarker(22.32926539216466, 114.18344624340534, true);
        moveCamera(22.32926539216466, 114.18344624340534, 10f, true);
    }

    /**
     * 關閉當前的Activity.
     */
    private void closeActivity() {
        finish();
    }

    /**
     * 初始化各种参数.
     */
    private void initComponents() {
        // The presenter must exist before any camera change reaches loadHouses, and the map only
        // arrives later in onMapReady.
        tracker = new SearchFilterHelper(this);
        presenter = new NewHouseMapPresenter();
        locateLastKnown();
    }

    /**
     * 攔截返回鍵，關閉當前頁面.
     *
     * @param ev 键盘事件{@link KeyEvent}
     * @return 返回是否消费掉该event{@link boolean}
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        // Back is consumed for every action, but the screen closes only on the first ACTION_DOWN,
        // so key repeats and the matching ACTION_UP do nothing; all other keys go to the base
        // class.
        switch (ev.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (ev.getAction() == KeyEvent.ACTION_DOWN &&
                        ev.getRepeatCount() == 0) {
                    closeActivity();
                }
                return true;
            default:
                return super.dispatchKeyEvent(ev);
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // Zoom is recorded even when the reload is skipped, so later camera moves and locateMe use
        // the latest value.
        zoom = position.zoom;
        // A skipped reload turns the flag back on, so each false setting suppresses one load.
        if (cameraLoadEnabled) {
            updateBounds();
            loadHouses(position.zoom);
        } else {
            cameraLoadEnabled = true;
        }
    }

    /**
     * 此頁面的點擊事件.
     *
     * @param v 參數{@link View}
     */
    @Override
    public void onClick(View v) {
        // Back closes this screen, search opens the search page, and the three tabs go through
        // selectTab.
        switch (v.getId()) {
            case R.id.new_house_map_back:
                closeActivity();
                break;
            case R.id.new_house_map_search:
                openSearch();
                break;
            case R.id.new_house_map_first_tab:
                selectTab(0);
                break;
            case R.id.new_house_map_second_tab:
                selectTab(1);
                break;
            case R.id.new_house_map_third_tab:
                selectTab(2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView adds any content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;

        // On API 21 and above the layout extends under a transparent status bar; initViews pads
        // the top view to match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(0);
        }

        // When the Play services check fails, onCreate returns before any content or component is
        // set up.
        if (!PlayServicesChecker.isAvailable(this)) {
            return;
        }
        // A failed Maps initialisation only shows a toast, and setup carries on.
        try {
            MapsInitializer.initialize(context);
        } catch (Exception e) {
            ToastUtils.show("\u7f3a\u5c11Google Play\u670d\u52d9");
        }
        // If inflating the layout fails, the same install dialog as in setupMap is shown.
        try {
            setContentView(R.layout.new_house_map);
        } catch (Exception e) {
            new AlertDialog.Builder(context)
                    .setMessage("\u4f7f\u7528\u5730\u5716\u529f\u80fd\u9700\u5b89\u88ddGoogle Maps")
                    .setTitle("\u5b89\u88dd Google Maps")
                    .setPositiveButton("\u7acb\u5373\u5b89\u88dd",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.cancel();
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=com.google.android.apps.maps"));
                                        startActivity(intent);
                                        finish();
                                    } catch (Exception ignored) {
                                    }
                                }
                            })
                    .setNegativeButton("\u4ee5\u5f8c\u5b89\u88dd", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    })
                    .show();
        }
        // Views are set up first, which starts the map load; then the permission callback is
        // registered and the tracker and presenter are created.
        initViews();
        requestLocationPermission();
        initComponents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the map and dropping the reference makes later callbacks see a null map, so
        // loadHouses draws nothing.
        if (map != null) {
            map.clear();
            map = null;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The empty info window is hidden when tapped.
        marker.hideInfoWindow();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // With map now set, setupMap configures the map; the listeners set again here are the same
        // ones it sets.
        map = googleMap;
        setupMap();
        if (map != null) {
            map.setOnMarkerClickListener(this);
            map.setOnInfoWindowClickListener(this);
            map.setOnCameraChangeListener(this);
        }
        // Centres on the fixed starting point, which triggers a camera change and the first load.
        locateLastKnown();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The flag is set before selectMarker because the gallery selection that follows fires
        // onItemSelected. Returning true consumes the click, so the map's default marker
        // behaviour, such as the info window and centering, does not run.
        markerClicked = true;
        selectMarker(marker);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the map was not ready, setupMap asks for it again.
        setupMap();
    }

    /**
     * getInfoWindow returns an empty View, so the map uses that blank window and does not call
     * getInfoContents.
     */
    private class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            return new View(context);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}

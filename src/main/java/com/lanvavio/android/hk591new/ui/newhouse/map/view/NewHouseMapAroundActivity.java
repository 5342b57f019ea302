/*
 * Shows a map centred on one location and, for one of seven nearby-place categories picked from a
 * row of tabs, fetches places from a web endpoint and draws them as markers. onCreate reads the
 * coordinates from the launching Intent, wires up the tabs and simulates a tap on the bus tab.
 * Each tap goes through onClick to selectCategory, which restyles the tabs and calls searchPlaces.
 * searchPlaces clears the current markers and starts a PlacesSearchTask, which builds a URL from
 * locationParam and, in the background, answers from or fills a per-activity response cache, then
 * redraws markers on the UI thread once onMapReady has stored the GoogleMap. Marker titles pack
 * name and distance as "name#distance", and PlaceInfoWindowAdapter splits them back apart.
 */
package com.lanvavio.android.hk591new.ui.newhouse.map.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.util.StartupChecker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valtavik.fast.utils.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.json.core.parse.util.JsonMapUtil;

public class NewHouseMapAroundActivity extends BaseFragmentActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Category keys: each is sent as the types parameter of the places URL and also looks up that
     * category's marker icon in typeIconMap.
     */
    private static String schoolType = "school", bankType = "bank", restaurantType = "restaurant", groceryType = "grocery_or_supermarket", hospitalType = "hospital",
            busStationType = "bus_station", subwayStationType = "subway_station";
    /**
     * Maps each category key to its marker drawable; onPostExecute indexes it with the task's
     * placeType, and every key that selectCategory passes to searchPlaces has an entry here.
     */
    public static final Map<String, Integer> typeIconMap = new HashMap<>();
    static {
        typeIconMap.put(schoolType, R.drawable.detial_ic_sch);
        typeIconMap.put(bankType, R.drawable.detial_ic_bank);
        typeIconMap.put(restaurantType, R.drawable.detial_ic_food);
        typeIconMap.put(groceryType, R.drawable.detial_ic_super);
        typeIconMap.put(hospitalType, R.drawable.detial_ic_hos);
        typeIconMap.put(busStationType, R.drawable.detial_ic_bus);
        typeIconMap.put(subwayStationType, R.drawable.detial_ic_tran);

    }

    /**
     * Set in onMapReady and nulled in onDestroy; onPostExecute draws nothing while it is null, so
     * results that arrive before the map is ready or after destroy are dropped.
     */
    private GoogleMap googleMap;
    /**
     * The activity itself, assigned at the start of onCreate; the error dialog in initViews and
     * the info-window adapter build their views with it.
     */
    private Context context;

    /**
     * Default centre used when the launching Intent carries no usable coordinates;
     * readLocationExtras can overwrite each of the two values separately.
     */
    private double latitude = 22.229958, longitude = 114.191399;
    /**
     * "lat,lng" text inserted into every places URL, built from the two coordinate fields at the
     * end of readLocationExtras.
     */
    private String locationParam;

    private TextView bankText, busText, subwayText, restaurantText, schoolText, groceryText, hospitalText;
    private LinearLayout bankLayout, busLayout, subwayLayout, restaurantLayout, schoolLayout, groceryLayout, hospitalLayout, loadingLayout;
    private ImageView bankIcon, busIcon, subwayIcon, restaurantIcon, schoolIcon, groceryIcon, hospitalIcon;

    /**
     * True until the first camera-idle event, which re-centres the map once and then clears the
     * flag.
     */
    private boolean initialCameraPending = true;

    /**
     * Response bodies keyed by the full request URL, so repeat taps on a category for the same
     * location skip the network; entries whose response yields no places are evicted.
     */
    private Map<String, String> responseCache = new HashMap<>();

    /**
     * Snippet stamped on every category marker; the marker-click listener uses it to tell them
     * apart from markers with a different snippet.
     */
    private String placesTag = "places";
    /**
     * Category markers now on the map, not including the centre marker; searchPlaces and
     * onPostExecute both remove and clear them before new ones are added.
     */
    private List<Marker> markers = new ArrayList<>();

    /**
     * Fetches and parses places for one category off the UI thread, then replaces the category
     * markers with the result.
     */
    private class PlacesSearchTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {
        String placeType;

        public PlacesSearchTask(String placeType) {
            this.placeType = placeType;
        }

        /**
         * Returns one map with keys place_name, vicinity, lat and lng per item. The list is empty,
         * but not null, on a parse failure, a status other than "1", or missing or empty items.
         */
        @Override
        protected List<HashMap<String, String>> doInBackground(String... strings) {
            List<HashMap<String, String>> places = new ArrayList<>();
            String url = buildPlacesUrl(placeType);
            // Starts empty so that a cache miss falls through to the network request below.
            String response = "";
            if (responseCache != null && responseCache.containsKey(url)) {
                response = responseCache.get(url);
            }
            // Also true when the cached entry itself was empty; only a non-empty network response
            // gets stored.
            if (TextUtils.isEmpty(response)) {
                response = HttpRequestManager.getInstance().get(url);
                if (responseCache != null && !TextUtils.isEmpty(response)) {
                    responseCache.put(url, response);
                }
            }

            // Expected shape is {status, data: {items: [...]}}.
            HashMap<String, Object> map = JsonMapUtil.toMap(response);

            // The response could not be parsed, so the cache entry is dropped and the next tap
            // fetches again.
            if (map == null || map.equals("null") || map.equals("")) {
                removeCachedResponse(url);
                return places;
            }

            if (map.containsKey("status")) {
                String status = (String) map.get("status");
                HashMap<String, Object> dataMap;
                // A missing data object is treated as empty, which ends in the empty-items branch
                // below.
                if (map.containsKey("data")) {
                    dataMap = (HashMap<String, Object>) map.get("data");
                } else {
                    dataMap = new HashMap<>();
                }

                // Status "1" means success. "0" and a missing status evict the cache entry, while
                // any other status leaves it cached and returns no places.
                if (status.equals("1")) {
                    List<HashMap<String, String>> items;
                    if (dataMap.containsKey("items")) {
                        items = (List<HashMap<String, String>>) dataMap.get("items");
                    } else {
                        items = new ArrayList<>();
                    }

                    if (items != null && items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            // Keys missing from an item stay as empty strings; e.g. {title: "A",
                            // lat: "1.5", lng: "2.5"} becomes place_name "A", vicinity "", lat
                            // "1.5", lng "2.5".
                            String place_name = "", vicinity = "", lat = "", lng = "";
                            if (items.get(i).containsKey("title")) {
                                place_name = items.get(i).get("title");
                            }

                            if (items.get(i).containsKey("peripheral_distance")) {
                                vicinity = items.get(i).get("peripheral_distance");
                            }

                            if (items.get(i).containsKey("lat")) {
                                lat = items.get(i).get("lat");
                            }

                            if (items.get(i).containsKey("lng")) {
                                lng = items.get(i).get("lng");
                            }

                            HashMap<String, String> hmPlace = new HashMap<>();
                            hmPlace.put("place_name", place_name);
                            hmPlace.put("vicinity", vicinity);
                            hmPlace.put("lat", lat);
                            hmPlace.put("lng", lng);
                            places.add(hmPlace);
                        }

                    } else {
                        // Success with no items: the entry is evicted so the empty result is not
                        // served from cache next time.
                        removeCachedResponse(url);
                    }
                } else if (status.equals("0")) {
                    removeCachedResponse(url);
                }
            } else {
                removeCachedResponse(url);
            }
            return places;
        }

        /**
         * Runs on the UI thread before the background work and shows the loading overlay that
         * onPostExecute hides.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Runs on the UI thread. Markers are cleared again here because another task, started by a
         * quick second tap, may have drawn its own markers in the meantime; whichever task
         * finishes last owns the map.
         */
        @Override
        protected void onPostExecute(List<HashMap<String, String>> placeList) {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }

            try {
                if (placeList != null && googleMap != null && markers != null) {
                    synchronized (markers) {
                        if (markers.size() > 0) {
                            for (int i = 0; i < markers.size(); i++) {
                                markers.get(i).remove();
                            }
                            markers.clear();
                        }

                        for (int i = 0; i < placeList.size(); i++) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            // An empty or non-numeric lat or lng makes the parse below throw. The
                            // surrounding catch swallows it, so markers already added for earlier
                            // items stay and the rest of the list is skipped.
                            HashMap<String, String> googlePlace = placeList.get(i);
                            // 将纬度Latitude和经度Longitude放入LatLng
                            double lat = Double.parseDouble(googlePlace.get("lat"));
                            double lng = Double.parseDouble(googlePlace.get("lng"));
                            String placeName = googlePlace.get("place_name");
                            String vicinity = googlePlace.get("vicinity");
                            LatLng latLng = new LatLng(lat, lng);
                            markerOptions.position(latLng);

                            // Packs name and distance as "name#distance", e.g. "Central#300m";
                            // getInfoWindow splits on '#' to fill its two text views.
                            markerOptions.title(placeName + "#" + vicinity);
                            // Lets the marker-click listener let the default click behaviour run
                            // for these markers.
                            markerOptions.snippet(placesTag);
                            // The icon comes from the category this task was created for, not from
                            // the item itself.
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(typeIconMap.get(placeType)));
                            Marker marker = googleMap.addMarker(markerOptions);
                            markers.add(marker);

                        }
                    }

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Simulates a tap on the bus tab so onClick selects category 1 and loads bus stations;
     * setListeners must have run first or the click reaches no listener.
     */
    private void clickDefaultCategory() {
        if (busLayout != null) {
            busLayout.performClick();
        }
    }

    /**
     * When offline it shows a toast and still carries on: the markers are cleared and the task
     * runs, returning whatever the cache or request yields.
     */
    private void searchPlaces(String type) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.show(getString(R.string.txt_net_error));
        }

        // Clears at once so old markers vanish while the new request is loading.
        if (markers != null) {
            synchronized (markers) {
                if (markers.size() > 0) {
                    for (int i = 0; i < markers.size(); i++) {
                        markers.get(i).remove();
                    }
                    markers.clear();
                }
            }
        }

        // A fresh task for every call, since an AsyncTask instance can be executed only once.
        new PlacesSearchTask(type).execute();
    }

    /**
     * Resets all seven tabs to the normal colour and their _false icons, then highlights the tab
     * for flag and searches its category. Flags: 1 bus, 2 subway, 3 grocery, 4 restaurant, 5 bank,
     * 6 hospital, 7 school; any other value leaves every tab unhighlighted and starts no search.
     */
    private void selectCategory(int flag) {
        @ColorInt int color = ContextCompat.getColor(BaseApplication.getContext(), R.color.text_color_normal);
        busText.setTextColor(color);
        subwayText.setTextColor(color);
        groceryText.setTextColor(color);
        restaurantText.setTextColor(color);
        bankText.setTextColor(color);
        hospitalText.setTextColor(color);
        schoolText.setTextColor(color);

        busIcon.setImageResource(R.drawable.bus_false);
        hospitalIcon.setImageResource(R.drawable.hospital_false);
        subwayIcon.setImageResource(R.drawable.subway_false);
        restaurantIcon.setImageResource(R.drawable.restaurant_false);
        schoolIcon.setImageResource(R.drawable.school_false);
        groceryIcon.setImageResource(R.drawable.grocery_false);
        bankIcon.setImageResource(R.drawable.bank_false);

        // Highlight colour for the selected tab.
        color = ContextCompat.getColor(BaseApplication.getContext(), R.color.s_font_color);
        switch (flag) {
            case 1:
                busText.setTextColor(color);
                busIcon.setImageResource(R.drawable.bus_true);
                searchPlaces(busStationType);
                break;

            case 2:
                subwayText.setTextColor(color);
                subwayIcon.setImageResource(R.drawable.subway_true);
                searchPlaces(subwayStationType);

                break;
            case 3:
                groceryText.setTextColor(color);
                groceryIcon.setImageResource(R.drawable.grocery_true);
                searchPlaces(groceryType);

                break;
            case 4:
                restaurantText.setTextColor(color);
                restaurantIcon.setImageResource(R.drawable.restaurant_true);
                searchPlaces(restaurantType);

                break;
            case 5:
                bankText.setTextColor(color);
                bankIcon.setImageResource(R.drawable.bank_true);
                searchPlaces(bankType);

                break;
            case 6:
                hospitalText.setTextColor(color);
                hospitalIcon.setImageResource(R.drawable.hospital_true);
                searchPlaces(hospitalType);

                break;

            case 7:
                schoolText.setTextColor(color);
                schoolIcon.setImageResource(R.drawable.school_true);
                searchPlaces(schoolType);

                break;


            default:
                break;
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * A non-empty "latitude" string extra is parsed; otherwise the numeric "lat" extra is read,
     * with the current value as fallback, and "longitude"/"lng" work the same way. If parsing
     * throws, e.g. "latitude" = "abc", the catch keeps the previous value, so each coordinate
     * falls back on its own.
     */
    private void readLocationExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        try {
            String latitudeText = JsonUtils.getString(bundle, "latitude");
            if (!TextUtils.isEmpty(latitudeText)) {
                latitude = Double.parseDouble(latitudeText);
            } else {
                latitude = JsonUtils.getDouble(bundle, "lat", latitude);
            }
        } catch (Exception ignored) {
        }
        try {
            String longitudeText = JsonUtils.getString(bundle, "longitude");
            if (!TextUtils.isEmpty(longitudeText)) {
                longitude = Double.parseDouble(longitudeText);
            } else {
                longitude = JsonUtils.getDouble(bundle, "lng", longitude);
            }
        } catch (Exception ignored) {
        }
        // With the defaults this gives "22.229958,114.191399".
        locationParam = latitude + "," + longitude;
    }

    /**
     * Binds the tab views and loading overlay and asks for the map asynchronously. The error
     * dialog uses the context field, so onCreate must set that field before calling this.
     */
    private void initViews() {

        View statusBar = findViewById(R.id.view_status_bar);
        // On Lollipop and later the spacer view is shown and sized to the status bar height;
        // earlier versions hide it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBar.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusBar);
        } else {
            statusBar.setVisibility(View.GONE);
        }

        findViewById(R.id.ivBack).setOnClickListener(this);

        busText = (TextView) findViewById(R.id.bus_text);
        hospitalText = (TextView) findViewById(R.id.hospital_text);
        subwayText = (TextView) findViewById(R.id.subway_text);
        restaurantText = (TextView) findViewById(R.id.restaurant_text);
        schoolText = (TextView) findViewById(R.id.school_text);
        groceryText = (TextView) findViewById(R.id.grocery_text);
        bankText = (TextView) findViewById(R.id.bank_text);

        busIcon = (ImageView) findViewById(R.id.bus_icon);
        hospitalIcon = (ImageView) findViewById(R.id.hospital_icon);
        subwayIcon = (ImageView) findViewById(R.id.subway_icon);
        restaurantIcon = (ImageView) findViewById(R.id.restaurant_icon);
        schoolIcon = (ImageView) findViewById(R.id.school_icon);
        groceryIcon = (ImageView) findViewById(R.id.grocery_icon);
        bankIcon = (ImageView) findViewById(R.id.bank_icon);

        busLayout = (LinearLayout) findViewById(R.id.bus_layout);
        hospitalLayout = (LinearLayout) findViewById(R.id.hospital_layout);
        subwayLayout = (LinearLayout) findViewById(R.id.subway_layout);
        restaurantLayout = (LinearLayout) findViewById(R.id.restaurant_layout);
        schoolLayout = (LinearLayout) findViewById(R.id.school_layout);
        groceryLayout = (LinearLayout) findViewById(R.id.grocery_layout);
        bankLayout = (LinearLayout) findViewById(R.id.bank_layout);

        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.GONE);

        // If the map fragment is missing or of another type, the lookup, cast or call throws. A
        // dialog that cannot be cancelled then offers only a button that closes the activity.
        try {
            SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            fragment.getMapAsync(this);
        } catch (Exception e) {
            AlertDialog dialog = new AlertDialog.Builder(context).setTitle("溫馨提示")
                    .setMessage("您的地圖暫時無法使用‘地圖找房’功能。請前往Google Play商店重新下載。")
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    /**
     * The tabs all share onClick, which tells them apart by view id.
     */
    private void setListeners() {
        busLayout.setOnClickListener(this);
        hospitalLayout.setOnClickListener(this);
        subwayLayout.setOnClickListener(this);
        restaurantLayout.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
        groceryLayout.setOnClickListener(this);
        bankLayout.setOnClickListener(this);
    }


    /**
     * Evicts a cache entry so the next request for that URL goes to the network; it does nothing
     * for an empty URL.
     */
    private void removeCachedResponse(String url) {
        if (responseCache == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (responseCache.containsKey(url)) {
            responseCache.remove(url);
        }
    }

    /**
     * Turns the tapped view id into a selectCategory flag; the back arrow closes the activity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                closeActivity();
                break;
            case R.id.bank_layout:
                selectCategory(5);
                break;
            case R.id.bus_layout:
                selectCategory(1);
                break;
            case R.id.hospital_layout:
                selectCategory(6);
                break;
            case R.id.subway_layout:
                selectCategory(2);
                break;
            case R.id.restaurant_layout:
                selectCategory(4);
                break;
            case R.id.school_layout:
                selectCategory(7);
                break;
            case R.id.grocery_layout:
                selectCategory(3);
                break;

            default:
                break;
        }
    }


    /**
     * Builds the screen in a fixed order; the window feature is requested before setContentView,
     * as the platform requires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        context = this;

        // When the startup check fails, the method returns before any layout is set or the map is
        // requested.
        if (!StartupChecker.isReady(this)) {
            return;
        }

        // A failure here only shows a toast; the layout is still inflated, and initViews handles a
        // map fragment that cannot be used.
        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            ToastUtils.show("缺少Google Play服務");
        }
        setContentView(R.layout.activity_new_house_map_around);

        // On Marshmallow and later, content is drawn behind a light status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Order matters: views must exist before listeners are attached, and locationParam must be
        // built before the default tap starts the first search.
        initViews();
        readLocationExtras();
        setListeners();
        clickDefaultCategory();
    }

    /**
     * Clearing the map and nulling the field makes any task that finishes later skip drawing
     * markers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (googleMap != null) {
            googleMap.clear();
            googleMap = null;
        }

        System.gc();
    }

    /**
     * Stores the map, sets up marker, camera and info-window behaviour, then centres on the
     * location at zoom 15 with a centre marker.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        if (map != null) {
            googleMap = map;

            // setMyLocationEnabled throws without location permission, so it is only called once
            // the permission is granted, and even then it keeps the my-location layer off.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(false);
            }

            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            googleMap.setInfoWindowAdapter(new PlaceInfoWindowAdapter());
            // Returning true consumes the click, with no info window and no camera move; that
            // happens for a null marker or one whose snippet is set and differs from placesTag.
            // Category markers and the centre marker, whose snippet is null, get the default
            // behaviour.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (marker == null || (marker.getSnippet() != null && !marker.getSnippet().equals(placesTag))) {
                        return true;
                    }
                    return false;
                }
            });
            // On the first idle event only, the camera is moved back to the location at zoom 15;
            // later idle events are ignored.
            googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    if (initialCameraPending) {
                        initialCameraPending = false;
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(NewHouseMapAroundActivity.this.latitude,
                                NewHouseMapAroundActivity.this.longitude), 15));
                    }
                }
            });

            // The centre marker has no title or snippet, so its info window comes out as the empty
            // layout.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
            // 创建经纬度
            LatLng mapCenter = new LatLng(latitude, longitude);
            // 定义Maker坐标点
            MarkerOptions markerOptions = new MarkerOptions();
            // 设置MarkerOptions对象的位置即为LatLng对象
            markerOptions.position(mapCenter);
            // 将一张实际的图片转换为一张标注BitmapDescriptor
            BitmapDescriptor bdDetail = BitmapDescriptorFactory.fromResource(R.drawable.map_marker);
            markerOptions.icon(bdDetail);
            // 添加标注
            googleMap.addMarker(markerOptions);
        }
    }

    /**
     * Example: type "bank" with locationParam "1.5,2.5" appends
     * "&location=1.5,2.5&radius=800&types=bank&sensor=false&language=utf-8" to the base URL. This
     * full string is also the cache key.
     */
    protected String buildPlacesUrl(String placeType) {
        StringBuilder urlString = new StringBuilder(ApiUrls.NEARBY_PLACES_URL);
        urlString.append("&location=" + locationParam);
        urlString.append("&radius=" + 800);
        urlString.append("&types=" + placeType);
        urlString.append("&sensor=false");
        urlString.append("&language=utf-8");

        return urlString.toString();
    }

    /**
     * Draws the info window for a marker from its "name#distance" title.
     */
    public class PlaceInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * The Maps API consults this only when getInfoWindow returns null, and getInfoWindow
         * returns a view on every path.
         */
        @Override
        public View getInfoContents(Marker marker) {
            TextView infoWindow = new TextView(context);
            infoWindow.setText("");
            return infoWindow;
        }

        /**
         * Inflates a fresh layout on each call; an empty or null title returns it with its default
         * texts.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View infoWindow = inflater.inflate(R.layout.place_marker_info_window, null);
            TextView placeName = (TextView) infoWindow.findViewById(R.id.place_name);
            TextView placeDistance = (TextView) infoWindow.findViewById(R.id.place_distance);
            String title = marker.getTitle();
            if (title == null || title.equals("")) {
                return infoWindow;
            }
            // Covers titles with no usable second part, e.g. "Central#" splits into one element,
            // so only the name is shown.
            placeName.setText(marker.getTitle().replace("#", ""));

            // Example: "Central#300m" splits into "Central" and "300m"; with several '#', e.g.
            // "A#B#C", only "A" and "B" are used.
            if (title.contains("#")) {
                String[] infos = title.split("#");
                if (infos.length >= 2) {
                    placeName.setText(infos[0].replace("#", ""));
                    placeDistance.setText(infos[1].replace("#", ""));
                }
            }
            return infoWindow;

        }
    }

}

/*
 * Shows a map around a location taken from the launching intent and lets the user pick one of
 * seven nearby-place categories. onCreate sets up the MapView, reads the location, wires the
 * category buttons and clicks bus by default. Each click goes through onClick and selectCategory
 * into searchPlaces, which starts a PlacesTask. That task fetches and caches the JSON from
 * buildRequestUrl, parses it into name, distance and coordinate maps, and draws them as markers
 * once onMapReady has stored the map. Place markers live in the shared markers list, and their
 * "name#distance" titles are split again by MarkerInfoWindowAdapter.
 */
package com.lanvavio.android.hk591new.huawei.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.JsonUtils;
import com.valtavik.fast.utils.ToastUtils;

import lib.json.core.parse.util.JsonMapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapAroundActivity extends BaseAppCompatActivity implements View.OnClickListener, OnMapReadyCallback {
    private ImageView busIcon, hospitalIcon, subwayIcon, restaurantIcon, schoolIcon, groceryIcon, bankIcon;
    private LinearLayout busLayout, hospitalLayout, subwayLayout, restaurantLayout, schoolLayout, groceryLayout, bankLayout, loadingLayout;
    private TextView busText, hospitalText, subwayText, restaurantText, schoolText, groceryText, bankText;
    private Context context;
    /**
     * Default centre, kept when the intent gives no usable coordinates; it is used for the request
     * location, the camera and the centre marker.
     */
    private double latitude = 22.229958, longitude = 114.191399;
    /**
     * "lat,lng" text built by readIntentLocation and inserted into the request URL; it stays null
     * when the activity has no intent.
     */
    private String location;
    /**
     * True until the first camera-idle event has recentred the map, so that recentring happens
     * only once.
     */
    private boolean cameraPending = true;
    /**
     * Snippet tag put on every place marker; the marker click listener checks it to decide which
     * markers get default click handling.
     */
    private String placesSnippet = "places";
    /**
     * Place markers now on the map, locked with synchronized in both searchPlaces and
     * onPostExecute; the centre marker is never added, so searches leave it in place.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Raw JSON keyed by the full request URL, so re-selecting a category reuses the earlier
     * response; unusable responses are removed so the next tap fetches again.
     */
    private Map<String, String> responseCache = new HashMap<>();
    /**
     * Type keys sent as the types parameter and used as keys into typeIconMap.
     */
    private static String schoolKey = "school", bankKey = "bank", restaurantKey = "restaurant", groceryKey = "grocery_or_supermarket",
            hospitalKey = "hospital", busStationKey = "bus_station", subwayStationKey = "subway_station";
    /**
     * Marker icon drawable for each type key; onPostExecute looks up the icon with the task's
     * placeType.
     */
    public static final Map<String, Integer> typeIconMap = new HashMap<String, Integer>();

    private MapView mapView;
    private HuaweiMap map;

    static {
        typeIconMap.put(schoolKey, R.drawable.icon_map_school_s_new);
        typeIconMap.put(bankKey, R.drawable.icon_map_bank_s_new);
        typeIconMap.put(restaurantKey, R.drawable.icon_map_restaurant_s_new);
        typeIconMap.put(groceryKey, R.drawable.icon_map_grocery_s_new);
        typeIconMap.put(hospitalKey, R.drawable.icon_map_hospital_s_new);
        typeIconMap.put(busStationKey, R.drawable.icon_map_bus_s_new);
        typeIconMap.put(subwayStationKey, R.drawable.icon_map_subway_s_new);
    }

    /**
     * performClick goes through onClick to selectCategory(1), so the screen opens with bus
     * stations requested; it only works once setListeners has run.
     */
    private void selectDefaultFilter() {
        if (busLayout != null) {
            busLayout.performClick();
        }
    }

    /**
     * Removes the current place markers and starts a fresh search for one type key.
     */
    private void searchPlaces(String placeType) {
        // When offline, this only shows a toast and does not return, so the request below is still
        // made.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.show(getString(R.string.rental_common_no_router));
        }

        if (markers != null) {
            // Same lock as onPostExecute, so a finishing task cannot add markers while this loop
            // removes them.
            synchronized (markers) {
                if (markers.size() > 0) {
                    for (int i = 0; i < markers.size(); i++) {
                        markers.get(i).remove();
                    }
                    markers.clear();
                }
            }
        }

        // A new task is built for each search because an AsyncTask instance can be executed only
        // once.
        PlacesTask placesTask = new PlacesTask(placeType);
        placesTask.execute();
    }

    /**
     * Category numbers run 1 bus, 2 subway, 3 grocery, 4 restaurant, 5 bank, 6 hospital, 7 school.
     * All seven labels and icons are reset first, then one is highlighted and searched. For
     * example, 6 turns the hospital label purple, sets icon_map_hospital_s and calls
     * searchPlaces("hospital"). Any other number leaves everything reset and starts no search.
     */
    private void selectCategory(int type) {
        int color = ContextCompat.getColor(BaseApplication.getAppContext(), R.color.community_detail_text_gray);
        busText.setTextColor(color);
        subwayText.setTextColor(color);
        groceryText.setTextColor(color);
        restaurantText.setTextColor(color);
        bankText.setTextColor(color);
        hospitalText.setTextColor(color);
        schoolText.setTextColor(color);

        busIcon.setImageResource(R.drawable.icon_map_bus);
        hospitalIcon.setImageResource(R.drawable.icon_map_hospital);
        subwayIcon.setImageResource(R.drawable.icon_map_subway);
        restaurantIcon.setImageResource(R.drawable.icon_map_restaurant);
        schoolIcon.setImageResource(R.drawable.icon_map_school);
        groceryIcon.setImageResource(R.drawable.icon_map_grocery);
        bankIcon.setImageResource(R.drawable.icon_map_bank);
        int colorSelected = ContextCompat.getColor(BaseApplication.getAppContext(), R.color.colorPurple);
        switch (type) {
            case 1:
                busText.setTextColor(colorSelected);
                busIcon.setImageResource(R.drawable.icon_map_bus_s);
                searchPlaces(busStationKey);
                break;
            case 2:
                subwayText.setTextColor(colorSelected);
                subwayIcon.setImageResource(R.drawable.icon_map_subway_s);
                searchPlaces(subwayStationKey);
                break;
            case 3:
                groceryText.setTextColor(colorSelected);
                groceryIcon.setImageResource(R.drawable.icon_map_grocery_s);
                searchPlaces(groceryKey);
                break;
            case 4:
                restaurantText.setTextColor(colorSelected);
                restaurantIcon.setImageResource(R.drawable.icon_map_restaurant_s);
                searchPlaces(restaurantKey);
                break;
            case 5:
                bankText.setTextColor(colorSelected);
                bankIcon.setImageResource(R.drawable.icon_map_bank_s);
                searchPlaces(bankKey);
                break;
            case 6:
                hospitalText.setTextColor(colorSelected);
                hospitalIcon.setImageResource(R.drawable.icon_map_hospital_s);
                searchPlaces(hospitalKey);
                break;
            case 7:
                schoolText.setTextColor(colorSelected);
                schoolIcon.setImageResource(R.drawable.icon_map_school_s);
                searchPlaces(schoolKey);
                break;
            default:
                break;
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * String extras "latitude" and "longitude" are parsed first; when one is empty, the numeric
     * "lat" or "lng" extra is read, with the current value as fallback. A parse failure is
     * swallowed and keeps the previous value. For example, latitude="22.3" gives 22.3, and with no
     * "latitude" extra, lat=22.3 also gives 22.3.
     */
    private void readIntentLocation() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            try {
                String latitudeStr = JsonUtils.getString(bundle, "latitude");
                if (!TextUtils.isEmpty(latitudeStr)) {
                    latitude = Double.parseDouble(latitudeStr);
                } else {
                    latitude = JsonUtils.getDouble(bundle, "lat", latitude);
                }
            } catch (Exception exception) {
            }
            try {
                String longitudeStr = JsonUtils.getString(bundle, "longitude");
                if (!TextUtils.isEmpty(longitudeStr)) {
                    longitude = Double.parseDouble(longitudeStr);
                } else {
                    longitude = JsonUtils.getDouble(bundle, "lng", longitude);
                }
            } catch (Exception exception) {
            }
            // Plain double concatenation, so the defaults give "22.229958,114.191399".
            location = latitude + "," + longitude;
        }
    }

    /**
     * Binds the category views and hides the loading overlay; the status bar spacer is shown and
     * sized only on API 21 and later.
     */
    private void initViews() {
        View statusBarView = findViewById(R.id.status_bar_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusBarView);
        } else {
            statusBarView.setVisibility(View.GONE);
        }
        findViewById(R.id.close_but).setOnClickListener(this);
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
        loadingLayout = (LinearLayout) findViewById(R.id.waitingLayout);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Each category layout routes to onClick, which tells them apart by view id.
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
     * Loads one category in the background. The varargs parameter of doInBackground is not read,
     * and the type comes from the constructor.
     */
    private class PlacesTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {
        String placeType;

        public PlacesTask(String placeType) {
            this.placeType = placeType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request and shows the overlay that onPostExecute
            // hides.
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<HashMap<String, String>> doInBackground(String... placesURI) {
            List<HashMap<String, String>> list = new ArrayList<>();
            String url = buildRequestUrl(placeType), json = "";
            // A cached entry for the same URL skips the network call.
            if (responseCache != null && responseCache.containsKey(url)) {
                json = responseCache.get(url);
            }
            if (TextUtils.isEmpty(json)) {
                json = HttpRequestManager.getInstance().get(url);

                // Only non-empty responses are cached.
                if (responseCache != null && !TextUtils.isEmpty(json)) {
                    responseCache.put(url, json);
                }
            }
            // If the JSON cannot be turned into a map, the cache entry is dropped and an empty
            // list is returned.
            HashMap jsonMap = JsonMapUtil.toMap(json);
            if (jsonMap == null || jsonMap.equals("null") || jsonMap.equals("")) {
                removeCachedResponse(url);
                return list;
            }
            // Status "1" with items builds the list. Status "1" without items, status "0" or no
            // status drops the cache entry. Any other status keeps the cache entry and returns an
            // empty list.
            if (jsonMap.containsKey("status")) {
                String status = (String) jsonMap.get("status");
                HashMap dataMap;
                if (jsonMap.containsKey("data")) {
                    dataMap = (HashMap) jsonMap.get("data");
                } else {
                    dataMap = new HashMap();
                }
                if (status.equals("1")) {
                    List<HashMap<String, Object>> items;
                    if (dataMap.containsKey("items")) {
                        items = (List<HashMap<String, Object>>)dataMap.get("items");
                    } else {
                        items = new ArrayList<HashMap<String, Object>>();
                    }
                    String placeName = "", vicinity = "", lat = "", lng = "";
                    if (items != null && items.size() > 0) {
                        // Each item starts from empty strings, so a missing field stays "" instead
                        // of carrying over the previous item's value.
                        for (int i = 0; i < items.size(); i++) {
                            placeName = "";
                            vicinity = "";
                            lat = "";
                            lng = "";
                            if (((HashMap)items.get(i)).containsKey("title")) {
                                placeName = (String) ((HashMap)items.get(i)).get("title");
                            }
                            if (((HashMap)items.get(i)).containsKey("peripheral_distance")) {
                                vicinity = (String) ((HashMap)items.get(i)).get("peripheral_distance");
                            }
                            if (((HashMap)items.get(i)).containsKey("lat")) {
                                lat = (String) ((HashMap)items.get(i)).get("lat");
                            }
                            if (((HashMap)items.get(i)).containsKey("lng")) {
                                lng = (String) ((HashMap)items.get(i)).get("lng");
                            }
                            // The item's peripheral_distance is stored under the key vicinity.
                            HashMap<String, String> hmPlace = new HashMap<>();

                            hmPlace.put("place_name", placeName);
                            hmPlace.put("vicinity", vicinity);
                            hmPlace.put("lat", lat);
                            hmPlace.put("lng", lng);
                            list.add(hmPlace);
                        }
                    } else {
                        removeCachedResponse(url);
                    }
                } else if (status.equals("0")) {
                    removeCachedResponse(url);
                }
            } else {
                removeCachedResponse(url);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> list) {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            try {
                if (list != null && map != null && markers != null) {
                    synchronized (markers) {
                        // Cleared again here because another search may have finished since
                        // searchPlaces ran; the last task to finish decides which markers remain.
                        if (markers.size() > 0) {
                            for (int i = 0; i < markers.size(); i++) {
                                markers.get(i).remove();
                            }
                            markers.clear();
                        }
                        for (int i = 0; i < list.size(); i++) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            HashMap<String, String> hmPlace = list.get(i);
                            // An empty lat or lng throws NumberFormatException, which the outer
                            // catch swallows; markers added before that item stay, and later items
                            // are skipped.
                            double lat = Double.parseDouble(hmPlace.get("lat"));
                            double lng = Double.parseDouble(hmPlace.get("lng"));
                            String placeName = hmPlace.get("place_name");
                            String vicinity = hmPlace.get("vicinity");
                            markerOptions.position(new LatLng(lat, lng));
                            // Title carries "name#distance", split again in the info window
                            markerOptions.title(placeName + "#" + vicinity);
                            // The snippet lets the marker click listener recognise this as a place
                            // marker.
                            markerOptions.snippet(placesSnippet);
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(typeIconMap.get(placeType)));
                            Marker marker = map.addMarker(markerOptions);
                            markers.add(marker);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Appends each query parameter with a leading "&" to NEARBY_PLACES_URL. For example, type
     * "bank" at the default location appends
     * "&location=22.229958,114.191399&radius=800&types=bank&sensor=false&language=utf-8". The
     * result is also the cache key.
     */
    protected String buildRequestUrl(String type) {
        StringBuilder urlString = new StringBuilder(ApiUrls.NEARBY_PLACES_URL);
        urlString.append("&location=" + location);
        urlString.append("&radius=800");
        urlString.append("&types=" + type);
        urlString.append("&sensor=false");
        urlString.append("&" + "language" + "=" + "utf-8");
        return urlString.toString();
    }

    /**
     * Removes a cache entry so the next search for the same URL goes to the network again.
     */
    private void removeCachedResponse(String url) {
        if (responseCache != null && !TextUtils.isEmpty(url) && responseCache.containsKey(url)) {
            responseCache.remove(url);
        }
    }

    @Override
    public void onClick(View v) {
        // The view id selects the category number. The numbers do not follow the layout order:
        // hospital is 6, grocery 3 and school 7.
        int id = v.getId();
        switch (id) {
            case R.id.close_but:
                closeActivity();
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
            case R.id.bank_layout:
                selectCategory(5);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        context = MapAroundActivity.this;
        try {
            // Initialisation errors are swallowed, so the layout is still shown.
            MapsInitializer.initialize(this);
        }catch (Exception e){
        }
        setContentView(R.layout.around_layout);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        try {
            mapView = findViewById(R.id.mv);
            Bundle mapViewBundle = null;
            // Map view state is restored only when the saved bundle holds "MapViewBundleKey";
            // otherwise onCreate receives null.
            if (savedInstanceState != null && savedInstanceState.containsKey("MapViewBundleKey")) {
                mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
            }
            MapsInitializer.setApiKey("YOUR_HUAWEI_MAP_API_KEY");
            mapView.onCreate(mapViewBundle);
            // onMapReady arrives later, so the default search started below may finish before the
            // map is set.
            mapView.getMapAsync(this);
        }catch (Exception e){

        }
        // readIntentLocation must run before selectDefaultFilter, because buildRequestUrl reads
        // location. setListeners must also come first so the click has a listener.
        initViews();

        readIntentLocation();

        setListeners();

        selectDefaultFilter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (map != null) {
            map.clear();
            map = null;
        }
        System.gc();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(HuaweiMap huaweiMap) {
        // A callback that arrives after the activity is closing is ignored, so map stays null.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (huaweiMap == null) {
            return;
        }
        map = huaweiMap;
        // The my-location layer is switched off, and the call is made only when fine location
        // permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(false);
        }
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
        map.setOnMarkerClickListener(new HuaweiMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only place markers (and markers without snippet) get the default click handling
                if (marker == null) {
                    return true;
                }
                // Place markers and the snippet-less centre marker return false and get the
                // default handling; any other marker is consumed with true.
                if (marker.getSnippet() == null || (marker.getSnippet() != null && marker.getSnippet().equals(placesSnippet))) {
                    return false;
                }
                return true;
            }
        });
        map.setOnCameraIdleListener(new HuaweiMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The first idle event after setup re-applies the centre and zoom level 15 once;
                // later camera moves by the user are left alone.
                if (cameraPending) {
                    cameraPending = false;
                    CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
                    map.moveCamera(center);
                    map.animateCamera(zoom);
                }
            }
        });
        // Centres immediately and animates to zoom level 15.
        CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
        map.moveCamera(center);
        map.animateCamera(zoom);
        // The centre marker is not added to markers, so searchPlaces and onPostExecute never
        // remove it.
        LatLng location = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(location);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_media_play));
        map.addMarker(markerOptions);
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The remaining lifecycle callbacks forward to the map view whenever it exists.
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // The map view writes its state straight into outState.
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    /**
     * getInfoWindow builds the whole popup from map_infowindow. getInfoContents returns an empty
     * TextView.
     */
    public class MarkerInfoWindowAdapter implements HuaweiMap.InfoWindowAdapter {
        @Override
        public View getInfoContents(Marker marker) {
            TextView tv = new TextView(context);
            String msg = "";
            tv.setText(msg);
            return tv;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // The title "name#distance" goes into two text views. "City Bank#120m" gives tv1 "City
            // Bank" and tv2 "120m". A title without "#" fills only tv1. "Name#" splits to one
            // part, so tv1 shows "Name". With several "#", only the first two parts are shown.
            LayoutInflater infoWindow = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = infoWindow.inflate(R.layout.map_infowindow, null);
            TextView tv1 = (TextView) v.findViewById(R.id.tv1);
            TextView tv2 = (TextView) v.findViewById(R.id.tv2);
            String title = marker.getTitle();
            // A null or empty title returns the layout with both texts blank.
            if (title == null || title.equals("")) {
                return v;
            }
            tv1.setText(marker.getTitle().replace("#", ""));
            if (title.contains("#")) {
                String[] splitTitle = title.split("#");
                if (splitTitle.length >= 2) {
                    tv1.setText(splitTitle[0].replace("#", ""));
                    tv2.setText(splitTitle[1].replace("#", ""));
                }
            }
            return v;
        }
    }
}

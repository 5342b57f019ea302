/*
 * Shows a Google map centred on coordinates taken from the launching intent's extras, marks that
 * point with a fixed pin, and lets the user pick one of seven nearby-place categories whose
 * results appear as icon markers. At start-up, onCreate stops early unless the Maps app and Play
 * services are present. It then lays out the views, and initViews asks for the map asynchronously;
 * onMapReady stores the map, wires its listeners and calls setupMap to move the camera and add the
 * pin. A category tap goes from selectCategory to loadPlaces to a PlacesTask, which builds a URL
 * from the last camera centre, fetches or reuses a cached response off the main thread and
 * replaces the markers. Camera moves keep updating that centre and rerun the current category once
 * at least 30 seconds have passed since the last task began.
 */
package com.lanvavio.android.hk591new.ui.english.details;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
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

import androidx.core.content.ContextCompat;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valtavik.fast.utils.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ToastUtils;
import lib.json.core.parse.util.JsonMapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnglishMapAndRimActivity extends BaseFragmentActivity implements
        View.OnClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnCameraChangeListener, OnMapReadyCallback {

    /**
     * Null until onMapReady delivers it, and set back to null in onDestroy so later task results
     * are dropped.
     */
    private GoogleMap googleMap;

    /**
     * Set to this in onCreate before any dialog is built; used as the context for dialogs and for
     * inflating info window views.
     */
    private Context activity;

    /**
     * Default centre used when the intent extras give no coordinates or they fail to parse;
     * setupMap overwrites both from the extras.
     */
    private double currentLatitude = 22.229958;
    private double currentLongitude = 114.191399;
    /**
     * cid, postId and type are read from the intent extras and are appended to the places URL only
     * when non-empty.
     */
    private String cid = "";
    private String postId = "";
    private String type = "";
    /**
     * Camera target as "lat,lng", written only by onCameraChange and read by buildPlacesUrl, so a
     * request searches around the last reported camera position.
     */
    private String centerLatLngText;

    /**
     * These values go into the types parameter of the places request and are the keys of
     * TYPE_ICON_RES.
     */
    private static String TYPE_SCHOOL = "school";// 学校
    private static String TYPE_BANK = "bank";//銀行
    private static String TYPE_RESTAURANT = "restaurant";//餐厅
    private static String TYPE_GROCERY = "grocery_or_supermarket";//超市/菜市场
    private static String TYPE_HOSPITAL = "hospital";//医院
    private static String TYPE_BUS_STATION = "bus_station";//巴士站
    private static String TYPE_SUBWAY_STATION = "subway_station";//地铁
    /**
     * Category of the last loadPlaces call; it stays empty until the user picks one, and while
     * empty onCameraChange starts no request.
     */
    private String currentPlaceType = "";

    private TextView busText;
    private TextView hospitalText;
    private TextView subwayText;
    private TextView restaurantText;
    private TextView schoolText;
    private TextView groceryText;
    private TextView bankText;

    private ImageView busIcon;
    private ImageView hospitalIcon;
    private ImageView subwayIcon;
    private ImageView restaurantIcon;
    private ImageView schoolIcon;
    private ImageView groceryIcon;
    private ImageView bankIcon;

    private LinearLayout busLayout;
    private LinearLayout hospitalLayout;
    private LinearLayout subwayLayout;
    private LinearLayout restaurantLayout;
    private LinearLayout schoolLayout;
    private LinearLayout groceryLayout;
    private LinearLayout bankLayout;

    private ImageView backButton;
    private LinearLayout loadingView;

    /**
     * Snippet put on every place marker; onMarkerClick compares against it.
     */
    private String MARKER_SNIPPET = "places";
    /**
     * Place markers now on the map; loadPlaces and onPostExecute remove them from the map and
     * empty the list before new ones are added.
     */
    private List<Marker> markers = new ArrayList<Marker>();

    /**
     * Maps each place type to the icon drawn for its results; onPostExecute looks up the task's
     * type here, so every type passed to PlacesTask needs an entry.
     */
    public static final Map<String, Integer> TYPE_ICON_RES = new HashMap<String, Integer>();

    static {
        TYPE_ICON_RES.put(TYPE_SCHOOL, R.drawable.map_school_icon);
        TYPE_ICON_RES.put(TYPE_BANK, R.drawable.map_bank_icon);
        TYPE_ICON_RES.put(TYPE_RESTAURANT, R.drawable.map_restaurant_icon);
        TYPE_ICON_RES.put(TYPE_GROCERY, R.drawable.map_grocery_icon);
        TYPE_ICON_RES.put(TYPE_HOSPITAL, R.drawable.map_hospital_icon);
        TYPE_ICON_RES.put(TYPE_BUS_STATION, R.drawable.map_bus_icon);
        TYPE_ICON_RES.put(TYPE_SUBWAY_STATION, R.drawable.map_subway_icon);
    }

    /**
     * Records the type so camera moves can repeat it, removes the old place markers at once so
     * stale results vanish while the new request runs, then starts a PlacesTask. The offline toast
     * does not stop this; the markers are still cleared and the task still runs.
     */
    private void loadPlaces(String placeType) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.show(getString(R.string.no_network_prompt));
        }
        currentPlaceType = placeType;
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
        EnglishMapAndRimActivity.PlacesTask placesTask = new PlacesTask(placeType);
        placesTask.execute();
    }

    /**
     * Resets all seven labels and icons to the unselected look, then highlights one and loads its
     * places. Indexes: 1 bus, 2 subway, 3 grocery, 4 restaurant, 5 bank, 6 hospital, 7 school; any
     * other index leaves every category unselected and loads nothing.
     */
    private void selectCategory(int index) {
        int defaultColor = ContextCompat.getColor(BaseApplication.getInstance(), R.color.color_4e4f53);
        busText.setTextColor(defaultColor);
        subwayText.setTextColor(defaultColor);
        groceryText.setTextColor(defaultColor);
        restaurantText.setTextColor(defaultColor);
        bankText.setTextColor(defaultColor);
        hospitalText.setTextColor(defaultColor);
        schoolText.setTextColor(defaultColor);

        busIcon.setImageResource(R.drawable.map_bus_empty_icon);
        hospitalIcon.setImageResource(R.drawable.map_hospital_empty_icon);
        subwayIcon.setImageResource(R.drawable.map_subway_empty_icon);
        restaurantIcon.setImageResource(R.drawable.map_restaurant_empty_icon);
        schoolIcon.setImageResource(R.drawable.map_school_empty_icon);
        groceryIcon.setImageResource(R.drawable.map_grocery_empty_icon);
        bankIcon.setImageResource(R.drawable.map_bank_empty_icon);

        int selectedColor = ContextCompat.getColor(BaseApplication.getInstance(), R.color.color_10ae71);
        switch (index) {
            case 1:
                busText.setTextColor(selectedColor);
                busIcon.setImageResource(R.drawable.map_bus_selected_icon);
                loadPlaces(TYPE_BUS_STATION);
                break;
            case 2:
                subwayText.setTextColor(selectedColor);
                subwayIcon.setImageResource(R.drawable.map_subway_selected_icon);
                loadPlaces(TYPE_SUBWAY_STATION);
                break;
            case 3:
                groceryText.setTextColor(selectedColor);
                groceryIcon.setImageResource(R.drawable.map_grocery_icon_green);
                loadPlaces(TYPE_GROCERY);
                break;
            case 4:
                restaurantText.setTextColor(selectedColor);
                restaurantIcon.setImageResource(R.drawable.map_restaurant_selected_icon);
                loadPlaces(TYPE_RESTAURANT);
                break;
            case 5:
                bankText.setTextColor(selectedColor);
                bankIcon.setImageResource(R.drawable.map_bank_selected_icon);
                loadPlaces(TYPE_BANK);
                break;
            case 6:
                hospitalText.setTextColor(selectedColor);
                hospitalIcon.setImageResource(R.drawable.map_hospital_selected_icon);
                loadPlaces(TYPE_HOSPITAL);
                break;
            case 7:
                schoolText.setTextColor(selectedColor);
                schoolIcon.setImageResource(R.drawable.map_school_selected_icon);
                loadPlaces(TYPE_SCHOOL);
                break;
            default:
                break;
        }
    }

    /**
     * Runs twice: from onCreate, before the map has arrived, where only the extras are read, and
     * from onMapReady, where the extras are read again and the map is configured, centred at zoom
     * 15 and given the fixed end pin.
     */
    private void setupMap() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                try {
                    // A string extra wins over the double extra: str_latitude "22.3" gives 22.3,
                    // while an empty or missing string falls back to "lat" with the current value
                    // as default. A parse failure is swallowed and keeps the previous value;
                    // longitude below works the same way.
                    String lat = JsonUtils.getString(bundle, "str_latitude");
                    if (!TextUtils.isEmpty(lat)) {
                        currentLatitude = Double.parseDouble(lat);
                    } else {
                        currentLatitude = JsonUtils.getDouble(bundle, "lat", currentLatitude);
                    }
                } catch (Exception e) {
                }

                try {
                    String lng = JsonUtils.getString(bundle, "str_longitude");
                    if (!TextUtils.isEmpty(lng)) {
                        currentLongitude = Double.parseDouble(lng);
                    } else {
                        currentLongitude = JsonUtils.getDouble(bundle, "lng", currentLongitude);
                    }
                } catch (Exception e) {
                }

                cid = JsonUtils.getString(bundle, "cid");
                type = JsonUtils.getString(bundle, "type");
                postId = JsonUtils.getString(bundle, "post_id");
            }
        }

        // Nothing in this block runs until onMapReady has stored the map.
        if (googleMap != null) {
            int fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (fine == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(false);
            }
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            googleMap.setInfoWindowAdapter(new InfoWindowAdapterImpl());

            // The camera is centred instantly, then the zoom to 15 is animated from there.
            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(currentLatitude, currentLongitude));
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

            googleMap.moveCamera(center);
            googleMap.animateCamera(zoom);

            // No snippet is set on this pin, so onMarkerClick returns false for it as it does for
            // place markers.
            LatLng point = new LatLng(currentLatitude, currentLongitude);
            MarkerOptions optionsText = new MarkerOptions();
            optionsText.position(point);
            optionsText.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.google_map_end_marker));
            googleMap.addMarker(optionsText);
        }
    }

    /**
     * Clearing the map and dropping the reference makes any PlacesTask that finishes later see
     * googleMap as null and add nothing.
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
     * Looks up every category view and the back button, then asks the map fragment for its map,
     * which arrives later in onMapReady. If that throws, for instance when the fragment is absent
     * and the lookup yields null, a non-cancellable dialog appears whose only button finishes the
     * activity.
     */
    private void initViews() {
        View statusBarFix = findViewById(R.id.toolbar_space_view);
        // From API 21, onCreate makes the status bar transparent and lets content draw under it,
        // so this spacer is sized to the status bar height to keep the toolbar below it.
        if (Build.VERSION.SDK_INT >= 21) {
            statusBarFix.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusBarFix);
        } else {
            statusBarFix.setVisibility(View.GONE);
        }

        busText = (TextView) findViewById(R.id.map_bus_text);
        hospitalText = (TextView) findViewById(R.id.map_hospital_text);
        subwayText = (TextView) findViewById(R.id.map_subway_text);
        restaurantText = (TextView) findViewById(R.id.map_restaurant_text);
        schoolText = (TextView) findViewById(R.id.map_school_text);
        groceryText = (TextView) findViewById(R.id.map_grocery_text);
        bankText = (TextView) findViewById(R.id.map_bank_text);

        busIcon = (ImageView) findViewById(R.id.map_bus_icon);
        hospitalIcon = (ImageView) findViewById(R.id.map_hospital_icon);
        subwayIcon = (ImageView) findViewById(R.id.map_subway_icon);
        restaurantIcon = (ImageView) findViewById(R.id.map_restaurant_icon);
        schoolIcon = (ImageView) findViewById(R.id.map_school_icon);
        groceryIcon = (ImageView) findViewById(R.id.map_grocery_icon);
        bankIcon = (ImageView) findViewById(R.id.map_bank_icon);

        busLayout = (LinearLayout) findViewById(R.id.map_bus_layout);
        hospitalLayout = (LinearLayout) findViewById(R.id.map_hospital_layout);
        subwayLayout = (LinearLayout) findViewById(R.id.map_subway_layout);
        restaurantLayout = (LinearLayout) findViewById(R.id.map_restaurant_layout);
        schoolLayout = (LinearLayout) findViewById(R.id.map_school_layout);
        groceryLayout = (LinearLayout) findViewById(R.id.map_grocery_layout);
        bankLayout = (LinearLayout) findViewById(R.id.map_bank_layout);

        backButton = (ImageView) findViewById(R.id.map_back_button);

        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.propertyMap);
            mapFragment.getMapAsync(this);
        } catch (Exception e) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle("Tips")
                    .setMessage("Your map is temporarily unavailable for the Map function")
                    .setPositiveButton("Sure", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        // The loading overlay starts hidden; each PlacesTask shows it in onPreExecute and hides it
        // in onPostExecute.
        loadingView = (LinearLayout) findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * getPackageInfo throws when the package is absent, so a null result means not installed.
     */
    private boolean isPackageInstalled(Context context, String packagename) {
        PackageInfo installed = null;

        try {
            installed = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return installed != null;
    }

    /**
     * Returns true only when the Maps app is installed and Play services report SUCCESS. When the
     * app is missing, a dialog opens and both buttons finish the activity, the install button
     * after opening the store page. When Play services are unavailable it returns false with no
     * message. Either false result makes onCreate return before setContentView.
     */
    private boolean checkGoogleMapsInstalled() {
        if (!isPackageInstalled(this, "com.google.android.apps.maps")) {
            new AlertDialog.Builder(activity)
                    .setMessage("Need to install Google Maps to use map function")
                    .setTitle("Install Google Maps")
                    .setPositiveButton("install", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                dialog.cancel();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                                startActivity(intent);
                                finish();
                            } catch (Exception ex) {

                            }
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            finish();
                        }
                    }).show();
            return false;
        } else {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Called from onCreate while googleMap is normally still null, so the map listeners are
     * usually set later in onMapReady; the view click listeners are set only here.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        if (googleMap != null) {
            googleMap.setOnMarkerClickListener(this);
            googleMap.setOnInfoWindowClickListener(this);
            googleMap.setOnCameraChangeListener(this);
        }

        busLayout.setOnClickListener(this);
        hospitalLayout.setOnClickListener(this);
        subwayLayout.setOnClickListener(this);
        restaurantLayout.setOnClickListener(this);
        schoolLayout.setOnClickListener(this);
        groceryLayout.setOnClickListener(this);
        bankLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All window setup comes before setContentView because requestWindowFeature throws once
        // content has been added.
        super.onCreate(savedInstanceState);
        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Transparent status bar
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0x00000000);
        }
        // activity must be set before checkGoogleMapsInstalled, whose dialog is built with it.
        activity = this;
        if (!checkGoogleMapsInstalled()) {
            return;
        }
        // A failed initialize only shows a toast; the layout and map request still go ahead.
        try {
            MapsInitializer.initialize(EnglishMapAndRimActivity.this);
        } catch (Exception e1) {
            ToastUtils.show("Google Play Services is missing");
        }
        // Views must exist before bindListeners sets their click listeners, and initViews starts
        // the async map request that later calls onMapReady.
        setContentView(R.layout.propertymap_layout);
        initViews();
        setupMap();
        bindListeners();
    }

    /**
     * Stores the map, registers the marker, info window and camera listeners that bindListeners
     * could not set earlier, and reruns setupMap so the camera and pin are applied now that a map
     * exists.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (googleMap != null) {
            googleMap.setOnMarkerClickListener(this);
            googleMap.setOnInfoWindowClickListener(this);
            googleMap.setOnCameraChangeListener(this);
        }
        setupMap();
    }

    /**
     * Builds the popup for a marker from map_info_window_layout, splitting the marker title into a
     * name line and a vicinity line. Because getInfoWindow returns a full view, the map uses it in
     * place of the default frame and does not ask getInfoContents.
     */
    public class InfoWindowAdapterImpl implements GoogleMap.InfoWindowAdapter {

        public InfoWindowAdapterImpl() {

        }

        @Override
        public View getInfoContents(Marker marker) {
            TextView infoContent = new TextView(activity);
            infoContent.setText("1111");
            return infoContent;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            LayoutInflater layoutinflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = layoutinflater.inflate(
                    R.layout.map_info_window_layout, null);

            TextView markerTitle = (TextView) view.findViewById(R.id.info_title_textview);
            TextView markerVicinity = (TextView) view.findViewById(R.id.info_vicinity_textview);

            // onPostExecute writes titles as name#vicinity. "Park#200 m" splits into "Park" and
            // "200 m". "Park#" splits to just ["Park"] because split drops trailing empty strings,
            // so only the title set by the replace shows. A title without '#' is shown whole and
            // the vicinity stays blank.
            String title = marker.getTitle();
            if (title != null && !title.equals("")) {
                markerTitle.setText(marker.getTitle().replace("#", ""));
                if (title.contains("#")) {
                    String values[] = title.split("#");
                    if (values.length >= 2) {
                        markerTitle.setText(values[0].replace("#", ""));
                        markerVicinity.setText(values[1].replace("#", ""));
                    }
                }
            }
            return view;
        }
    }

    /**
     * Set in onPreExecute when any PlacesTask starts. Camera moves within 30 s of that only take
     * the new centre and start no request.
     */
    private long lastRequestTime = 0;

    /**
     * Always records the new centre first, so even throttled moves change where the next request
     * searches. Example: a task started at t=100000 ms; a move at 125000 gives 25000 < 30000 and
     * returns, while a move at 131000 gives 31000 and refetches the current category if online and
     * one is chosen. Tasks started by loadPlaces reset the clock too, since onPreExecute stamps
     * it.
     */
    @Override
    public void onCameraChange(CameraPosition arg0) {
        long currentTime = System.currentTimeMillis();
        centerLatLngText = googleMap.getCameraPosition().target.latitude + "," + googleMap.getCameraPosition().target.longitude;
        if ((currentTime - lastRequestTime) < 30 * 1000) {
            return;
        }
        if (!NetworkUtils.isConnected()) {
            ToastUtils.show(getString(R.string.no_network_prompt));
            return;
        }
        if (!TextUtils.isEmpty(currentPlaceType)) {
            EnglishMapAndRimActivity.PlacesTask placesTask = new PlacesTask(currentPlaceType);
            placesTask.execute();
        }
    }

    /**
     * Maps each category layout to its selectCategory index; the case order differs from the index
     * order, e.g. hospital goes to 6 and subway to 2.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.map_back_button:
                finish();
                break;
            case R.id.map_bus_layout:
                selectCategory(1);
                break;
            case R.id.map_hospital_layout:
                selectCategory(6);
                break;
            case R.id.map_subway_layout:
                selectCategory(2);
                break;
            case R.id.map_restaurant_layout:
                selectCategory(4);
                break;
            case R.id.map_school_layout:
                selectCategory(7);
                break;
            case R.id.map_grocery_layout:
                selectCategory(3);
                break;
            case R.id.map_bank_layout:
                selectCategory(5);
                break;
            default:
                break;
        }
    }

    /**
     * Returning false lets the map do its default handling, which opens the info window and
     * centres the marker; returning true consumes the tap. Place markers carry MARKER_SNIPPET and
     * the centre pin has none, so every marker this class adds gets false.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker != null) {
            if (marker.getSnippet() == null || marker.getSnippet().equals(MARKER_SNIPPET)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Appends query parameters to ApiUrls.NEARBY_PLACES_URL. With centre "22.23,114.19" and type
     * bank, the suffix is
     * &location=22.23,114.19&radius=800&types=bank&sensor=false&language=utf-8, followed by
     * &post_id, &type and &cid for whichever extras are non-empty. Values are appended as they
     * are, with no URL encoding.
     */
    protected String buildPlacesUrl(String placeType) {
        StringBuilder urlString = new StringBuilder(ApiUrls.NEARBY_PLACES_URL);
        urlString.append("&location=" + centerLatLngText);
        urlString.append("&radius=800");
        urlString.append("&types=" + placeType);
        urlString.append("&sensor=false");
        urlString.append("&language=utf-8");
        if (!TextUtils.isEmpty(postId)) {
            urlString.append("&post_id=" + postId);
        }
        if (!TextUtils.isEmpty(type)) {
            urlString.append("&type=" + type);
        }
        if (!TextUtils.isEmpty(cid)) {
            urlString.append("&cid=" + cid);
        }
        return urlString.toString();
    }

    /**
     * Responses keyed by full request URL and kept for the activity's lifetime; only non-empty
     * responses are stored, and doInBackground removes entries whose content was not usable.
     */
    private Map<String, String> resultCache = new HashMap<String, String>();

    /**
     * Fetches places of one type around the current centre. onPreExecute, on the main thread,
     * stamps lastRequestTime and shows the overlay; doInBackground does the network call and
     * parsing off it; onPostExecute, back on the main thread, hides the overlay and swaps the
     * markers. The type is fixed at construction, so a late result is drawn with the icon of the
     * category it was started for.
     */
    public class PlacesTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

        String placeType;

        public PlacesTask(String type) {
            placeType = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lastRequestTime = System.currentTimeMillis();
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<HashMap<String, String>> doInBackground(String... arg0) {
            List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
            // The "&lang=en-us" suffix is part of the cache key, so it is added before the lookup.
            String uri = buildPlacesUrl(placeType) + "&lang=en-us";
            String response = "";
            // A cached non-empty response skips the network; an empty or missing one triggers a
            // fresh GET, and only a non-empty reply is stored.
            if (resultCache != null && resultCache.containsKey(uri)) {
                response = resultCache.get(uri);
            }
            if (TextUtils.isEmpty(response)) {
                response = HttpRequestManager.getInstance().get(uri);
                if (resultCache != null && (!TextUtils.isEmpty(response))) {
                    resultCache.put(uri, response);
                }
            }
            // Expected shape: {"status": "1", "data": {"items": [{"title", "peripheral_distance",
            // "lat", "lng"}, ...]}}; a missing data or items key is treated as empty.
            HashMap<String, Object> hashMap = JsonMapUtil.toMap(response);
            if (hashMap != null && (!hashMap.equals("null")) && (!hashMap.equals(""))) {
                if (hashMap.containsKey("status")) {
                    String status = (String) hashMap.get("status");
                    HashMap<String, Object> data = null;
                    if (hashMap.containsKey("data")) {
                        data = (HashMap<String, Object>) hashMap.get("data");
                    } else {
                        data = new HashMap<String, Object>();
                    }
                    // Status "1" with items yields one map per item, with missing fields as "".
                    // Status "1" with no items, status "0", no status key or an unparsable body
                    // each drop the cached entry, so the next identical request goes to the
                    // network; any other status leaves the cache as it is.
                    if (status.equals("1")) {
                        List<Object> items = null;
                        if (data.containsKey("items")) {
                            items = (List<Object>) data.get("items");
                        } else {
                            items = new ArrayList<Object>();
                        }
                        if (items != null && items.size() > 0) {
                            for (int i = 0; i < items.size(); i++) {
                                String lng = "";
                                String lat = "";
                                String placeName = "";
                                String vicinity = "";
                                // peripheral_distance is stored as the vicinity and later shown as
                                // the second line of the info window.
                                placeName = ((HashMap<String, Object>) items.get(i)).containsKey("title") ? (String) ((HashMap<String, Object>) items.get(i)).get("title") : "";
                                vicinity = ((HashMap<String, Object>) items.get(i)).containsKey("peripheral_distance") ? (String) ((HashMap<String, Object>) items.get(i)).get("peripheral_distance") : "";
                                lat = ((HashMap<String, Object>) items.get(i)).containsKey("lat") ? (String) ((HashMap<String, Object>) items.get(i)).get("lat") : "";
                                lng = ((HashMap<String, Object>) items.get(i)).containsKey("lng") ? (String) ((HashMap<String, Object>) items.get(i)).get("lng") : "";
                                HashMap<String, String> hmPlace = new HashMap<String, String>();
                                hmPlace.put("place_name", placeName);
                                hmPlace.put("vicinity", vicinity);
                                hmPlace.put("lat", lat);
                                hmPlace.put("lng", lng);
                                placesList.add(hmPlace);
                            }
                        } else {
                            removeCachedResult(uri);
                        }
                    } else if (status.equals("0")) {
                        removeCachedResult(uri);
                    }
                } else {
                    removeCachedResult(uri);
                }
            } else {
                removeCachedResult(uri);
            }
            return placesList;
        }

        /**
         * The overlay is hidden before any early return. An empty list still clears the old
         * markers, so a category with no results shows none. Each item's lat and lng go through
         * Double.parseDouble; an empty value throws, the catch ends the loop, and markers added
         * before that item stay.
         */
        @Override
        protected void onPostExecute(List<HashMap<String, String>> list) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            try {
                // googleMap is null after onDestroy, so results that arrive after the activity is
                // gone are dropped here.
                if (list == null || googleMap == null || markers == null) {
                    return;
                }
                synchronized (markers) {
                    if (markers.size() > 0) {
                        for (int i = 0; i < markers.size(); i++) {
                            markers.get(i).remove();
                        }
                        markers.clear();
                    }
                    for (int i = 0; i < list.size(); i++) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        HashMap<String, String> hmPlace = list.get(i);
                        double lat = Double.parseDouble(hmPlace.get("lat"));
                        double lng = Double.parseDouble(hmPlace.get("lng"));
                        String name = hmPlace.get("place_name");
                        String vicinity = hmPlace.get("vicinity");
                        LatLng latLng = new LatLng(lat, lng);
                        markerOptions.position(latLng);
                        // InfoWindowAdapterImpl.getInfoWindow splits this name#vicinity title back
                        // apart.
                        markerOptions.title(name + "#" + vicinity);
                        markerOptions.snippet(MARKER_SNIPPET);
                        // Looks up the icon by the task's own type; a type without an entry in
                        // TYPE_ICON_RES makes unboxing throw, which the catch swallows.
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(TYPE_ICON_RES.get(placeType)));
                        Marker marker = googleMap.addMarker(markerOptions);
                        markers.add(marker);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removes the entry only when the key is present; a null or empty uri is ignored.
     */
    private void removeCachedResult(String uri) {
        if (resultCache != null && (!TextUtils.isEmpty(uri)) && resultCache.containsKey(uri)) {
            resultCache.remove(uri);
        }
    }

}

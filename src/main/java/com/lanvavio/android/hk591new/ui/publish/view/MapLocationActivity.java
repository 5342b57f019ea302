/*
 * Lets the user pick a point on a Google Map and returns its longitude and latitude to the caller
 * as RESULT_OK extras. Starting coordinates and an address come from the intent. If only an
 * address is given, GeocodeTask resolves it through the web geocoding API or the device Geocoder,
 * chosen by a server config call. The first press of nextButton turns on editing, where typed
 * addresses or map taps move the single marker; a second press confirms. placeMarker updates
 * longitude and latitude for confirmSelection to return, and the map field is null before
 * onMapReady and after onDestroy.
 */
package com.lanvavio.android.hk591new.ui.publish.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.util.KeyboardUtils;
import com.lanvavio.android.hk591new.util.CoordinateConverter;
import com.lanvavio.android.hk591new.util.PlayServicesChecker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valtavik.fast.utils.JsonUtils;
import com.valtavik.fast.utils.ToastUtils;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapLocationActivity extends BaseFragmentActivity implements View.OnClickListener, OnMapReadyCallback {
    /**
     * Set in onMapReady and cleared in onDestroy; placeMarker does nothing while it is null.
     */
    private GoogleMap map;
    private Marker marker = null;
    private ProgressBar progressBar;
    private Context context;
    private TextView nextButton;
    private LinearLayout panel;
    /**
     * False until nextButton is first pressed. It gates map taps and makes the next press confirm.
     */
    private boolean editing = false;
    /**
     * 0.0 means unset: at start a marker is placed only when latitude or longitude is non-zero.
     */
    private Double longitude;
    private Double latitude;
    private EditText addressInput;
    private String postTypeId;
    private String housePostId;
    private GeocodeTask geocodeTask;
    /**
     * Makes onCameraIdle place the marker again only once, on the first idle after the map
     * appears.
     */
    private boolean firstIdle = true;

    /**
     * Reads the extras with coordinates defaulting to 0.0, binds the views with the search panel
     * hidden, and requests the map asynchronously. context must already be set, as onCreate does
     * before calling this.
     */
    private void init() {
        Bundle extras = getIntent().getExtras();
        longitude = JsonUtils.getBundleDouble(extras, "longitude", 0.0);
        latitude = JsonUtils.getBundleDouble(extras, "latitude", 0.0);
        String address = JsonUtils.getBundleString(extras, "address");
        postTypeId = JsonUtils.getBundleString(extras, "post_type_id");
        housePostId = JsonUtils.getBundleString(extras, "house_post_id");

        View stateBarView = findViewById(R.id.statusBarView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stateBarView.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, stateBarView);
        } else {
            stateBarView.setVisibility(View.GONE);
        }
        findViewById(R.id.backImg).setOnClickListener(this);
        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        panel = findViewById(R.id.panel);
        panel.setVisibility(View.GONE);
        addressInput = findViewById(R.id.addressInput);
        if (!TextUtils.isEmpty(address)) {
            addressInput.setText(address);
        }
        findViewById(R.id.btnGeocode).setOnClickListener(this);
        progressBar = findViewById(com.facebook.R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        // If the map fragment cannot be found or cast, a non-cancelable dialog appears whose only
        // button finishes the activity.
        try {
            SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            fragment.getMapAsync(this);
        } catch (Exception e) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("溫馨提示")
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
        // Geocodes the passed address only when both coordinates are zero; latitude 22.3 with
        // longitude 0 counts as given and skips geocoding.
        if (!TextUtils.isEmpty(address) && longitude == 0 && latitude == 0) {
            geocodeAddress(address);
        }
    }

    /**
     * cancel(false) lets the HTTP or Geocoder call finish but sends the end to onCancelled, which
     * only hides the progress bar, so a superseded result never moves the marker.
     */
    private void cancelGeocodeTask() {
        if (geocodeTask != null && geocodeTask.getStatus() == AsyncTask.Status.RUNNING) {
            geocodeTask.cancel(false);
        }
    }

    /**
     * Returns the first address line for the point. It returns an empty string when latLng is
     * null, nothing is found, the line is empty or literally "null", or the lookup throws.
     * placeMarker calls it off the main thread.
     */
    private String reverseGeocode(LatLng latLng) {
        String address = "";
        if (latLng != null) {
            try {
                Geocoder geocoder = new Geocoder(context);
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses.size() > 0) {
                    Address addressInfo = addresses.get(0);
                    if (addressInfo != null) {
                        String addressLine = addressInfo.getAddressLine(0);
                        if (!TextUtils.isEmpty(addressLine) && !addressLine.equals("null")) {
                            address = addressLine;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return address;
    }

    private void exitActivity() {
        finish();
    }

    /**
     * Returns the coordinates last set by placeMarker, or the starting extras if no marker was
     * placed. The component set on the intent launches nothing; only its extras reach the caller
     * through setResult.
     */
    private void confirmSelection() {
        Intent intent = new Intent();
        intent.setClass(context, HousePublishActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("longitude", longitude);
        bundle.putDouble("latitude", latitude);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Replaces any running lookup with a new one that carries the current post type and post ids,
     * and runs it on the thread pool.
     */
    private void geocodeAddress(String address) {
        cancelGeocodeTask();
        geocodeTask = new GeocodeTask(address, postTypeId, housePostId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            geocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            geocodeTask.execute();
        }
    }

    /**
     * Resolves one address to a LatLng on a worker thread and shows the progress bar while it
     * runs.
     */
    private class GeocodeTask extends AsyncTask<String, String, LatLng> {
        private String address;
        private String postTypeId;
        private String housePostId;

        public GeocodeTask(String address, String postTypeId, String housePostId) {
            this.address = address;
            this.postTypeId = postTypeId;
            this.housePostId = housePostId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected LatLng doInBackground(String... params) {
            LatLng latLng = null;
            // Config call whose JSON status picks the geocoder: status 1 uses the web API, and any
            // other value uses the device Geocoder.
            String result = HttpRequestManager.getInstance().get(ApiUrls.GEOCODE_CONFIG_URL + "&type=" + postTypeId + "&post_id=" + housePostId);
            String status = JsonUtils.getString(JsonUtils.parseObject(result), "status");
            // status "1": geocode through the web API, otherwise through the device Geocoder
            if (status.equals("1")) {
                try {
                    if (!TextUtils.isEmpty(address)) {
                        // Encoded as UTF-8 for the query string; if encoding throws, the raw
                        // address is sent.
                        address = URLEncoder.encode(address, "UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + address +
                        "&key=YOUR_GOOGLE_MAPS_API_KEY";
                String result1 = HttpRequestManager.getInstance().get(url);
                if (!TextUtils.isEmpty(result1)) {
                    JSONObject json = JsonUtils.parseObject(result1);
                    // Only the first result's geometry.location is used; missing fields leave
                    // latLng null.
                    JSONArray results = JsonUtils.getArray(json, "results");
                    if (results != null && results.length() > 0) {
                        JSONObject object = JsonUtils.getObjectAt(results, 0);
                        JSONObject geometry = JsonUtils.getObject(object, "geometry");
                        JSONObject location = JsonUtils.getObject(geometry, "location");
                        String lat = JsonUtils.getString(location, "lat");
                        String lng = JsonUtils.getString(location, "lng");
                        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                            try {
                                // negative values are parsed without the sign and then negated
                                double latitude = 0.0;
                                if (lat.contains("-")) {
                                    latitude = Double.parseDouble(lat.replace("-", ""));
                                    latitude = latitude - latitude * 2;
                                } else {
                                    latitude = Double.parseDouble(lat);
                                }
                                double longitude = 0.0;
                                if (lng.contains("-")) {
                                    longitude = Double.parseDouble(lng.replace("-", ""));
                                    longitude = longitude - 2 * longitude;
                                } else {
                                    longitude = Double.parseDouble(lng);
                                }
                                // Any parse failure is swallowed and the task returns null.
                                latLng = new LatLng(latitude, longitude);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } else {
                try {
                    Geocoder geocoder = new Geocoder(context);
                    // Device path: the first match goes through CoordinateConverter.toWgs84, which
                    // takes longitude then latitude and returns them in that order at indices 0
                    // and 1.
                    List<Address> addresses = geocoder.getFromLocationName(address, 1);
                    if (addresses.size() > 0) {
                        Address addressInfo = addresses.get(0);
                        if (addressInfo != null) {
                            double latitude = addressInfo.getLatitude();
                            double longitude = addressInfo.getLongitude();
                            double[] result1 = CoordinateConverter.toWgs84(longitude, latitude);
                            double convertedLng = result1[0];
                            double convertedLat = result1[1];
                            latLng = new LatLng(convertedLat, convertedLng);
                        }
                    }
                } catch (Exception e) {
                }
            }
            return latLng;
        }

        /**
         * A null result leaves the marker where it was; the progress bar is hidden either way.
         */
        @Override
        protected void onPostExecute(LatLng latLng) {
            super.onPostExecute(latLng);
            if (latLng != null) {
                placeMarker(latLng);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * A cancelled run skips onPostExecute, so the bar is hidden here as well.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recenters at zoom 15 and replaces any previous marker, so at most one exists. It also stores
     * the point that confirmSelection returns. The address is looked up off the main thread and
     * becomes the marker's title only if that marker is still the current one on a live map.
     */
    private void placeMarker(final LatLng latLng) {
        if (map != null && latLng != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            if (marker != null) {
                marker.remove();
            }
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_3x));
            final Marker placed = marker = map.addMarker(markerOptions);
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return reverseGeocode(latLng);
                }

                @Override
                protected void onPostExecute(String addressName) {
                    if (map != null && marker == placed && !TextUtils.isEmpty(addressName)) {
                        placed.setTitle(addressName);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            longitude = latLng.longitude;
            latitude = latLng.latitude;
        }
    }

    /**
     * Consumes every back key event. Only the first ACTION_DOWN exits, and it sets no result, so
     * the caller gets RESULT_CANCELED and no coordinates.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                exitActivity();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backImg) {
            exitActivity();
        } else if (id == R.id.btnGeocode) {
            // Empty input only shows a toast. Otherwise the literal prefix and a space are added
            // unless the text already contains it, and the keyboard is hidden in both cases.
            String address = addressInput.getText().toString();
            if (!TextUtils.isEmpty(address)) {
                if (!address.contains("香港")) {
                    address = "香港 " + address;
                }
                geocodeAddress(address);
            } else {
                ToastUtils.show("請填寫地址或大廈名");
            }
            KeyboardUtils.hideKeyboard(this);
        } else if (id == R.id.nextButton) {
            // Two-step button: the first press turns on editing, shows the search panel and
            // relabels itself, and the second returns the coordinates.
            if (editing) {
                confirmSelection();
            } else {
                editing = true;
                panel.setVisibility(View.VISIBLE);
                nextButton.setText("完成");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        context = this;
        // Without Play services the method stops here, so no layout is set and init never runs.
        if (!PlayServicesChecker.check(this)) {
            return;
        }
        try {
            // A failed initialize only shows a toast, and setup carries on.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            ToastUtils.show("缺少Google Play服務");
        }
        setContentView(R.layout.activity_map_location);
        // On API 23 and later this replaces the flag set above with layout-fullscreen plus
        // light-status-bar, which draws dark icons over the transparent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        init();
    }

    @Override
    protected void onDestroy() {
        // Nulling map stops placeMarker and makes any pending reverse-geocode callback from it
        // skip setting the title.
        super.onDestroy();
        cancelGeocodeTask();
        if (map != null) {
            map.clear();
            map = null;
        }
        System.gc();
    }

    /**
     * Stores the map and turns on the my-location layer only when fine location is granted. It
     * then wires the marker, click and camera-idle listeners before placing the starting marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (map != null) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (result == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(true);
            map.setInfoWindowAdapter(new MarkerInfoAdapter());
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning false keeps the map's default behaviour for a marker tap.
                    return false;
                }
            });
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Taps move the marker only in editing mode.
                    if (editing && latLng != null) {
                        placeMarker(latLng);
                    }
                }
            });
            map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    // On the first idle the marker is placed again at the stored coordinates,
                    // which by then may come from a finished geocode; later idles do nothing.
                    if (firstIdle) {
                        firstIdle = false;
                        if (latitude != 0 || longitude != 0) {
                            LatLng latLng = new LatLng(latitude, longitude);
                            placeMarker(latLng);
                        }
                    }
                }
            });
            // Places the starting marker when either coordinate is non-zero; latitude 0.0 with
            // longitude 114.2 still counts.
            if (latitude != 0 || longitude != 0) {
                LatLng latLng = new LatLng(latitude, longitude);
                placeMarker(latLng);
            }
        }
    }

    /**
     * Builds a custom info window from map_marker_info. Because getInfoWindow returns a view, the
     * Maps SDK uses it for the whole window and does not call getInfoContents.
     */
    public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoContents(Marker marker) {
            TextView tv = new TextView(context);
            tv.setText("");
            return tv;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            View v = LayoutInflater.from(MapLocationActivity.this.context).inflate(R.layout.map_marker_info, null);
            TextView textView = v.findViewById(R.id.countText);
            // The title is the address that placeMarker sets once its reverse lookup finishes.
            String title = "" + marker.getTitle();
            if (!TextUtils.isEmpty(title)) {
                textView.setText(title);
            }
            return v;
        }
    }
}

/*
 * Shows a Google Map centred on a point taken from the launching intent, and draws nearby places
 * of one chosen category as markers. Tapping a category bar runs onClick, then highlightCategory,
 * then searchPlaces, which starts a PlacesTask. The task builds a URL from the camera centre and
 * the intent extras, takes the response from placeCache or from SignatureUtils.sign, turns the
 * parsed items into place maps, and showMarkers replaces the previous result markers with them.
 * Camera moves repeat the last category at most once every 30 seconds, and MarkerInfoAdapter
 * splits each marker title on '#' into a name and a distance. Map calls depend on onMapReady, so
 * every use of map first checks it for null.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapAndRimActivity extends BaseFragmentActivity implements
		View.OnClickListener, GoogleMap.OnCameraChangeListener,
		GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
		OnMapReadyCallback {

	/**
	 * Each of the seven category keys is sent as the types query value and is also a key of
	 * ICON_BY_TYPE; highlightCategory passes only these keys.
	 */
	private static String PLACE_SCHOOL = "school";
	private static String PLACE_BANK = "bank";
	private static String PLACE_RESTAURANT = "restaurant";
	private static String PLACE_SUPERMARKET = "grocery_or_supermarket";
	private static String PLACE_HOSPITAL = "hospital";
	private static String PLACE_BUS_STATION = "bus_station";
	private static String PLACE_SUBWAY_STATION = "subway_station";
	/**
	 * Set only in onMapReady and cleared in onDestroy, so every map call first checks it for null.
	 */
	private GoogleMap map;
	private double latitude = 25.060834; // 初始化 緯度
	private double longitude = 121.544183; // 初始化 經度
	/**
	 * caseId, postId and searchType are filled from the extras "cid", "post_id" and "type" in
	 * initMap, and buildSearchUrl appends each one only when it is non-empty.
	 */
	private String caseId = "";
	private String postId = "";
	private String searchType = "";
	public static final Map<String, Integer> ICON_BY_TYPE;
	/**
	 * Holds "lat,lng" of the latest camera target, written by onCameraChange and read by
	 * buildSearchUrl; before the first camera event it is null, so the URL would carry the text
	 * "null".
	 */
	private String currentLatLng;
	/**
	 * Stays empty until a category is tapped; onCameraChange only re-queries once it holds a type.
	 */
	private String currentPlaceType = "";
	private ImageButton backButton;
	private LinearLayout loadingLayout;
	private TextView hospitalText, busStationText, metroText, restaurantText,
			schoolText, supermarketText, bankText;
	private LinearLayout hospitalLayout, busStationLayout, metroLayout,
			restaurantLayout, schoolLayout, supermarketLayout, bankLayout;
	ImageView hospitalIcon, busStationIcon, metroIcon, restaurantIcon,
			schoolIcon, supermarketIcon, bankIcon;
	private Context context;

	/**
	 * Result markers carry this snippet, and onMarkerClick uses it to decide which clicks fall
	 * through to the default info-window handling.
	 */
	private String PLACES_SNIPPET = "places";
	/**
	 * Holds only the markers from the latest result; searchPlaces and showMarkers both empty it
	 * under a lock on this list, and the location marker from initMap is never added here, so
	 * category changes never remove it.
	 */
	private List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Stamped in PlacesTask.onPreExecute; the starting value of 0 means the throttle in
	 * onCameraChange never blocks before the first search.
	 */
	long lastSearchTime = 0;
	/**
	 * Maps a full request URL to its raw response. Because the URL embeds the camera centre, the
	 * same category at a new position misses the cache; empty responses are never stored, and
	 * failed or empty results are removed through removeCache.
	 */
	private Map<String, String> placeCache = new HashMap<String, String>();

	static {
		// showMarkers looks up the marker icon here by the task's placeType.
		ICON_BY_TYPE = new HashMap<String, Integer>();
		ICON_BY_TYPE.put(PLACE_SCHOOL, R.drawable.ic_map_school);
		ICON_BY_TYPE.put(PLACE_BANK, R.drawable.ic_map_bank);
		ICON_BY_TYPE.put(PLACE_RESTAURANT, R.drawable.ic_map_restaurant);
		ICON_BY_TYPE.put(PLACE_SUPERMARKET, R.drawable.ic_map_supermarket);
		ICON_BY_TYPE.put(PLACE_HOSPITAL, R.drawable.ic_map_hospital);
		ICON_BY_TYPE.put(PLACE_BUS_STATION, R.drawable.ic_map_busstation);
		ICON_BY_TYPE.put(PLACE_SUBWAY_STATION, R.drawable.ic_map_metro);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		context = this;
		// On failure the method returns before setContentView, so no views or listeners are set
		// up; when the Maps app is missing, the dialog from checkGoogleMaps finishes the activity.
		if (!checkGoogleMaps()) {
			return;
		}
		try {
			// A failure here only shows a toast; the layout and map setup still follow.
			MapsInitializer.initialize(this);
		} catch (Exception e) {
			Toast.makeText(context, "缺少Google Play服務", Toast.LENGTH_LONG).show();
		}
		setContentView(R.layout.activity_map_and_rim);
		// bindViews must come before setListeners, which attaches click handlers to the views it
		// finds; if the map isn't delivered yet, initMap only reads the extras and onMapReady
		// repeats it.
		bindViews();
		initMap();
		setListeners();
		MobclickAgent.onEvent(context, "MapAround", "come_in");
	}

	private void bindViews() {
		busStationText = (TextView) findViewById(R.id.tv_place_busstation);
		hospitalText = (TextView) findViewById(R.id.tv_place_hospital);
		metroText = (TextView) findViewById(R.id.tv_place_metro);
		restaurantText = (TextView) findViewById(R.id.tv_place_restaurant);
		schoolText = (TextView) findViewById(R.id.tv_place_school);
		supermarketText = (TextView) findViewById(R.id.tv_place_supermarket);
		bankText = (TextView) findViewById(R.id.tv_place_bank);
		busStationIcon = (ImageView) findViewById(R.id.iv_place_busstation);
		hospitalIcon = (ImageView) findViewById(R.id.iv_place_hospital);
		metroIcon = (ImageView) findViewById(R.id.iv_place_metro);
		restaurantIcon = (ImageView) findViewById(R.id.iv_place_restaurant);
		schoolIcon = (ImageView) findViewById(R.id.iv_place_school);
		supermarketIcon = (ImageView) findViewById(R.id.iv_place_supermarket);
		bankIcon = (ImageView) findViewById(R.id.iv_place_bank);
		busStationLayout = (LinearLayout) findViewById(R.id.place_busstation_layout);
		hospitalLayout = (LinearLayout) findViewById(R.id.place_hospital_layout);
		metroLayout = (LinearLayout) findViewById(R.id.place_metro_layout);
		restaurantLayout = (LinearLayout) findViewById(R.id.place_restaurant_layout);
		schoolLayout = (LinearLayout) findViewById(R.id.place_school_layout);
		supermarketLayout = (LinearLayout) findViewById(R.id.place_supermarket_layout);
		bankLayout = (LinearLayout) findViewById(R.id.place_bank_layout);
		backButton = (ImageButton) findViewById(R.id.title_back_button);
		try {
			// getMapAsync calls onMapReady later; a missing fragment or one of another type throws
			// here, and the resulting dialog cannot be cancelled, so its OK button is the only way
			// out and it finishes the activity.
			SupportMapFragment ft = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			ft.getMapAsync(this);
		} catch (Exception e) {
			Dialog dialog = new AlertDialog.Builder(context)
					.setTitle("溫馨提示")
					.setMessage("您的地圖暫時無法使用‘地圖找房’功能。請前往Google Play商店重新下載。")
					.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();
			dialog.setCancelable(false);
			dialog.show();
		}
		loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
		// Hidden at start; PlacesTask shows it in onPreExecute and showMarkers hides it again.
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The listeners are registered here because setListeners may have run while map was still
		// null; initMap is then rerun so the camera and location marker are set on the real map.
		map = googleMap;
		if (map != null) {
			map.setOnMarkerClickListener(this);
			map.setOnInfoWindowClickListener(this);
			map.setOnCameraChangeListener(this);
		}
		initMap();
	}

	private void initMap() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Missing extras keep the current values: lat and lng fall back to the field
				// defaults, and the three ids fall back to "".
				latitude = bundle.containsKey("lat") ? bundle.getDouble("lat")
						: latitude;
				longitude = bundle.containsKey("lng") ? bundle
						.getDouble("lng") : longitude;
				caseId = bundle.containsKey("cid") ? bundle.getString("cid")
						: "";
				searchType = bundle.containsKey("type") ? bundle
						.getString("type") : "";
				postId = bundle.containsKey("post_id") ? bundle
						.getString("post_id") : "";
			}
		}
		if (map != null) {
			int permission = ActivityCompat.checkSelfPermission(
					MapAndRimActivity.this, "android.permission.ACCESS_FINE_LOCATION");
			if (permission == PackageManager.PERMISSION_GRANTED) {
				// The my-location layer is switched off, and the call is made only when fine
				// location permission is granted.
				map.setMyLocationEnabled(false);
			}
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setZoomGesturesEnabled(true);
			map.setInfoWindowAdapter(new MarkerInfoAdapter());
			// The camera jumps to the point first and then animates to zoom 15; the camera change
			// events this causes fill currentLatLng.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(
					latitude, longitude));
			CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(15);
			map.moveCamera(cameraUpdate);
			map.animateCamera(zoomUpdate);

			LatLng latLng = new LatLng(latitude, longitude);
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ico_location));
			// This marker has no snippet, so onMarkerClick returns false for it, and it is not
			// kept in markers, so result refreshes leave it in place.
			map.addMarker(markerOptions);
		}
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		// When the map isn't ready yet these calls are skipped; onMapReady registers the same
		// three listeners.
		if (map != null) {
			map.setOnMarkerClickListener(this);
			map.setOnInfoWindowClickListener(this);
			map.setOnCameraChangeListener(this);
		}
		busStationLayout.setOnClickListener(this);
		hospitalLayout.setOnClickListener(this);
		metroLayout.setOnClickListener(this);
		restaurantLayout.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);
		supermarketLayout.setOnClickListener(this);
		bankLayout.setOnClickListener(this);
	}

	@Override
	public void onCameraChange(CameraPosition cp) {
		// Camera moves re-query at most once per 30000 ms, counted from the start of the last
		// search; with a search at t=0, a move at 20 s only takes the new centre and a move at
		// 31 s re-queries. currentLatLng is sampled on every move, so buildSearchUrl always uses
		// the last camera target.
		currentLatLng = (map.getCameraPosition().target.latitude) + ","
				+ map.getCameraPosition().target.longitude;
		if (System.currentTimeMillis() - lastSearchTime >= 30000) {
			// Without network only a toast is shown and lastSearchTime stays unchanged, so the
			// next camera move tries again.
			if (!NetworkUtils.isNetworkAvailable(context)) {
				Toast.makeText(context,
						getString(R.string.sys_network_error),
						Toast.LENGTH_LONG).show();
				return;
			}
			// A camera move before any category has been chosen only records the new centre.
			if (!TextUtils.isEmpty(currentPlaceType)) {
				new PlacesTask(currentPlaceType).execute(new String[0]);
			}
		}

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true consumes the click, so markers whose snippet is set but isn't "places"
		// get no default handling; result markers and markers with no snippet, such as the
		// location marker, return false and get the default behaviour.
		if (marker == null
				|| (marker.getSnippet() != null && !marker.getSnippet().equals(
						PLACES_SNIPPET))) {
			return true;
		}

		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	@Override
	public void onClick(View v) {
		// Each category bar maps to an index from 1 to 7 for highlightCategory and logs an
		// analytics event with that category's label.
		switch (v.getId()) {
		case R.id.title_back_button:
			finish();
			break;
		case R.id.place_busstation_layout:// 巴士
			highlightCategory(1);
			AnalyticsTracker.trackMapNearby("底部點擊", "巴士");
			break;
		case R.id.place_metro_layout:// 港铁
			highlightCategory(2);
			AnalyticsTracker.trackMapNearby("底部點擊", "港鐵");
			break;
		case R.id.place_supermarket_layout:// 商超
			highlightCategory(3);
			AnalyticsTracker.trackMapNearby("底部點擊", "商超");
			break;
		case R.id.place_restaurant_layout: // 餐廳
			highlightCategory(4);
			AnalyticsTracker.trackMapNearby("底部點擊", "餐廳");
			break;
		case R.id.place_bank_layout: // 銀行
			highlightCategory(5);
			AnalyticsTracker.trackMapNearby("底部點擊", "銀行");
			break;
		case R.id.place_hospital_layout: // 诊所
			highlightCategory(6);
			AnalyticsTracker.trackMapNearby("底部點擊", "診所");
			break;
		case R.id.place_school_layout: // 学校
			highlightCategory(7);
			AnalyticsTracker.trackMapNearby("底部點擊", "學校");
			break;
		}
	}

	/**
	 * Resets all seven labels to white and all icons to their normal drawables, then highlights
	 * one and starts its search; an index outside 1 to 7 leaves everything reset and searches
	 * nothing.
	 */
	private void highlightCategory(int i) {
		busStationText.setTextColor(Color.WHITE);
		metroText.setTextColor(Color.WHITE);
		supermarketText.setTextColor(Color.WHITE);
		restaurantText.setTextColor(Color.WHITE);
		bankText.setTextColor(Color.WHITE);
		hospitalText.setTextColor(Color.WHITE);
		schoolText.setTextColor(Color.WHITE);

		busStationIcon.setImageResource(R.drawable.ic_place_busstation);
		hospitalIcon.setImageResource(R.drawable.ic_place_hospital);
		metroIcon.setImageResource(R.drawable.ic_place_metro);
		restaurantIcon.setImageResource(R.drawable.ic_place_restaurant);
		schoolIcon.setImageResource(R.drawable.ic_place_school);
		supermarketIcon.setImageResource(R.drawable.ic_place_supermarket);
		bankIcon.setImageResource(R.drawable.ic_place_bank);

		switch (i) {
		case 1: // 巴士
			busStationText.setTextColor(Color.parseColor("#ff9500"));
			busStationIcon.setImageResource(R.drawable.ic_place_busstation_s);
			searchPlaces(PLACE_BUS_STATION);
			break;
		case 2: // 港铁
			metroText.setTextColor(Color.parseColor("#ff9500"));
			metroIcon.setImageResource(R.drawable.ic_place_metro_s);
			searchPlaces(PLACE_SUBWAY_STATION);
			break;
		case 3: // 商超
			supermarketText.setTextColor(Color.parseColor("#ff9500"));
			supermarketIcon.setImageResource(R.drawable.ic_place_supermarket_s);
			searchPlaces(PLACE_SUPERMARKET);
			break;
		case 4: // 餐廳
			restaurantText.setTextColor(Color.parseColor("#ff9500"));
			restaurantIcon.setImageResource(R.drawable.ic_place_restaurant_s);
			searchPlaces(PLACE_RESTAURANT);
			break;
		case 5: // 銀行
			bankText.setTextColor(Color.parseColor("#ff9500"));
			bankIcon.setImageResource(R.drawable.ic_place_bank_s);
			searchPlaces(PLACE_BANK);
			break;
		case 6: // 診所
			hospitalText.setTextColor(Color.parseColor("#ff9500"));
			hospitalIcon.setImageResource(R.drawable.ic_place_hospital_s);
			searchPlaces(PLACE_HOSPITAL);
			break;
		case 7: // 学校
			schoolText.setTextColor(Color.parseColor("#ff9500"));
			schoolIcon.setImageResource(R.drawable.ic_place_school_s);
			searchPlaces(PLACE_SCHOOL);
			break;
		}
	}

	private void searchPlaces(String placesType) {
		// Without network only a toast is shown; the old markers are still cleared and the task
		// still starts.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Toast.makeText(context,
					getString(R.string.sys_network_error),
					Toast.LENGTH_LONG).show();
		}
		// Remembered so that later camera moves repeat this category.
		currentPlaceType = placesType;

		// Old result markers are cleared before the request so they don't stay on screen while
		// loading; showMarkers clears again before drawing.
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
		new PlacesTask(placesType).execute(new String[0]);
	}

	protected String buildSearchUrl(String placesType) {
		// Parameters are appended to ApiUrls.wareAboutInfoUrl; for example, centre "22.3,114.1"
		// and type "bank" add
		// "&location=22.3,114.1&radius=800&types=bank&sensor=false&language=utf-8", followed by
		// post_id, type and cid where those are set.
		StringBuilder googlePlacesUrl = new StringBuilder(ApiUrls.wareAboutInfoUrl);
		googlePlacesUrl.append("&location=" + currentLatLng);
		googlePlacesUrl.append("&radius=" + 800);
		googlePlacesUrl.append("&types=" + placesType);
		googlePlacesUrl.append("&sensor=" + false);
		googlePlacesUrl.append("&language=" + "utf-8");
		if (!TextUtils.isEmpty(postId)) {
			googlePlacesUrl.append("&post_id=" + postId);
		}
		if (!TextUtils.isEmpty(searchType)) {
			googlePlacesUrl.append("&type=" + searchType);
		}
		if (!TextUtils.isEmpty(caseId)) {
			googlePlacesUrl.append("&cid=" + caseId);
		}
		return googlePlacesUrl.toString();
	}

	/**
	 * 以一个地点类型提取当前位置周围的地点的异步任务类
	 */
	public class PlacesTask extends AsyncTask {

		/**
		 * This type drives both the request URL and the ICON_BY_TYPE lookup in showMarkers.
		 */
		String placeType;

		/** 获得要查找的地点的类型. **/
		public PlacesTask(String placeType) {
			this.placeType = placeType;
			// Every task logs an event, including the throttled re-queries started by camera
			// moves.
			MobclickAgent.onEvent(context, "MapAround", "type_" + placeType);
		}

		/** 执行后台线程获取地点. */
		@Override
		protected Object doInBackground(Object... args) {
			// execute(new String[0]) hands in a String[] as the varargs array, so this cast holds;
			// fetchPlaces ignores the arguments.
			String[] arguments = (String[]) args;
			return fetchPlaces(arguments);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stamped on the UI thread before the background work starts, so the 30000 ms window
			// in onCameraChange counts from the start of the request.
			lastSearchTime = System.currentTimeMillis();
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.VISIBLE);
			}
		}

		protected List<HashMap<String, String>> fetchPlaces(String... args) {
			List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
			// 连接使用指定的地点的类型搜索周围地点的url
			String url = buildSearchUrl(placeType);
			String response = "";
			if (placeCache != null && placeCache.containsKey(url)) {
				response = placeCache.get(url);
			}
			if (TextUtils.isEmpty(response)) {
				// On a miss, the string returned by SignatureUtils.sign(url) is used as the
				// response body; it is cached only when non-empty.
				response = SignatureUtils.sign(url);
				if (placeCache != null && !TextUtils.isEmpty(response)) {
					placeCache.put(url, response);
				}
			}
			HashMap<String, Object> hashMap = JsonParser.parse(response);
			if (hashMap != null && !hashMap.equals("null") && !hashMap.equals("")) {
				// Only status "1" with a non-empty data.items list yields places; an empty list,
				// status "0", a missing status or an unparsed response drops the cached entry so
				// the next identical URL is fetched again.
				if (hashMap.containsKey("status")) {
					String status = (String) hashMap.get("status");
					HashMap<String, Object> dataMap = hashMap.containsKey("data") ? (HashMap<String, Object>) hashMap
							.get("data") : new HashMap<String, Object>();
					if (status.equals("1")) { // 搜索成功
						List<HashMap<String, String>> mapList = dataMap.containsKey("items") ? (List<HashMap<String, String>>) dataMap
								.get("items") : new ArrayList<HashMap<String, String>>();
						if (mapList != null && mapList.size() > 0) {

							for (int i = 0; i < mapList.size(); i++) {
								// Any missing field becomes "", which showMarkers cannot parse for
								// lat and lng.
								String names = mapList.get(i).containsKey(
										"title") ? mapList.get(i).get("title")
										: "";
								String Str_distance = mapList
										.get(i)
										.containsKey("peripheral_distance") ? mapList
										.get(i).get("peripheral_distance")
										: "";
								String S_latitude = mapList.get(i)
										.containsKey("lat") ? mapList.get(i)
										.get("lat") : "";
								String S_longitude = mapList.get(i).containsKey(
										"lng") ? mapList.get(i).get("lng") : "";

								HashMap<String, String> map = new HashMap<String, String>();
								map.put("place_name", names);
								// The "vicinity" key holds the peripheral_distance value, which
								// the info window later shows as the description.
								map.put("vicinity", Str_distance);
								map.put("lat", S_latitude);
								map.put("lng", S_longitude);
								places.add(map);
							}
						} else {
							// 没有搜索到地点，删除本地缓存
							removeCache(url);
						}
					} else if (status.equals("0")) { // 搜索出错
						// 删除本地缓存
						removeCache(url);
					}
				} else {
					// A response without a status field is also removed from the cache.
					removeCache(url);
				}
			} else {
				// A null parse result is handled the same way.
				removeCache(url);
			}
			// On any failure the list is empty but non-null, so showMarkers just clears the old
			// markers and draws none.
			return places;
		}

		/**
		 * 在UI线程上接收 doInBackground() 返回的地点列表,
		 * 然后在当前地图上显示这些地点的标记.
		 */
		@Override
		protected void onPostExecute(Object list) {
			// The raw Object is the list returned by fetchPlaces through doInBackground.
			showMarkers((List) list);
		}

		protected void showMarkers(List<HashMap<String, String>> places) {
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.GONE);
			}
			try {
				// After onDestroy map is null, so a late result only hides the loading view.
				if (places != null && map != null && markers != null) {
					// 在地图上清理周围的地点的标记
					synchronized (markers) {
						if (markers.size() > 0) {
							for (int i = 0; i < markers.size(); i++) {
								markers.get(i).remove();
							}
							markers.clear();
						}
						// 为每个位置创建一个标记上的MarkerOptions对象来格式化并将它添加到地图中.
						for (int i = 0; i < places.size(); i++) {
							MarkerOptions markerOptions = new MarkerOptions();
							HashMap<String, String> hmPlace = places.get(i);

							// An empty or malformed lat or lng throws NumberFormatException; the
							// empty catch below ends the loop and keeps the markers already added.
							double lat = Double.parseDouble(hmPlace.get("lat"));

							double lng = Double.parseDouble(hmPlace.get("lng"));

							String name = hmPlace.get("place_name");
							String vicinity = hmPlace.get("vicinity");
							LatLng latLng = new LatLng(lat, lng);
							markerOptions.position(latLng);
							// Name and distance are packed as "name#vicinity", for example "Bank
							// A#120m", and getInfoWindow splits them back apart.
							markerOptions.title(name + "#" + vicinity);
							markerOptions.snippet(PLACES_SNIPPET);
							markerOptions.icon(BitmapDescriptorFactory
									.fromResource(ICON_BY_TYPE.get(placeType)));
							Marker marker = map.addMarker(markerOptions);
							// Kept so that the next search or result can remove it.
							markers.add(marker);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private void removeCache(String url) {
		// Null or empty URLs and keys not in the cache are ignored.
		if (placeCache != null && !TextUtils.isEmpty(url)
				&& placeCache.containsKey(url)) {
			placeCache.remove(url);
		}
	}

	private boolean checkGoogleMaps() {
		// Checks for the Maps app package; when it is absent, a dialog offers the store listing or
		// finishing, and the method returns false either way.
		boolean isInstalled = isPackageInstalled(this,
				"com.google.android.apps.maps");
		if (!isInstalled) {
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setMessage("使用地圖功能需安裝Google Maps");
			ad.setTitle("安裝 Google Maps");
			ad.setPositiveButton("立即安裝",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								arg0.cancel();
								// Opens the Play Store listing for Maps, then finishes this
								// activity.
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.google.android.apps.maps"));
								MapAndRimActivity.this
										.startActivity(intent);
								finish();
							} catch (Exception e) {
							}
						}
					});
			ad.setNegativeButton("以後安裝",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.cancel();
							finish();
						}
					});
			ad.show();
			return false;
		} else {
			// With Maps installed, the result is whether Google Play services report SUCCESS.
			boolean available = (ConnectionResult.SUCCESS == GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(this));
			return available;
		}

	}

	private boolean isPackageInstalled(Context activity, String packageName) {
		PackageInfo info;
		try {
			// getPackageInfo throws when the package isn't installed, and the catch turns that
			// into a false result.
			info = activity.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		if (info == null) {
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (map != null) {
			// Clears all markers and drops the map reference, so PlacesTask callbacks that arrive
			// later skip drawing.
			map.clear();
			map = null;
		}
		System.gc();
	}

	/**
	 * 自定义信息窗口视图
	 */
	public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoContents(Marker marker) {
			TextView infomation = new TextView(context);
			infomation.setText("1111");
			return infomation;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// A fresh window view is inflated each time a marker's info window is drawn.
			View infoWindow = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.layout_popup_marker_win, null);
			TextView tv_name = (TextView) infoWindow.findViewById(R.id.name);
			TextView tv_desc = (TextView) infoWindow.findViewById(R.id.desc);

			String title = marker.getTitle();
			// The name first gets the whole title with '#' removed, then the two parts when a
			// split yields at least two; "Bank A#120m" shows "Bank A" and "120m", while "Bank A#"
			// splits into one part and shows only "Bank A".
			if (title != null && !title.equals("")) {
				tv_name.setText(marker.getTitle().replace("#", ""));
				if (title.contains("#")) {
					String[] arr_title = title.split("#");
					if (arr_title.length >= 2) {
						tv_name.setText(arr_title[0].replace("#", ""));
						tv_desc.setText(arr_title[1].replace("#", ""));
					}

				}
			}
			return infoWindow;
		}

	}

}

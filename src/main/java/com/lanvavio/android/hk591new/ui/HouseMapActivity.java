/*
 * Shows rental or sale listings on a Google map as markers whose look depends on a grade sent with
 * them, and shows the houses of a tapped building marker as a paged list in a bottom dialog. The
 * rent/sale tabs and the filter popups (area, price, kind, more) write into shared fields:
 * channelId, priceQuery, the tick lists, selectedPurpose and keywordFilter. buildFilterQuery turns
 * those fields into query parameters for both MapSearchTask and HouseLoadTask. Each camera change
 * stores the zoom and visible bounds and starts MapSearchTask, whose result redraws the markers
 * tracked in markerList and markerKeys. onCreate must run initViews before initPopups and
 * initCameraFromIntent, and onMapReady repeats the camera setup once the map exists.
 */
package com.lanvavio.android.hk591new.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.HouseListAdapter;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.cache.ArticleReadHelper;
import com.lanvavio.android.hk591new.widget2.CustomPriceDialog;
import com.lanvavio.android.hk591new.filter.SearchFilterHelper;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.util.CoordinateConverter;
import com.lanvavio.android.hk591new.util.DensityUtil;
import com.lanvavio.android.hk591new.util.GoogleMapsHelper;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.PermissionHelper;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.view.map.MarkerIconBuilder;
import com.lanvavio.android.hk591new.view.popup.LocationPopupView;
import com.lanvavio.android.hk591new.view.popup.LocationPopupView2;
import com.lanvavio.android.hk591new.view.popup.LocationPopup;
import com.lanvavio.android.hk591new.view.popup.PricePopupView;
import com.lanvavio.android.hk591new.view.popup.PopupButton;
import com.lanvavio.android.hk591new.view.popup.RevisionMorePopup;
import com.lanvavio.android.hk591new.view.popup.base.BaseFilterPopup;
import com.lanvavio.android.hk591new.view.popup.callback.ItemClickCallback;
import com.lanvavio.android.hk591new.view.popup.callback.PopupCallback;
import com.lanvavio.android.hk591new.view.popup.callback.PopupSelectionListener;
import com.lanvavio.android.hk591new.widget.CustomToast;
import com.lanvavio.android.hk591new.widget.PageListView;
import com.lanvavio.android.hk591new.widget.ToastHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the listener for its own filter popups, the price dialog, the header animation
 * and the map callbacks. Every user event therefore ends in the same shared fields and in one of
 * the two loading tasks.
 */
public class HouseMapActivity extends BaseFragmentActivity implements Animation.AnimationListener,
		ItemClickCallback, PopupSelectionListener, PopupCallback, GoogleMap.OnCameraChangeListener,
		GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

	private Context context = null;
	/**
	 * Set from GoogleMapsHelper in onCreate; when false, onCreate returns before any view or map
	 * setup runs.
	 */
	private boolean hasGoogleService = true;
	/**
	 * The pin for the device, searched or region position. placeMarker removes the previous pin
	 * before adding a new one, so this code adds at most one at a time.
	 */
	private Marker centerMarker = null;

	private LinearLayout headLayout = null;
	private ImageButton backButton = null;
	private ImageButton cutButton = null;
	private ImageButton searchButton = null;
	private Button locationButton = null;
	private RadioButton rentRadio = null;
	private RadioButton saleRadio = null;

	// 当前城市：定位
	private Location lastLocation = null;
	private LocationManager locationManager = null;
	/**
	 * Overwritten by pickLocationProvider, which can return null; onResume requests no location
	 * updates while this is empty.
	 */
	private String locationProvider = LocationManager.GPS_PROVIDER;

	// 地圖標記
	private List<Map<String, Object>> markerList = new ArrayList<Map<String, Object>>();
	/**
	 * markerList holds one map per drawn marker, keyed name, houseCount, lat, lng, id, collect_id,
	 * grade, marker and marker_options. This list holds dedup keys of the form
	 * grade_id_name_count_collectId. showMapHouses clears both together when the grade changes or
	 * a refresh is forced.
	 */
	private List<String> markerKeys = new ArrayList<String>();

	// 路牌popup(租金、用途)
	private PopupButton areaButton = null;
	private PopupButton rentPriceButton = null;
	private PopupButton salePriceButton = null;
	private PopupButton kindButton = null;
	private PopupButton moreButton = null;
	private LinearLayout areaPopup = null;
	private LinearLayout rentPricePopup = null;
	private LinearLayout salePricePopup = null;
	private LinearLayout kindPopup = null;
	private RevisionMorePopup morePopup = null;
	/**
	 * Private copies of the active price popup's tick lists, where "1" marks a selected row.
	 * updateTickState edits these, onPopupShown pushes them back into the popup, and
	 * buildFilterQuery reads them.
	 */
	private List<String> mainParentTicks = null;
	private List<List<String>> mainChildTicks = null;
	/**
	 * Private copies of the kind popup's parent and child tick lists, used the same way as the
	 * price copies.
	 */
	private List<String> kindParentTicks = null;
	private List<List<String>> kindChildTicks = null;
	private List<String> kindParentTicksBackup = null;
	private List<List<String>> kindChildTicksBackup = null;
	private List<String> searchParents = null;
	private List<List<String>> searchChildren = null;

	/**
	 * Created in onCreate and opened by onPriceConfirm for the channel's price popup.
	 */
	private CustomPriceDialog channelSwitcher = null;

	// 列表頁-房源列表
	private Dialog orderByDialog = null;
	/**
	 * The dialog body has three exclusive states, list, empty and loading; initListDialog starts
	 * in loading and showHouses picks list or empty.
	 */
	private LinearLayout listLayout;
	private View emptyLayout;
	private LinearLayout loadingLayout;
	private PageListView houseListView;
	private ArticleReadHelper houseListData;
	private BaseListAdapter<House> houseAdapter;
	private TextView collectText;
	private TextView orderByText;
	private ProgressDialog progressDialog;

	// 列表頁-排序
	private PopupWindow orderByWindow;
	private LinearLayout orderByLayout;

	/**
	 * Passed to PermissionHelper.handlePermissionResult; set to false once the user denies
	 * location access.
	 */
	private boolean promptSettings = true;
	/**
	 * Grant leads straight to moveToCurrentLocation; a denial only turns off promptSettings.
	 */
	private PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
		@Override
		public void onPermissionGranted() {
			moveToCurrentLocation();
		}

		@Override
		public void onPermissionDenied() {
			promptSettings = false;
		}

		@Override
		public void onReturnedFromSettings() {}

		@Override
		public void onSettingsCancelled() {}

		@Override
		public void onAlreadyGranted() {}
	};

	// 分頁相關
	private int lastVisibleItem = 0;
	/**
	 * Page for the next list request. reloadHouseList and a grade-3 marker tap reset it to 1, and
	 * each scroll to the end adds one before loading.
	 */
	private int currentPage = 1;
	/**
	 * Total house count reported by the server; the list stops paging once the adapter holds this
	 * many items.
	 */
	private int totalRecords = 0;

	// 排序相關
	private String defaultSort = "42";
	/**
	 * Sort codes sent as the o parameter. currentSort starts at defaultSort, and showOrderByPopup
	 * ticks the row whose code matches it.
	 */
	private String sortOption21 = "21";
	private String sortOption22 = "22";
	private String sortOption11 = "11";
	private String sortOption12 = "12";
	private String currentSort = defaultSort;

	// 地圖搜索或依輔助項搜索所使用的參數
	private Map<String, Double> mapBounds;
	/**
	 * Typed price range. When non-empty it wins over any ticked price row in buildFilterQuery, and
	 * every onItemClick clears it before handling the click.
	 */
	private String priceQuery = "";
	/**
	 * Parent label of the kind filter. buildFilterQuery compares it with the literals 商鋪 and 車位 to
	 * choose shop_kind or parking_type instead of kind.
	 */
	private String selectedPurpose = "";
	/**
	 * Last keyword from onNewIntent, always prefixed with 香港 when missing; handleGeocodeResult
	 * reuses it for the platform Geocoder fallback.
	 */
	private String searchKeyword = "";

	/**
	 * True while the header show or hide animation runs; onAnimationEnd clears it.
	 */
	protected boolean animating = false;

	private String fromWhere = "";
	/**
	 * "1" selects rent and "2" sale; it picks the visible price button, the price popup, the price
	 * parameter name and the type parameter.
	 */
	private String channelId = "1";
	/**
	 * Collect id passed to the detail screen in list_url; it is set only when the list dialog is
	 * opened from a closed state.
	 */
	private String selectedCollectId;
	/**
	 * Collect id sent with each list request; updated on every grade-3 marker tap and added to
	 * readCollectIds.
	 */
	private String currentCollectId = "";

	/**
	 * Last list request URL built by HouseLoadTask before signing.
	 */
	private String requestUrl = "";
	/**
	 * Raw query fragment from the more popup, appended as is by buildFilterQuery. When empty,
	 * onPopupDismissed paints the more button grey.
	 */
	private String keywordFilter = "";

	/**
	 * Open popup: -1 none, 1 area, 2 price, 3 kind, 5 more. A second tap on the button of the open
	 * popup closes it.
	 */
	private int popupState = -1;

	/**
	 * House count of the last tapped building marker; highlightMarker and markAsRead use it as the
	 * label when they redraw a marker.
	 */
	private String houseCount = "";

	/**
	 * Created in initCameraFromIntent; it must exist before updateChannelTabs or the search button
	 * use it.
	 */
	private SearchFilterHelper channelStore = null;

	/**
	 * Set by onMarkerClick: 2 for a grade-1 marker and 3 for grade 2. The next onCameraChange
	 * zooms to 13 or 16 instead of reloading, then resets it to 0.
	 */
	private int cameraMode = 0;

	/**
	 * Grade of the last marker result. A change of grade clears all markers before drawing the new
	 * ones.
	 */
	private String lastGrade = "";

	/**
	 * currentCollectId_1,currentCollectId_2
	 */
	private List<String> readCollectIds = new ArrayList<String>();

	/**
	 * Latest camera zoom, or -1 before the first camera change. Filter changes reload markers at
	 * this zoom, and moveToCurrentLocation keeps it when known.
	 */
	private float zoomLevel = -1;

	/**
	 * Guards buildFilterQuery, which runs on AsyncTask worker threads for both tasks.
	 */
	private Object lock = new Object();

	/**
	 * Keeps lastLocation updated once onResume has registered this listener; moveToCurrentLocation
	 * reads its value through lastLocation.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if(location != null)
				lastLocation = location;
		}

		@Override
		public void onProviderDisabled(String provider) {}
		@Override
		public void onProviderEnabled(String provider) {
			// getLastKnownLocation needs a location permission from API 23, so without fine or
			// coarse access the callback does nothing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ActivityCompat.checkSelfPermission(HouseMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) !=
						PackageManager.PERMISSION_GRANTED &&
						ActivityCompat.checkSelfPermission(HouseMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
								PackageManager.PERMISSION_GRANTED) {
					return;
				}
			}
			// An enabled provider may already hold a fix; a null result leaves the previous
			// location in place.
			Location tmpLastLocation = locationManager.getLastKnownLocation(provider);
			if(tmpLastLocation != null)
				lastLocation = tmpLastLocation;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	/**
	 * The order below matters: views first, since initPopups and initCameraFromIntent use the
	 * buttons; then the camera and list dialog.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MobclickAgent.onEvent(this, "Map_Find_House_Activity", "come_in");

		context = HouseMapActivity.this;

		// Without Google services nothing else is set up, so the activity stays without content.
		hasGoogleService = GoogleMapsHelper.checkGoogleMaps(this);
		if (!hasGoogleService) {
			MobclickAgent.onEvent(this, "Map_Find_House_Activity", "no_google_service");
			return;
		}

		// Returns false either when the Maps app is missing, after showing an install dialog, or
		// when Play services report anything but SUCCESS.
		if (!checkGoogleMapsAvailable())
			return;

		// A failed initialize only shows a toast; setup continues.
		try {
			MapsInitializer.initialize(context);
		} catch (Exception err) {
			Toast.makeText(context, "缺少Google Play服務", Toast.LENGTH_LONG).show();
		}

		// Inflating the layout builds the map fragment; if that throws, an install dialog is shown
		// whose buttons both finish the activity.
		try {
			setContentView(R.layout.activity_house_map);
		} catch (Exception err) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
			alertBuilder.setMessage("使用地圖功能需安裝Google Maps")
					.setTitle("安裝 Google Maps")
					.setPositiveButton("立即安裝", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								dialog.cancel();
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
								startActivity(intent);
								finish();
							} catch (Exception err) {
								// Nothing
							}
						}
					})
					.setNegativeButton("以後安裝", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}
					})
					.show();
		}

		// The price dialog reports back through this activity's PopupSelectionListener and
		// PopupCallback methods.
		channelSwitcher = new CustomPriceDialog(this);
		channelSwitcher.setHighlighted(false);
		channelSwitcher.setup(this, this);

		// initViews also calls initMap, which starts getMapAsync; onMapReady arrives later.
		initViews();
		initPopups();
		initCameraFromIntent();
		initListDialog();
		MobclickAgent.onEvent(this, "Map_Find_House", "map_tag_visit");
	}

	/**
	 * Two checks in order: the Maps app must be installed, then Play services must return SUCCESS.
	 * Only the first failure shows a dialog.
	 */
	private boolean checkGoogleMapsAvailable() {
		if (!isPackageInstalled(this, "com.google.android.apps.maps")) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
			alertBuilder.setMessage("使用地圖功能需安裝Google Maps")
					.setTitle("安裝 Google Maps")
					.setPositiveButton("立即安裝", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								dialog.cancel();
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
								startActivity(intent);
								finish();
							} catch (Exception err) {
								// Nothing
							}
						}
					})
					.setNegativeButton("以後安裝", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}
					})
					.show();
			return false;
		}
		return GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
	}

	/**
	 * NameNotFoundException leaves packageInfo null, so a missing package yields false instead of
	 * an exception.
	 */
	private boolean isPackageInstalled(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return packageInfo != null;
	}

	/**
	 * Binds the header buttons and the rent/sale tabs, then starts loading the map.
	 */
	private void initViews() {
		headLayout = (LinearLayout) findViewById(R.id.ll_head_big_layout);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/** 切換页面 **/
		cutButton = (ImageButton) findViewById(R.id.btn_cut);
		cutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the list screen with the same channel and finishes this one.
				Intent intent01 = new Intent();
				intent01.setClass(HouseMapActivity.this, HouseListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("channelId", channelId);
				intent01.putExtras(bundle);
				startActivity(intent01);
				finish();
			}
		});

		/** 关键字搜索 **/
		searchButton = (ImageButton) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The channel is saved before leaving so the keyword screen reads the current rent
				// or sale choice.
				channelStore.saveChannel(channelId);
				Intent intent = new Intent();
				intent.setClass(HouseMapActivity.this, HouseFilterKeywordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_jump_map", true);
				bundle.putString("channelId", channelId);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.remain, R.anim.remain);
			}
		});

		/** 当前 gps 定位 **/
		locationButton = (Button) findViewById(R.id.btn_location);
		locationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From API 23 the location permission is requested first; permissionCallback runs
				// moveToCurrentLocation on grant.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					PermissionHelper.ensurePermission(HouseMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION,
							"您需要先允許“位置”的授權才能進行定位", permissionCallback);
				} else {
					moveToCurrentLocation();
				}
			}
		});

		/** 租售切換 **/
		rentRadio = (RadioButton) findViewById(R.id.rb_rent);
		saleRadio = (RadioButton) findViewById(R.id.rb_sale);

		// 租金
		rentRadio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Switching tabs drops the more-filter fragment. Markers reload only when the
				// channel really changes, while the tab styles are always refreshed.
				keywordFilter = "";
				if (!channelId.equals("1")) {
					channelId = "1";
					loadHouseMarkers(zoomLevel, true);
				}
				updateChannelTabs();
			}
		});

		// 售价
		saleRadio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same as the rent tab with channel "2".
				keywordFilter = "";
				if (!channelId.equals("2")) {
					channelId = "2";
					loadHouseMarkers(zoomLevel, true);
				}
				updateChannelTabs();
			}
		});

		// Called last, after every view is bound, since onMapReady may use the radio buttons
		// through initCameraFromIntent.
		initMap();
	}

	private void moveToCurrentLocation() {

		// Without fine or coarse permission nothing happens and no toast is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
							PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}

		// Created lazily; initCameraFromIntent normally sets it already.
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		try {
			// The best enabled coarse provider comes first; exceptions from the lookup are
			// swallowed and treated as no fix.
			locationProvider = pickLocationProvider();
			lastLocation = locationManager.getLastKnownLocation(locationProvider);
			// Fallback: i is set to the list size after the first attempt, so only the first
			// provider in getAllProviders is tried.
			if (lastLocation == null) {
				List<String> providerList = locationManager.getAllProviders();
				for (int i = 0; i < providerList.size(); i++) {
					if (lastLocation == null) {
						locationProvider = providerList.get(i);
						lastLocation = locationManager.getLastKnownLocation(locationProvider);
						i = providerList.size();
					}
				}
			}
		} catch (Exception err) {
			// Nothing
		}

		double currentLat;
		double currentLng;
		float currentZoom;

		// Keeps the current zoom when one is known, otherwise 16; for example zoomLevel 13.5 keeps
		// 13.5, while -1 gives 16.
		if (lastLocation != null) {
			if(zoomLevel != -1)
				currentZoom = zoomLevel;
			else
				currentZoom = 16f;
			currentLat = lastLocation.getLatitude();
			currentLng = lastLocation.getLongitude();
			// Device coordinates are passed with converted true, so placeMarker and moveCamera
			// both run them through CoordinateConverter.toGcj02.
			placeMarker(currentLat, currentLng, true);
			moveCamera(currentLat, currentLng, currentZoom, true);
		} else {
			ToastHelper.showCustomToast(context, "定位失敗，請打開GPS定位成功後可關閉");
		}
	}

	/**
	 * Delegates to PermissionHelper, which reports through permissionCallback; promptSettings
	 * tells it whether the settings prompt is still wanted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		PermissionHelper.handlePermissionResult(this,
				"地圖定位功能需要“位置”的權限，您可以在設置中啟用該權限，是否前往應用程式設定頁面？",
				requestCode, promptSettings, grantResults, permissionCallback);
	}

	/**
	 * Listeners are installed here because initMap's own setup block needs the map and cannot run
	 * before this callback.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;

		if (this.googleMap != null) {
			this.googleMap.setOnMarkerClickListener(this);
			this.googleMap.setOnInfoWindowClickListener(this);
			this.googleMap.setOnCameraChangeListener(this);
		}

		// Runs the camera setup again now that placeMarker and moveCamera have a map; the call
		// from onCreate does nothing on the map while googleMap is null.
		initCameraFromIntent();
	}

	/**
	 * Starts asynchronous map loading once; the outer null check makes repeated calls from
	 * onResume do nothing after the map exists.
	 */
	private void initMap() {
		if (googleMap == null) {
			try {
				SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
				mapFragment.getMapAsync(this);
			} catch (Exception err) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
				alertBuilder.setMessage("使用地圖功能需安裝Google Maps")
						.setTitle("安裝 Google Maps")
						.setPositiveButton("立即安裝", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									dialog.cancel();
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
									startActivity(intent);
									finish();
								} catch (Exception err) {
									// Nothing
								}
							}
						})
						.setNegativeButton("以後安裝", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								finish();
							}
						})
						.show();
			}

			if (googleMap != null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
						|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
						PackageManager.PERMISSION_GRANTED
						|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
						PackageManager.PERMISSION_GRANTED) {
					googleMap.setMyLocationEnabled(false);
				}
				UiSettings settings = googleMap.getUiSettings();
				settings.setZoomControlsEnabled(true);
				settings.setZoomGesturesEnabled(true);
				googleMap.setInfoWindowAdapter(new MarkerInfoAdapter());
				googleMap.setOnMarkerClickListener(this);
				googleMap.setOnInfoWindowClickListener(this);
				googleMap.setOnCameraChangeListener(this);
			}
		}
	}

	/**
	 * Hides or shows the header with an animation. While one animation runs, further calls are
	 * ignored, and a call that matches the current visibility does nothing.
	 */
	private synchronized void setFloatingButtonVisible(boolean isVisible) {
		Animation animation;

		if (headLayout != null) {
			if (!animating) {
				if (isVisible) {
					if (headLayout.getVisibility() == View.GONE) {
						animation = AnimationUtils.loadAnimation(this, R.anim.floating_action_button_show);
						animation.setAnimationListener(this);
						headLayout.setVisibility(View.VISIBLE);
						headLayout.startAnimation(animation);
						animating = true;
					}
				} else {
					if (headLayout.getVisibility() == View.VISIBLE) {
						animation = AnimationUtils.loadAnimation(this, R.anim.floating_action_button_hide);
						animation.setAnimationListener(this);
						headLayout.setVisibility(View.GONE);
						headLayout.startAnimation(animation);
						animating = true;
					}
				}
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Releases the guard so the next show or hide call can animate.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Attaches each popup to its button, shows only the price button for the current channel, and
	 * snapshots the price and kind tick lists.
	 */
	private void initPopups() {

		// 区域
		areaButton = (PopupButton) findViewById(R.id.btn1);
		areaPopup = new LocationPopupView(this);
		areaButton.setPopupView(areaPopup);
		areaButton.setListener(this);

		// 租金(可變)
		rentPriceButton = (PopupButton) findViewById(R.id.btn2_1);
		salePriceButton = (PopupButton) findViewById(R.id.btn2_2);
		// Only one price button is visible at a time; other code finds the active one through this
		// visibility.
		if (channelId.equals("1")) {
			rentPriceButton.setVisibility(View.VISIBLE);
			salePriceButton.setVisibility(View.GONE);
		} else {
			rentPriceButton.setVisibility(View.GONE);
			salePriceButton.setVisibility(View.VISIBLE);
		}
		rentPricePopup = new PricePopupView(this);
		salePricePopup = new LocationPopup(this);
		rentPriceButton.setPopupView(rentPricePopup);
		rentPriceButton.setListener(this);
		salePriceButton.setPopupView(salePricePopup);
		salePriceButton.setListener(this);

		// 种类
		kindButton = (PopupButton) findViewById(R.id.btn3);
		kindPopup = new LocationPopupView2(this, false);
		kindButton.setPopupView(kindPopup);
		kindButton.setListener(this);

		// 更多
		moreButton = (PopupButton) findViewById(R.id.btn5);
		morePopup = new RevisionMorePopup(this);
		morePopup.setupPopup(this, channelId, this);
		moreButton.setPopupMoreView(morePopup);
		moreButton.setListener(this);

		// 租金
		List<String> mpl = ((BaseFilterPopup) (channelId.equals("1") ?
				rentPricePopup : salePricePopup)).getParentTicks();
		List<List<String>> mcl = ((BaseFilterPopup) (channelId.equals("1") ?
				rentPricePopup : salePricePopup)).getChildTicks();
		// The clones give independent lists, so single-selection edits to mainParentTicks leave
		// the popup's own lists unchanged. The casts require the popup to return ArrayList
		// instances.
		mainParentTicks = new ArrayList<String>();
		mainChildTicks = new ArrayList<List<String>>();
		mainParentTicks.addAll((List<String>) ((ArrayList<String>) mpl).clone());
		for (List<String> ml : mcl) {
			mainChildTicks.add((List<String>) ((ArrayList<String>) ml).clone());
		}

		// 种类
		List<String> kpl = ((LocationPopupView2) kindPopup).getParentTicks();
		List<List<String>> kcl = ((LocationPopupView2) kindPopup).getChildTicks();
		kindParentTicks = new ArrayList<String>();
		kindChildTicks = new ArrayList<List<String>>();
		kindParentTicks.addAll((List<String>) ((ArrayList<String>) kpl).clone());
		for (List<String> kcl02 : kcl) {
			kindChildTicks.add((List<String>) ((ArrayList<String>) kcl02).clone());
		}
		// A second independent copy of the kind ticks, filled the same way.
		kindParentTicksBackup = new ArrayList<String>();
		kindChildTicksBackup = new ArrayList<List<String>>();
		kindParentTicksBackup.addAll((List<String>) ((ArrayList<String>) kpl).clone());
		for (List<String> kcl02 : kcl) {
			kindChildTicksBackup.add((List<String>) ((ArrayList<String>) kcl02).clone());
		}
	}

	/**
	 * Runs when a filter button is tapped. If its popup is already the open one it closes;
	 * otherwise the stored ticks are pushed into the popup and it opens through popupState
	 * handling.
	 */
	@Override
	public void onPopupShown(LinearLayout popup) {

		// 区域
		if (popup instanceof LocationPopupView) {
			// State 1 means the area popup is open, so this tap closes it.
			if (popupState == 1) {
				areaButton.dismissPopup();
			} else {
				areaButton.setTextColor(Color.parseColor("#ff6600"));
				List<String> pl = ((LocationPopupView) areaPopup).getParentTicks();
				List<List<String>> cl = ((LocationPopupView) areaPopup).getChildTicks();
				// Child ticks are set before parent ticks, and each list is pushed only when
				// non-empty.
				if (cl != null && cl.size() > 0) {
					((LocationPopupView) areaPopup).setChildTicks(cl);
					((LocationPopupView) areaPopup).refreshChildAdapter();
				}
				if (pl != null && pl.size() > 0) {
					((LocationPopupView) areaPopup).setParentTicks(pl);
					((LocationPopupView) areaPopup).refreshParentAdapter();
				}
				setPopupState(1);
			}
		} else if ((popup instanceof PricePopupView) || (popup instanceof LocationPopup)) {// 价格
			// Only the visible price button is dismissed or highlighted, which follows the
			// channel.
			if (popupState == 2) {
				if (rentPriceButton.getVisibility() == View.VISIBLE) {
					rentPriceButton.dismissPopup();
				} else if (salePriceButton.getVisibility() == View.VISIBLE) {
					salePriceButton.dismissPopup();
				}
			} else {
				if (rentPriceButton.getVisibility() == View.VISIBLE) {
					rentPriceButton.setTextColor(Color.parseColor("#ff6600"));
				} else if (salePriceButton.getVisibility() == View.VISIBLE) {
					salePriceButton.setTextColor(Color.parseColor("#ff6600"));
				}
				// The stored copies, not the popup's current lists, decide which rows appear
				// ticked when the popup reopens.
				if (mainChildTicks != null && mainChildTicks.size() > 0) {
					((BaseFilterPopup) (channelId.equals("1") ?
							rentPricePopup : salePricePopup)).setChildTicks(mainChildTicks);
					((BaseFilterPopup) (channelId.equals("1") ?
							rentPricePopup : salePricePopup)).refreshChildAdapter();
				}
				if (mainParentTicks != null && mainParentTicks.size() > 0) {
					((BaseFilterPopup) (channelId.equals("1") ?
							rentPricePopup : salePricePopup)).setParentTicks(mainParentTicks);
					((BaseFilterPopup) (channelId.equals("1") ?
							rentPricePopup : salePricePopup)).refreshParentAdapter();
				}
				setPopupState(2);
			}
		} else if (popup instanceof LocationPopupView2) {// 种类
			if (popupState == 3) {
				kindButton.dismissPopup();
			} else {
				kindButton.setTextColor(Color.parseColor("#ff6600"));
				if (kindChildTicks != null && kindChildTicks.size() > 0) {
					((LocationPopupView2) kindPopup).setChildTicks(kindChildTicks);
					((LocationPopupView2) kindPopup).refreshChildAdapter();
				}
				if (kindParentTicks != null && kindParentTicks.size() > 0) {
					((LocationPopupView2) kindPopup).setParentTicks(kindParentTicks);
					((LocationPopupView2) kindPopup).refreshParentAdapter();
				}
				// This branch sets the state and shows the kind popup itself instead of calling
				// setPopupState(3), so the other popups are not dismissed here.
				popupState = 3;

				kindButton.showPopup();
				kindButton.applyDisabledStyle();
			}
		} else if (popup instanceof RevisionMorePopup) {// 更多
			// The more popup toggles the same way with state 5.
			if (popupState == 5) {
				moreButton.dismissPopup();
			} else {
				popupState = 5;
				moreButton.showPopup();
				moreButton.applyDisabledStyle();
				moreButton.setTextColor(Color.parseColor("#ff6600"));
			}
		}
	}

	/**
	 * Keeps at most one popup open: each case dismisses the others, then opens and highlights the
	 * requested one. -1 closes all, and an unknown state only updates popupState.
	 */
	private void setPopupState(int state) {
		switch (state) {
			case -1: {
				areaButton.dismissPopup();
				rentPriceButton.dismissPopup();
				salePriceButton.dismissPopup();
				kindButton.dismissPopup();
				moreButton.dismissPopup();
				break;
			}
			case 1: {
				if (rentPriceButton.getVisibility() == View.VISIBLE) {
					rentPriceButton.dismissPopup();
				} else if (salePriceButton.getVisibility() == View.VISIBLE) {
					salePriceButton.dismissPopup();
				}
				kindButton.dismissPopup();
				moreButton.dismissPopup();
				areaButton.showPopup();
				areaButton.applyDisabledStyle();
				areaButton.setTextColor(Color.parseColor("#ff6600"));
				break;
			}
			case 2: {
				areaButton.dismissPopup();
				kindButton.dismissPopup();
				moreButton.dismissPopup();
				if (rentPriceButton.getVisibility() == View.VISIBLE) {
					rentPriceButton.showPopup();
					rentPriceButton.applyDisabledStyle();
					rentPriceButton.setTextColor(Color.parseColor("#ff6600"));
				} else if (salePriceButton.getVisibility() == View.VISIBLE) {
					salePriceButton.showPopup();
					salePriceButton.applyDisabledStyle();
					salePriceButton.setTextColor(Color.parseColor("#ff6600"));
				}
				break;
			}
			case 3: {
				areaButton.dismissPopup();
				if (rentPriceButton.getVisibility() == View.VISIBLE) {
					rentPriceButton.dismissPopup();
				} else if (salePriceButton.getVisibility() == View.VISIBLE) {
					salePriceButton.dismissPopup();
				}
				moreButton.dismissPopup();
				kindButton.showPopup();
				kindButton.applyDisabledStyle();
				kindButton.setTextColor(Color.parseColor("#ff6600"));
				break;
			}
			case 5: {
				areaButton.dismissPopup();
				if (rentPriceButton.getVisibility() == View.VISIBLE) {
					rentPriceButton.dismissPopup();
				} else if (salePriceButton.getVisibility() == View.VISIBLE) {
					salePriceButton.dismissPopup();
				}
				kindButton.dismissPopup();
				moreButton.showPopup();
				moreButton.applyDisabledStyle();
				moreButton.setTextColor(Color.parseColor("#ff6600"));
				break;
			}
			default:
				break;
		}
		popupState = state;
	}

	/**
	 * On close, each button shows orange while it carries a filter and grey while it still shows
	 * its default label; the more button follows keywordFilter instead of its text.
	 */
	@Override
	public void onPopupDismissed(LinearLayout popup) {
		if (areaButton != null) {
			if (areaButton.getText().equals("區域")) {
				areaButton.setTextColor(Color.parseColor("#282828"));
			} else {
				areaButton.setTextColor(Color.parseColor("#ff6600"));
			}
		}
		if (rentPriceButton != null) {
			// Both price buttons compare their text against the rent and sale default labels.
			if (rentPriceButton.getText().equals("租金") ||
					rentPriceButton.getText().equals("售價")) {
				rentPriceButton.setTextColor(Color.parseColor("#282828"));
			} else {
				rentPriceButton.setTextColor(Color.parseColor("#ff6600"));
			}
		}
		if (salePriceButton != null) {
			if (salePriceButton.getText().equals("租金") ||
					salePriceButton.getText().equals("售價")) {
				salePriceButton.setTextColor(Color.parseColor("#282828"));
			} else {
				salePriceButton.setTextColor(Color.parseColor("#ff6600"));
			}
		}
		if (kindButton != null) {
			if (kindButton.getText().equals("用途")) {
				kindButton.setTextColor(Color.parseColor("#282828"));
			} else {
				kindButton.setTextColor(Color.parseColor("#ff6600"));
			}
		}
		if (TextUtils.isEmpty(keywordFilter)) {
			moreButton.setTextColor(Color.parseColor("#282828"));
		} else {
			moreButton.setTextColor(Color.parseColor("#ff6600"));
		}
		// Any popup closing resets the state, so the next tap on a button opens instead of
		// toggling closed.
		popupState = -1;
	}

	/**
	 * Handles picks in the area, price and kind popups: it updates the button label and tick
	 * lists, then moves the map or reloads markers. A null popup is ignored.
	 */
	@Override
	public void onItemClick(LinearLayout popup, AdapterView<?> adapterView,
	                             View view, int position, long id) {
		if (popup == null) {
			return;
		}

		// Every pick starts by clearing the typed price range; the price branch sets it again for
		// a typed confirm.
		priceQuery = "";

		// 区域
		if (popup instanceof LocationPopupView) {
			if (adapterView.getId() == R.id.lv_a) {
				// Nothing
			} else if (adapterView.getId() == R.id.lv_p) {// 父节点
				// On the area parent list only row 0 acts: it clears the area and moves the map;
				// other parent rows just expand their children.
				if (position == 0) {
					areaButton.setText("不限");
					areaButton.dismissPopup();
					updateTickState(popup, adapterView, view, position, id);
					moveToSelectedRegion();
				}
			} else if (adapterView.getId() == R.id.lv_c) {// 子节点
				List<String> pl = ((LocationPopupView) popup).getParentList();
				List<List<String>> cl = ((LocationPopupView) popup).getChildList();
				int ppos = ((LocationPopupView) popup).getParentAdapter().getSelectedPosition();
				// The label is the picked child text, except that row 0 is replaced after the move
				// with its parent's name.
				areaButton.setText(cl.get(ppos).get(position));
				areaButton.dismissPopup();
				updateTickState(popup, adapterView, view, position, id);
				moveToSelectedRegion();
				if (position == 0) {
					areaButton.setText(pl.get(ppos));
				}
			}
		} else if ((popup instanceof PricePopupView) || (popup instanceof LocationPopup)) {// 价格
			MobclickAgent.onEvent(this, "Map_Search_House", "price");
			// All four arguments at -1 or null mark a typed range confirm rather than a row click.
			// The ticks are reset and the label is built from min and max; for example 5000 and
			// 10000 give 5000-10000元.
			if ((adapterView == null) && (view == null) && (position == -1) && (id == -1)) {
				((BaseFilterPopup) (channelId.equals("1") ?
						rentPricePopup : salePricePopup)).resetTicks();
				String text = "";
				if (popup instanceof PricePopupView) {
					priceQuery = ((PricePopupView) (channelId.equals("1") ? rentPricePopup :
							salePricePopup)).getQueryPrice();
					String minprice = ((PricePopupView) (channelId.equals("1") ? rentPricePopup :
							salePricePopup)).getMinprice();
					String maxprice = ((PricePopupView) (channelId.equals("1") ? rentPricePopup :
							salePricePopup)).getMaxprice();
					if (minprice != null && !minprice.equals("") &&
							maxprice != null && !maxprice.equals("")) {
						text = minprice + "-" + maxprice + "元";
					} else if (minprice != null && !minprice.equals("")) {
						text = minprice + "元以上";
					} else if (maxprice != null && !maxprice.equals("")) {
						text = maxprice + "元以下";
					}
				} else {
					priceQuery = ((LocationPopup) (channelId.equals("1") ? rentPricePopup :
							salePricePopup)).getQueryPrice();
					String minprice = ((LocationPopup) (channelId.equals("1") ? rentPricePopup :
							salePricePopup)).getMinprice();
					String maxprice = ((LocationPopup) (channelId.equals("1") ? rentPricePopup :
							salePricePopup)).getMaxprice();
					if (minprice != null && !minprice.equals("") &&
							maxprice != null && !maxprice.equals("")) {
						text = minprice + "-" + maxprice + "萬元";
					} else if (minprice != null && !minprice.equals("")) {
						text = minprice + "萬元以上";
					} else if (maxprice != null && !maxprice.equals("")) {
						text = maxprice + "萬元以下";
					}
				}
				// With neither bound set, the label falls back to 租金, also on the sale channel.
				if (text.trim().equals("")) {
					((channelId.equals("1")) ? rentPriceButton : salePriceButton).setText("租金");
				} else {
					((channelId.equals("1")) ? rentPriceButton : salePriceButton).setText(text);
				}
				((channelId.equals("1")) ? rentPriceButton : salePriceButton).dismissPopup();
				loadHouseMarkers(zoomLevel, true);
			} else {
				// A row click labels the button with the selected parent row; updateTickState
				// ticks it only when it has no children.
				List<String> pl = ((BaseFilterPopup) popup).getParentList();
				int ppos = ((BaseFilterPopup) popup).getParentAdapter().getSelectedPosition();
				((channelId.equals("1")) ? rentPriceButton : salePriceButton).setText(pl.get(ppos));
				((channelId.equals("1")) ? rentPriceButton : salePriceButton).dismissPopup();
				updateTickState(popup, adapterView, view, position, id);
				loadHouseMarkers(zoomLevel, true);
			}
		} else if (popup instanceof LocationPopupView2) {// 种类
			MobclickAgent.onEvent(this, "Map_Search_House", "kind");
			List<String> pl = ((LocationPopupView2) popup).getParentList();
			List<List<String>> cl = ((LocationPopupView2) popup).getChildList();
			int ppos = ((LocationPopupView2) popup).getParentAdapter().getSelectedPosition();
			if (adapterView.getId() == R.id.lv_a) {
				// Nothing
			} else if (adapterView.getId() == R.id.lv_p) {// 父节点
				// A parent row is remembered as the purpose, but only acts at once when it has no
				// child rows.
				selectedPurpose = pl.get(position);
				if (cl.get(position).size() <= 0) {
					kindButton.setText(pl.get(position));
					kindButton.dismissPopup();
					updateTickState(popup, adapterView, view, position, id);
					loadHouseMarkers(zoomLevel, true);
				}
			} else if (adapterView.getId() == R.id.lv_c) {// 子节点
				kindButton.setText(cl.get(ppos).get(position));
				kindButton.dismissPopup();
				updateTickState(popup, adapterView, view, position, id);
				// Only 商鋪 and 車位 keep the purpose label, so buildFilterQuery sends shop_kind or
				// parking_type for them and kind for all others.
				if (!selectedPurpose.trim().equals("商鋪") && !selectedPurpose.trim().equals("車位")) {
					selectedPurpose = "";
				}
				loadHouseMarkers(zoomLevel, true);
				// Child row 0 shows the parent name on the button instead of the child text.
				if (position == 0) {
					kindButton.setText(pl.get(ppos));
				}
			}
		}
	}

	/**
	 * Applies channelId to the tab styles, saved channel, price button visibility and more popup,
	 * then resets colors, re-snapshots the price ticks and closes all popups.
	 */
	private void updateChannelTabs() {
		// 租售切換
		if (channelId.equals("1")) {
			rentRadio.setTextColor(context.getResources().getColor(R.color.color_primary));
			rentRadio.setBackgroundResource(R.drawable.left_w_bg);
			saleRadio.setTextColor(context.getResources().getColor(R.color.white));
			saleRadio.setBackgroundResource(R.drawable.right_t_bg);

			// The channel is persisted on every tab refresh so other screens start on the same
			// one.
			channelStore.saveChannel("1");
		} else {
			saleRadio.setTextColor(context.getResources().getColor(R.color.color_primary));
			saleRadio.setBackgroundResource(R.drawable.right_w_bg);
			rentRadio.setTextColor(context.getResources().getColor(R.color.white));
			rentRadio.setBackgroundResource(R.drawable.left_t_bg);

			channelStore.saveChannel("2");
		}

		// Price Popup
		if (channelId.equals("1")) {
			rentPriceButton.setVisibility(View.VISIBLE);
			salePriceButton.setVisibility(View.GONE);
		} else {
			rentPriceButton.setVisibility(View.GONE);
			salePriceButton.setVisibility(View.VISIBLE);
		}

		// More Popup
		morePopup.setupPopup(this, channelId, this);
		moreButton.setPopupMoreView(morePopup);
		moreButton.setListener(this);

		// Every filter button goes back to grey; onPopupDismissed turns them orange again only
		// when their labels show a filter.
		areaButton.setTextColor(Color.parseColor("#282828"));
		rentPriceButton.setTextColor(Color.parseColor("#282828"));
		salePriceButton.setTextColor(Color.parseColor("#282828"));
		kindButton.setTextColor(Color.parseColor("#282828"));
		moreButton.setTextColor(Color.parseColor("#282828"));

		// 租金
		List<String> mpl = ((BaseFilterPopup) (channelId.equals("1") ?
				rentPricePopup : salePricePopup)).getParentTicks();
		List<List<String>> mcl = ((BaseFilterPopup) (channelId.equals("1") ?
				rentPricePopup : salePricePopup)).getChildTicks();
		// The price ticks are copied again from the popup that matches the new channel, since the
		// two channels use different popups.
		mainParentTicks = new ArrayList<String>();
		mainChildTicks = new ArrayList<List<String>>();
		mainParentTicks.addAll((List<String>) ((ArrayList<String>) mpl).clone());
		for (List<String> ml : mcl) {
			mainChildTicks.add((List<String>) ((ArrayList<String>) ml).clone());
		}

		kindParentTicksBackup = new ArrayList<String>();
		kindChildTicksBackup = new ArrayList<List<String>>();
		kindParentTicksBackup.addAll((List<String>) ((ArrayList<String>) mpl).clone());
		for (List<String> kcl02 : mcl) {
			kindChildTicksBackup.add((List<String>) ((ArrayList<String>) kcl02).clone());
		}

		// Closing every popup leaves popupState at -1.
		setPopupState(-1);
	}

	/**
	 * A null keyword keeps the old filter and does not reload, but the popup is still closed.
	 * Blank text clears the filter and paints the button grey.
	 */
	@Override
	public void onMoreFilterChanged(String keyword) {
		if (keyword != null) {
			this.keywordFilter = keyword;
			loadHouseMarkers(zoomLevel, true);

			if (keyword.trim().length() > 0) {
				moreButton.setTextColor(Color.parseColor("#ff6600"));
			} else {
				moreButton.setTextColor(Color.parseColor("#282828"));
			}
		}

		moreButton.dismissPopup();
	}

	/**
	 * The channel argument is not used; the dialog opens for the current channelId and its price
	 * popup.
	 */
	@Override
	public void onPriceConfirm(String channel) {
		if (channelSwitcher != null) {
			channelSwitcher.showFor(channelId, (channelId.equals("1")) ? rentPricePopup : salePricePopup);
		}
	}

	/**
	 * The channel argument picks which popup's ticks are reset and which branch runs, while the
	 * values are read from the popup for channelId. For example min 300 alone on the sale branch
	 * gives 300萬元以上.
	 */
	@Override
	public void onPriceTextConfirm(String channel) {
		((BaseFilterPopup) (channel.equals("1") ?
				rentPricePopup : salePricePopup)).resetTicks();
		String text = "";
		if (channel.equals("1")) {
			priceQuery = ((PricePopupView) (channelId.equals("1") ?
					rentPricePopup : salePricePopup)).getQueryPrice();
			String minprice = ((PricePopupView) (channelId.equals("1") ?
					rentPricePopup : salePricePopup)).getMinprice();
			String maxprice = ((PricePopupView) (channelId.equals("1") ?
					rentPricePopup : salePricePopup)).getMaxprice();
			if (minprice != null && !minprice.equals("") &&
					maxprice != null && !maxprice.equals("")) {
				text = minprice + "-" + maxprice + "元";
			} else if (minprice != null && !minprice.equals("")) {
				text = minprice + "元以上";
			} else if (maxprice != null && !maxprice.equals("")) {
				text = maxprice + "元以下";
			}
		} else {
			priceQuery = ((LocationPopup) (channelId.equals("1") ?
					rentPricePopup : salePricePopup)).getQueryPrice();
			String minprice = ((LocationPopup) (channelId.equals("1") ?
					rentPricePopup : salePricePopup)).getMinprice();
			String maxprice = ((LocationPopup) (channelId.equals("1") ?
					rentPricePopup : salePricePopup)).getMaxprice();
			if (minprice != null && !minprice.equals("") &&
					maxprice != null && !maxprice.equals("")) {
				text = minprice + "-" + maxprice + "萬元";
			} else if (minprice != null && !minprice.equals("")) {
				text = minprice + "萬元以上";
			} else if (maxprice != null && !maxprice.equals("")) {
				text = maxprice + "萬元以下";
			}
		}
		if (text.trim().equals("")) {
			((channelId.equals("1")) ?
					rentPriceButton : salePriceButton).setText("租金");
		} else {
			((channelId.equals("1")) ?
					rentPriceButton : salePriceButton).setText(text);
		}
		((channelId.equals("1")) ?
				rentPriceButton : salePriceButton).dismissPopup();
		// A typed range invalidates the drawn markers, so they reload at the stored zoom.
		loadHouseMarkers(zoomLevel, true);
	}


	/**
	 * 修改选项状态
	 */
	private void updateTickState(LinearLayout popup, AdapterView<?> adapterView,
	                             View view, int position, long id) {
		// Keeps single selection: before a new "1" is written, every parent and child tick of that
		// popup is blanked. The area branch edits the lists returned by the area popup; price and
		// kind edit this activity's copies.
		if (popup instanceof LocationPopupView) {
			List<String> pl = ((LocationPopupView) areaPopup).getParentTicks();
			List<List<String>> cl = ((LocationPopupView) areaPopup).getChildTicks();
			if (adapterView.getId() == R.id.lv_a) {
				// Do nothing for area
			} else if (adapterView.getId() == R.id.lv_p) {
				// Row 0 of the area parents clears all area ticks and ticks only row 0.
				if (position == 0) {
					for (int i = 0; i < pl.size(); i++) {
						pl.set(i, "");
						for (int j = 0; j < cl.get(i).size(); j++) {
							cl.get(i).set(j, "");
						}
					}
					pl.set(0, "1");
				}
			} else if (adapterView.getId() == R.id.lv_c) {
				int ppos = ((LocationPopupView) popup).getParentAdapter().getSelectedPosition();
				// For a child pick, the selected parent and that child become the only ticked
				// entries.
				for (int i = 0; i < pl.size(); i++) {
					pl.set(i, "");
					for (int j = 0; j < cl.get(i).size(); j++) {
						cl.get(i).set(j, "");
					}
				}
				pl.set(ppos, "1");
				cl.get(ppos).set(position, "1");
			}
		} else if ((popup instanceof PricePopupView) || (popup instanceof LocationPopup)) {
			List<String> pl = ((BaseFilterPopup) popup).getParentList();
			List<List<String>> cl = ((BaseFilterPopup) popup).getChildList();
			int ppos = ((BaseFilterPopup) popup).getParentAdapter().getSelectedPosition();
			if (adapterView.getId() == R.id.lv_p) {
				// Price parents that have children are not ticked here, and child clicks do not
				// change the price ticks.
				if (cl.get(position).size() <= 0) {
					for (int i = 0; i < mainParentTicks.size(); i++) {
						mainParentTicks.set(i, "");
						for (int j = 0; j < mainChildTicks.get(i).size(); j++) {
							mainChildTicks.get(i).set(j, "");
						}
					}
					mainParentTicks.set(position, "1");
				}
			}
		} else if (popup instanceof LocationPopupView2) {
			List<List<String>> cl = ((LocationPopupView2) popup).getChildList();
			int ppos = -1;
			if (adapterView.getId() == R.id.lv_p) {
				// Kind parents are ticked only when they have no children, matching onItemClick's
				// immediate reload for such rows.
				if (cl.get(position).size() <= 0) {
					for (int i = 0; i < kindParentTicks.size(); i++) {
						kindParentTicks.set(i, "");
						for (int j = 0; j < kindChildTicks.get(i).size(); j++) {
							kindChildTicks.get(i).set(j, "");
						}
					}
					kindParentTicks.set(position, "1");
				}
			} else if (adapterView.getId() == R.id.lv_c) {
				// A kind child pick ticks the selected parent and that child and blanks all
				// others.
				ppos = ((LocationPopupView2) popup).getParentAdapter().getSelectedPosition();
				for (int i = 0; i < kindParentTicks.size(); i++) {
					kindParentTicks.set(i, "");
					for (int j = 0; j < kindChildTicks.get(i).size(); j++) {
						kindChildTicks.get(i).set(j, "");
					}
				}
				kindParentTicks.set(ppos, "1");
				kindChildTicks.get(ppos).set(position, "1");
			}
		}
	}

	/**
	 * 移动到指定区域
	 */
	private void moveToSelectedRegion() {
		// Reads the area ticks to find the selected parent and child, maps them to location codes,
		// and moves the pin and camera there.
		List<String> pl = ((LocationPopupView) areaPopup).getParentTicks();
		List<List<String>> cl = ((LocationPopupView) areaPopup).getChildTicks();
		int ppos = -1;
		int cpos = -1;
		// Takes the last ticked parent and the last ticked child found in any parent;
		// updateTickState leaves at most one of each.
		for (int i = 0; i < pl.size(); i++) {
			boolean isParentSelected = (pl.get(i) != null && pl.get(i).equals("1"));
			if (isParentSelected) {
				ppos = i;
			}

			int base = 0;
			int cl2 = (cl.size() > i) ? cl.get(i).size() : 0;
			base = cl2;

			for (int j = 0; j < base; j++) {
				boolean isChildSelected = (cl != null && cl.get(i) != null && cl.get(i).get(j) != null
						&& cl.get(i).get(j).equals("1"));
				if (isChildSelected) {
					cpos = j;
				}
			}
		}

		// The p and c lists hold codes laid out like the tick lists, so the same indexes pick
		// codes.
		HashMap<String, Object> region = ((LocationPopupView) areaPopup).getCurrentData();
		searchParents = (List<String>) region.get("p");
		searchChildren = (List<List<String>>) region.get("c");
		if (ppos != -1 && searchParents != null && searchChildren != null) {
			synchronized (searchParents) {
				synchronized (searchChildren) {
					if (searchParents != null && searchChildren != null) {
						// Area adapter row 0 counts as a region search; any other row counts as a
						// subway search for analytics.
						if (((LocationPopupView) areaPopup).getAreaAdapter().getSelectedPosition() == 0) {
							MobclickAgent.onEvent(this, "Map_Search_House", "area");
						} else {
							MobclickAgent.onEvent(this, "Map_Search_House", "subway");
						}

						// With a child selected the camera moves to that child's coordinates; with
						// only a parent, only an empty parent code moves it.
						if (cpos != -1) {// 子节点
							String code = searchChildren.get(ppos).get(cpos);
							// An empty child code is matched against the level-1 location list by
							// the parent index, for example key "3" for ppos 3, and shown at zoom
							// 13.
							if (code.equals("")) {// 全部
								List<Map<String, String>> l = null;
								if (((LocationPopupView) areaPopup).getAreaAdapter().getSelectedPosition() == 0) {
									l = ((LocationPopupView) areaPopup).getRegionLocation_1();
								} else {
									l = ((LocationPopupView) areaPopup).getSubwayLocation_1();
								}
								for (int i = 0; i < l.size(); i++) {
									Map<String, String> lm = l.get(i);
									String key = "";
									if (lm.containsKey("key")) {
										key = lm.get("key");
									}
									// Entries without lat or lng fall back to the fixed default
									// coordinates also used at startup.
									if (key.equals(String.valueOf(ppos))) {
										String lat = "22.32926539216466";
										String lng = "114.18344624340534";
										if (lm.containsKey("lat")) {
											lat = lm.get("lat");
										}
										if (lm.containsKey("lng")) {
											lng = lm.get("lng");
										}
										placeMarker(Double.parseDouble(lat), Double.parseDouble(lng), false);
										moveCamera(Double.parseDouble(lat), Double.parseDouble(lng), 13.0f, false);
										// Setting i to the size ends the loop at the first
										// matching key.
										i = l.size();
									}
								}
							} else {
								List<Map<String, String>> l = null;
								if (((LocationPopupView) areaPopup).getAreaAdapter().getSelectedPosition() == 0) {
									l = ((LocationPopupView) areaPopup).getRegionLocation_2();
								} else {
									l = ((LocationPopupView) areaPopup).getSubwayLocation_2();
								}
								for (int i = 0; i < l.size(); i++) {
									Map<String, String> lm = l.get(i);
									String key = "";
									if (lm.containsKey("key")) {
										key = lm.get("key");
									}
									// A non-empty code is matched by key in the level-2 list and
									// shown closer, at zoom 16.
									if (key.equals(code)) {
										String lat = "22.32926539216466";
										String lng = "114.18344624340534";
										if (lm.containsKey("lat")) {
											lat = lm.get("lat");
										}
										if (lm.containsKey("lng")) {
											lng = lm.get("lng");
										}
										placeMarker(Double.parseDouble(lat), Double.parseDouble(lng), false);
										moveCamera(Double.parseDouble(lat), Double.parseDouble(lng), 16.0f, false);
										i = l.size();
									}
								}
							}
						} else {// 父节点
							// An empty parent code moves to the default coordinates at zoom 10.
							if (searchParents.get(ppos).equals("")) {// 全部
								double lat = 22.32926539216466D;
								double lng = 114.18344624340534D;
								float zoom = 10;
								placeMarker(lat, lng, false);
								moveCamera(lat, lng, zoom, false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 构建搜索条件
	 */
	private String buildFilterQuery() {
		// Builds the filter part of every request URL from shared state under lock: price, then
		// purpose with its sub-kind, then the raw more fragment, with brackets and spaces
		// stripped.
		String query = "";

		synchronized (lock) {
			// 租金
			if (priceQuery != null & !priceQuery.equals("")) {
				// A typed range is used as is, for example priceQuery 1000_5000 on channel 1 gives
				// &rentprice=1000_5000.
				query = ((channelId.equals("1")) ? ("&rentprice=" + priceQuery) : ("&saleprice=" + priceQuery));
			} else {
				// Otherwise the last ticked price row supplies an index into the popup's default
				// code list, for example ticks ["", "1", ""] send the code at index 1; no tick
				// sends no price.
				int selectedPrice = -1;
				List<String> pl = mainParentTicks;
				for (int i = 0; i < pl.size(); i++) {
					boolean selected = (pl.get(i) != null && pl.get(i).equals("1"));
					if (selected) {
						selectedPrice = i;
					}
				}
				HashMap<String, Object> rentPriceList = ((BaseFilterPopup) (channelId.equals("1") ?
						rentPricePopup : salePricePopup)).buildDefaultData();
				List<String> rentPriceCodes = (List<String>) rentPriceList.get("p");
				if (selectedPrice != -1) {
					query = ((channelId.equals("1")) ? ("&rentprice=" + rentPriceCodes.get(selectedPrice)) : ("&saleprice=" + rentPriceCodes.get(selectedPrice)));
				}
			}

			// 用途
			int selectedParent02 = -1;
			// Same scan for kind, giving parent and child indexes or -1.
			int selectedChild02 = -1;
			List<String> pl02 = kindParentTicks;
			for (int i = 0; i < pl02.size(); i++) {
				boolean isParentSelected = (pl02.get(i) != null && pl02.get(i).equals("1"));
				if (isParentSelected) {
					selectedParent02 = i;
				}

				int base = 0;
				int cl2 = (kindChildTicks.size() > i) ? kindChildTicks.get(i).size() : 0;
				base = cl2;

				for (int j = 0; j < base; j++) {
					boolean isChildSelected = (kindChildTicks != null && kindChildTicks.get(i) != null
							&& kindChildTicks.get(i).get(j) != null && kindChildTicks.get(i).get(j).equals("1"));
					if (isChildSelected) {
						selectedChild02 = j;
					}
				}
			}
			// The code lists share the tick lists' layout, so the tick indexes select the purpose
			// and sub-kind codes.
			HashMap<String, Object> kindList = ((LocationPopupView2) kindPopup).buildCodeData();
			List<String> kindParentList = (List<String>) kindList.get("p");
			if (selectedParent02 != -1) {
				List<List<String>> kindChildList = (List<List<String>>) kindList.get("c");
				if (selectedChild02 != -1) {
					// The child code becomes shop_kind for 商鋪, parking_type for 車位, and kind for
					// any other purpose.
					if (selectedPurpose.trim().equals("商鋪")) {// 商鋪
						query += "&purpose=" + kindParentList.get(selectedParent02)
								+ "&shop_kind=" + kindChildList.get(selectedParent02).get(selectedChild02);
					} else if (selectedPurpose.trim().equals("車位")) {// 車位
						// Parking codes are remapped before sending: 2 becomes 3, 3 becomes 4 and
						// 4 becomes 6; any other value passes unchanged.
						String parking = kindChildList.get(selectedParent02).get(selectedChild02);
						if (parking.trim().equals("2")) {
							parking = "3";
						} else if (parking.trim().equals("3")) {
							parking = "4";
						} else if (parking.trim().equals("4")) {
							parking = "6";
						}
						query += "&purpose=" + kindParentList.get(selectedParent02)
								+ "&parking_type=" + parking;
					} else {// 其它用途
						query += "&purpose=" + kindParentList.get(selectedParent02)
								+ "&kind=" + kindChildList.get(selectedParent02).get(selectedChild02);
					}
				} else {
					query += "&purpose=" + kindParentList.get(selectedParent02);
				}
			}

			// 更多
			query += keywordFilter;

			// Removes brackets and spaces left by list values, for example "&kind=[1, 2]" becomes
			// "&kind=1,2".
			query = query.replace("[", "");
			query = query.replace("]", "");
			query = query.replace(" ", "");
		}

		return query;
	}

	/**
	 * 锚点选择地图中的位置
	 */
	private void placeMarker(double lat, double lng, boolean converted) {
		// Replaces the single pin. With converted true the point first passes through
		// CoordinateConverter.toGcj02; with no map the old pin is removed and no new one is
		// stored.
		if (centerMarker != null) {
			centerMarker.remove();
		}
		MarkerOptions markerOptions = new MarkerOptions();
		LatLng latlng = converted ? CoordinateConverter.toGcj02(new LatLng(lat, lng)) : new LatLng(lat, lng);
		markerOptions.position(latlng);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.latlng_icon));
		if (googleMap != null) {
			centerMarker = googleMap.addMarker(markerOptions);
		}
	}

	/**
	 * 移动视角到指定的坐标点
	 */
	private void moveCamera(double lat, double lng, float z, boolean converted) {
		// Jumps to the position at once, then animates only the zoom, so the zoom animation ends
		// centred on the new point.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(
				converted ? CoordinateConverter.toGcj02(new LatLng(lat, lng)) : new LatLng(lat, lng));
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(z);
		if (googleMap != null) {
			googleMap.moveCamera(cameraUpdate);
			googleMap.animateCamera(zoom);
		}
	}

	/**
	 * Reads the start channel from the intent and centers the map on the last known fix, or on the
	 * default coordinates at zoom 10. It runs from onCreate and again from onMapReady.
	 */
	private void initCameraFromIntent() {

		// Recreated on every call, so it exists before performClick below triggers
		// updateChannelTabs, which saves through it.
		channelStore = new SearchFilterHelper(this);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The extra key is read exactly as spelled; when missing, fromWhere becomes empty.
				fromWhere = bundle.containsKey("frome_where") ? bundle.getString("frome_where") : "";

				// 品牌频道
				channelId = channelStore.resolveChannel(bundle, channelId);

				// performClick runs the sale tab listener; channelId is already "2", so it skips
				// the reload and only calls updateChannelTabs.
				if (channelId.equals("2") && saleRadio != null) {
					saleRadio.performClick();
				}
			}
		}

		// 當前定位位置
		mapBounds = new HashMap<String, Double>();
		// A fresh, empty mapBounds means the first MapSearchTask sends zero bounds until
		// onCameraChange fills it.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationProvider = pickLocationProvider();
		try {
			// Without permission on API 23 and above, lastLocation keeps any earlier value, and
			// the default point is used if that is null.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
					|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
					PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
					PackageManager.PERMISSION_GRANTED) {
				lastLocation = locationManager.getLastKnownLocation(locationProvider);
				if (lastLocation == null) {
					List<String> providerList = locationManager.getAllProviders();
					// As in moveToCurrentLocation, the loop tries only the first provider in the
					// list.
					for (int i = 0; i < providerList.size(); i++) {
						if (lastLocation == null) {
							locationProvider = providerList.get(i);
							lastLocation = locationManager.getLastKnownLocation(locationProvider);
							i = providerList.size();
						}
					}
				}
			}
		} catch (Exception err) {
			// Nothing
		}

		double currentLat;
		double currentLng;
		float currentZoom;

		if (lastLocation != null) {
			currentZoom = 16f;
			currentLat = lastLocation.getLatitude();
			currentLng = lastLocation.getLongitude();
		} else {// 没获取到当前位置则移动到默认中心点
			currentZoom = 10;
			currentLat = 22.32926539216466D;
			currentLng = 114.18344624340534D;
		}

		// Both cases pass converted true, so the default coordinates are also converted with
		// toGcj02.
		placeMarker(currentLat, currentLng, true);
		moveCamera(currentLat, currentLng, currentZoom, true);
	}

	/**
	 * Builds the bottom sheet that lists the houses of a tapped building, with its sort button,
	 * clear button and paging scroll listener.
	 */
	@SuppressLint("InflateParams")
	private void initListDialog() {
		orderByDialog = new Dialog(context, R.style.MapListSheet);
		// Closing the sheet by any means redraws the selected marker as read and brings the header
		// back.
		orderByDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (selectedHouse != null) {
					markAsRead(selectedHouse);
				}
				setFloatingButtonVisible(true);
			}
		});
		LinearLayout contentView = (LinearLayout) ((LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_map_list, null);
		contentView.setMinimumWidth(10000);
		// The sheet sits at the bottom through gravity; the offsets are applied with
		// onWindowAttributesChanged before the content is set.
		WindowManager.LayoutParams lp = orderByDialog.getWindow().getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		orderByDialog.onWindowAttributesChanged(lp);
		orderByDialog.setCanceledOnTouchOutside(true);
		orderByDialog.setContentView(contentView);

		// These views come from the dialog after setContentView, so this order is required.
		collectText = (TextView) orderByDialog.findViewById(R.id.map_collect_tv);
		orderByText = (TextView) orderByDialog.findViewById(R.id.map_orderby_tv);
		orderByText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrderByPopup(0, 0);
			}
		});
		// The clear button closes the sheet; the dismiss listener then also marks the marker as
		// read.
		Button clearButton = (Button) orderByDialog.findViewById(R.id.map_clear_btn);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderByDialog != null && orderByDialog.isShowing()) {
					orderByDialog.dismiss();
					setFloatingButtonVisible(true);
				}
			}
		});
		listLayout = (LinearLayout) orderByDialog.findViewById(R.id.list_view_layout);
		emptyLayout = orderByDialog.findViewById(R.id.body_empty_layout);
		loadingLayout = (LinearLayout) orderByDialog.findViewById(R.id.body_loading_layout);

		// The sheet opens in the loading state until HouseLoadTask delivers a page.
		listLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		houseListData = new ArticleReadHelper(this);
		houseListView = (PageListView) orderByDialog.findViewById(R.id.listview);
		// HouseListAdapter gets the read-history helper; HouseLoadTask casts houseAdapter back to
		// it for parseItems.
		houseAdapter = new HouseListAdapter(context, houseListData);
		houseAdapter.setListView(houseListView);
		houseListView.setAdapter(houseAdapter);

		// The House is taken from the title view's tag, so rows without a tag do nothing on click.
		houseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView titleView = (TextView) view.findViewById(R.id.title);
				House house = (House) titleView.getTag();
				if (house != null) {
					// The list_url extra carries the region name and the collect id chosen when
					// the sheet opened.
					String extras = "type=" + house.getRegionName() + ",collect_id=" + selectedCollectId;
					Intent intent = new Intent();
					// DetailStateStore decides whether the detail screen opens as a swipeable list
					// or a single page.
					intent.setClass(context, (DetailStateStore.getInstance(context).isJumpDetailList() ?
							HouseDetailListActivity.class : HouseDetailActivity.class));
					Bundle bundle = new Bundle();
					bundle.putSerializable("house", house);
					bundle.putString("list_url", extras);
					bundle.putString("item_total", "");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		houseListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads when scrolling stops with the row one past the last item
				// visible. For example, 4 items with first visible 0 and 5 rows visible give
				// lastVisibleItem 4, which equals lastIndex 4.
				int itemsLastIndex = houseAdapter.getCount() - 1;
				int lastIndex = itemsLastIndex + 1;
				// 滚动到底部时加载下一页
				if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem == lastIndex) {
					// When every record is loaded, the loading footer is removed instead of asking
					// for another page.
					if (houseAdapter.getCount() >= totalRecords) {
						houseListView.removeLoadingFooter();
					} else {
						currentPage += 1;
						new HouseLoadTask(currentPage).execute(new String[0]);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount) {
				// Absolute position of the last visible row, including any row after the adapter
				// items.
				lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	/**
	 * 排序选择对话框
	 */
	private void showOrderByPopup(final int x, final int y) {
		// Inflates a new sort popup on every call, sizes it to its measured content and shows it
		// at the sort label.
		orderByLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_popup_map_orderby, null);
		orderByWindow = new PopupWindow(context);
		orderByWindow.setBackgroundDrawable(new BitmapDrawable());

		// Measuring with UNSPECIFIED gives the natural size, so the window fits its content; 22dp
		// is added to the width.
		LinearLayout contentView = (LinearLayout) orderByLayout.findViewById(R.id.pop_orderby_layout);
		contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = contentView.getMeasuredHeight();
		int width = contentView.getMeasuredWidth();
		orderByWindow.setWidth(width + CommonUtils.dpToPx(context, 22));
		orderByWindow.setHeight(height);
		int x02 = orderByText.getBottom();
		int y02 = 10;
		orderByWindow.setOutsideTouchable(true);
		orderByWindow.setFocusable(true);
		orderByWindow.setContentView(orderByLayout);
		// With TOP|RIGHT gravity the first offset is the horizontal one, so the window sits 10px
		// from the right edge and at the sort label's bottom.
		orderByWindow.showAtLocation((View) orderByDialog.findViewById(R.id.map_orderby_tv), Gravity.TOP | Gravity.RIGHT, y02, x02);

		final ImageView orderby01_iv = (ImageView) orderByLayout.findViewById(R.id.orderby_01_iv);
		final ImageView orderby11_iv = (ImageView) orderByLayout.findViewById(R.id.orderby_11_iv);
		final ImageView orderby12_iv = (ImageView) orderByLayout.findViewById(R.id.orderby_12_iv);
		final ImageView orderby21_iv = (ImageView) orderByLayout.findViewById(R.id.orderby_21_iv);
		final ImageView orderby22_iv = (ImageView) orderByLayout.findViewById(R.id.orderby_22_iv);

		// Only the row matching currentSort shows its tick; an unknown code shows none.
		if (currentSort != null && currentSort.equals(defaultSort)) {
			orderby01_iv.setVisibility(View.VISIBLE);
			orderby11_iv.setVisibility(View.GONE);
			orderby12_iv.setVisibility(View.GONE);
			orderby21_iv.setVisibility(View.GONE);
			orderby22_iv.setVisibility(View.GONE);
		} else if (currentSort != null && currentSort.equals(sortOption11)) {
			orderby01_iv.setVisibility(View.GONE);
			orderby11_iv.setVisibility(View.VISIBLE);
			orderby12_iv.setVisibility(View.GONE);
			orderby21_iv.setVisibility(View.GONE);
			orderby22_iv.setVisibility(View.GONE);
		} else if (currentSort != null && currentSort.equals(sortOption12)) {
			orderby01_iv.setVisibility(View.GONE);
			orderby11_iv.setVisibility(View.GONE);
			orderby12_iv.setVisibility(View.VISIBLE);
			orderby21_iv.setVisibility(View.GONE);
			orderby22_iv.setVisibility(View.GONE);
		} else if (currentSort != null && currentSort.equals(sortOption21)) {
			orderby01_iv.setVisibility(View.GONE);
			orderby11_iv.setVisibility(View.GONE);
			orderby12_iv.setVisibility(View.GONE);
			orderby21_iv.setVisibility(View.VISIBLE);
			orderby22_iv.setVisibility(View.GONE);
		} else if (currentSort != null && currentSort.equals(sortOption22)) {
			orderby01_iv.setVisibility(View.GONE);
			orderby11_iv.setVisibility(View.GONE);
			orderby12_iv.setVisibility(View.GONE);
			orderby21_iv.setVisibility(View.GONE);
			orderby22_iv.setVisibility(View.VISIBLE);
		}

		// Each row stores its code, moves the tick to itself and reloads the list, which also
		// closes this popup.
		LinearLayout orderby01_layout = (LinearLayout) orderByLayout.findViewById(R.id.orderby_01_layout);
		orderby01_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentSort = defaultSort;
				orderby01_iv.setVisibility(View.VISIBLE);
				orderby11_iv.setVisibility(View.GONE);
				orderby12_iv.setVisibility(View.GONE);
				orderby21_iv.setVisibility(View.GONE);
				orderby22_iv.setVisibility(View.GONE);
				reloadHouseList();
			}
		});

		LinearLayout orderby11_layout = (LinearLayout) orderByLayout.findViewById(R.id.orderby_11_layout);
		orderby11_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentSort = sortOption11;
				orderby01_iv.setVisibility(View.GONE);
				orderby11_iv.setVisibility(View.VISIBLE);
				orderby12_iv.setVisibility(View.GONE);
				orderby21_iv.setVisibility(View.GONE);
				orderby22_iv.setVisibility(View.GONE);
				reloadHouseList();
			}
		});
		LinearLayout orderby12_layout = (LinearLayout) orderByLayout.findViewById(R.id.orderby_12_layout);
		orderby12_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentSort = sortOption12;
				orderby01_iv.setVisibility(View.GONE);
				orderby11_iv.setVisibility(View.GONE);
				orderby12_iv.setVisibility(View.VISIBLE);
				orderby21_iv.setVisibility(View.GONE);
				orderby22_iv.setVisibility(View.GONE);
				reloadHouseList();
			}
		});
		LinearLayout orderby21_layout = (LinearLayout) orderByLayout.findViewById(R.id.orderby_21_layout);
		orderby21_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentSort = sortOption21;
				orderby01_iv.setVisibility(View.GONE);
				orderby11_iv.setVisibility(View.GONE);
				orderby12_iv.setVisibility(View.GONE);
				orderby21_iv.setVisibility(View.VISIBLE);
				orderby22_iv.setVisibility(View.GONE);
				reloadHouseList();
			}
		});
		LinearLayout orderby22_layout = (LinearLayout) orderByLayout.findViewById(R.id.orderby_22_layout);
		orderby22_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentSort = sortOption22;
				orderby01_iv.setVisibility(View.GONE);
				orderby11_iv.setVisibility(View.GONE);
				orderby12_iv.setVisibility(View.GONE);
				orderby21_iv.setVisibility(View.GONE);
				orderby22_iv.setVisibility(View.VISIBLE);
				reloadHouseList();
			}
		});
	}

	/**
	 * 加载该片区下的数据
	 */
	private class HouseLoadTask extends AsyncTask {
		/**
		 * Sent as the page parameter; reloadHouseList and marker taps pass 0, while scrolling
		 * passes currentPage.
		 */
		int pageNumber = 0;

		public HouseLoadTask(int page) {
			pageNumber = page;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the request, so the list shows its loading row during
			// the fetch.
			houseListView.showLoading();
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			return fetchHouses((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object object) {
			showHouses((HashMap<String, Object>) object);
		}

		/**
		 * Without a network the result stays null, and showHouses only updates the layout states.
		 */
		protected HashMap<String, Object> fetchHouses(String... args) {
			HashMap<String, Object> result = null;
			if (NetworkUtils.isNetworkAvailable(context)) {
				// For example channel 1 with rent filter F, collect id C, page 2 and default sort
				// builds ...&listRows=4&type=1F&collect_id=C&page=2&o=42 before signing.
				requestUrl = ApiUrls.houseListSecondaryUrl + "&listRows=4&type=" + channelId
						+ buildFilterQuery() + "&collect_id=" + currentCollectId + "&page=" + pageNumber + "&o=" + currentSort;
				String signedUrl = SignatureUtils.sign(requestUrl);
				result = JsonParser.parseMap(signedUrl);
			}
			return result;
		}

		/**
		 * Runs on the main thread: shows the list, appends a page when status is "1", then decides
		 * between footer and empty states from the adapter count.
		 */
		protected void showHouses(HashMap<String, Object> result) {
			listLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);

			houseListView.showMoreButton();

			// The response must carry a status key; a status other than "1" leaves the list and
			// totalRecords unchanged.
			if ((result != null) && (!result.equals("null")) && (!result.equals("")) && (result.containsKey("status"))) {
				String status = (String) result.get("status");
				HashMap<String, Object> data = result.containsKey("data") ? (HashMap<String, Object>) result.get("data") : new HashMap<String, Object>();

				if ((status == null) || (!status.equals("1"))) {
					// status error
				} else {
					// correct
					List<HashMap<String, Object>> items = (List<HashMap<String, Object>>) data.get("items");
					String records = (String) data.get("records");
					// A missing or empty records value gives 0, which then counts as fully loaded.
					totalRecords = (records != null) && (!records.equals("")) ? Integer.parseInt(records) : 0;

					houseListView.setItemTotal(totalRecords);
					List<House> houses = ((HouseListAdapter) houseAdapter).parseItems(items, false);
					houseAdapter.appendItems(houses);
				}
			}

			// 已加载全部房源信息
			if (houseAdapter.getCount() >= totalRecords) {
				// Reached also after a failed load, so the footer goes once the adapter already
				// holds totalRecords items.
				houseListView.removeLoadingFooter();
			}

			// 没有可加载的数据则显示空布局
			if (houseAdapter.getCount() == 0) {
				// With nothing loaded the sheet shows the empty layout instead of the list.
				listLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 重新加载房源信息
	 */
	private void reloadHouseList() {
		// Resets paging and the list for a new sort, asks for page 0, and closes the sort popup so
		// the next open builds a fresh one.
		lastVisibleItem = 0;
		currentPage = 1;
		totalRecords = 0;
		houseAdapter.clear();
		new HouseLoadTask(0).execute(new String[0]);
		if (orderByWindow != null) {
			if (orderByWindow.isShowing()) {
				orderByWindow.dismiss();
			}
			orderByWindow = null;
		}
	}

	// 高亮显示标记
	private Map<String, Object> selectedHouse = null;

	/**
	 * Set only in onMapReady and cleared in onDestroy; every map call checks it for null first.
	 */
	private GoogleMap googleMap;

	/**
	 * Redraws the tapped marker with the clicked background, labelled with houseCount. The map
	 * entry is moved to the end of markerList and becomes selectedHouse for markAsRead.
	 */
	private void highlightMarker(Map<String, Object> data) {
		if (googleMap != null) {
			Context context = this;
			MarkerIconBuilder markerBuilder = new MarkerIconBuilder(this);
			markerBuilder.setStyle(0);
			markerBuilder.setBackground(context.getResources().getDrawable(R.drawable.map_bg));
			View btnView = LayoutInflater.from(context).inflate(R.layout.item_house_map, null);
			LinearLayout ll_map_first = (LinearLayout) btnView.findViewById(R.id.ll_map_first);
			LinearLayout ll_map_third = (LinearLayout) btnView.findViewById(R.id.ll_map_third);
			ll_map_first.setVisibility(View.GONE);
			ll_map_third.setVisibility(View.VISIBLE);
			Button btn_map_marker = (Button) btnView.findViewById(R.id.btn_map_marker);
			// Uses the activity field, which onMarkerClick updates just before this call.
			btn_map_marker.setText(houseCount + "間");
			btn_map_marker.setBackgroundResource(R.drawable.map_marker_click);
			markerBuilder.setContentView(btnView);

			Marker curMarker = null;
			if (data.containsKey("marker")) {
				curMarker = (Marker) data.get("marker");
			}
			if (curMarker != null) {
				// Markers cannot change their icon layout here, so the old one is removed and a
				// copy with the same title, snippet and position is added and stored under
				// "marker".
				if (markerList.contains(data)) {
					markerList.remove(data);
				}
				MarkerOptions markerOptions = new MarkerOptions().
						icon(BitmapDescriptorFactory.fromBitmap(markerBuilder.makeIcon(""))).
						title(curMarker.getTitle()).
						snippet(curMarker.getSnippet()).
						position(curMarker.getPosition()).
						anchor(markerBuilder.getAnchorU(), markerBuilder.getAnchorV());
				curMarker.remove();
				Marker newMarker = googleMap.addMarker(markerOptions);
				data.put("marker", newMarker);
				selectedHouse = data;
				markerList.add(data);
			}
		}
	}

	/**
	 * Called when the sheet closes: swaps the marker for one with the read background, keeping its
	 * title, snippet and position, and stores the new Marker in the same map.
	 */
	private void markAsRead(Map<String, Object> data) {
		if (googleMap != null && data != null) {
			Context context = this;
			Marker curMarker = null;
			if (data.containsKey("marker")) {
				curMarker = (Marker) data.get("marker");
			}
			if (curMarker != null) {
				if (markerList.contains(data)) {
					markerList.remove(data);
				}
				MarkerIconBuilder markerBuilder = new MarkerIconBuilder(this);
				markerBuilder.setStyle(0);
				markerBuilder.setBackground(context.getResources().getDrawable(R.drawable.map_bg));
				View btnView = LayoutInflater.from(context).inflate(R.layout.item_house_map, null);
				LinearLayout ll_map_first = (LinearLayout) btnView.findViewById(R.id.ll_map_first);
				LinearLayout ll_map_third = (LinearLayout) btnView.findViewById(R.id.ll_map_third);
				ll_map_first.setVisibility(View.GONE);
				ll_map_third.setVisibility(View.VISIBLE);
				Button btn_map_marker = (Button) btnView.findViewById(R.id.btn_map_marker);
				btn_map_marker.setText(houseCount + "間");
				btn_map_marker.setBackgroundResource(R.drawable.map_marker_read);
				markerBuilder.setContentView(btnView);

				MarkerOptions markerOptions = new MarkerOptions().
						icon(BitmapDescriptorFactory.fromBitmap(markerBuilder.makeIcon(""))).
						title(curMarker.getTitle()).
						snippet(curMarker.getSnippet()).
						position(curMarker.getPosition()).
						anchor(markerBuilder.getAnchorU(), markerBuilder.getAnchorV());
				curMarker.remove();
				Marker newMarker = googleMap.addMarker(markerOptions);
				data.put("marker", newMarker);
				markerList.add(data);
			}
		}
	}

	/**
	 * 获取地图四至角的位置信息
	 */
	private void fillVisibleBounds(Map<String, Double> fixed) {
		// Copies the visible region's southwest corner into the From keys and its northeast corner
		// into the To keys; with no map or a null map the entries stay as they are.
		if (googleMap != null && fixed != null) {
			VisibleRegion region = googleMap.getProjection().getVisibleRegion();
			LatLngBounds latLngBounds = region.latLngBounds;
			Double slatFrom = latLngBounds.southwest.latitude;
			Double slngFrom = latLngBounds.southwest.longitude;
			Double slatTo = latLngBounds.northeast.latitude;
			Double slngTo = latLngBounds.northeast.longitude;
			fixed.put("slatFrom", slatFrom);
			fixed.put("slatTo", slatTo);
			fixed.put("slngFrom", slngFrom);
			fixed.put("slngTo", slngTo);
		}
	}

	/**
	 * 根据地图变化加载相应的数据
	 */
	private void loadHouseMarkers(float newZoom, boolean manual) {
		// Without a network only a toast is shown, and the current markers stay on the map.
		if (NetworkUtils.isNetworkAvailable(context)) {
			MapSearchTask task = new MapSearchTask(newZoom, manual);
			task.execute(new String[0]);
		} else {
			ToastHelper.showCustomToast(context, context
					.getResources().getString(R.string.sys_network_error));
		}
	}

	/**
	 * 根据地图变化加载相应的数据
	 */
	private class MapSearchTask extends AsyncTask {
		/**
		 * Zoom sent with the request; forceRefresh makes showMapHouses clear all markers even when
		 * the grade is unchanged.
		 */
		private float zoom;
		private boolean forceRefresh;

		public MapSearchTask(float newZoom, boolean manual) {
			zoom = newZoom;
			forceRefresh = manual;
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			return fetchMapHouses((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object object) {
			showMapHouses((String) object);
		}

		/**
		 * Builds and signs the marker request on the worker thread and returns that signed string
		 * for showMapHouses.
		 */
		protected String fetchMapHouses(String... args) {
			String result = "";

			String botParam = "";
			if (mapBounds != null) {
				// Missing bounds default to 0.0, which happens before the first camera change
				// fills mapBounds.
				double slatFrom = mapBounds.containsKey("slatFrom") ? mapBounds.get("slatFrom") : 0.0D;
				double slngFrom = mapBounds.containsKey("slngFrom") ? mapBounds.get("slngFrom") : 0.0D;
				double slatTo = mapBounds.containsKey("slatTo") ? mapBounds.get("slatTo") : 0.0D;
				double slngTo = mapBounds.containsKey("slngTo") ? mapBounds.get("slngTo") : 0.0D;
				botParam = ("&slatFrom=" + slatFrom + "&slatTo=" + slatTo +
						"&slngFrom=" + slngFrom + "&slngTo=" + slngTo);
			}

			// The parameters follow the order type, filters, zoom, then bounds, for example
			// &type=2&saleprice=X&zoom=14.0&slatFrom=....
			String signedUrl = SignatureUtils.sign(ApiUrls.mapSearchUrl + "&type=" + channelId + buildFilterQuery() + "&zoom=" + zoom + botParam);
			result = signedUrl;
			return result;
		}

		@SuppressLint("NewApi")
		protected void showMapHouses(String result) {
			// Any exception during parsing or drawing is swallowed and leaves the markers drawn so
			// far.
			try {
				if (!TextUtils.isEmpty(result)) {
					// Nothing is drawn unless the parsed map has status "1".
					HashMap<String, Object> resultMap = JsonParser.parseMap(result);
					if (resultMap != null && resultMap.containsKey("status") && ((String) resultMap.get("status")).equals("1")) {
						JSONObject jsonObject = new JSONObject(result);

						// The grade decides how every marker in this batch is drawn and what a tap
						// on it does.
						String grade = jsonObject.isNull("grade") ? "" : jsonObject.getString("grade");
						// On a grade change or a forced refresh, every old marker is removed, both
						// lists are emptied and the house total is shown in a toast; otherwise new
						// markers are added to the ones already drawn.
						if(!lastGrade.equals(grade) || forceRefresh){
							if(markerList != null){
								synchronized (markerList) {
									for (int i = 0; i < markerList.size(); i++) {
										Map<String, Object> m = markerList.get(i);
										if(m != null && m.containsKey("marker")){
											Marker marker = (Marker)m.get("marker");
											if(marker != null) {
												marker.remove();
											}
										}
									}
									markerList.clear();
								}
							}
							// Clearing the keys lets the same items be drawn again after the
							// clear.
							markerKeys.clear();
							lastGrade = grade;

							String houseTotal = jsonObject.isNull("houseTotal") ? "" : jsonObject.getString("houseTotal");
							if(houseTotal.equals("0"))
								CustomToast.createToast(context, "未找到符合的房源!").show();
							else
								CustomToast.createToast(context, "共找到" + houseTotal + "間房源!").show();
						}

						// A missing data key gives an empty map, so items is null and nothing is
						// drawn.
						HashMap<String, Object> data = resultMap.containsKey("data") ? (HashMap<String, Object>) resultMap.get("data") : new HashMap<String, Object>();
						List<HashMap<String, Object>> markers = (List<HashMap<String, Object>>) data.get("items");
						if (markers != null && markers.size() > 0) {
							if(markerList != null){
								synchronized (markerList) {
									Context context = HouseMapActivity.this.context;
									MarkerIconBuilder markerBuilder = new MarkerIconBuilder(context);
									// One builder is reused for every marker; style, background
									// and content view are set again for each item.
									for (int i = 0; i < markers.size(); i++) {
										HashMap<String, Object> markerInfo = markers.get(i);
										String id = "";
										String collectId = "";
										String markerName = "";
										String houseCount = "";
										String lat = "";
										String lng = "";
										if (markerInfo.containsKey("id")) {
											id = (String) markerInfo.get("id");
										}
										if (markerInfo.containsKey("collect_id")) {
											collectId = (String) markerInfo.get("collect_id");
										}
										if (markerInfo.containsKey("name")) {
											markerName = (String) markerInfo.get("name");
										}
										if (markerInfo.containsKey("houseCount")) {
											houseCount = (String) markerInfo.get("houseCount");
										}
										if (markerInfo.containsKey("lat")) {
											lat = (String) markerInfo.get("lat");
										}
										if (markerInfo.containsKey("lng")) {
											lng = (String) markerInfo.get("lng");
										}

										if (googleMap != null) {
											markerBuilder.setStyle(0);
											markerBuilder.setBackground(
													HouseMapActivity.this.context.getResources().getDrawable(
															R.drawable.map_bg));

											View btnView = LayoutInflater.from(HouseMapActivity.this.context)
													.inflate(R.layout.item_house_map, null);
											LinearLayout ll_map_first = (LinearLayout) btnView.findViewById(R.id.ll_map_first);
											LinearLayout ll_map_third = (LinearLayout) btnView.findViewById(R.id.ll_map_third);

											markerBuilder.setContentView(btnView);

											// Grade 1 draws the area bubble with name and count,
											// grade 2 a 68x46dp variant with a gap view, and grade
											// 3 a count button whose background marks read collect
											// ids.
											if (grade.equals("1")) {
												ll_map_first.setBackgroundResource(R.drawable.area_bg_selector);
												ll_map_first.setVisibility(View.VISIBLE);
												ll_map_third.setVisibility(View.GONE);
												((TextView)btnView.findViewById(R.id.tv_area_count)).setText(houseCount);
												((TextView)btnView.findViewById(R.id.tv_area_name)).setText(markerName);
												btnView.findViewById(R.id.v_gap).setVisibility(View.GONE);
											} else if (grade.equals("2")) {
												ll_map_first.setVisibility(View.VISIBLE);
												ll_map_third.setVisibility(View.GONE);
												((TextView)btnView.findViewById(R.id.tv_area_count)).setText(houseCount);
												((TextView)btnView.findViewById(R.id.tv_area_name)).setText(markerName);
												btnView.findViewById(R.id.v_gap).setVisibility(View.VISIBLE);
												ll_map_first.setBackgroundResource(R.drawable.area_normal);
												LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_map_first.getLayoutParams();
												lp.width = DensityUtil.dpToPx(HouseMapActivity.this.context, 68);
												lp.height = DensityUtil.dpToPx(HouseMapActivity.this.context, 46);
												ll_map_first.setLayoutParams(lp);
											} else if (grade.equals("3")) {
												ll_map_first.setVisibility(View.GONE);
												ll_map_third.setVisibility(View.VISIBLE);
												Button btn_map_marker = (Button) btnView.findViewById(R.id.btn_map_marker);
												btn_map_marker.setText(houseCount + "間");
												// Buildings whose collect id was opened before keep
												// the read look after a redraw.
												if (readCollectIds.contains(collectId)) {
													btn_map_marker.setBackgroundResource(R.drawable.map_marker_read);
												} else {
													btn_map_marker.setBackgroundResource(R.drawable.map_marker_default);
												}
											}

											// Missing lat or lng stay empty and make parseDouble
											// throw, which the outer catch absorbs and which stops
											// the rest of the batch.
											double latVal = Double.parseDouble(lat);
											double lngVal = Double.parseDouble(lng);
											LatLng latlng = new LatLng(latVal, lngVal);
											MarkerOptions markerOptions = new MarkerOptions().
													icon(BitmapDescriptorFactory.fromBitmap(markerBuilder.makeIcon(""))).
													title("").
													snippet("").
													position(latlng).
													anchor(markerBuilder.getAnchorU(), markerBuilder.getAnchorV());

											// Items drawn earlier at the same grade are skipped.
											// For example, dragging the map returns an item with
											// the same grade, id, name, count and collect id, and
											// no duplicate marker is added.
											String itemKey = grade + "_" + id + "_" + markerName + "_" + houseCount + "_" + collectId;
											if (!markerKeys.contains(itemKey)) {
												markerKeys.add(itemKey);
												Marker marker = googleMap.addMarker(markerOptions);
												Map<String, Object> markerData = new HashMap<String, Object>();
												markerData.put("name", markerName);
												markerData.put("houseCount", houseCount);
												markerData.put("lat", lat);
												markerData.put("lng", lng);
												markerData.put("id", id);
												markerData.put("collect_id", collectId);
												markerData.put("grade", grade);
												markerData.put("marker", marker);
												markerData.put("marker_options", markerOptions);

												// HashMap equality compares contents, so an equal
												// entry already in the list is not added twice.
												if (!markerList.contains(markerData)) {
													markerList.add(markerData);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception err) {
				// Nothing
			}
		}
	}

	/**
	 * Finds the map entry for the tapped marker. Grades 1 and 2 set cameraMode so the coming
	 * camera move zooms in, while grade 3 opens the house list sheet.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			ToastHelper.showCustomToast(context, context
					.getResources().getString(R.string.sys_network_error));
			// Returning false lets the map's default handling run; the same value is returned at
			// the end.
			return false;
		}

		if (markerList != null) {
			synchronized (markerList) {
				if (markerList != null) {
					for (int i = 0; i < markerList.size(); i++) {
						Map<String, Object> data = markerList.get(i);
						Marker curMarker = null;
						if (data.containsKey("marker")) {
							curMarker = (Marker) data.get("marker");
						}
						// Marker equality identifies the entry; the loop stops at the first match.
						if (curMarker != null && curMarker.equals(marker)) {
							String grade = "";
							if (data.containsKey("grade")) {
								grade = (String) data.get("grade");
							}
							// The zoom happens in onCameraChange after the default tap handling
							// moves the camera.
							if (grade.equals("1")) {
								cameraMode = 2;
							} else if (grade.equals("2")) {
								cameraMode = 3;
							} else if (grade.equals("3")) {
								if (markerList != null) {
									// Paging restarts with the default sort. The first load below
									// asks for page 0, the first page, as reloadHouseList does, and
									// the next scroll-triggered load increments this to page 2.
									currentPage = 1;
									currentSort = defaultSort;

									String name = data.containsKey("name") ?
											(String) data.get("name") : "";
									String count = data.containsKey("houseCount") ?
											(String) data.get("houseCount") : "0";
									// The sheet title shows name and count, with "0" when the
									// count is missing.
									collectText.setText(name + "  " + count + "間");

									// Closing an open sheet first runs its dismiss listener, which
									// marks the previously selected marker as read.
									if (orderByDialog != null) {
										orderByDialog.cancel();
									}
									if (houseAdapter != null) {
										houseAdapter.clear();
									}
									if (!isFinishing()) {
										if (orderByDialog != null && !orderByDialog.isShowing()) {
											// The collect id passed to the detail screen is fixed
											// only when the sheet opens from closed.
											selectedCollectId = data.containsKey("collect_id") ?
													(String) data.get("collect_id") : currentCollectId;
											orderByDialog.show();
											setFloatingButtonVisible(false);
										}
										// These fields feed the list request and the highlight
										// label, so they are set before the load and the redraw
										// below.
										currentCollectId = data.containsKey("collect_id") ?
												(String) data.get("collect_id") : currentCollectId;
										houseCount = data.containsKey("houseCount") ?
												(String) data.get("houseCount") : houseCount;
										// Recording the collect id makes later redraws use the
										// read background for this building.
										if (!readCollectIds.contains(currentCollectId)) {
											readCollectIds.add(currentCollectId);
										}
										// The first page is always requested for a tap; later
										// pages follow from scrolling.
										new HouseLoadTask(0).execute(new String[0]);
										highlightMarker(data);
										MobclickAgent.onEvent(this, "Map_Find_House", "find_house");
									}
								}
							}
							// Setting i to the size ends the search after the matching marker.
							i = markerList.size();
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Tapping an info window only closes it.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		marker.hideInfoWindow();
	}

	/**
	 * Each camera change stores the zoom. After a grade-1 or grade-2 tap it zooms to 13 or 16, and
	 * that move raises a further change with cameraMode back at 0, which reloads markers.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		zoomLevel = cameraPosition.zoom;
		if (cameraMode == 2) {// 放大
			moveCamera(cameraPosition.target.latitude, cameraPosition.target.longitude, 13.0f, false);
		} else if (cameraMode == 3) {// 放大
			moveCamera(cameraPosition.target.latitude, cameraPosition.target.longitude, 16.0f, false);
		} else {// 拖动
			// A plain move or drag refreshes the bounds first, so the request covers the new
			// visible area.
			fillVisibleBounds(mapBounds);
			loadHouseMarkers(cameraPosition.zoom, false);
		}
		// The zoom request above happens only once, because the mode is reset here.
		cameraMode = 0;
	}

	/**
	 * Supplies an empty View as the info window, so a tapped marker shows nothing extra.
	 */
	private class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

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
	 * 根据条件选择LocationProvider
	 */
	@SuppressLint("NewApi")
	private String pickLocationProvider() {
		// Asks for a coarse, low-power, free provider that reports speed; getBestProvider with
		// true considers only enabled providers and can return null.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE); //低精度、卫星、网络基站
		criteria.setAltitudeRequired(false); //不要求海拔
		criteria.setBearingRequired(false); //不要求方位
		criteria.setPowerRequirement(Criteria.POWER_LOW); //低功耗
		criteria.setCostAllowed(false); //不允许产生资费
		criteria.setSpeedRequired(true); //需要速度
		String provider = locationManager.getBestProvider(criteria, true); //获取最佳provider

		return provider;
	}

	/**
	 * Re-registers location updates every 500 ms with no minimum distance while a provider is
	 * known and permission is held. initMap does nothing once the map exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initMap();
		if (!TextUtils.isEmpty(locationProvider)) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
					|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
					PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
					PackageManager.PERMISSION_GRANTED) {
				// onDestroy removes the updates that this call adds.
				if(locationManager != null && locationListener != null)
					locationManager.requestLocationUpdates(locationProvider, 500, 0, locationListener);
			}
		}
	}

	/**
	 * Handles a new intent carrying a map-search keyword, a channel, or both. Exceptions are
	 * swallowed, so a failure stops the rest of the handling without a message.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent != null) {
			try {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// A non-empty keyword starts a geocoding request for that text; an empty one
					// skips the search.
					String filterKeyword = bundle.containsKey("filterKeyword") ? bundle.getString("filterKeyword") : "";
					if (!filterKeyword.equals("")) {
						searchKeyword = filterKeyword;
						// 香港 is added at the front when the keyword lacks it, for example Mong Kok
						// becomes 香港 Mong Kok.
						if (!searchKeyword.contains("香港")) {
							searchKeyword = "香港 " + searchKeyword;
						}
						// An earlier progress dialog is closed before a new one opens for this
						// search; handleGeocodeResult closes it when the result arrives.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						progressDialog = ProgressDialog.show(context, "", "正在進行地圖搜索", true);
						progressDialog.setCancelable(true);
						String geoUrl = "http://maps.googleapis.com/maps/api/geocode/json?address=" +
								URLEncoder.encode(searchKeyword, "utf-8") + "&sensor=true";

						// The callback passes the raw response body to handleGeocodeResult.
						HttpRequestManager.getInstance().get(geoUrl, new ResponseCallback() {
							@Override
							public void onResult(String string) {
								handleGeocodeResult(string);
							}
						});
					}

					// A missing channel keeps the current one; a different channel refreshes the
					// tabs and reloads markers.
					String channel = bundle.containsKey("channelId") ? bundle.getString("channelId") : channelId;
					if (!channel.equals(channelId)) {
						channelId = channel;
						updateChannelTabs();
						loadHouseMarkers(zoomLevel, true);
					}
				}
			} catch (Exception err) {
				// Nothing
			}
		}
	}

	/**
	 * Parses the geocode response and moves the pin and camera to the first result at zoom 16. An
	 * empty response falls back to the platform Geocoder, and the progress dialog is closed in
	 * every case.
	 */
	private void handleGeocodeResult(String resultString) {
		try {
			if (!TextUtils.isEmpty(resultString)) {
				JSONObject jsonObject = new JSONObject(resultString);
				String resultStatus = jsonObject.isNull("status") ? "" : jsonObject.getString("status");
				// A non-OK status shows a toast but parsing still continues, so an empty results
				// array throws at index 0 and the catch ends it.
				if (!resultStatus.equalsIgnoreCase("OK")) {
					CustomToast.createToast(context, "您輸入的關鍵字暫時無法搜索到結果").show();
				}
				JSONArray results = jsonObject.isNull("results") ? null : jsonObject.getJSONArray("results");
				if (results != null) {
					// The first result's geometry.location gives lat and lng; a missing level
					// stops without moving.
					JSONObject result = results.getJSONObject(0);
					if (result != null) {
						result = result.isNull("geometry") ? null : result.getJSONObject("geometry");
					}
					if (result != null) {
						result = result.isNull("location") ? null : result.getJSONObject("location");
					}
					if (result != null) {
						double fetchedLat = result.isNull("lat") ? 0 : result.getDouble("lat");
						double fetchedLng = result.isNull("lng") ? 0 : result.getDouble("lng");
						// toWgs84 takes longitude then latitude and returns them in that order, as
						// index 0 and index 1. The point is then drawn with converted false.
						double[] latlngNext = CoordinateConverter.toWgs84(fetchedLng, fetchedLat);
						fetchedLng = latlngNext[0];
						fetchedLat = latlngNext[1];
						placeMarker(fetchedLat, fetchedLng, false);
						moveCamera(fetchedLat, fetchedLng, 16.0f, false);
					}
				}
			} else {
				// With no response text, the platform Geocoder is asked for one match; an empty
				// result list throws and is caught by the outer catch.
				try {
					Geocoder mGeocoder = new Geocoder(context);
					List<Address> locationList = mGeocoder.getFromLocationName(searchKeyword, 1);
					double fetchedLat = locationList.get(0).getLatitude();
					double[] newLatLng = CoordinateConverter
							.toWgs84(locationList.get(0).getLongitude(), fetchedLat);
					double fetchedLng = newLatLng[0];
					fetchedLat = newLatLng[1];
					placeMarker(fetchedLat, fetchedLng, false);
					moveCamera(fetchedLat, fetchedLng, 16.0f, false);
				} catch (IOException err) {
					err.printStackTrace();
				}
			}

		} catch (Exception err) {
			// Nothing
		} finally {
			// The dialog is closed here whatever path ran, including exceptions.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Stops location updates, clears and drops the map so later callbacks skip map work, and logs
	 * the exit event.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(locationManager != null && locationListener != null)
			locationManager.removeUpdates(locationListener);
		if (lastLocation != null) {
			lastLocation = null;
		}
		if (googleMap != null) {
			googleMap.clear();
			googleMap = null;
		}
		if (progressDialog != null) {
			progressDialog = null;
		}
		MobclickAgent.onEvent(this, "Map_Find_House_Activity", "get_out");
	}
}

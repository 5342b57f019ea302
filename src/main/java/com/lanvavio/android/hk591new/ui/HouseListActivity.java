/*
 * Shows a paged list of rent or sale listings, chosen by channelId ("1" is handled as rent and "2"
 * as sale), under five filter popups, order buttons and a sort dialog. Popup callbacks write tick
 * lists and selection fields, then resetAndLoad starts HouseListTask, whose onPreExecute calls
 * buildSearchUrl to turn that state into requestUrl before the background fetch. The main list
 * pages through totalCount records; once it is exhausted or empty, LoadMoreTask appends a
 * recommended list of totalRecords items behind a section-header row. The flag canLoadMore,
 * cleared when a task is built and set again when it ends, keeps scroll-triggered loads from
 * overlapping.
 */
package com.lanvavio.android.hk591new.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.WebActivity;
import com.lanvavio.android.hk591new.adapter.HouseListAdapter;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.cache.ArticleReadHelper;
import com.lanvavio.android.hk591new.callback.ResultCallback;
import com.lanvavio.android.hk591new.filter.SearchFilterHelper;
import com.lanvavio.android.hk591new.ui.fragment.NotificationPopupDialog2;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.main.MainActivity;
import com.lanvavio.android.hk591new.ui.main.message.MessageActivity;
import com.lanvavio.android.hk591new.ui.main.message.UnreadMessageManager;
import com.lanvavio.android.hk591new.ui.subscribe.EditSubscriptionActivity;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.NotificationPermissionChecker;
import com.lanvavio.android.hk591new.view.popup.BasicFilterPopup;
import com.lanvavio.android.hk591new.view.popup.LocationPopup;
import com.lanvavio.android.hk591new.view.popup.LocationPopupView;
import com.lanvavio.android.hk591new.view.popup.LocationPopupView2;
import com.lanvavio.android.hk591new.view.popup.MoreFilterPopup;
import com.lanvavio.android.hk591new.view.popup.PopupButton;
import com.lanvavio.android.hk591new.view.popup.PricePopupView;
import com.lanvavio.android.hk591new.view.popup.RevisionMorePopup;
import com.lanvavio.android.hk591new.view.popup.base.BaseFilterPopup;
import com.lanvavio.android.hk591new.view.popup.callback.ItemClickCallback;
import com.lanvavio.android.hk591new.view.popup.callback.PopupCallback;
import com.lanvavio.android.hk591new.view.popup.callback.PopupSelectionListener;
import com.lanvavio.android.hk591new.view.popup.listener.PopupStateListener;
import com.lanvavio.android.hk591new.widget.CustomToast;
import com.lanvavio.android.hk591new.widget.PullToRefreshListView;
import com.lanvavio.android.hk591new.widget.ToastHelper;
import com.lanvavio.android.hk591new.widget2.CustomPriceDialog;
import com.lanvavio.customview.view.graphics.CirclePoint;
import com.android.baselib.util.SpUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own listener for the filter popups, the price dialog, the more popup, the
 * floating-header animation and ResultCallback, so every selection lands in the methods below and
 * works on the same shared fields.
 */
public class HouseListActivity extends BaseFragmentActivity implements
		Animation.AnimationListener, ResultCallback, ItemClickCallback,
		PopupStateListener, PopupSelectionListener, PopupCallback {
	private Context context;
	private PopupButton regionButton; // 区域
	private PopupButton priceButton; // 租金
	private PopupButton purposeButton; // 用途
	private PopupButton patternButton; // 格局
	private LocationPopupView regionPopup; // 区域pop
	private BaseFilterPopup pricePopup; // 租金pop
	private LocationPopupView2 purposePopup; // 用途pop
	private BaseFilterPopup patternPopup; // 格局pop
	/**
	 * Opened in onCreate; holds the subscription flag that decides the banner and the list mode
	 * that onResume writes.
	 */
	private SharedPrefs prefs;
	/**
	 * Prefs key whose value "0", also the default when absent, shows the subscribe banner and list
	 * header; any other value hides them.
	 */
	private static final String ISHAS_SUBSCRIPTION = "is_has_subscription";
	private static final String CURRENT_LIST_MODE = "current_list_mode";

	private ImageButton backButton;
	private TextView emptyText;
	private LinearLayout reloadLayout;

	/**
	 * Resolved from the intent extras in onCreate and again in each onResume; every equals call on
	 * it assumes a non-null result, and only "1" and "2" get channel-specific labels, popups and
	 * analytics.
	 */
	private String channelId = null;

	/**
	 * Page of the main list; filter and sort changes set it back to 1 and the scroll handler
	 * raises it by one for each further page it requests.
	 */
	private int pageIndex = 1;// 页码，第1页
	/**
	 * Record count from the latest successful main-list response, with commas stripped; the scroll
	 * handler stops paging the main list once the adapter holds this many items.
	 */
	private int totalCount = 0;// 总记录数

	/**
	 * Static and filled in onCreate with three labels per channel for the price, area and time
	 * order buttons; initViews indexes labels[0] to labels[2], so channelId needs an entry here.
	 */
	public static Map<String, String[]> orderLabelMap = new HashMap<String, String[]>();// 排序名

	/**
	 * Order buttons ignore a tap made within this many milliseconds of the last accepted one;
	 * lastOrderTime moves only when a tap passes, so taps at 0, 300, 600 and 1200 ms give reloads
	 * at 0 and 1200 only.
	 */
	private long clickIntervalMs = 1000;
	private long lastClickTime;
	private long lastOrderTime;

	private EditText searchEdit; // 搜索

	private ArticleReadHelper readHelper; // 已读记录帮助类
	private PullToRefreshListView listView; // 下拉刷新
	public List<House> houses = new ArrayList<House>(); // 房屋列表
	private BaseListAdapter<House> adapter; // 房屋列表adapter

	/**
	 * Not the raw first visible position but the value onScroll derives from it;
	 * onScrollStateChanged subtracts it from adapter.getCount() to decide whether the end of the
	 * list is near.
	 */
	private int firstVisibleItem;// 最后一个可见的item位置，用于判断是否加载更多
	/**
	 * Set false as soon as either task is constructed and true again in onPostExecute or
	 * onCancelled, so the scroll handler never starts a second page while one is pending.
	 */
	private boolean canLoadMore = true;// 是否允许加载更多房屋，主要用于控制加载是否完成
	private SearchFilterHelper searchHelper; // 列表页查询帮助类

	private LinearLayout loadingLayout;// 正在加载布局

	private LinearLayout footerView;

	private Button orderPriceBtn;
	private Button orderAreaBtn;
	private Button orderTimeBtn;

	private long startTime;// 开启界面的时间

	private LinearLayout noMoreLayout;
	private LinearLayout stickyHeaderLayout;
	private LinearLayout subscribeView;
	private RelativeLayout subscribeLayout;// 添加订阅

	private PopupButton moreButton;
	private RevisionMorePopup morePopup;

	private String selectedRegion = ""; // 区域
	private String selectedSection = "";// 片区
	private String selectedArea = ""; // 区域显示名称
	private String selectedPrice = "";// 价格
	private String selectedPurpose = "";// 用途
	private String selectedPattern = "";// 格局
	private String selectedHouseType = "";// 房源类型
	private String moreFilter = "";// 更多条件
	private String selectedType = "";// 租售类型

	private String sectionName = "";
	private String priceName = "";
	private String areaName = "";
	private String regionId = "";
	private String sectionId = "";
	private String priceId = "";
	private String areaId = "";
	private String tagFilter = "";

	/**
	 * 刷新时,新区间距开头位置
	 */
	private int sectionHeaderPos = -1;

	/**
	 * 加载更多时,页码
	 */
	private int loadMorePage = 0;

	/**
	 * Record count of the recommended list, -1 until a LoadMoreTask succeeds and reset to -1 by
	 * every refreshing HouseListTask; any other value switches the scroll handler to paging the
	 * recommended list up to totalCount + totalRecords items.
	 */
	private int totalRecords = -1;

	/**
	 * "" until an order button or the sort dialog sets it to "1"; nothing resets it, so afterwards
	 * every request carries "&sortoo=1" with the V2 order code and the rent pattern popup's sort
	 * group is ignored.
	 */
	private String sortFlag = ""; // 排序标示

	// 排序key
	private String sortKey = "默認排序";

	/**
	 * Opens the sort dialog through the click listener set in initViews.
	 */
	private FloatingActionButton sortFab;
	private RelativeLayout floatingHeader;
	private Dialog sortDialog;
	protected boolean animating;

	private CirclePoint markView;

	// 租金，用途，格局的父item集合
	private List<String> priceParentTicks, purposeParentTicks,
			patternParentTicks;
	// 租金，用途，格局的子item集合
	private List<List<String>> priceChildTicks, purposeChildTicks,
			patternChildTicks;

	/**
	 * Built and set up in onCreate; onPriceConfirm shows it for custom price input.
	 */
	private CustomPriceDialog priceDialog;

	/**
	 * Set only for the sale channel when a listed price is picked; the next buildSearchUrl adds
	 * one "&click=" parameter and clears it.
	 */
	private boolean priceClicked = false;// price复选框点击

	/**
	 * Static reference overwritten by each onCreate, so it points at the most recently created
	 * instance.
	 */
	public static HouseListActivity instance;

	private String keyword = ""; // 关键字
	private String fromCalPrice = "";
	private String fromWhere = "";
	private String purposeParent = "";// 用途父级
	/**
	 * Custom price code read from the price popup; cleared at the start of every popup item click
	 * and, while non-empty, sent as "&price=" in place of the ticked price row.
	 */
	private String queryPrice = "";// 用来记录自定义的高级分类价钱
	/**
	 * 1 to 5 for the popup currently open (region, price, purpose, pattern, more) and -1 for none;
	 * onPopupShown uses it so a second tap on the open tab closes it.
	 */
	private int selectedTab = -1; // 框框已选状态
	/**
	 * Full URL of the latest main-list request, written on the background thread and handed to
	 * openHouseDetail together with totalCount.
	 */
	private String lastQuery = ""; // 上次请求链接
	/**
	 * Written by buildSearchUrl in a task's onPreExecute on the UI thread and read by that task's
	 * doInBackground, so it is always built before the background step runs.
	 */
	private String requestUrl = ""; // 请求连接
	/**
	 * Filter part of the last built query, taken before any keyword override; onResult rewrites
	 * its region parameters.
	 */
	private String baseQuery = ""; // 基础查询条件

	/**
	 * 获取当前时间的秒数
	 */
	public static String currentTimeSeconds() {
		// Integer division drops the milliseconds, so 12345678 ms gives "12345";
		// showNotificationDialog parses the result back with Integer.parseInt.
		Long time = System.currentTimeMillis() / 1000;
		return time.toString();

	}

	/**
	 * Shows the notification-permission dialog at most once per seven days while notifications are
	 * off: it returns at once when they are enabled, otherwise compares now with the seconds
	 * stored under "LastNotificationDialogFragment", defaulting to "0" so the first check passes,
	 * and stores the new time after showing. HouseListTask.onPreExecute calls it when pageIndex is
	 * 2, the first scroll-loaded page.
	 */
	private void showNotificationDialog()
	{
		// 1.是否关闭通知
		final NotificationPermissionChecker check = new NotificationPermissionChecker();
		if(check.areNotificationsEnabled(context)){//已打开通知
			return;
		}else {//未打开
			//2.时间
			String secondsStr = (String) SpUtils.getValue(context,"LastNotificationDialogFragment","0");

			if (secondsStr!= null && secondsStr.length()>= 0) {
				int secondsOld = Integer.parseInt(secondsStr);//上次的时间
				int secondsNow = Integer.parseInt(currentTimeSeconds());//当前时间
				// 60*60*24*7 is 604800 seconds; with a stored 1000 the dialog shows from second
				// 605800 on and stays hidden at 605799.
				if ((secondsNow-secondsOld)>= 60*60*24*7)
				{
					final NotificationPopupDialog2 dialog = new NotificationPopupDialog2();
					dialog.setCancelable(false);

					// The dialog is shown before the new time is stored, and setCancelable(false)
					// keeps it open until its own controls close it.
					dialog.show(getSupportFragmentManager(),"dialog");
					String secondsNowStr = "" + secondsNow;
					SpUtils.putValue(context,"LastNotificationDialogFragment",secondsNowStr);

					// 友盟代码--------------------------------------------
					Map<String, String> map = new HashMap<String, String>();
					map.put("item", "notify_page");
					map.put("action", "view");

					// Sends a view event with item "notify_page" only when the dialog is actually
					// shown.
					MobclickAgent.onEvent(context, "Notification_Dialog_Pop", map);
					// ---------------------------------------------------
				}
				else {//不到一个星期不显示
					return;
				}

			}
		}
	}

	/**
	 * Setup order matters: channelId must be resolved before the cached home tags and the popups
	 * are chosen, orderLabelMap must be filled before initViews reads the order labels, the cached
	 * tag fields must be set before initFilterButtons shows them on the buttons, and loadList
	 * starts the first request last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_house_list);
		context = this;
		instance = this;

		prefs = new SharedPrefs(context, "hk591new");
		readHelper = new ArticleReadHelper(this);
		searchHelper = new SearchFilterHelper(this);

		channelId = searchHelper.resolveChannel(getIntent().getExtras(), "channelId");

		// Resets the stored order to "90" on every creation, so the first tap on the price, area
		// or time button gives "11", "22" or "32" respectively.
		searchHelper.saveOrderBy(this.channelId, "90");

		// 缓存带入租售选项
		CacheStore cache1;
		CacheStore cache2;
		// The rent channel reads its tags from "RentNewsTag" and every other channel from
		// "SaleNewsTag"; both stores are cleared below, so tags carried in from elsewhere apply to
		// one opening only.
		if (channelId.equals("1")) {
			cache1 = new CacheStore("RentNewsTag",this);
			cache2 = new CacheStore("SaleNewsTag",this);
		} else {
			cache1 = new CacheStore("SaleNewsTag",this);
			cache2 = new CacheStore("RentNewsTag",this);
		}
		// Each non-empty string entry is a JSON object with "id" and "name"; keys "region",
		// "section", "price" and "area" fill the matching id and name fields, and any non-empty
		// entry sets tagFilter. For example an entry "price" holding {"id":"3","name":"N"} sets
		// priceId "3" and priceName "N".
		Map<String, ?> map1 = cache1.getAll();
		if (map1 != null && map1.size() > 0) {
			for (Map.Entry<String, ?> entry : map1.entrySet()) {
				String key = entry.getKey();

				Object value = entry.getValue();

				if (value instanceof String) {
					String val = (String) value;

					if (!TextUtils.isEmpty(val)) {
						JSONObject cacheObject = JsonUtils.toJsonObject(val);
						String mapId = JsonUtils.getString(cacheObject,
								"id");
						String mapName = JsonUtils
								.getString(cacheObject, "name");

						if (key.equals("region")) {
							regionId = mapId;

						} else if (key.equals("section")) {
							sectionName = mapName;

							sectionId = mapId;
						} else if (key.equals("price")) {
							priceName = mapName;
							priceId = mapId;
						} else if (key.equals("area")) {
							areaName = mapName;
							areaId = mapId;
						}
						// Consumed and emptied by the next buildSearchUrl, so it reaches only the
						// first request.
						tagFilter = "&tagFilter=1";
					}

				}

			}


		}
		// Clearing both stores after reading stops the same tags from being applied when the list
		// is opened again.
		cache1.clear();
		cache2.clear();

		markView = (CirclePoint) this.findViewById(R.id.cp_mark_list);
		// Starts unhighlighted; setup registers this activity for the dialog's callbacks.
		priceDialog = new CustomPriceDialog(this);
		priceDialog.setHighlighted(false);
		priceDialog.setup(this, this);
		// Start of the stay time reported in onDestroy.
		startTime = System.currentTimeMillis();

		// Missing keys leave each field "". fromCalPrice must hold integer text, since both
		// HouseListTask steps parse it with Integer.parseInt; fromWhere "app_link" makes leaving
		// the list open MainActivity.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// 获取关键词
			keyword = extras.containsKey("filterKeyword") ? extras
					.getString("filterKeyword") : "";
			// 来自金融计算器计算结果
			fromCalPrice = extras.containsKey("fromCalPrice") ? extras
					.getString("fromCalPrice") : "";
			// 映射页面点击进入
			fromWhere = extras.containsKey("fromWhere") ? extras
					.getString("fromWhere") : "";
		}

		// Resets a static of SearchFilterHelper before this list builds any query.
		SearchFilterHelper.caseType = "";

		// 设置排序显示
		orderLabelMap.put(
				"1",
				new String[] {
						context.getResources().getString(
								R.string.house_list_order_price),
						context.getResources().getString(
								R.string.house_list_order_area),
						context.getResources().getString(
								R.string.house_list_order_posttime) });
		// Channels "1" and "2" take their labels from resources and differ only in the first
		// label; "6" and "8" use literal labels.
		orderLabelMap.put(
				"2",
				new String[] {
						context.getResources().getString(
								R.string.house_list_order_price_sale),
						context.getResources().getString(
								R.string.house_list_order_area),
						context.getResources().getString(
								R.string.house_list_order_posttime) });

		orderLabelMap.put("6", new String[] { "金額", "坪數", "刊登時間" });

		orderLabelMap.put("8", new String[] { "單價", "瀏覽人數", "刊登時間" });

		// initViews comes before initFilterButtons, and loadList runs last because its task's
		// onPreExecute reads the popups that initFilterButtons creates.
		initViews();
		initFilterButtons();

		loadList();
	}

	/**
	 * 加载列表数据
	 */
	private void loadList() {
		// With no network it shows the reload_the text and the reload layout, whose click handler
		// retries only while that exact text is shown. The online path uses page number 0, which
		// onListLoaded treats as a first load that builds a fresh adapter.
		if (NetworkUtils.isNetworkAvailable(context)) {
			reloadLayout.setVisibility(View.GONE);
			new HouseListTask(0, true).execute();
		} else {
			emptyText.setText(context.getResources().getString(
					R.string.reload_the));
			reloadLayout.setVisibility(View.VISIBLE);
			CustomToast.createToast(context,
					context.getResources().getString(R.string.sys_network_error))
					.show();
		}
	}

	/**
	 * 初始化筛选按钮
	 */
	private void initFilterButtons() {

		// 按钮、弹出box
		// 区域
		regionButton = (PopupButton) findViewById(R.id.btn1); // popupbutton
		// The second argument is true only for the sale channel, which alone gets the area-item
		// callback.
		regionPopup = new LocationPopupView(this, channelId.equals("2"));
		regionPopup.setOnListLocationItemClickListener(this);
		regionPopup.setIsMultSelect(true);
		if (channelId.equals("2")) {
			regionPopup.setOnAreaItemClick(this);
		}
		regionButton.setPopupView(regionPopup);
		regionButton.setListener(this);

		// A section name carried from the cached home tags is shown on the button in the highlight
		// color before any request is made.
		if (!TextUtils.isEmpty(sectionName)) { // 有传入参数
			regionButton.setText(sectionName);
			regionButton.setTextColor(Color.parseColor("#ff6600"));
		}

		// 售价
		priceButton = (PopupButton) findViewById(R.id.btn2); // popupbutton
		// The sale channel uses LocationPopup with 萬元 labels and the rent channel PricePopupView
		// with 元 labels; the later casts to either class rely on this choice.
		if (channelId.equals("2")) {
			priceButton.setText("售價");
			pricePopup = new LocationPopup(this);
		} else {
			priceButton.setText("租金");
			pricePopup = new PricePopupView(this);
		}
		priceButton.setPopupView(pricePopup);
		priceButton.setListener(this);

		if (!TextUtils.isEmpty(priceName)) { // 有传入参数
			priceButton.setText(priceName);
			priceButton.setTextColor(Color.parseColor("#ff6600"));
		}

		// 用途
		purposeButton = (PopupButton) findViewById(R.id.btn3); // popupbutton
		purposePopup = new LocationPopupView2(this, channelId.equals("2"));
		purposeButton.setPopupView(purposePopup);
		purposeButton.setListener(this);

		// 格局
		patternButton = (PopupButton) findViewById(R.id.btn4); // popupbutton

		// The sale channel uses BasicFilterPopup and the rent channel MoreFilterPopup;
		// buildSearchUrl reads three tick groups for sale and seven for rent from whichever is set
		// here, so its group order must match the popup.
		if (channelId.equals("2")) {
			patternPopup = new BasicFilterPopup(this);
			((BasicFilterPopup) patternPopup).setHasSort(true);
			((BasicFilterPopup) patternPopup).setupView(this);
		} else {
			patternPopup = new MoreFilterPopup(this);
			((MoreFilterPopup) patternPopup).setHasSort(true);
			((MoreFilterPopup) patternPopup).setupView(this);
		}
		patternButton.setPopupView(patternPopup);
		patternButton.setListener(this);

		// 更多
		moreButton = (PopupButton) findViewById(R.id.btn5); // popupbutton
		// The more popup reports through onMoreFilterChanged and is attached through
		// setPopupMoreView instead of setPopupView.
		morePopup = new RevisionMorePopup(this);
		morePopup.setupPopup(this, channelId, this);
		moreButton.setPopupMoreView(morePopup);
		moreButton.setListener(this);

		if (!TextUtils.isEmpty(areaName)) { // 有传入参数
			moreButton.setText(areaName);
			moreButton.setTextColor(Color.parseColor("#ff6600"));
		}

		// Takes saved copies of the price, purpose and pattern tick lists: the outer list and each
		// child list are cloned, so later ticking inside a popup leaves the copies untouched until
		// a confirmed pick writes them. onPopupShown restores the copies into the popups, and
		// buildSearchUrl reads these copies, not the popups. The casts require each popup to
		// return ArrayList instances.
		List<String> parentTicks;
		List<List<String>> childTicks;
		parentTicks = ((BaseFilterPopup) pricePopup).getParentTicks();
		childTicks = ((BaseFilterPopup) pricePopup).getChildTicks();

		priceParentTicks = new ArrayList<String>();
		priceChildTicks = new ArrayList<List<String>>();

		List<String> ppParentTem = (List<String>) ((ArrayList<String>) parentTicks)
				.clone();

		priceParentTicks.addAll(ppParentTem);

		for (List<String> tem : childTicks) {
			List<String> ppChildTem = (List<String>) ((ArrayList<String>) tem)
					.clone();

			priceChildTicks.add(ppChildTem);
		}

		parentTicks = ((LocationPopupView2) purposePopup).getParentTicks();
		childTicks = ((LocationPopupView2) purposePopup).getChildTicks();

		purposeParentTicks = new ArrayList<String>();
		purposeChildTicks = new ArrayList<List<String>>();

		List<String> pParentTem = (List<String>) ((ArrayList<String>) parentTicks)
				.clone();

		purposeParentTicks.addAll(pParentTem);

		for (List<String> tem : childTicks) {
			List<String> pChildTem = (List<String>) ((ArrayList<String>) tem)
					.clone();

			purposeChildTicks.add(pChildTem);
		}

		parentTicks = ((BaseFilterPopup) patternPopup).getParentTicks();
		childTicks = ((BaseFilterPopup) patternPopup).getChildTicks();

		patternParentTicks = new ArrayList<String>();
		patternChildTicks = new ArrayList<List<String>>();

		List<String> patternParentTem = (List<String>) ((ArrayList<String>) parentTicks)
				.clone();

		patternParentTicks.addAll(patternParentTem);

		for (List<String> tem : childTicks) {
			List<String> patternChildTem = (List<String>) ((ArrayList<String>) tem)
					.clone();
			patternChildTicks.add(patternChildTem);
		}

	}

	/**
	 * 初始化View
	 */
	private void initViews() {

		// 悬浮按钮--排序功能
		sortFab = (FloatingActionButton) findViewById(R.id.fab_sort);
		// Each tap builds a new sort dialog through showSortDialog.
		sortFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSortDialog();
			}
		});
		floatingHeader = (RelativeLayout) findViewById(R.id.ll_container);
		// The listener removes itself on the first layout pass; removeOnGlobalLayoutListener
		// exists from Jelly Bean, and older levels use removeGlobalOnLayoutListener.
		floatingHeader.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						ViewTreeObserver obs = floatingHeader
								.getViewTreeObserver();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							obs.removeOnGlobalLayoutListener(this);
						} else {
							obs.removeGlobalOnLayoutListener(this);
						}
					}
				});

		// 地图、消息与留言
		LinearLayout mapLayout=(LinearLayout)findViewById(R.id.ll_tv_map);
		// Passes "list" under the extra key "frome_where", spelled as here, and logs a map event
		// tagged "from_list" after the channel-specific tracking.
		mapLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
			    Intent intent = new Intent();
			    intent.setClass(HouseListActivity.this, HouseMapActivity.class);
			    Bundle bundle = new Bundle();
			    String fromWhere="list";//地图
			    bundle.putString("frome_where", fromWhere);
			    intent.putExtras(bundle);
			    startActivity(intent);

			    if (!TextUtils.isEmpty(channelId)) {
				    if (channelId.equals("1")) {
				    	AnalyticsTracker.trackRentListPage("租屋列表頭部", "地圖");
					} else if (channelId.equals("2")) {
						AnalyticsTracker.trackBuyListPage("買樓列表頭部", "地圖");
					}
                }


				MobclickAgent.onEvent(HouseListActivity.this, "Map_Find_House", "from_list");
			}});



		// Opens the message screen with fromWhere "rs_list"; only channels "1" and "2" send a
		// header-click tracking label.
		RelativeLayout messageLayout=(RelativeLayout)findViewById(R.id.rl_chat_mark);
		messageLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
			    Intent intent = new Intent();
			    intent.setClass(HouseListActivity.this, MessageActivity.class);
			    Bundle bundle = new Bundle();
			    String fromWhere="rs_list";//列表消息與留言
			    bundle.putString("fromWhere", fromWhere);
			    intent.putExtras(bundle);
			    startActivity(intent);

				if (!TextUtils.isEmpty(channelId)) {
					if (channelId.equals("1")) {
						AnalyticsTracker.trackRentListPage("租屋列表頭部", "消息&留言");
					} else if (channelId.equals("2")) {
						AnalyticsTracker.trackBuyListPage("買樓列表頭部", "消息&留言");
					}
				}
			}});



		noMoreLayout = (LinearLayout) findViewById(R.id.ll_no_more_house);
		noMoreLayout.setVisibility(View.GONE);

		stickyHeaderLayout = (LinearLayout) findViewById(R.id.ll_house_list_item);
		stickyHeaderLayout.setVisibility(View.GONE);

		// 重新加载
		emptyText = (TextView) findViewById(R.id.tv_explain);

		reloadLayout = (LinearLayout) findViewById(R.id.ll_reload);
		// Retries only when the explanation text equals reload_the, the offline text; while the
		// no-results text is shown, taps have no effect.
		reloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (emptyText
						.getText()
						.toString()
						.equals(context.getResources().getString(
								R.string.reload_the))) {
					loadList();
				}
			}
		});

		// 房屋列表
		listView = (PullToRefreshListView) findViewById(R.id.house_list);

		// Replaced by a new adapter when a page-0 response arrives, so the field, not a kept
		// reference, always names the adapter in use.
		adapter = new HouseListAdapter(BaseApplication.getInstance(), readHelper);
		((HouseListAdapter) adapter).setFilterType("2");
		adapter.setListView(listView);

		// 加载更多
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent so it can be added to and removed from the list as a footer
		// whenever records remain or run out.
		footerView = (LinearLayout) inflater.inflate(
				R.layout.pull_to_refresh_footer, null, false);

		// 正在加载
		loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
		loadingLayout.setVisibility(View.VISIBLE);

		Map<String, String> filterType = new HashMap<String, String>();
		filterType.put("1", this.context.getResources().getString(
				R.string.house_list_channel_rent));
		filterType.put("2", this.context.getResources().getString(
				R.string.house_list_channel_sale));
		// add sub btn
		subscribeView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.layout_house_list_sub, null);
		subscribeLayout = (RelativeLayout) subscribeView
				.findViewById(R.id.rl_add_subscription);
		// The banner inside the header view shows only while the subscription flag is "0";
		// onResume repeats the check.
		if (prefs.getString(ISHAS_SUBSCRIPTION, "0").equals("0")) {
			subscribeLayout.setVisibility(View.VISIBLE);
		} else {
			subscribeLayout.setVisibility(View.GONE);
		}
		TextView subBtn = (TextView) subscribeView
				.findViewById(R.id.btn_subscribe_now);
		subBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the selected fields last written by buildSearchUrl, so the subscription
				// editor opens with the filters of the latest request rather than unsubmitted
				// popup ticks.
				Intent intent = new Intent(HouseListActivity.this,EditSubscriptionActivity.class);
				Bundle b = new Bundle();
				b.putString("action", "edit");
				// 类型
				b.putString("type", selectedType);
				// 区域
				b.putString("area_id", selectedRegion);
				// 片区
				b.putString("district_id", selectedSection);
				// 区域名称
				b.putString("area_name", selectedArea);
				// 价格
				b.putString("price", selectedPrice);
				// 用途
				b.putString("purpose", selectedPurpose);
				// 格局
				b.putString("room", selectedPattern);
				// 类型
				b.putString("house_type", selectedHouseType);

				// A fixed push rate of "2" is sent with every subscription opened from here.
				b.putString("pushRate", "2");
				intent.putExtras(b);
				startActivity(intent);

				MobclickAgent.onEvent(context, "SubscribeNow",
						"entry_from_list");

				if (!TextUtils.isEmpty(channelId)) {
					if (channelId.equals("1")) {
						AnalyticsTracker.trackRentListPage("訂閱", "訂閱");// Label,訂閱
					} else if (channelId.equals("2")) {
						AnalyticsTracker.trackBuyListPage("訂閱", "訂閱");// Label,訂閱
					}
				}
			}

		});

		// back
		backButton = (ImageButton) findViewById(R.id.ibtn_Back);
		// Logs the back action, opens MainActivity first when the list came from an app link, then
		// finishes.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", (String) LookupTables.typeEnglishNames.get(channelId));
				map.put("action", "back");
				MobclickAgent.onEvent(
						context,
						"HouseList_Head_Click",
						map);
				finishToMain();// 映射页面点击进入
				finish();
			}
		});

		// Null when channelId has no entry in orderLabelMap, in which case the setText calls below
		// fail.
		final String[] labels = orderLabelMap.get(channelId);
		// 排序按钮
		orderPriceBtn = (Button) findViewById(R.id.order_price_btn);
		orderPriceBtn.setText(labels[0]);
		orderAreaBtn = (Button) findViewById(R.id.order_area_btn);
		orderAreaBtn.setText(labels[1]);
		orderTimeBtn = (Button) findViewById(R.id.order_posttime_btn);
		orderTimeBtn.setText(labels[2]);

		// Toggles the stored order between "11" and "12": anything other than "11", including the
		// initial "90", becomes "11" with the price-up tip and ic_order_l_1, and "11" becomes "12"
		// with the price-down tip. The other two buttons fall back to their neutral icons, the
		// list empties with the loader shown, and page 1 is requested with refresh on.
		orderPriceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lastClickTime = System.currentTimeMillis();
				if (lastClickTime - lastOrderTime < clickIntervalMs) {
					return;
				}

				Map<String, String> map = new HashMap<String, String>();
				map.put("type", (String) LookupTables.typeEnglishNames.get(channelId));
				map.put("item", "price");
				MobclickAgent.onEvent(
						context,
						"HouseList_Order_Click",
						map);

				lastOrderTime = lastClickTime;
				// getOrderBy holds the order-button state; saveOrderByV2 below copies it to the
				// code that buildSearchUrl sends.
				if (searchHelper.getOrderBy(channelId).equals("11")) {
					searchHelper.saveOrderBy(channelId, "12");
					orderPriceBtn
							.setBackgroundResource(R.drawable.ic_order_l_2);

					String tip = String.format(context.getResources().getString(
							R.string.house_list_tip_price_down), labels[0]);
					ToastHelper.showToast(context, tip);

				} else {
					searchHelper.saveOrderBy(channelId, "11");
					orderPriceBtn
							.setBackgroundResource(R.drawable.ic_order_l_1);

					String tip = String.format(context.getResources().getString(
							R.string.house_list_tip_price_up), labels[0]);
					ToastHelper.showToast(context, tip);
				}
				orderAreaBtn.setBackgroundResource(R.drawable.ic_order_m_0);
				orderTimeBtn.setBackgroundResource(R.drawable.ic_order_r_0);

				if (adapter != null) {
					houses.clear();
					adapter.clear();
					loadingLayout.setVisibility(View.VISIBLE);
				}

				// The tapped order is sent as the 排序 dialog's is, until either is picked again.
				sortFlag = "1";
				searchHelper.saveOrderByV2(channelId, searchHelper.getOrderBy(channelId));
				pageIndex = 1;
				new HouseListTask(1, true).execute();

			}
		});

		// Toggles between "21" and "22": anything other than "22", including "90", becomes "22"
		// with the area-down tip, and "22" becomes "21" with the area-up tip; the rest mirrors the
		// price button.
		orderAreaBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lastClickTime = System.currentTimeMillis();
				if (lastClickTime - lastOrderTime < clickIntervalMs) {
					return;
				}

				Map<String, String> map = new HashMap<String, String>();
				map.put("type", (String) LookupTables.typeEnglishNames.get(channelId));
				map.put("item", "area");
				MobclickAgent.onEvent(
						context,
						"HouseList_Order_Click",
						map);

				lastOrderTime = lastClickTime;
				if (searchHelper.getOrderBy(channelId).equals("22")) {
					searchHelper.saveOrderBy(channelId, "21");
					orderAreaBtn
							.setBackgroundResource(R.drawable.ic_order_m_1);

					String tip = String.format(context.getResources().getString(
							R.string.house_list_tip_area_up), labels[1]);
					ToastHelper.showToast(context, tip);
				} else {
					searchHelper.saveOrderBy(channelId, "22");
					orderAreaBtn
							.setBackgroundResource(R.drawable.ic_order_m_2);

					String tip = String.format(context.getResources().getString(
							R.string.house_list_tip_area_down), labels[1]);
					ToastHelper.showToast(context, tip);
				}
				orderPriceBtn.setBackgroundResource(R.drawable.ic_order_l_0);
				orderTimeBtn.setBackgroundResource(R.drawable.ic_order_r_0);

				if (adapter != null) {
					houses.clear();
					adapter.clear();
					loadingLayout.setVisibility(View.VISIBLE);
				}

				sortFlag = "1";
				searchHelper.saveOrderByV2(channelId, searchHelper.getOrderBy(channelId));
				pageIndex = 1;
				new HouseListTask(1, true).execute();

			}
		});

		// Toggles between "31" and "32": anything other than "32" becomes "32" with the
		// post-time-down tip, and "32" becomes "31" with the up tip; the rest mirrors the price
		// button.
		orderTimeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lastClickTime = System.currentTimeMillis();
				if (lastClickTime - lastOrderTime < clickIntervalMs) {
					return;
				}

				Map<String, String> map = new HashMap<String, String>();
				map.put("type", (String) LookupTables.typeEnglishNames.get(channelId));
				map.put("item", "posttime");
				MobclickAgent.onEvent(
						context,
						"HouseList_Order_Click",
						map);

				lastOrderTime = lastClickTime;
				if (searchHelper.getOrderBy(channelId).equals("32")) {
					searchHelper.saveOrderBy(channelId, "31");
					orderTimeBtn.setBackgroundResource(R.drawable.ic_order_r_1);

					String tip = String.format(context.getResources().getString(
							R.string.house_list_tip_posttime_up), labels[2]);
					ToastHelper.showToast(context, tip);
				} else {
					searchHelper.saveOrderBy(channelId, "32");
					orderTimeBtn.setBackgroundResource(R.drawable.ic_order_r_2);

					String tip = String.format(context.getResources().getString(
							R.string.house_list_tip_posttime_down), labels[2]);
					ToastHelper.showToast(context, tip);
				}
				orderPriceBtn.setBackgroundResource(R.drawable.ic_order_l_0);
				orderAreaBtn.setBackgroundResource(R.drawable.ic_order_m_0);

				if (adapter != null) {
					houses.clear();
					adapter.clear();
					loadingLayout.setVisibility(View.VISIBLE);
				}

				sortFlag = "1";
				searchHelper.saveOrderByV2(channelId, searchHelper.getOrderBy(channelId));
				pageIndex = 1;
				new HouseListTask(1, true).execute();

			}
		});

		// 搜索
		searchEdit = (EditText) findViewById(R.id.et_search_text);
		// TYPE_NULL keeps the soft keyboard from opening, so the field acts as a button that opens
		// the keyword screen.
		searchEdit.setInputType(InputType.TYPE_NULL);
		searchEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HouseListActivity.this,
						HouseFilterKeywordActivity.class);
				// The current keyword is passed under the extra key "keyworld" only when it is
				// non-blank and differs from the hint text.
				if (!TextUtils.isEmpty(keyword) && !keyword.trim().equals("")
						&& !keyword.trim().equals(getString(R.string.house_filter_keyworld_hint))) {
					Bundle b = new Bundle();
					b.putString("keyworld", keyword);
					intent.putExtras(b);
				}
				startActivity(intent);
				// 设置过渡动画
				overridePendingTransition(R.anim.remain, R.anim.remain);

				if (!TextUtils.isEmpty(channelId)) {
					if (channelId.equals("1")) {
						AnalyticsTracker.trackRentListPage("租屋列表頭部", "列表搜索框");// Label,列表搜索框
					} else if (channelId.equals("2")) {
						AnalyticsTracker.trackBuyListPage("買樓列表頭部", "列表搜索框");// Label,列表搜索框
					}
				}

			}
		});

		// Repeats the search field's handler for taps on the surrounding search row.
		RelativeLayout listSearch = (RelativeLayout) findViewById(R.id.rl_list_search);
		listSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HouseListActivity.this,
						HouseFilterKeywordActivity.class);
				if (!TextUtils.isEmpty(keyword) && !keyword.trim().equals("")
						&& !keyword.trim().equals(getString(R.string.house_filter_keyworld_hint))) {
					Bundle b = new Bundle();
					b.putString("keyworld", keyword);
					intent.putExtras(b);
				}
				startActivity(intent);
				// 设置过渡动画
				overridePendingTransition(R.anim.remain, R.anim.remain);

				if (!TextUtils.isEmpty(channelId)) {
					if (channelId.equals("1")) {
						AnalyticsTracker.trackRentListPage("租屋列表頭部", "列表搜索框");// Label,列表搜索框
					} else if (channelId.equals("2")) {
						AnalyticsTracker.trackBuyListPage("買樓列表頭部", "列表搜索框");// Label,列表搜索框
					}
				}
			}
		});
		// 下拉刷新监听
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
			}
		});
		// 滚动事件
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Load-more runs only when scrolling stops with at most 8 rows past the stored
			// position and no task is pending. While the adapter holds fewer than totalCount items
			// it requests main page pageIndex + 1; after that, once totalRecords is known, it
			// pages the recommended list until totalCount + totalRecords items are shown. With
			// totalCount 45, 40 loaded and pageIndex 2 it asks for main page 3; at 45 with
			// totalRecords 30 it pages recommendations until 75.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// 判断最后一项
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& adapter.getCount() - firstVisibleItem <= 8) {
					if (canLoadMore) {
						// 判断已加载数是否小于总记录数
						if (adapter.getItems().size() < totalCount) {
							// pageIndex rises only when a request is actually started; without
							// network a toast appears and the page stays the same.
							if (NetworkUtils
									.isNetworkAvailable(HouseListActivity.this.context)) {
								pageIndex = pageIndex + 1;
								new HouseListTask(pageIndex, false).execute();
							} else {
								CustomToast
										.createToast(
												HouseListActivity.this.context,
												HouseListActivity.this.context
														.getResources()
														.getString(
																R.string.sys_network_error))
										.show();

							}
						}

						// 更多模式
						else if (totalRecords != -1) {
							if (adapter.getItems().size() < (totalCount + totalRecords)) {
								if (NetworkUtils
										.isNetworkAvailable(HouseListActivity.this.context)) {
									loadMorePage = loadMorePage + 1;
									new LoadMoreTask(loadMorePage, false)
											.execute();
								} else {
									CustomToast
											.createToast(
													HouseListActivity.this.context,
													HouseListActivity.this.context
															.getResources()
															.getString(
																	R.string.sys_network_error))
											.show();

								}
							}

						}

					}

				}

				switch (scrollState) {
				// 停留在当前位置
				case SCROLL_STATE_IDLE:
					ImageLoader.getInstance().clearDiskCache();
					break;
				// 拖曳，滚动
				case SCROLL_STATE_TOUCH_SCROLL:
					ImageLoader.getInstance().clearMemoryCache();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For first position 10 with 6 rows visible this stores 14, and the idle check
				// then needs adapter.getCount() to be 22 or less.
				HouseListActivity.this.firstVisibleItem = firstVisibleItem - 2
						+ visibleItemCount;

				// 若刷新中滚动过,才判断粘附区间显示与否
				// 最后是否是粘附区间可见状态
				if (sectionHeaderPos != -1
						&& (firstVisibleItem - 2) >= sectionHeaderPos) {
					// Shown once the first visible position minus 2 reaches sectionHeaderPos, so
					// with the header at 45 it appears from first position 47; while
					// sectionHeaderPos is -1 it stays hidden.
					stickyHeaderLayout.setVisibility(View.VISIBLE);
				} else {
					stickyHeaderLayout.setVisibility(View.GONE);
				}

				// 判断是否滚动到底部
				boolean scrolledToLastItem = (firstVisibleItem + visibleItemCount) >= totalItemCount;

				if (scrolledToLastItem) {
					// 判断已加载数是否等于总记录数
					if (totalRecords != -1
							&& adapter.getItems().size() >= (totalCount + totalRecords)) {
						noMoreLayout.setVisibility(View.VISIBLE);

						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(footerView);
						}

					} else {
						noMoreLayout.setVisibility(View.GONE);
					}

				} else {
					noMoreLayout.setVisibility(View.GONE);
				}

			}
		});

		// item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The click event is logged before the header and footer checks, so those taps are
				// counted too.
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", (String) LookupTables.typeEnglishNames.get(channelId));
				map.put("action", "detail");
				MobclickAgent.onEvent(
						context,
						"HouseList_Action_Click",
						map);

				// Position 0 and the footer row carry no House.
				if (position == 0 || view == footerView) {
					return;
				}

				// Expects the row's title view to carry its House as a tag; rows without one are
				// ignored.
				TextView tv = (TextView) view.findViewById(R.id.title);
				House house = (House) tv.getTag();
				if (house == null) {
					return;
				}
				// For rows from parseHouseList, unitPrice holds the JSON "type" and maxPrice the
				// "url", so a "type" of "10" marks a row that opens its "url" in BrowserActivity
				// instead of a house detail.
				String unitPrice = house.getUnitPrice();
				if (unitPrice.equals("10")) {
					String title = "" + house.getTitle();
					Bundle bundle = new Bundle();
					bundle.putString("url", house.getMaxPrice());
					bundle.putString("title", title);
					// 打开H5新页面
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(HouseListActivity.this,
							BrowserActivity.class);
					startActivity(intent);

					if (!TextUtils.isEmpty(channelId)
							&& !TextUtils.isEmpty(title)) {
						if (channelId.equals("1")) {
							AnalyticsTracker.trackRentListPage("租屋列表", title);
						} else if (channelId.equals("2")) {
							AnalyticsTracker.trackBuyListPage("買樓列表", title);
						}
					}

				} else {

					// Marks the code read before any branch, so every detail path updates the read
					// record.
					readHelper.markArticleRead(readHelper, house.getHouseCode());

					String code = house.getHouseCode();
					String codeType = "";
					// The first character of the house code picks the target: empty codes and "R"
					// or "S" open the normal detail, "H" opens the row's detail_url in
					// WebActivity, and any other letter opens a new-property page built from the
					// code. For example code "N12" leads to "detail-N12.html" with device,
					// version, the user's access token and fromSaleList=1 appended.
					if (code != null && code.length() > 0) {
						codeType = code.substring(0, 1);

					}

					if (codeType.length() > 0 && !codeType.equals("R")
							&& !codeType.equals("S")) {
						String url = "";
						Bundle bundle = new Bundle();
						Intent intent = new Intent();

						if (codeType.equals("H")) {// 单位
							String title = "" + house.getDetailUrl();
							url = title;
							bundle.putString("title", "單位詳情");
							bundle.putString("url", url);

							intent.setClass(HouseListActivity.this,
									WebActivity.class);
							if (!TextUtils.isEmpty(channelId)) {
								if (channelId.equals("2")) {
									AnalyticsTracker.trackBuyListPage("買樓列表",
											"單位物件");// Label,单位物件

								}
							}
						} else {// 新盘
							String title = "https://newproperty.example/"
									+ "detail-" + house.getHouseCode() + ".html";
							url = title + "?device=android&version="
									+ AppInfo.getInstance().getVersionName()
									+ "&access_token="
									+ BaseApplication.getInstance().getUserInfo().getAccessToken()
									+ "&fromSaleList=1";
							bundle.putString("title", "新盤追蹤");
							bundle.putString("url", url);
							intent.setClass(HouseListActivity.this,
									com.lanvavio.android.hk591new.activity.newhouse.BrowserActivity.class);

							if (!TextUtils.isEmpty(channelId)) {
								if (channelId.equals("2")) {
									AnalyticsTracker.trackBuyListPage("買樓列表",
											"新盤物件");// Label,新盤物件

								}
							}
						}

						// house_id comes from the code suffix, not the whole code.
						bundle.putString("house_id",
								house.getHouseCodeSuffix());
						intent.putExtras(bundle);
						startActivity(intent);

						MobclickAgent.onEvent(context,
								"Rent_Sale_List_2_New_House");

					} else {

						// lastQuery is the URL of the latest main-list request, including its page
						// and app id, not necessarily the page that held this row.
						searchHelper.openHouseDetail(view, house, lastQuery, totalCount
								+ "");

						if (house.isStarred()) {
							MobclickAgent.onEvent(context,
									"RecommendHouse",
									"recommend_click");
						}
						if (!TextUtils.isEmpty(channelId)) {
							if (channelId.equals("1")) {
								AnalyticsTracker.trackRentListPage("租屋列表",
										"租屋物件");// Label,租屋物件
							} else if (channelId.equals("2")) {
								AnalyticsTracker.trackBuyListPage("買樓列表",
										"買樓物件");// Label,买楼物件
							}
							// parseHouseList marks "items_choice" rows selected, and only selected
							// rows send the recommendation event, labelled with list position and
							// house code such as "3_R100".
							if (house.isSelected()) {
								if (channelId.equals("1")) {
									AnalyticsTracker.trackRecommendList(
											"租屋精選推薦點擊",
											position + "_"
													+ house.getHouseCode());// 租屋精選推薦點擊
								} else if (channelId.equals("2")) {
									AnalyticsTracker.trackRecommendList(
											"買樓精選推薦點擊",
											position + "_"
													+ house.getHouseCode());// 买楼精选推荐点击
								}
							}

						}
					}

				}

			}
		});

	}

	/**
	 * 加载第一页
	 */
	private void loadFirstPage() {

		// Starts the recommended list at page 1 once the main list holds at least totalCount items
		// or the search found nothing; with totalCount 12 and 12 loaded it runs, with 20 of 100
		// loaded it does not. onListLoaded calls it after each parsed response, so it fires as
		// soon as the main list is complete.
		if (adapter.getItems().size() >= totalCount || totalCount == 0) {
			loadMorePage = 1;
			new LoadMoreTask(loadMorePage, true).execute();
		}

	}

	@Override
	public void onAnimationEnd(Animation anime) {
		animating = false;
	}

	/**
	 * Builds one House per JSON object; a null or empty array gives an empty list. The selected
	 * flag marks recommended rows, only the last element gets visible true, and several keys land
	 * in fields with other names, such as "perprice" in priceTag, "max_return_rate" in saleTag,
	 * "ads" in minPrice, "url" in maxPrice and "type" in unitPrice, which the item click reads
	 * back.
	 */
	private List<House> parseHouseList(JSONArray array, boolean selected) {
		List<House> houses = new ArrayList<House>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = JsonUtils.getJsonObjectAt(array, i);

				House house = new House();
				house.setStarred(false);

				house.setSelected(selected);
				// For a three-element array the visible flags are false, false, true.
				if (i == array.length() - 1) {
					house.setVisible(true);
				} else {
					house.setVisible(false);
				}
				house.setRemark(JsonUtils.getString(item, "newproperty_type"));

				// 详情url
				house.setDetailUrl(JsonUtils.getString(item, "detail_url"));

				house.setAreaUnit(JsonUtils.getString(item, "area_unit"));

				house.setTotalPrice(JsonUtils.getString(item, "total_price"));

				house.setTotalUnit(JsonUtils.getString(item, "total_unit"));
				// 单价
				house.setPriceTag(JsonUtils.getString(item, "perprice"));

				// 最大回报率
				house.setSaleTag(JsonUtils.getString(item, "max_return_rate"));

				house.setAreaTag(JsonUtils.getString(item, "unit_link"));

				// 编号
				house.setHouseCode(JsonUtils.getString(item, "houseid"));

				// 标题
				house.setTitle(JsonUtils.getString(item, "title"));

				// 价格
				house.setPrice(JsonUtils.getString(item, "price"));

				house.setPriceUnit(JsonUtils.getString(item, "price_unit"));

				// 面积
				house.setArea(JsonUtils.getString(item, "area"));

				// 地址
				house.setAddress(JsonUtils.getString(item, "address"));

				// 是否VIP
				house.setIsMvip(JsonUtils.getString(item, "isvip"));

				// 业主ID
				house.setOwnerId(JsonUtils.getString(item, "ownerid"));

				// 图片链接
				house.setCoverSrc(JsonUtils.getString(item, "cover_src"));

				house.setExtraInfo(JsonUtils.getString(item, "icon_choice"));

				// 标签
				house.setTagArr1("");
				house.setTagArr2("");
				house.setTagArr3("");
				// Blank tags are skipped without using a slot, and only the first three non-blank
				// tags are kept: ["", "A", " ", "B", "C", "D"] gives A, B and C, and D is dropped.
				JSONArray tagarr1 = JsonUtils.getJsonArray(item, "tagArr");
				if (tagarr1 != null && tagarr1.length() > 0) {
					int j = 0;
					for (int k = 0; k < tagarr1.length(); k++) {
						String tag = JsonUtils.getStringAt(tagarr1, k);
						if (TextUtils.isEmpty(tag) || tag.trim().equals("")) {
							continue;
						}
						switch (j) {
						case 0:

							house.setTagArr1(tag);
							break;
						case 1:

							house.setTagArr2(tag);
							break;
						case 2:

							house.setTagArr3(tag);
							break;
						default:
							break;
						}
						j = j + 1;
					}
				}
				house.setMinPrice(JsonUtils.getString(item, "ads"));
				house.setMaxPrice(JsonUtils.getString(item, "url"));
				house.setUnitPrice(JsonUtils.getString(item, "type"));
				houses.add(house);

			}
		}

		return houses;
	}

	/**
	 * Re-reads channelId because onNewIntent may have replaced the intent, records the list mode
	 * in prefs, invalidates the adapter so rows rebind, rechecks the subscription banner, sends a
	 * screen view named after the channel, and shows the unread mark only while the unread count
	 * is above zero.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		channelId = searchHelper.resolveChannel(getIntent().getExtras(), "channelId");

		prefs.putString(CURRENT_LIST_MODE, "list_mode");

		prefs.commit();
		adapter.notifyDataSetInvalidated();
		if (prefs.getString(ISHAS_SUBSCRIPTION, "0").equals("0")) {
			subscribeLayout.setVisibility(View.VISIBLE);
		} else {
			subscribeLayout.setVisibility(View.GONE);
		}
		tracker.setScreenName("HouseListActivity_"
				+ (String) LookupTables.typeEnglishNames.get(channelId));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		if (markView != null) {
			if (UnreadMessageManager.getInstance(this).getTotalUnreadCount2() > 0) {
				markView.setVisibility(View.VISIBLE);
			} else {
				markView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Every back key event is consumed; only the first down press, with repeat count 0, finishes
	 * the screen, so held keys and the up event do nothing else.
	 */
	@SuppressLint("RestrictedApi")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {

				finishToMain();// 映射页面点击进入
				finish();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * 映射页面点击进入
	 */
	private void finishToMain() {
		// Only an entry marked "app_link" opens MainActivity before the list finishes; other
		// entries just finish.
		if(!TextUtils.isEmpty(fromWhere) && fromWhere.equals("app_link")){
			// 映射页面点击进入
			Intent intent = new Intent();
			intent.setClass(HouseListActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * pop item 点击监听
	 */
	@Override
	public void onItemClick(LinearLayout pop, AdapterView<?> parent,
			View view, int position, long id) {
		// Dispatches a popup item click by popup class. queryPrice is cleared first, so any popup
		// choice drops a custom price unless this click is the custom-price signal, which reads it
		// again below.
		if (pop == null) {
			return;
		}
		queryPrice = ""; // 每次都先清空自定义价钱
		if (pop instanceof LocationPopupView) {
			if (parent.getId() == R.id.lv_a) {// 区域/港铁切换
			} else if (parent.getId() == R.id.lv_p) {// region parent
				// "不限" clears every region tick and ticks only parent 0 through updateTicks before
				// reloading.
				if (position == 0) { // 不限
					regionButton.setText("不限");
					selectedArea = "不限";
					regionButton.dismissPopup();
					// 刷新tick
					updateTicks(pop, parent, view, position, id);
					resetAndLoad(); // 重新刷新list
				} else {
					// Other parent rows act here only in the first area tab and at position 1;
					// otherwise nothing happens here and the choice is finished by a child click
					// or by onRegionConfirm.
					int index = ((LocationPopupView) pop).getAreaAdapter().getSelectedPosition();
					if (index == 0) {// 全城
						if (position == 1) { // 全香港
							regionButton.setText("全香港");
							selectedArea = "全香港";
							regionButton.dismissPopup();
							// 刷新tick
							updateTicks(pop, parent, view, position, id);
							resetAndLoad(); // 重新刷新list
						}
					}
				}
			} else if (parent.getId() == R.id.lv_c) {// region child
				// Child position 0 reloads with the parent's first entry: the button shows the
				// child name during updateTicks and the request, then selectedArea and the button
				// text revert to the parent name after the request has started.
				if (position == 0) { // 不限
					LocationPopupView regionPop = (LocationPopupView) pop;
					List<String> thList = regionPop.getParentList();
					List<List<String>> tlList = regionPop.getChildList();
					int index = regionPop.getParentAdapter().getSelectedPosition();
					selectedArea = thList.get(index) + "-"
							+ tlList.get(index).get(position);
					regionButton.setText(tlList.get(index).get(position));
					regionButton.dismissPopup();
					// 刷新tick
					updateTicks(pop, parent, view, position, id);
					resetAndLoad(); // 重新刷新list

					selectedArea = thList.get(index); // 恢复首页标题
					regionButton.setText(thList.get(index)); // 恢复首页标题
				}
			}

		} else if (pop instanceof PricePopupView || pop instanceof LocationPopup) {
			// The price popup signals a custom price with null parent and view and -1 for position
			// and id. The label joins the bounds, so min 5000 and max 8000 give "5000-8000元", only
			// min gives "5000元以上", and the sale popup uses 萬元; with neither bound the button reads
			// "租金" in both channels.
			if (parent == null && view == null && position == -1 && id == -1) {// 自定义价格
				((BaseFilterPopup) pricePopup).resetTicks();
				String price = "";

				if (pop instanceof PricePopupView) {
					queryPrice = ((PricePopupView) pricePopup).getQueryPrice();
					String min = ((PricePopupView) pricePopup).getMinprice();
					String max = ((PricePopupView) pricePopup).getMaxprice();
					if (min != null && !min.equals("") && max != null
							&& !max.equals("")) {
						price = min + "-" + max + "元";
					} else if (min != null && !min.equals("")) {
						price = min + "元以上";
					} else if (max != null && !max.equals("")) {
						price = max + "元以下";
					}
				} else {
					queryPrice = ((LocationPopup) pricePopup).getQueryPrice();
					String min = ((LocationPopup) pricePopup).getMinprice();
					String max = ((LocationPopup) pricePopup).getMaxprice();
					if (min != null && !min.equals("") && max != null
							&& !max.equals("")) {
						price = min + "-" + max + "萬元";
					} else if (min != null && !min.equals("")) {
						price = min + "萬元以上";
					} else if (max != null && !max.equals("")) {
						price = max + "萬元以下";
					}
				}

				if (price.trim().equals("")) {
					priceButton.setText("租金");
				} else {
					priceButton.setText(price);
				}
				priceButton.dismissPopup();
				resetAndLoad(); // 重新刷新list

			} else {
				// The label comes from the popup's selected parent row rather than from position;
				// the sale channel also sets priceClicked for the next URL.
				if (channelId.equals("2")) {
					priceClicked = true;
				}

				BaseFilterPopup pp = (BaseFilterPopup) pop;
				List<String> thList = pp.getParentList();
				pp.getChildList();
				int index = pp.getParentAdapter().getSelectedPosition();
				priceButton.setText(thList.get(index));
				priceButton.dismissPopup();
				// 刷新tick
				updateTicks(pop, parent, view, position, id);
				resetAndLoad(); // 重新刷新list
			}

		} else if (pop instanceof LocationPopupView2) { // 用途
			// Purpose picks come in two steps: a parent with no children finishes the choice at
			// once, while a parent with children only records purposeParent and waits for a child
			// click.
			LocationPopupView2 pp = (LocationPopupView2) pop;
			List<String> tList = pp.getParentList();
			List<List<String>> tlList = pp.getChildList();
			int index = pp.getParentAdapter().getSelectedPosition();

			if (parent.getId() == R.id.lv_p) { // parent选项
				purposeParent = tList.get(position);
				if (tlList.get(position).size() <= 0) {

					purposeButton.setText(tList.get(position));
					purposeButton.dismissPopup();
					// 刷新tick
					updateTicks(pop, parent, view, position, id);
					resetAndLoad(); // 重新刷新list
				}
			} else if (parent.getId() == R.id.lv_c) { // child选项
				purposeButton.setText(tlList.get(index).get(position));
				purposeButton.dismissPopup();
				// 刷新tick
				updateTicks(pop, parent, view, position, id);

				// purposeParent survives only for 商舖 and 車位; resetAndLoad runs buildSearchUrl
				// synchronously in onPreExecute, so this request already sees the cleared value
				// and sends the generic "&kind=" code for other parents.
				if (purposeParent.trim().equals("商舖")
						|| purposeParent.trim().equals("車位")) {
					// 保留
				} else {
					purposeParent = ""; // 清空
				}
				resetAndLoad(); // 重新刷新list
				// Child 0 reloads like any child but then shows the parent name on the button.
				if (position == 0) { // 全部
					purposeButton.setText(tList.get(index));
				}
			}

		} else if ((pop instanceof MoreFilterPopup)
				|| pop instanceof BasicFilterPopup) {
			// A null parent marks a button in the popup: submit copies the popup ticks into the
			// saved lists and reloads, while reset only clears the popup's ticks, so the saved
			// lists and the shown results keep the old filter until submit.
			if (parent == null) { // 选完了
				if (view.getId() == R.id.btn_submit) { // 提交

					patternButton.dismissPopup();
					// 刷新tick
					updateTicks(pop, parent, view, position, id);
					resetAndLoad(); // 重新刷新list
					patternButton.setTextColor(Color.parseColor("#ff6600"));
				} else if (view.getId() == R.id.btn_reset) { // 重置
					((BaseFilterPopup) patternPopup).resetTicks();
				}
			} else if (parent.getId() != R.id.lv_p) {
				parent.getId();
			}

		}
	}

	/**
	 * A tap on the tab that is already open closes it. Otherwise the popup gets the saved ticks
	 * back before showing, which discards unsubmitted ticks from an earlier opening; the pattern
	 * popup's parent ticks are recomputed from its children, and the region popup is given its own
	 * lists back since region ticks have no saved copy.
	 */
	@Override
	public void onPopupShown(LinearLayout pop) { // 弹出pop显示回调
		if (pop instanceof LocationPopupView) { // 区域
			if (selectedTab == 1) {
				regionButton.dismissPopup();
			} else {
				regionButton.setTextColor(Color.parseColor("#ff6600"));
				List<String> regionParentTicks = ((LocationPopupView) regionPopup)
						.getParentTicks();
				List<List<String>> regionChildThiks = ((LocationPopupView) regionPopup)
						.getChildTicks();

				if (regionChildThiks != null && regionChildThiks.size() > 0) {
					((LocationPopupView) regionPopup)
							.setChildTicks(regionChildThiks);
					((LocationPopupView) regionPopup).refreshChildAdapter();
				}

				if (regionParentTicks != null && regionParentTicks.size() > 0) {
					((LocationPopupView) regionPopup)
							.setParentTicks(regionParentTicks);
					((LocationPopupView) regionPopup).refreshParentAdapter();
				}

				selectFilterTab(1);
			}
		} else if (pop instanceof PricePopupView || pop instanceof LocationPopup) { // 租金/售价
			if (selectedTab == 2) {
				priceButton.dismissPopup();
			} else {
				priceButton.setTextColor(Color.parseColor("#ff6600"));

				if (priceChildTicks != null && priceChildTicks.size() > 0) {
					((BaseFilterPopup) pricePopup)
							.setChildTicks(priceChildTicks);
					((BaseFilterPopup) pricePopup).refreshChildAdapter();
				}

				if (priceParentTicks != null && priceParentTicks.size() > 0) {
					((BaseFilterPopup) pricePopup)
							.setParentTicks(priceParentTicks);
					((BaseFilterPopup) pricePopup).refreshParentAdapter();
				}

				selectFilterTab(2);
			}

		} else if (pop instanceof LocationPopupView2) { // 用途
			if (selectedTab == 3) {
				purposeButton.dismissPopup();
			} else {
				purposeButton.setTextColor(Color.parseColor("#ff6600"));

				if (purposeChildTicks != null && purposeChildTicks.size() > 0) {
					((LocationPopupView2) purposePopup)
							.setChildTicks(purposeChildTicks);
					((LocationPopupView2) purposePopup).refreshChildAdapter();
				}

				if (purposeParentTicks != null && purposeParentTicks.size() > 0) {
					((LocationPopupView2) purposePopup)
							.setParentTicks(purposeParentTicks);
					((LocationPopupView2) purposePopup).refreshParentAdapter();
				}

				selectFilterTab(3);
			}
		} else if (pop instanceof MoreFilterPopup
				|| pop instanceof BasicFilterPopup) {// 格局/免佣金
			if (selectedTab == 4) {
				patternButton.dismissPopup();
			} else {
				patternButton.setTextColor(Color.parseColor("#ff6600"));

				if (patternChildTicks != null && patternChildTicks.size() > 0) {

					((BaseFilterPopup) patternPopup)
							.setChildTicks(patternChildTicks);
					((BaseFilterPopup) patternPopup)
							.setParentTicks(collectParentTicks(patternPopup));

					((BaseFilterPopup) patternPopup).refreshChildAdapter();
					((BaseFilterPopup) patternPopup).refreshParentAdapter();

				}

				selectFilterTab(4);
			}

		} else if (pop instanceof RevisionMorePopup) { // 更多
			if (selectedTab == 5) {
				moreButton.dismissPopup();
			} else {
				moreButton.setTextColor(Color.parseColor("#ff6600"));
				selectFilterTab(5);
			}

		}
	}

	/**
	 * 选中tab
	 * 
	 * @param tabId
	 *            (1,2,3,4,5)
	 */
	private void selectFilterTab(int tabId) {
		// Closes the other four popups, shows the chosen one and styles its button; selectedTab
		// records the id even for values outside 1 to 5, which change no popup.
		switch (tabId) {
		case 1: // 区域
			priceButton.dismissPopup();
			purposeButton.dismissPopup();
			patternButton.dismissPopup();
			moreButton.dismissPopup();
			regionButton.showPopup();
			regionButton.applyDisabledStyle();
			regionButton.setTextColor(Color.parseColor("#ff6600"));
			break;
		case 2: // 租金
			regionButton.dismissPopup();
			purposeButton.dismissPopup();
			patternButton.dismissPopup();
			moreButton.dismissPopup();
			priceButton.showPopup();
			priceButton.applyDisabledStyle();
			priceButton.setTextColor(Color.parseColor("#ff6600"));
			break;
		case 3: // 用途
			regionButton.dismissPopup();
			priceButton.dismissPopup();
			patternButton.dismissPopup();
			moreButton.dismissPopup();
			purposeButton.showPopup();
			purposeButton.applyDisabledStyle();
			purposeButton.setTextColor(Color.parseColor("#ff6600"));
			break;
		case 4: // 格局
			regionButton.dismissPopup();
			priceButton.dismissPopup();
			purposeButton.dismissPopup();
			moreButton.dismissPopup();
			patternButton.showPopup();
			patternButton.applyDisabledStyle();
			patternButton.setTextColor(Color.parseColor("#ff6600"));

			break;
		case 5: // 更多
			regionButton.dismissPopup();
			priceButton.dismissPopup();
			purposeButton.dismissPopup();
			patternButton.dismissPopup();
			moreButton.showPopup();
			moreButton.applyDisabledStyle();
			moreButton.setTextColor(Color.parseColor("#ff6600"));
			break;
		default:
			break;
		}
		selectedTab = tabId;
	}

	/**
	 * 遍历childtick,找出parenttick
	 * 
	 */
	public List<String> collectParentTicks(LinearLayout pop) {
		// Sets each parent tick to "1" when any of its children is "1" and to "" otherwise,
		// writing into the popup's own parent list and returning that same list. Children [["",
		// "1"], ["", ""]] give parents ["1", ""]. The parent list needs at least as many entries
		// as there are child groups.
		BaseFilterPopup bfp = ((BaseFilterPopup) pop);
		List<List<String>> childTicks = bfp.getChildTicks();
		List<String> parentTicks = bfp.getParentTicks();
		for (int i = 0, lens = childTicks.size(); i < lens; i++) {
			List<String> childs = childTicks.get(i);
			int l = childs.size();
			int ticks = 0;
			for (int j = 0; j < l; j++) {
				boolean selected = childs.get(j) != null
						&& childs.get(j).equals("1");
				if (selected) {
					ticks++;
				}
			}
			if (ticks > 0) {

				parentTicks.set(i, "1");
			} else {

				parentTicks.set(i, "");
			}

		}

		return parentTicks;

	}

	/**
	 * 还原按钮背景
	 */
	@Override
	public void onPopupDismissed(LinearLayout pop) {

		// Recolors each button by whether its text is still the default label, for example "區域",
		// or, for the more button, whether moreFilter is empty; the pattern button keeps its
		// color. Then every popup is dismissed and no tab counts as open.
		if (regionButton != null) {
			String rgText = regionButton.getText().toString();
			if (rgText.equals("區域")) {
				regionButton.setTextColor(Color.parseColor("#282828"));
			} else {
				regionButton.applyDisabledStyle();
				regionButton.setTextColor(Color.parseColor("#ff6600"));
			}
		}
		if (priceButton != null) {
			String prText = priceButton.getText().toString();
			if (prText.equals("租金") || prText.equals("售價")) {
				priceButton.setTextColor(Color.parseColor("#282828"));
			} else {
				priceButton.applyDisabledStyle();
				priceButton.setTextColor(Color.parseColor("#ff6600"));
			}
		}
		if (purposeButton != null) {
			String prText = purposeButton.getText().toString();
			if (prText.equals("用途")) {
				purposeButton.setTextColor(Color.parseColor("#282828"));
			} else {
				purposeButton.applyDisabledStyle();
				purposeButton.setTextColor(Color.parseColor("#ff6600"));
			}
		}
		if (!TextUtils.isEmpty(moreFilter)) {
			moreButton.applyDisabledStyle();
			moreButton.setTextColor(Color.parseColor("#ff6600"));
		} else {
			moreButton.setTextColor(Color.parseColor("#282828"));
		}

		selectedTab = -1;
		regionButton.dismissPopup();
		priceButton.dismissPopup();
		purposeButton.dismissPopup();
		patternButton.dismissPopup();
		moreButton.dismissPopup();

	}

	/**
	 * 更新tick
	 */
	private void updateTicks(LinearLayout pop, AdapterView<?> parent,
			View view, int position, long id) {
		// Writes single-choice ticks after a confirmed pick. Region ticks go into the popup's own
		// lists; price and purpose ticks go to the saved copies, clearing all before ticking the
		// chosen row; pattern ticks replace the saved copies with clones of the popup's current
		// ticks and recomputed parents.
		if (pop instanceof LocationPopupView) {
			List<String> rgParentTicks = ((LocationPopupView) regionPopup)
					.getParentTicks();
			List<List<String>> rgChildThiks = ((LocationPopupView) regionPopup)
					.getChildTicks();
			if (parent.getId() == R.id.lv_p) {
				// Position 0 clears every parent and child tick and ticks parent 0 alone; other
				// parent positions change nothing here.
				if (position == 0) {
					for (int i = 0; i < rgParentTicks.size(); i++) {
						rgParentTicks.set(i, "");
						for (int j = 0; j < rgChildThiks.get(i).size(); j++) {
							rgChildThiks.get(i).set(j, "");
						}
					}
					rgParentTicks.set(0, "1");
				}

			} else if (parent.getId() == R.id.lv_c) {
				// A child pick clears all ticks, then ticks the popup's selected parent and that
				// child, so region choices passing here end up single.
				int index = ((LocationPopupView) pop).getParentAdapter().getSelectedPosition();
				for (int i = 0; i < rgParentTicks.size(); i++) {
					rgParentTicks.set(i, "");
					for (int j = 0; j < rgChildThiks.get(i).size(); j++) {
						rgChildThiks.get(i).set(j, "");
					}
				}
				rgParentTicks.set(index, "1");
				rgChildThiks.get(index).set(position, "1");
			}

		} else if (pop instanceof PricePopupView || pop instanceof LocationPopup) { // 租金（自定义价钱）
			BaseFilterPopup bfp = (BaseFilterPopup) pop;
			bfp.getParentList();
			List<List<String>> pcChildThiks = bfp.getChildList();
			bfp.getParentAdapter().getSelectedPosition();
			if (parent.getId() == R.id.lv_p) {
				// Only a price row without children is ticked; rows with children leave the saved
				// ticks untouched.
				if (pcChildThiks.get(position).size() <= 0) {
					for (int i = 0; i < priceParentTicks.size(); i++) {
						priceParentTicks.set(i, "");
						for (int j = 0; j < priceChildTicks.get(i).size(); j++) {
							priceChildTicks.get(i).set(j, "");
						}
					}

					priceParentTicks.set(position, "1");
				}
			} else {
				parent.getId();
			}
		} else if (pop instanceof LocationPopupView2) { // 用途
			LocationPopupView2 pp = (LocationPopupView2) pop;
			pp.getParentList();
			List<List<String>> ppChildThiks = pp.getChildList();
			if (parent.getId() == R.id.lv_p) {
				if (ppChildThiks.get(position).size() <= 0) {
					for (int i = 0; i < purposeParentTicks.size(); i++) {
						purposeParentTicks.set(i, "");
						for (int j = 0; j < purposeChildTicks.get(i).size(); j++) {
							purposeChildTicks.get(i).set(j, "");
						}
					}
					purposeParentTicks.set(position, "1");
				}
			} else if (parent.getId() == R.id.lv_c) {

				int pIndex = pp.getParentAdapter().getSelectedPosition();
				for (int i = 0; i < purposeParentTicks.size(); i++) {
					purposeParentTicks.set(i, "");
					for (int j = 0; j < purposeChildTicks.get(i).size(); j++) {
						purposeChildTicks.get(i).set(j, "");
					}
				}
				purposeParentTicks.set(pIndex, "1");
				purposeChildTicks.get(pIndex).set(position, "1");
			}
		} else if (pop instanceof MoreFilterPopup
				|| pop instanceof BasicFilterPopup) {// 格局/免佣/复选

			// Clearing and refilling, rather than replacing, keeps the same list objects that
			// onPopupShown hands to the popup.
			List<List<String>> ppChildTicks = ((BaseFilterPopup) patternPopup)
					.getChildTicks();
			if (patternChildTicks != null && patternChildTicks.size() > 0) {
				patternChildTicks.clear();
			}
			List<List<String>> patternChildTem = ppChildTicks;
			for (List<String> tem : patternChildTem) {

				List<String> ppChildTem = (List<String>) ((ArrayList<String>) tem)
						.clone();
				patternChildTicks.add(ppChildTem);
			}

			List<String> ppParentTicks = collectParentTicks(patternPopup);
			if (patternParentTicks != null && patternParentTicks.size() > 0) {
				patternParentTicks.clear();
			}
			List<String> patternParentTem = (List<String>) ((ArrayList<String>) ppParentTicks)
					.clone();

			patternParentTicks.addAll(patternParentTem);

		}
	}

	/**
	 * 重置并刷新
	 */
	private void resetAndLoad() {
		// Clears the list, shows the loader and requests page 1 with refresh. The keyword is
		// dropped, so a keyword search ends as soon as any filter or sort changes; page number 1
		// makes onListLoaded reuse the adapter.
		if (adapter != null) {
			houses.clear();
			adapter.clear();
			loadingLayout.setVisibility(View.VISIBLE);
		}

		pageIndex = 1;
		keyword = ""; // 如果有其它筛选，关键字会被清空
		new HouseListTask(1, true).execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reports the stay time measured from onCreate for the rent and sale channels only.
		if (!TextUtils.isEmpty(channelId) && startTime > 0) {
			long stayTime = System.currentTimeMillis() - startTime;
			if (stayTime > 0) {
				if (channelId.equals("1")) {
					AnalyticsTracker.trackTiming("租屋列表頁", "頁面停留平均時間",
							stayTime);// Label,页面停留平均时间
				} else if (channelId.equals("2")) {
					AnalyticsTracker.trackTiming("買樓列表頁", "頁面停留平均時間",
							stayTime);// Label,页面停留平均时间
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so onResume resolves channelId from the new extras.
		setIntent(intent);
	}

	@Override
	public void onMoreFilterChanged(String moreFilter) {
		// A null filter keeps the old moreFilter and starts no reload, though the label is still
		// updated and the popup closed.
		if (moreFilter != null) {
			this.moreFilter = moreFilter;

			resetAndLoad();
			if (moreFilter.trim().length() > 0) {
				moreButton.setTextColor(Color.parseColor("#ff6600"));
			} else {
				moreButton.setTextColor(Color.parseColor("#282828"));
			}

		}

		// The label shows the count from the popup, so 3 selected items read "更多(3)" and none
		// reads "更多".
		int more = morePopup.getSelectCount();
		String moreStr = "更多";
		if (more > 0) {
			moreStr = moreStr + "(" + more + ")";
		}
		moreButton.setText(moreStr);
		moreButton.dismissPopup();

		// Cleared after resetAndLoad has already built the URL synchronously, so the cached area
		// still reaches this request and is dropped from later ones.
		areaId = "";
	}

	@Override
	public void onRegionConfirm(String baseFilter) {
		int regionIndex = -1; // 最后选中的片区位置
		int firstRegionIndex = -1; // 选中的区域位置
		List<String> str = new ArrayList<String>();
		List<Integer> ticks = new ArrayList<Integer>();
		regionFilter = "";
		try {
			List<String> rgParentTicks = ((LocationPopupView) regionPopup)
					.getParentTicks();
			List<List<String>> rgChildThiks = ((LocationPopupView) regionPopup)
					.getChildTicks();
			for (int i = 0; i < rgParentTicks.size(); i++) {
				boolean ps = (rgParentTicks.get(i) != null && rgParentTicks
						.get(i).equals("1"));
				if (ps) {
					firstRegionIndex = i;
				}

				int tlen;
				if (rgChildThiks.size() > i) {
					tlen = rgChildThiks.get(i).size();
				} else {
					tlen = 0;
				}

				for (int j = 0; j < tlen; j++) {
					boolean pds = (rgChildThiks != null
							&& rgChildThiks.get(i) != null
							&& rgChildThiks.get(i).get(j) != null && rgChildThiks
							.get(i).get(j).equals("1"));
					if (pds) {
						// 已选中
						ticks.add(j);
						regionIndex = j;
					}
				}
			}
			if (firstRegionIndex != -1) {
				// 选择
				String firstCode = "";
				HashMap<String, Object> regionData = ((LocationPopupView) regionPopup)
						.getCurrentData();
				List<String> rgpList = (List<String>) regionData.get("p");
				List<List<String>> rgcList = (List<List<String>>) regionData
						.get("c");

				int areaIndex = ((LocationPopupView) regionPopup)
						.getAreaAdapter().getSelectedPosition();

				if (areaIndex == 0) { // 区域
					if (regionIndex != -1) { // 已选中
						// Two or more ticks build regionFilter from the joined child codes, ending
						// with a trailing comma. For example codes a and b give
						// "&region=P&section=a,b,", and the button reads "區域(2)".
						if (ticks.size() > 1) {
							for (int i = 0; i < ticks.size(); i++) {
								str.add(rgcList.get(firstRegionIndex).get(
										ticks.get(i)));
							}
							StringBuilder rs = new StringBuilder();

							for (String s : str) {
								rs.append(s + ",");
							}
							String per = "區域(" + ticks.size() + ")";
							regionFilter = "&region="
									+ rgpList.get(firstRegionIndex)
									+ "&section=" + rs.toString();

							regionButton.setText(per);
							regionButton.setTextColor(Color
									.parseColor("#ff6600"));
						} else {
							// A single tick records selectedRegion and selectedSection; the
							// request itself is rebuilt from the ticks by buildSearchUrl.
							selectedRegion = rgpList.get(firstRegionIndex);
							selectedSection = rgcList.get(firstRegionIndex)
									.get(regionIndex);

							firstCode = baseFilter + "&region="
									+ rgpList.get(firstRegionIndex) + "&section="
									+ rgcList.get(firstRegionIndex).get(regionIndex);
						}

					} else {
						selectedRegion = rgpList.get(firstRegionIndex);

						firstCode = baseFilter + "&region=" + rgpList.get(firstRegionIndex);

					}
				} else {
					if (regionIndex != -1) { // 已选中
						if (ticks.size() > 1) {
							for (int i = 0; i < ticks.size(); i++) {
								str.add(rgcList.get(firstRegionIndex).get(
										ticks.get(i)));
							}
							StringBuilder rs = new StringBuilder();

							for (String s : str) {
								rs.append(s + ",");
							}
							// In the MRT tab the same join gives
							// "&mrt=P&mrtcoods=a,b,&searchtype=4" and the button reads "港鐵(2)".
							String per = "港鐵(" + ticks.size() + ")";
							regionButton.setText(per);
							regionButton.setTextColor(Color
									.parseColor("#ff6600"));

							regionFilter = "&mrt="
									+ rgpList.get(firstRegionIndex)
									+ "&mrtcoods=" + rs.toString()
									+ "&searchtype=4";

						} else {
							selectedRegion = rgpList.get(firstRegionIndex);
							selectedSection = rgcList.get(firstRegionIndex).get(
									regionIndex);

							firstCode = baseFilter + "&mrt=" + rgpList.get(firstRegionIndex)
									+ "&mrtcoods="
									+ rgcList.get(firstRegionIndex).get(regionIndex)
									+ "&searchtype=4";

						}

					} else {
						selectedRegion = rgpList.get(firstRegionIndex);

						firstCode = baseFilter + "&mrt=" + rgpList.get(firstRegionIndex)
								+ "&searchtype=4";

					}

				}

			}

		} catch (Exception e) {

		}
		if (ticks.size() > 1) {
			resetAndLoad();
			regionButton.dismissPopup();
		} else if (ticks.size() == 1) {
			// 刷新tick
			List<String> pcParentTicks = ((LocationPopupView) regionPopup).getParentList();
			// The button text comes from the popup's parent and child name lists at the parent
			// adapter's selected row and regionIndex, with "" for any index out of range;
			// updateTicks then receives the child list view so it takes its child branch.
			List<List<String>> pcChildThiks = ((LocationPopupView) regionPopup).getChildList();

			int firstIndex = ((LocationPopupView) regionPopup).getParentAdapter().getSelectedPosition();
			String firstName = "";
			if (pcParentTicks.size() > firstIndex) {
				firstName = pcParentTicks.get(firstIndex);
			}
			String tailName = "";
			if (pcChildThiks.size() > firstIndex) {
				List<String> tailList = pcChildThiks.get(firstIndex);
				if (tailList != null && tailList.size() > regionIndex) {
					tailName = tailList.get(regionIndex);
				}
			}


			selectedArea = firstName + "-" + tailName;
			regionButton.setText(tailName);
			regionButton.dismissPopup();

			updateTicks(regionPopup, ((LocationPopupView) regionPopup).childListView,
					null, regionIndex, -1);
			resetAndLoad(); // 重新刷新list
			regionButton.dismissPopup();
		} else {
			CustomToast.createToast(context,"請選擇篩選的區域或港鐵").show();
		}

	}

	/** 自定义价格 */
	@Override
	public void onPriceConfirm(String priceId) {
		// Shows the custom price dialog for the given id with the price popup; nothing happens if
		// the dialog was never built.
		if (priceDialog != null) {
			priceDialog.showFor(priceId, pricePopup);
		}
	}

	@Override
	public void onPriceTextConfirm(String priceId) {
		((BaseFilterPopup) pricePopup).resetTicks();
		String price = "";
		// "1" treats the price popup as PricePopupView with 元 labels and any other id as
		// LocationPopup with 萬元 labels, so the id must match the popup that initFilterButtons
		// chose for the channel; the label rules follow the custom-price path in onItemClick.
		if (priceId.equals("1")) {
			queryPrice = ((PricePopupView) pricePopup).getQueryPrice();
			String min = ((PricePopupView) pricePopup).getMinprice();
			String max = ((PricePopupView) pricePopup).getMaxprice();
			if (min != null && !min.equals("") && max != null
					&& !max.equals("")) {
				price = min + "-" + max + "元";
			} else if (min != null && !min.equals("")) {
				price = min + "元以上";
			} else if (max != null && !max.equals("")) {
				price = max + "元以下";
			}
		} else {
			queryPrice = ((LocationPopup) pricePopup).getQueryPrice();
			String min = ((LocationPopup) pricePopup).getMinprice();
			String max = ((LocationPopup) pricePopup).getMaxprice();
			if (min != null && !min.equals("") && max != null
					&& !max.equals("")) {
				price = min + "-" + max + "萬元";
			} else if (min != null && !min.equals("")) {
				price = min + "萬元以上";
			} else if (max != null && !max.equals("")) {
				price = max + "萬元以下";
			}
		}

		if (price.trim().equals("")) {
			priceButton.setText("租金");
		} else {
			priceButton.setText(price);
		}
		priceButton.dismissPopup();
		resetAndLoad(); // 重新刷新list
	}

	/** 显示排序Dialog */
	private void showSortDialog() {
		// Builds a new bottom-anchored dialog on every call. The rent and sale channels get their
		// own label arrays and other channels an empty list; the row equal to sortKey, "默認排序"
		// until a pick, is highlighted.
		sortDialog = new Dialog(context, R.style.ActionSheet);
		sortDialog.setContentView(R.layout.dialog_sort_select);
		ListView sortList = (ListView) sortDialog.findViewById(R.id.lv_sort);
		String[] sortStr = null;
		if (channelId.equals("1")) {
			sortStr = getResources().getStringArray(R.array.sort_rent);
		} else if (channelId.equals("2")) {
			sortStr = getResources().getStringArray(R.array.sort_sale);
		}
		if (sortStr != null) {
			SortAdapter adapter = new SortAdapter(sortStr, "sort");
			sortList.setAdapter(adapter);
			// The loop re-sets the adapter and selects the matching row; with no match no row is
			// highlighted.
			for (int i = 0; i < sortStr.length; i++) {
				if (sortKey.equals(sortStr[i])) {
					sortList.setAdapter(adapter);
					sortList.setSelection(i);
					adapter.setSelectedPosition(i);
					adapter.notifyDataSetChanged();
				}
			}
		}
		Window mWindow = sortDialog.getWindow();
		mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wl = mWindow.getAttributes();
		// 设置显示位置
		wl.gravity = Gravity.BOTTOM;
		// 设置动画
		wl.windowAnimations = R.style.dialog_animation;
		sortDialog.show();
	}

	/** 排序列表adapter */
	private class SortAdapter extends BaseAdapter {
		/**
		 * Lists sort labels and handles their clicks itself. Its sortKey is a mode string, "sort"
		 * from showSortDialog, and shadows the activity field of the same name, which the click
		 * handler reaches through HouseListActivity.this.
		 */
		protected LayoutInflater inflater;
		private String[] items;
		private String sortKey;
		private int selectedPosition = -1; // 选中位置
		private SortAdapter(String[] list, String sortkey) {
			sortKey = sortkey;
			items = list;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.item_dialog_listview,
						parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			// The selected row uses an opaque orange, every other row the black color resource.
			if (selectedPosition == position) {
				holder.title.setTextColor(0xffff6600);
			} else {
				holder.title.setTextColor(getResources().getColor(
						R.color.black));
			}

			holder.title.setText(items[position]);
			// Maps the tapped label to an order code stored with saveOrderByV2, for example
			// "呎價從高到低" to "62" and "默認排序" to "90"; an unknown label keeps the previous code but
			// still reloads. It sets sortFlag so buildSearchUrl sends that code, leaves the
			// order-button state untouched, shows the floating header with an animation if hidden,
			// and requests page 0, which builds a fresh adapter.
			holder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView title = (TextView) v;

					String select = title.getText().toString().trim();
					if (sortKey != null) {
						if (sortKey.equals("sort")) {
							sortFlag = "1"; // o从默认排序 换排序
							
							if(select!=null &&select.equals("租金從低到高")){
								searchHelper.saveOrderByV2(channelId, "11");
							}else if(select.equals("租金從高到低")){
								searchHelper.saveOrderByV2(channelId, "12");
							}else if(select.equals("面積從小到大")){
								searchHelper.saveOrderByV2(channelId, "21");
							}else if(select.equals("面積從大到小")){
								searchHelper.saveOrderByV2(channelId, "22");
							}else if(select.equals("更新時間優先")){
								searchHelper.saveOrderByV2(channelId, "42");
							}else if(select.equals("發佈時間優先")){
								searchHelper.saveOrderByV2(channelId, "32");
							}else if(select.equals("售價從低到高")){
								searchHelper.saveOrderByV2(channelId, "11");
							}else if(select.equals("售價從高到低")){
								searchHelper.saveOrderByV2(channelId, "12");
							}else if(select.equals("呎價從低到高")){
								searchHelper.saveOrderByV2(channelId, "61");
							}else if(select.equals("呎價從高到低")){
								searchHelper.saveOrderByV2(channelId, "62");
							}else if(select.equals("默認排序")){
								searchHelper.saveOrderByV2(channelId, "90");
							}
							// 判断浮动按钮是否隐藏
							if (floatingHeader.getVisibility() == View.GONE) {
								// animating turns true here and back to false in onAnimationEnd.
								Animation go = AnimationUtils.loadAnimation(
										HouseListActivity.this,
										R.anim.floating_action_button_show);
								go.setAnimationListener(HouseListActivity.this);
								floatingHeader.setVisibility(View.VISIBLE);
								floatingHeader.startAnimation(go);
								animating = true;
							}

							HouseListActivity.this.sortKey = select; // 当前排序
							if (adapter != null) {
								houses.clear();
								adapter.clear();
								loadingLayout.setVisibility(View.VISIBLE);

							}
							pageIndex = 1;
							new HouseListTask(0, true).execute();

							// 友盟代码------------------------------------
							if (channelId.equals("1")) {
								MobclickAgent.onEvent(context,
										"rent_filter",
										"sort");// 条件筛选事件
								
							} else if (channelId.equals("2")) {
								MobclickAgent.onEvent(context,
										"sale_filter",
										"sort");// 条件筛选事件
							}
							// -------------------------------------------
							if (sortDialog != null) {
								sortDialog.dismiss();
							}
							if (!TextUtils.isEmpty(channelId)
									&& !TextUtils.isEmpty(select)) {
								if (channelId.equals("1")) {
									AnalyticsTracker.trackRentListPage("排序",
											select);// Label,select
								} else if (channelId.equals("2")) {
									AnalyticsTracker.trackBuyListPage("排序",
											select);// Label,select
								}
							}
						}
					}

				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the title view of a recycled sort row.
	 */
	class ItemHolder {
		TextView title;
	}

	/**
	 * 房屋列表task
	 */
	private class HouseListTask extends AsyncTask<String, Void, String> {

		/**
		 * Task start time for the load time reported in onListLoaded.
		 */
		long startTime = 0; // 开始时间

		int pageNumber = 0;

		boolean refreshFlag = true;

		/**
		 * Runs on the caller's thread at construction: canLoadMore is cleared at once, and a
		 * refreshing task resets sectionHeaderPos and totalRecords to -1, which leaves
		 * recommended-list mode. pageNumber picks how onListLoaded merges results: 0 builds a new
		 * adapter, 1 replaces the adapter's items, -1 prepends, and any other value appends.
		 */
		public HouseListTask(int page_number, boolean refresh_flag) {
			canLoadMore = false;

			pageNumber = page_number;

			refreshFlag = refresh_flag;

			startTime = System.currentTimeMillis();
			if (refresh_flag) {// 下拉刷新或者第一加载才进行恢复
				sectionHeaderPos = -1;
				totalRecords = -1;
			}
		}

		/**
		 * Builds requestUrl before the background step. It checks the pageIndex field, not this
		 * task's pageNumber: page 1 or less hides the record-count bar, and page 2, the first
		 * scroll load, may show the notification dialog.
		 */
		@Override
		protected void onPreExecute() {
			canLoadMore = false;

			// 帅选数据拼凑
			buildSearchUrl(false);

			LinearLayout sRecords = (LinearLayout) findViewById(R.id.ll_search_records);
			if (pageIndex <= 1) {
				sRecords.setVisibility(View.GONE);
			}

			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(footerView);
			}
			// The loader shows only while the list view holds no rows, so paging requests keep the
			// current rows visible.
			if (listView.getCount() == 0) {
				loadingLayout.setVisibility(View.VISIBLE);
			}

			if (pageIndex == 2) {

				showNotificationDialog();
			}

		}

		@Override
		protected String doInBackground(String... arg0) {
			return requestList(arg0);
		}

		/**
		 * Runs in the background and returns null without network. Page numbers below 1 are sent
		 * as 1, and the app id and "isCommonList=1" are appended.
		 */
		protected String requestList(String... params) {
			// 如果没有网络连接，则不发起网络请求
			if (!NetworkUtils.isNetworkAvailable(HouseListActivity.this.context)) {
				return null;
			}
			int page = pageNumber > 0 ? pageNumber : 1;

			String url = requestUrl + "&page=" + String.valueOf(page)
					+ "&app_id=" + DeviceIdUtils.getSoleId(HouseListActivity.this.context)+"&isCommonList=1";

			// The calculator price picks a band: below 200 gives "1", 200 to 399 "2", 400 to 799
			// "3", 800 to 1999 "4", 2000 or more "5"; 350 gives "2" with the label "200-400萬". A
			// price of 0 or less leaves the URL alone.
			if (!TextUtils.isEmpty(fromCalPrice)) { // 来自金融计算器
				int price = Integer.parseInt(fromCalPrice);

				String querySalePrice = "";
				String textPrice = "售價";
				if (price < 200) {
					querySalePrice = "1";
					textPrice = "200萬以下";
				} else if (price >= 200 && price < 400) {
					querySalePrice = "2";
					textPrice = "200-400萬";
				} else if (price >= 400 && price < 800) {
					querySalePrice = "3";
					textPrice = "400-800萬";
				} else if (price >= 800 && price < 2000) {
					querySalePrice = "4";
					textPrice = "800-2000萬";
				} else if (price >= 2000) {
					querySalePrice = "5";
					textPrice = "2000萬或以上";
				}

				if (price > 0) {
					// An empty "saleprice=&" parameter is filled in place; otherwise the band is
					// appended.
					if (url.indexOf("saleprice=&") != -1) {
						url = url.replace("saleprice=&", "saleprice="
								+ querySalePrice + "&");
					} else {
						url = url + "&saleprice=" + querySalePrice;
					}
					final String finalTextPrice = textPrice;
					// The button is updated through post because this runs off the UI thread.
					priceButton.post(new Runnable() {

						@Override
						public void run() {
							priceButton.setText(finalTextPrice);
							priceButton.setTextColor(Color.parseColor("#ff6600"));
						}
					});
				}
			}

			lastQuery = url;
			// The returned string is what onListLoaded parses as the JSON response for this URL.
			return searchHelper.getChannelName(url);

		}

		@Override
		protected void onCancelled() {
			canLoadMore = true;

			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			onListLoaded(result);
		}

		/**
		 * Reports load time, allows loading again, hides the loader and relabels the price button
		 * for a calculator price, then parses the response. Status "1" sets totalCount and merges
		 * recommended "items_choice" rows, marked selected, ahead of "items" rows; other statuses
		 * start the recommended list only while the adapter is empty.
		 */
		protected void onListLoaded(String json) {
			if (!TextUtils.isEmpty(channelId) && startTime > 0) {

				long intervalTime = System.currentTimeMillis() - startTime;
				if (intervalTime > 0) {
					if (channelId.equals("1")) {
						AnalyticsTracker.trackTiming("租屋列表頁", "數據加載平均時間",
								intervalTime);// Label,数据加载平均时间
					} else if (channelId.equals("2")) {
						AnalyticsTracker.trackTiming("買樓列表頁", "數據加載平均時間",
								intervalTime);// Label,数据加载平均时间
					}
				}

			}

			canLoadMore = true;

			loadingLayout.setVisibility(View.GONE);

			/********** 融资计算器进入 ********************/
			if (!TextUtils.isEmpty(fromCalPrice)) {

				int price = Integer.parseInt(fromCalPrice);

				String textPrice = "售價";
				if (price < 200) {
					textPrice = "200萬以下";
				} else if (price >= 200 && price < 400) {
					textPrice = "200-400萬";
				} else if (price >= 400 && price < 800) {
					textPrice = "400-800萬";
				} else if (price >= 800 && price < 2000) {
					textPrice = "800-2000萬";
				} else if (price >= 2000) {
					textPrice = "2000萬或以上";
				}

				if (price > 0) {
					priceButton.setText(textPrice);
					priceButton.setTextColor(Color.parseColor("#ff6600"));

				}
			}
			/********************************************/

			JSONObject jsonObj = JsonUtils.toJsonObject(json);
			String status = JsonUtils.getString(jsonObj, "status");
			if (!TextUtils.isEmpty(status)) {
				if (status.equals("1")) {
					reloadLayout.setVisibility(View.GONE);
					JSONObject data = JsonUtils.getJsonObject(jsonObj, "data");

					int recordCount = 0;
					String records = JsonUtils.getString(data, "records");
					// Record counts may carry thousands separators: "1,234" becomes 1234, and an
					// empty value counts as 0.
					records = records.replace(",", "");
					if (TextUtils.isEmpty(records)) {
						recordCount = 0;
					} else {
						recordCount = Integer.parseInt(records);
					}
					totalCount = recordCount;

					TextView countTextView = (TextView) findViewById(R.id.tv_search_records);
					countTextView.setText(Html.fromHtml("共找到<font color=\"#f74400\">"
							+ recordCount + "</font>間房屋"));
					List<House> result = new ArrayList<House>();
					// 推荐
					JSONArray items_choice = JsonUtils.getJsonArray(data,
							"items_choice");
					List<House>  resultChoice = parseHouseList(items_choice,true);

					if (resultChoice != null && resultChoice.size() > 0) {

						result.addAll(resultChoice);
					}

					JSONArray items = JsonUtils.getJsonArray(data, "items");
					List<House> resultItem = parseHouseList(items,false);
					if (resultItem != null && resultItem.size() > 0) {
						result.addAll(resultItem);
					}

					// The footer is added while rows remain: with no earlier houses, 20 new rows
					// and 45 records it is added. With 20 or fewer records everything fits one
					// 20-row page, so the footer is removed below.
					if (houses.size() + result.size() < recordCount) {
						if (listView.getFooterViewsCount() == 0) {
							listView.addFooterView(footerView);
						}
					} else if (houses.size() >= recordCount) {
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(footerView);
						}
					}

					if (recordCount <= 20) { // 加载更多是一次性读取20条
						listView.removeFooterView(footerView);
					}

					// 未请求到数据
					if (result.size() == 0) {

						// An empty result still tries the recommended list; page 0 sets the reload
						// text, the one the reload row's handler retries on, and page 1 the
						// no-results text.
						loadFirstPage();
						switch (pageNumber) {
						case 0:
							emptyText
									.setText(HouseListActivity.this.context
											.getResources().getString(
													R.string.reload_the));

							break;
						case 1:
							emptyText.setText("無搜索結果，請換個條件搜索");
							break;

						default:
							break;
						}
						listView.onRefreshComplete();

					} else {

						// Page 0 replaces the adapter and shows the count toast, page 1 reuses the
						// adapter when it exists and shows the toast, and any other page appends;
						// an exception in the page-1 path is ignored.
						if (pageNumber == -1) {
							adapter.prependItems(result);
						} else if (pageNumber == 0) {

							CustomToast
									.createToast(
											HouseListActivity.this.context,
											getString(
													R.string.house_list_result_text,
													recordCount + "")).show();
							houses = result;

							adapter = new HouseListAdapter(BaseApplication.getInstance(),
									readHelper);

							((HouseListAdapter) adapter).setFilterType("2");
							adapter.setListView(listView);
							listView.setAdapter(adapter);
							adapter.appendItems(houses);
						} else if (pageNumber == 1) {
							try {
								CustomToast
										.createToast(
												HouseListActivity.this.context,
												getString(
														R.string.house_list_result_text,
														recordCount + ""))
										.show();
								houses = result;

								if (adapter != null
										&& adapter.getItems() != null) {
									adapter.clear();
									adapter.appendItems(houses);

								} else {
									adapter = new HouseListAdapter(BaseApplication.getInstance(),
											readHelper);

									((HouseListAdapter) adapter)
											.setFilterType("2");
									adapter.setListView(listView);
									listView.setAdapter(adapter);
									adapter.appendItems(houses);

								}
							} catch (Exception ex) {

							}

						} else {
							adapter.appendItems(result);
						}

						if (refreshFlag) {
							listView.onRefreshComplete();
						}
						// Called after every non-empty page, so the recommended list starts as
						// soon as the main list is complete; the subscription header is set again
						// while the flag is "0".
						loadFirstPage();

						if (prefs.getString(ISHAS_SUBSCRIPTION, "0")
								.equals("0")) {
							listView.setHeaderContent(subscribeView);
						}
					}
				} else {
					if (adapter != null && adapter.getCount() <= 0) {
						loadFirstPage();
					}
				}
			}

		}
	}

	/**
	 * 加载更多数据task
	 */
	private class LoadMoreTask extends AsyncTask<String, Void, String> {

		/**
		 * Page of the recommended list this task requests.
		 */
		int pageNumber = 0;
		boolean refreshFlag;

		/**
		 * Also clears canLoadMore at construction. refreshFlag is true only for page 1 from
		 * loadFirstPage, the one case that inserts the section-header row.
		 */
		public LoadMoreTask(int page_number, boolean refresh_flag) {

			canLoadMore = false;

			refreshFlag = refresh_flag;

			pageNumber = page_number;
		}

		/**
		 * buildSearchUrl(true) points requestUrl at the recommended-list address with the same
		 * filters; the request adds only the page, no app id.
		 */
		@Override
		protected void onPreExecute() {
			canLoadMore = false;

			// 帅选数据拼凑
			buildSearchUrl(true);

			if (adapter.getCount() <= 0 || listView.getCount() <= 0) {
				loadingLayout.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected String doInBackground(String... arg0) {
			return requestPage(arg0);
		}

		protected String requestPage(String... params) {
			// 如果没有网络连接，则不发起网络请求
			if (!NetworkUtils.isNetworkAvailable(HouseListActivity.this.context)) {
				return null;
			}

			int page = pageNumber > 0 ? pageNumber : 1;
			String url = requestUrl + "&page=" + String.valueOf(page);
			return searchHelper.getChannelName(url);

		}

		@Override
		protected void onCancelled() {
			canLoadMore = true;

			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			onPageLoaded(result);
		}

		/**
		 * Parses with JsonParser. On status "1" with an "items" list, totalRecords is set from
		 * "records" with commas removed, rows are parsed by the adapter, the footer follows
		 * totalCount + totalRecords, and rows are appended unless the adapter already contains all
		 * of them. Status "0" or an unparsed response shows the reload row when the list is empty,
		 * and an empty adapter at the end shows the no-results text.
		 */
		protected void onPageLoaded(String json) {
			canLoadMore = true;

			loadingLayout.setVisibility(View.GONE);

			HashMap<String, Object> map = JsonParser.toMap(json);
			if (map != null && !map.equals("null") && !map.equals("")) {
				if (map.containsKey("status")) {// 若无结果无data返回
					String status = (String) map.get("status");

					if (status.equals("1")) {// 有成功值
						reloadLayout.setVisibility(View.GONE);

						HashMap<String, Object> dataMap = (HashMap<String, Object>) map
								.get("data");

						if (dataMap.get("items") instanceof List) {
							List houseList = (List) dataMap
									.get("items");

							// 總結果数
							String recordStr = "0";
							if (dataMap.containsKey("records")) {
								recordStr = (String) dataMap.get("records");
							}
							recordStr = recordStr.replace(",", "");

							if (recordStr != null && !recordStr.equals("")) {
								totalRecords = Integer.parseInt(recordStr);
							} else {
								totalRecords = 0;
							}

							List<House> result = ((HouseListAdapter) adapter).parseItems(houseList,true);

							// 当加载滿足条件时候,listview加上footer
							if ((houses.size() + result.size()) < (totalRecords + totalCount)) {
								if (listView.getFooterViewsCount() == 0) {
									listView.addFooterView(footerView);
								}
							} else if (houses.size() >= (totalRecords + totalCount)) {
								if (listView.getFooterViewsCount() > 0) {
									listView.removeFooterView(footerView);
								}
							}

							if (totalRecords <= 20) { // 加载更多是一次性读取20条
								listView.removeFooterView(footerView);
							}

							if (result != null && result.size() > 0
									&& !adapter.getItems().containsAll(result)) {

								if (refreshFlag) {

									// On page 1 a section-header House goes first unless
									// adapter.contains reports one already, and sectionHeaderPos
									// records the adapter count before appending; with 12 rows
									// loaded the header lands at 12 and the recommendations follow
									// it.
									House section = new House();
									section.setSectionHeader(true);

									if (!adapter.getItems().contains(section)) {
										sectionHeaderPos = adapter.getCount();
										result.add(0, section);
									}
									// An empty adapter is attached to the list again before the
									// rows are appended.
									if (adapter.getItems().size() == 0) {
										houses = result;
										adapter.setListView(listView);
										listView.setAdapter(adapter);
									}
								}
								adapter.appendItems(result);
							}

						}

					} else if (status.equals("0")) {
						if (adapter.getCount() <= 0) {
							reloadLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			} else { // 返回null
				if (adapter.getCount() <= 0) {
					reloadLayout.setVisibility(View.VISIBLE);
				}
			}

			if (adapter.getItems().size() == 0) {
				emptyText.setText("無搜索結果，請換個條件搜索");
				reloadLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Multi-select region or MRT parameters from onRegionConfirm, for example
	 * "&region=P&section=a,b,"; empty when the last confirm had one tick or none.
	 */
	private String regionFilter = "";// 区域过滤标签

	/**
	 * 构建筛选搜索url
	 * 
	 * @param isMore
	 *            true为推荐列表，false为房屋列表
	 */
	private void buildSearchUrl(boolean isMore) {
		// Turns the current selection state into requestUrl and baseQuery, in a fixed order:
		// cached tag flag, region or MRT, price, cached area, purpose, pattern groups, list
		// options, sort, then rows, type, moreFilter and any multi-region override. It also writes
		// the selected fields copied into the subscription editor. An exception in the main block
		// skips the parameters after it, so a partial query is sent, and a non-empty keyword
		// replaces all filters.
		String baseTem = "";

		// The cached-tag flag is sent once and then emptied.
		if (!TextUtils.isEmpty(tagFilter)) {
			baseTem = baseTem + tagFilter;
			tagFilter = "";
		}

		try {
			// 区域
			List<String> rgParentTicks = ((LocationPopupView) regionPopup)
					.getParentTicks();

			List<List<String>> rgChildThiks = ((LocationPopupView) regionPopup)
					.getChildTicks();

			int regionIndex = -1; // 片区选中位置
			int firstRegionIndex = -1; // 区域选中位置

			// Region ticks are read live from the popup; the last ticked parent and the last
			// ticked child under any parent win.
			if (rgParentTicks != null) {

				for (int i = 0; i < rgParentTicks.size(); i++) {

					boolean ps = (rgParentTicks.get(i) != null && rgParentTicks
							.get(i).equals("1"));
					if (ps) {
						firstRegionIndex = i;
					}

					int tlen = 0;

					if (rgChildThiks != null) {
						if (rgChildThiks.size() > i) {
							tlen = rgChildThiks.get(i).size();
						}
						for (int j = 0; j < tlen; j++) {
							boolean pds = (rgChildThiks != null
									&& rgChildThiks.get(i) != null
									&& rgChildThiks.get(i).get(j) != null && rgChildThiks
									.get(i).get(j).equals("1"));
							if (pds) {
								regionIndex = j;
							}
						}
					}

				}
			}

			// With no region ticked, the region and section ids from the cached home tags are used
			// if present.
			if (firstRegionIndex == -1) {
				if (!TextUtils.isEmpty(regionId)) { // 恢复首页的
					baseTem = baseTem + "&region=" + regionId + "&section="
							+ sectionId;
				}
			} else {
				// 区域/片区/港铁
				HashMap<String, Object> regionData = ((LocationPopupView) regionPopup).getCurrentData();
				List<String> rgpList = (List<String>) regionData.get("p");
				List<List<String>> rgcList = (List<List<String>>) regionData.get("c");
				
				int areaIndex = ((LocationPopupView) regionPopup).getAreaAdapter().getSelectedPosition();
				if (areaIndex == 0) { // 区域
					if (regionIndex != -1) {// 已选中
						selectedRegion = rgpList.get(firstRegionIndex);
						selectedSection = rgcList.get(firstRegionIndex).get(regionIndex);

						// An empty popup code with a cached region id falls back to the cache;
						// otherwise the popup choice is sent and the cached ids are emptied so
						// later requests no longer fall back to them. With no child ticked the
						// query ends in an empty "&section=".
						if (TextUtils.isEmpty(selectedRegion) && !TextUtils.isEmpty(regionId)) {
							baseTem = baseTem + "&region=" + regionId
									+ "&section=" + sectionId;
						} else {
							baseTem = baseTem + "&region="
									+ selectedRegion + "&section="
									+ selectedSection;
							regionId = "";
							sectionId = "";
						}

					} else {
						selectedRegion = rgpList.get(firstRegionIndex);

						if (TextUtils.isEmpty(selectedRegion) && !TextUtils.isEmpty(regionId)) {
							baseTem = baseTem + "&region=" + regionId
									+ "&section=" + sectionId;
						} else {
							baseTem = baseTem + "&region=" + selectedRegion + "&section=";
							regionId = "";
							sectionId = "";
						}
					}
				} else { // 港铁
					// The MRT tab sends the line as "mrt" and the station as "mrtcoods", always
					// with "searchtype=4".
					if (regionIndex != -1) {// 已选中
						selectedRegion = rgpList.get(firstRegionIndex);
						selectedSection = rgcList.get(firstRegionIndex).get(regionIndex);

						baseTem = baseTem + "&mrt=" + selectedRegion
								+ "&mrtcoods=" + selectedSection + "&searchtype=4";

					} else {
						selectedRegion = rgpList.get(firstRegionIndex);

						baseTem = baseTem + "&mrt=" + selectedRegion + "&searchtype=4";
					}
					
				}

			}

			// 价格
			if (queryPrice != null & !queryPrice.equals("")) {
				// A custom price wins over any ticked price row.
				selectedPrice = queryPrice;
				baseTem = baseTem + "&price=" + queryPrice;
			} else {

				int priceIndex = -1; // 价格选中位置
				for (int i = 0; i < priceParentTicks.size(); i++) {
					boolean ps = (priceParentTicks.get(i) != null && priceParentTicks
							.get(i).equals("1"));
					if (ps) {
						priceIndex = i;
					}

				}

				// Without a custom price the last ticked row is looked up in the popup's code
				// list; no ticked row adds no price parameter, and an empty code with a cached
				// priceId sends the cached id instead.
				Map<String, Object> priceData = ((BaseFilterPopup) pricePopup)
						.buildDefaultData();

				List<String> pcpList = (List<String>) priceData.get("p");

				if (priceIndex != -1) {// 已选中

					selectedPrice = pcpList.get(priceIndex);
					if (TextUtils.isEmpty(selectedPrice) && !TextUtils.isEmpty(priceId)) {
						baseTem = baseTem + "&price=" + priceId;
					} else {
						baseTem = baseTem + "&price=" + selectedPrice;
						priceId = "";

						// priceClicked adds one click marker and is then cleared: code "3" gives
						// "&click=price-3" and an empty code "&click=delete".
						if (priceClicked) {
							if (TextUtils.isEmpty(selectedPrice)) {
								baseTem = baseTem + "&click=delete";
							} else {
								baseTem = baseTem + "&click=price-" + selectedPrice;
							}

							priceClicked = false;
						}
					}

				}

			}

			// The cached area id is sent until onMoreFilterChanged clears it.
			if (!TextUtils.isEmpty(areaId)) {
				baseTem = baseTem + "&area=" + areaId;
			}

			int purposeIndex = -1; // 用途选中位置
			int cpgPpurposeIndex = -1; // 用途种类选中位置

			// Reads the saved purpose copies, not the popup: the last ticked parent and the last
			// ticked child index.
			for (int i = 0; i < purposeParentTicks.size(); i++) {

				boolean ps = (purposeParentTicks.get(i) != null && purposeParentTicks
						.get(i).equals("1"));
				if (ps) {
					purposeIndex = i;
				}
				int tlen;
				if (purposeChildTicks.size() > i) {
					tlen = purposeChildTicks.get(i).size();
				} else {
					tlen = 0;
				}
				for (int j = 0; j < tlen; j++) {
					boolean pds = (purposeChildTicks != null
							&& purposeChildTicks.get(i) != null
							&& purposeChildTicks.get(i).get(j) != null && purposeChildTicks
							.get(i).get(j).equals("1"));
					if (pds) {
						cpgPpurposeIndex = j;
					}
				}

			}

			// 用途/用途种类
			HashMap<String, Object> purposeMap = ((LocationPopupView2) purposePopup)
					.buildCodeData();
			List<String> pupList = (List<String>) purposeMap.get("p");
			if (purposeIndex != -1) {// 已选中
				List<List<String>> pucList = (List<List<String>>) purposeMap
						.get("c");

				// A ticked child adds a second parameter chosen by purposeParent: "shop_kind" for
				// 商舖, "parking_type" for 車位 and "kind" otherwise. A parent without a ticked child
				// sends only "&purpose=".
				if (cpgPpurposeIndex != -1) {
					
					if (purposeParent.trim().equals("商舖")) { // 用途种类商铺
					
						selectedPurpose = pupList.get(purposeIndex);
						baseTem = baseTem + "&purpose="
								+ pupList.get(purposeIndex) + "&shop_kind="
								+ pucList.get(purposeIndex)
										.get(cpgPpurposeIndex);
					} else if (purposeParent.trim().equals("車位")) { 
						// Parking codes 2, 3 and 4 are sent as 3, 4 and 6; any other code is sent
						// unchanged.
						String parkType = pucList.get(purposeIndex).get(cpgPpurposeIndex);
						if (parkType.trim().equals("2")) {
							parkType = "3";
						} else if (parkType.trim().equals("3")) {
							parkType = "4";
						} else if (parkType.trim().equals("4")) {
							parkType = "6";
						}

						selectedPurpose = pupList.get(purposeIndex);
						baseTem = baseTem + "&purpose="
								+ pupList.get(purposeIndex)
								+ "&parking_type="
								+ parkType;
					} else { // 普通
						selectedPurpose = pupList.get(purposeIndex);
						baseTem = baseTem + "&purpose="
								+ pupList.get(purposeIndex) + "&kind="
								+ pucList.get(purposeIndex)
										.get(cpgPpurposeIndex);
					}
				} else {
					selectedPurpose = pupList.get(purposeIndex);
					baseTem = baseTem + "&purpose=" + pupList.get(purposeIndex);
				}

			}
			// 高级-------------------------

			List<String> rView = new ArrayList<String>();
			List<String> rOption = new ArrayList<String>();
			List<String> rFur = new ArrayList<String>();
			List<String> rOther = new ArrayList<String>();

			// Codes come from the pattern popup's default data, indexed by group and child, while
			// the ticks come from the saved copies.
			List<List<String>> ppChildThiks = (List<List<String>>) ((BaseFilterPopup) patternPopup)
					.buildDefaultData().get("c");
			
			// The sale popup has three groups: pattern, role and one sent as "&o=". Each ticked
			// child adds its own parameter, so two ticks in one group repeat the parameter.
			if (channelId.equals("2")) {
				//买房流程
				for (int i = 0; i < patternParentTicks.size(); i++) {
					int tlen;
					if (patternChildTicks.size() > i) {
						tlen = patternChildTicks.get(i).size();
					} else {
						tlen = 0;
					}
					for (int j = 0; j < tlen; j++) {
						boolean pds = (patternChildTicks != null
								&& patternChildTicks.get(i) != null
								&& patternChildTicks.get(i).get(j) != null && patternChildTicks
								.get(i).get(j).equals("1"));

						switch (i) {
						case 0: // 格局
							if (pds && j != -1) {
								int cIndex = j;
								if (cIndex != -1) {
									selectedPattern = ppChildThiks.get(i).get(cIndex);
									baseTem = baseTem + "&pattern="
											+ ppChildThiks.get(i).get(cIndex);
								}
							}
							break;
						case 1: // 类型
							if (pds && j != -1) {
								int cIndex = j;
								if (cIndex != -1) {
									selectedHouseType = ppChildThiks.get(i).get(cIndex);
									baseTem = baseTem + "&role="
											+ ppChildThiks.get(i).get(cIndex);
								}
								
							}
							break;
						case 2: // 其他
							if (pds && j != -1 ) {
								baseTem = baseTem + "&o="
										+ ppChildThiks.get(i).get(j);
							}
							
							break;
						default:
							break;
						}
					}
				}
			} else {
					// The rent popup has seven groups; groups 2 to 5 are gathered into lists and
					// sent below as comma-separated values.
					for (int i = 0; i < patternParentTicks.size(); i++) {
						int tlen;
						if (patternChildTicks.size() > i) {
							tlen = patternChildTicks.get(i).size();
						} else {
							tlen = 0;
						}
						for (int j = 0; j < tlen; j++) {
							boolean pds = (patternChildTicks != null
									&& patternChildTicks.get(i) != null
									&& patternChildTicks.get(i).get(j) != null && patternChildTicks
									.get(i).get(j).equals("1"));

							switch (i) {
							case 0: // 格局
								if (pds && j != -1) {
									int cIndex = j;
									if (cIndex != -1) {
										selectedPattern = ppChildThiks.get(i).get(cIndex);
										baseTem = baseTem + "&pattern="
												+ ppChildThiks.get(i).get(cIndex);
									}
								}
								
								break;
							case 1: // 类型
								if (pds && j != -1) {
									int cIndex = j;
									if (cIndex != -1) {
										selectedHouseType = ppChildThiks.get(i).get(cIndex);
										baseTem = baseTem + "&role="
												+ ppChildThiks.get(i).get(cIndex);
									}
								}
								
								break;
							case 2: // 视野
								if (pds) {
									rView.add(ppChildThiks.get(i).get(j));
								}
                                
								break;
							case 3: // 选项
								if (pds) {
									rOption.add(ppChildThiks.get(i).get(j));
								}
								
								break;
							case 4: // 家具
								if (pds) {
									rFur.add(ppChildThiks.get(i).get(j));
								}
								
								break;
							case 5: // 其他
								if (pds) {
									rOther.add(ppChildThiks.get(i).get(j));
								}
								
								break;
							// The popup sort is skipped once a sort has been picked in the sort
							// dialog or the order row (sortFlag "1"), so only one "&o=" source
							// applies.
							case 6: // 排序
								if (pds && sortFlag != null
										&& !sortFlag.equals("1")&& j != -1) {
									baseTem = baseTem + "&o="
											+ ppChildThiks.get(i).get(j);
								}
								break;
							default:
								break;
							}

						}
					}
				
			} 
			
			// List toString gives "[a, b]"; the bracket and space stripping below turns "&view=[a,
			// b]" into "&view=a,b".
			if (rView.size() > 0) {
				baseTem = baseTem + "&view=" + rView.toString();
			}
			if (rOption.size() > 0) {
				baseTem = baseTem + "&option=" + rOption.toString();
			}
			if (rFur.size() > 0) {
				baseTem = baseTem + "&furniture=" + rFur.toString();
			}
			if (rOther.size() > 0) {
				baseTem = baseTem + "&other=" + rOther.toString();
			}

			// A sort chosen in the dialog or the order row adds "&sortoo=1" with the code stored by
			// saveOrderByV2.
			if (sortFlag != null && sortFlag.equals("1")) {
				baseTem = baseTem + "&sortoo=1"+ "&o="
						+ searchHelper.getOrderByV2(channelId);
			}
		} catch (Exception e) {

		}

		try {
			if (!TextUtils.isEmpty(baseTem)) {
				// Runs over the whole query, so brackets or spaces in any code, not only in the
				// lists, are removed too.
				baseTem = baseTem.replace("[", "");
				baseTem = baseTem.replace("]", "");
				baseTem = baseTem.replace(" ", "");
			}

		} catch (Exception e) {

		}

		try {
			// listRows 20 matches the 20-row checks in both tasks; moreFilter is appended as
			// given, with no separator added.
			baseTem = baseTem + "&listRows=" + "20" + "&type=" + channelId + moreFilter;
			// 多选区域时屏蔽单选的区域参数
			if (regionFilter != null && regionFilter.length() > 0
					&& (baseTem.contains("section=") || baseTem.contains("mrtcoods="))) {

				// With a multi-region filter the single-region names are renamed, so
				// "&region=P&section=a" becomes "&regionbad=P&sectionbad=a", and regionFilter is
				// appended after them; "mrt=" does not match inside "mrtcoods=", so both get their
				// own rename.
				baseTem = baseTem.replace("region=", "regionbad=");
				baseTem = baseTem.replace("section=", "sectionbad=");
				baseTem = baseTem.replace("mrt=", "mrtbad=");
				baseTem = baseTem.replace("mrtcoods=", "mrtcoodsbad=");

				baseTem = baseTem + regionFilter;

			}
		} catch (Exception e) {

		}

		// The recommended list and the main list share the filter string and differ only in base
		// URL.
		if (isMore) {
			requestUrl = ApiUrls.recommendListUrl + baseTem;
		} else {
			requestUrl = ApiUrls.houseListUrl + baseTem;
		}

		// Saved before any keyword override, so it keeps the filters even during a keyword search.
		baseQuery = baseTem;

		// A keyword sends only rows, type and the URL-encoded keyword, ignoring every filter;
		// resetAndLoad empties the keyword on the next filter change.
		if (keyword != null && keyword.length() > 0) {

			if (isMore) {
				requestUrl = ApiUrls.recommendListUrl + "&listRows=" + "20"
						+ "&type=" + channelId + "&keywords="
						+ URLEncoder.encode(keyword);
			} else {
				requestUrl = ApiUrls.houseListUrl + "&listRows=" + "20"
						+ "&type=" + channelId + "&keywords="
						+ URLEncoder.encode(keyword);
			}

		}

		// Copied into the subscription editor as its type.
		selectedType = channelId;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * A non-empty geo renames the region and section parameters in baseQuery; the next
	 * buildSearchUrl rebuilds baseQuery from the selection state.
	 */
	@Override
	public void onResult(boolean result, String picPath, String price,
			String geo) {
		try {
			if (!TextUtils.isEmpty(geo)) {
				if (baseQuery.contains("region=")) {
					baseQuery = baseQuery.replace("region=", "regionbad=");
				}
				if (baseQuery.contains("section=")) {
					baseQuery = baseQuery.replace("section=", "sectionbad=");
				}
			}
		} catch (Exception e) {

		}

	}

}

/*
 * Shows a paged, sortable list of houses for one channel, with an auto-scrolling photo banner
 * above it and a favourite toggle for the house shown in the banner. onCreate reads the channel
 * and case type from the intent extras, builds the views and starts a HouseListLoadTask for the
 * first page. The sort buttons, pull-to-refresh and scrolling to the end each start another task,
 * and the task's page code decides how new results merge into the adapter. Each task builds a
 * signed list URL off the UI thread; showResult then parses the reply, updates the list, footer
 * and record count, and on an early page fills the banner from the reply's items1. The banner's
 * photoItems list feeds the pager adapter, showHouseInfo and updateFavIcon, and the favourite
 * tasks repaint favIcon from the local favourite store when they finish.
 */
package com.lanvavio.android.hk591new.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.baselib.util.AutoScroller;
import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.HouseListAdapter;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.cache.ArticleReadHelper;
import com.lanvavio.android.hk591new.cache.HouseRecordDao;
import com.lanvavio.android.hk591new.filter.SearchFilterHelper;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.widget.CustomToast;
import com.lanvavio.android.hk591new.widget.PullToRefreshListView;
import com.lanvavio.android.hk591new.widget.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds all list, sort and banner state as activity fields that are shared by the listeners and
 * the inner tasks, which all run their UI work on the main thread.
 */
public class HousingActivity extends BaseActivity{

	private Context context = null;
	private ScrollView headerView = null;
	private LinearLayout footerView = null;
	private PullToRefreshListView listView = null;
	private BaseListAdapter<House> houseAdapter = null;
	private ArticleReadHelper viewBuilder = null;
	private SearchFilterHelper sortHelper = null;
	private Button priceButton = null;
	private Button areaButton = null;
	private Button postTimeButton = null;
	private TextView titleText = null;
	private ImageButton backButton = null;
	/**
	 * Key into orderLabels and LookupTables.typeEnglishNames; it is resolved again in onResume
	 * from the same intent extras.
	 */
	private String channelId = null;
	/**
	 * Page counter for scroll loads: sort changes and pull-to-refresh reset it to 1, reaching the
	 * list end increments it, and showResult builds the banner only while it is at most 2.
	 */
	int currentPage = 1;
	/**
	 * clickTime and lastClickTime are shared by all three sort buttons, so the debounce also
	 * blocks a quick press on a different button.
	 */
	private long clickTime = 0;
	private long lastClickTime = 0;
	/**
	 * Total record count from the last reply, or 0 when the reply's records value is missing or
	 * empty; passed as a string to openHouseDetail.
	 */
	private int totalRecords = 0;
	/**
	 * Houses currently loaded; it is replaced on page codes 0 and 1 and cleared when the sort
	 * order changes.
	 */
	public List<House> houses = new ArrayList<House>();
	/**
	 * Minimum gap between accepted sort-button presses, in milliseconds.
	 */
	private long clickIntervalMs = 1000;

	private LinearLayout loadingLayout = null;
	private TextView footerMoreText = null;

	private TextView priceText = null;

	private ImageView favIcon = null;
	private AutoScroller autoScroller = null;
	/**
	 * Index of the banner page shown now; reset to 0 whenever the banner is built.
	 */
	private int currentPhoto = 0;
	/**
	 * One indicator dot per banner image, indexed like photoItems.
	 */
	private List<View> dotViews = null;
	/**
	 * Delay handed to AutoScroller.start, both when the banner is built and when a touch on an
	 * image ends.
	 */
	private int autoScrollDelayMs = 5000;
	private ViewPager photoPager = null;
	/**
	 * Each entry holds "position", "house" and "image" for one banner page; once it is filled it
	 * is never emptied, so showResult builds the banner only once.
	 */
	ArrayList<HashMap<String, Object>> photoItems = new ArrayList<HashMap<String, Object>>();
	private HouseRecordDao favoriteStore = null;
	/**
	 * Holds the list URL after toApiParamName but before signing; item clicks pass it to
	 * openHouseDetail.
	 */
	private String lastSignedUrl = "";
	private SharedPrefs prefs = null;
	private BaseApplication app;
	/**
	 * Index of the last visible list row, updated in onScroll and compared with the adapter count
	 * when scrolling stops.
	 */
	private int lastVisibleItem;
	/**
	 * Three button labels per channel id, for the price, area and post-time sort buttons;
	 * initViews reads labels[0] to labels[2], so channelId must be one of these keys.
	 */
	public static final Map<String, String[]> orderLabels = new HashMap<String, String[]>();
	static {
		// sort button labels by channel id
		orderLabels.put("1", new String[] { "金額", "坪數", "刊登時間" });
		orderLabels.put("2", new String[] { "金額", "坪數", "刊登時間" });
		orderLabels.put("6", new String[] { "金額", "坪數", "刊登時間" });
		// Channel 8 gets different first two labels, while its buttons still switch between the
		// same order codes as the other channels.
		orderLabels.put("8", new String[] { "單價", "瀏覽人數", "刊登時間" });
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_housing_list);

		this.context = this;
		this.app = (BaseApplication) this.getApplication();
		this.prefs = new SharedPrefs(this.context, "hk591new");
		this.viewBuilder = new ArticleReadHelper(this);
		this.sortHelper = new SearchFilterHelper(this);
		this.favoriteStore = HouseRecordDao.getInstance(this.context);
		// The channel comes from the "channelId" extra through sortHelper, so the URL builder and
		// the sort buttons read the same value.
		this.channelId = this.sortHelper.resolveChannel(this.getIntent().getExtras(), "channelId");
		// Saving order code "90" here means the first list request uses that code, not whichever
		// sort was chosen last for this channel.
		this.sortHelper.saveOrderBy(this.channelId, "90");

		// 查詢參數
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// caseType is a static field on SearchFilterHelper, so the value stays visible to
			// every user of that class after this activity ends.
			SearchFilterHelper.caseType = bundle.getString("caseType");
		}

		// Views must exist before the first task starts, since onPreExecute and showResult use
		// listView, loadingLayout and houseAdapter.
		this.initViews();

		// Page code 0 is the initial load: showResult builds a new adapter for it and shows the
		// result-count toast.
		new HouseListLoadTask(0, true).execute();
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent; it is attached only when showResult calls setHeaderContent
		// after banner data arrives.
		this.headerView = (ScrollView) inflater.inflate(R.layout.layout_focus_images, null);
		this.priceText = (TextView) this.headerView.findViewById(R.id.price_tv);
		this.favIcon = (ImageView) this.headerView.findViewById(R.id.fav_icon_iv);
		// updateFavIcon replaces this listener with one bound to the house shown in the banner.
		this.favIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
			}
		});

		this.listView = (PullToRefreshListView) this.findViewById(R.id.house_list);

		this.houseAdapter = new HouseListAdapter(BaseApplication.getInstance(), this.viewBuilder);
		((HouseListAdapter) this.houseAdapter).setFilterType(this.channelId);
		this.houseAdapter.setListView(this.listView);

		// The footer is added or removed in showResult depending on whether more records remain to
		// load.
		this.footerView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_footer, null, false);

		this.loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
		// The loading overlay stays visible until the first showResult hides it.
		this.loadingLayout.setVisibility(View.VISIBLE);

		this.titleText = (TextView) this.findViewById(R.id.head_title_text);

		// Only the exact caseType "hiyes_best" selects the first title; a missing or other value
		// gives the second.
		if (!TextUtils.isEmpty(SearchFilterHelper.caseType) && SearchFilterHelper.caseType.equals("hiyes_best")) {
			this.titleText.setText("自住精選建案");
		} else {
			this.titleText.setText("本月推薦新案");
		}

		this.backButton = (ImageButton) this.findViewById(R.id.back_btn);
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Logs an analytics event with the channel's English type name before closing the
				// activity.
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", LookupTables.typeEnglishNames.get(channelId));
				map.put("action", "back");
				MobclickAgent.onEvent(context, "HouseList_Head_Click", map);

				HousingActivity.this.finish();
			}
		});

		// Kept final so the click listeners below can use the labels in their toast text.
		final String[] labels = orderLabels.get(this.channelId);
		this.priceButton = (Button) this.findViewById(R.id.order_price_btn);
		this.priceButton.setText(labels[0]);
		this.areaButton = (Button) this.findViewById(R.id.order_area_btn);
		this.areaButton.setText(labels[1]);
		this.postTimeButton = (Button) this.findViewById(R.id.order_posttime_btn);
		this.postTimeButton.setText(labels[2]);

		this.priceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Debounce: with a 1000 ms interval, a press at 5000 ms followed by one at 5600 ms
				// is ignored, and lastClickTime keeps 5000.
				clickTime = System.currentTimeMillis();

				if ((clickTime - lastClickTime) < clickIntervalMs)
					return;

				Map<String, String> map = new HashMap<String, String>();
				map.put("type", LookupTables.typeEnglishNames.get(channelId));
				map.put("item", "price");
				MobclickAgent.onEvent(context, "HouseList_Order_Click", map);

				// lastClickTime only advances for presses that pass the debounce, so ignored
				// presses do not extend the wait.
				lastClickTime = clickTime;

				// Switches between order codes "11" and "12": a saved "11" becomes "12", and any
				// other code, such as "90" or an area code, becomes "11".
				if (sortHelper.getOrderBy(channelId).equals("11")) {
					sortHelper.saveOrderBy(channelId, "12");
					priceButton.setBackgroundResource(R.drawable.ic_order_l_2);
					ToastHelper.showToast(context, labels[0] + "從高到低排序");
				} else {
					sortHelper.saveOrderBy(channelId, "11");
					priceButton.setBackgroundResource(R.drawable.ic_order_l_1);
					ToastHelper.showToast(context, labels[0] + "從低到高排序");
				}

				// The other two buttons go back to their neutral backgrounds, because only one
				// sort order is active at a time.
				areaButton.setBackgroundResource(R.drawable.ic_order_m_0);
				postTimeButton.setBackgroundResource(R.drawable.ic_order_r_0);
				// Both the activity's list and the adapter are emptied so that rows from the old
				// order do not stay on screen while the new order loads.
				if (houseAdapter != null) {
					houses.clear();
					houseAdapter.clear();
					loadingLayout.setVisibility(View.VISIBLE);
				}
				currentPage = 1;
				// Page code 1 makes showResult replace the adapter's contents rather than append
				// to them.
				new HouseListLoadTask(1, true).execute();
			}
		});

		this.areaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickTime = System.currentTimeMillis();

				if ((clickTime - lastClickTime) < clickIntervalMs)
					return;

				Map<String, String> map = new HashMap<String, String>();
				map.put("type", LookupTables.typeEnglishNames.get(channelId));
				map.put("item", "area");
				MobclickAgent.onEvent(context, "HouseList_Order_Click", map);

				lastClickTime = clickTime;

				// Switches between "22" and "21"; from any code other than "22" the first press
				// picks "22".
				if (sortHelper.getOrderBy(channelId).equals("22")) {
					sortHelper.saveOrderBy(channelId, "21");
					areaButton.setBackgroundResource(R.drawable.ic_order_m_1);
					ToastHelper.showToast(context, labels[1] + "從小到大排序");
				} else {
					sortHelper.saveOrderBy(channelId, "22");
					areaButton.setBackgroundResource(R.drawable.ic_order_m_2);
					ToastHelper.showToast(context, labels[1] + "從大到小排序");
				}
				priceButton.setBackgroundResource(R.drawable.ic_order_l_0);
				postTimeButton.setBackgroundResource(R.drawable.ic_order_r_0);
				if (houseAdapter != null) {
					houses.clear();
					houseAdapter.clear();
					loadingLayout.setVisibility(View.VISIBLE);
				}
				currentPage = 1;
				new HouseListLoadTask(1, true).execute();
			}
		});

		this.postTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickTime = System.currentTimeMillis();

				if ((clickTime - lastClickTime) < clickIntervalMs)
					return;

				Map<String, String> map = new HashMap<String, String>();
				map.put("type", LookupTables.typeEnglishNames.get(channelId));
				map.put("item", "posttime");
				MobclickAgent.onEvent(context, "HouseList_Order_Click", map);

				lastClickTime = clickTime;

				// Switches between "32" and "31"; from any code other than "32" the first press
				// picks "32".
				if (sortHelper.getOrderBy(channelId).equals("32")) {
					sortHelper.saveOrderBy(channelId, "31");
					postTimeButton.setBackgroundResource(R.drawable.ic_order_r_1);
					ToastHelper.showToast(context, labels[2] + "從舊到新排序");
				} else {
					sortHelper.saveOrderBy(channelId, "32");
					postTimeButton.setBackgroundResource(R.drawable.ic_order_r_2);
					ToastHelper.showToast(context, labels[2] + "從新到舊排序");
				}
				priceButton.setBackgroundResource(R.drawable.ic_order_l_0);
				areaButton.setBackgroundResource(R.drawable.ic_order_m_0);
				if (houseAdapter != null) {
					houses.clear();
					houseAdapter.clear();
					loadingLayout.setVisibility(View.VISIBLE);
				}
				currentPage = 1;
				new HouseListLoadTask(1, true).execute();
			}
		});

		// Page code -1 asks for page 1 and makes showResult prepend the results to the existing
		// rows.
		this.listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				currentPage = 1;
				new HouseListLoadTask(-1, true).execute();
			}
		});

		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only once scrolling has stopped with the last counted row
				// visible, so a fling loads at most one page when it ends.
				if (lastVisibleItem == houseAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					currentPage++;
					new HouseListLoadTask(currentPage, false).execute();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, a first visible row of 10 with 8 rows visible gives 16, which
				// triggers a load in onScrollStateChanged when the adapter holds 16 items.
				lastVisibleItem = firstVisibleItem - 2 + visibleItemCount;
			}
		});

		// click event
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The analytics event is logged before the checks below, so clicks that are then
				// ignored are still counted.
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", LookupTables.typeEnglishNames.get(channelId));
				map.put("action", "detail");
				MobclickAgent.onEvent(context, "HouseList_Action_Click", map);

				// Clicks at position 0 or on the footer view open nothing.
				if (position == 0 || view == HousingActivity.this.footerView)
					return;

				TextView titleView = (TextView) view.findViewById(R.id.title);
				// The row's House is read from the title view's tag; rows without one are skipped.
				House house = (House) titleView.getTag();
				if (house == null)
					return;

				sortHelper.openHouseDetail(view, house, lastSignedUrl, "" + totalRecords);
			}
		});
	}

	/**
	 * Appends the page and the filter query to the base list URL, for example page "3" gives
	 * houseListUrl + "&page=3" + query, then signs it.
	 */
	public String buildListUrl(final String channelId, final String page) {
		String queryString = this.sortHelper.buildQueryString(channelId);
		String url = ApiUrls.houseListUrl + "&page=" + page + queryString;
		// The assignment inside the call stores the unsigned URL in lastSignedUrl before
		// SignatureUtils.sign runs.
		return SignatureUtils.sign(this.lastSignedUrl = this.sortHelper.toApiParamName(url));
	}

	/**
	 * Fills priceText for the banner entry at position with a two-size span; the first part is 20
	 * dp and the rest 14 dp.
	 */
	public void showHouseInfo(int position) {
		HashMap<String, Object> photo = this.photoItems.get(position);
		House house = (House) photo.get("house");
		int smallSize = CommonUtils.dpToPx(this.context, 14.0F);
		int bigSize = CommonUtils.dpToPx(this.context, 20.0F);
		// When the region name equals the "housing" English name, the title comes first and is
		// large; for a 6-character title, characters 0 to 6 get the large size.
		if (house.getRegionName().equals(LookupTables.typeEnglishNames.get("housing"))) {
			String title = house.getTitle() + "\n" + house.getPrice() + "\n" + house.getAddress();
			Spannable ss = new SpannableString(title);
			int firstCharCount = house.getTitle().length();
			int lastCharCount = title.length();
			ss.setSpan(new AbsoluteSizeSpan(bigSize), 0, firstCharCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(smallSize), firstCharCount, lastCharCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.priceText.setText(ss);
		} else {
			// Other regions lead with the price, so only the price characters get the large size
			// and the area, address and title follow in the small size.
			String info = house.getPrice() + "  " + house.getArea() + "\n" + house.getAddress() + "\n" + house.getTitle();
			Spannable ss = new SpannableString(info);
			int firstCharCount = house.getPrice().length();
			int lastCharCount = info.length();
			ss.setSpan(new AbsoluteSizeSpan(bigSize), 0, firstCharCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(smallSize), firstCharCount, lastCharCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.priceText.setText(ss);
		}
	}

	/**
	 * Sets favIcon's image and click action from the local favourite state of the house at
	 * position; a new listener is made each time so that it captures that house.
	 */
	private void updateFavIcon(int position) {
		HashMap<String, Object> photo = this.photoItems.get(position);
		final House house = (House) photo.get("house");
		// A house already in favourites shows unfav_icon and removes it on click; any other house
		// shows fav_icon and adds it.
		if (this.favoriteStore.isFavorite(house)) {
			this.favIcon.setImageResource(R.drawable.unfav_icon);
			this.favIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					new RemoveFavoriteTask().execute(house);
				}
			});
		} else {
			this.favIcon.setImageResource(R.drawable.fav_icon);
			this.favIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					new AddFavoriteTask().execute(house);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// channelId is resolved again from the intent extras each time the activity comes back to
		// the front.
		channelId = this.sortHelper.resolveChannel(this.getIntent().getExtras(), "channelId");
		//保存現在狀態為列表
		this.prefs.putString("current_list_mode", "list_mode");
		this.prefs.commit();
	}

	/**
	 * Loads one page of the house list; page 0 is the initial load, -1 is pull-to-refresh
	 * (prepend), 1 replaces the rows after a sort change, and any other value appends a scroll
	 * page.
	 */
	public class HouseListLoadTask extends AsyncTask<String, Object, String> {

		/**
		 * refresh decides whether onRefreshComplete is called afterwards and whether the footer's
		 * loading text is hidden during the load.
		 */
		int page = 0;
		boolean refresh = true;

		public HouseListLoadTask(int page, boolean refresh) {
			this.page = page;
			this.refresh = refresh;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Returns null when offline; showResult checks the network again and shows the error
			// toast in that case.
			if (!NetworkUtils.isNetworkAvailable(context)) return null;
			int pageIndex = this.page;
			// Codes 0 and -1 both request page 1 from the server; only showResult treats them
			// differently.
			if (pageIndex <= 0) {
				pageIndex = 1;
			}
			return buildListUrl(channelId, String.valueOf(pageIndex));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// The full-screen overlay is shown only when the list has no rows yet, so loading more
			// pages does not hide the rows already loaded.
			if (listView.getCount() == 0) {
				loadingLayout.setVisibility(View.VISIBLE);
			}

			// Scroll loads (refresh false) show the footer's progress text and spinner instead.
			if (this.refresh == false) {
				footerMoreText = (TextView) findViewById(R.id.tvFooterMore);
				footerMoreText.setText(R.string.pull_to_refresh_refreshing_label);
				footerMoreText.setVisibility(View.VISIBLE);

				final ProgressBar progressBar = (ProgressBar) HousingActivity.this.findViewById(R.id.list_footer_progress);
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		/**
		 * Runs on the UI thread with the task's result, updates the count, footer and adapter
		 * according to the page code, and may build the banner.
		 */
		protected void showResult(String result) {
			boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
			// The overlay is hidden before any early return, so it never stays up after a load.
			loadingLayout.setVisibility(View.GONE);
			if (networkAvailable == false) {
				Toast.makeText(app, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
				return;
			}
			HashMap<String, Object> response = JsonParser.parse(result);
			// Only a reply that has a "status" key is handled; status "1" carries data, while "0"
			// changes nothing.
			if (!(response == null || response.equals("null") || response.equals("")) && response.containsKey("status")) {
				String status = (String) response.get("status");
				if (status.equals("1")) {
					HashMap<String, Object> data = (HashMap<String, Object>) response.get("data");
					List<HashMap<String, Object>> items = (List<HashMap<String, Object>>) data.get("items");
					// A missing or empty records value counts as 0; any other value must be an
					// integer string or Integer.parseInt throws.
					String getRecords = (String) data.get("records");
					if (null == getRecords || getRecords.equals("")) {
						totalRecords = 0;
					} else {
						totalRecords = Integer.parseInt(getRecords);
					}
					List<House> newHouses = ((HouseListAdapter) houseAdapter).parseItems(items, false);

					String records = totalRecords + "";
					// The footer is added while rows stay short of the total, e.g. 20 loaded plus
					// 20 new against 60 records, and removed once the loaded count reaches the
					// total.
					if (houses.size() + newHouses.size() < Integer.parseInt(records)
							&& listView.getFooterViewsCount() == 0)
						listView.addFooterView(footerView); 
					else if (houses.size() >= Integer.parseInt(records)
							&& listView.getFooterViewsCount() > 0)
						listView.removeFooterView(footerView);
					
					int houseRecord = Integer.parseInt(records);
					int readRecord = newHouses.size();
						
					// An empty page only shows a toast on the initial load; onRefreshComplete
					// still resets the pull header, and no banner is built in this case.
					if (newHouses == null || readRecord == 0) {
						switch (this.page) {
							case 0: Toast.makeText(app, R.string.house_list_empty_house, Toast.LENGTH_SHORT).show(); break;
							default: break;
						}
						listView.onRefreshComplete();
						return;
					}
					if (this.page == -1) { //prepend
						houseAdapter.prependItems(newHouses);
					} else if (this.page == 0) { //init
						CustomToast.createToast(context, context.getString(R.string.house_list_result_text, records)).show();
						houses = newHouses;
						houseAdapter = new HouseListAdapter(BaseApplication.getInstance(), viewBuilder);
						((HouseListAdapter) houseAdapter).setFilterType(channelId);
						houseAdapter.setListView(listView);
						listView.setAdapter(houseAdapter);
						houseAdapter.appendItems(houses);
					} else if(this.page == 1) { // refresh
						// Any exception during replacement is caught and dropped, so the list
						// keeps whatever state it had reached.
						try {
							houses = newHouses;
							if (houseAdapter != null && houseAdapter.getItems() != null) {
								houseAdapter.clear();
								houseAdapter.appendItems(houses);
							} else if (newHouses != null) {
								houseAdapter = new HouseListAdapter(BaseApplication.getInstance(), viewBuilder);
								((HouseListAdapter) houseAdapter).setFilterType(channelId);
								houseAdapter.setListView(listView);
								listView.setAdapter(houseAdapter);
								houseAdapter.appendItems(houses);
							}
						}catch (Exception e) {
						}
						
					} else { //append
						houseAdapter.appendItems(newHouses);
					}
					// Ends the pull-to-refresh state for every load started with refresh true.
					if (this.refresh == true) {
						listView.onRefreshComplete();
					}
					// A reply without items1 gives an empty list, so no banner is built.
					List<HashMap<String, Object>> imageItems = data.containsKey("items1") ? (List<HashMap<String, Object>>) data.get("items1") : new ArrayList<HashMap<String, Object>>();
					// The banner is built only on an early page, only while photoItems is empty,
					// and only when items1 has entries.
					if (currentPage <= 2 && photoItems.size() <= 0 && imageItems != null && imageItems.size() > 0) {
						listView.setHeaderContent(headerView);
						dotViews = new ArrayList<View>();
						LinearLayout dotLayout = (LinearLayout) listView.getRefreshView().findViewById(R.id.dot_layout);
						dotLayout.removeAllViews();
						// The LayoutParams values are in pixels: each dot is 12 by 12 px with a 12
						// px gap on its right.
						LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(12, 12);
						dotParams.setMargins(0, 0, 12, 0);
						photoItems = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < imageItems.size(); i++) {
							HashMap<String, Object> imageItem = imageItems.get(i);
							House house = new House();
							house.setHouseCode((String) imageItem.get("houseid"));
							house.setTitle((String) imageItem.get("title"));
							house.setPrice((String) imageItem.get("price"));
							house.setArea((String) imageItem.get("area"));
							house.setAddress((String) imageItem.get("address"));
							// is_mvip defaults to "0" when the item lacks that key.
							house.setIsMvip(imageItem.containsKey("is_mvip") ? (String) imageItem.get("is_mvip") : "0");
							house.setCoverSrc((String) imageItem.get("photo_src"));
							final ImageView image = new ImageView(context);
							HashMap<String, Object> itemData = new HashMap<String, Object>();
							itemData.put("position", i);
							itemData.put("house", house);
							// The ImageView is stored with its house so that the pager adapter
							// reuses the same view for this page.
							itemData.put("image", image);
							image.setTag(image.getId(), itemData);
							photoItems.add(itemData);
							image.setImageResource(R.drawable.no_photo_80x60);
							image.setScaleType(ImageView.ScaleType.CENTER_CROP);
							image.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(final View view) {

								}
							});

							View dotView = new View(context, null, R.style.dot_style);
							// Only the first dot starts focused, which matches currentPosition 0
							// in PageChangeListener.
							dotView.setBackgroundResource(i == 0 ? R.drawable.dot_focused : R.drawable.dot_normal);
							dotView.setId(i);
							dotView.setLayoutParams(dotParams);
							dotLayout.addView(dotView);
							dotViews.add(dotView);
						}

						// Shows the first house's text and favourite state before the pager is set
						// up, since onPageSelected handles only later page changes.
						showHouseInfo(0);
						updateFavIcon(0);

						currentPhoto = 0;
						autoScrollDelayMs = 5000;

						photoPager = (ViewPager) listView.getRefreshView().findViewById(R.id.photo_view_pager);
						HousePagerAdapter pagerAdapter = new HousePagerAdapter(photoItems);
						photoPager.setAdapter(pagerAdapter);
						photoPager.setOnPageChangeListener(new PageChangeListener());
						photoPager.setCurrentItem(currentPhoto);

						autoScroller = new AutoScroller(photoPager);
						// Stops any running scroll before setting the page count and starting
						// again with the current delay.
						autoScroller.stop();
						autoScroller.setPageCount(pagerAdapter.getCount());
						autoScroller.start(autoScrollDelayMs);
					}
				} else if (status.equals("0")) {

				}
			}

		}
	}

	/**
	 * Keeps the caption, the favourite icon and the dot indicator in step with the banner page
	 * shown.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Index of the dot that is focused now; it starts at 0 to match the first dot set up in
		 * showResult.
		 */
		private int currentPosition = 0;

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			showHouseInfo(position);
			updateFavIcon(position);
			currentPhoto = position;

			// Unfocuses the previous dot before focusing the new one, so exactly one dot stays
			// focused.
			dotViews.get(this.currentPosition).setBackgroundResource(R.drawable.dot_normal);
			dotViews.get(position).setBackgroundResource(R.drawable.dot_focused);
			this.currentPosition = position;
		}

	}

	/**
	 * Serves the banner pages from the photoItems list it is given; each page is the ImageView
	 * already stored in its entry.
	 */
	public class HousePagerAdapter extends PagerAdapter {

		private ArrayList<HashMap<String, Object>> houses = null;
		public HousePagerAdapter(ArrayList<HashMap<String, Object>> houses) {
			this.houses = houses;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return this.houses != null ? this.houses.size() : 0;
		}

		@Override
		public void startUpdate(View container) {
		}

		/**
		 * Loads the page image, hooks touch and click handling, and attaches the stored view;
		 * removing it first avoids adding a view that already has a parent, which Android rejects
		 * with an exception.
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			HashMap<String, Object> item = houses.get(position);
			final House house = (House) item.get("house");
			final ImageView imageView = (ImageView) item.get("image");
			String imageSrc = house.getCoverSrc();
			if (!TextUtils.isEmpty(imageSrc)) {
				// A source starting with "http" is loaded from the network; a source without "/"
				// is parsed as a drawable resource id; anything else, or a failed parse or lookup,
				// shows loading_error.
				if (imageSrc.startsWith("http")) {
					ImageLoader.getInstance().loadUrlWithDefault(imageSrc, imageView);
				} else {
					if (imageSrc.indexOf("/") == -1) {
						try {
							int drawableId = Integer.parseInt(imageSrc);
							Drawable drawable = context.getResources().getDrawable(drawableId);
							imageView.setImageDrawable(drawable);
						} catch(Exception ex) {
							imageView.setImageResource(R.drawable.loading_error);
						}
					} else {
						imageView.setImageResource(R.drawable.loading_error);
					}
				}
			} else {
				imageView.setImageResource(R.drawable.loading_error);
			}

			imageView.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View imageView, MotionEvent event) {
					// Touching a banner image pauses auto-scroll and lifting the finger (or a swipe
					// that the pager takes over) restarts it. Returning false lets the click
					// listener still fire.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						autoScroller.stop();
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						autoScroller.start(autoScrollDelayMs);
					}
					return false;
				}
			});

			// The click opens HouseDetailListActivity or HouseDetailActivity, depending on
			// DetailStateStore, with this page's House in the extras.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					Intent intent = new Intent();
					DetailStateStore detailStateStore = DetailStateStore.getInstance(HousingActivity.this.context);
					Class<?> detailClass = detailStateStore.isJumpDetailList() ? HouseDetailListActivity.class : HouseDetailActivity.class;
					intent.setClass(HousingActivity.this.context, detailClass);

					Bundle bundle = new Bundle();
					bundle.putSerializable("house", house);
					intent.putExtras(bundle);
					context.startActivity(intent);

				}
			});

			((ViewPager) view).removeView(imageView);
			((ViewPager) view).addView(imageView);

			// The view itself is the page key, and isViewFromObject matches it by identity.
			return imageView;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores any state it is given.
			return null;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Marks a house as a favourite: the server call runs only when online and logged in, and the
	 * local store is always updated afterwards.
	 */
	public class AddFavoriteTask extends AsyncTask<House, Object, String> {

		House house = null;
		@Override
		protected String doInBackground(House... params) {
			return addFavoriteInBackground(params);
		}

		@Override
		protected void onPostExecute(String note) {
			onAddFavoriteResult(note);
		}

		protected String addFavoriteInBackground(House... params) {
			// status stays "0" when offline, when not logged in, when the reply is empty or when
			// the server returns "0"; otherwise it is the current time in seconds.
			String status = "0";
			final House house = params[0];
			this.house = house;
			boolean isUserLogin = app.isLoggedIn();
			if (NetworkUtils.isNetworkAvailable(context) && isUserLogin) {
				// Milliseconds divided by 1000 give whole seconds, e.g. 5,999 ms gives "5".
				long unixTimestamp = System.currentTimeMillis() / 1000L;
				status = "" + unixTimestamp;

				String url = ApiUrls.addFavoriteUrl
						+ "&access_token=" +app.getUserInfo().getAccessToken()
						+ "&timestamp=" + status
						+ "&houseId=" + params[0].getHouseCode()
						+ "&type=" + params[0].getRegionName()
						+ "&post_id=" + params[0].getHouseCodeSuffix();

				url = SignatureUtils.sign(url);
				HashMap<String, Object> response = JsonParser.parse(url);
				if (response == null || response.equals("null") || response.equals("")) {
					status = "0";
				} else if (response.containsKey("status")) {
					String remoteStatus = (String) response.get("status");
					if (remoteStatus.equals("1")) {

					} else if (remoteStatus.equals("0")) {
						status = "0";
					}
				}
			}

			// addFavorite returns a note such as "isSucc", "isExist" or "isMaxNum", which
			// onAddFavoriteResult turns into a toast.
			return favoriteStore.addFavorite(house, status);
		}

		protected void onAddFavoriteResult(String note) {
			if (note.equals("isSucc")) {
				Toast.makeText(app, "收藏成功", Toast.LENGTH_SHORT).show();
			} else if (note.equals("isExist")) {
				Toast.makeText(app, "你已經收藏過", Toast.LENGTH_SHORT).show();
			} else if (note.equals("isMaxNum")) {
				Toast.makeText(app, "收藏失敗，目前每頻道最多收藏250筆", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(app, "收藏失敗", Toast.LENGTH_SHORT).show();
			}

			// The icon is set from the store rather than from the note, so it shows the real local
			// state after the add.
			if (favoriteStore.isFavorite(this.house)) {
				favIcon.setImageResource(R.drawable.unfav_icon);
			} else {
				favIcon.setImageResource(R.drawable.fav_icon);
			}
		}
	}

	/**
	 * Removes a house from favourites; the server call runs in the background and the local store
	 * removal runs in onPostExecute.
	 */
	public class RemoveFavoriteTask extends AsyncTask<House, Object, String> {

		House house = null;
		@Override
		protected String doInBackground(House... params) {
			return removeFavoriteInBackground(params);
		}

		@Override
		protected void onPostExecute(String note) {
			onRemoveFavoriteResult(note);
		}

		protected String removeFavoriteInBackground(House... params) {
			// status follows the same rules as in AddFavoriteTask: "0" on any failure or skip,
			// otherwise the time in seconds.
			String status = "0";
			final House house = params[0];
			this.house = house;
			boolean isUserLogin = app.isLoggedIn();
			if (NetworkUtils.isNetworkAvailable(context) && isUserLogin) {
				long unixTimestamp = System.currentTimeMillis() / 1000L;
				status = "" + unixTimestamp;

				String url = ApiUrls.delFavoriteUrl
						+ "&access_token=" +app.getUserInfo().getAccessToken() + "&timestamp=" + status
						+ "&houseId=" + params[0].getHouseCode()
						+ "&type=" + params[0].getRegionName()
						+ "&post_id=" + params[0].getHouseCodeSuffix();

				url = SignatureUtils.sign(url);
				HashMap<String, Object> response = JsonParser.parse(url);
				if (response == null || response.equals("null") || response.equals("")) {
					status = "0";
				} else if (response.containsKey("status")) {
					String remoteStatus = (String) response.get("status");
					if (remoteStatus.equals("1")) {

					} else if (remoteStatus.equals("0")) {
						status = "0";
					}
				}
			}

			return status;
		}

		protected void onRemoveFavoriteResult(String note) {
			// The "removed" toast is shown whatever status note is passed to the store.
			favoriteStore.removeFavorite(this.house, note);
			Toast.makeText(app, "已取消收藏", Toast.LENGTH_SHORT).show();
			if (favoriteStore.isFavorite(this.house)) {
				favIcon.setImageResource(R.drawable.unfav_icon);
			} else {
				favIcon.setImageResource(R.drawable.fav_icon);
			}
		}
	}

}

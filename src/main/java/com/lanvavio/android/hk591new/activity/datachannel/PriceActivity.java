/*
 * Shows a price-trend screen for the item chosen by the type and id extras. It loads one signed
 * JSON response in the background, then fills the summary, the chart fragment and three lists from
 * it. Control runs onCreate → initViews → PriceDataTask, whose showResult calls renderData and
 * PriceChartFragment.updateChart when the status is "1"; reload and onActivityResult repeat the
 * fetch with new type and id values. The fields type, id, areaId, shareSubject, shareText,
 * topPrices and bottomPrices are shared by the loader, the click handlers and share, so handlers
 * see whatever the last successful load wrote.
 */
package com.lanvavio.android.hk591new.activity.datachannel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.model.DealRecord;
import com.lanvavio.android.hk591new.activity.datachannel.model.RateItem;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.filter.LoginManager;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.ui.main.MainActivity;
import com.lanvavio.android.hk591new.view.percent.PercentFrameLayout;
import com.lanvavio.android.hk591new.widget.FixedListView;
import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriceActivity extends BaseAppCompatActivity {

	/**
	 * Query type sent to the API and passed on to child screens; renderData also switches titles
	 * and layouts on it. Falls back to "1" when the launching extras lack the key.
	 */
	private String type;
	/**
	 * Identifier of the item shown, sent with type in every request; defaults to "1" like type.
	 */
	private String id;

	/**
	 * Parent area id from the response's "area_p_id", passed as "cid" to AreaActivity; null until
	 * renderData has run once, empty when the response lacks the key.
	 */
	private String areaId;

	/**
	 * Share subject and body built by renderData from the loaded data and read by share; both stay
	 * null until a load succeeds.
	 */
	private String shareSubject;
	private String shareText;

	/**
	 * Loading indicator and content scroll view are toggled against each other: reload shows the
	 * first and hides the second, showResult does the reverse.
	 */
	private LinearLayout loadingLayout;
	private ScrollView contentScroll;

	private PriceChartFragment priceFragment;

	/**
	 * Rows for the two tabs of the ranking list; kept as fields so the tab click handlers can swap
	 * the second list's content without refetching.
	 */
	private ArrayList<RateItem> topPrices;
	private ArrayList<RateItem> bottomPrices;

	/**
	 * Launch origin; when it equals "jpush", leaving the screen also starts MainActivity. Starts
	 * empty so the back handlers' comparisons have a value when no extras were given.
	 */
	private String whereFrom = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_trend);

		// Keys that are absent fall back to "1" for type and id, and to empty for the origin.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.type = bundle.containsKey("type") ? bundle.getString("type") : "1";
			this.id = bundle.containsKey("id") ? bundle.getString("id") : "1";
			this.whereFrom = bundle.containsKey("where_from") ? bundle.getString("where_from") : "";
		}

		// Views must be bound before the task starts, since showResult and renderData use
		// loadingLayout, contentScroll and priceFragment set here.
		initViews();

		// 拉取數據
		new PriceDataTask().execute(new String[0]);
	}

	/**
	 * Binds the fixed views and their click handlers, attaches the chart fragment and puts the
	 * screen into its loading state; the list views are wired later by renderData because their
	 * content comes from the response.
	 */
	private void initViews() {

		LinearLayout calLayout = (LinearLayout) findViewById(R.id.ll_view_calculate);
		calLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the calculator with an empty extras bundle; nothing from the current data
				// is passed.
				Intent intent = new Intent();
				intent.setClass(PriceActivity.this, CalculateActivity.class);

				Bundle bundle = new Bundle();

				intent.putExtras(bundle);
				PriceActivity.this.startActivity(intent);

			}
		});

		ImageButton prevButton = (ImageButton) findViewById(R.id.ib_previous);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same exit path as the back key in dispatchKeyEvent: when whereFrom is "jpush",
				// MainActivity is started before this screen finishes.
				if (whereFrom.equals("jpush")) {
					Intent intent = new Intent(PriceActivity.this, MainActivity.class);
					startActivity(intent);
				}
				PriceActivity.this.finish();
			}
		});

		ImageButton shareButton = (ImageButton) findViewById(R.id.ib_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				share();
			}
		});

		LinearLayout parentLineLayout = (LinearLayout) findViewById(R.id.ll_container);
		// Moves initial focus to the container rather than leaving it to the first focusable view,
		// such as the search field.
		parentLineLayout.requestFocus();

		// Reuses a fragment already attached to contentFrame, for example one restored by the
		// fragment manager after recreation, and adds a new one only when none exists, so the
		// frame never holds two charts.
		priceFragment = (PriceChartFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
		if (priceFragment == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			priceFragment = PriceChartFragment.newInstance();
			transaction.add(R.id.contentFrame, priceFragment);
			transaction.commit();
		}

		this.loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
		this.contentScroll = (ScrollView) findViewById(R.id.sl_content);
		// Starts in the loading state; showResult flips both views once the request finishes.
		this.loadingLayout.setVisibility(View.VISIBLE);
		this.contentScroll.setVisibility(View.GONE);

		LinearLayout avgLayout = (LinearLayout) findViewById(R.id.ll_price_avg);
		avgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PriceActivity.this, AvgActivity.class);
				Bundle bundle = new Bundle();
				// Type and id are read at click time, so after a search-driven reload the average
				// screen follows the new selection.
				bundle.putString("type", type);
				bundle.putString("id", id);
				intent.putExtras(bundle);
				PriceActivity.this.startActivity(intent);

				HashMap<String, String> events = new HashMap<String, String>();
				events.put("type", "index_avg_title");
				events.put("action", "view");
				MobclickAgent.onEvent(context, "Price_Avg_Click", events);
			}
		});

		LinearLayout latestLayout = (LinearLayout) findViewById(R.id.ll_price_latest);
		latestLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PriceActivity.this, DetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", type);
				bundle.putString("id", id);
				// Category "1" separates this entry from the latest-deal rows, which send "2" with
				// the record's own fid as the id.
				bundle.putString("category", "1");
				intent.putExtras(bundle);
				PriceActivity.this.startActivity(intent);

				HashMap<String, String> events = new HashMap<String, String>();
				events.put("type", "index_latest_title");
				events.put("action", "view");
				MobclickAgent.onEvent(context, "Price_Detail_Click", events);
			}
		});

		LinearLayout areaLayout = (LinearLayout) findViewById(R.id.ll_price_area);
		areaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PriceActivity.this, AreaActivity.class);
				Bundle bundle = new Bundle();
				// Passes areaId from the last response rather than id; before the first successful
				// load this is null.
				bundle.putString("cid", areaId);
				intent.putExtras(bundle);
				PriceActivity.this.startActivity(intent);

				HashMap<String, String> events = new HashMap<String, String>();
				events.put("type", "index_area_title");
				events.put("action", "view");
				MobclickAgent.onEvent(context, "Price_Area_Click", events);
			}
		});

		LinearLayout unitLayout = (LinearLayout) findViewById(R.id.ll_price_unit);
		unitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PriceActivity.this, UnitActivity.class);
				Bundle bundle = new Bundle();
				// The unit screen receives the current id under the "cid" key, unlike the average
				// and detail screens, which get "type" and "id".
				bundle.putString("cid", id);
				intent.putExtras(bundle);
				PriceActivity.this.startActivity(intent);

				HashMap<String, String> events = new HashMap<String, String>();
				events.put("type", "index_unit_title");
				events.put("action", "view");
				MobclickAgent.onEvent(context, "Price_Unit_Click", events);
			}
		});

		EditText searchInput = (EditText) findViewById(R.id.et_search_keyword);
		// TYPE_NULL keeps the soft keyboard from opening, so the field only acts as a button that
		// opens SearchActivity.
		searchInput.setInputType(InputType.TYPE_NULL);
		searchInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PriceActivity.this, SearchActivity.class);
				// Request code 1000 is the one onActivityResult checks; the search field and its
				// surrounding layout both start the search this way, so either tap leads to the
				// same reload.
				startActivityForResult(intent, 1000);
				overridePendingTransition(R.anim.remain, R.anim.remain);

				HashMap<String, String> events = new HashMap<String, String>();
				events.put("type", "index_search");
				events.put("action", "view");
				MobclickAgent.onEvent(context, "Price_Search_Click", events);
			}
		});

		RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PriceActivity.this, SearchActivity.class);
				startActivityForResult(intent, 1000);
				overridePendingTransition(R.anim.remain, R.anim.remain);

				HashMap<String, String> events = new HashMap<String, String>();
				events.put("type", "index_search");
				events.put("action", "view");
				MobclickAgent.onEvent(context, "Price_Search_Click", events);
			}
		});
	}

	/**
	 * Puts the screen back into its loading state and starts a fresh PriceDataTask. The task reads
	 * type and id when it runs, so callers must set them first, as onActivityResult does.
	 */
	private void reload() {
		this.loadingLayout.setVisibility(View.VISIBLE);
		this.contentScroll.setVisibility(View.GONE);

		new PriceDataTask().execute(new String[0]);
	}

	/**
	 * Fills every section from the response "data" map. Each section falls back to an empty map or
	 * list when its key is missing, so an absent section yields empty lists. Each call creates new
	 * adapters and listeners, so a reload replaces the list rows rather than appending to them.
	 */
	@SuppressWarnings("unchecked") private void renderData(HashMap<String, Object> data) {

		this.areaId = data.containsKey("area_p_id") ? (String) data.get("area_p_id") : "";

		// 基本資料
		HashMap<String, String> baseInfo;
		if (data.containsKey("baseInfo")) {
			baseInfo = (HashMap<String, String>) data.get("baseInfo");
		} else {
			baseInfo = new HashMap<String, String>();
		}

		TextView nameText = (TextView) findViewById(R.id.tv_base_info_name_text);
		String name = baseInfo.get("name_text");
		nameText.setText(name);

		TextView rateText = (TextView) findViewById(R.id.tv_base_info_rate);
		String rate = baseInfo.get("rate");
		// rate_mark picks the wording: "1" a rise with an up arrow, "-1" a fall with a down arrow,
		// "0" unchanged, "-" no data for last month. Any other value, or a missing mark, leaves
		// the text empty. For example, mark "1" with rate "2.5%" gives the rise wording, then
		// 2.5%, then ↑.
		String rateMark = baseInfo.get("rate_mark") != null ? baseInfo.get("rate_mark") : "";
		String rateString = "";
		if (rateMark.equals("1")) {
			rateString = "比上月漲" + rate + "↑";
		} else if (rateMark.equals("-1")) {
			rateString = "比上月跌" + rate + "↓";
		} else if (rateMark.equals("0")) {
			rateString = "與上月持平";
		} else if (rateMark.equals("-")) {
			rateString = "上月無數據";
		}
		// The text passes through Html.fromHtml, so markup inside the server's rate value is
		// rendered rather than shown literally.
		rateText.setText(Html.fromHtml(rateString));

		TextView priceText = (TextView) findViewById(R.id.tv_base_info_use_price);
		priceText.setText(baseInfo.get("use_price"));

		TextView buildPriceText = (TextView) findViewById(R.id.tv_base_info_build_price);
		buildPriceText.setText(baseInfo.get("build_price"));

		// 走勢圖
		HashMap<String, String> marketChart;
		if (data.containsKey("marketChart")) {
			marketChart = (HashMap<String, String>) data.get("marketChart");
		} else {
			marketChart = new HashMap<String, String>();
		}

		// Only the chart title is set here; the chart itself is drawn by priceFragment.updateChart
		// in showResult, from the whole data map.
		TextView marketChartTitleText = (TextView) findViewById(R.id.tv_market_chart_title);
		marketChartTitleText.setText(baseInfo.get("name_text") + "成交行情走勢");

		// 均價
		HashMap<String, Object> avgPriceList;
		if (data.containsKey("avgPriceList")) {
			avgPriceList = (HashMap<String, Object>) data.get("avgPriceList");
		} else {
			avgPriceList = new HashMap<String, Object>();
		}

		TextView avgTitleText = (TextView) findViewById(R.id.tv_avg_price_list_title);
		// The title is month plus name plus a suffix chosen by type: "1" districts, "2" places,
		// "3" estates. Any other type keeps the district wording set as the default.
		String avgTitle = baseInfo.get("month") + baseInfo.get("name_text") + "各區吋價";
		if ("1".equals(this.type)) {
			avgTitle = baseInfo.get("month") + baseInfo.get("name_text") + "各區吋價";
		} else if ("2".equals(this.type)) {
			avgTitle = baseInfo.get("month") + baseInfo.get("name_text") + "各地吋價";
		} else if ("3".equals(this.type)) {
			avgTitle = baseInfo.get("month") + baseInfo.get("name_text") + "各屋苑吋價";
		} else if ("4".equals(this.type)) {
		}
		avgTitleText.setText(avgTitle);

		//分享內容
		String dealDataUrl = "https://www.homeapp.example/home/dealData/dealdata?device=android&version="
						+ AppInfo.getInstance().getVersionName() + "&type="+ this.type + "&id=" + this.id;
		// The subject is the name followed by use_price and the per-inch unit. The body adds a
		// link to the web deal-data page carrying the app version, type and id. Both branches read
		// name_text, since name was taken from it above.
		if ("1".equals(this.type)) {
			this.shareSubject = name + baseInfo.get("use_price") + "元/吋";
			this.shareText = name + "吋價走勢，成交行情" + dealDataUrl + " （分享自HomeAppAndroid版）";
		} else {
			this.shareSubject = baseInfo.get("name_text") + baseInfo.get("use_price") + "元/吋";
			this.shareText = baseInfo.get("name_text") + "吋價走勢，成交行情" + dealDataUrl+" （分享自HomeAppAndroid版）";
		}

		LinearLayout priceAvgLayout = (LinearLayout) findViewById(R.id.ll_price_avg_container);
		LinearLayout priceUnitLayout = (LinearLayout) findViewById(R.id.ll_price_unit_container);
		// Type "4" swaps the average-price block for the unit block; every other type, including a
		// null type, shows the average block.
		if (this.type != null && this.type.equals("4")) {
			priceAvgLayout.setVisibility(View.GONE);
			priceUnitLayout.setVisibility(View.VISIBLE);
		} else {
			priceAvgLayout.setVisibility(View.VISIBLE);
			priceUnitLayout.setVisibility(View.GONE);
		}

		List<HashMap<String, String>> avgList;
		if (avgPriceList.containsKey("data")) {
			avgList = (List<HashMap<String, String>>) avgPriceList.get("data");
		} else {
			avgList = new ArrayList<HashMap<String, String>>();
		}
		ArrayList<RateItem> rateAvgList = new ArrayList<RateItem>();
		// Each row map becomes one RateItem in server order; a null or missing "data" list gives
		// an empty adapter.
		if (avgList != null && avgList.size() > 0) {
			for (int j = 0; j < avgList.size(); ++j) {
				rateAvgList.add(new RateItem(avgList.get(j)));
			}
		}

		FixedListView avgListView1 = (FixedListView) findViewById(R.id.lv_1);
		TopPriceAdapter1 avgAdapter1 = new TopPriceAdapter1(context);
		avgAdapter1.setListView(avgListView1);
		avgListView1.setAdapter(avgAdapter1);

		// The tapped row's RateItem is read from the title's tag, set by TopPriceAdapter1.getView;
		// rows without a tag are ignored. A tap opens another PriceActivity for that item's type
		// and id, stacked on top of this one.
		avgListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				TextView txvTitle = (TextView) view.findViewById(R.id.tv_title);
				if (txvTitle == null) return;
				RateItem item = (RateItem) txvTitle.getTag();
				if (item == null) return;

				Intent intent = new Intent();
				intent.setClass(PriceActivity.this, PriceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", item.getType());
				bundle.putString("id", item.getId());
				intent.putExtras(bundle);
				PriceActivity.this.startActivity(intent);

				HashMap<String, String> events = new HashMap<String, String>();
				events.put("type", "index_avg_item");
				events.put("action", "view");
				MobclickAgent.onEvent(context, "Price_Index_Click", events);
			}
		});

		avgAdapter1.addItems(rateAvgList);

		// 吋價排行
		HashMap<String, Object> topPriceList;
		if (data.containsKey("topPriceList")) {
			topPriceList = (HashMap<String, Object>) data.get("topPriceList");
		} else {
			topPriceList = new HashMap<String, Object>();
		}

		HashMap<String, Object> bottomPriceList;
		if (data.containsKey("bottomPriceList")) {
			bottomPriceList = (HashMap<String, Object>) data.get("bottomPriceList");
		} else {
			bottomPriceList = new HashMap<String, Object>();
		}

		TextView topTitleText = (TextView) findViewById(R.id.tv_top_price_list_title);
		topTitleText.setText(baseInfo.get("month") + baseInfo.get("name_text") + "各屋苑升跌榜");

		List<HashMap<String, String>> topList;
		if (topPriceList.containsKey("data")) {
			topList = (List<HashMap<String, String>>) topPriceList.get("data");
		} else {
			topList = new ArrayList<HashMap<String, String>>();
		}

		List<HashMap<String, String>> bottomList;
		if (bottomPriceList.containsKey("data")) {
			bottomList = (List<HashMap<String, String>>) bottomPriceList.get("data");
		} else {
			bottomList = new ArrayList<HashMap<String, String>>();
		}
		// Both lists are built up front so a tab switch only swaps adapter contents; topPrices is
		// shown first, matching the initial tab state below.
		this.topPrices = new ArrayList<RateItem>();
		if (topList != null && topList.size() > 0) {
			for (int j = 0; j < topList.size(); ++j) {
				this.topPrices.add(new RateItem(topList.get(j)));
			}
		}
		this.bottomPrices = new ArrayList<RateItem>();
		if (bottomList != null && bottomList.size() > 0) {
			for (int j = 0; j < bottomList.size(); ++j) {
				this.bottomPrices.add(new RateItem(bottomList.get(j)));
			}
		}

		FixedListView priLv2 = (FixedListView) findViewById(R.id.lv_2);
		final TopPriceAdapter1 priceAdapter2 = new TopPriceAdapter1(context);
		priceAdapter2.setListView(priLv2);
		priLv2.setAdapter(priceAdapter2);

		priLv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				TextView txvTitle = (TextView) view.findViewById(R.id.tv_title);
				if (txvTitle == null) return;
				RateItem item = (RateItem) txvTitle.getTag();
				if (item == null) return;

				Intent intent = new Intent();
				intent.setClass(PriceActivity.this, PriceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", item.getType());
				bundle.putString("id", item.getId());
				intent.putExtras(bundle);
				PriceActivity.this.startActivity(intent);

				HashMap<String, String> events = new HashMap<String, String>();
				events.put("type", "index_updown_item");
				events.put("action", "view");
				MobclickAgent.onEvent(context, "Price_Index_Click", events);
			}
		});

		priceAdapter2.addItems(this.topPrices);

		LinearLayout priceTopHeadLayout = (LinearLayout) findViewById(R.id.ll_price_top_head);
		// Tab wiring runs only when the header has exactly two children, taken as the topPrices
		// tab and then the bottomPrices tab. The underline row's first two children are paired
		// with them in the same order.
		if (priceTopHeadLayout.getChildCount() == 2) {
			final TextView topTabTextView = (TextView) priceTopHeadLayout.getChildAt(0);
			final TextView bottomTabTextView = (TextView) priceTopHeadLayout.getChildAt(1);
			LinearLayout priceTopLineLayout = (LinearLayout) findViewById(R.id.ll_price_top_line);
			priceTopLineLayout.getChildCount();
			final TextView topTabLineTextView = (TextView) priceTopLineLayout.getChildAt(0);
			final TextView bottomTabLineTextView = (TextView) priceTopLineLayout.getChildAt(1);

			// Initial state: the first tab is active with tag "on", and its underline matches its
			// text colour. The second tab is "off", with the muted underline colour.
			topTabTextView.setTextColor(0xfff57c00);
			topTabTextView.setTag("on");

			bottomTabTextView.setTextColor(0xff333333);
			bottomTabTextView.setTag("off");

			topTabLineTextView.setBackgroundColor(0xfff57c00);
			bottomTabLineTextView.setBackgroundColor(0xffdddddd);

			topTabTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A tab reacts only when its tag is "off". Example: at start the second tab is
					// "off", so tapping it swaps colours and tags and loads bottomPrices. Tapping
					// it again sees "on", computes "off" and does nothing. The final setTag writes
					// the "on" already set above.
					String status = "off";
					if (v.getTag() != null && ((String) v.getTag()).equals("off")) {
						status = "on";
					}
					if (status.equals("on")) {

						topTabTextView.setTextColor(0xfff57c00);
						topTabTextView.setTag("on");

						bottomTabTextView.setTextColor(0xff999999);
						bottomTabTextView.setTag("off");

						topTabLineTextView.setBackgroundColor(0xfff57c00);
						bottomTabLineTextView.setBackgroundColor(0xffdddddd);

						priceAdapter2.clearItems();
						priceAdapter2.addItems(topPrices);
						topTabTextView.setTag(status);
					}
				}
			});

			// Mirror of the first tab's handler; it activates the second tab and shows
			// bottomPrices.
			bottomTabTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String status = "off";
					if (v.getTag() != null && ((String) v.getTag()).equals("off")) {
						status = "on";
					}
					if (status.equals("on")) {

						topTabTextView.setTextColor(0xff999999);
						topTabTextView.setTag("off");

						bottomTabTextView.setTextColor(0xfff57c00);
						bottomTabTextView.setTag("on");

						topTabLineTextView.setBackgroundColor(0xffdddddd);
						bottomTabLineTextView.setBackgroundColor(0xfff57c00);

						priceAdapter2.clearItems();
						priceAdapter2.addItems(bottomPrices);
						bottomTabTextView.setTag(status);
					}
				}
			});
		}

		// 最新成交
		HashMap<String, Object> latestDealList;
		if (data.containsKey("latestDealList")) {
			latestDealList = (HashMap<String, Object>) data.get("latestDealList");
		} else {
			latestDealList = new HashMap<String, Object>();
		}

		List<HashMap<String, String>> latestList;
		if (latestDealList.containsKey("data")) {
			latestList = (List<HashMap<String, String>>) latestDealList.get("data");
		} else {
			latestList = new ArrayList<HashMap<String, String>>();
		}

		// Each latest-deal row map becomes one DealRecord, in server order.
		ArrayList<DealRecord> latestRecords = new ArrayList<DealRecord>();
		if (latestList != null && latestList.size() > 0) {
			for (int j = 0; j < latestList.size(); ++j) {
				latestRecords.add(new DealRecord(latestList.get(j)));
			}
		}

		FixedListView latestListView = (FixedListView) findViewById(R.id.lv_3);
		LatestDealAdapter latestDealAdapter = new LatestDealAdapter(context);
		latestDealAdapter.setListView(latestListView);
		latestListView.setAdapter(latestDealAdapter);

		// Deal rows open DetailActivity with category "2", the record's type and its fid as "id",
		// rather than the screen's own id.
		latestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				TextView txvTitle = (TextView) view.findViewById(R.id.tv_title);
				if (txvTitle == null) return;
				DealRecord item = (DealRecord) txvTitle.getTag();
				if (item == null) return;

				Intent intent = new Intent();
				intent.setClass(PriceActivity.this, DetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", item.getType());
				bundle.putString("id", item.getFid());
				bundle.putString("category", "2");
				intent.putExtras(bundle);
				PriceActivity.this.startActivity(intent);

				HashMap<String, String> events = new HashMap<String, String>();
				events.put("type", "index_latest_item");
				events.put("action", "view");
				MobclickAgent.onEvent(context, "Price_Detail_Click", events);
			}
		});

		latestDealAdapter.addItems(latestRecords);
	}

	/**
	 * 搜尋頁返回後按新的類型與 id 重新載入
	 */
	@Override protected void onActivityResult(int requestCode, int resultCOde, Intent data) {
		// Only results for request code 1000, the code both search launches use, are handled. A
		// key missing from the result falls back to "1", and a result without extras leaves the
		// screen as it was.
		super.onActivityResult(requestCode, resultCOde, data);
		if (resultCOde == RESULT_OK && requestCode == 1000) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				//类型
				this.type = bundle.containsKey("type") ? bundle.getString("type") : "1";
				//id
				this.id = bundle.containsKey("id") ? bundle.getString("id") : "1";

				this.reload();
			}
		}
	}

	/**
	 * Loads the screen's data off the main thread. The base URL is built when the task is
	 * constructed, the request runs in doInBackground, and the result is applied on the main
	 * thread in onPostExecute. A new instance is needed for each load, as reload does, because an
	 * AsyncTask runs only once.
	 */
	public class PriceDataTask extends AsyncTask {
		String apiUrl;
		public PriceDataTask() {
			super();
			// The base URL carries the app version, the platform SDK level and the current user's
			// access token. It is fixed at construction, while type and id are appended later in
			// fetchData.
			this.apiUrl = "https://www.homeapp.example/Api/dealData/index?device=android&version=" + AppInfo.getInstance().getVersionName()
							+ "&sdk=" + Build.VERSION.SDK + "&access_token=" + ((BaseApplication) getApplication()).getUserInfo().getAccessToken();
		}

		@Override protected Object doInBackground(Object[] params) {
			// The execute calls pass an empty String array, so the cast holds and fetchData
			// receives no parameters; it reads type and id from the activity instead.
			return fetchData((String[]) params);
		}

		@Override protected void onPostExecute(Object data) {
			showResult((Map) data);
		}

		protected Map<String, Object> fetchData(String... params) {
			// Returns null when there is no network; showResult checks the network again itself
			// and shows the error toast in that case.
			if (!NetworkUtils.isNetworkAvailable(context)) return null;

			String url = apiUrl + "&type=" + type + "&id=" + id;
			// The full URL, with type and id as they are at this moment, is signed by
			// SignatureUtils.sign. JsonParser.parse turns the response into nested maps and lists,
			// the shapes renderData casts to.
			return JsonParser.parse(SignatureUtils.sign(url));
		}

		protected void showResult(Map<String, Object> json) {
			// The loading view is hidden before any check, so a failed load still reveals the
			// content area, showing whatever was rendered last or the empty layout.
			loadingLayout.setVisibility(View.GONE);
			contentScroll.setVisibility(View.VISIBLE);
			contentScroll.fullScroll(ScrollView.FOCUS_UP);

			if (!NetworkUtils.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
				return;
			}

			// Anything without a "status" key, including a null result, is ignored after the views
			// are switched.
			if (json != null && !json.equals("null") && !json.equals("") && json.containsKey("status")) {

				String status = (String) json.get("status");

				HashMap<String, Object> data;
				if (json.containsKey("data")) {
					data = (HashMap<String, Object>) json.get("data");
				} else {
					data = new HashMap<String, Object>();
				}

				// Status "1" renders the data and hands the same map to the chart fragment; status
				// "0" only reports an error; any other status shows nothing.
				if (status.equals("1")) {

					renderData(data);
					priceFragment.updateChart(data);

				} else if (status.equals("0")) {

					// The server message is shown unless error_code is "nologin". In that case the
					// not-logged-in toast is shown, an automatic login is started and the timeout
					// is recorded for analytics. A missing msg falls back to a generic failure
					// text.
					String msg = data.containsKey("msg") ? (String) data.get("msg") : "獲取數據失敗";

					String errorCode = null;
					if (data.containsKey("error_code")) {
						errorCode = (String) data.get("error_code");
					}
					if (errorCode != null && errorCode.equals("nologin")) {
						Toast.makeText(context, R.string.sys_user_nologin, Toast.LENGTH_SHORT)
										.show();
						LoginManager.getInstance(context).autoLogin(null);
						AnalyticsTracker.trackLoginTimeout("查詢成交", "error_code:" + errorCode);
					} else {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Opens the system chooser with the subject and text from the last renderData call; before a
	 * successful load both extras are null.
	 */
	private void share() {
		try {
			// 分享選單標題
			String shareSubject =
							context.getResources().getString(R.string.more_text_share_subject);

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.shareSubject);
			shareIntent.putExtra(Intent.EXTRA_TEXT, this.shareText);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(shareIntent, shareSubject));
		} catch (Exception e) {
		}
		MobclickAgent.onEvent(this, "Price_Share_Click");
	}

	/**
	 * Consumes every back key event, so the default back handling never runs. The screen is
	 * finished only on the first ACTION_DOWN, so a held key with repeats finishes it once. Other
	 * keys go to the default dispatch.
	 */
	@Override public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();

		// 返回按鍵
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				if (whereFrom.equals("jpush")) {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				}
				PriceActivity.this.finish();
			}
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Adapter for the average list and the ranking list. Each row shows the name, the price, the
	 * rate coloured by the item, and a bar whose width is the item's percent value. The items
	 * list, addItems and clearItems come from BaseListAdapter.
	 */
	class TopPriceAdapter1 extends BaseListAdapter<RateItem> {

		private LayoutInflater inflater;

		public TopPriceAdapter1(Context context) {
			super(context);
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Recycles convertView with a holder stored in its tag, so findViewById runs only when a
		 * row is first inflated.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent) {

			RateItem item = this.items.get(position);

			TopPriceHolder holder;
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.item_price_top, null);
				holder = new TopPriceHolder();
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.rate = (TextView) convertView.findViewById(R.id.tv_rate);
				holder.percent = (TextView) convertView.findViewById(R.id.tv_percent);
				convertView.setTag(holder);
			} else {
				holder = (TopPriceHolder) convertView.getTag();
			}

			// Changing widthPercent on the existing layout params does not trigger a layout by
			// itself. requestLayout makes the bar pick up the new width, which matters when a
			// recycled row held another item's value.
			PercentFrameLayout.LayoutParams layoutParams =
							(PercentFrameLayout.LayoutParams) holder.percent.getLayoutParams();
			layoutParams.getPercentLayoutInfo().widthPercent = item.getPercentValue();
			holder.percent.requestLayout();

			holder.title.setText(item.getName());
			holder.price.setText(item.getUsePrice());
			holder.rate.setText(item.getRate());
			holder.rate.setTextColor(item.getRateColor());
			// The item is stored on the title view so the list click listeners in renderData can
			// find it from the tapped row.
			holder.title.setTag(item);

			return convertView;
		}

		class TopPriceHolder {

			public TextView title;
			public TextView price;
			public TextView rate;
			public TextView percent;
		}
	}

	/**
	 * Adapter for the latest-deal list, with the same holder pattern. Each row shows the summary,
	 * price label, days owned, deal date, coloured rate and price.
	 */
	class LatestDealAdapter extends BaseListAdapter<DealRecord> {

		private LayoutInflater inflater;

		public LatestDealAdapter(Context context) {
			super(context);

			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {

			DealRecord item = (DealRecord) this.items.get(position);

			LatestDealHolder holder;
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.item_price_latest, null);
				holder = new LatestDealHolder();
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.area = (TextView) convertView.findViewById(R.id.tv_area);
				holder.ownDays = (TextView) convertView.findViewById(R.id.tv_own_days);
				holder.dealDate = (TextView) convertView.findViewById(R.id.tv_deal_date);
				holder.rate = (TextView) convertView.findViewById(R.id.tv_rate);
				holder.price = (TextView) convertView.findViewById(R.id.tv_price);
				convertView.setTag(holder);
			} else {
				holder = (LatestDealHolder) convertView.getTag();
			}

			holder.title.setText(item.getSummary());
			holder.area.setText(item.getPriceLabel());
			holder.ownDays.setText(item.getOwnDays());
			holder.dealDate.setText(item.getDealDate());
			holder.rate.setText(item.getRate());
			holder.rate.setTextColor(item.getRateColor());
			holder.price.setText(item.getPrice());
			// Same tagging as in TopPriceAdapter1; the latest-deal click listener reads a
			// DealRecord back from it.
			holder.title.setTag(item);

			return convertView;
		}

		class LatestDealHolder {

			public TextView title;
			public TextView area;
			public TextView ownDays;
			public TextView dealDate;
			public TextView rate;
			public TextView price;
		}
	}
}

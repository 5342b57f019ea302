/*
 * Shows a valuation page for one housing estate, identified by the "id" extra. It loads the data
 * with a background request, then fills the header, price fields, a list of recent deals, and a
 * rent/sale house list with tab switching, and hands the same data to a chart fragment. Users can
 * cast a yes or no vote through a second background task. The tasks and click listeners share
 * activity fields: houseId feeds both requests; bindData sets dealType, dealId and cityId, which
 * later click handlers read; and voteResult blocks a second vote once the server accepts one.
 */
package com.lanvavio.android.hk591new.activity.datachannel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.model.DealRecord;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.cache.ArticleReadHelper;
import com.lanvavio.android.hk591new.filter.IconJsonParser;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.widget.FixedListView;
import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity's own onClick is empty; every live control gets its own anonymous listener in
 * initViews or bindData.
 */
public class EvaluateActivity extends BaseFragmentActivity implements OnClickListener {

	private Context context;
	private ProgressDialog loadingDialog;
	private LinearLayout loadingLayout;
	private ScrollView contentScroll;

	private PriceChartFragment valuationFragment;

	/**
	 * Sent as the "id" query parameter by both the valuation request and the vote request.
	 */
	private String houseId;
	/**
	 * Either "1" (rent tab) or "2" (sale tab); passed as "type" when opening the full house list.
	 */
	private String listType = "1";
	/**
	 * -1 means no accepted vote yet; showVoteResult sets it to the accepted vote, 0 or 1, and the
	 * vote buttons then only show a toast.
	 */
	private int voteResult = -1;
	/**
	 * Filled once in bindData; the tab listeners swap the adapter between these two lists without
	 * re-parsing.
	 */
	private ArrayList<House> rentHouses;
	private ArrayList<House> saleHouses;
	/**
	 * These three stay null until bindData runs, and bindData defaults each to "0" when baseInfo
	 * lacks the key.
	 */
	private String dealType;
	private String dealId;
	private String cityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_evaluate);

		context = this;
		
		initViews();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// When extras exist but have no "id", "1" is used; with no extras at all houseId stays
			// null.
			houseId = (bundle.containsKey("id")) ? bundle.getString("id") : "1";
		}

		// Starts the load; its onPostExecute reveals the content area and fills it through
		// bindData and the chart fragment.
		new ValuationLoadTask().execute();
		MobclickAgent.onEvent(this, "Price_Evaluate_Click");
	}

	private void initViews() {
		ImageButton backButton = (ImageButton) findViewById(R.id.ib_previous);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EvaluateActivity.this.finish();
			}
		});
		ImageButton shareButton = (ImageButton) findViewById(R.id.ib_share);
		shareButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				shareApp();
			}
		});
		// Looks for an existing fragment in contentFrame first, so a fragment the manager restored
		// is reused rather than a second one being added.
		valuationFragment = (PriceChartFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
		if(valuationFragment == null){
			FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
			valuationFragment = PriceChartFragment.newInstance();
			manager.add(R.id.contentFrame, valuationFragment);
			manager.commit();
		}
		
		loadingLayout = (LinearLayout)findViewById(R.id.body_loading_layout);
		contentScroll = (ScrollView) findViewById(R.id.sl_content);
		// The spinner stays visible and the content hidden until ValuationLoadTask finishes,
		// whatever the outcome.
		loadingLayout.setVisibility(View.VISIBLE);
		contentScroll.setVisibility(View.GONE);
		
		TextView moreHouseText = (TextView)findViewById(R.id.tv_more_house);
		// Opens HouseActivity for the current tab type and city, then logs an analytics event.
		moreHouseText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EvaluateActivity.this, HouseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", listType);
				bundle.putString("cid", cityId);
				intent.putExtras(bundle);
				startActivity(intent);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type","area_house_title");
				params.put("action","view");
				MobclickAgent.onEvent(context, "Price_House_Click", params);
			}
		});
		final LinearLayout voteNoLayout = (LinearLayout) findViewById(R.id.ll_vote_no);
		voteNoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new vote task starts only while voteResult is -1. Because voteResult changes
				// only after a successful reply, two quick taps can both start tasks.
				if (voteResult == -1) {
					new DealVoteTask(0).execute();
				}else{
					Toast.makeText(context, "您已經投過票啦～", Toast.LENGTH_LONG).show();
				}
			}
		});
		final LinearLayout voteYesLayout = (LinearLayout) findViewById(R.id.ll_vote_yes);
		voteYesLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (voteResult == -1) {
					new DealVoteTask(1).execute();
				}else{
					Toast.makeText(context, "您已經投過票啦～", Toast.LENGTH_LONG).show();
				}
			}
		});
		LinearLayout priceLatest = (LinearLayout)findViewById(R.id.ll_price_latest);
		// Opens DetailActivity for the estate's own deal data, using the dealType and dealId set
		// by bindData, with category "1".
		priceLatest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EvaluateActivity.this, DetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", dealType);
				bundle.putString("id", dealId);
				bundle.putString("category", "1");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds a plain-text send intent wrapped in a chooser titled by a string resource. Any
	 * exception thrown while doing this is caught and ignored.
	 */
	private void shareApp() {
		try {
			String title = context.getResources().getString(R.string.more_text_share_subject);
			String text = "";
			String url = "";
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, url);
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(sendIntent, title));
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("unchecked")
	private void bindData(HashMap<String, Object> data) {
		List<HashMap<String, Object>> dataAry;
		List<HashMap<String, Object>> rentList;
		List<HashMap<String, Object>> saleList;

		// dealType, dealId and cityId are kept in fields because the deal-detail row and the
		// more-houses link read them later.
		HashMap<String, Object> baseInfo = (data.containsKey("baseInfo")) ? (HashMap<String, Object>) data.get("baseInfo") : new HashMap<String, Object>();
		dealType = (baseInfo.containsKey("type")) ? (String) baseInfo.get("type") : "0";
		dealId = (baseInfo.containsKey("id")) ? (String) baseInfo.get("id") : "0";
		cityId = (baseInfo.containsKey("cid")) ? (String) baseInfo.get("cid") : "0";
		String mktTitle = (String) baseInfo.get("name_text");
		TextView mktTitleText = (TextView) findViewById(R.id.tv_market_chart_title);
		mktTitleText.setText(mktTitle+"成交行情走勢");
		
		TextView nameText = (TextView) findViewById(R.id.tv_name);
		TextView infoText = (TextView) findViewById(R.id.tv_info);
		TextView usePriceText = (TextView) findViewById(R.id.tv_use_price);
		TextView buildPriceText = (TextView) findViewById(R.id.tv_build_price);

		nameText.setText((data.containsKey("name")) ? (String) data.get("name") : "");

		HashMap<String, Object> result = (data.containsKey("valuation_result")) ? (HashMap<String, Object>) data.get("valuation_result") : new HashMap<String, Object>();
		// Joins blockText and use_area into one line, followed by a unit suffix, and renders it as
		// HTML.
		infoText.setText(Html.fromHtml((String) result.get("blockText") + " " + (String) result.get("use_area") + "呎 "));
		// tv_use_price shows total_price and tv_build_price shows use_price; each shows "0" when
		// its key is missing.
		usePriceText.setText((result.containsKey("total_price")) ? (String) result.get("total_price") : "0");
		buildPriceText.setText((result.containsKey("use_price")) ? (String) result.get("use_price") : "0");

		HashMap<String, Object> latestDealList = (data.containsKey("latestDealList")) ? (HashMap<String, Object>) data.get("latestDealList") : new HashMap<String, Object>();
		dataAry = (latestDealList.containsKey("data")) ? (List<HashMap<String, Object>>) latestDealList.get("data") : new ArrayList<HashMap<String, Object>>();
		ArrayList<DealRecord> latestListItems = new ArrayList<DealRecord>();
		// Each raw map in latestDealList.data becomes one DealRecord; an empty or null list leaves
		// the deals list empty.
		if (dataAry != null && dataAry.size() > 0) {
			for (int i = 0; i < dataAry.size(); i++) {
				latestListItems.add(new DealRecord((HashMap) dataAry.get(i)));
			}
		}
		FixedListView latestListView = (FixedListView) findViewById(R.id.lv_3);
		final DealListAdapter latestListAdapter = new DealListAdapter(context);
		latestListAdapter.setListView(latestListView);
		latestListView.setAdapter(latestListAdapter);
		latestListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView latestTitleText = (TextView) view.findViewById(R.id.tv_title);
				if (latestTitleText == null)
					return;
				DealRecord latestRecord = (DealRecord)latestTitleText.getTag();
				if(latestRecord == null)
					return;
				Intent intent = new Intent();
				intent.setClass(EvaluateActivity.this, DetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", latestRecord.getType());
				bundle.putString("id", latestRecord.getFid());
				bundle.putString("category", "2");
				intent.putExtras(bundle);
				startActivity(intent);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type","index_latest_item");
				params.put("action","view");
				MobclickAgent.onEvent(context, "Price_Detail_Click", params);
			}
		});
		latestListAdapter.addItems(latestListItems);

		rentList = (data.containsKey("rentList")) ? (List<HashMap<String, Object>>) data.get("rentList") : new ArrayList<HashMap<String, Object>>();
		saleList = (data.containsKey("saleList")) ? (List<HashMap<String, Object>>) data.get("saleList") : new ArrayList<HashMap<String, Object>>();
		String rentNum = (data.containsKey("rentNum")) ? (String) data.get("rentNum") : "0";
		TextView rentNumText = (TextView) findViewById(R.id.tv_rent_num);
		// Each count is wrapped in an orange font tag, followed by a unit character, and rendered
		// through Html.fromHtml.
		rentNumText.setText(Html.fromHtml("<font color=\"#fe6200\">" + rentNum + "</font>套"));
		String saleNum = (data.containsKey("saleNum")) ? (String) data.get("saleNum") : "0";
		TextView saleNumText = (TextView) findViewById(R.id.tv_sale_num);
		saleNumText.setText(Html.fromHtml("<font color=\"#fe6200\">" + saleNum + "</font>套"));

		FixedListView listView = (FixedListView) findViewById(R.id.lv_2);
		ArticleReadHelper articleReadHelper = new ArticleReadHelper (context);
		// A single adapter serves both tabs; its contents are replaced on each tab switch.
		final HouseListAdapter adapter = new HouseListAdapter(context,articleReadHelper);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// HouseListAdapter sets this tag to null for video rows, so tapping them does
				// nothing.
				TextView titleText = (TextView) view.findViewById(R.id.title);
				House house = (House) titleText.getTag();
				if(house == null) return;
				Intent intent = new Intent();
				// DetailStateStore decides whether the house opens in the swipeable detail list or
				// in the single detail screen.
				intent.setClass(context, (DetailStateStore.getInstance(context).isJumpDetailList()) ? HouseDetailListActivity.class : HouseDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("house", house);
				intent.putExtras(bundle);
				context.startActivity(intent);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type","area_house_item");
				params.put("action","view");
				MobclickAgent.onEvent(context, "Price_View_House", params);
			}
		});
		// Both lists are parsed with starred=false, and the rent list is shown first to match the
		// rent tab's initial "on" state.
		rentHouses = (ArrayList<House>) adapter.parseHouses(rentList, false);
		saleHouses = (ArrayList<House>) adapter.parseHouses(saleList, false);
		adapter.addItems(rentHouses);
		LinearLayout topHeadlayout = (LinearLayout) findViewById(R.id.ll_price_top_head);
		// The tab wiring runs only when the header has exactly three children, with child 0 as
		// rent and child 2 as sale; otherwise the list stays on rent with no way to switch.
		if(topHeadlayout.getChildCount() == 3){
			final RelativeLayout rentTabLayout = (RelativeLayout) topHeadlayout.getChildAt(0);
			final RelativeLayout saleTabLayout = (RelativeLayout) topHeadlayout.getChildAt(2);
			LinearLayout topLineLayout = (LinearLayout) findViewById(R.id.ll_price_top_line);
			topLineLayout.getChildCount();
			final TextView text_rent = (TextView)topLineLayout.getChildAt(0);
			final TextView text_sale = (TextView)topLineLayout.getChildAt(1);
			rentTabLayout.setTag("on");
			listType = "1";
			saleTabLayout.setTag("off");
			text_rent.setBackgroundColor(0xfff57c00);
			text_sale.setBackgroundColor(0xffdddddd);
			
			// Tabs switch the list between rent and sale houses
			rentTabLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap turns a tab on only when its tag is "off". Tapping the rent tab while
					// it is already "on" gives newStatus "off", so nothing changes. Tapping it
					// while it is "off" swaps colours, sets listType to "1" and reloads
					// rentHouses.
					String newStatus = (v.getTag() != null && ((String)v.getTag()).equals("off")) ? "on" : "off";
					if(newStatus.equals("on")){
						rentTabLayout.setTag("on");
						listType = "1";
						saleTabLayout.setTag("off");
						text_rent.setBackgroundColor(0xfff57c00);
						text_sale.setBackgroundColor(0xffdddddd);
						adapter.clear();
						adapter.addItems(rentHouses);
						rentTabLayout.setTag(newStatus);
					}
				}
			});
			saleTabLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Mirrors the rent tab: it acts only when sale is "off", then sets listType to
					// "2" and shows saleHouses.
					String newStatus = (v.getTag() != null && ((String)v.getTag()).equals("off")) ? "on" : "off";
					if(newStatus.equals("on")){
						rentTabLayout.setTag("off");
						saleTabLayout.setTag("on");
						listType = "2";
						text_rent.setBackgroundColor(0xffdddddd);
						text_sale.setBackgroundColor(0xfff57c00);
						adapter.clear();
						adapter.addItems(saleHouses);
						saleTabLayout.setTag(newStatus);
					}
				}
			});
		}
		
		LinearLayout moreHouseLayout = (LinearLayout)findViewById(R.id.ll_more_house);
		
		// The string comparison hides the more-houses row only when both counts are exactly "0"; a
		// value such as "00" would still show it.
		if(rentNum.equals("0") && saleNum.equals("0")){
			moreHouseLayout.setVisibility(View.GONE);
		}else{
			moreHouseLayout.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Only 0 (no) and 1 (yes) are handled: the chosen icon and label are highlighted, voteResult
	 * is recorded and a success toast is shown. Any other value changes nothing.
	 */
	private void showVoteResult(int result, HashMap<String, Object> data) {
		if (result == 0) {
			ImageView icon = (ImageView) findViewById(R.id.iv_vote_no);
			TextView text = (TextView) findViewById(R.id.tv_vote_no);
			icon.setImageResource(R.drawable.ic_calculate_no_s);
			text.setTextColor(0xffff8000);
			voteResult = result;
			Toast.makeText(context, "投票成功！", Toast.LENGTH_LONG).show();
		} else if (result == 1) {
			ImageView icon = (ImageView) findViewById(R.id.iv_vote_yes);
			TextView text = (TextView) findViewById(R.id.tv_vote_yes);
			icon.setImageResource(R.drawable.ic_calculate_yes_s);
			text.setTextColor(0xffff8000);
			voteResult = result;
			Toast.makeText(context, "投票成功！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Binds DealRecord items to item_price_latest rows. Every text comes from a DealRecord getter,
	 * and the rate text also takes the record's colour.
	 */
	class DealListAdapter extends BaseListAdapter<DealRecord> {

		private LayoutInflater inflater;

		public DealListAdapter(Context context) {
			super(context);
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DealRecord dealRecord = items.get(position);
			DealViewHolder holder;
			// Views are looked up once per inflated row and cached in a holder kept as the row's
			// tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_price_latest, null);
				holder = new DealViewHolder();
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
				holder.areaText = (TextView) convertView.findViewById(R.id.tv_area);
				holder.ownDaysText = (TextView) convertView.findViewById(R.id.tv_own_days);
				holder.dealDateText = (TextView) convertView.findViewById(R.id.tv_deal_date);
				holder.rateText = (TextView) convertView.findViewById(R.id.tv_rate);
				holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
				convertView.setTag(holder);
			} else {
				holder = (DealViewHolder) convertView.getTag();
			}

			holder.titleText.setText(dealRecord.getSummary());
			holder.areaText.setText(dealRecord.getPriceLabel());
			holder.ownDaysText.setText(dealRecord.getHoldingPeriodLabel());
			holder.dealDateText.setText(dealRecord.getTradeDateLabel());
			holder.rateText.setText(dealRecord.getRateLabel());
			holder.rateText.setTextColor(dealRecord.getRateColor());
			holder.priceText.setText(dealRecord.getPriceDisplay());
			// The record is stored on the title view, which is how the deal list's item click
			// listener finds the tapped deal.
			holder.titleText.setTag(dealRecord);

			return convertView;
		}

		class DealViewHolder {
			public TextView titleText;
			public TextView areaText;
			public TextView ownDaysText;
			public TextView dealDateText;
			public TextView rateText;
			public TextView priceText;
		}

	}

	/**
	 * Binds House items to item_house_list rows. Non-video houses get price, unit, area, address,
	 * title, VIP badge, cover image, up to three tags and a read/unread title colour. Video houses
	 * show the alternate layout only.
	 */
	public class HouseListAdapter extends BaseListAdapter<House> {

		private LayoutInflater inflater;
		private String vipPicUrl;
		private ArticleReadHelper viewedHistory;
		
		public HouseListAdapter(Context context, ArticleReadHelper viewedHistory) {
			super(context);
			this.viewedHistory = viewedHistory;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The VIP badge URL is read once per adapter from IconJsonParser's "vipPic" entry and
			// reused for every VIP row.
			vipPicUrl = (String) IconJsonParser.getIconInfo(context, "vipPic").get("pic_url");
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			House house = items.get(position);
			HouseViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_house_list, null);
				holder = new HouseViewHolder();
				holder.placeholderLayout = (RelativeLayout) convertView.findViewById(R.id.rl_house_list_item);
				holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.item_ll_house_list_item);
				holder.priceText = (TextView) convertView.findViewById(R.id.price);
				holder.viewCountText = (TextView) convertView.findViewById(R.id.view_list_view_item);
				holder.communityText = (TextView) convertView.findViewById(R.id.commAndAddress);
				holder.priceUnitText = (TextView) convertView.findViewById(R.id.price_unit);
				holder.titleText = (TextView) convertView.findViewById(R.id.title);
				holder.mvipIcon = (ImageView) convertView.findViewById(R.id.is_mvip);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.tag1Text = (TextView) convertView.findViewById(R.id.tag_arr_1);
				holder.tag2Text = (TextView) convertView.findViewById(R.id.tag_arr_2);
				holder.tag3Text = (TextView) convertView.findViewById(R.id.tag_arr_3);
				convertView.setTag(holder);
			} else {
				holder = (HouseViewHolder) convertView.getTag();
			}

			// Video houses show only contentLayout, and none of their fields are bound. Clearing
			// the title tag also overrides a House left there by a recycled row.
			if(house.isHasVideo()) {
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.placeholderLayout.setVisibility(View.GONE);
				holder.titleText.setTag(null);
			} else {
				holder.contentLayout.setVisibility(View.GONE);
				holder.placeholderLayout.setVisibility(View.VISIBLE);

				holder.priceText.setText(house.getPrice().trim());
				holder.priceUnitText.setText(house.getPriceUnit());
				holder.viewCountText.setText(house.getArea().trim());
				holder.communityText.setText(house.getAddress().trim());
				holder.titleText.setText(house.getTitle().trim());

				// Only an isMvip of exactly "1" shows the badge, loaded from vipPicUrl with a
				// local drawable as placeholder; parseHouses defaults isMvip to "0".
				if(house.getIsMvip().equals("1")){
					ImageLoader.getInstance().loadUrlWithPlaceholder(vipPicUrl, holder.mvipIcon, R.drawable.ic_house_mvip);
					holder.mvipIcon.setVisibility(View.VISIBLE);
				}else{
					holder.mvipIcon.setVisibility(View.GONE);
				}

				// The price colour depends on regionName: it matches LookupTables' "sale" or
				// "housing" name, and anything else gets the rent colour.
				if(house.getRegionName().equals((String)LookupTables.typeEnglishNames.get("sale"))){
					ColorStateList csl = mContext.getResources().getColorStateList(R.color.price_sale);
					holder.priceText.setTextColor(csl);
					holder.priceUnitText.setTextColor(csl);
				}else if(house.getRegionName().equals((String)LookupTables.typeEnglishNames.get("housing"))){
					ColorStateList csl = mContext.getResources().getColorStateList(R.color.price_housing);
					holder.priceText.setTextColor(csl);
					holder.priceUnitText.setTextColor(csl);
				}else{
					ColorStateList csl = mContext.getResources().getColorStateList(R.color.price_rent);
					holder.priceText.setTextColor(csl);
					holder.priceUnitText.setTextColor(csl);
				}

				String coverImage = house.getCoverSrc();
				ImageLoader.getInstance().loadUrlWithDefault(coverImage, holder.imageView);

				// Each tag view is shown only for a non-null, non-blank value; otherwise it is
				// hidden so recycled rows don't keep an old tag.
				if((house.getTagArr1() != null && !TextUtils.isEmpty(house.getTagArr1())) && !house.getTagArr1().trim().equals("")){
					holder.tag1Text.setText(house.getTagArr1().trim());
					holder.tag1Text.setVisibility(View.VISIBLE);
				}else{
					holder.tag1Text.setVisibility(View.GONE);
				}
				if((house.getTagArr2() != null && !TextUtils.isEmpty(house.getTagArr2())) && !house.getTagArr2().trim().equals("")){
					holder.tag2Text.setText(house.getTagArr2().trim());
					holder.tag2Text.setVisibility(View.VISIBLE);
				}else{
					holder.tag2Text.setVisibility(View.GONE);
				}
				if((house.getTagArr3() != null && !TextUtils.isEmpty(house.getTagArr3())) && !house.getTagArr3().trim().equals("")){
					holder.tag3Text.setText(house.getTagArr3().trim());
					holder.tag3Text.setVisibility(View.VISIBLE);
				}else{
					holder.tag3Text.setVisibility(View.GONE);
				}

				holder.titleText.setTag(house);

				// With a history helper, houses whose code is recorded as read get grey titles and
				// others get black; without one, the title keeps its existing colour.
				if(viewedHistory != null){
					if(viewedHistory.isArticleRead(viewedHistory, house.getHouseCode())) {
						holder.titleText.setTextColor(Color.parseColor("#ff666666"));
					}
					else {
						holder.titleText.setTextColor(Color.parseColor("#000000"));
					}
				}
			}

			return convertView;
		}

		@SuppressWarnings("unchecked")
		public List<House> parseHouses(List<HashMap<String, Object>> list, boolean starred) {
			List<House> houses = new ArrayList<House>();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> item = (HashMap<String, Object>) list.get(i);
					House house = new House();
					house.setStarred(starred);
					house.setHouseCode((String) item.get("houseid"));
					house.setTitle((String) item.get("title"));
					house.setPrice((String) item.get("price"));
					house.setPriceUnit((item.containsKey("price_unit")) ? (String) item.get("price_unit") : "");
					house.setArea((String) item.get("area"));
					house.setAddress((String) item.get("address"));
					house.setIsMvip((item.containsKey("isvip")) ? (String) item.get("isvip") : "0");
					house.setOwnerId((item.containsKey("ownerid")) ? (String) item.get("ownerid") : "-1");
					house.setCoverSrc((String) item.get("cover_src"));
					// All three slots start as "" so a house with fewer tags never shows stale
					// values.
					house.setTagArr1("");
					house.setTagArr2("");
					house.setTagArr3("");
					ArrayList<String> tagAry = (item.containsKey("tagArr")) ? (ArrayList<String>) item.get("tagArr") : null;
					if(tagAry != null){
						int i1 = 0;
						for(int i2=0;i2<tagAry.size();i2++){
							String tag = (String) tagAry.get(i2);
							if((tag == null || TextUtils.isEmpty(tag)) || tag.trim().equals("")){
								continue;
							}
							// i1 counts only accepted tags; from the fourth one on there is no
							// matching case, so extra tags are ignored.
							switch(i1){
							case 0:
								house.setTagArr1(tag);
								break;
							case 1:
								house.setTagArr2(tag);
								break;
							case 2:
								house.setTagArr3(tag);
								break;
							}
							i1++;
						}
					}
					houses.add(house);
				}
			}
			return houses;
		}
		
		class HouseViewHolder{
			public RelativeLayout placeholderLayout;
			public LinearLayout contentLayout;
			public TextView priceText;
			public TextView viewCountText;
			public TextView communityText;
			public TextView priceUnitText;
			public TextView titleText;
			public ImageView imageView;
			public TextView tag1Text;
			public TextView tag2Text;
			public TextView tag3Text;
			public ImageView mvipIcon;
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Fetches the valuation data off the main thread and applies it on the main thread. A null
	 * result, from no network, leads to a network-error toast.
	 */
	public class ValuationLoadTask extends AsyncTask<String, Integer, Map<String, Object>>{

		/**
		 * The URL with version, SDK level and access token is built when the task is constructed
		 * in onCreate, not when the task runs.
		 */
		String valuationUrl = String.format("https://www.listings-portal.example/Api/dealData/getHousingValuation?device=android&version=%s&sdk=%s&access_token=%s", 
				AppInfo.getInstance().getVersion(),
				Build.VERSION.SDK,
				((BaseApplication)getApplication()).getUserInfo().getAccessToken());

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			return requestValuation(params);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			onValuationLoaded(result);
		}

		protected Map<String, Object> requestValuation(String... params) {
			// Without a network the request is skipped and null is returned. The result of
			// SignatureUtils.sign on the full URL plus id is passed to JsonParser.parse.
			if(!NetworkUtils.isNetworkAvailable(context)) return null;
			return JsonParser.parse(SignatureUtils.sign(valuationUrl + "&id=" + houseId));
		}

		@SuppressWarnings("unchecked")
		protected void onValuationLoaded(Map<String, Object> result) {
			// The spinner is hidden and the content shown before the result is checked, so a
			// failed load leaves an empty page visible.
			loadingLayout.setVisibility(View.GONE);
			contentScroll.setVisibility(View.VISIBLE);
			contentScroll.fullScroll(ScrollView.FOCUS_UP);
			if(!NetworkUtils.isNetworkAvailable(context)) {
				Toast.makeText(EvaluateActivity.this.context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// Status "1" fills the views and then the chart. Status "0" toasts the server's msg,
			// or a default failure text when msg is missing. Any other status, or a result without
			// "status", shows nothing.
			if(result != null && !result.equals("null") && !result.equals("") && result.containsKey("status")) {
				String status = (String) result.get("status");
				HashMap<String, Object> data = (result.containsKey("data")) ? (HashMap<String, Object>) result.get("data") : new HashMap<String, Object>();
				if(status.equals("1")){
					bindData(data);
					valuationFragment.updateChart(data);
				}else if(status.equals("0")){
					String message = (data.containsKey("msg")) ? (String) data.get("msg") : "獲取數據失敗";
					if(!TextUtils.isEmpty(message)){
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

	}

	/**
	 * Sends a yes (1) or no (0) vote for houseId together with the user's id. It shows a progress
	 * dialog while running, and on success it calls showVoteResult.
	 */
	public class DealVoteTask extends AsyncTask<String, Integer, Map<String, Object>>{
		String voteUrl = String.format("https://www.listings-portal.example/Api/dealData/voteHousingValuation?device=android&version=%s&sdk=%s&access_token=%s&user_id=%s", 
				AppInfo.getInstance().getVersion(),
				Build.VERSION.SDK,
				((BaseApplication)getApplication()).getUserInfo().getAccessToken(),
				((BaseApplication)getApplication()).getUserInfo().getUserId());

		/**
		 * Both the "vote" query value and the argument later passed to showVoteResult.
		 */
		int voteType;
		protected DealVoteTask(int voteType) {
			this.voteType = voteType;
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			return requestVote(params);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			onVoteResult(result);
		}

		protected Map<String, Object> requestVote(String... params) {
			if(!NetworkUtils.isNetworkAvailable(context)) return null;
			// Returns null without a network; otherwise the signed URL with vote and id is parsed
			// like the valuation request.
			return JsonParser.parse(SignatureUtils.sign(voteUrl + "&vote=" + voteType + "&id=" + houseId));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@SuppressWarnings("unchecked")
		protected void onVoteResult(Map<String, Object> result) {
			// Dismisses the dialog that onPreExecute stored in the shared loadingDialog field.
			loadingDialog.dismiss();
			// Unlike the valuation task, this shows the network toast and keeps going; the
			// null-result check below then ends the method.
			if(!NetworkUtils.isNetworkAvailable(context)) {
				Toast.makeText(EvaluateActivity.this.context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
			}
			if(result == null || result.equals("null") || result.equals("") || !result.containsKey("status")) {
				return;
			}
			String status = (String) result.get("status");
			HashMap<String, Object> data = (result.containsKey("data")) ? (HashMap<String, Object>) result.get("data") : new HashMap<String, Object>();
			// Only status "1" records the vote. Status "0" shows the server's msg only when it is
			// present and non-empty.
			if(status.equals("1")){
				showVoteResult(voteType, data);
			}else if(status.equals("0")){
				String message = (data.containsKey("msg")) ? (String) data.get("msg") : null;
				if(!TextUtils.isEmpty(message)){
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// The dialog is cancelable, so the user can dismiss it; the task keeps running and its
			// result is still applied.
			loadingDialog = ProgressDialog.show(context, "", "正在處理...", true);
			loadingDialog.setCancelable(true);
		}

	}

}

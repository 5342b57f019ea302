/*
 * Shows the user's subscribed house listings as a paged list, with a header of subscription
 * conditions and buttons to edit or delete the subscription. onCreate runs initData, initViews and
 * then loadSubscriptions. LoadSubscriptionTask fetches one page per run using the shared page
 * counter, fills the adapter, and copies the response's edit_area values into fields that the edit
 * button later passes to EditSubscriptionActivity. The scroll listener decides when to ask for the
 * next page and slides the condition header out or in. DeleteSubscriptionTask clears the stored
 * subscription preferences and closes the screen when the server reports status "1".
 */
package com.lanvavio.android.hk591new.ui.subscribe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.HouseListAdapter;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.ui.BrowserActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;
import com.lanvavio.android.hk591new.ui.main.message.UnreadMessageManager;
import com.lanvavio.android.hk591new.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的订阅
 */
public class MySubscriptionActivity extends BaseFragmentActivity implements Animation.AnimationListener {
	/** 总记录数 **/
	private String totalRecords = "";
	/** 列表URL **/
	private String listUrl = "";
	/** Context **/
	private Context context;
	/** 当前页码 **/
	private int page = 1;
	/** 
	 * 是否还能加载更多，在非加载状态才能加载 
	 **/
	private boolean canLoadMore = true;
	/** 
	 * 是否还能删除订阅 
	 **/
	private boolean canDelete = true;
	
	/** 是否返回首页 */
	private boolean goHome = false;
	/** 最后首条数据值 **/
	private int lastFirstItem = 0;
	/** 
	 * 首条数据值
	 **/
	private int firstItem = 0;
	/**
	 * Set to true when a show or hide animation of the condition header starts, and set back to
	 * false in onAnimationEnd.
	 */
	protected boolean animating;
	/**
	 * Holds every loaded house across pages. Page 1 replaces its items and later pages append to
	 * them, so position in the list view maps directly to getItems().
	 */
	private HouseListAdapter adapter;
	
	private TextView typeText;
	private TextView ruleText;
	private TextView remindText;
	private SharedPrefs preferences;
	private TextView editButton;
	private Button deleteButton;
	private ImageButton backButton;
	/**
	 * Passed to the adapter and marked on each detail tap, so houses the user has opened can be
	 * shown as read.
	 */
	private com.lanvavio.android.hk591new.cache.ArticleReadHelper recentHouseStore;
	
	private LinearLayout loadingLayout;
	private LinearLayout footerLayout;
	private LinearLayout noMoreLayout;
	
	private ListView subscriptionListView;
	private RelativeLayout conditionsLayout;
	
	/**
	 * One past the last visible row, taken from onScroll. For example, with first visible row 15
	 * and 5 rows visible it is 20, which equals adapter.getCount() when the list holds 20 items
	 * and the bottom is reached.
	 */
	private int lastVisibleEnd;
	// Arguments
	private String type = "";
	/**
	 * These fields, together with type, start empty and are overwritten from edit_area on each
	 * successful load. The edit button forwards them unchanged, so it only carries server values
	 * after a page has loaded.
	 */
	private String areaId = "";
	private String districtId = "";
	private String areaName = "";
	private String price = "";
	private String purpose = "";
	private String room = "";
	private String area = "";
	private String houseType = "";
	private String pushRate = "";
	private String email = "";
	private String userId = "";
	private String idCode = "";
	private String registrationId = "";
	private String device = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initViews because initViews binds the adapter and uses context.
		// loadSubscriptions comes last because the task's onPreExecute shows loadingLayout, which
		// is only found in initViews.
		super.onCreate(savedInstanceState);
		// 设置窗口特征
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_subscription);
		initData();
		initViews();
		loadSubscriptions();
		MobclickAgent.onEvent(this, "MySubscription", "visit_count");
	}

	private void loadSubscriptions() {
		// Without a connection no task is started and only a toast is shown. The page counter is
		// left as it was, so a later scroll retries the same page.
		if (NetworkUtils.isNetworkAvailable(context)) {
			new LoadSubscriptionTask().execute();
		} else {
			CustomToast.createToast(context,
					context.getResources().getString(R.string.sys_network_error)).show();
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		context = MySubscriptionActivity.this;
		recentHouseStore = new com.lanvavio.android.hk591new.cache.ArticleReadHelper(context);
		preferences = new SharedPrefs(context, "hk591new");
		// Entering the screen resets the "is_remind_subscription" flag to "0" and commits it at
		// once.
		preferences.putString("is_remind_subscription", "0");
		preferences.commit();
		adapter = new HouseListAdapter(context, recentHouseStore);
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				// A missing "is_go_home" extra leaves goHome false, so back simply finishes this
				// activity.
				goHome = bundle.containsKey("is_go_home") ? bundle.getBoolean("is_go_home") : false;
			}
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// 加载更多的视图 ll_footer
		footerLayout = (LinearLayout) findViewById(R.id.ll_footer);
		// The footer and no-more rows start hidden. Only the load task and the scroll listener
		// make them visible.
		footerLayout.setVisibility(View.GONE);
		// 底部提示 ll_no_more_house
		noMoreLayout = (LinearLayout) findViewById(R.id.ll_no_more_house);
		noMoreLayout.setVisibility(View.GONE);

		loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);

		// 页头的筛选条件
		conditionsLayout = (RelativeLayout) findViewById(R.id.rl_conditions);
		// Kept hidden until a successful load fills the type, rule and rate texts.
		conditionsLayout.setVisibility(View.GONE);
		backButton = (ImageButton) findViewById(R.id.btn_title_bar_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackOrHome();
			}
		});
		
		editButton = (TextView) findViewById(R.id.tv_edit_subscription);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("type", type);
				bundle.putString("area_id", areaId);
				bundle.putString("district_id", districtId);
				bundle.putString("area_name", areaName);
				bundle.putString("price", price);
				bundle.putString("purpose", purpose);
				bundle.putString("room", room);
				bundle.putString("area", area);
				bundle.putString("house_type", houseType);
				bundle.putString("pushRate", pushRate);
				bundle.putString("email", email);
				bundle.putString("user_id", userId);
				bundle.putString("id_code", idCode);
				bundle.putString("registration_id", registrationId);
				bundle.putString("device", device);
				Intent intent = new Intent(MySubscriptionActivity.this, EditSubscriptionActivity.class);
				// The "action" key is set to "edit" so the edit screen receives it along with the
				// current condition values.
				bundle.putString("action", "edit");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		deleteButton = (Button) findViewById(R.id.btn_delete_subscription);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					new AlertDialog.Builder(context)
					.setMessage("您確定要刪除訂閱內容嗎?")
					.setTitle("刪除訂閱")
					.setPositiveButton(R.string.sys_btn_text_ok,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							// canDelete is false while a DeleteSubscriptionTask is running.
							// Confirming the dialog a second time during that run therefore does
							// nothing.
							if (canDelete) {
								new DeleteSubscriptionTask().execute();
							}
						}
					})
					.setNegativeButton(R.string.sys_btn_text_cancel,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
						}
					}).show();
				} else {
					CustomToast.createToast(context,
							context.getResources().getString(R.string.sys_network_error)).show();
				}
			}
		});
		typeText = (TextView) findViewById(R.id.tv_name);
		ruleText = (TextView) findViewById(R.id.tv_other);
		remindText = (TextView) findViewById(R.id.tv_remind);

		subscriptionListView = (ListView) findViewById(R.id.my_subscription_list_view);
		subscriptionListView.setAdapter(adapter);
		// 房屋列表点击事件
		subscriptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position,
							long id) {
						try {
							// The position is used as a direct index into the adapter items. Any
							// exception here, including an index outside the list, is caught and
							// the tap is ignored.
							House house = (House) adapter.getItems().get(position);
							if (null == house) {
								return;
							}
							// When getUnitPrice is "10", the item opens in BrowserActivity, with
							// getMaxPrice passed as the "url" extra. All other items go to a
							// detail screen.
							if (house.getUnitPrice().equals("10")){
								String title = "" + house.getTitle();
								Bundle bundle = new Bundle();
								bundle.putString("url", house.getMaxPrice());
								bundle.putString("title", title);
								Intent intent = new Intent();
								intent.putExtras(bundle);
								intent.setClass(MySubscriptionActivity.this, BrowserActivity.class);
								startActivity(intent);
							} else {
								recentHouseStore.markArticleRead(recentHouseStore, house.getHouseCode());
								Intent intent = new Intent();
								// DetailStateStore picks between the swipeable detail list and the
								// single detail page. listUrl and totalRecords from the last load
								// go along so the detail list can continue the same result set.
								intent.setClass(context, DetailStateStore.getInstance(context).isJumpDetailList() ? HouseDetailListActivity.class : HouseDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("house", house);
								bundle.putString("list_url", listUrl);
								bundle.putString("item_total", totalRecords);
								bundle.putString("fromWhere", "subscription");
								intent.putExtras(bundle);
								startActivity(intent);
							}
						} catch (Exception e) {
						}
					}
				});
		// 列表滚动监听动画
		subscriptionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// Acts only once scrolling has stopped with the last row visible and no
						// load in progress.
						if (lastVisibleEnd == adapter.getCount()
								&& scrollState == SCROLL_STATE_IDLE
								&& canLoadMore) {
							int records = -1;
							try {
								// totalRecords may be empty or non-numeric. In that case records
								// stays -1 and the next page is requested anyway.
								records = Integer.parseInt(totalRecords);
							} catch (Exception e) {
							}
							// For example, records 25 with 25 items loaded shows the no-more row,
							// while 20 loaded items requests the next page.
							if (records != -1 && adapter.getCount() >= records) {
								noMoreLayout.setVisibility(View.VISIBLE);
							} else {
								loadSubscriptions();
							}
						} else if (lastVisibleEnd < adapter.getCount()
								&& scrollState == SCROLL_STATE_IDLE) {
							noMoreLayout.setVisibility(View.GONE);
						}
						if (scrollState == SCROLL_STATE_IDLE) {
							// A larger first visible row than at the last idle moment means the
							// user scrolled down, so the header is hidden. A smaller one means the
							// user scrolled up, so it is shown again. For example, going from row
							// 3 to row 7 hides the header.
							if (firstItem > lastFirstItem) {
								if (conditionsLayout.getVisibility() == View.VISIBLE) {
									Animation animation = AnimationUtils.loadAnimation(
											MySubscriptionActivity.this,
											R.anim.floating_action_button_hide);
									animation.setAnimationListener(MySubscriptionActivity.this);
									conditionsLayout.setVisibility(View.GONE);
									// Visibility is set before the animation starts, so the
									// header's final state does not depend on the animation
									// finishing.
									conditionsLayout.startAnimation(animation);
									animating = true;
								}
							} else if (firstItem < lastFirstItem
									&& conditionsLayout.getVisibility() == View.GONE) {
								Animation animation = AnimationUtils.loadAnimation(
										MySubscriptionActivity.this,
										R.anim.floating_action_button_show);
								animation.setAnimationListener(MySubscriptionActivity.this);
								conditionsLayout.setVisibility(View.VISIBLE);
								conditionsLayout.startAnimation(animation);
								animating = true;
							}
							// Updated only at idle, so the comparison spans a whole gesture rather
							// than each onScroll callback.
							lastFirstItem = firstItem;
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Both values are recorded on every scroll callback and read in
						// onScrollStateChanged when scrolling stops.
						lastVisibleEnd = firstVisibleItem + visibleItemCount;
						firstItem = firstVisibleItem;
					}
				});
	}

	/**
	 * 返回或回到首页
	 */
	private void goBackOrHome() {
		//如果带有返回首页标记，先回首页
		if (goHome) {
			// Stores "find" as the main screen's current tab before MainActivity is started.
			preferences.putString("main_current_tab", "find");
			preferences.commit();
			Intent intent = new Intent();
			intent.setClass(MySubscriptionActivity.this, MainActivity.class);
			startActivity(intent);
		}
		// Finishes in both cases, so when goHome is set the main screen replaces this one rather
		// than sitting beneath it.
		if (!isFinishing()) {
			finish();
		}
	}

	/**
	 * 加载我的订閱列表任务
	 */
	private class LoadSubscriptionTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared here and set again in onPostExecute or onCancelled, so the scroll listener
			// cannot queue a second page while this one runs.
			canLoadMore = false;
			// The full-screen loader is used for the first page and the footer loader for later
			// pages.
			if (page == 1) {
				if (null != loadingLayout)
					loadingLayout.setVisibility(View.VISIBLE);
			} else {
				if (null != footerLayout)
					footerLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// The request carries the device's sole id and the current page. The string returned
			// by SignatureUtils.sign is what onPostExecute parses as JSON.
			String url = ApiUrls.rssListUrl + "&isPush=2&idcode=" + DeviceIdUtils.getSoleId(context) + "&page=" + page;
			return SignatureUtils.sign(url);
		}

		@Override
		protected void onCancelled() {
			canLoadMore = true;
			if (null != loadingLayout)
				loadingLayout.setVisibility(View.GONE);
			if (null != footerLayout)
				footerLayout.setVisibility(View.GONE);
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				canLoadMore = true;
				if (!TextUtils.isEmpty(result)) {
					HashMap<String, Object> root = JsonParser.parseMap(result);
					if (null != root) {
						String status = root.containsKey("status") ? (String) root.get("status") : "";
						// Any status other than "1" leaves the list, the fields and the page
						// counter unchanged.
						if (status.equals("1")) {
							HashMap<String, Object> data = (HashMap<String, Object>) root.get("data");
							List items = (List) data.get("items");
							List<House> houses = adapter.parseItems(items, false);
							// Page 1 replaces the list and resets the saved subscription unread
							// count to 0. A later page is appended unless all of its houses are
							// already present, which covers a page that is returned twice.
							if (page == 1) {
								adapter.setItems(houses);
								UnreadMessageManager.getInstance(context).saveSubscriptionUnreadCount(0);
							} else if (!adapter.getItems().containsAll(houses)) {
								adapter.appendItems(houses);
							}
							totalRecords = data.containsKey("records") ? (String) data.get("records") : "";
							if (!TextUtils.isEmpty(totalRecords)) {
								// The total is toasted after every successful page, not only the
								// first.
								CustomToast.createToast(context,"共找到" + totalRecords + "間房屋").show();
							}
							listUrl = data.containsKey("list_url") ? (String) data.get("list_url") : "";
							// 条件筛选
							String typeName = data.containsKey("type_name") ? (String) data.get("type_name") : "";
							if (TextUtils.isEmpty(typeName)) {
								typeText.setVisibility(View.GONE);
							} else {
								typeText.setText(typeName);
								typeText.setVisibility(View.VISIBLE);
							}
							String pushRule = data.containsKey("push_rule") ? (String) data.get("push_rule") : "";
							if (TextUtils.isEmpty(pushRule)) {
								ruleText.setVisibility(View.GONE);				
							} else {
								ruleText.setText(pushRule);
								ruleText.setVisibility(View.VISIBLE);
								// Only a non-empty rule is saved to "subscription_condition". An
								// empty one hides the text and keeps the previously stored value.
								preferences.putString("subscription_condition", pushRule);
								preferences.commit();
							}
							String pushRateText = data.containsKey("push_rate") ? (String) data.get("push_rate") : "";
							if (TextUtils.isEmpty(pushRateText)) {
								remindText.setVisibility(View.GONE);
							} else {
								remindText.setText(pushRateText);
								remindText.setVisibility(View.VISIBLE);
							}
							conditionsLayout.setVisibility(View.VISIBLE);
							//edit_area设置获取参数
							HashMap<String, Object> editArea = data.containsKey("edit_area") ? (HashMap<String, Object>) data.get("edit_area") : new HashMap<String, Object>();
	                        type = editArea.containsKey("type") ? (String) editArea.get("type") : "1";
	                        areaId = editArea.containsKey("area_id") ? (String) editArea.get("area_id") : "0";
							districtId = editArea.containsKey("district_id") ? (String) editArea.get("district_id") : "0";
							areaName = editArea.containsKey("areaText") ? (String) editArea.get("areaText") : "";
							price = editArea.containsKey("price") ? (String) editArea.get("price") : "0";
							purpose = editArea.containsKey("purpose") ? (String) editArea.get("purpose") : "0";
							room = editArea.containsKey("room") ? (String) editArea.get("room") : "0";
							area = editArea.containsKey("area") ? (String) editArea.get("area") : "0";
							houseType = editArea.containsKey("house_type") ? (String) editArea.get("house_type") : "0";
							pushRate = editArea.containsKey("push_rate") ? (String) editArea.get("push_rate") : "0";
							email = editArea.containsKey("email") ? (String) editArea.get("email") : email;
							userId = editArea.containsKey("user_id") ? (String) editArea.get("user_id") : userId;
							idCode = editArea.containsKey("idcode") ? (String) editArea.get("idcode") : idCode;
							registrationId = editArea.containsKey("registration_id") ? (String) editArea.get("registration_id") : registrationId;
							device = editArea.containsKey("device") ? (String) editArea.get("device") : "4";
							// The counter advances only after a page is accepted, so a failed or
							// rejected response retries the same page next time.
							page++;
						}
					}
				}
			} catch (Exception e) {
			} finally {
				// Runs in finally, so both loaders are hidden even when parsing throws.
				if (null != loadingLayout)
					loadingLayout.setVisibility(View.GONE);
				if (null != footerLayout)
					footerLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 删除订阅任务
	 */
	private class DeleteSubscriptionTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			// Blocks another delete from the dialog until this task completes or is cancelled.
			canDelete = false;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// registrationId comes from the last successful list load's edit_area.
			String url = "https://www.rental-portal.example/api/mailPaper/deleteMailPaper?registration_id=" + registrationId;
			return SignatureUtils.sign(url);
		}

		@Override
		protected void onCancelled() {
			canDelete = true;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				canDelete = true;
				if (!TextUtils.isEmpty(result)) {
					JSONObject root = new JSONObject(result);
					// The server's "data" value is parsed again as a JSON object to read "msg".
					// Any message is toasted, whatever the status.
					String status = root.isNull("status") ? "" : root.getString("status");
					String data = root.isNull("data") ? "" : root.getString("data");
					JSONObject json = new JSONObject(data);
					String msg = json.isNull("msg") ? "" : json.getString("msg");
					if (!TextUtils.isEmpty(msg)) {
						CustomToast.createToast(context, msg).show();
					}
					if (status.equals("1")) {
						// On success, both the has-subscription flag and the stored condition are
						// cleared before the activity finishes.
						preferences.putString("is_has_subscription", "0");
						preferences.commit();
						preferences.putString("subscription_condition", "");
						preferences.commit();
						finish();
					}
				} else {
					CustomToast.createToast(context,
							context.getResources().getString(R.string.delete_subscription_error)).show();
				}
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		animating = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls see it. Resetting page to 1 then
		// makes the load replace the list instead of appending to it.
		setIntent(intent);
		//更新订阅列表
		page = 1;
		loadSubscriptions();
	}
	
	// 捕获物理上的返回键
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back key event is consumed. Only the first ACTION_DOWN with repeat count 0
		// triggers goBackOrHome, so holding the key does not fire it repeatedly.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (event.getRepeatCount() == 0)) {
				goBackOrHome();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}

/*
 * Shows a paged list of the user's spending records. QueryMoneyListTask fetches one page off the
 * UI thread, and showPage turns each returned item into a ShareInfo row for MoneyListAdapter. The
 * scroll listener and the task share pageNumber, totalRecords and loadingPage. When scrolling
 * stops with the row after the last item visible, pageNumber goes up and the next task starts,
 * unless one is already running or every record is shown. A failed later page rolls pageNumber
 * back, and tapping the bank-list row replaces this screen with BankListActivity.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.MoneyListAdapter;
import com.lanvavio.android.hk591new.activity.BankListActivity;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.ShareInfo;
import com.lanvavio.android.hk591new.model.UserReview;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.widget.PageListView;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyListActivity2 extends BaseAppCompatActivity {
	/* 列表组件 */
	private PageListView listView;
	private LinearLayout listLayout, emptyLayout, loadingLayout;
	public List<ShareInfo> moneyItems = new ArrayList<>();
	// 列表适配器
	private MoneyListAdapter adapter;
	/**
	 * lastVisiblePosition is the index of the bottom visible row, set in onScroll and compared
	 * with the adapter count in onScrollStateChanged.
	 */
	private int lastVisiblePosition = 0, visibleCount = 0;
	/**
	 * pageNumber is the page sent to the server; it starts at 1 and is raised before each later
	 * request, then lowered again if that request fails.
	 */
	private int pageNumber = 1;

	/** True while a page request is running, so at most one runs at a time. */
	private boolean loadingPage = false;

	/**
	 * totalRecords is the server's "records" count; it stays 0 until a page loads with status "1".
	 */
	private int totalRecords = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moeny_list2);


		initViews();
		initToolbar();

		// The task gets 0 only as a first-load marker, so a failure here does not lower
		// pageNumber; the request itself still asks for page 1 because fetchPage reads the
		// pageNumber field.
		new QueryMoneyListTask(0).execute();
	}

	/**
	 *
	 * 初始化界面元素.
	 */
	private void initViews() {
		listView = (PageListView) findViewById(R.id.listview);
		listLayout = (LinearLayout) findViewById(R.id.list_view_layout);
		emptyLayout = (LinearLayout) findViewById(R.id.body_empty_layout);
		loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);

		// Only the loading view shows until the first result arrives; showPage then switches to
		// the list or the empty view.
		listLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);

		adapter = new MoneyListAdapter(MoneyListActivity2.this);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final TextView textView = (TextView) view
						.findViewById(R.id.question);
				if (textView == null)
					return;
				UserReview userReview = (UserReview) textView.getTag();
				if (userReview == null)
					return;

			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// True when the last visible row sits one past the adapter's last item, for
				// example 20 items with firstVisibleItem 14 and 7 rows visible gives 14 + 7 - 1 =
				// 20.
				boolean isCanLoad = (MoneyListActivity2.this.adapter.getCount() - 1) + 1 == MoneyListActivity2.this.lastVisiblePosition;

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& isCanLoad) {
					// 如果加载完全部的记录
					if (MoneyListActivity2.this.adapter.getCount() >= totalRecords) {
						// Every record is already in the adapter, so the footer is removed and no
						// request is made.
						MoneyListActivity2.this.listView.removeLoadingFooter();
					} else if (!MoneyListActivity2.this.loadingPage) {
						// pageNumber is raised before the task starts because fetchPage reads this
						// field, not the task's page value.
						MoneyListActivity2.this.pageNumber = MoneyListActivity2.this.pageNumber + 1;
						new QueryMoneyListTask(MoneyListActivity2.this.pageNumber)
								.execute();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				// 计算最后一个可见条目的索引值
				lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
			}
		});

		// Opens BankListActivity and finishes this screen, so Back from the bank list does not
		// come back here.
		final LinearLayout ll_bank_list = (LinearLayout) findViewById(R.id.ll_bank_list);
		ll_bank_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(MoneyListActivity2.this, BankListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.remain, R.anim.remain);
				finish();
			}
		});
	}

	/**
	 * 初始化Toolbar
     */
	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
				Toolbar.LayoutParams.WRAP_CONTENT,
				Toolbar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		toolbarTitle.setLayoutParams(layoutParams);
		toolbarTitle.setText("消費明細");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater();
		return true;
	}

	/**
	 * 消费明细查询.
	 */
	public class QueryMoneyListTask extends
			AsyncTask<String, Integer, Map<String, Object>> {
		int page = 0;

		public QueryMoneyListTask(int index) {
			page = index;
		}

		/**
		 * 抓取网络数据.
		 */
		protected Map<String, Object> fetchPage(String... params) {

			//  网络正常判断
			if (!NetworkUtils.isConnected(context)) {
				// With no connection the task returns null, which showPage treats as a page that
				// did not load.
				return null;
			}
			// The request URL carries the user's access token and the current pageNumber, and is
			// signed as a whole before JsonParser fetches and parses it.
			String signUrl = SignatureUtils
					.sign(ApiUrls.moneyRecordUrl + "&access_token="
							+ BaseApplication.getInstance().getUserInfo()
									.getAccessToken() + "&page=" + pageNumber);
			return JsonParser.parse(signUrl);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			return fetchPage(params);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			showPage(result);
		}

		/**
		 * 数据发回后做的事情.
		 */
		@SuppressWarnings("unchecked")
		protected void showPage(Map<String, Object> dataList) {
			// 加载后插入UI
			listLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);

			// The list is shown on every result, even a failed one, and the empty view below
			// replaces it only if the adapter ends up with no rows.
			listView.showMoreButton();
			if (!NetworkUtils.isConnected(context)) {
				Toast.makeText(context, R.string.sys_network_error,
						Toast.LENGTH_SHORT).show();
			}

			// 数据和初始化操作
			HashMap<String, Object> pager = null;
			String status;
			boolean pageLoaded = false;
			// Cleared before parsing so the next scroll to the end can start another request,
			// whatever this result holds.
			loadingPage = false;

			if (dataList != null && !dataList.equals("null")
					&& !dataList.equals("") && dataList.containsKey("status")) {
				status = (String) dataList.get("status");
				if (dataList.containsKey("data")) {
					pager = (HashMap<String, Object>) dataList.get("data");
				} else {
					pager = new HashMap<String, Object>();
				}
				// Only status "1" counts as loaded; any other status leaves the adapter unchanged
				// and falls through to the rollback below.
				if (status.equals("1")) {
					pageLoaded = true;
					List<HashMap<String, Object>> items = (List<HashMap<String, Object>>) pager
							.get("items");
					String records = (String) pager.get("records");
					// A missing or empty "records" gives 0; a non-numeric value makes
					// Integer.parseInt throw NumberFormatException.
					totalRecords = (records != null && !records.equals("") ? Integer
							.parseInt(records) : 0);
					listView.setItemTotal(totalRecords);
					List<ShareInfo> moneyItems = new ArrayList<>();
					if (items != null && items.size() > 0) {
						for (int i = 0; i < items.size(); i++) {
							HashMap<String, Object> item = items.get(i);
							String houseId, last;

							ShareInfo info = new ShareInfo();

							// A house id such as "123" becomes "(123)" and is appended to the
							// title; a missing or empty one adds nothing.
							houseId = item.containsKey("houseId") ? (String) item.get("houseId") : "";
							if (houseId != null && !houseId.equals("")) {
								houseId = "(" + houseId + ")";
							} else {
								houseId = "";
							}
							String general, vippost;
							// Missing plan counts default to "0", so a record with neither key
							// gets an empty description.
							general = item.containsKey("user_plan_general") ? (String) item.get("user_plan_general") : "0";
							vippost = item.containsKey("user_plan_vippost") ? (String) item.get("user_plan_vippost") : "0";

							last = "";
							// The description stays blank only when both counts are empty or both
							// are "0"; for example general "2" with vippost "0" still gives the
							// text with both counts.
							if ((general.equals("") && vippost.equals("")) || (general.equals("0") && vippost.equals("0"))) {
								last = "";
							} else {
								last = "普通(" + general + ")  VIP(" + vippost + ")";
							}

							// ShareInfo fields carry the record: signStr plus house id in title,
							// posttime in imageUrl, sign in shareTag and money in linkUrl.
							info.setTitle((String) item.get("signStr") + houseId);
							info.setDesc(last);
							info.setImageUrl((String) item.get("posttime"));
							info.setShareTag((String) item.get("sign"));
							info.setLinkUrl((String) item.get("money"));

							moneyItems.add(info);
						}
					}

					adapter.addItems(moneyItems);
				}
			}
			// A later page that did not load is requested again on the next scroll to the end.
			if (!pageLoaded && page > 0) {
				pageNumber = pageNumber - 1;
			}
			// Also true while totalRecords is still 0 after a failed first load, so the footer is
			// removed then as well.
			if (adapter.getCount() >= totalRecords) {
				listView.removeLoadingFooter();
			}

			// 如果记录为零
			if (adapter.getCount() == 0) {
				// 加载后插入UI
				listLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the scroll listener sees the request
			// as busy from the moment it is queued.
			loadingPage = true;
			listView.showLoading();
		}

	}
}

/*
 * Lists houses recommended for one house id, page by page, with a refresh button and a details
 * link per row. onCreate reads the id, sets up the list and its adapter, then starts
 * RecommendLoadTask for page 0. Scrolling to the end while idle starts the next page's task,
 * unless the adapter already holds totalRecords items or a task is still running. Each task's
 * showHouses appends the parsed houses, updates totalRecords and switches between the list, empty
 * and loading panels. Refresh cancels any running task, clears the adapter and reloads from page
 * 0.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.HouseListAdapter;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.cache.ArticleReadHelper;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.widget.PageListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HouseRecommendActivity extends BaseActivity {
	private ImageButton 		backButton;
	private ImageButton 		refreshButton;
	private LinearLayout 		listLayout;
	private LinearLayout 		emptyLayout;
	private LinearLayout		loadingLayout;

	private String				houseId;
	/**
	 * Holds the latest task; the scroll listener and refresh read its status to avoid overlapping
	 * loads.
	 */
	private RecommendLoadTask	loadTask;
	
	private PageListView 					listView;
	private BaseListAdapter<House> 			adapter;
	
	private Context context;
	private ArticleReadHelper dataHelper;
	
	public List<House> houseList = new ArrayList<House>();
	private int lastVisibleItem = 0;
	private int visibleCount = 0;
	/**
	 * Starts at 1 even though the first request sends p=0, so the first load started by scrolling
	 * sends p=2.
	 */
	private int page = 1;
	/**
	 * Taken from the server's "records" count; it decides when the loading footer is removed.
	 */
	private int totalRecords = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_house_recommend);

		context 		= this;
		dataHelper = new ArticleReadHelper(this);
		//获取传入参数
		Bundle bundle 	= this.getIntent().getExtras();
		// "R0000" is used when no houseId is passed.
		houseId = "R0000";
		if (bundle != null) {
			// The key must be present for the extra to be used; otherwise the "R0000" default
			// stays.
			houseId = (bundle.containsKey("houseId"))  ? bundle.getString("houseId") : "R0000";
		}
		this.initViews();
		loadTask = new RecommendLoadTask(0);
		loadTask.execute();
	}

	private void initViews() {
		backButton = (ImageButton) this.findViewById(R.id.head_left_btn);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View paramView) {
				HouseRecommendActivity.this.finish();
			}
		});
		
		refreshButton 		= (ImageButton) this.findViewById(R.id.head_right_btn);
		refreshButton.setOnClickListener(new RefreshClickListener());

		listLayout 			= (LinearLayout) this.findViewById(R.id.list_view_layout);
		emptyLayout 	 	= (LinearLayout) this.findViewById(R.id.body_empty_layout);
		loadingLayout 		= (LinearLayout)this.findViewById(R.id.body_loading_layout);
		
		listLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);

		listView 				= (PageListView) this.findViewById(R.id.listview);

		// The first character of houseId is the LookupTables key, for example "R" for "R0000";
		// houseId must be non-empty, because substring(0,1) throws on an empty string.
		String filterType = LookupTables.typeLetterCodes.get(houseId.substring(0,1));

		adapter = new HouseListAdapter (BaseApplication.getInstance(), dataHelper);
		((HouseListAdapter)adapter).setFilterType(filterType);
		adapter.setListView(listView);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView titleView = (TextView)view.findViewById(R.id.title);
				// The row's House is read from the tag on its title view; rows without a tag
				// ignore the tap.
				House house = (House) titleView.getTag();
				if (house == null) {
					return;
				}
				Intent intent = new Intent();
				// DetailStateStore picks the list-style or single details screen, and
				// "isRecommend" = "1" is passed with the house.
				intent.setClass(context, DetailStateStore.getInstance(context).isJumpDetailList() ? HouseDetailListActivity.class : HouseDetailActivity.class);
	
				Bundle bundle = new Bundle();
				bundle.putSerializable("house", house);
				bundle.putString("isRecommend", "1");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		listView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Equals adapter.getCount(), since the minus one and plus one cancel.
				int TotalItemCount = adapter.getCount() - 1 + 1;
				// Fires only when scrolling stops and the last visible position equals the item
				// count. For example, 20 items with first visible 15 and 6 visible gives 15 + 6 -
				// 1 = 20.
				if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem == TotalItemCount) {
					if (adapter.getCount() >= totalRecords) {
						listView.removeLoadingFooter();
					} else if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
						//如果刷到我们指定的最后一个数据的时候，则开始加载数据
						page++;
						loadTask = new RecommendLoadTask(page);
						loadTask.execute();
					}
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				// Position of the last visible row, which onScrollStateChanged compares with the
				// item count.
				lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}


	public void startRefreshAnimation() {
		this.stopRefreshAnimation();
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.refresh);
		animation.setRepeatMode(Animation.RESTART);
		animation.setRepeatCount(Animation.INFINITE);
		refreshButton.startAnimation(animation);
	}

	public void stopRefreshAnimation() {
		refreshButton.clearAnimation();
	}

	public class RecommendLoadTask extends AsyncTask<String, Integer, Map<String, Object>> {
		int pageIndex = 0;
		
		public RecommendLoadTask(int pageIndex) {
			this.pageIndex = pageIndex;
		}
		
		@Override
		protected Map<String, Object> doInBackground(String... arg0) {
			if (!NetworkUtils.isNetworkAvailable(context)) {
				return null;
			}
			
			// The house id and page number are added to the query and the URL is signed; when
			// offline the task returns null instead.
			String url = ApiUrls.recommendListPhpUrl + "&houseId=" + houseId + "&p=" + pageIndex;
			
			String signedUrls = SignatureUtils.sign(url);
			Map<String, Object> result = JsonParser.parse(signedUrls);
			return result;
		}
		
		protected void onPreExecute() {
			listView.showLoading();
		}

		protected void onPostExecute(Map<String, Object> result) {
			this.showHouses(result);
		}
		
		@SuppressWarnings("unchecked")
		protected void showHouses(Map<String, Object> map) {
			// Runs after every load, successful or not, so the refresh spin and the loading panel
			// always stop.
			stopRefreshAnimation();
			
			listLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			listView.showMoreButton();
			
			// Offline only shows a toast; the checks below still run, so an empty adapter ends on
			// the empty panel.
			if (!NetworkUtils.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
			}
			
			if (map != null && !map.equals("null") && !map.equals("") && map.containsKey("status")) {
				String status = (String) map.get("status");
				HashMap<String, Object> data = new HashMap<String, Object>();
				if (map.containsKey("data")) {
					data = (HashMap<String, Object>) map.get("data");
				}
				String msg 		= "";
				if (status.equals("1")) {
					List<HashMap<String, Object>> houseList = (List<HashMap<String, Object>>) data.get("items");
					String countTmp = (String)data.get("records");
					// A missing or empty "records" value gives 0; a non-numeric value makes
					// Integer.parseInt throw.
					totalRecords = (countTmp != null && !countTmp.equals("")) ? Integer.parseInt(countTmp) : 0;
					listView.setItemTotal(totalRecords);
					// New houses are appended to what the adapter already holds; only refresh
					// clears it.
					adapter.appendItems(((HouseListAdapter) adapter).parseItems(houseList, true));
				} else if (status.equals("0")) {
					if (data.containsKey("msg")) {
						msg = (String) data.get("msg");
					}
					String errorCode = null;
					if (data.containsKey("error_code")) {
						errorCode = (String) data.get("error_code");
					}
					if (errorCode != null && errorCode.equals("nologin")) {
					}
				}
			}
			// On a failed first load totalRecords is still 0, so 0 >= 0 removes the footer and the
			// empty panel is shown.
			if (adapter.getCount() >= totalRecords) {
				listView.removeLoadingFooter();
			}
			//加载空检查
			if (adapter.getCount() == 0) {
				listLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Starts the spin and the loading panel, then reloads from scratch.
	 */
	public class RefreshClickListener implements OnClickListener {
		public void onClick(View v) {
			startRefreshAnimation();

			listLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE); 
			
			if (loadTask != null) {
				// cancel(false) lets the running background work finish, but AsyncTask then skips
				// onPostExecute, so its stale page is not appended.
				loadTask.cancel(false);
			}
			// Resets page and the list together, so the next load started by scrolling again sends
			// p=2 after this p=0 reload.
			page = 1;
			houseList.clear();
			adapter.clear();
			loadTask = new RecommendLoadTask(0);
			loadTask.execute();
		}
	}
}

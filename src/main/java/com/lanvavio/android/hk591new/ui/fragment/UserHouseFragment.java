/*
 * Shows one tab of the user's house lists in a paged list: saved favourites, browsing history and
 * call records from the local store when listId starts with "0", or the user's own listings from
 * the server when it starts with "1". The host activity supplies the access token, record type
 * codes and refresh animation. onActivityCreated starts the first HouseLoadTask, and later tasks
 * start when the list is scrolled to its footer. Each task builds a result map in the background
 * and hands it to showResult, which appends houses to the shared adapter and switches between the
 * loading, list and empty layouts. The fields page, totalRecords and lastVisibleItem are shared
 * between the scroll listener and the tasks.
 */
package com.lanvavio.android.hk591new.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.UserHouseAdapter;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.cache.HouseRecordDao;
import com.lanvavio.android.hk591new.filter.SearchFilterHelper;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.UserPlan;
import com.lanvavio.android.hk591new.ui.HouseListActivity;
import com.lanvavio.android.hk591new.ui.HouseUserActionListener;
import com.lanvavio.android.hk591new.ui.UserHouseActivity;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.widget.PageListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserHouseFragment extends Fragment implements HouseUserActionListener{
	private Context context;
	private UserHouseActivity activity;
	private BaseApplication app;
	private LayoutInflater inflater;
	private PageListView listView;
	private LinearLayout listLayout, emptyLayout, loadingLayout, rentOrSellLayout;
	private Button rentOrSellButton;
	private TextView emptyText;
	private UserHouseAdapter adapter;
	/**
	 * Reports each opened house detail together with requestUrl and totalRecords, so it sees the
	 * URL and count of the latest load.
	 */
	private SearchFilterHelper clickTracker = null;
    private HouseRecordDao dataSource = null;
    /**
     * Filled only from the first successful response that carries an "activity" block. It is null
     * until then and is passed to the host activity on every row action.
     */
    private UserPlan activityInfo = null;
    
	/**
	 * Set by onScroll to the adapter position of the last visible row, footer included, and
	 * compared in onScrollStateChanged.
	 */
	private int lastVisibleItem = 0;
	private int page = 1;
	/**
	 * Taken from the "records" field of the latest successful response. The footer is removed once
	 * the adapter holds at least this many items.
	 */
	private int totalRecords = 0;
	
	/**
	 * Given to the local store queries and emptied by reload.
	 */
	public List<House> houses = new ArrayList<House>();
	/**
	 * The first character picks local ("0") or server ("1") loading. The full code picks the exact
	 * list. indexId is used as an array index into the activity's record type codes.
	 */
	public String listId = "01";
	public String indexId = "0";
	
	/**
	 * Holds the last server URL built by requestPage. It stays "" for local lists.
	 */
	private String requestUrl = "";
	/**
	 * Optional. When set, it gets message 200 each time a row's check mark is toggled.
	 */
	private Handler handler = null;
    
	/**
	 * The arguments are read back in onCreate, so they survive the fragment being recreated.
	 */
	public static UserHouseFragment newInstance(String listId, String indexId) {
		UserHouseFragment fragment = new UserHouseFragment();
		Bundle args = new Bundle();
		args.putString("listId", listId);
		args.putString("indexId", indexId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a UserHouseActivity, or this cast throws.
		this.activity = (UserHouseActivity) activity;
		this.context = this.activity;
		app = BaseApplication.getInstance();
		clickTracker = new SearchFilterHelper(context);
		dataSource = HouseRecordDao.getInstance(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the field defaults "01" and "0" stay in place.
		if (getArguments() != null) {
			this.listId = getArguments().getString("listId");
			this.indexId = getArguments().getString("indexId");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = this.inflater.inflate(R.layout.fragment_user_house, null);
		
		listView = (PageListView) view.findViewById(R.id.listview);
		listLayout = (LinearLayout) view.findViewById(R.id.list_view_layout);
		emptyLayout = (LinearLayout) view.findViewById(R.id.body_empty_layout);
		rentOrSellLayout = (LinearLayout) view.findViewById(R.id.ll_rent_or_sell);
		loadingLayout = (LinearLayout) view.findViewById(R.id.body_loading_layout);
		
		emptyText = (TextView) view.findViewById(R.id.tv_empty);
		
		// The view starts on the loading layout. showResult later switches to the list or the
		// empty layout.
		listLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		rentOrSellButton = (Button) view.findViewById(R.id.btn_rent_or_sell);
		TextView hintText = (TextView) view.findViewById(R.id.tv_explain);
		// Favourites ("01") and history ("02") show a rent-or-sell prompt with an explanation in
		// the empty state. Every other list shows only the plain empty text.
		if (listId.equals("01")) {
			emptyText.setVisibility(View.GONE);							// 您尚未有收藏
			rentOrSellLayout.setVisibility(View.VISIBLE);
			hintText.setText(context.getResources().getString(R.string.no_history_explain));
		} else if (listId.equals("02")){
			emptyText.setVisibility(View.GONE);							// 尚無記錄
			rentOrSellLayout.setVisibility(View.VISIBLE);
			hintText.setText(context.getResources().getString(R.string.no_browsing_history));
		} else {
			emptyText.setVisibility(View.VISIBLE);
			rentOrSellLayout.setVisibility(View.GONE);
		}
		// indexId "0" labels the button for renting. The click handler then opens the list with
		// channelId "1", and any other value opens it with "2".
		if ( indexId.equals("0") ) {
			rentOrSellButton.setText("租屋");
		} else {
			rentOrSellButton.setText("買樓");
		}
		
		// Dividers are removed for every list that does not start with "0", which includes the
		// server lists.
		if (!listId.substring(0, 1).equals("0")) {
			listView.setDivider(null);
			listView.setDividerHeight(0);
		}
		
		setupListeners();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The first load runs here and not in onCreateView, because requestPage reads
		// recordTypeCodes from the host activity. Note that it passes page 0.
		new HouseLoadTask(0).execute();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	private void setupListeners() {
		// The fragment is handed in as the listener, so row button presses come back through
		// onItemAction.
		adapter = new UserHouseAdapter(BaseApplication.getInstance(), this);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		
		// ListView item 被點擊的事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The house comes from the title view's tag and not from the position. Rows
				// without that view or tag, such as the footer, are ignored.
				TextView listText = (TextView) view.findViewById(R.id.title);
				if (listText == null) {
					return;
				}

				House listHouse = (House) listText.getTag();
				if (listHouse == null) {
					return;
				}

				// In selection mode a tap toggles the check mark instead of opening the house.
				if (adapter.chooseVisible) { // 勾選區
					listHouse.setChecked(!listHouse.isChecked());
					adapter.notifyDataSetChanged();
					if (handler != null) {
						handler.sendEmptyMessage(200);
					}
				} else {
					if (!activity.importNote) {
						// The favourites count is keyed by indexId plus one, so tab "0" counts
						// type "1".
						String indexId = "" + (Integer.parseInt(UserHouseFragment.this.indexId) + 1);
						activity.setFavoriteCount(dataSource.countFavorites(indexId));
						
						//---- 回報ClickTracker ----//
						clickTracker.openHouseDetail(view, listHouse, requestUrl,
								""+ totalRecords);
					}
				}
			}
		});
		// 翻頁按鈕
		listView.setOnScrollListener(new OnScrollListener() {
			// Example: with 10 items the footer sits at position 10. If onScroll saw first=5 and
			// visible=6, lastVisibleItem is 10, so stopping there loads more.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 获取数据源的条目数
				int itemsLastIndex = adapter.getCount() - 1;
				// 算上footer,footer本身是个itemView
				int lastIndex = itemsLastIndex + 1;
				// 当前状态为停止滚动状态，并且已经到了最后一条item的时候，载入新一页数据
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisibleItem == lastIndex) {
					if (adapter.getCount() >= totalRecords) {
						listView.removeLoadingFooter();
					} else {
						// The fragment's page is advanced first, and the new value is given to the
						// task.
						page = page + 1;

						new HouseLoadTask(page).execute();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This index counts the footer row, which is why it is compared with the item
				// count and not count - 1.
				lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
			}
		});

		// ContextMenu點選
		if (listId.equals("01")) {
			// The long-press menu is only set up for the favourites list.
			listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
				
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenuInfo menuInfo) {
					
					// 勾選後無ContextMenu
					if (adapter.chooseVisible) {
						return;
					}
					
					// footer沒有ContextMenu
					AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
					// The footer is the row just past the last item, so its position equals the
					// adapter count.
					if (info.position == adapter.getCount()) {
						return;
					}
									
					// 產生ContextMenu
					activity.getMenuInflater().inflate(R.menu.house_list_contextmenu, menu);
					menu.setHeaderTitle(context.getResources().getString(R.string.user_house_dialog_action_select));
				}
				
			});
		}

		rentOrSellButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(); 
		        intent.setClass(context, HouseListActivity.class); 
		        Bundle b = new Bundle(); 
		        if (indexId.equals("0")) {
		        	b.putString("channelId", "1");
		        } else {
		        	b.putString("channelId", "2");
		        }
		        intent.putExtras(b);
		        startActivity(intent);
			}
		});
	}
	
	public class HouseLoadTask extends
			AsyncTask<String, Integer, Map<String, Object>> {

		/**
		 * Each task keeps its own page number, separate from the fragment's field.
		 */
		int page = 0;
		/**
		 * True for local lists. Their result "items" already hold House objects, so showResult
		 * appends them without parsing.
		 */
		boolean loadAll = false;	// 加载本地i存资料是否全部

		public HouseLoadTask(int page) {
			this.page = page;
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			return requestPage(params);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			showResult(result);
		}

		@Override
		protected void onPreExecute() {
			listView.showLoading();
		}

		/** 请求数据，结果传递给onPostExecute */
		protected Map<String, Object> requestPage(String... params) {
			// Connectivity only matters for server lists. Local lists load even when offline.
			boolean isNetwork = NetworkUtils.isNetworkAvailable(context);
			// indexId must be a valid index into the activity's recordTypeCodes.
			String channelId = activity.recordTypeCodes[Integer.parseInt(indexId)];
			boolean inLocal = listId.substring(0, 1).equals("0");
			
			if (inLocal) {															// 加载本地i存资料
				Map<String, Object> result = null;
				// A local listId other than 01, 02 or 03 gives a null result, which showResult
				// treats as empty.
				if (listId.equals("01")) {
					app.isLoggedIn();
					loadAll = true;
					result = dataSource.getFavoriteList(page, ""+channelId, houses);
				} else if (listId.equals("02")) {
					loadAll = true;
					result = dataSource.getHistoryList(page, ""+channelId, houses);
				} else if (listId.equals("03")) {
					loadAll = true;
					result = dataSource.getCallList(page, ""+channelId, houses);
				}
				return result;
			} else {
				if (!isNetwork) {
					return null;
				}
			}

			String requestUrl = "";
			// Only 11 (online), 12 (offline) and 13 (draft) build a URL. Each one adds the user's
			// access token and the page number.
			if (listId.substring(0, 1).equals("1")) {								// 廠商的api
				if (listId.equals("11")) { // 在線
					requestUrl = ApiUrls.userWareUrl + "&access_token="
							+ app.getUserInfo().getAccessToken() + "&type="
							+ channelId + "&page=" + page;
				} else if (listId.equals("12")) { // 離線
					// For offline listings the tab index picks the opt filter, and type is fixed
					// at 0 instead of the channel.
					String opt = "";
					if (indexId.equals("0")) { // 期限過期
						opt = "expire";
					} else if (indexId.equals("1")) { // 已成交賣屋
						opt = "sfclose";
					} else if (indexId.equals("2")) {
						opt = "svclose";
					}
					requestUrl = ApiUrls.userWareUrl + "&access_token="
							+ app.getUserInfo().getAccessToken() + "&status=2&opt=" + opt
							+ "&type=0&page=" + page;
				} else if (listId.equals("13")) { // 草稿
					requestUrl = ApiUrls.userWareUrl + "&access_token="
							+ app.getUserInfo().getAccessToken() + "&status=3&type="
							+ channelId + "&page=" + page;
				}
			}
			
			// Stored on the fragment so that item clicks can report which request produced the
			// list.
			UserHouseFragment.this.requestUrl = requestUrl;
			// The URL is signed first, and the parsed JSON map is returned to onPostExecute.
			Map<String, Object> result = JsonParser.parse(SignatureUtils.sign(requestUrl));
			return result;
		}

		protected void showResult(Map<String, Object> result) {
			// The layouts are reset before the result is checked, so a null or failed result still
			// leaves the loading state.
			activity.stopRefreshAnimation();
			listLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			listView.showMoreButton();
			
			if (result != null) {
				if (!result.equals("null") && !result.equals("") && result.containsKey("status")) {
					String status = (String) result.get("status");
					Map<String, Object> data = null;
					if (result.containsKey("data")) {
						data = (HashMap<String, Object>) result.get("data");
					} else {
						data = new HashMap<String, Object>();
					}
					
					// Status "1" is success. Status "0" is only acted on when error_code is
					// "nologin".
					if (status.equals("1")) {
						
						List<Map<String, Object>> listItems = (List<Map<String, Object>>) data.get("items");
						// A missing or empty "records" value counts as 0, which also drops the
						// footer.
						String recordString = (String) data.get("records");
						int records = 0;
						if (recordString != null && !recordString.equals("")) {
							records = Integer.parseInt(recordString);
						}
						
						totalRecords = records;
						listView.setItemTotal(records);
						
						// 只在第一次设定活动资料
						if (activityInfo == null) {
							if (data.containsKey("activity")) {
								Map<String, Object> goldCoin = (HashMap<String, Object>) data.get("activity");
								if (!goldCoin.equals("")) {
									UserPlan userPlan = new UserPlan();
									userPlan.setIsPlan((String) goldCoin.get("is_activity"));
									userPlan.setPlanName((String) goldCoin.get("act_name"));
									userPlan.setHouseNumber((String) goldCoin.get("act_hasnum"));
									userPlan.setLaveDate((String) goldCoin.get("act_date"));
									activityInfo = userPlan;
								}
							}
						}
						
						// Local results are already House objects. Server items are maps that the
						// adapter converts first.
						if (loadAll) {
							adapter.appendItems((List<House>) data.get("items"));
						} else {
							adapter.appendItems(adapter.parseHouses((List) listItems));
						}
						
					} else if (status.equals("0")) {
						String errorCode = null;
						if (data.containsKey("error_code")) {
							errorCode = (String) data.get("error_code");
						}
						if (errorCode != null && errorCode.equals("nologin")) { // 未登入
							Toast.makeText(context, R.string.sys_user_nologin,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			// 已全部载入时移除footer
			if (adapter.getCount() >= totalRecords) {
				// This check also runs after a failed or null result, using the totalRecords from
				// the last success.
				listView.removeLoadingFooter();
			}
			
			// With no items at all, the empty layout replaces the list.
			if (adapter.getCount() == 0) {
				listLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
			}
		}
	}
	
	public UserHouseAdapter getAdapter() {
		return adapter;
	}

	public void updateLastUpdateTime(final int listPosition) {
		// The date is formatted as year-month-day and written into the row's attr3 text.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.TAIWAN); 
		String date = sDateFormat.format(new java.util.Date()).toString();
		
		// listPosition is compared with the index of visible child rows, not with the adapter
		// position.
		for (int index=0; index< listView.getChildCount(); index++) {
			final int i = index ;
			if (i == listPosition) {
				LinearLayout listRow = (LinearLayout) listView.getChildAt(i);
				final TextView listText = (TextView) listRow.findViewById(R.id.attr3);
				listText.setText("最後更新時間:" + date);
			}
		}
	}

	public void reload() {
		// The guard skips the reload when the views or the adapter have not been created yet, for
		// example before onCreateView.
		if (listLayout != null && emptyLayout != null && loadingLayout != null
				&& houses != null && adapter != null) {
			listLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);

			// Paging is reset and both the local buffer and the adapter are emptied before
			// reloading from page 0.
			page = 1;
			houses.clear();
			adapter.clear();

			new HouseLoadTask(0).execute();
		}
	}

	@Override
	public void onItemAction(View v, int position) {
		// The current activityInfo, possibly null, is passed on with the pressed view and its
		// position.
		activity.onHouseButtonClick(v, position, activityInfo);
	}
	

}

/*
 * Shows one page at a time of an agent's houses inside an AgentHouseActivity, and lets the user
 * pick one to change its ware status. onAttach caches the host activity and the application,
 * onCreate reads listId and indexId from the arguments, onCreateView wires the list, and
 * onActivityCreated starts the first LoadHousesTask. Scrolling to the row after the last house
 * loads further pages until the adapter holds totalCount items. Tapping a house posts the new
 * status; on success the response goes back to the activity as its result and the activity
 * finishes.
 */
package com.lanvavio.android.hk591new.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.AgentHouseAdapter;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.net.callback.ResponseCallback;
import com.lanvavio.android.hk591new.ui.AgentHouseActivity;
import com.lanvavio.android.hk591new.widget.PageListView;
import com.valtavik.fast.utils.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ToastUtils;

import lib.json.core.parse.util.JsonMapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AgentHouseFragment extends Fragment {
	private PageListView houseListView;
	private BaseListAdapter<House> adapter;
	private LayoutInflater inflater;
	private BaseApplication app;
	private AgentHouseActivity activity;
	private LinearLayout contentLayout, emptyLayout, loadingLayout;
	/**
	 * Sent as the type query parameter of every list request.
	 */
	public String listId;
	/**
	 * lastVisibleIndex is updated on each scroll, pageNumber is the last page asked for by
	 * scrolling, and totalCount is the server's records value from the latest response.
	 */
	private int lastVisibleIndex = 0, pageNumber = 1, totalCount = 0;
	public List<House> houses = new ArrayList<House>();
	/**
	 * Tab index "0", "1" or "2", which maps to wareStatus 1, 2 or 3 in both the list request and
	 * the update request.
	 */
	public String indexId = "0";

	private void setupListView() {
		adapter = new AgentHouseAdapter(BaseApplication.getInstance());
		adapter.setListView(houseListView);
		houseListView.setAdapter(adapter);
		houseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// The row's indexBtn view carries its House as a tag; a row without that view or
				// without a tag is ignored.
				TextView indexTextView = (TextView) view.findViewById(R.id.indexBtn);
				if (indexTextView == null) {
					return;
				}

				House house = (House) indexTextView.getTag();
				if (house == null) {
					return;
				}

				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("access_token", BaseApplication.getInstance().getUserInfo().getToken());
				params.put("device", "android");
				params.put("type", house.getType());
				params.put("houseId", house.getHouseId());
				params.put("showCaseID", activity.getAgentAds().getId());
				// The target status is the tab index plus one, so indexId "1" sends wareStatus
				// "2"; a non-numeric indexId makes parseInt throw here.
				params.put("wareStatus", (Integer.parseInt(indexId) + 1) + "");

				HttpRequestManager.getInstance().request(ApiUrls.updateWareStatusUrl, (Map) params, new ResponseCallback() {
					@Override
					public void onResponse(String response) {
						if (!TextUtils.isEmpty(response)) {
							JSONObject result = JsonUtils.parseObject(response);
							String status = JsonUtils.getString(result, "status");
							JSONObject data = JsonUtils.getJSONObject(result, "data");
							// Status "1" means the update succeeded: the raw response, the replace
							// flag, the showcase and has_auto_update are handed back to the
							// calling screen.
							if (status.equals("1")) {

								String has_auto_update = JsonUtils.getString(data, "has_auto_update");
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("response", response);
								bundle.putString("isReplace", activity.getReplaceFlag());
								bundle.putSerializable("agentAds", activity.getAgentAds());
								bundle.putString("has_auto_update", has_auto_update);
								bundle.putString("house_id", house.getId());
								intent.putExtras(bundle);
								activity.setResult(Activity.RESULT_OK, intent);
								activity.finish();
							} else {
								// Falls back to a fixed failure text when data has no msg.
								String msg = JsonUtils.getString(data, "msg", "抱歉，更換失敗");
								ToastUtils.showShort(msg);
							}
						}
					}
				});
			}
		});
		houseListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Adapter position of the last row on screen, e.g. first 5 with 6 visible gives
				// 10.
				lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int count = adapter.getCount() - 1;
				int moreIndex = count + 1;
				// moreIndex equals the adapter count, so this fires only when scrolling stops with
				// the row just past the last house in view; with 20 houses loaded that is position
				// 20.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == moreIndex) {
					// Once every record is loaded the footer is removed instead of asking for
					// another page.
					if (adapter.getCount() >= totalCount) {
						houseListView.removeLoadingFooter();
					} else {
						// The page number is raised before the task starts, so each idle scroll to
						// the end asks for the next page.
						pageNumber = pageNumber + 1;
						(new LoadHousesTask(pageNumber)).execute();
					}
				}
			}

		});
		houseListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			}
		});
	}

	public static AgentHouseFragment newInstance(String listId, String indexId) {
		AgentHouseFragment fragment = new AgentHouseFragment();
		Bundle args = new Bundle();
		args.putString("listId", listId);
		args.putString("indexId", indexId);
		fragment.setArguments(args);
		return fragment;
	}

	public class LoadHousesTask extends AsyncTask<String, Integer, Map<String, Object>> {
		int page = 0;

		public LoadHousesTask(int _page) {
			this.page = _page;
		}

		/**
		 * Returns null when offline, which onPostExecute treats like an empty response.
		 */
		protected Map<String, Object> doInBackground(String... params) {
			if (!NetworkUtils.isConnected()) {
				return null;
			}

			// The default URL asks for wareStatus=1; tabs "1" and "2" replace it with 2 and 3, and
			// any other indexId keeps 1.
			String url = ApiUrls.baseUrl + "&type=" + listId + "&wareStatus=1&access_token=" + app.getUserInfo().getToken() + "&page=" + page;

			if (indexId.equals("1")) {
				url = ApiUrls.baseUrl + "&type=" + listId + "&wareStatus=2&access_token=" + app.getUserInfo().getToken() + "&page=" + page;
			} else if (indexId.equals("2")) {
				url = ApiUrls.baseUrl + "&type=" + listId + "&wareStatus=3&access_token=" + app.getUserInfo().getToken() + "&page=" + page;
			}
			return JsonMapUtil.toMap(HttpRequestManager.getInstance().get(url));
		}

		protected void onPostExecute(Map<String, Object> result) {
			// The refresh indicator is stopped and the content shown before the result is checked,
			// so a failed load still leaves the loading view.
			activity.stopRefresh();
			contentLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			houseListView.showMoreButton();
			if (result != null && !result.equals("null") && !result.equals("")) {
				if (result.containsKey("status")) {
					String status = (String) result.get("status");
					HashMap<String, Object> data;
					if (result.containsKey("data")) {
						data = (HashMap<String, Object>) result.get("data");
					} else {
						data = new HashMap<String, Object>();
					}
					if (status.equals("1")) {
						// 將返回的房源放入畫面中
						List<Object> housesMapList = (List<Object>) data.get("items");
						String records = (String) data.get("records");
						// A missing or empty records value counts as 0, which then removes the
						// footer below.
						totalCount = records != null && !records.equals("") ? Integer.parseInt(records) : 0;
						houseListView.setItemTotal(totalCount);
						List<House> houseList = new ArrayList<House>();
						if (housesMapList != null && housesMapList.size() > 0) {
							HashMap<String, Object> houseMap = null;
							House house;
							for (int i = 0; i < housesMapList.size(); i++) {
								houseMap = (HashMap<String, Object>) housesMapList.get(i);
								house = new House();
								house.setHouseId((String) houseMap.get("houseid"));
								house.setTitle((String) houseMap.get("title"));
								house.setPrice((String) houseMap.get("price"));
								house.setArea((String) houseMap.get("area"));
								house.setAddress((String) houseMap.get("address"));
								// Rows without isvip default to "0" and rows without ownerid to
								// "-1".
								house.setIsVip(houseMap.containsKey("isvip") ? (String) houseMap.get("isvip") : "0");
								house.setOwnerId(houseMap.containsKey("ownerid") ? (String) houseMap.get("ownerid") : "-1");
								house.setCoverSrc((String) houseMap.get("cover_src"));
								houseList.add(house);
							}
						}
						// New houses are appended, so pages accumulate until refresh clears the
						// adapter.
						adapter.addAll(houseList);
					}
				}
			}

			if (adapter.getCount() >= totalCount) {
				houseListView.removeLoadingFooter();
			}

			// An empty adapter after any load, failed or not, switches to the empty view.
			if (adapter.getCount() == 0) {
				contentLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			houseListView.showLoading();
		}
	}

	/**
	 * Shows the loading view, resets paging and clears the loaded houses, then loads page 0 again.
	 */
	public void refresh() {
		contentLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		pageNumber = 1;
		houses.clear();
		adapter.clear();
		(new LoadHousesTask(0)).execute();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		(new LoadHousesTask(0)).execute();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an AgentHouseActivity; any other activity fails this cast.
		this.activity = (AgentHouseActivity) activity;
		app = BaseApplication.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			listId = getArguments().getString("listId");
			indexId = getArguments().getString("indexId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_agent_house, null);
		houseListView = (PageListView) view.findViewById(R.id.agentHouseList);
		contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
		emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
		// Only the loading view is visible until the first task's onPostExecute runs.
		contentLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		// The list must be wired here, before onActivityCreated starts the first load that uses
		// the adapter.
		setupListView();
		return view;
	}
}

/*
 * Shows a paged list of the user's review questions (indexId "0") or answers (indexId "1"),
 * fetched from the server. onActivityCreated starts the first ReviewLoadTask, and later tasks
 * start when the list is scrolled to its footer. Each task builds a signed request in the
 * background, and showResult appends parsed reviews to the shared adapter, updates the record
 * total and the loading flag, and switches between the loading, list and reload layouts. The
 * loading flag stops a second page request from starting while one is in flight. Tapping a review
 * opens HouseReviewActivity for its house.
 */
package com.lanvavio.android.hk591new.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.UserReviewAdapter;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.UserReview;
import com.lanvavio.android.hk591new.ui.HouseReviewActivity;
import com.lanvavio.android.hk591new.ui.UserReviewActivity;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.widget.PageListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserReviewFragment extends Fragment {
	private Context context;
	private UserReviewActivity activity;
	private BaseApplication app;
	private LayoutInflater inflater;
	private PageListView listView;
	private LinearLayout listLayout, reloadLayout, loadingLayout;
	/**
	 * Typed as the base adapter but created as a UserReviewAdapter, which showResult relies on
	 * when it casts to parse reviews.
	 */
	private BaseListAdapter<UserReview> adapter;
	
	private int lastVisibleItem = 0;
	/**
	 * This is the highest page loaded so far. It only advances in showResult after a successful
	 * response, not when a request starts.
	 */
	private int page = 1;
	private int totalRecords = 0;
	/**
	 * Set in onPreExecute and cleared in showResult. While it is true, scrolling to the footer
	 * starts no new task.
	 */
	private boolean loading = false;
	
	/**
	 * Only emptied by reload. The tasks in this file never add to it.
	 */
	public List<UserReview> reviews = new ArrayList<UserReview>();
	public String listId = "01";
	public String indexId = "0";
    
	public static UserReviewFragment newInstance(String listId, String indexId) {
		UserReviewFragment fragment = new UserReviewFragment();
		Bundle args = new Bundle();
		args.putString("listId", listId);
		args.putString("indexId", indexId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a UserReviewActivity, or this cast throws.
		this.activity = (UserReviewActivity) activity;
		this.context = this.activity;
		app = BaseApplication.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the defaults "01" and "0" stay in place.
		if (getArguments() != null) {
			this.listId = getArguments().getString("listId");
			this.indexId = getArguments().getString("indexId");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = this.inflater.inflate(R.layout.fragment_user_review, null);
		
		listView = (PageListView) view.findViewById(R.id.listview);
		listLayout = (LinearLayout) view.findViewById(R.id.list_view_layout);
		reloadLayout = (LinearLayout) view.findViewById(R.id.ll_reload);
		loadingLayout = (LinearLayout) view.findViewById(R.id.body_loading_layout);
		
		listLayout.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		
		TextView hintText = (TextView) view.findViewById(R.id.tv_explain);
		
		// The empty-state hint depends on the tab: "0" is the questions tab and "1" is the answers
		// tab. Any other value keeps the layout's own text.
		if ( indexId.equals("0") ) {
			hintText.setText("暫無提問");
		} else if ( indexId.equals("1") ){
			hintText.setText("暫無回復，回復用戶提問，有助於更快成交！");
		}
		
		setupListeners();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The first load starts once the host activity exists, with page 0.
		new ReviewLoadTask(0).execute();
	}
	
	private void setupListeners() {		
		// The adapter is created here, so reload and the scroll listener depend on onCreateView
		// having run.
		adapter = new UserReviewAdapter(BaseApplication.getInstance());
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		
		// ListView item 被點擊的事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The review comes from the question view's tag. Rows without it, such as the
				// footer, are ignored.
				TextView listText = (TextView) view.findViewById(R.id.question);
				if (listText == null) {
					return;
				}

				UserReview listUserReview = (UserReview) listText.getTag();
				if (listUserReview == null) {
					return;
				}

				Intent intent = new Intent(); 
		        intent.setClass(context, HouseReviewActivity.class); 
		        Bundle b = new Bundle(); 
		        // frontPage combines "userReview" with the tab index, for example "userReview1" on
		        // the answers tab.
		        b.putString("frontPage", "userReview" + indexId);
		        b.putSerializable("house", listUserReview.getHouse());
		        intent.putExtras(b);
		        startActivity(intent);
		        
		        // Each opened review is counted as an analytics event.
		        MobclickAgent.onEvent(context, "UserReview_Action_Click", "reviewView");
			}
		});
		// 翻頁按鈕
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 获取数据源的条目数
				int itemsLastIndex = adapter.getCount() - 1;
				// 算上footer,footer本身是个itemView
				int lastIndex = itemsLastIndex + 1;
				// 当前状态为停止滚动状态，并且已经到了最后一条item的时候，载入新一页数据
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisibleItem == lastIndex) {
					// Example: with 20 items and totalRecords 20, reaching the footer only removes
					// it. With totalRecords 35 and no load running, page + 1 is requested.
					if (adapter.getCount() >= totalRecords) {
						listView.removeLoadingFooter();
					} else if (!loading) {
						new ReviewLoadTask(page + 1).execute();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Counts the footer row, matching lastIndex in onScrollStateChanged.
				lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
			}
		});

		// ContextMenu點選
		listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			// The listener is registered but adds no menu items.
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				
			}
		});
	}

	public class ReviewLoadTask extends AsyncTask<String, Integer, Map<String, Object>> {

		/**
		 * This task's own page number. It is copied to the fragment only after a successful
		 * response.
		 */
		int page = 0;

		public ReviewLoadTask(int page) {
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
			loading = true;
			listView.showLoading();
		}

		/** 请求数据，结果传递给onPostExecute */
		protected Map<String, Object> requestPage(String... params) {
			boolean isNetwork = NetworkUtils.isNetworkAvailable(context);
			// Without a network connection the result is null, and showResult then shows the
			// reload layout if nothing is loaded yet.
			if (!isNetwork) {
				return null;
			}

			String answerUrl = ApiUrls.questionListUrl + "&access_token="
					+ app.getUserInfo().getAccessToken() + "&p=" + page;
			// The answers tab switches to the answer list endpoint. Every other indexId uses the
			// question list endpoint.
			if (indexId.equals("1")) {
				answerUrl = ApiUrls.answerListUrl + "&access_token="
						+ app.getUserInfo().getAccessToken() + "&p=" + page;
			}
			Map<String, Object> result = JsonParser.parse(SignatureUtils
					.sign(answerUrl));
			return result;
		}

		protected void showResult(Map<String, Object> result) {
			// Clearing the flag here, before the result is checked, lets the next scroll retry
			// even after a failed request.
			loading = false;
			activity.stopRefresh();
			listLayout.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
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
					
					if (status.equals("1")) {
						
						List<Map<String, Object>> listItems = (List<Map<String, Object>>) data.get("items");
						// A missing or empty "records" value counts as 0, which also removes the
						// footer.
						String recordString = (String) data.get("records");
						int records = 0;
						if (recordString != null && !recordString.equals("")) {
							records = Integer.parseInt(recordString);
						}
						
						totalRecords = records;
						listView.setItemTotal(records);
						
						adapter.appendItems(((UserReviewAdapter)adapter).parseReviews((List) listItems));
						// The page only moves forward, so a late or repeated response cannot lower
						// it. For example, the first load (page 0) leaves it at 1, and loading
						// page 2 raises it to 2.
						if (page > UserReviewFragment.this.page) {
							UserReviewFragment.this.page = page;
						}
						
					} else if (status.equals("0")) {
						String errorCode = null;
						if (data.containsKey("error_code")) {
							errorCode = (String) data.get("error_code");
						}
						// Only the "nologin" error gives feedback, a short toast. Other failures
						// just fall through to the empty check.
						if (errorCode != null && errorCode.equals("nologin")) { // 未登入
							Toast.makeText(context, R.string.sys_user_nologin,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			// 已全部载入时移除footer
			if (adapter.getCount() >= totalRecords) {
				// This uses the totalRecords from the last successful response, even when this
				// response failed.
				listView.removeLoadingFooter();
			}

			if (adapter.getCount() == 0) {
				// With no items at all, the reload layout replaces the list.
				listLayout.setVisibility(View.GONE);
				reloadLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
			}
		}
	}
	

	public void reload() {
		// Unlike the fetch path, there is no null check here, so this must only be called after
		// onCreateView has created the views and the adapter.
		listLayout.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);

		// Paging is reset and both lists are emptied before the first page is requested again with
		// page 0.
		page = 1;
		reviews.clear();
		adapter.clear();

		new ReviewLoadTask(0).execute();
	}
	
}

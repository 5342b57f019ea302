/*
 * Shows the signed-in user's questions, or their answers when indexId is "1", as a paged list fed
 * by ReviewLoadTask over HTTP. onCreate takes indexId from the arguments that newInstance sets,
 * onCreateView inflates the layouts and wires the list, and onActivityCreated starts the first
 * load. Each finished task switches between the loading, content and empty layouts and appends
 * parsed items to the adapter. Scrolling to the bottom while idle requests further pages until the
 * adapter holds totalCount items, and reload resets this state and loads again. Tapping a row
 * opens HouseReviewActivity for that review's house.
 */
package com.lanvavio.android.hk591new.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.lanvavio.android.hk591new.adapter.UserReviewAdapter;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.model.ReviewItem;
import com.lanvavio.android.hk591new.ui.HouseReviewActivity;
import com.lanvavio.android.hk591new.ui.UserReviewActivity;
import com.lanvavio.android.hk591new.widget.PageListView;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ToastUtils;

import lib.json.util.map.parse.JsonMapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserReviewFragment extends Fragment {
    private Context context;
    private PageListView listView;
    private BaseListAdapter<ReviewItem> adapter;
    /**
     * Index of the last visible row, written by onScroll and read by onScrollStateChanged to
     * detect the bottom of the list.
     */
    private int lastVisibleItem = 0;
    /**
     * pageNumber is advanced before each scroll-triggered load; totalCount holds the server's
     * records value and decides when paging stops.
     */
    private int pageNumber = 1, totalCount = 0;
    private LinearLayout contentLayout, emptyLayout, loadingLayout;
    public List<ReviewItem> reviews = new ArrayList<>();
    /**
     * "1" selects the answer list URL and its empty text; any other value uses the question list
     * URL.
     */
    public String indexId = "0";
    private LayoutInflater inflater;
    private UserReviewActivity activity;
    private BaseApplication application;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.layout_bookmark_listview, null);

        listView = view.findViewById(R.id.houses_listview);
        contentLayout = view.findViewById(R.id.content_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        loadingLayout = view.findViewById(R.id.loading_layout);

        // Only the loading layout is visible until the first ReviewLoadTask reaches onPostExecute.
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        // The empty-state text depends on indexId; for values other than "0" and "1" the layout's
        // own text is kept.
        TextView tv = view.findViewById(R.id.empty_text);
        if(indexId.equals("0"))
            tv.setText("暫無提問");
        else if(indexId.equals("1"))
            tv.setText("暫無回復，回復用戶提問，有助於更快成交！");

        initListView();
        return view;
    }

    /**
     * init list view
     */
    private void initListView() {
        // The adapter holds the application context rather than the activity, and is bound to the
        // list view before being set on it.
        adapter = new UserReviewAdapter(BaseApplication.getInstance());
        adapter.bindListView(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The ReviewItem is carried as the tag of the row's review_date view; rows lacking
                // that view or tag are ignored.
                TextView tv = view.findViewById(R.id.review_date);
                if (tv == null) {
                    return;
                }
                ReviewItem review = (ReviewItem) tv.getTag();
                if (review == null) {
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(context, HouseReviewActivity.class);
                Bundle b = new Bundle();
                // The frontPage extra joins "userReview" and indexId, giving for example
                // "userReview1" on the answers list.
                b.putString("frontPage", "userReview" + indexId);
                b.putSerializable("house", review.getHouse());
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With firstVisibleItem 5 and 8 rows visible, this stores 12.
                lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only once scrolling stops and the last visible position equals the adapter
                // count, for example position 20 with 20 items loaded.
                if (((adapter.getCount() - 1) + 1) == lastVisibleItem
                        && scrollState == SCROLL_STATE_IDLE) {
                    // 已加载数量大于等于总数量，隐藏更多
                    if (adapter.getCount() >= totalCount) {
                        listView.hideMoreView();
                    } else {
                        // The counter is raised before the task starts, so each qualifying scroll
                        // requests a page number one higher than the last.
                        ++pageNumber;
                        new ReviewLoadTask(pageNumber).execute();
                    }
                }
            }

        });
        // 注册上下文感应菜单
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            // The listener is registered but adds no menu items.
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
            }
        });
    }

    /**
     * get instance
     *
     * @return a fragment holding the given list id and index id as arguments
     */
    public static UserReviewFragment newInstance(String listId, String indexId) {
        UserReviewFragment fragment = new UserReviewFragment();
        Bundle args = new Bundle();
        args.putString("listId", listId);
        args.putString("indexId", indexId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs onCreateView to have run, because it uses the layouts and the adapter set there; it
     * empties both the public reviews list and the adapter, then fetches page 0.
     */
    public void reload() {
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        pageNumber = 1;
        reviews.clear();
        adapter.clearItems();
        new ReviewLoadTask(0).execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onAttach has set activity and application, because the
        // task uses both.
        new ReviewLoadTask(0).execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a UserReviewActivity or the cast throws; the same reference later
        // serves for hideLoadingDialog.
        this.context = this.activity = (UserReviewActivity) activity;
        application = BaseApplication.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("listId");
            // Replaces the default "0" with the value passed to newInstance.
            indexId = getArguments().getString("indexId");
        }
    }

    /**
     * listView data loading
     */
    public class ReviewLoadTask extends AsyncTask<String, Integer, Map<String, Object>> {
        /**
         * Sent to the server as the p query parameter.
         */
        int page = 0;
        public ReviewLoadTask(int p) {
            page = p;
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {

            // Returning null when offline makes onPostExecute skip parsing and fall through to the
            // empty-state check.
            if (!NetworkUtils.isNetworkAvailable()) {
                return null;
            }
            // Both URLs carry the current user's access token and the page; indexId "1" switches
            // to the answer list.
            String reqUrl = ApiUrls.questionListUrl + "&access_token=" + application.getUserInfo().getAccessToken() + "&p=" + page;
            if (indexId.equals("1"))
                reqUrl = ApiUrls.answerListUrl + "&access_token=" + application.getUserInfo().getAccessToken() + "&p=" + page;
            String result = HttpRequestManager.getInstance().doGet(reqUrl);
            Map<String, Object> map = JsonMapUtil.parseJson(result);
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            activity.hideLoadingDialog();
            // The layouts switch to content whatever the response, so a failed request still
            // leaves the loading view.
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            listView.onLoadFinished();
            // Parsing happens only when the result is non-null and has a status key; a missing
            // data key yields an empty map so the lookups below stay valid.
            if (map != null && !map.equals("null") && !map.equals("") && map.containsKey("status")) {
                String status = (String) map.get("status");
                HashMap<String, Object> data;
                if (map.containsKey("data"))
                    data = (HashMap<String, Object>) map.get("data");
                else
                     data = new HashMap<>();
                if (status.equals("1")) {
                    List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) data.get("items");
                    String rs = (String) data.get("records");
                    // A records value of "35" gives 35; a missing or empty value gives 0, while a
                    // non-numeric value makes parseInt throw.
                    totalCount = rs == null || rs.equals("") ? 0 : Integer.parseInt(rs);
                    // set item count
                    listView.setItemTotal(totalCount);
                    // reviews item
                    List<ReviewItem> reviewList = ((UserReviewAdapter) adapter).parseReviews(list);
                    // set List
                    adapter.addItems(reviewList);
                }else if(status.equals("0")){
                    // On status "0", only the error_code "nologin" produces a message, a toast
                    // saying the login is no longer valid.
                    String ec = null;
                    if(data.containsKey("error_code"))
                        ec = (String) data.get("error_code");
                    if(ec != null && ec.equals("nologin"))
                        ToastUtils.showToast(context.getResources().getString(R.string.login_keepAlive_invalid));
                }
            }
            // 已加载数量大于等于总数量，隐藏更多
            if (adapter.getCount() >= totalCount) {
                listView.hideMoreView();
            }
            // An empty adapter overrides the content layout set above and shows the empty text.
            if (adapter.getCount() == 0) {
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the list's loading view shows during
            // every fetch.
            listView.showLoadingView();
        }

    }
}

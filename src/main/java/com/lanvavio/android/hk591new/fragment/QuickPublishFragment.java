/*
 * Shows houses found on other sites for the user, 20 per request, and lets the user publish or
 * delete them one by one or by selection. loadPage fetches a page, caches the server's agreement
 * flag, fills QuickPublishListAdapter and reports counts to an optional
 * OnQuickPublishStateListener; scrolling to the bottom requests the next page. Publishing goes
 * through requestPublish and PublishResponseHandler, which reaches back into the package-private
 * adapter, page, progressDialog, agentNumPicker and publishInProgress fields, while deleting goes
 * through a confirm dialog and requestDelete. Separate flags reject a second list load, publish or
 * delete while one is waiting for its reply.
 */
package com.lanvavio.android.hk591new.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.QuickPublishListAdapter;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.dialog.AgentNumPicker;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.interfaces.OnQuickPublishItemListener;
import com.lanvavio.android.hk591new.interfaces.OnQuickPublishStateListener;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.net.callback.ResponseCallback;
import com.lanvavio.android.hk591new.ui.CommonBrowserActivity;
import com.valtavik.fast.utils.JsonUtils;
import com.valtavik.fast.utils.ToastUtils;
import com.valtavik.fast.utils.prefs.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks itself for the search, agreement, select-all and batch buttons, dispatched by
 * view id in onClick.
 */
public class QuickPublishFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private LinearLayout loadingLayout;
    private RelativeLayout emptyLayout, contentLayout;

    private ImageView autoPublishIcon, selectAllIcon;
    private TextView autoPublishLabel, agreementLink, batchPublishButton;

    /**
     * Package-private so PublishResponseHandler can remove published rows.
     */
    QuickPublishListAdapter adapter;

    // state
    private boolean allSelected = false;
    /**
     * Agreement toggle, "1" for agreed or "0"; it starts agreed, and only the search button sends
     * it directly, while other loads send the cached server value.
     */
    private String agreeState = "1";

    // progress dialog
    ProgressDialog progressDialog;
    // pagination
    int page = 1;
    /**
     * Total reported by the server with commas removed; 0 or below is treated as unknown, which
     * lets scrolling keep requesting pages.
     */
    private int totalCount = 0;
    /**
     * Set when a list request starts and cleared in its callback; loadPage returns at once while
     * it is set.
     */
    private boolean loading = false;
    /**
     * Set by requestDelete until its reply arrives; showConfirmDialog refuses to open while it is
     * set.
     */
    private boolean operationInProgress = false;

    private OnQuickPublishStateListener publishStateListener;
    /**
     * Created once in onCreate and used by PublishResponseHandler for the 4001 agent number
     * prompt.
     */
    AgentNumPicker agentNumPicker;

    // publish in progress flag - prevents concurrent publish requests
    boolean publishInProgress = false;

    /**
     * The arguments bundle is empty; nothing in this class reads it.
     */
    public static QuickPublishFragment newInstance() {
        QuickPublishFragment fragment = new QuickPublishFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before any view exists, from the hosting activity.
        agentNumPicker = new AgentNumPicker(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated tree is kept in rootView, so when the view is recreated the same views and
        // list are returned and the first page is not fetched again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_3049_quick_publish, null);
            initViews(rootView);
            // The first load passes appendToList true, so the agreement value comes from the
            // cache, not from agreeState.
            loadPage(page, true);
        }
        return rootView;
    }

    /**
     * Wires every view and listener; it must run before loadPage, which touches loadingLayout and
     * adapter. The loading view starts visible, and the empty and content views stay hidden until
     * the first reply.
     */
    private void initViews(View view) {
        loadingLayout = view.findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout = view.findViewById(R.id.empty_content_layout);
        emptyLayout.setVisibility(View.GONE);
        contentLayout = view.findViewById(R.id.content_layout);
        contentLayout.setVisibility(View.GONE);

        // RecyclerView
        RecyclerView recyclerView = view.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new QuickPublishListAdapter(getActivity());
        // Row callbacks: publish sends the row at once, delete asks for confirmation first, and
        // selection changes restyle the select-all icon and the batch publish button.
        adapter.setListener(new OnQuickPublishItemListener() {
            @Override
            public void onItemPublish(House item) {
                HashMap<String, String> params = new HashMap<>();
                // ids carries the prefixed id built in loadPage, such as S followed by the server
                // id for type 2.
                params.put("ids", "" + item.getId());
                // Type 2 is sent for single publishes here and for batch publishes from onClick.
                params.put("type", "2");
                requestPublish(params, item, null);
            }

            @Override
            public void onItemDelete(House item) {
                HashMap<String, String> params = new HashMap<>();
                params.put("ids", "" + item.getId());
                // A single-row delete goes through the confirm dialog, with the row passed as the
                // item to remove on success.
                showConfirmDialog("閣下即將刪除1個檢測到的樓盤！", params, item, null);
            }

            @Override
            public void onSelectionChanged(List<House> items, boolean allSelected) {
                // update select-all UI and batch-publish button state
                if (!allSelected) {
                    QuickPublishFragment.this.allSelected = false;
                    selectAllIcon.setImageResource(R.drawable.ic_checkbox_default);
                    boolean hasSelected = false;
                    if (items != null && items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            House item = items.get(i);
                            if (item != null && item.isSelected()) {
                                hasSelected = true;
                                break;
                            }
                        }
                    }
                    if (hasSelected) {
                        batchPublishButton.setTextColor(Color.parseColor("#FFFFFF"));
                        batchPublishButton.setBackgroundResource(R.drawable.bg_1003_search_btn_1);
                    } else {
                        batchPublishButton.setTextColor(Color.parseColor("#999999"));
                        batchPublishButton.setBackgroundResource(R.drawable.bg_1003_gray_btn_1);
                    }
                } else {
                    batchPublishButton.setTextColor(Color.parseColor("#FFFFFF"));
                    batchPublishButton.setBackgroundResource(R.drawable.bg_1003_search_btn_1);
                    // When the adapter reports all selected, the batch button is made active, and
                    // the fragment flag is set only if no row is unselected; a null or empty list
                    // counts as all checked.
                    boolean allChecked = true;
                    if (items != null && items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            House item = items.get(i);
                            if (item != null && !item.isSelected()) {
                                allChecked = false;
                                break;
                            }
                        }
                    }
                    if (allChecked) {
                        QuickPublishFragment.this.allSelected = true;
                        selectAllIcon.setImageResource(R.drawable.ic_checkbox_selected);
                    } else {
                        QuickPublishFragment.this.allSelected = false;
                        selectAllIcon.setImageResource(R.drawable.ic_checkbox_default);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // scroll listener for infinite loading
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only real movement triggers paging. At the bottom (canScrollVertically(1)
                // false), the next page loads while the total is unknown or not yet reached.
                // Example: a total of 45 with 40 rows loaded requests page 3; with 45 loaded
                // nothing happens. The loading flag stops repeated scroll events from stacking
                // requests.
                if (Math.abs(dy) > 0) {
                    boolean isBottom = !recyclerView.canScrollVertically(1);
                    if (isBottom) {
                        if (totalCount <= 0 || adapter.getItemCount() < totalCount) {
                            loadPage(page, true);
                        }
                    }
                }
            }
        });

        // search button and agreement area
        TextView searchButton = view.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        View autoPublishContainer = view.findViewById(R.id.auto_publish_container);
        autoPublishContainer.setOnClickListener(this);
        autoPublishIcon = view.findViewById(R.id.auto_publish_icon);
        autoPublishLabel = view.findViewById(R.id.auto_publish_label);
        agreementLink = view.findViewById(R.id.agreement_link);
        agreementLink.setOnClickListener(this);
        agreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // select-all
        View selectAllContainer = view.findViewById(R.id.select_all_container);
        selectAllContainer.setOnClickListener(this);
        selectAllIcon = view.findViewById(R.id.select_all_icon);

        // batch buttons
        View deleteAllButton = view.findViewById(R.id.delete_all_button);
        deleteAllButton.setOnClickListener(this);
        batchPublishButton = view.findViewById(R.id.publish_all_button);
        batchPublishButton.setOnClickListener(this);
    }

    // region API calls

    final void loadPage(int page, boolean appendToList) {
        // Drops the call while a list request is pending. The page parameter shadows the field, so
        // the callback below compares the requested page, not the current field.
        if (loading) return;
        // Page 1 or lower starts over: it shows the loading view, clears the adapter and reports
        // zero items before the request is sent.
        if (page <= 1) {
            // show loading for first page
            loadingLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            adapter.clearItems();
            if (publishStateListener != null) {
                publishStateListener.onItemCountChanged(0);
            }
        }
        loading = true;

        // appendToList true (first load, scrolling, refresh after publish) sends the agreement
        // value cached from the last reply, or an empty string if none; false (the search button)
        // sends the current agreeState toggle.
        String savedAgreeState = appendToList ? CacheManager.getInstance("hk591new").getString("quick_publish_is_agree", "") : agreeState;
        // Example: page 2 with a cached "1" appends &page=2&is_agree=1&limit=20 to
        // PUBLISH_LIST_URL.
        String url = ApiUrls.PUBLISH_LIST_URL + "&page=" + page + "&is_agree=" + savedAgreeState + "&limit=20";

        HttpRequestManager.getInstance().get(url, new ResponseCallback() {
            @Override
            public void onResponse(String json) {
                // Loading is cleared on any reply, so an empty or failed body still lets the next
                // load run.
                loading = false;
                loadingLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(json)) {
                    JSONObject object = JsonUtils.parse(json);
                    if (JsonUtils.getString(object, "status").equals("1")) {
                        // save agree state
                        String total = JsonUtils.getString(object, "total");
                        String isAgree = JsonUtils.getString(object, "is_agree");
                        // The server's is_agree is cached for later appendToList loads, and it
                        // also decides below whether rows are shown.
                        CacheManager.getInstance("hk591new").putString("quick_publish_is_agree", "" + isAgree);

                        // pass stand_count and allow_stand_type to the listener
                        String standCount = JsonUtils.getString(object, "stand_count");
                        String allowStandType = JsonUtils.getString(object, "allow_stand_type");
                        if (publishStateListener != null) {
                            publishStateListener.onStandCountLoaded(standCount);
                            publishStateListener.onAllowStandTypeLoaded(allowStandType);
                        }

                        // Commas are stripped, so "1,234" becomes 1234; a value that still fails
                        // to parse is ignored and totalCount keeps its previous value.
                        try {
                            if (!TextUtils.isEmpty(total)) {
                                total = total.replace(",", "");
                                totalCount = Integer.parseInt(total);
                            }
                        } catch (Exception ignored) {
                        }
                        // Only a search-button load of the first page with no results shows a
                        // toast, using the server msg when one is present.
                        if (!appendToList && page <= 1 && totalCount <= 0) {
                            String msg = JsonUtils.getString(object, "msg");
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.show(msg);
                            } else {
                                ToastUtils.show("暫未檢索到閣下在其他網站刊登的售盤廣告！");
                            }
                        }
                        // Rows are shown only when the server says agreed and the total is
                        // positive; otherwise the empty view is shown, and content already on
                        // screen is left as it is.
                        if (isAgree.equals("1") && totalCount > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            JSONArray array = JsonUtils.getJsonArray(object, "data");
                            // An empty data array leaves page unchanged, so the next scroll asks
                            // for the same page again.
                            if (array != null && array.length() > 0) {
                                List<House> data = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = JsonUtils.getJsonObject(array, i);
                                    String id = JsonUtils.getString(obj, "id");
                                    String type = JsonUtils.getString(obj, "type");
                                    String title = JsonUtils.getString(obj, "title");
                                    String agentName = JsonUtils.getString(obj, "agent_name");
                                    String mobile = JsonUtils.getString(obj, "mobile");
                                    String agentNum = JsonUtils.getString(obj, "agent_num");
                                    String price = JsonUtils.getString(obj, "price");
                                    String kind = JsonUtils.getString(obj, "kind");
                                    String room = JsonUtils.getString(obj, "room");
                                    String hall = JsonUtils.getString(obj, "hall");
                                    String isOpen = JsonUtils.getString(obj, "is_open");
                                    String useArea = JsonUtils.getString(obj, "use_area");
                                    String interval = JsonUtils.getString(obj, "interval");
                                    String estateName = JsonUtils.getString(obj, "estate_name");
                                    String coverSrc = JsonUtils.getString(obj, "cover_src");

                                    House item = new House();
                                    // Ids get an S prefix for type 2 and an R prefix for type 1,
                                    // and any other type leaves the id unset; these prefixed ids
                                    // are what publish and delete send.
                                    if (type.equals("2")) {
                                        item.setId("S" + id);
                                    } else if (type.equals("1")) {
                                        item.setId("R" + id);
                                    }
                                    item.setTitle(title);
                                    item.setAgentName(agentName);
                                    item.setAgentNum(agentNum);
                                    item.setMobile(mobile);
                                    item.setPrice(price);
                                    item.setKind(kind);
                                    item.setRoom(room);
                                    item.setHall(hall);
                                    item.setOpen(isOpen);
                                    item.setUseArea(useArea);
                                    item.setInterval(interval);
                                    item.setCoverSrc(coverSrc);
                                    // New rows copy the select-all flag, so a page loaded after
                                    // selecting all arrives already selected.
                                    item.setSelected(allSelected);
                                    item.setEstateName(estateName);
                                    data.add(item);
                                }
                                adapter.addItems(data);
                                // Advances the field, not the shadowing parameter, so the next
                                // scroll requests the following page.
                                QuickPublishFragment.this.page++;

                                if (publishStateListener != null) {
                                    publishStateListener.onItemCountChanged(adapter.getItemCount());
                                }
                            }
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A failed status or an empty body shows the empty view only for a
                        // first-page load; later pages fail silently.
                        if (page <= 1) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (page <= 1) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void requestDelete(HashMap<String, String> params, House item, List<House> items) {
        // Set before the request and cleared in the callback, which blocks showConfirmDialog in
        // the meantime. The user can cancel the progress dialog, but the flag still waits for the
        // reply.
        operationInProgress = true;
        progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.loading_text), true);
        progressDialog.setCancelable(true);

        HttpRequestManager.getInstance().post(ApiUrls.DELETE_PUBLISH_URL, params, new ResponseCallback() {
            @Override
            public void onResponse(String json) {
                operationInProgress = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!TextUtils.isEmpty(json)) {
                    JSONObject object = JsonUtils.parse(json);
                    if (JsonUtils.getString(object, "status").equals("1")) {
                        // item is set for a single-row delete and items for a batch; rows are
                        // removed locally without a reload.
                        if (item != null) {
                            adapter.removeItem(item);
                        }
                        if (items != null) {
                            adapter.removeItems(items);
                        }
                    }
                    String msg = JsonUtils.getString(object, "msg");
                    // The server msg is shown unless it is empty or equals "ok" ignoring case; in
                    // those cases a fixed success text is shown instead.
                    if (!TextUtils.isEmpty(msg) && !msg.equalsIgnoreCase("ok")) {
                        ToastUtils.show(msg);
                    } else {
                        ToastUtils.show("刪除成功！");
                    }
                }
            }
        });
    }

    final void requestPublish(final HashMap<String, String> params, final House item, final List<House> removeList) {
        // Only one publish runs at a time; PublishResponseHandler clears the flag when the reply
        // arrives, and a second call in the meantime only shows a toast.
        if (!publishInProgress) {
            publishInProgress = true;
            progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.loading_text), true);
            progressDialog.setCancelable(true);

            // params is also handed to the handler, so a 4001 reply can add agent_num to the same
            // map and post it again.
            HttpRequestManager.getInstance().post(ApiUrls.PUBLISH_URL, params, new PublishResponseHandler(this, item, removeList, params));
        } else {
            ToastUtils.show("操作無效，請稍後重試！");
        }
    }

    private void showConfirmDialog(String message, HashMap<String, String> params, House item, List<House> items) {
        // Refuses while a delete is waiting for its reply; nothing is sent until the positive
        // button calls requestDelete.
        if (!operationInProgress) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage("" + message)
                    .setTitle("溫馨提示")
                    .setPositiveButton(R.string.confirmText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestDelete(params, item, items);
                        }
                    })
                    .setNegativeButton(R.string.cancelText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancelled
                        }
                    }).create();
            dialog.show();
            // AlertDialog.getButton returns the buttons only after show, so their colours are set
            // after the dialog is shown.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        } else {
            ToastUtils.show("操作無效，請稍後重試！");
        }
    }

    // endregion

    // region UI helper

    private void updateAgreeUi() {
        // The default icon and grey text show that agreement is off; this changes only the look,
        // and the value takes effect at the next search.
        if (agreeState.equals("1")) {
            autoPublishIcon.setImageResource(R.drawable.ic_agree_selected);
            autoPublishLabel.setTextColor(Color.parseColor("#333333"));
            agreementLink.setTextColor(Color.parseColor("#333333"));
        } else {
            autoPublishIcon.setImageResource(R.drawable.ic_agree_default);
            autoPublishLabel.setTextColor(Color.parseColor("#C8C8C8"));
            agreementLink.setTextColor(Color.parseColor("#C8C8C8"));
        }
    }

    // endregion

    // region public setters for state sync

    public void setPublishStateListener(OnQuickPublishStateListener listener) {
        // Optional; every call on the listener first checks it for null, so the fragment works
        // without one.
        this.publishStateListener = listener;
    }

    // endregion

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any id not listed does nothing.
        switch (v.getId()) {
            case R.id.auto_publish_container:
                // Toggles between "1" and "0" and restyles the views; the list is not reloaded.
                if (agreeState.equals("1")) {
                    agreeState = "0";
                } else {
                    agreeState = "1";
                }
                updateAgreeUi();
                break;

            case R.id.agreement_link:
                Intent intent = new Intent();
                intent.setClass(getActivity(), CommonBrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://help.example/index.php?action=artikel&cat=5&id=247&artlang=tw");
                bundle.putString("title", "用戶同意授權書");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.search_btn:
                // A search restarts from page 1 with appendToList false, so the current toggle is
                // sent and a first page with no results is announced by a toast.
                if (agreeState.equals("1")) {
                    page = 1;
                    loadPage(page, false);
                } else {
                    ToastUtils.show("請同意Example檢索並同步閣下網絡刊登的樓盤");
                }
                break;

            case R.id.select_all_container:
                // Flips the fragment flag and restyles the icon and batch button, then the adapter
                // applies the flag to every row; rows loaded later copy it as well.
                allSelected = !allSelected;
                if (allSelected) {
                    selectAllIcon.setImageResource(R.drawable.ic_checkbox_selected);
                    batchPublishButton.setTextColor(Color.parseColor("#FFFFFF"));
                    batchPublishButton.setBackgroundResource(R.drawable.bg_1003_search_btn_1);
                } else {
                    selectAllIcon.setImageResource(R.drawable.ic_checkbox_default);
                    batchPublishButton.setTextColor(Color.parseColor("#999999"));
                    batchPublishButton.setBackgroundResource(R.drawable.bg_1003_gray_btn_1);
                }
                adapter.selectAll(allSelected);
                break;

            case R.id.delete_all_button:
                HashMap<String, String> delParams = new HashMap<>();
                // collectSelectedIds receives the map to send and returns the selected rows; the
                // map is posted to the delete endpoint and the rows are removed on success.
                List<House> selectedItems = adapter.collectSelectedIds(delParams);
                if (selectedItems.size() > 0) {
                    showConfirmDialog("閣下即將刪除" + selectedItems.size() + "個檢測到的樓盤！", delParams, null, selectedItems);
                } else {
                    ToastUtils.show("請先勾選物件");
                }
                break;

            case R.id.publish_all_button:
                HashMap<String, String> pubParams = new HashMap<>();
                List<House> pubItems = adapter.collectSelectedIds(pubParams);
                if (pubItems.size() > 0) {
                    // Batch publish adds type 2 and passes the rows as removeList, so a 200 reply
                    // removes them before the reload.
                    pubParams.put("type", "2");
                    requestPublish(pubParams, null, pubItems);
                } else {
                    ToastUtils.show("請先勾選物件");
                }
                break;
        }
    }
}

/*
 * Shows a screen of featured listings related to one house, whose id and type ("house_id",
 * "house_type") come from the launching intent's extras. onCreate sets up a transparent status
 * bar, then init builds the views, the row-click handler and the response callback, and only then
 * does loadData send the request. The callback turns the response's data.items into rows and
 * appends one extra row that links to the full sale or rent list. houseType decides the title, the
 * id prefix passed to the detail screen, which list screen opens, and whether tracking events are
 * sent. Both back paths finish this screen and then open that list.
 */
package com.lanvavio.android.hk591new.ui.featured;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.network.ApiClient2;
import com.lanvavio.android.hk591new.network.listener.ApiResponseListener;
import com.lanvavio.android.hk591new.ui.HouseListActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.featured.adapter.FeaturedHouseAdapter;
import com.lanvavio.android.hk591new.ui.sale.list.view.SaleHouseListActivity;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedHouseActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private TextView titleView;
    // "1" = rent, "2" = sale
    private String houseType = "2";
    /**
     * Sent as the "id" query parameter by loadData; it stays empty until init reads the extras.
     */
    private String houseId = "";

    private RecyclerView recyclerView;
    private FeaturedHouseAdapter adapter;
    /**
     * Its loading flag is set in loadData and cleared in onComplete, so a second loadData while a
     * request is pending does nothing.
     */
    private ApiClient2 loader;
    /**
     * Created in init, so loadData must not run before init.
     */
    private ApiResponseListener dataCallback;
    private ProgressBar progressBar;

    private void init() {
        Bundle bundle = getIntent().getExtras();
        houseId = JsonUtils.getString(bundle, "house_id");
        // When the extra is absent, "2" (sale) is used, matching the field's initial value.
        houseType = JsonUtils.getString(bundle, "house_type", "2");

        // On Lollipop and later, onCreate lets content draw behind the transparent status bar, so
        // this view is sized to the status bar height to push the content below it. On older
        // versions it is hidden.
        View view = findViewById(R.id.statusView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, view);
        } else {
            view.setVisibility(View.GONE);
        }

        titleView = findViewById(R.id.tvTitle);
        // Any other type keeps whatever title the layout gives.
        if (houseType.equals("2")) {
            titleView.setText("售屋精選");
        } else if (houseType.equals("1")) {
            titleView.setText("租屋精選");
        }

        findViewById(R.id.btnBack).setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new FeaturedHouseAdapter();
        adapter.setItemClickListener(new HouseTypeSelectListener<JSONObject>() {
            @Override
            public void onSelect(View view, JSONObject item, int position) {
                // Only the extra row appended in onResponse has is_records "1". Tapping it opens
                // the full list while this screen stays open, unlike closeActivity, which finishes
                // first.
                if (JsonUtils.getString(item, "is_records").equals("1")) {
                    openHouseList();
                    if (houseType.equals("2")) {
                        EventTracker.trackEvent(context, "過期物件詳情", "expired_house_detail", "進入售屋列表");
                    }
                } else {
                    Intent houseIntent = new Intent();
                    houseIntent.setClass(context, HouseDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Example: item id "123" becomes "R123" for type "1" and "S123" for type "2".
                    // Any other type stores no houseId, so the code set below is null.
                    if (houseType.equals("1")) {
                        bundle.putString("houseId", "R" + JsonUtils.getString(item, "id"));
                    } else if (houseType.equals("2")) {
                        bundle.putString("houseId", "S" + JsonUtils.getString(item, "id"));
                    }
                    // The detail reads the row's listing as "house"; it fills the rest itself.
                    House house = new House();
                    // The code is read back from the bundle so it carries the same prefix as the
                    // houseId extra.
                    house.setHouseCode(bundle.getString("houseId"));
                    house.setTitle(JsonUtils.getString(item, "title"));
                    bundle.putSerializable("house", house);
                    houseIntent.putExtras(bundle);
                    startActivity(houseIntent);

                    if (houseType.equals("2")) {
                        EventTracker.trackEvent(context, "過期物件詳情", "expired_house_detail", "推薦列表點擊");
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        loader = new ApiClient2();
        dataCallback = new ApiResponseListener() {
            @Override
            public void onResponse(String response) {
                // An empty body, a code other than "200", or an empty items array skips
                // updateItems, so the list keeps its current rows.
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = JsonUtils.toJSONObject(response);
                    String code = JsonUtils.getString(jsonObject, "code");
                    if (code.equals("200")) {
                        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data");
                        JSONArray items = JsonUtils.getJSONArray(data, "items");
                        String records = JsonUtils.getValue(data, "records");
                        if (items != null && items.length() > 0) {
                            List<JSONObject> datas = new ArrayList<>();
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = JsonUtils.getJSONObject(items, i);
                                if (item != null) {
                                    datas.add(item);
                                }
                            }

                            // JSONObject.put declares a checked JSONException. If it fails, the
                            // extra row is dropped but the listing rows are still shown.
                            try {
                                // Extra last item that links to the full list with the total record count
                                if (!TextUtils.isEmpty(records)) {
                                    // Example: records "1,234" with type "2" gives the text
                                    // "查看1234個出售單位", and "1234" is stored so the adapter can
                                    // highlight it inside that text.
                                    records = records.replace(",", "");
                                    String text = "查看" + records + "個單位";
                                    if (houseType.equals("2")) {
                                        text = "查看" + records + "個出售單位";
                                    } else if (houseType.equals("1")) {
                                        text = "查看" + records + "個出租單位";
                                    }

                                    JSONObject object = new JSONObject();
                                    object.put("is_records", "1");
                                    object.put("text", text);
                                    object.put("records", records);
                                    datas.add(object);
                                }
                            } catch (Exception ignore) {
                            }

                            // Replaces the whole list; the extra row, when present, is always
                            // last.
                            adapter.updateItems(datas);
                        }
                    }
                }
            }

            @Override
            public void onComplete() {
                // Clearing the flag here lets a later loadData send a new request.
                loader.setLoading(false);
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Finishing and then starting the list screen means leaving this screen lands on the sale or
     * rent list.
     */
    private void closeActivity() {
        finish();
        NavigationHelper.afterFinish(this);

        openHouseList();
    }

    private void openHouseList() {
        Intent userIntent = new Intent();
        // Only type "2" opens the sale list; "1" and any other value open HouseListActivity. The
        // type string is passed on as "channelId".
        if (!TextUtils.isEmpty(houseType) && houseType.equals("2")) {
            userIntent.setClass(context, SaleHouseListActivity.class);
        } else {
            userIntent.setClass(context, HouseListActivity.class);
        }

        Bundle bundle = new Bundle();
        bundle.putString("channelId", "" + houseType);
        userIntent.putExtras(bundle);
        startActivity(userIntent);
    }

    private void loadData() {
        if (!loader.isLoading()) {
            loader.setLoading(true);
            // Parameters are appended with "&". Example: type "2" and id "55" add "&type=2&id=55".
            // Neither value is encoded.
            String url = ApiUrls.FEATURED_HOUSE_URL + "&type=" + houseType + "&id=" + houseId;
            loader.request(url, dataCallback);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the first key-down (repeat count 0) triggers closeActivity, so holding the key
            // does not open the list again and again. Returning true for every back event,
            // including key-up, stops the default back handling from also finishing the screen.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                closeActivity();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(final View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnBack) {
            closeActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Draw behind a transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_featured_house_list);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This call replaces the flags set above, so LAYOUT_STABLE is dropped while
            // LAYOUT_FULLSCREEN is kept. The light-status-bar flag switches the status bar icons
            // to a dark colour.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Must run before loadData, which uses the loader and callback created here.
        init();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        dataCallback = null;
        // The callback reference is cleared and the loader released when the screen is destroyed.
        loader.release();
    }
}

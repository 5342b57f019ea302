/*
 * Shows the streets of one region and section, and reports the street the user picks. onCreate
 * reads the region, section and callback details from the extras, sets up the views, then starts
 * StreetLoadTask. The task fetches the street list in the background; its showStreets step fills
 * streetItems and binds them to the list. A tap on a row broadcasts the chosen region, section and
 * street with the caller's keys, then closes the screen.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HousePostStreetActivity extends BaseActivity {
    private Context activityContext;

    private BaseApplication app;
    private TextView titleView;
    private ImageButton backButton;

    private LinearLayout listLayout;
    private LinearLayout loadingLayout;
    private List<Map<String, String>> streetItems = new ArrayList<Map<String, String>>();
    private ListView listView = null;
    private SimpleAdapter adapter = null;
    /**
     * Rebuilt in every onCreate as the package name plus ".ui.updateHouseAddress"; it is the
     * broadcast action used when no callback action is passed.
     */
    static String updateAddressAction;
    /**
     * Stays empty unless the caller passes "callBackAction"; a non-empty value replaces
     * updateAddressAction as the broadcast action.
     */
    private String callBackAction = "";

    private String postKey = "";
    private int postTvId;
    private String regionId = "";
    private String regionName = "";
    private String sectionId = "";
    private String sectionName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_post_type);

        updateAddressAction = this.getPackageName() + ".ui.updateHouseAddress";
        activityContext = this;
        app = BaseApplication.getInstance();

        //获取传入参数
        Bundle bundle = getIntent().getExtras();
        // Bundle.getString returns null for a missing key, so any extra the caller leaves out
        // turns its "" default into null.
        if (bundle != null) {
            postKey = bundle.getString("postKey");
            postTvId = bundle.getInt("postTvId");
            regionId = bundle.getString("regionId");
            regionName = bundle.getString("regionName");
            sectionId = bundle.getString("sectionId");
            sectionName = bundle.getString("sectionName");
            callBackAction = bundle.getString("callBackAction");
        }

        // Views must exist before the task starts, because its onPostExecute writes to listLayout,
        // loadingLayout and listView.
        this.initViews();
        new StreetLoadTask().execute();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.head_left_btn);
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
                HousePostStreetActivity.this.finish();
            }
        });
        listLayout = (LinearLayout) findViewById(R.id.list_view_layout);
        loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);

        // The loading panel stays up until showStreets swaps the two panels.
        listLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.head_laout_title);
        titleView.setText(regionName + "-" + sectionName);

        listView = (ListView) findViewById(R.id.list_view);

        listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Starts with the default action and replaces it when the caller gave a non-empty
                // callBackAction.
                Intent i = new Intent(updateAddressAction);

                if (callBackAction != null && !callBackAction.equals("")) {
                    i = new Intent(callBackAction);
                }

                Bundle bundle = new Bundle();

                // The names are joined with no separator: region "A", section "B" and street "C"
                // give "ABC".
                String postkeyName = regionName + sectionName + streetItems.get(position).get("filter_name");

                bundle.putString("postKey", postKey);
                bundle.putInt("postTvId", postTvId);
                // postKeyId is always empty here; the street's id travels separately under
                // "streetId".
                bundle.putString("postKeyId", "");
                bundle.putString("postKeyName", postkeyName);

                //附加地址信息
                bundle.putString("regionId", regionId);
                bundle.putString("regionName", regionName);
                bundle.putString("sectionId", sectionId);
                bundle.putString("sectionName", sectionName);
                bundle.putString("streetId", streetItems.get(position).get("filter_val"));
                bundle.putString("streetName", streetItems.get(position).get("filter_name"));

                i.putExtras(bundle);
                // The result goes out as a broadcast, not through setResult, so it reaches
                // whatever receiver listens for the action, and then the screen closes.
                sendBroadcast(i);

                finish();
            }
        });
    }

    public class StreetLoadTask extends AsyncTask<String, Integer, Map<String, Object>> {
        @SuppressWarnings("unchecked")
        @Override
        protected Map<String, Object> doInBackground(String... arg0) {
            // When offline the task returns null, and showStreets checks the network again to show
            // the error toast.
            if (!NetworkUtils.isNetworkAvailable(activityContext)) {
                return null;
            }
            // The query carries the user's access token, the region id and the section id, then
            // the whole URL is signed; app.getUserInfo() must be non-null here.
            String url = ApiUrls.streetListUrl + "&access_token=" + app.getUserInfo().getAccessToken();
            url = url + "&regionid=" + regionId;
            url = url + "&sectionid=" + sectionId;

            String signedUrls = SignatureUtils.sign(url);

            // JsonParser.parse is given the signed URL, and its map (with "status" and optional
            // "data") is passed to onPostExecute.
            Map<String, Object> result = JsonParser.parse(signedUrls);

            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            this.showStreets(result);
        }

        @SuppressWarnings("unchecked")
        protected void showStreets(Map<String, Object> map) {
            // The list panel is shown whatever the outcome, so a failed load leaves an empty list.
            listLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);

            if (!NetworkUtils.isNetworkAvailable(activityContext)) {
                Toast.makeText(activityContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                return;
            }

            // Only a non-null map that holds a "status" key is handled; anything else leaves the
            // list empty with no message.
            if (map != null && !map.equals("null") && !map.equals("") && map.containsKey("status")) {
                String status = (String) map.get("status");
                // A missing "data" entry leaves an empty map, so the lookups below fall back to
                // their defaults.
                HashMap<String, Object> data = new HashMap<String, Object>();
                if (map.containsKey("data")) {
                    data = (HashMap<String, Object>) map.get("data");
                }

                if (status.equals("1")) {
                    ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
                    if (data.containsKey("items")) {
                        items = (ArrayList<HashMap<String, Object>>) data.get("items");
                    }

                    // With no "items" entry the count is 0, and an empty adapter is still set.
                    int count = items.size();

                    // Each server item becomes a row keyed "filter_val" (id) and "filter_name"
                    // (name); rows are appended to streetItems, which is never cleared, and the
                    // task runs once per onCreate.
                    for (int i = 0; i < count; i++) {
                        Map<String, String> item = new HashMap<String, String>();
                        item.put("filter_val", (String) items.get(i).get("id"));
                        item.put("filter_name", (String) items.get(i).get("name"));
                        streetItems.add(item);
                    }

                    // Only "filter_name" is bound, into filter_item_text; the id stays in the map
                    // for the click handler.
                    adapter = new SimpleAdapter(getApplicationContext(),
                            streetItems,
                            R.layout.item_house_filter_region,
                            new String[]{"filter_name"},
                            new int[]{R.id.filter_item_text});

                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } else if (status.equals("0")) {
                    String msg = "";
                    if (data.containsKey("msg")) {
                        msg = (String) data.get("msg");
                    } else {
                        msg = "獲取資訊失敗！";
                    }
                    Toast.makeText(activityContext, msg, Toast.LENGTH_SHORT).show();
                }
            }


        }
    }

}

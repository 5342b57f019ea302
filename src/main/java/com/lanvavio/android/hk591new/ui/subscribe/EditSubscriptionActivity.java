/*
 * Shows an editable list of subscription criteria for a new or existing subscription and posts
 * them to the server. initData reads the "action" extra into mode, and buildItems turns it into
 * nine row maps held by SubscriptionAdapter; in edit mode the row values come from the existing
 * extras. The row order is fixed, and the rest of the class addresses rows by index. Tapping a row
 * starts a picker activity with the row's request code, and the choice is written back into the
 * matching row by onActivityResult, or by applyStoredSelections from preferences on resume. The
 * confirm button flattens the rows into request parameters and runs SubmitTask, which on status
 * "1" records that a subscription exists and moves to MySubscriptionActivity.
 */
package com.lanvavio.android.hk591new.ui.subscribe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.SubscriptionAdapter;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改/新增訂閱
 *
 */
public class EditSubscriptionActivity extends BaseFragmentActivity {

    private static final String TAG = "EditSubscriptionActivity";

    /**
     * The activity itself, kept so the listeners, the adapter and SubmitTask can reach resources
     * and show toasts.
     */
    private Context context;

    private TextView titleView;
    private ImageButton backButton;
    private Button confirmButton;
    /**
     * Owns the row list; each row is a string map with name, content (the text shown), hint,
     * is_must, alias, request_code and is_edit, plus either key/value or, for the area row only,
     * key_area/key_district with value_area/value_district.
     */
    private SubscriptionAdapter adapter;
    private ListView listView;
    private ProgressDialog progressDialog;

    private SharedPrefs prefs;
    /**
     * Either "add" (the default) or whatever the "action" extra holds; only "add" and "edit"
     * produce rows or a title.
     */
    private String mode = "";

    /**
     * The submission in flight, if any; kept so a second tap can cancel a running one before
     * starting another.
     */
    private SubmitTask submitTask = null;

    /**
     * Sent as user_id and idcode with every submission; buildItems sets both from preferences and
     * the device id, and in edit mode the extras may replace them.
     */
    private String userId = "";
    private String idCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除程序默认标题标签
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //将布局设置成当前画面的view
        setContentView(R.layout.activity_edit_subscription);
        // initData runs first because initViews reads mode for the title and binds the adapter
        // that initData fills.
        initData();
        initViews();
    }

    /**
     * Creates the preferences store and adapter before buildItems runs, since buildItems reads
     * prefs and context.
     */
    private void initData() {
        context = this;
        prefs = new SharedPrefs(context, "hk591new");
        adapter = new SubscriptionAdapter(context);

        mode = "add";

        //接收上一页传递的数据
        Intent intent = getIntent();
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
            if (bundle != null) {
                // If "action" is absent the default stays "add"; any other string passes through,
                // and buildItems then returns an empty list.
                mode = bundle.containsKey("action") ? bundle.getString("action") : "add";
            }
        }
        // The event label joins the mode with a suffix, e.g. "edit_visit_count" when the screen is
        // opened to edit.
        MobclickAgent.onEvent(EditSubscriptionActivity.this,"EditSubscription",mode+"_visit_count");

        // bundle may still be null here; buildItems reads it only in edit mode and falls back to
        // empty strings.
        adapter.setItems(buildItems(bundle, mode));
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);

        // A mode other than add or edit keeps whatever title text the layout provides.
        if (mode.equals("add")) {
            titleView.setText(context.getResources().getString(R.string.add_subscription));
        } else if (mode.equals("edit")) {
            titleView.setText(context.getResources().getString(R.string.edit_subscription));
        }

        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton = (Button) findViewById(R.id.btn_confirm_subscription);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        CustomToast.createToast(context,
                                context.getResources().getString(R.string.sys_network_error)).show();
                    } else {
                        // Cancels, with interruption, a submission that is still running, so only
                        // the newest tap's parameters are sent; onCancelled then dismisses its
                        // dialog.
                        if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) {
                            submitTask.cancel(true);
                            submitTask = null;
                        }

                        // Flattens the rows into request fields: each row's key maps to its value,
                        // a row with an empty key is skipped, and the area row adds two fields.
                        // With untouched add-mode rows this gives type=1, push_rate=2, and empty
                        // area_id, district_id, price, purpose, room, area, house_type and email.
                        HashMap<String, String> params = new HashMap<String, String>();
                        for (int i = 0; i < adapter.getItems().size(); i++) {
                            Map<String, String> item = adapter.getItems().get(i);
                            String alias = item.containsKey("alias") ? item
                                    .get("alias") : "";

                            // The area row has no plain key; its area and district ids go under
                            // the names stored in key_area and key_district, which buildItems sets
                            // to area_id and district_id.
                            if (alias.equals("area")) {
                                String key_area = "";
                                if (item.containsKey("key_area")) {
                                    key_area = item.get("key_area");
                                }
                                String value_area = "";
                                if (item.containsKey("value_area")) {
                                    value_area = item.get("value_area");
                                }
                                if (!TextUtils.isEmpty(key_area)) {
                                    params.put(key_area, value_area);
                                }

                                String key_district = "";
                                if (item.containsKey("key_district")) {
                                    key_district = item.get("key_district");
                                }
                                String value_district = "";
                                if (item.containsKey("value_district")) {
                                    value_district = item.get("value_district");
                                }
                                if (!TextUtils.isEmpty(key_district)) {
                                    params.put(key_district, value_district);
                                }
                            } else {
                                String key = "";
                                if (item.containsKey("key")) {
                                    key = item.get("key");
                                }
                                String value = "";
                                if (item.containsKey("value")) {
                                    value = item.get("value");
                                }
                                if (!TextUtils.isEmpty(key)) {
                                    params.put(key, value);
                                }
                            }
                        }
                        // The identification fields are added last, so they overwrite any row
                        // whose key has the same name.
                        params.put("idcode", idCode);
                        params.put("user_id", userId);
                        params.put("registration_id", "");
                        params.put("device", "4");

                        // A new task is needed for each tap because an AsyncTask can run only
                        // once; the argument array is empty since doInBackground ignores it.
                        submitTask = new SubmitTask(params);
                        submitTask.execute(new String[]{});
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });

        listView = (ListView) findViewById(R.id.edit_subscription_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The row's request_code decides which row onActivityResult updates when the
                    // picker returns.
                    Map<String, String> item = adapter.getItems().get(position);
                    String alias = item.containsKey("alias") ? item.get("alias") : "";
                    String requestCode = item.containsKey("request_code") ? item.get("request_code") : "";
                    Intent intent = new Intent();
                    // The area picker gets no extras; the other rows share one picker screen and
                    // pass it their alias to choose the option list.
                    if (alias.equals("area")) {
                        intent.setClass(EditSubscriptionActivity.this,
                                AreaConditionActivity.class);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("alias", alias);
                        intent.putExtras(bundle);
                        intent.setClass(EditSubscriptionActivity.this,
                                SubscriptionConditionActivity.class);
                    }

                    // The email row carries request code "0", which matches no branch of
                    // onActivityResult; a row without request_code gives "", so parseInt throws
                    // and the catch below logs it.
                    startActivityForResult(intent, Integer.parseInt(requestCode));
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Writes a picker's result into the row that launched it; the request code minus 100 is the
     * row index (100 to 107 map to rows 0 to 7), relying on the fixed order from buildItems.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker changes nothing; RESULT_OK with a null data intent throws on
        // getExtras and is caught below.
        if (resultCode == RESULT_OK) {
            try {
                Bundle bundle = data.getExtras();

                List<Map<String, String>> items = adapter.getItems();
                // An empty list, as built for an unknown mode, means none of the index lookups
                // below run.
                if (bundle != null && items.size() > 0) {
                    // Besides storing the rent/sell choice, this swaps row 2 between the rent and
                    // sell price scales: value "1" means rent and any other value means sell. The
                    // swap clears the row's value and content because the two scales use different
                    // codes. For example, picking a non-"1" value while row 2 is rent_price turns
                    // it into sell_price with no price; if row 2 already matches, its price is
                    // kept.
                    if (requestCode == 100) {

                        Map<String, String> map = items.get(0);
                        String value = bundle.containsKey("value") ? bundle
                                .getString("value") : "";
                        map.put("value", value);
                        String content = bundle.containsKey("content") ? bundle
                                .getString("content") : "";
                        map.put("content", content);

                        Map<String, String> map2 = items.get(2);
                        String alias2 = map2.containsKey("alias") ? map2
                                .get("alias") : "";
                        if (value.equals("1")) {
                            if (alias2.equals("sell_price")) {
                                map2.put("name", "租        金  ");
                                map2.put("alias", "rent_price");
                                map2.put("value", "");
                                map2.put("content", "");
                            }
                        } else {
                            if (alias2.equals("rent_price")) {
                                map2.put("name", "售        價  ");
                                map2.put("alias", "sell_price");
                                map2.put("value", "");
                                map2.put("content", "");
                            }
                        }
                    } else if (requestCode == 101) {

                        // The area picker returns the display text plus separate area and district
                        // ids, stored under the keys that the confirm handler reads.
                        Map<String, String> map = items.get(1);
                        String content = bundle.containsKey("content") ? bundle
                                .getString("content") : "";
                        map.put("content", content);
                        String value_area = bundle.containsKey("value_area") ? bundle
                                .getString("value_area") : "";
                        map.put("value_area", value_area);
                        String value_district = bundle
                                .containsKey("value_district") ? bundle
                                .getString("value_district") : "";
                        map.put("value_district", value_district);
                    } else if (requestCode == 102) {
                        // Rows 2 to 7 hold only a value code and its display text, so they all use
                        // fillFromResult.
                        fillFromResult(bundle, items.get(2));
                    } else if (requestCode == 103) {
                        fillFromResult(bundle, items.get(3));
                    } else if (requestCode == 104) {
                        fillFromResult(bundle, items.get(4));
                    } else if (requestCode == 105) {
                        fillFromResult(bundle, items.get(5));
                    } else if (requestCode == 106) {
                        fillFromResult(bundle, items.get(6));
                    } else if (requestCode == 107) {
                        fillFromResult(bundle, items.get(7));
                    }
                    // notify data changed
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        }
    }

    /**
     * Applies one selection stored in preferences under subscription_alias, subscription_value and
     * subscription_content to the row with that alias. It uses the same row indices and rent/sell
     * swap as onActivityResult. An empty alias means nothing is stored, and the list and adapter
     * are left alone.
     */
    private void applyStoredSelections() {
        String alias = prefs.getString("subscription_alias", "");
        String value = prefs.getString("subscription_value", "");
        String content = prefs.getString("subscription_content", "");
        if (!TextUtils.isEmpty(alias)) {
            List<Map<String, String>> items = adapter.getItems();
            if (alias.equals("rent_sell")) {
                Map<String, String> map = items.get(0);
                map.put("value", value);
                map.put("content", content);

                Map<String, String> map2 = items.get(2);
                String alias2 = map2.containsKey("alias") ? map2
                        .get("alias") : "";
                if (value.equals("1")) {
                    if (alias2.equals("sell_price")) {
                        map2.put("name", "租        金  ");
                        map2.put("alias", "rent_price");
                        map2.put("value", "");
                        map2.put("content", "");
                    }
                } else {
                    if (alias2.equals("rent_price")) {
                        map2.put("name", "售        價  ");
                        map2.put("alias", "sell_price");
                        map2.put("value", "");
                        map2.put("content", "");
                    }
                }
            } else if (alias.equals("area")) {
                // The area selection keeps its ids in two extra keys rather than in
                // subscription_value.
                String value_area = prefs.getString("subscription_area_value", "");
                String value_district = prefs.getString("subscription_district_value", "");

                Map<String, String> map = items.get(1);
                map.put("content", content);
                map.put("value_area", value_area);
                map.put("value_district", value_district);
            } else if (alias.equals("rent_price")) {
                // Both price aliases write to row 2, whichever scale that row currently shows.
                setSelection(items.get(2), value, content);
            } else if (alias.equals("sell_price")) {
                setSelection(items.get(2), value, content);
            } else if (alias.equals("use")) {
                setSelection(items.get(3), value, content);
            } else if (alias.equals("interval")) {
                setSelection(items.get(4), value, content);
            } else if (alias.equals("proportion")) {
                setSelection(items.get(5), value, content);
            } else if (alias.equals("disk_source")) {
                setSelection(items.get(6), value, content);
            } else if (alias.equals("push_notifications")) {
                setSelection(items.get(7), value, content);
            }
            // notify data changed
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyStoredSelections();
    }

    @Override
    protected void onPause() {
        super.onPause();
        prefs.putString("subscription_alias", "");
        prefs.commit();
        prefs.putString("subscription_value", "");
        prefs.commit();
        prefs.putString("subscription_content", "");
        prefs.commit();
        prefs.putString("subscription_area_value", "");
        prefs.commit();
        prefs.putString("subscription_district_value", "");
        prefs.commit();
    }

    /**
     * Missing keys become empty strings, so a result without a value clears the row's code instead
     * of keeping the old one.
     */
    private void fillFromResult(Bundle bundle, Map<String, String> map) {
        map.put("value", bundle.containsKey("value") ? bundle.getString("value") : "");
        map.put("content", bundle.containsKey("content") ? bundle.getString("content") : "");
    }

    /**
     * Unlike fillFromResult, the caller supplies both strings, here read from preferences.
     */
    private void setSelection(Map<String, String> map, String value, String content) {
        map.put("value", value);
        map.put("content", content);
    }

    /**
     * Builds the nine rows in a fixed order: rent_sell, area, price, use, interval, proportion,
     * disk_source, push_notifications, email; the other methods rely on these indices. As a side
     * effect it sets idCode and userId, using "0" when preferences hold no user id. A mode other
     * than add or edit yields an empty list.
     */
    private List<Map<String, String>> buildItems(Bundle bundle, String mode) {
        idCode = DeviceIdUtils.getSoleId(context);
        userId = prefs.getString("user_id", "0");

        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        // Add mode starts with rent chosen (type 1) and push_rate 2 shown as daily push; every
        // other criterion is blank.
        if (mode.equals("add")) {
            // rent_sell
            Map<String, String> map0 = new HashMap<String, String>();
            map0.put("name", "租        售");
            map0.put("content", "租屋");
            map0.put("hint", "");
            map0.put("is_must", "1");
            map0.put("alias", "rent_sell");
            map0.put("request_code", "100");
            map0.put("is_edit", "false");
            map0.put("key", "type");
            map0.put("value", "1");
            items.add(map0);
            // area
            Map<String, String> map1 = new HashMap<String, String>();
            map1.put("name", "區        域  ");
            map1.put("content", "");
            map1.put("hint", "");
            map1.put("is_must", "0");
            map1.put("alias", "area");
            map1.put("request_code", "101");
            map1.put("is_edit", "false");
            map1.put("key_area", "area_id");
            map1.put("key_district", "district_id");
            map1.put("value_area", "");
            map1.put("value_district", "");
            items.add(map1);
            // rent_price
            Map<String, String> map2 = new HashMap<String, String>();
            map2.put("name", "租        金  ");
            map2.put("content", "");
            map2.put("hint", "");
            map2.put("is_must", "0");
            map2.put("alias", "rent_price");
            map2.put("request_code", "102");
            map2.put("is_edit", "false");
            map2.put("key", "price");
            map2.put("value", "");
            items.add(map2);
            // use
            Map<String, String> map3 = new HashMap<String, String>();
            map3.put("name", "用        途  ");
            map3.put("content", "");
            map3.put("hint", "");
            map3.put("is_must", "0");
            map3.put("alias", "use");
            map3.put("request_code", "103");
            map3.put("is_edit", "false");
            map3.put("key", "purpose");
            map3.put("value", "");
            items.add(map3);
            // interval
            Map<String, String> map4 = new HashMap<String, String>();
            map4.put("name", "間        隔  ");
            map4.put("content", "");
            map4.put("hint", "");
            map4.put("is_must", "0");
            map4.put("alias", "interval");
            map4.put("request_code", "104");
            map4.put("is_edit", "false");
            map4.put("key", "room");
            map4.put("value", "");
            items.add(map4);
            // proportion
            Map<String, String> map5 = new HashMap<String, String>();
            map5.put("name", "面        積  ");
            map5.put("content", "");
            map5.put("hint", "");
            map5.put("is_must", "0");
            map5.put("alias", "proportion");
            map5.put("request_code", "105");
            map5.put("is_edit", "false");
            map5.put("key", "area");
            map5.put("value", "");
            items.add(map5);
            // disk_source
            Map<String, String> map6 = new HashMap<String, String>();
            map6.put("name", "盤        源  ");
            map6.put("content", "");
            map6.put("hint", "");
            map6.put("is_must", "0");
            map6.put("alias", "disk_source");
            map6.put("request_code", "106");
            map6.put("is_edit", "false");
            map6.put("key", "house_type");
            map6.put("value", "");
            items.add(map6);
            // push_notifications
            Map<String, String> map7 = new HashMap<String, String>();
            map7.put("name", "推送提醒  ");
            map7.put("content", "每日推送");
            map7.put("hint", "");
            map7.put("is_must", "0");
            map7.put("alias", "push_notifications");
            map7.put("request_code", "107");
            map7.put("is_edit", "false");
            map7.put("key", "push_rate");
            map7.put("value", "2");
            items.add(map7);
            // email
            Map<String, String> map8 = new HashMap<String, String>();
            map8.put("name", "E - m a i l  ");
            map8.put("content", "");
            map8.put("hint", "請輸入接收訂閱資訊的電郵");
            map8.put("is_must", "0");
            map8.put("alias", "email");
            map8.put("request_code", "0");
            // Only the email row is marked editable in place; its request code 0 has no matching
            // picker result.
            map8.put("is_edit", "true");
            map8.put("key", "email");
            map8.put("value", "");
            items.add(map8);
        } else if (mode.equals("edit")) {
            // Edit mode reads the existing subscription's codes from the extras and turns each
            // code into its display text; extras that are missing stay empty.
            String type = "", aid = "", did = "", ancontent = "", priceCode = "";
            String purpose = "", room = "", area = "", source = "", notification = "";
            String email = "";
            if (bundle != null) {
                type = bundle.containsKey("type") ? bundle.getString("type") : "";
                aid = bundle.containsKey("area_id") ? bundle.getString("area_id") : "";
                did = bundle.containsKey("district_id") ? bundle.getString("district_id") : "";
                ancontent = bundle.containsKey("area_name") ? bundle.getString("area_name") : "";
                priceCode = bundle.containsKey("price") ? bundle.getString("price") : "";
                purpose = bundle.containsKey("purpose") ? bundle.getString("purpose") : "";
                room = bundle.containsKey("room") ? bundle.getString("room") : "";
                area = bundle.containsKey("area") ? bundle.getString("area") : "";
                source = bundle.containsKey("house_type") ? bundle.getString("house_type") : "";
                notification = bundle.containsKey("pushRate") ? bundle.getString("pushRate") : "";
                email = bundle.containsKey("email") ? bundle.getString("email") : "";
                // When present, these extras replace the preference user id and device id set
                // above.
                userId = bundle.containsKey("user_id") ? bundle.getString("user_id") : userId;
                idCode = bundle.containsKey("id_code") ? bundle.getString("id_code") : idCode;
            }


            // rent_sell
            Map<String, String> map0 = new HashMap<String, String>();
            map0.put("name", "租        售");
            // Any type other than "1", including an empty one, shows the sell label.
            if (type.equals("1"))
                map0.put("content", "租屋");
            else
                map0.put("content", "買樓");
            map0.put("hint", "");
            map0.put("is_must", "1");
            map0.put("alias", "rent_sell");
            map0.put("request_code", "100");
            map0.put("is_edit", "false");
            map0.put("key", "type");
            map0.put("value", type);
            items.add(map0);
            // area
            Map<String, String> map1 = new HashMap<String, String>();
            map1.put("name", "區        域  ");
            map1.put("content", ancontent);
            map1.put("hint", "");
            map1.put("is_must", "0");
            map1.put("alias", "area");
            map1.put("request_code", "101");
            map1.put("is_edit", "false");
            map1.put("key_area", "area_id");
            map1.put("key_district", "district_id");
            map1.put("value_area", aid);
            map1.put("value_district", did);
            items.add(map1);
            // price
            Map<String, String> map2 = new HashMap<String, String>();
            // The price code is read on the rent scale (codes 0 to 6) when type is "1" and on the
            // sell scale (codes 0 to 5) otherwise; an unknown code is shown as it is, e.g. "9"
            // shows "9".
            if (type.equals("1")) {
                map2.put("name", "租        金  ");
                map2.put("alias", "rent_price");
                if (priceCode.equals("0")) {
                    map2.put("content", "不限");
                } else if (priceCode.equals("1")) {
                    map2.put("content", "5000以下");
                } else if (priceCode.equals("2")) {
                    map2.put("content", "5000-10000元");
                } else if (priceCode.equals("3")) {
                    map2.put("content", "10000-15000元");
                } else if (priceCode.equals("4")) {
                    map2.put("content", "15000-20000元");
                } else if (priceCode.equals("5")) {
                    map2.put("content", "20000-40000元");
                } else if (priceCode.equals("6")) {
                    map2.put("content", "40000元以上");
                } else {
                    map2.put("content", priceCode);
                }
            } else {
                map2.put("name", "售        價  ");
                map2.put("alias", "sell_price");
                if (priceCode.equals("0")) {
                    map2.put("content", "不限");
                } else if (priceCode.equals("1")) {
                    map2.put("content", "200萬");
                } else if (priceCode.equals("2")) {
                    map2.put("content", "200-400萬");
                } else if (priceCode.equals("3")) {
                    map2.put("content", "400-800萬");
                } else if (priceCode.equals("4")) {
                    map2.put("content", "800-2000萬");
                } else if (priceCode.equals("5")) {
                    map2.put("content", "2000萬以上");
                } else {
                    map2.put("content", priceCode);
                }
            }
            map2.put("hint", "");
            map2.put("is_must", "0");
            map2.put("request_code", "102");
            map2.put("is_edit", "false");
            map2.put("key", "price");
            map2.put("value", priceCode);
            items.add(map2);

            // useage
            Map<String, String> map3 = new HashMap<String, String>();
            map3.put("name", "用        途  ");
            // An unknown or empty purpose code shows blank content, but value keeps the raw code,
            // so it is sent back unchanged on submit.
            if (purpose.equals("0")) {
                map3.put("content", "不限");
            } else if (purpose.equals("1")) {
                map3.put("content", "住宅");
            } else if (purpose.equals("2")) {
                map3.put("content", "寫字樓");
            } else if (purpose.equals("3")) {
                map3.put("content", "工廠大廈");
            } else if (purpose.equals("4")) {
                map3.put("content", "商鋪");
            } else if (purpose.equals("5")) {
                map3.put("content", "車位");
            } else if (purpose.equals("6")) {
                map3.put("content", "土地");
            } else if (purpose.equals("7")) {
                map3.put("content", "海外物業");
            } else {
                map3.put("content", "");
            }
            map3.put("hint", "");
            map3.put("is_must", "0");
            map3.put("alias", "use");
            map3.put("request_code", "103");
            map3.put("is_edit", "false");
            map3.put("key", "purpose");
            map3.put("value", purpose);
            items.add(map3);

            // room
            Map<String, String> map4 = new HashMap<String, String>();
            map4.put("name", "間        隔  ");
            if (room.equals("0")) {
                map4.put("content", "不限");
            } else if (room.equals("1")) {
                map4.put("content", "1房");
            } else if (room.equals("2")) {
                map4.put("content", "2房");
            } else if (room.equals("3")) {
                map4.put("content", "3房");
            } else if (room.equals("4")) {
                map4.put("content", "4房");
            } else if (room.equals("5")) {
                map4.put("content", "5房以上");
            } else if (room.equals("6")) {
                map4.put("content", "開放式");
            } else {
                map4.put("content", "");
            }
            map4.put("hint", "");
            map4.put("is_must", "0");
            map4.put("alias", "interval");
            map4.put("request_code", "104");
            map4.put("is_edit", "false");
            map4.put("key", "room");
            map4.put("value", room);
            items.add(map4);

            // area
            Map<String, String> map5 = new HashMap<String, String>();
            map5.put("name", "面        積  ");
            if (area.equals("0")) {
                map5.put("content", "不限");
            } else if (area.equals("1")) {
                map5.put("content", "300呎以下");
            } else if (area.equals("2")) {
                map5.put("content", "300-500呎");
            } else if (area.equals("3")) {
                map5.put("content", "500-800呎");
            } else if (area.equals("4")) {
                map5.put("content", "800-1000呎");
            } else if (area.equals("5")) {
                map5.put("content", "1000-2000呎");
            } else if (area.equals("6")) {
                map5.put("content", "2000呎以上");
            } else {
                map5.put("content", "");
            }
            map5.put("hint", "");
            map5.put("is_must", "0");
            map5.put("alias", "proportion");
            map5.put("request_code", "105");
            map5.put("is_edit", "false");
            map5.put("key", "area");
            map5.put("value", area);
            items.add(map5);

            // source
            Map<String, String> map6 = new HashMap<String, String>();
            map6.put("name", "盤        源  ");
            // Only source codes 0, 2 and 3 have labels; 1 and anything else show blank.
            if (source.equals("0")) {
                map6.put("content", "不限");
            } else if (source.equals("2")) {
                map6.put("content", "業主");
            } else if (source.equals("3")) {
                map6.put("content", "地產代理人");
            } else {
                map6.put("content", "");
            }
            map6.put("hint", "");
            map6.put("is_must", "0");
            map6.put("alias", "disk_source");
            map6.put("request_code", "106");
            map6.put("is_edit", "false");
            map6.put("key", "house_type");
            map6.put("value", source);
            items.add(map6);

            // notification
            Map<String, String> map7 = new HashMap<String, String>();
            map7.put("name", "推送提醒  ");
            if (notification.equals("0")) {
                map7.put("content", "不推送");
            } else if (notification.equals("1")) {
                map7.put("content", "每週推送");
            } else if (notification.equals("2")) {
                map7.put("content", "每日推送");
            } else {
                map7.put("content", "");
            }
            map7.put("hint", "");
            map7.put("is_must", "0");
            map7.put("alias", "push_notifications");
            map7.put("request_code", "107");
            map7.put("is_edit", "false");
            map7.put("key", "push_rate");
            map7.put("value", notification);
            items.add(map7);

            // email
            Map<String, String> map8 = new HashMap<String, String>();
            map8.put("name", "E - m a i l  ");
            map8.put("content", email);
            // The hint shows only when there is no email to display.
            if (TextUtils.isEmpty(email)) {
                map8.put("hint", "請輸入接收訂閱資訊的電郵");
            } else {
                map8.put("hint", "");
            }
            map8.put("is_must", "0");
            map8.put("alias", "email");
            map8.put("request_code", "0");
            map8.put("is_edit", "true");
            map8.put("key", "email");
            map8.put("value", email);
            items.add(map8);
        }
        return items;
    }


    /**
     * 提交訂閱
     */
    private class SubmitTask extends AsyncTask<String, Void, String> {

        private HashMap<String, String> params;

        public SubmitTask(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected void onPreExecute() {

            // Dismisses any dialog left from an earlier submission before the shared field is
            // replaced.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.submit_information), true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Because it is cancelable, back press can close the dialog while the task keeps
            // running; the reply is still handled in onPostExecute.
            progressDialog.setCancelable(true);
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            // The string arguments are unused, and params come from the constructor. The string
            // returned by SignatureUtils.signWithParams is treated as the reply body; an empty
            // string leads to the failure toast.
            if (params != null) {
                return SignatureUtils.signWithParams("https://www.listings.example/api/mailPaper/postMailPaper", params);
            } else {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String val) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!TextUtils.isEmpty(val)) {
                try {

                    // The reply is expected to hold status at the top level and an object with msg
                    // under data. getString turns that object into JSON text, which is parsed
                    // again. A missing data field gives "", which fails to parse and jumps to the
                    // catch, so the success branch is skipped even when status is "1".
                    JSONObject entity = new JSONObject(val);
                    String status =  entity.isNull("status") ? "" : entity.getString("status");
                    String data = entity.isNull("data") ? "" : entity.getString("data");
                    JSONObject dataDetails = new JSONObject(data);
                    String msg = dataDetails.isNull("msg") ? "" : dataDetails.getString("msg");
                    // The server's message is shown whether or not the submission succeeded.
                    if (!TextUtils.isEmpty(msg)) {
                        CustomToast.createToast(context, msg).show();
                    }
                    // Only status "1" counts as success: the flag is stored, the subscription list
                    // is opened, this screen closes and the success event is logged.
                    if (status.equals("1")) {

                        prefs.putString("is_has_subscription", "1");
                        prefs.commit();
                        Intent intent = new Intent(EditSubscriptionActivity.this, MySubscriptionActivity.class);
                        startActivity(intent);
                        finish();
                        MobclickAgent.onEvent(context,"ConfirmSubscription","subscription_succeed");
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            } else {
                CustomToast.createToast(context, "提交訂閱失敗！").show();
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when a newer tap cancels this task, so the dialog has
            // to be closed here.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onCancelled();
        }
    }

}

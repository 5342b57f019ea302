/*
 * Lets the user pick one value for a single subscription condition and hands it back to the
 * calling activity as a result. The "alias" extra selects the condition, which sets the screen
 * title and a fixed list of option maps that buildOptions builds and ConditionAdapter shows.
 * Tapping an ordinary option stores its alias, value and content in shared preferences, then
 * returns content and value. For the two price conditions, a "自定義" row swaps the list for a
 * low/high input form whose confirm button returns a typed range instead. The list and the form
 * share one screen, and both the on-screen and system back paths switch from the form to the list
 * before they close the activity.
 */
package com.lanvavio.android.hk591new.ui.subscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.ConditionAdapter;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.widget.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The only UI state is which of the two panels is visible: the option list or the custom price
 * form. The click handlers, onCustomClick and onBackPressed all read and toggle that pair of
 * visibilities.
 */
public class SubscriptionConditionActivity extends BaseFragmentActivity {
    private static final String TAG = "SubscriptionConditionActivity";
    /**
     * Built in initData before any view exists. Its items are the maps from buildOptions, read
     * back by position in the list click handler.
     */
    private ConditionAdapter adapter;
    private ImageButton backButton;
    private Context context;
    private EditText lowEdit;
    private TextView lowLeftLabel;
    private TextView lowRightLabel;
    /**
     * Opened in initData on the "hk591new" store. It is written only when a listed option other
     * than 自定義 is chosen; a custom range never touches it.
     */
    private SharedPrefs preferences;
    /**
     * Holds the low/high price inputs and their labels. It starts hidden and becomes visible only
     * when a 自定義 row is tapped.
     */
    private LinearLayout customLayout;
    private ListView listView;
    private EditText tallEdit;
    private TextView tallLeftLabel;
    private TextView tallRightLabel;
    private TextView titleView;
    /**
     * Used only when the activity starts with no extras at all. initData replaces it with "" when
     * extras exist but lack "alias", which leaves the title as the layout sets it and the option
     * list empty.
     */
    private String conditionAlias = "rent_sell";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView adds content, so this call
        // must stay ahead of the next line.
        this.requestWindowFeature(1);
        this.setContentView(R.layout.activity_subscription_condition);
        // initData must run before initViews, because the adapter and conditionAlias it sets are
        // used when the title is chosen and the list is bound.
        this.initData();
        this.initViews();
    }

    private void initData() {
        this.context = this;
        Intent intent = this.getIntent();
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                this.conditionAlias = bundle.containsKey("alias")?bundle.getString("alias"):"";
            }
        }

        this.preferences = new SharedPrefs(this.context, "hk591new");
        this.adapter = new ConditionAdapter(this.context);
        // Each item is a map with "content" (shown text), "value" (code returned) and "alias" (the
        // condition it belongs to).
        List items = this.buildOptions(this.conditionAlias);
        this.adapter.setItems(items);
    }

    private void initViews() {
        this.titleView = (TextView)this.findViewById(R.id.tv_title);
        // Chooses the title by alias. An alias outside these nine branches, including "", leaves
        // tv_title unchanged.
        if(this.conditionAlias.equals("rent_sell")) {
            this.titleView.setText("租屋/買樓");
        } else if(this.conditionAlias.equals("area")) {
            this.titleView.setText("區域");
        } else if(this.conditionAlias.equals("rent_price")) {
            this.titleView.setText("租金");
        } else if(this.conditionAlias.equals("sell_price")) {
            this.titleView.setText("售價");
        } else if(this.conditionAlias.equals("use")) {
            this.titleView.setText("用途");
        } else if(this.conditionAlias.equals("interval")) {
            this.titleView.setText("間隔");
        } else if(this.conditionAlias.equals("proportion")) {
            this.titleView.setText("面積");
        } else if(this.conditionAlias.equals("disk_source")) {
            this.titleView.setText("盤源");
        } else if(this.conditionAlias.equals("push_notifications")) {
            this.titleView.setText("推送提醒");
        }

        this.customLayout = (LinearLayout)this.findViewById(R.id.rl_custom);
        // Hidden up front so the option list is the first panel the user sees.
        this.customLayout.setVisibility(View.GONE);
        this.lowEdit = (EditText)this.findViewById(R.id.et_low_text);
        this.tallEdit = (EditText)this.findViewById(R.id.et_tall_text);
        this.lowLeftLabel = (TextView)this.findViewById(R.id.tv_tab_low_left);
        this.tallLeftLabel = (TextView)this.findViewById(R.id.tv_tab_tall_left);
        this.lowRightLabel = (TextView)this.findViewById(R.id.tv_tab_low_right);
        this.tallRightLabel = (TextView)this.findViewById(R.id.tv_tab_tall_right);
        this.listView = (ListView)this.findViewById(R.id.subscription_condition_list_view);
        this.listView.setVisibility(View.VISIBLE);
        this.listView.setAdapter(this.adapter);
        // Handles the two kinds of rows: the 自定義 row opens the custom form, and any other row is a
        // final choice that ends the activity.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String content;
                    // The size check covers a position beyond the adapter's items, in which case
                    // the tap does nothing.
                    if(adapter.getItems() != null && adapter.getItems().size() > position) {
                        Map item = (Map)adapter.getItems().get(position);
                        if(item != null) {
                            // A row without "content" becomes "", so the equals test below is safe
                            // and such a row is treated as a normal choice.
                            content = item.containsKey("content")?(String)item.get("content"):"";
                            // Only the rent_price and sell_price lists contain this row. The two
                            // label sets differ only in the unit, 元 for rent and 萬元 for sale, and
                            // both clear any text typed on an earlier visit.
                            if(content.equals("自定義")) {
                                customLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                String alias = item.containsKey("alias")?(String)item.get("alias"):"";
                                if(alias.equals("rent_price")) {
                                    lowLeftLabel.setText("最低價格");
                                    tallLeftLabel.setText("最高價格");
                                    lowRightLabel.setText("元");
                                    tallRightLabel.setText("元");
                                    lowEdit.setText("");
                                    tallEdit.setText("");
                                    lowEdit.setHint("請輸入金額");
                                    tallEdit.setHint("請輸入金額");
                                } else if(alias.equals("sell_price")) {
                                    lowLeftLabel.setText("最低價格");
                                    tallLeftLabel.setText("最高價格");
                                    lowRightLabel.setText("萬元");
                                    tallRightLabel.setText("萬元");
                                    lowEdit.setText("");
                                    tallEdit.setText("");
                                    lowEdit.setHint("請輸入金額");
                                    tallEdit.setHint("請輸入金額");
                                }
                            } else {
                                // Example: tapping "5000-10000元" in the rent_price list stores
                                // alias "rent_price", value "2" and that content under the three
                                // subscription_ keys, then returns the content and value.
                                String alias = item.containsKey("alias")?(String)item.get("alias"):"";
                                String value = item.containsKey("value")?(String)item.get("value"):"";
                                preferences.putString("subscription_alias", alias);
                                preferences.commit();
                                preferences.putString("subscription_value", value);
                                preferences.commit();
                                preferences.putString("subscription_content", content);
                                preferences.commit();
                                // This intent only carries data back through setResult; the class
                                // set on it starts nothing. A result code of -1 is
                                // Activity.RESULT_OK, so the caller sees a successful pick with
                                // "content" and "value" extras.
                                Intent intent = new Intent();
                                intent.setClass(SubscriptionConditionActivity.this, EditSubscriptionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("content", content);
                                bundle.putString("value", value);
                                intent.putExtras(bundle);
                                SubscriptionConditionActivity.this.setResult(-1, intent);
                                SubscriptionConditionActivity.this.finish();
                            }
                        }
                    }
                } catch (Exception exception) {
                    // Anything thrown while reading the map, such as a non-String value failing
                    // the cast, is logged and the tap has no further effect.
                    Log.e(SubscriptionConditionActivity.TAG, exception.getMessage());
                }
            }
        });
        this.backButton = (ImageButton)this.findViewById(R.id.back_button);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either test means the form is showing. In that case the list is restored instead
                // of finishing, so one press leaves the form and a second press closes the screen.
                if(customLayout.getVisibility() == View.VISIBLE || listView.getVisibility() == View.GONE) {
                    customLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    return;
                }

                SubscriptionConditionActivity.this.finish();
            }
        });
    }

    /**
     * Its public void (View) signature fits a layout onClick handler. It branches on the
     * btn_custom_cancel and btn_custom_confirm ids and then hides the keyboard whichever view was
     * clicked.
     */
    public void onCustomClick(View view) {
        int id = view.getId();
        String lowPrice;
        String tallPrice;
        Intent intent;
        // Cancel goes back to the list without clearing the fields. They are cleared the next time
        // a 自定義 row is tapped.
        if(id == R.id.btn_custom_cancel) {
            this.customLayout.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        } else if(id == R.id.btn_custom_confirm) {
            lowPrice = this.lowEdit.getText().toString();
            tallPrice = this.tallEdit.getText().toString();
            // The prompt reuses the form label, so an empty low field in either price mode shows
            // "請輸入最低價格".
            if(TextUtils.isEmpty(lowPrice)) {
                CustomToast.createToast(this.context, "請輸入" + this.lowLeftLabel.getText().toString()).show();
                return;
            }

            if(TextUtils.isEmpty(tallPrice)) {
                CustomToast.createToast(this.context, "請輸入" + this.tallLeftLabel.getText().toString()).show();
                return;
            }

            // The comparison uses floats, so equal bounds are accepted. Low 8000 with high 5000
            // shows "最低價格不能大於最高價格" and keeps the form open. If either field fails to parse, the
            // exception is logged and execution continues to build the result.
            try {
                if(Float.parseFloat(lowPrice) > Float.parseFloat(tallPrice)) {
                    CustomToast.createToast(this.context, this.lowLeftLabel.getText().toString() + "不能大於" + this.tallLeftLabel.getText().toString()).show();
                    return;
                }
            } catch (Exception exception) {
                Log.e(TAG, exception.getMessage());
            }

            intent = new Intent();
            intent.setClass(this, EditSubscriptionActivity.class);
            Bundle bundle = new Bundle();
            // Example: in rent_price, low 5000 and high 10000 give content "5000-10000元" and value
            // "5000,10000". In sell_price, 200 and 400 give "200-400萬元" and "200,400". Only the
            // low field's unit label is appended.
            bundle.putString("content", lowPrice + "-" + tallPrice + this.lowRightLabel.getText().toString());
            bundle.putString("value", lowPrice + "," + tallPrice);
            intent.putExtras(bundle);
            this.setResult(-1, intent);
            this.finish();
        }

        // Reached after cancel, after confirm (once finish has been called) and after any other
        // view routed here, so the soft keyboard opened by the edit fields is dismissed. isActive
        // only reports whether an input method is active, and the hide call uses the clicked
        // view's window token.
        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }

    }

    // Fixed option lists per condition; "area" has none here.
    private List<Map<String, String>> buildOptions(String mode) {
        ArrayList items = new ArrayList();
        // A null or empty mode, such as the "" set when extras lack "alias", yields an empty list,
        // so the screen shows no options.
        if(TextUtils.isEmpty(mode)) {
            return items;
        } else if(mode.equals("rent_sell")) {
            HashMap option = new HashMap();
            option.put("content", "租屋");
            option.put("value", "1");
            option.put("alias", "rent_sell");
            items.add(option);
            HashMap option1 = new HashMap();
            option1.put("content", "買樓");
            option1.put("value", "2");
            option1.put("alias", "rent_sell");
            items.add(option1);
            return items;
        } else if(!mode.equals("area")) {
            HashMap option;
            // Codes run 0 for 不限 through 6, followed by a 自定義 row whose empty value is never
            // returned, because the click handler opens the form for that row instead.
            if(mode.equals("rent_price")) {
                option = new HashMap();
                option.put("content", "不限");
                option.put("value", "0");
                option.put("alias", "rent_price");
                items.add(option);
                HashMap option1 = new HashMap();
                option1.put("content", "5000以下");
                option1.put("value", "1");
                option1.put("alias", "rent_price");
                items.add(option1);
                HashMap option2 = new HashMap();
                option2.put("content", "5000-10000元");
                option2.put("value", "2");
                option2.put("alias", "rent_price");
                items.add(option2);
                HashMap option3 = new HashMap();
                option3.put("content", "10000-15000元");
                option3.put("value", "3");
                option3.put("alias", "rent_price");
                items.add(option3);
                HashMap option4 = new HashMap();
                option4.put("content", "15000-20000元");
                option4.put("value", "4");
                option4.put("alias", "rent_price");
                items.add(option4);
                HashMap option5 = new HashMap();
                option5.put("content", "20000-40000元");
                option5.put("value", "5");
                option5.put("alias", "rent_price");
                items.add(option5);
                HashMap option6 = new HashMap();
                option6.put("content", "40000元以上");
                option6.put("value", "6");
                option6.put("alias", "rent_price");
                items.add(option6);
                HashMap option7 = new HashMap();
                option7.put("content", "自定義");
                option7.put("value", "");
                option7.put("alias", "rent_price");
                items.add(option7);
            } else if(mode.equals("sell_price")) {
                option = new HashMap();
                option.put("content", "不限");
                option.put("value", "0");
                option.put("alias", "sell_price");
                items.add(option);
                HashMap option1 = new HashMap();
                option1.put("content", "200萬");
                option1.put("value", "1");
                option1.put("alias", "sell_price");
                items.add(option1);
                HashMap option2 = new HashMap();
                option2.put("content", "200-400萬");
                option2.put("value", "2");
                option2.put("alias", "sell_price");
                items.add(option2);
                HashMap option3 = new HashMap();
                option3.put("content", "400-800萬");
                option3.put("value", "3");
                option3.put("alias", "sell_price");
                items.add(option3);
                HashMap option4 = new HashMap();
                option4.put("content", "800-2000萬");
                option4.put("value", "4");
                option4.put("alias", "sell_price");
                items.add(option4);
                HashMap option5 = new HashMap();
                option5.put("content", "2000萬以上");
                option5.put("value", "5");
                option5.put("alias", "sell_price");
                items.add(option5);
                HashMap option6 = new HashMap();
                option6.put("content", "自定義");
                option6.put("value", "");
                option6.put("alias", "sell_price");
                items.add(option6);
            } else if(mode.equals("use")) {
                option = new HashMap();
                option.put("content", "不限");
                option.put("value", "0");
                option.put("alias", "use");
                items.add(option);
                HashMap option1 = new HashMap();
                option1.put("content", "住宅");
                option1.put("value", "1");
                option1.put("alias", "use");
                items.add(option1);
                HashMap option2 = new HashMap();
                option2.put("content", "寫字樓");
                option2.put("value", "2");
                option2.put("alias", "use");
                items.add(option2);
                HashMap option3 = new HashMap();
                option3.put("content", "工廠大廈");
                option3.put("value", "3");
                option3.put("alias", "use");
                items.add(option3);
                HashMap option4 = new HashMap();
                option4.put("content", "商鋪");
                option4.put("value", "4");
                option4.put("alias", "use");
                items.add(option4);
                HashMap option5 = new HashMap();
                option5.put("content", "車位");
                option5.put("value", "5");
                option5.put("alias", "use");
                items.add(option5);
                HashMap option6 = new HashMap();
                option6.put("content", "土地");
                option6.put("value", "6");
                option6.put("alias", "use");
                items.add(option6);
                HashMap option7 = new HashMap();
                option7.put("content", "海外物業");
                option7.put("value", "7");
                option7.put("alias", "use");
                items.add(option7);
            } else if(mode.equals("interval")) {
                // Codes follow the room count for 1房 to 4房, with 5 covering five or more and 6 for
                // 開放式.
                option = new HashMap();
                option.put("content", "不限");
                option.put("value", "0");
                option.put("alias", "interval");
                items.add(option);
                HashMap option1 = new HashMap();
                option1.put("content", "1房");
                option1.put("value", "1");
                option1.put("alias", "interval");
                items.add(option1);
                HashMap option2 = new HashMap();
                option2.put("content", "2房");
                option2.put("value", "2");
                option2.put("alias", "interval");
                items.add(option2);
                HashMap option3 = new HashMap();
                option3.put("content", "3房");
                option3.put("value", "3");
                option3.put("alias", "interval");
                items.add(option3);
                HashMap option4 = new HashMap();
                option4.put("content", "4房");
                option4.put("value", "4");
                option4.put("alias", "interval");
                items.add(option4);
                HashMap option5 = new HashMap();
                option5.put("content", "5房以上");
                option5.put("value", "5");
                option5.put("alias", "interval");
                items.add(option5);
                HashMap option6 = new HashMap();
                option6.put("content", "開放式");
                option6.put("value", "6");
                option6.put("alias", "interval");
                items.add(option6);
            } else if(mode.equals("proportion")) {
                // Codes run 0 through 6 for increasing floor-area bands, with no custom entry.
                option = new HashMap();
                option.put("content", "不限");
                option.put("value", "0");
                option.put("alias", "proportion");
                items.add(option);
                HashMap option1 = new HashMap();
                option1.put("content", "300呎以下");
                option1.put("value", "1");
                option1.put("alias", "proportion");
                items.add(option1);
                HashMap option2 = new HashMap();
                option2.put("content", "300-500呎");
                option2.put("value", "2");
                option2.put("alias", "proportion");
                items.add(option2);
                HashMap option3 = new HashMap();
                option3.put("content", "500-800呎");
                option3.put("value", "3");
                option3.put("alias", "proportion");
                items.add(option3);
                HashMap option4 = new HashMap();
                option4.put("content", "800-1000呎");
                option4.put("value", "4");
                option4.put("alias", "proportion");
                items.add(option4);
                HashMap option5 = new HashMap();
                option5.put("content", "1000-2000呎");
                option5.put("value", "5");
                option5.put("alias", "proportion");
                items.add(option5);
                HashMap option6 = new HashMap();
                option6.put("content", "2000呎以上");
                option6.put("value", "6");
                option6.put("alias", "proportion");
                items.add(option6);
            } else if(mode.equals("disk_source")) {
                option = new HashMap();
                option.put("content", "不限");
                option.put("value", "0");
                option.put("alias", "disk_source");
                items.add(option);
                HashMap option1 = new HashMap();
                option1.put("content", "業主");
                option1.put("value", "2");
                option1.put("alias", "disk_source");
                items.add(option1);
                HashMap option2 = new HashMap();
                option2.put("content", "地產代理人");
                option2.put("value", "3");
                option2.put("alias", "disk_source");
                items.add(option2);
            } else if(mode.equals("push_notifications")) {
                option = new HashMap();
                option.put("content", "每日推送");
                option.put("value", "2");
                option.put("alias", "push_notifications");
                items.add(option);
                HashMap option1 = new HashMap();
                option1.put("content", "每週推送");
                option1.put("value", "1");
                option1.put("alias", "push_notifications");
                items.add(option1);
                HashMap option2 = new HashMap();
                option2.put("content", "不推送");
                option2.put("value", "0");
                option2.put("alias", "push_notifications");
                items.add(option2);
            }

            // Returns whatever the branch above added, which is empty for an unmatched mode.
            return items;
        }
        return items;
    }

    @Override
    public void onBackPressed() {
        // Same test as the on-screen back button, so the system back key also leaves the form
        // first and finishes only from the list.
        if(this.customLayout.getVisibility() == View.VISIBLE || this.listView.getVisibility() == View.GONE) {
            this.customLayout.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}

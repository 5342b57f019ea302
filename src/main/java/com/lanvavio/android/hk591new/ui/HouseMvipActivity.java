/*
 * Shows the mobile pin-to-top offer for one house and submits the purchase. onCreate takes the
 * serialized House from the "house" extra, and initViews fills the channel, days and price labels
 * from lookup maps keyed by the house's region name. It also wires the close and submit buttons.
 * Submit checks connectivity, builds the request parameters, shows a progress dialog and runs
 * PostAdTask, which sends the request off the main thread and parses the JSON reply into a map.
 * Status "1" closes the screen with RESULT_OK, and status "0" shows the server's message.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;

import java.util.HashMap;

public class HouseMvipActivity extends BaseActivity {

    private Context context;
    private BaseApplication app;
    /**
     * Callers must pass it as the "house" extra: initViews and the submit handler read it without
     * a null check.
     */
    private House house;
    private ImageButton closeButton;
    private Button submitButton;

    /**
     * Shared between the submit handler, which creates it, and handleResult, which dismisses it
     * once the task ends.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_house_mvip);

        context = this;
        app = (BaseApplication) getApplication();

        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            house = (House) bundle.getSerializable("house");
        }

        initViews();
    }

    private void initViews() {

        closeButton = (ImageButton) findViewById(R.id.back_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if(!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The map built from the API base and ApiUrls.mvipHouseUrl gets the token and
                // house code added. getUserInfo() is dereferenced, so this screen depends on a
                // logged-in user.
                HashMap<String, String> params = CommonUtils.parseUrlParams("https://www.property-portal.example/api.php", ApiUrls.mvipHouseUrl);
                params.put("access_token", app.getUserInfo().getAccessToken());
                params.put("houseId", house.getHouseCode());

                // The dialog is indeterminate and cancelable. Cancelling only hides it; the task
                // keeps running and handleResult still runs when it finishes.
                progressDialog = ProgressDialog.show(context, "", "正在提交資訊...", true);
                progressDialog.setCancelable(true);

                new PostAdTask().execute(params);
            }
        });

        TextView noteTextView = (TextView) findViewById(R.id.note_tv);
        noteTextView.setText(Html.fromHtml("<p>" +
                        "<font color=\"#ff0000\">注：若房屋廣告過期或成交下架，以上服務的時間也隨之結束。</font>" +
                        "</p>" +
                        "<p>【行動版置頂專屬特權】<br/>" +
                        " ● 置頂位置醒目，物件展示在行動版列表頁前。<br/>" +
                        " ● 尊享“頂”標籤，從眾多物件中脫穎而出。<br/>" +
                        " ● 曝光效果顯著，是一般物件的1.5倍！" +
                        "</p>"
        ));

        TextView channelTextView = (TextView) findViewById(R.id.channel_name_tv);
        // All three labels look up the same key, house.getRegionName(), in different LookupTables
        // maps.
        channelTextView.setText(LookupTables.typeLabels.get(house.getRegionName()));

        TextView daysTextView = (TextView) findViewById(R.id.mvip_days_tv);
        // For example, a stored value of 7 for the region shows as "7天".
        daysTextView.setText(LookupTables.depositByType.get(house.getRegionName()) + "天");

        TextView priceTextView = (TextView) findViewById(R.id.mvip_price_tv);
        priceTextView.setText(Html.fromHtml(
                "<font color=\"#f95d0d\">" + LookupTables.sizeLimitByType.get(house.getRegionName()) + "</font>元"));
    }

    /**
     * The parameter map moves from execute() to request() on a worker thread. The parsed reply
     * then goes to handleResult on the UI thread.
     */
    public class PostAdTask extends AsyncTask<HashMap<?, ?>, Integer, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<?, ?>... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            handleResult(result);
        }

        protected HashMap<String, Object> request(HashMap<?, ?>... params) {
            // The string returned by SignatureUtils.sign for the base URL and parameters is
            // treated as the JSON reply and parsed into a map.
            String content = SignatureUtils.sign("https://www.property-portal.example/api.php", (HashMap<String, String>)params[0]);
            return JsonParser.parseToMap(content);
        }

        protected void handleResult(HashMap<String, Object> result) {

            // Dismissed before any branch, so the dialog closes on success, on failure and on an
            // unknown status.
            progressDialog.dismiss();

            // A missing reply shows a generic failure toast and leaves the screen open, so the
            // user can submit again.
            if (result == null || result.equals("null") || result.equals("")) {
                Toast.makeText(context, "廣告置頂失敗！", Toast.LENGTH_SHORT).show();
                return;
            }

            if (result.containsKey("status")) {
                // The status is cast to String. A value other than "1" or "0" falls through with
                // no toast and the screen stays open.
                String statusCode = (String) result.get("status");
                // A reply without "data" gets an empty map, so the message lookup below falls back
                // to the default text.
                HashMap<?, ?> data = result.containsKey("data")
                        ? (HashMap<?, ?>) result.get("data") : new HashMap<String, String>();

                if (statusCode.equals("1")) {
                    Toast.makeText(context, "廣告置頂成功！", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    // The intent carries no extras; the caller only learns that the purchase
                    // succeeded.
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else if (statusCode.equals("0")) {
                    String msg = data.containsKey("msg") ? (String) data.get("msg") : "廣告置頂失敗！";
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

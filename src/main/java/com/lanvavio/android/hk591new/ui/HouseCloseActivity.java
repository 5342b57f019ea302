/*
 * Lets the user pick a reason for closing a house listing and sends that close request to the
 * server. onCreate reads the House from the "house" extra and initViews wires the back and submit
 * buttons. The submit handler checks the network and that a reason is chosen, then builds the
 * request map, shows a progress dialog and starts CloseSubmitTask. The task signs and sends the
 * map in the background, parses the JSON reply, and handles it on the UI thread in showResult. The
 * click handler assigns the shared progressDialog field before starting the task, and showResult
 * dismisses it.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;

import java.util.HashMap;

public class HouseCloseActivity extends BaseActivity {

    /**
     * Holds the activity itself, so toasts and the network check inside anonymous listeners and
     * the task can use it where `this` would be the listener.
     */
    private Context context;
    private BaseApplication application;

    // ------- views ------
    private ImageButton backButton;
    private Button submitButton;

    private ProgressDialog progressDialog;
    /**
     * Set only when the intent carries extras; the submit handler reads its house code for the
     * request.
     */
    private House house;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_close);
        context = this;
        application = (BaseApplication) this.getApplication();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            house = (House) bundle.getSerializable("house");
        }

        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.close_reason);
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int radioId = group.getCheckedRadioButtonId();
                        RadioButton radioButton = (RadioButton) findViewById(radioId);
                    }
                });

        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checked first, so no dialog or task is started while offline.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                RadioGroup radioGroup0 = (RadioGroup) findViewById(R.id.close_reason);
                int selectedRadio = radioGroup0.getCheckedRadioButtonId();
                // RadioGroup reports -1 when no button is checked, so submitting without a reason
                // stops here with a toast.
                if (selectedRadio == -1) {
                    Toast.makeText(context, "請選擇關閉的原因！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Maps the checked button to the reason code sent to the server; close_reason_3,
                // for example, sends closeReasonBy=3, and any other checked id keeps "0".
                String reasonBy = "0";
                if (selectedRadio == R.id.close_reason_1) {
                    reasonBy = "1";
                } else if (selectedRadio == R.id.close_reason_2) {
                    reasonBy = "2";
                } else if (selectedRadio == R.id.close_reason_3) {
                    reasonBy = "3";
                } else if (selectedRadio == R.id.close_reason_4) {
                    reasonBy = "4";
                }

                // The map returned for the endpoint URL is extended below; put replaces any entry
                // already held under the same key.
                HashMap<String, String> params = CommonUtils.parseUrlParams(ApiUrls.closeHouseUrl, ApiUrls.closeHouseUrl);
                params.put("access_token", application.getUserInfo().getAccessToken());
                params.put("ajax", "1");
                params.put("closeReasonBy", reasonBy);
                params.put("houseId", house.getHouseCode());

                // show Dialog
                progressDialog = ProgressDialog.show(context, "", "正在提交資訊...", true);
                // Back can close the dialog, but the task is not cancelled and its reply is still
                // handled.
                progressDialog.setCancelable(true);
                // submit
                new CloseSubmitTask().execute(params);
            }
        });

    }

/*    ========================================= API ========================================= */

    public class CloseSubmitTask extends AsyncTask<HashMap<?, ?>, Integer, HashMap<String, Object>> {

        /**
         * Runs off the UI thread, so the blocking network call belongs here.
         */
        @Override
        protected HashMap<String, Object> doInBackground(HashMap<?, ?>... params) {
            return requestApi(params);
        }

        /**
         * Runs on the UI thread, so showResult may show toasts and finish the activity.
         */
        @Override
        protected void onPostExecute(HashMap<String, Object> hashMap) {
            showResult(hashMap);
        }

        protected HashMap<String, Object> requestApi(HashMap<?, ?>... params) {
            // Only the first map is read; the click handler passes exactly one.
            HashMap<?, ?> url_params = params[0];
            String result = SignatureUtils.signWithParams(ApiUrls.closeHouseUrl, (HashMap<String, String>) url_params);
            return JsonParser.parse(result);
        }

        protected void showResult(HashMap<String, Object> result) {
            // Dismissed before any check, so the dialog closes on every outcome.
            progressDialog.dismiss();
            if (result != null && !result.equals("null") && !result.equals("")) {

                // A reply without "status" only closes the dialog, with no message.
                if (result.containsKey("status")) {

                    String resultStatus = (String) result.get("status");
                    HashMap<String, ?> data;
                    // An absent "data" becomes an empty map, so the "msg" lookup below needs no
                    // null check.
                    if (result.containsKey("data")) {
                        data = (HashMap<String, ?>) result.get("data");
                    } else {
                        data = new HashMap<String, Object>();
                    }

                    // Status "1" returns RESULT_OK to a caller that started this screen for a
                    // result; a status other than "1" or "0" shows nothing.
                    if (resultStatus.equals("1")) {
                        Toast.makeText(context, "廣告資訊關閉成功！", Toast.LENGTH_SHORT).show();
                        Intent resultIntent = new Intent();
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } else if (resultStatus.equals("0")) {
                        String errorMsg = "廣告資訊關閉失敗！";
                        if (data.containsKey("msg")) {
                            errorMsg = (String) data.get("msg");
                        }
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                // A reply that could not be parsed gets the generic failure toast.
                Toast.makeText(context, "廣告資訊關閉失敗！", Toast.LENGTH_SHORT).show();
            }
        }

    }

}

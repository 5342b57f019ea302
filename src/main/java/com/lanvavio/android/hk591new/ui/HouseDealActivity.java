/*
 * Records how a house listing was dealt: the user picks who made the deal, writes a review note
 * unless the no-fill box is checked, and submits to doSetWitnessUrl. The submit handler validates
 * the form, builds the request map, shows the shared progress dialog and starts DealSubmitTask,
 * which signs and sends the request off the UI thread and handles the parsed reply in showResult.
 * On success a logged-in user triggers a second request to invitationPopUrl, whose reply either
 * opens a ShareDialog or ends the screen with RESULT_OK. A user who is not logged in, or a reply
 * with status "0", ends the screen directly with RESULT_OK or a toast.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.ui.fragment.ShareDialog;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;

import java.util.HashMap;

/**
 * Extends the fragment base so that getSupportFragmentManager is available for adding the
 * ShareDialog.
 */
public class HouseDealActivity extends BaseFragmentActivity {

    /**
     * The activity itself, used for toasts from anonymous listeners and callbacks where `this`
     * would be the listener.
     */
    private Context context;
    private BaseApplication application;

    // ------- views ------
    private ImageButton backButton;
    private Button submitButton;
    /**
     * Read only when submit is pressed, so the note sent is the text at that moment.
     */
    private EditText contentEdit;

    /**
     * Assigned by the submit handler before the task starts and dismissed first thing in
     * showResult.
     */
    private ProgressDialog progressDialog;
    /**
     * Set only when the intent carries extras; several request fields are read from it on submit.
     */
    private House house;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_deal);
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

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.house_deal_by);
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int radioId = group.getCheckedRadioButtonId();
                        RadioButton radioButton = (RadioButton) findViewById(radioId);
                    }
                });

        contentEdit = (EditText) findViewById(R.id.content);

        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checked first, so no dialog or task starts while offline.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                RadioGroup radioGroup0 = (RadioGroup) findViewById(R.id.house_deal_by);
                int selectedRadio = radioGroup0.getCheckedRadioButtonId();
                // -1 means no button is checked in the group, so the deal route is required.
                if (selectedRadio == -1) {
                    Toast.makeText(context, "請選擇成交途徑！", Toast.LENGTH_SHORT).show();
                    return;
                }
                String content = contentEdit.getText().toString();

                CheckBox cb_is_nofill = (CheckBox)findViewById(R.id.cb_is_nofill);
                // Sent as nofill; "1" when the box is checked.
                String valueNofill = "0";
                if (cb_is_nofill.isChecked()) {
                    valueNofill = "1";
                }

                // The note is required only when the no-fill box is unchecked; for example,
                // unchecked with empty text stops here with a toast, while checked with empty text
                // goes on and sends nofill=1.
                if (!cb_is_nofill.isChecked() && content != null && content.equals("")) {
                    Toast.makeText(context, "請填寫成交評價！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // house_deal_by_1 sends bywho=1; house_deal_by_2 and any other checked id send
                // bywho=0.
                String bywho = "0";
                if (selectedRadio == R.id.house_deal_by_1) {
                    bywho = "1";
                } else if (selectedRadio == R.id.house_deal_by_2) {
                    bywho = "0";
                }

                // The map returned for the endpoint URL is extended below; put replaces any entry
                // already under the same key.
                HashMap<String, String> params = CommonUtils.parseUrlParams(ApiUrls.doSetWitnessUrl, ApiUrls.doSetWitnessUrl);
                params.put("access_token", application.getUserInfo().getAccessToken());
                params.put("note", content);
                params.put("bywho", bywho);
                params.put("houseId", house.getHouseCode());
                // The server keys do not match the House getters one to one: type takes the region
                // name and post_id the house code suffix.
                params.put("type", house.getRegionName());
                params.put("post_id", house.getHouseCodeSuffix());
                params.put("address", house.getAddress());
                params.put("nofill", valueNofill);
                params.put("agree", "1");
                params.put("formPage", "");

                // show Dialog
                progressDialog = ProgressDialog.show(context, "", "正在提交資訊...", true);
                // Back can close the dialog, but the task keeps running and its reply is still
                // handled.
                progressDialog.setCancelable(true);
                // submit
                new DealSubmitTask().execute(params);
            }
        });

    }

/*    ========================================= API ========================================= */

    public class DealSubmitTask extends AsyncTask<HashMap<?, ?>, Integer, HashMap<String, Object>> {

        /**
         * Runs off the UI thread, so the blocking network call happens here.
         */
        @Override
        protected HashMap<String, Object> doInBackground(HashMap<?, ?>... params) {
            return requestApi(params);
        }

        /**
         * Runs on the UI thread, so showResult may touch views, toasts and the fragment manager.
         */
        @Override
        protected void onPostExecute(HashMap<String, Object> hashMap) {
            showResult(hashMap);
        }

        protected HashMap<String, Object> requestApi(HashMap<?, ?>... params) {
            // Only the first map is read; the click handler passes exactly one.
            HashMap<?, ?> url_params = params[0];
            String result = SignatureUtils.signWithParams(ApiUrls.doSetWitnessUrl, (HashMap<String, String>) url_params);
            return JsonParser.parse(result);
        }

        protected void showResult(HashMap<String, Object> result) {
            // Dismissed before any check, so the dialog closes whatever the reply is.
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

                    // On success, the logged-in check picks between the share popup request and an
                    // immediate exit.
                    if (resultStatus.equals("1")) {
                        if (((BaseApplication) getApplication()).isLoggedIn()) {
                            // logged-in users get the invitation share popup before leaving
                            String url = ApiUrls.invitationPopUrl + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken() + "&docs=witness";
                            // The request is not awaited: showResult returns at once and the
                            // screen stays open until this callback or the share dialog finishes
                            // it.
                            HttpRequestManager.getInstance().get(url, new ResponseCallback() {
                                @Override
                                public void onResult(String response) {
                                    // An empty reply does nothing, leaving the deal saved and the
                                    // screen open with no message.
                                    if (!TextUtils.isEmpty(response)) {
                                        HashMap<String, Object> map = JsonParser.parse(response);
                                        if (map != null && !map.equals("null") && !map.equals("")) {
                                            if (map.containsKey("status")) {
                                                String status;
                                                if (map.containsKey("status")) {
                                                    status = (String) map.get("status");
                                                } else {
                                                    status = "0";
                                                }

                                                // An absent "data" becomes an empty map, so each
                                                // share field below falls back to "".
                                                HashMap<String, ?> pop_data;
                                                if (map.containsKey("data")) {
                                                    pop_data = (HashMap<String, ?>) map.get("data");
                                                } else {
                                                    pop_data = new HashMap<String, Object>();
                                                }

                                                // Popup status "1" collects the share texts and the
                                                // invite code, each defaulting to "" when the key is
                                                // absent.
                                                if (status.equals("1")) {
                                                    String share_subject_witness = "";
                                                    if (pop_data.containsKey("share_subject_witness")) {
                                                        share_subject_witness = (String) pop_data.get("share_subject_witness");
                                                    }
                                                    String share_subject_housepost = "";
                                                    if (pop_data.containsKey("share_subject_housepost")) {
                                                        share_subject_housepost = (String) pop_data.get("share_subject_housepost");
                                                    }
                                                    String share_subject_usercenter = "";
                                                    if (pop_data.containsKey("share_subject_usercenter")) {
                                                        share_subject_usercenter = (String) pop_data.get("share_subject_usercenter");
                                                    }
                                                    String share_text_witness = "";
                                                    if (pop_data.containsKey("share_text_witness")) {
                                                        share_text_witness = (String) pop_data.get("share_text_witness");
                                                    }
                                                    String share_text_housepost = "";
                                                    if (pop_data.containsKey("share_text_housepost")) {
                                                        share_text_housepost = (String) pop_data.get("share_text_housepost");
                                                    }
                                                    String share_text_usercenter = "";
                                                    if (pop_data.containsKey("share_text_usercenter")) {
                                                        share_text_usercenter = (String) pop_data.get("share_text_usercenter");
                                                    }

                                                    String invite_code = "";
                                                    if (pop_data.containsKey("invite_code")) {
                                                        invite_code = (String) pop_data.get("invite_code");
                                                    }
                                                    // The dialog receives the invite code and the
                                                    // witness subject and text.
                                                    String subject = share_subject_witness;
                                                    String message = share_text_witness;
                                                    ShareDialog shareDialog = ShareDialog.newInstance(invite_code, subject, message);
                                                    // Sharing finishes the screen without setResult, so
                                                    // a caller waiting for a result gets
                                                    // RESULT_CANCELED, unlike the exits that pass
                                                    // RESULT_OK.
                                                    shareDialog.setListener(new ShareDialog.ShareListener() {
                                                        @Override
                                                        public void onShared(View view) {
                                                            finish();
                                                        }
                                                    });
                                                    // The dialog is added under the tag "df" with a fade
                                                    // transition.
                                                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                                    // The reply may come after the screen was left,
                                                    // so the state's loss is allowed.
                                                    ft.add(shareDialog, "df").commitAllowingStateLoss();

                                                } else if (status.equals("0")) {
                                                    // Popup status "0" skips the dialog and exits as a
                                                    // plain success with RESULT_OK.
                                                    Toast.makeText(context, "廣告資訊下架成功！", Toast.LENGTH_SHORT).show();
                                                    Intent resultIntent = new Intent();
                                                    setResult(RESULT_OK, resultIntent);
                                                    finish();
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            // A user who is not logged in gets no popup request and exits at once
                            // with RESULT_OK.
                            Toast.makeText(context, "廣告資訊下架成功！", Toast.LENGTH_SHORT).show();
                            Intent resultIntent = new Intent();
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    } else if (resultStatus.equals("0")) {
                        // The server's "msg" replaces the default failure text when present; a
                        // status other than "1" or "0" shows nothing.
                        String errorMsg = "廣告資訊下架失敗！";
                        if (data.containsKey("msg")) {
                            errorMsg = (String) data.get("msg");
                        }
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                // A reply that could not be parsed gets the generic failure toast.
                Toast.makeText(context, "廣告資訊下架失敗！", Toast.LENGTH_SHORT).show();
            }
        }


    }
}

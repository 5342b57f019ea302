/*
 * Edits one field of the signed-in user's profile or agent role record and posts it to the
 * edit-info endpoint. The caller passes three extras: frontPage ("info" or "role"), a numeric pos
 * that selects the field, and the current AccountInfo. initViews uses the frontPage and pos pair
 * twice: to choose the header title and prefill the input, and, in the save handler, to choose the
 * request keys. Saving runs UpdateUserTask off the UI thread while a cancelable progress dialog
 * shows. On status "1" the rebuilt AccountInfo goes back to the caller through setResult and the
 * screen closes.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.model.AccountInfo;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.util.NetworkUtils;

import java.util.HashMap;

/**
 * 用户信息-修改姓名或联系方式等信息界面
 */
public class UserNameActivity extends BaseActivity {
    /**
     * Activity context used by the click listeners and the task callbacks for toasts and the
     * progress dialog.
     */
    private Context context;
    /**
     * Application object that supplies the logged-in user's access token for the save request.
     */
    private BaseApplication app;

    /**
     * Field index as a decimal string from the "pos" extra. It is parsed with Integer.parseInt
     * both when the views are set up and on save, so it must be present and numeric or those calls
     * throw NumberFormatException.
     */
    private String pos;
    /**
     * Either "info" or "role". Any other value, or null, leaves the title and input empty and
     * sends only the base parameters and token.
     */
    private String frontPage;

    private EditText nameInput;
    private ProgressDialog progressDialog;
    /**
     * Starts as an empty AccountInfo and is replaced by the "userInfo" extra when extras exist.
     * After a successful save it holds the data returned by the server.
     */
    private AccountInfo userInfo = new AccountInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_name);
        context = this;
        app = (BaseApplication) getApplication();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            frontPage = bundle.getString("frontPage");
            pos = bundle.getString("pos");
            userInfo = (AccountInfo) bundle.getSerializable("userInfo");
        }
        // initViews reads frontPage, pos and userInfo, so it must run after the extras are read.
        initViews();
    }

    private void initViews() {
        ImageButton btnBack = (ImageButton) findViewById(R.id.head_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The header's right button acts as the save button. It checks connectivity and non-empty
        // input, builds the request map and starts UpdateUserTask.
        Button cancel = (Button) findViewById(R.id.head_right_btn);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected(context)) {
                    Toast.makeText(context, R.string.sys_network_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String value = nameInput.getText().toString();
                // Empty input is rejected before anything is sent; whitespace-only text still
                // passes.
                if (value.equals("")) {
                    Toast.makeText(context, R.string.user_role_tip_empty,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, String> data = CommonUtils.parseUrlParams(
                        ApiUrls.doEditInfoUrl,
                        ApiUrls.doEditInfoUrl);
                // The token from the application-wide user session is added to every edit request.
                data.put("access_token", app.getUserInfo().getAccessToken());
                int position = Integer.parseInt(pos);
                if (frontPage != null) {
                    // On the info page one profile key is chosen from position: 0 is the real
                    // name, 2 mobile, 3 phone and 4 email. Position 1 has no mapping here, so the
                    // key stays empty.
                    if (frontPage.equals("info")) {
                        String key = "";
                        if (position == 0) {
                            key = "user_realname";
                        } else if (position == 2) {
                            key = "mobile";
                        } else if (position == 3) {
                            key = "phone";
                        } else if (position == 4) {
                            key = "email";
                        }
                        data.put(key, value);
                    } else if (frontPage.equals("role")) {
                        // The role page always sends the whole role record. The edited field takes
                        // the input value and the other five fields are copied unchanged from
                        // userInfo. For example, pos "3" sends address from the input plus role,
                        // company id, company name, agent number and company number from userInfo.
                        if (position == 0) {
                            data.put("agent_num", value);
                            data.put("role", userInfo.getRole());
                            data.put("hid_company_id", userInfo.getCompanyId());
                            data.put("company_name", userInfo.getCompanyName());
                            data.put("address", userInfo.getAddress());
                            data.put("company_num", userInfo.getCompanyNum());
                        } else if (position == 1) {
                            data.put("company_name", value);
                            data.put("role", userInfo.getRole());
                            data.put("hid_company_id", userInfo.getCompanyId());
                            data.put("address", userInfo.getAddress());
                            data.put("agent_num", userInfo.getAgentNum());
                            data.put("company_num", userInfo.getCompanyNum());
                        } else if (position == 2) {
                            data.put("company_num", value);
                            data.put("role", userInfo.getRole());
                            data.put("hid_company_id", userInfo.getCompanyId());
                            data.put("company_name", userInfo.getCompanyName());
                            data.put("address", userInfo.getAddress());
                            data.put("agent_num", userInfo.getAgentNum());
                        } else if (position == 3) {
                            data.put("address", value);
                            data.put("role", userInfo.getRole());
                            data.put("hid_company_id", userInfo.getCompanyId());
                            data.put("company_name", userInfo.getCompanyName());
                            data.put("agent_num", userInfo.getAgentNum());
                            data.put("company_num", userInfo.getCompanyNum());
                        }
                    }
                }
                // Shown before the task starts and dismissed in onResult. It is cancelable, but
                // cancelling it does not stop the running task.
                progressDialog = ProgressDialog.show(context, "",
                        getResources().getString(R.string.sys_is_loading),
                        true);
                progressDialog.setCancelable(true);
                new UpdateUserTask().execute(data);
            }
        });

        // Uses the same frontPage and pos mapping as the save handler, here to choose the header
        // label and the current value used to prefill the input.
        String title = "";
        String content = "";
        int position = Integer.parseInt(pos);
        if (frontPage != null) {
            if (frontPage.equals("info")) {
                if (position == 0) {
                    title = getResources().getString(
                            R.string.user_info_text_item_name);
                    content = userInfo.getRealName();
                } else if (position == 2) {
                    title = getResources().getString(
                            R.string.user_info_text_item_mobile);
                    content = userInfo.getMobile();
                } else if (position == 3) {
                    title = getResources().getString(
                            R.string.user_info_text_item_tel);
                    content = userInfo.getPhone();
                } else if (position == 4) {
                    title = getResources().getString(
                            R.string.user_info_text_item_mail);
                    content = userInfo.getEmail();
                }
            } else if (frontPage.equals("role")) {
                if (position == 0) {
                    title = getResources().getString(
                            R.string.user_info_text_item_agent_num);
                    content = userInfo.getAgentNum();
                } else if (position == 1) {
                    title = getResources().getString(
                            R.string.user_info_text_item_company_name);
                    content = userInfo.getCompanyName();
                } else if (position == 2) {
                    title = getResources().getString(
                            R.string.user_info_text_item_company_num);
                    content = userInfo.getCompanyNum();
                } else if (position == 3) {
                    title = getResources().getString(
                            R.string.user_info_text_item_company_address);
                    content = userInfo.getAddress();
                }
            }
        }
        TextView headTitle = (TextView) findViewById(R.id.tv_head_title);
        headTitle.setText(title);

        nameInput = (EditText) findViewById(R.id.et_name);
        nameInput.setText(content);
        // Puts the cursor after the prefilled text so typing appends to it.
        nameInput.setSelection(nameInput.getText().length());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes onResult skip dismissal if the task completes after the
        // activity is destroyed.
        progressDialog = null;
    }

    /**
     * Sends the edit request on a background thread and handles the parsed JSON on the UI thread.
     */
    public class UpdateUserTask
            extends
            AsyncTask<HashMap<?, ?>, String, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(
                HashMap<?, ?>... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            onResult(result);
        }

        @SuppressWarnings("unchecked")
        protected HashMap<String, Object> doRequest(HashMap<?, ?>... params) {
            // Only the first map is used. The save handler built it as String to String, which
            // this unchecked cast relies on.
            HashMap<String, String> data = (HashMap<String, String>) params[0];
            // The raw response is parsed into a map; a null map reaches onResult as the failure
            // case.
            HashMap<String, Object> result = JsonParser.toMap(HttpRequestManager.getInstance().request(
                    ApiUrls.doEditInfoUrl, data));
            return result;
        }

        @SuppressWarnings("unchecked")
        protected void onResult(HashMap<String, Object> result) {
            // The dialog is dismissed only while it is showing and the activity is not finishing.
            if (null != progressDialog && progressDialog.isShowing()
                    && !isFinishing()) {
                progressDialog.dismiss();
            }
            // No parsed response gives the generic role-failure toast.
            if (result == null || result.equals("null") || result.equals("")) {
                Toast.makeText(context, R.string.user_role_tip_fail,
                        Toast.LENGTH_SHORT).show();
            } else {
                // A response with no "status" key, or with a status other than "1" or "0", only
                // closes the dialog.
                if (result.containsKey("status")) {
                    String status = (String) result.get("status");
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    if (result.containsKey("data")) {
                        data = (HashMap<String, Object>) result.get("data");
                    }
                    if (status.equals("1")) {
                        // On success the returned "data" map becomes the new AccountInfo. It is
                        // passed back together with frontPage and with pos, which is stored under
                        // the "ops" key, so the caller can refresh the edited row before this
                        // screen finishes.
                        userInfo = AccountInfo.fromMap(data);
                        Intent intent = new Intent();
                        intent.setClass(UserNameActivity.this,
                                UserInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("frontPage", frontPage);
                        bundle.putString("ops", pos);
                        bundle.putSerializable("userInfo", userInfo);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (status.equals("0")) {
                        // On failure the server's "msg" from data is shown, or the local failure
                        // text when there is none.
                        String msg = "";
                        if (data.containsKey("msg")) {
                            msg = (String) data.get("msg");
                        } else {
                            msg = getResources().getString(
                                    R.string.user_role_tip_fail);
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }

        }
    }
}

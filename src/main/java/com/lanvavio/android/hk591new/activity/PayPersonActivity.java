/*
 * Shows the user's personal transfer account and can ask the server to send those details to their
 * mobile. onCreate wires the submit button and toolbar. onResume calls loadBankAccount on every
 * resume, which fetches the account, its expiry and the mobile number. The shared mobile field
 * links the two requests: a submit sends the number saved by the latest load, so a tap before any
 * load reply is rejected with the wrong-number toast.
 */
package com.lanvavio.android.hk591new.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.ui.BillDetailActivity;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.android.baselib.util.DeviceInfo;

import java.util.HashMap;

/**
 * Class: PayPersonActivity
 * Description: 个人网银/櫃檯/支票过数
 */

public class PayPersonActivity extends BaseAppCompatActivity {

    /**
     * Set only by loadBankAccount's reply; it remains null until a parsed reply with a "status"
     * key has arrived.
     */
    private String mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_person);
        initSubmitButton();
        initToolbar();
    }

    /**
     * The click runs a network check, then a mobile check, then posts the request. The progress
     * dialog is closed in the callback.
     */
    private void initSubmitButton() {
        //提交过数信息
        Button btn_pay = (Button) findViewById(R.id.btn_user_pay);
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Also catches the empty string that loadBankAccount stores when the reply has no
                // "mobile" key.
                if (mobile == null || mobile.equals("")) {
                    Toast.makeText(context, "錯誤的手機號碼", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Kept in the inherited progressDialog field so the callback can dismiss it. It is
                // cancelable while the request runs.
                progressDialog = ProgressDialog.show(context, "", "正在提交資訊...", true);
                progressDialog.setCancelable(true);

                HashMap<String, String> params = new HashMap<>();
                params.put("device", "android");
                params.put("version", DeviceInfo.getInstance(context).getAppVersion());
                params.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
                params.put("mobile", mobile);

                // Sends only the mobile stored by the last load plus device info and token; no
                // other field from the screen is read.
                HttpRequestManager.getInstance().post("https://www.property-listing.example/Api/User/sendBankAccountByAjax?", params, new ResponseCallback() {
                    @Override
                    public void onResult(String result) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (!TextUtils.isEmpty(result)) {
                            HashMap<String, Object> maps = JsonParser.parse(result);
                            if (maps != null && !maps.equals("null") && !maps.equals("") && maps.containsKey("status")) {
                                String status = maps.containsKey("status") ? (String) maps.get("status") : "0";
                                HashMap<String, Object> dataMaps = maps.containsKey("data") ? (HashMap<String, Object>) maps.get("data") : new HashMap<String, Object>();

                                // On success the server's data.msg is shown, or a fixed
                                // sent-confirmation text when msg is absent.
                                if (status.equals("1")) {

                                    String msg = dataMaps.containsKey("msg") ? (String) dataMaps.get("msg") : "發送成功，請查看";
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                                } else if (status.equals("0")) {
                                    // On failure "nologin" shows the app's not-logged-in string;
                                    // otherwise data.msg is shown, empty if missing.
                                    String msg = dataMaps.containsKey("msg") ? (String) dataMaps.get("msg") : "";

                                    String errorCode = dataMaps.containsKey("error_code") ? (String) dataMaps.get("error_code") : null;
                                    if (errorCode != null && errorCode.equals("nologin")) {
                                        Toast.makeText(context, R.string.sys_user_nologin, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends a GET with the access token in the query string and shows no progress dialog. The
     * reply fills the account views and the mobile field.
     */
    private void loadBankAccount() {

        //目標網址
        final String url = "https://www.property-listing.example/Api/User/generateAccount?&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken();
        HttpRequestManager.getInstance().get(url, new ResponseCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    HashMap<String, Object> maps = JsonParser.parse(result);
                    if (maps != null && !maps.equals("null") && !maps.equals("") && maps.containsKey("status")) {
                        String status = maps.containsKey("status") ? (String) maps.get("status") : "0";
                        HashMap<String, Object> dataMaps = maps.containsKey("data") ? (HashMap<String, Object>) maps.get("data") : new HashMap<String, Object>();

                        // Assigned before status is checked, so even a status "0" reply overwrites
                        // mobile, with an empty string when the key is absent.
                        mobile = dataMaps.containsKey("mobile") ? (String) dataMaps.get("mobile") : "";

                        final String account = dataMaps.containsKey("account") ? (String) dataMaps.get("account") : "";
                        final String end_time_show = dataMaps.containsKey("end_time_show") ? (String) dataMaps.get("end_time_show") : "";

                        // Views change only when status is "1" and both account and end_time_show
                        // are non-empty. Status "1" with either one missing shows nothing and no
                        // toast.
                        if (status.equals("1") && !account.equals("") && !end_time_show.equals("")) {
                            //过数帐号展示
                            ((TextView) findViewById(R.id.tv_bank_id)).setText(account);

                            // Embeds end_time_show in the seven-day validity note, so the shown
                            // deadline always comes from the server.
                            String noteShowText = "重要提示：\n"
                                    + "1、過數賬號有效期為7日，請閣下於7日內(即" + end_time_show + "前)過數至以下賬戶；\n"
                                    + "2、若超過期限請唔好過數，回網站重新查詢過數賬號再過數；";
                            ((TextView) findViewById(R.id.tv_note)).setText(noteShowText);
                        } else if (status.equals("0")) {
                            // The default failure text is used when the server sends no msg.
                            String msg = dataMaps.containsKey("msg") ? (String) dataMaps.get("msg") : "獲取過數賬號失敗";

                            String errorCode = dataMaps.containsKey("error_code") ? (String) dataMaps.get("error_code") : null;
                            if (errorCode != null && errorCode.equals("nologin")) {
                                Toast.makeText(context, R.string.sys_user_nologin, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Reloads on every resume, for example after returning from the bill list, so the account and
     * mobile are fetched again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadBankAccount();
    }

    /**
     * Makes the layout toolbar the action bar and hides its default title in favour of a centered
     * custom one. The navigation click finishes the screen.
     */
    private void initToolbar() {
        //获取toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        //导航栏图标
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        //设置显示toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //获取标题控件
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        title.setText("網銀/櫃檯/支票過數");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * "money_list" opens the bill list on top of this screen, while home closes it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //设置导航栏菜单的点击事件
        switch (item.getItemId()) {
            case R.id.money_list:
                Intent intent = new Intent();
                intent.setClass(PayPersonActivity.this, BillDetailActivity.class);
                startActivity(intent);
                return true;

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Uses the same pay_bank_menu as the bank transfer screen. Returning true shows it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.pay_bank_menu, menu);
        return true;
    }
}

/*
 * Lets a user report a house listing. onCreate takes a serialized House from the launching intent.
 * The submit handler checks the network, the contact, the content and the consent box in that
 * order, then builds a parameter map and starts ReportTask. ReportTask signs and sends the map off
 * the main thread, then dismisses the progress dialog and reads "status" and "data" from the
 * parsed JSON map. The click handler sets the progressDialog field before the task starts, and the
 * task dismisses it when it finishes.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.EncodeUtils;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.filter.LoginManager;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;

import java.util.HashMap;

public class HouseReportActivity extends BaseActivity {

    private Context context;
    private EditText contactEdit;
    private EditText contentEdit;
    private Button submitButton;
    private ProgressDialog progressDialog;
    private CheckBox agreeCheckBox;
    private ImageButton backButton;
    /**
     * The listing being reported, read from the "house" extra. Its region name and code suffix
     * become "type" and "post_id" in the request. It stays null if the intent carries no extras.
     */
    private House house;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_report);

        context = this;

        // The "house" extra is cast to House, so the caller must put a serializable House under
        // that key.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            house = (House)bundle.getSerializable("house");
        }

        initViews();
    }

    private void initViews(){
        agreeCheckBox = (CheckBox)findViewById(R.id.is_agree_cb);
        TextView agreeTextView = (TextView) findViewById(R.id.is_agree_tv);
        agreeCheckBox = (CheckBox)findViewById(R.id.is_agree_cb);
        // The label text is the span built by LoginManager. LinkMovementMethod on the next line is
        // what makes clickable spans inside a TextView respond to taps.
        agreeTextView.setText(LoginManager.getInstance(context).createPrivacySpan());
        agreeTextView.setMovementMethod(LinkMovementMethod.getInstance());
        contactEdit = (EditText)findViewById(R.id.contact);
        contentEdit = (EditText)findViewById(R.id.content);

        // 返回
        backButton = (ImageButton)findViewById(R.id.head_left_back);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                finish();
            }
        });

        // 提交
        submitButton = (Button)findViewById(R.id.head_right_btn);
        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The network check comes before any validation, so an offline tap shows only the
                // network toast and starts no request.
                if(!NetworkUtils.isNetworkAvailable(context)){
                    Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                String contact = contactEdit.getText().toString();
                String content = contentEdit.getText().toString();
                String isAgree = "";

                if(agreeCheckBox.isChecked()){
                    isAgree = "1";
                }else{
                    isAgree = "0";
                }

                // Every "/" in the system info string is replaced with "@" before the text is
                // turned into bytes with the platform charset and passed to EncodeUtils.encode.
                String sysinfo = EncodeUtils.encode(String.valueOf(AppInfo.getInstance().getSystemInfo().replace("/", "@")).getBytes());

                // The checks run in a fixed order and each stops at the first failure. For
                // example, an empty contact with content "noise" fails the second check and shows
                // the contact-empty tip.
                if((contact == null || contact.equals("")) && (content == null || content.equals(""))){
                    Toast.makeText(context, context.getResources().
                                    getString(R.string.house_report_tip_contact_content_empty),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if(contact == null || contact.equals("")){
                    Toast.makeText(context, context.getResources().
                                    getString(R.string.house_report_tip_contact_empty),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if(content == null || content.equals("")){
                    Toast.makeText(context, context.getResources().
                                    getString(R.string.house_report_tip_content_empty),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // isAgree is "1" only when the box is ticked. This return means every request that
                // gets sent carries agree "1".
                if(!isAgree.equals("1")){
                    Toast.makeText(context, context.getResources().
                            getString(R.string.house_report_tip_is_agree_empty),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The map starts with whatever CommonUtils parses from the appeal URL, which is
                // passed as both arguments. The form fields are then added on top of it.
                HashMap<String, String> params = CommonUtils.parseUrlParams(ApiUrls.insertAppealUrl, ApiUrls.insertAppealUrl);
                params.put("agree", isAgree);
                params.put("realname", contact);
                // The single contact field fills both "realname" and "mobile".
                params.put("mobile", contact);
                params.put("content", content);
                params.put("type", house.getRegionName());
                params.put("post_id", house.getHouseCodeSuffix());
                params.put("sysinfo", sysinfo);
                params.put("access_token",  BaseApplication.getInstance().getUserInfo().getAccessToken());

                // This is an indeterminate spinner with an empty title. Because it is cancelable,
                // Back can close it while the task keeps running, and showResult still calls
                // dismiss later.
                progressDialog =
                        ProgressDialog.show(
                                context,
                                "",
                                context.getResources().getString(R.string.sys_is_loading), true);
                progressDialog.setCancelable(true);

                // Each tap that passes validation starts its own task, and that task reassigns the
                // shared progressDialog field.
                new ReportTask().execute(params);
            }
        });
    }

    /**
     * Opens BrowserActivity on the bundled privacy page. It passes a title and "isHideToolBar" set
     * to "1" as string extras.
     */
    ClickableSpan privacySpan = new ClickableSpan(){

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            intent.setClass( HouseReportActivity.this, BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", "file:///android_asset/html/privacy.html");
            bundle.putString("title", context.getResources().getString(R.string.privacy_header_title));
            bundle.putString("isHideToolBar", "1");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * doInBackground runs on a worker thread. onPostExecute runs on the main thread, so only
     * showResult touches views and dialogs.
     */
    public class ReportTask extends AsyncTask<HashMap<?, ?>, Integer, HashMap<String, Object>> {
        @Override
        protected HashMap<String, Object> doInBackground(HashMap<?, ?>... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            showResult(result);
        }

        protected HashMap<String, Object> sendRequest(HashMap<?, ?>... params) {
            HashMap<?, ?> map = params[0];
            // The unchecked cast relies on the click handler having built a map of String to
            // String. The value returned by signWithParams for the appeal URL is handed to
            // JsonParser.parse, and the map it produces is the task result.
            return JsonParser.parse(SignatureUtils.signWithParams(ApiUrls.insertAppealUrl, (HashMap<String, String>) map));
        }

        protected void showResult(HashMap<String, Object> result) {
            // Dismissing first removes the spinner on every outcome, including the failure paths
            // below.
            progressDialog.dismiss();

            if(result == null || result.equals("null") || result.equals("")){
                Toast.makeText(context, context.getResources().getString(R.string.house_report_tip_fail), Toast.LENGTH_SHORT).show();
                return;
            }

            // A result with no "status", or with a status other than "1" or "0", ends with the
            // spinner gone and no message shown.
            if(result.containsKey("status")){
                String status = (String) result.get("status");
                HashMap<String,String> map = new HashMap<>();
                if(result.containsKey("data")){
                    // When "data" is absent, map stays empty, so the "msg" lookup below falls back
                    // to the default text.
                    map = (HashMap) result.get("data");
                }

                // Success shows a dialog instead of a toast, and the screen closes only when its
                // button is pressed. A screen already left shows no dialog, as it has no window.
                if(status.equals("1")){
                    if(isFinishing() || isDestroyed()){
                        return;
                    }
                    //新增成功后提示弹窗
                    new AlertDialog.Builder(context)
                            .setMessage(context.getResources().getString(R.string.house_report_tip_success))
                            .setTitle(context.getResources().getString(R.string.sys_dialog_default_title))
                            .setPositiveButton(context.getResources().getString(R.string.sys_dialog_default_positivebutton),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Any exception thrown by finish is caught and
                                            // ignored, so it does not leave the dialog callback.
                                            try {
                                                finish();
                                            } catch (Exception e) {
                                            }
                                        }
                                    }).show();
                }else if(status.equals("0")){
                    // The message comes from the server's data.msg when present and otherwise from
                    // the default failure string. For example, data {"msg":"duplicate"} shows
                    // "duplicate".
                    String errmsg = "";
                    if(map.containsKey("msg")){
                        errmsg = (String) map.get("msg");
                    }else{
                        errmsg = context.getResources().
                                getString(R.string.house_report_tip_fail);
                    }
                    Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

/*
 * Sends user feedback to the server and reports the outcome. A tap on the header's right button
 * checks the network, validates the contact, content and consent fields, encodes device info into
 * the request parameters, shows a cancelable spinner and starts SubmitTask. SubmitTask gets the
 * response string from SignatureUtils off the main thread, parses it as JSON, then on the main
 * thread dismisses the spinner and shows a closing dialog, an error toast or nothing. The spinner
 * field is shared by the click handler, the task and onDestroy, so any of them may close it.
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
import com.lanvavio.android.hk591new.filter.LoginManager;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;

import java.util.HashMap;

/**
 * context is set to the activity itself in onCreate before initViews runs, because the listeners
 * and SubmitTask use it for toasts, strings and dialogs.
 */
public class FeedbackActivity extends BaseActivity {

    private Context context;

    private EditText contactInput, contentInput;

    /**
     * A fresh spinner is stored here on each submission; handleResult or onDestroy dismisses it.
     */
    private ProgressDialog progressDialog;

    private ImageButton backButton;

    private Button rightButton;

    private CheckBox agreeCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or Android throws when
        // content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);
        context = this;
        initViews();
    }

    private void initViews(){
        agreeCheckBox = (CheckBox) findViewById(R.id.is_agree_cb);
        TextView tv = (TextView) findViewById(R.id.is_agree_tv);

        agreeCheckBox = (CheckBox) findViewById(R.id.is_agree_cb);
        // The consent text is built by LoginManager.createPrivacySpan; LinkMovementMethod is what
        // makes clickable spans inside it respond to taps.
        tv.setText(LoginManager.getInstance(context).createPrivacySpan());
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        contactInput = (EditText) findViewById(R.id.contact);
        contentInput = (EditText) findViewById(R.id.content);

        backButton = (ImageButton)findViewById(R.id.head_left_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rightButton = (Button)findViewById(R.id.head_right_btn);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check runs first, so with no connection none of the field messages
                // appear.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                String contact = contactInput.getText().toString(),
                        feedbackContent = contentInput.getText().toString(),
                        isAgree = agreeCheckBox.isChecked() ? "1" : "0";


                // Every "/" in the system info becomes "@". The bytes (platform default charset)
                // are then passed through EncodeUtils.
                String deviceInfo = String.format("%s", AppInfo.getInstance().getSystemInfo().replace("/","@"));
                String sysinfo = EncodeUtils.encode(deviceInfo.getBytes());


                // A request is sent only when the box is checked and both fields are non-empty;
                // whitespace-only text counts as filled. Otherwise the chain below shows one toast
                // in priority order. Example: contact empty, content filled and box unchecked
                // shows only the contact message; the consent message appears only once both
                // fields are filled.
                if(isAgree.equals("1") && contact != null && !contact.equals("") && feedbackContent != null && !feedbackContent.equals("")){
                    String url = ApiUrls.feedbackUrl;
                    // The map starts from CommonUtils.parseUrlParams on the feedback URL, and the
                    // puts below add keys or replace same-named ones.
                    HashMap<String, String> requestParams = CommonUtils.parseUrlParams(url, url);
                    requestParams.put("ajax", "1");
                    requestParams.put("username", contact);
                    requestParams.put("content", feedbackContent);
                    requestParams.put("sysinfo", sysinfo);

                    progressDialog = ProgressDialog.show(context, "",
                            context.getResources().getString(R.string.sys_is_loading), true);
                    // Cancelling only closes the spinner; the task keeps running and handleResult
                    // still runs when it ends.
                    progressDialog.setCancelable(true);

                    // AsyncTask runs doInBackground on a worker thread and onPostExecute back on
                    // the main thread.
                    new SubmitTask().execute(requestParams);
                }else if((contact == null || contact.equals("")) && (feedbackContent == null || feedbackContent.equals(""))){
                    Toast.makeText(context, context.getResources().getString(R.string.feedback_tip_error_contact_content), Toast.LENGTH_SHORT).show();

                }else if(contact == null || contact.equals("")){
                    Toast.makeText(context, context.getResources().getString(R.string.feedback_tip_error_contact), Toast.LENGTH_SHORT).show();

                }else if(feedbackContent == null || feedbackContent.equals("")){
                    Toast.makeText(context, context.getResources().getString(R.string.feedback_tip_error_content), Toast.LENGTH_SHORT).show();

                }else if(!isAgree.equals("1")){
                    Toast.makeText(context, context.getResources().getString(R.string.feedback_tip_error_is_agree), Toast.LENGTH_SHORT).show();

                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a spinner still showing when the activity ends, so the answer does not dismiss it
        // after its window is gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Declared as an inner class so it can reach progressDialog, context and finish on the
     * enclosing activity.
     */
    public class SubmitTask extends AsyncTask<HashMap<?, ?>, Void, HashMap<String, Object>> {

        @SuppressWarnings("unchecked")
        @Override
        protected HashMap<String, Object> doInBackground(
                HashMap<?, ?>... requestParams) {
            return requestData(requestParams);
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            handleResult(result);
        }

        protected HashMap<String, Object> requestData(
                HashMap<?, ?>... requestParams) {
            // Only the first argument is read; the unchecked cast holds because the click handler
            // passes a HashMap of strings.
            HashMap<String, String> valuesMap = (HashMap<String, String>) requestParams[0];
            // The network work happens here on the worker thread; JsonParser turns the reply into
            // a map that handleResult reads.
            String response = SignatureUtils.signWithParams(ApiUrls.feedbackUrl, valuesMap);
            HashMap<String, Object> jsMap = JsonParser.parse(response);
            return jsMap;
        }

        protected void handleResult(HashMap<String, Object> map){

            // Dismissing first makes the spinner close on every outcome, including the early
            // returns below.
            progressDialog.dismiss();

            if (map == null || map.equals("null") || map.equals("")) {
                Toast.makeText(context, context.getResources().getString(R.string.feedback_tip_error_post_default), Toast.LENGTH_SHORT).show();
                return;
            }

            // A reply without a status key ends here with no message to the user.
            if(!map.containsKey("status")){
                return;
            }

            String status = (String) map.get("status");
            // A missing data key gives an empty map, so the msg lookup below still works.
            HashMap<String, String> dataList = map.containsKey("data")? (HashMap<String, String>) map.get("data") : new HashMap<String, String>();

            // Status "1" shows a dialog whose button closes this screen, "0" shows the server's
            // msg or the default text, and any other status does nothing.
            if(status.equals("1")){
                // A screen left while the request ran has no window left for the dialog.
                if (isFinishing() || isDestroyed()) return;
                new AlertDialog.Builder(context)
                        .setMessage(context.getResources().getString(R.string.feedback_dialog_post_msg))
                        .setTitle(context.getResources().getString(R.string.sys_dialog_default_title))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(context.getResources().getString(R.string.sys_dialog_default_positivebutton),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            finish();

                                        } catch (Exception ex) {

                                        }
                                    }
                                }).show();

            }else if(status.equals("0")){
                String errorMsg = context.getResources().getString(R.string.feedback_tip_error_post_default);
                if(dataList.containsKey("msg")){
                    String msg = (String)dataList.get("msg");
                    errorMsg = msg;
                }

                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();

            }


        }
    }

    /**
     * On tap, opens BrowserActivity on the bundled privacy page, with the title from resources and
     * the toolbar-hiding flag passed as the string "1".
     */
    ClickableSpan privacySpan = new ClickableSpan() {

        public void onClick(View v) {
            Intent toBrowser = new Intent();
            toBrowser.setClass(FeedbackActivity.this, BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", "file:///android_asset/html/privacy.html");
            bundle.putString("title", context.getResources().getString(R.string.privacy_header_title));
            bundle.putString("isHideToolBar", "1");
            toBrowser.putExtras(bundle);
            startActivity(toBrowser);
        }

    };
}

/*
 * Second step of changing the account's mobile number: the user enters a new number and the SMS
 * code, and the screen submits both together with the current number received in the "mobile"
 * extra. Two background tasks share the static context and progress dialog. SendCodeTask requests
 * a fresh code for the new number and, on success, starts ResendCodeTimer, which disables the
 * resend button and counts down for 120 seconds. UpdateMobileTask submits the change and, on
 * success, opens the success screen, runs a user sync when online and closes. Both requests carry
 * step "2".
 */
package com.lanvavio.android.hk591new.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.manager.UserSync;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.util.NetworkUtils;

import java.util.HashMap;

/**
 * 用户信息-修改手机界面
 */
public class UserNewMobileActivity extends BaseActivity {
    private ImageButton backButton;
    private Button nextButton;
    /**
     * Static, so the timer, listeners and tasks can reach it directly. Each new instance
     * overwrites it in onCreate.
     */
    private static Context context;
    /**
     * Shared by both tasks; whichever request was started last owns the reference that the
     * callbacks dismiss.
     */
    private static ProgressDialog progressDialog;

    /**
     * Current number from the "mobile" extra. It is empty when the key is absent and null when
     * there are no extras at all, and either case blocks submission.
     */
    private String mobile;

    /**
     * Countdown that locks the resend button after a code request succeeds.
     */
    private ResendCodeTimer resendTimer;
    private EditText newMobileInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_new_mobile);
        context = this;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.containsKey("mobile") ? bundle.getString("mobile") : "";
        }
        initViews();

    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.head_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final EditText codeInput = (EditText) findViewById(R.id.et_code);
        nextButton = (Button) findViewById(R.id.bt_next);
        newMobileInput = (EditText) findViewById(R.id.et_new_mobile);
        // Checks connectivity, the new number, the current number and the code, in that order, and
        // shows one toast for the first check that fails. The update request is sent only when all
        // four pass.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected(context)) {
                    Toast.makeText(context, R.string.sys_network_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String newMobile = newMobileInput.getText().toString();
                if (newMobile == null || newMobile.equals("")) {
                    Toast.makeText(context, "請輸入新的手機號碼",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (mobile == null || mobile.equals("")) {
                        Toast.makeText(context, R.string.user_code_tip_error_illegal_mobile,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        String code = codeInput.getText().toString();
                        if (code == null || code.equals("")) {
                            Toast.makeText(context, R.string.user_code_tip_error_empty_code,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            progressDialog = ProgressDialog.show(context, "",
                                    context.getResources().getString(R.string.user_forget_text_send_laoding),
                                    true);
                            progressDialog.setCancelable(true);

                            // The update request pairs the new number ("mobile") with the current
                            // one ("mobileTel") and the entered code ("verifycode").
                            HashMap<String, String> data = CommonUtils.parseUrlParams(ApiUrls.updateUserMobileUrl,
                                    ApiUrls.updateUserMobileUrl);
                            data.put("mobile", newMobile);
                            data.put("step", "2");
                            data.put("mobileTel", mobile);
                            data.put("verifycode", code);

                            new UpdateMobileTask().execute(data);
                        }

                    }
                }
            }

        });
        // The no-SMS link opens the customer service screen.
        TextView noSMS = (TextView) findViewById(R.id.tv_no_sms);
        noSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserNewMobileActivity.this, UserServiceActivity.class);
                startActivity(intent);
            }
        });
        final Button resandSMS = (Button) findViewById(R.id.bt_re_send);
        // Set for 120 seconds with a 1-second step. It is built here but does not count down until
        // a code request succeeds.
        resendTimer = new ResendCodeTimer(resandSMS,
                context.getResources().getString(R.string.user_code_text_re_sms), 120, 1);
        // This overload only stores the finish listener; it neither disables the button nor starts
        // the countdown.
        resendTimer.start(new ResendFinishListener() {

            @Override
            public void onFinished() {
                resandSMS.setText(R.string.user_code_text_re_sms);
            }
        });
        // Requests a code for the new number. Unlike the next button, it has no connectivity check
        // and does not need the current number.
        resandSMS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newMobile = newMobileInput.getText().toString();
                if (newMobile == null || newMobile.equals("")) {
                    Toast.makeText(context, "請輸入新的手機號碼",
                            Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog = ProgressDialog.show(context, "",
                            context.getResources().getString(R.string.user_forget_text_send_laoding),
                            true);
                    progressDialog.setCancelable(true);

                    HashMap<String, String> data = CommonUtils.parseUrlParams(ApiUrls.sendReplaceMobileCodeUrl,
                            ApiUrls.sendReplaceMobileCodeUrl);
                    data.put("mobile", newMobile);
                    data.put("step", "2");

                    new SendCodeTask().execute(data);
                }
            }
        });

    }

    /**
     * Wraps a CountDownTimer that shows the remaining seconds on a button, then restores the
     * button's label and enabled state when the countdown ends.
     */
    public class ResendCodeTimer {
        private Button button;
        private CountDownTimer timer;

        private ResendFinishListener finishListener;

        /**
         * 重置文案
         *
         * @param resandme 重置按键
         * @param reset    重置文案
         * @param all      时间总长
         * @param step     时间间隔
         */
        public ResendCodeTimer(final Button resandme, final String reset,
                               int all, int step) {
            this.button = resandme;
            // The interval is step seconds minus 10 ms; for example, all 120 and step 1 give
            // CountDownTimer(120000, 990).
            timer = new CountDownTimer(all * 1000, step * 1000 - 10) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Seconds shown are (millisUntilFinished + 15) / 1000 with integer division.
                    // For example, 119,990 ms left shows 120 and 985 ms left shows 1.
                    String ticsms = String.format(context.getResources().getString(R.string.user_code_text_time_sms), "" + (millisUntilFinished + 15) / 1000);
                    button.setText(ticsms);
                }

                @Override
                public void onFinish() {
                    // Re-enables the button that start() disabled, restores its label, then
                    // notifies the listener if one was set.
                    button.setEnabled(true);
                    button.setText(reset);
                    if (finishListener != null) {
                        finishListener.onFinished();
                    }
                }
            };
        }

        /**
         * Keeps the button disabled for the whole countdown so it cannot send a second code
         * request.
         */
        public void start() {
            button.setEnabled(false);
            timer.start();
        }

        public void start(ResendFinishListener l) {
            finishListener = l;
        }

    }

    /**
     * Callback run once the countdown finishes.
     */
    public static interface ResendFinishListener {
        void onFinished();
    }

    /**
     * Posts the number change to the update-mobile endpoint in the background and reacts to the
     * parsed JSON on the UI thread.
     */
    public class UpdateMobileTask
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
            HashMap<String, String> data = (HashMap<String, String>) params[0];
            // A null parsed map is treated as failure in onResult.
            HashMap<String, Object> result = JsonParser.toMap(HttpRequestManager.getInstance().request(
                    ApiUrls.updateUserMobileUrl, data));
            return result;
        }

        @SuppressWarnings("unchecked")
        protected void onResult(HashMap<String, Object> result) {
            // The dialog is dismissed only if it exists and is still showing.
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result == null || result.equals("null") || result.equals("")) {
                Toast.makeText(context, "修改手機號碼失敗",
                        Toast.LENGTH_SHORT).show();
            } else {
                if (result.containsKey("status")) {
                    String status = (String) result.get("status");
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    if (result.containsKey("data")) {
                        data = (HashMap<String, Object>) result.get("data");
                    }
                    // On success the success screen starts first, then a user sync runs if the
                    // device is online (its callback ignores the result), and this screen finishes
                    // last.
                    if (status.equals("1")) {
                        Intent intent = new Intent();
                        intent.setClass(UserNewMobileActivity.this,
                                UserSuccessMobileActivity.class);
                        startActivity(intent);
                        if (NetworkUtils.isConnected(context)) {
                            UserSync.getInstance(context).sync(new UserSync.Callback() {

                                @Override
                                public void onComplete(String str) {

                                }
                            });
                        }
                        finish();
                    } else if (status.equals("0")) {
                        // On failure the server's "msg" from data is shown, or a fixed failure
                        // text when there is none.
                        String msg;
                        if (data.containsKey("msg")) {
                            msg = (String) data.get("msg");
                        } else {
                            msg = "修改手機號碼失敗";
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }

        }
    }

    /**
     * Requests a new verification code for the entered number and starts the resend countdown when
     * the request succeeds.
     */
    public class SendCodeTask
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
            HashMap<String, String> data = (HashMap<String, String>) params[0];
            HashMap<String, Object> result = JsonParser.toMap(HttpRequestManager.getInstance().request(
                    ApiUrls.sendReplaceMobileCodeUrl, data));
            return result;
        }

        @SuppressWarnings("unchecked")
        protected void onResult(HashMap<String, Object> result) {
            // Dismissed without a null check, so this relies on the resend click having set the
            // dialog just before execute.
            progressDialog.dismiss();
            if (result == null || result.equals("null") || result.equals("")) {
                Toast.makeText(context,
                        context.getResources()
                                .getString(R.string.user_forget_tip_fail),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (result.containsKey("status")) {
                    String status = (String) result.get("status");
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    if (result.containsKey("data")) {
                        data = (HashMap<String, Object>) result.get("data");
                    }
                    // On success the server's message, or the local success text, is shown and the
                    // countdown starts, which disables the resend button.
                    if (status.equals("1")) {
                        String msg;
                        if (data.containsKey("msg")) {
                            msg = (String) data.get("msg");
                        } else {
                            msg = context
                                    .getResources()
                                    .getString(
                                            R.string.user_forget_tip_success);
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                                .show();
                        resendTimer.start();
                    } else if (status.equals("0")) {
                        // On failure the server's "msg" is shown, or the local failure text; the
                        // button stays enabled so the user can retry.
                        String msg;
                        if (data.containsKey("msg")) {
                            msg = (String) data.get("msg");
                        } else {
                            msg = context.getResources().getString(
                                    R.string.user_forget_tip_fail);
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }
    }
}

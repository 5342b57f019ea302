/*
 * Runs the first step of replacing a user's mobile number by checking an SMS code sent to the
 * current number. initViews wires three actions. Next checks the typed code through VerifyCodeTask
 * and opens UserNewMobileActivity on success. Resend requests a new code through SendCodeTask. A
 * link opens the service screen. Both tasks share a single static progress dialog that is shown
 * before they run and dismissed when they finish. A successful resend starts CountDownHelper,
 * which keeps the resend button disabled until its countdown ends.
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

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;

import java.util.HashMap;

public class UserReMobileActivity extends BaseActivity {
    /**
     * Static, so it is shared by both tasks and across instances of this activity. Each show()
     * replaces it, and a task dismisses whichever dialog was shown last.
     */
    private static ProgressDialog progressDialog;
    private ImageButton backButton;
    private Button nextButton;
    private String mobile;
    private CountDownHelper resendHelper;
    private Context context;

    /**
     * requestWindowFeature has to come before setContentView, because Android rejects window
     * features once content is added. mobile is "" when the key is missing and stays null with no
     * extras. The next button checks for both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_re_mobile);
        context = this;

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.containsKey("mobile") ? bundle.getString("mobile") : "";
        }

        initViews();
    }

    private void initViews() {
        TextView mobileText = (TextView) findViewById(R.id.tv_mobile);
        mobileText.setText("原手機號碼：" + mobile);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final EditText codeInput = (EditText) findViewById(R.id.et_code);

        nextButton = (Button) findViewById(R.id.bt_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check network
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // check mobile
                if (mobile == null || mobile.equals("")) {
                    Toast.makeText(context, R.string.user_code_tip_error_illegal_mobile, Toast.LENGTH_SHORT).show();
                    return;
                }

                // check code
                String code = codeInput.getText().toString();
                if (code == null || code.equals("")) {
                    Toast.makeText(context, R.string.user_code_tip_error_empty_code, Toast.LENGTH_SHORT).show();
                    return;
                }

                // loading dialog
                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.user_forget_text_send_laoding), true);
                // A cancelable dialog can be dismissed with back, but the task keeps running and
                // its result is still handled.
                progressDialog.setCancelable(true);

                // check code
                HashMap<String, String> params = CommonUtils.parseUrlParams(ApiUrls.checkMobileSmsUrl, ApiUrls.checkMobileSmsUrl);
                params.put("mobileTel", mobile);
                params.put("verifycode", code);
                // sms_type, mobileTel and verifycode are added to the map built from
                // checkMobileSmsUrl, and VerifyCodeTask receives this single map.
                params.put("sms_type", "11");
                new VerifyCodeTask().execute(params);
            }
        });

        TextView noSmsText = (TextView) findViewById(R.id.tv_no_sms);
        noSmsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service screen opens on top without finishing this one, so back returns here
                // with the code input intact.
                Intent intent = new Intent();
                intent.setClass(context, UserServiceActivity.class);
                startActivity(intent);
            }
        });

        final Button resendButton = (Button) findViewById(R.id.bt_re_send);
        // Sets up a 120-second countdown with a 1-second step, restoring the resend text when it
        // ends.
        resendHelper = new CountDownHelper(resendButton, context.getResources().getString(R.string.user_code_text_re_sms), 120, 1);
        resendHelper.setOnFinishListener(new OnTimerFinishListener() {
            @Override
            public void onFinish2() {
                resendButton.setText(R.string.user_code_text_re_sms);
            }
        });
        // The button stays enabled until a send succeeds, because only SendCodeTask's success path
        // starts the countdown that disables it. After a failure the user can tap again at once.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loading dialog
                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.user_forget_text_send_laoding), true);
                progressDialog.setCancelable(true);

                // init params
                HashMap<String, String> params = CommonUtils.parseUrlParams(ApiUrls.sendReplaceMobileCodeUrl, ApiUrls.sendReplaceMobileCodeUrl);
                params.put("mobile", mobile);
                params.put("step", "1");
                new SendCodeTask().execute(params);
            }
        });
    }

    /**
     * doInBackground runs the request on a worker thread. onPostExecute passes the parsed map to
     * handleResult on the main thread, where the toasts and activity changes happen.
     */
    public class VerifyCodeTask extends AsyncTask<HashMap<?, ?>, Void, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<?, ?>... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            handleResult(result);
        }

        /**
         * Only the first map passed to execute() is used.
         */
        protected HashMap<String, Object> doRequest(HashMap<?, ?>... params) {
            HashMap<?, ?> map = params[0];
            String jsonResult = SignatureUtils.signWithParams(ApiUrls.checkMobileSmsUrl, map);
            return JsonParser.parse(jsonResult);
        }

        protected void handleResult(final HashMap<String, Object> objs) {
            // close loading dialog
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A null parse result shows the generic failure text. A map without "status" is
            // ignored silently.
            if (objs == null || objs.equals("null") || objs.equals("")) {
                Toast.makeText(context, context.getResources().getString(R.string.user_forget_tip_fail), Toast.LENGTH_SHORT).show();
                return;
            }

            if (objs.containsKey("status")) {
                String status = (String) objs.get("status");
                HashMap<String, Object> data;
                if (objs.containsKey("data")) {
                    data = (HashMap<String, Object>) objs.get("data");
                } else {
                    data = new HashMap<>();
                }

                // On "1" the number being replaced is passed on to UserNewMobileActivity, and this
                // screen finishes so that back skips it. A "0" shows the server's msg or the
                // failure text, and any other status shows nothing.
                if (status.equals("1")) {
                    Intent intent = new Intent();
                    intent.setClass(context, UserNewMobileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mobile", mobile);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {
                    if (status.equals("0")) {
                        String msg = data.containsKey("msg") ? (String) data.get("msg") : context.getResources().getString(R.string.user_forget_tip_fail);
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Same request-and-parse flow as VerifyCodeTask, but against sendReplaceMobileCodeUrl, and
     * success starts the resend countdown instead of leaving the screen.
     */
    public class SendCodeTask extends AsyncTask<HashMap<?, ?>, Void, HashMap<String, Object>> {
        @Override
        protected HashMap<String, Object> doInBackground(HashMap<?, ?>... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            handleResult(result);
        }

        protected HashMap<String, Object> doRequest(HashMap<?, ?>... params) {
            HashMap<?, ?> map = params[0];
            String jsonResult = SignatureUtils.signWithParams(ApiUrls.sendReplaceMobileCodeUrl, map);
            return JsonParser.parse(jsonResult);
        }

        protected void handleResult(final HashMap<String, Object> objs) {
            // The dialog may belong to an activity whose window is already gone.
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss(); // close loading dialog
                } catch (IllegalArgumentException e) {
                    // window already detached
                }
            }

            if (objs == null || objs.equals("null") || objs.equals("")) {
                Toast.makeText(context, context.getResources().getString(R.string.user_forget_tip_fail), Toast.LENGTH_SHORT).show();
                return;
            }

            if (objs.containsKey("status")) {
                String status = (String) objs.get("status");
                HashMap<String, Object> data;
                if (objs.containsKey("data")) {
                    data = (HashMap<String, Object>) objs.get("data");
                } else {
                    data = new HashMap<>();
                }

                // Success shows the server's msg or a default text, then disables the resend
                // button and starts the countdown.
                if (status.equals("1")) {
                    String msg = data.containsKey("msg") ? (String) data.get("msg") : context.getResources().getString(R.string.user_forget_tip_success);
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    resendHelper.start();
                } else {
                    if (status.equals("0")) {
                        String msg = data.containsKey("msg") ? (String) data.get("msg") : context.getResources().getString(R.string.user_forget_tip_fail);
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    public interface OnTimerFinishListener {
        void onFinish2();
    }

    /**
     * Ties a CountDownTimer to a button. start() disables the button, each tick shows the
     * remaining seconds, and the finish re-enables it, restores the text, then calls the listener.
     */
    public class CountDownHelper {
        private CountDownTimer timer;
        private OnTimerFinishListener listener;
        private Button button;

        /**
         * The int parameter timer shadows the field. 120 and 1 become a 120000 ms total and a 990
         * ms interval, so ticks come slightly more often than once a second.
         */
        public CountDownHelper(Button button, String text, int timer, int interval) {
            this.button = button;
            this.timer = new CountDownTimer(timer * 1000, interval * 1000 - 10) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Adding 15 ms before dividing moves a tick that arrives just under a whole
                    // second onto that second. For example, 118995 + 15 = 119010 shows 119, and
                    // 120000 + 15 shows 120 on the first tick.
                    String time = String.format(context.getResources().getString(R.string.user_code_text_time_sms), "" + (millisUntilFinished + 15) / 1000);
                    button.setText(time);
                }

                @Override
                public void onFinish() {
                    // The button is re-enabled and its text restored before the listener runs, so
                    // the listener's text is the last one applied.
                    button.setEnabled(true);
                    button.setText(text);
                    if (listener != null) {
                        listener.onFinish2();
                    }
                }
            };
        }

        /**
         * The button is disabled before the timer starts, so it cannot be tapped again until
         * onFinish.
         */
        public void start() {
            button.setEnabled(false);
            timer.start();
        }

        public void setOnFinishListener(OnTimerFinishListener listener) {
            this.listener = listener;
        }
    }
}

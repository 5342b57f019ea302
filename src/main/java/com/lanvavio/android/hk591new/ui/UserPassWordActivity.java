/*
 * Final step of setting a new password: user_id, checkcode and mobile arrive as extras from the
 * previous step and are sent with the typed password to the update-password endpoint by
 * SubmitPasswordTask. The password field starts as plain text, and an eye icon switches it between
 * plain and masked display. A successful response shows a message and closes the screen. A failure
 * shows the server's message or a local one and keeps the screen open.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.util.NetworkUtils;

import java.util.HashMap;

/**
 * 设置密码界面
 */
public class UserPassWordActivity extends BaseActivity {
    private ImageButton backButton;
    private Button nextButton;
    private Context context;
    private ProgressDialog progressDialog;

    /**
     * Filled from the "user_id", "checkcode" and "mobile" extras. Each defaults to empty when its
     * key is missing and stays null when there are no extras.
     */
    private String userId;
    private String checkCode;
    private String mobile;
    private ImageView passwordToggle;
    private EditText passwordInput;
    /**
     * showPasswordByDefault sets this to false before any click. From then on it is true while the
     * text is masked and false while the text is shown plain.
     */
    private boolean passwordVisible = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_pass_word);
        context = this;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userId = bundle.containsKey("user_id") ? bundle.getString("user_id") : "";
            checkCode = bundle.containsKey("checkcode") ? bundle.getString("checkcode") : "";
            mobile = bundle.containsKey("mobile") ? bundle.getString("mobile") : "";
        }

        initViews();
        // Applies the default plain-text display, so it runs after initViews has set up the views.
        initPasswordToggle();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.head_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        passwordInput = (EditText) findViewById(R.id.et_password);
        nextButton = (Button) findViewById(R.id.bt_next);
        // Checks connectivity and a non-empty password, then sends the password with the three
        // values from the extras.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected(context)) {
                    Toast.makeText(context, R.string.sys_network_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String pass = passwordInput.getText().toString();
                if (pass == null || pass.equals("")) {
                    Toast.makeText(context, R.string.user_forget_tip_error_empty,
                            Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog = ProgressDialog.show(context, "",
                            context.getResources().getString(R.string.user_forget_text_send_laoding),
                            true);
                    progressDialog.setCancelable(true);

                    HashMap<String, String> data = CommonUtils.parseUrlParams(ApiUrls.doUpdatepwdUrl,
                            ApiUrls.doUpdatepwdUrl);
                    data.put("user_id", userId);
                    data.put("checkcode", checkCode);
                    data.put("mobileTel", mobile);
                    data.put("password", pass);

                    new SubmitPasswordTask().execute(data);
                }
            }

        });


    }

    private void initPasswordToggle() {
        passwordToggle = (ImageView) findViewById(R.id.iv_password_show);
        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A true flag means the text is masked, so this click shows it; otherwise the
                // click masks it. The flag is flipped after either branch.
                if (passwordVisible) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    passwordToggle
                            .setImageResource(R.drawable.user_password_show);
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    passwordToggle
                            .setImageResource(R.drawable.user_password_hide);
                }
                passwordVisible = !passwordVisible;
                passwordInput.postInvalidate();
                // Moves the cursor back to the end after the display change; for example, a
                // 6-character password leaves it at index 6.
                CharSequence text = passwordInput.getText();
                if (text instanceof Spannable) {
                    Spannable spText = (Spannable) text;
                    Selection.setSelection(spText, text.length());
                }
            }
        });

        showPasswordByDefault();
    }
    /**
     * Shows the password as plain text with the show icon and sets the flag to false, so the first
     * click masks it.
     */
    private void showPasswordByDefault() {
        passwordVisible = false;
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                .getInstance());
        passwordToggle.setImageResource(R.drawable.user_password_show);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes onResult skip dismissal if the task completes after the
        // activity is destroyed.
        progressDialog = null;
    }

    /**
     * Submits the new password in the background and reports the outcome on the UI thread.
     */
    public class SubmitPasswordTask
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
                    ApiUrls.doUpdatepwdUrl, data));
            return result;
        }

        @SuppressWarnings("unchecked")
        protected void onResult(HashMap<String, Object> result) {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result == null || result.equals("null") || result.equals("")) {
                Toast.makeText(context,
                        context.getResources()
                                .getString(R.string.user_pass_word_tip_fail),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (result.containsKey("status")) {
                    String status = (String) result.get("status");
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    if (result.containsKey("data")) {
                        data = (HashMap<String, Object>) result.get("data");
                    }
                    // On success a message is shown and the screen finishes, returning to the
                    // previous screen without setting a result.
                    if (status.equals("1")) {
                        String msg;
                        if (data.containsKey("msg")) {
                            msg = (String) data.get("msg");
                        } else {
                            msg = context
                                    .getResources()
                                    .getString(
                                            R.string.user_pass_word_tip_success);
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                                .show();
                       finish();
                    } else if (status.equals("0")) {
                        // On failure the server's "msg" is shown, or the local failure text; the
                        // screen stays open so the user can try again.
                        String msg;
                        if (data.containsKey("msg")) {
                            msg = (String) data.get("msg");
                        } else {
                            msg = context.getResources().getString(
                                    R.string.user_pass_word_tip_fail);
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }

        }
    }
}

/*
 * Lets a signed-in user change their password, then signs them in again with the new one.
 * submitPasswordChange checks the three fields locally and starts PasswordChangeTask, which sends
 * the signed request in the background and parses the JSON reply on the main thread. When the
 * status is "1", login clears the stored user info and calls LoginManager. Depending on the reply,
 * it then opens CheckCodeActivity for mobile verification or device binding, or finishes with
 * RESULT_OK. The static progressDialog is shared by the change request and the re-login, and each
 * stage dismisses it before handling its result. Analytics events record entry to the screen and
 * whether the change succeeded.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.CheckCodeActivity;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.filter.LoginManager;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.widget.CustomToast;
import com.android.baselib.util.SpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class AlterPasswordActivity extends BaseActivity {

    /**
     * One dialog reference reused by both stages; each new show replaces it, and handleResponse
     * and the login callback both dismiss whatever it currently holds.
     */
    private static ProgressDialog progressDialog;
    private EditText currentPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Context context;


    /**
     * Most recent request; a still-running one is cancelled before a new one starts.
     */
    private PasswordChangeTask changeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alter_password);
        context = this;
        initViews();
        // Records entry to this screen as an analytics event.
        MobclickAgent.onEvent(this, "AlterPassword", "come_in");
    }

    private void initViews() {
        ImageButton btn_head_back = (ImageButton) this
                .findViewById(R.id.head_left_btn);
        btn_head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        Button buttonSure = (Button) findViewById(R.id.btn_sure_submit);
        buttonSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitPasswordChange();

            }
        });
        currentPasswordEdit = (EditText) findViewById(R.id.et_cur_pass_word);
        newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_sure_new_password);
    }

    // 密碼修改请求
    private void submitPasswordChange() {

        // Checks run in a fixed order: each field must be non-blank, then all three need at least
        // 6 characters, then the new password and its confirmation must match. Example: "abc123",
        // "abcdef", "abcdeg" passes the length check but fails the match.
        String cPass = currentPasswordEdit.getText().toString();
        String nPass = newPasswordEdit.getText().toString();
        String sPass = confirmPasswordEdit.getText().toString();

        if (TextUtils.isEmpty(cPass) || cPass.trim().equals("")) {
            CustomToast.createToast(context, "當前密碼不能為空！").show();
            return;
        }

        if (TextUtils.isEmpty(nPass) || nPass.trim().equals("")) {
            CustomToast.createToast(context, "新密碼不能為空！").show();
            return;
        }
        if (TextUtils.isEmpty(sPass) || sPass.trim().equals("")) {
            CustomToast.createToast(context, "請再次輸入新密碼！").show();
            return;
        }
        // The 6-character minimum also applies to the current password, and it counts untrimmed
        // characters.
        if (cPass.length() < 6 || nPass.length() < 6 || sPass.length() < 6) {
            CustomToast.createToast(context, "密碼長度不能小於6位字符！").show();
            return;
        }

        if (!nPass.equals(sPass)) {
            CustomToast.createToast(context, "兩次輸入的密碼不一致！").show();
            return;
        }
        if (changeTask != null
                && changeTask.getStatus() == AsyncTask.Status.RUNNING) {
            // A cancelled AsyncTask skips onPostExecute, so the old request's reply is never
            // handled.
            changeTask.cancel(true);
        }

        // Both the new password and its confirmation are sent; the access token comes from the
        // stored user info, so a signed-in user is a precondition.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_nowpwd", cPass);
        map.put("user_pwd", nPass);
        map.put("user_repwd", sPass);
        map.put("access_token", BaseApplication.getInstance().getUserInfo()
                .getAccessToken());
        progressDialog = ProgressDialog.show(context, "",
                "正在修改密碼中...", true);
        // Cancelling the dialog only closes it; the task keeps running.
        progressDialog.setCancelable(true);
        // The task keeps the new password so that login can use it after the server accepts the
        // change.
        changeTask = new PasswordChangeTask(nPass);
        changeTask.execute(map);

    }

    /**
     * Signs in again with the stored user name and the given password, then sends the user on
     * according to the server's reply.
     */
    private void login(String pw) {
        // stored user name and the new password
        String user = BaseApplication.getInstance().getUserInfo().getUserName();
        if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pw)) {

            progressDialog = ProgressDialog.show(context, "", context
                    .getResources()
                    .getString(R.string.user_login_text_login_loading), true);
            progressDialog.setCancelable(true);

            // The user name has already been read above, before the stored user info is cleared
            // here.
            BaseApplication.getInstance().clearUserInfo();

            LoginManager.getInstance(context).login(user, pw,
                    new LoginManager.LoginCallback() {

                        @Override
                        public void onResult(String result) {

                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // An empty or "null" reply closes the dialog and leaves the screen
                            // open with no message.
                            if (result == null || result.equals("")
                                    || result.equals("null")) {
                                return;
                            }

                            HashMap<String, Object> resultMap = JsonParser
                                    .parseToMap(result);
                            if (resultMap == null || resultMap.equals("null")
                                    || resultMap.equals("")) {
                                return;
                            }
                            // A reply without a status key is ignored.
                            if (!resultMap.containsKey("status")) {
                                return;
                            }
                            String status = (String) resultMap.get("status");

                            // A missing data object becomes an empty map, so each lookup below
                            // falls back to "".
                            HashMap<String, Object> bodyMap = resultMap
                                    .containsKey("data") ? (HashMap<String, Object>) resultMap
                                    .get("data")
                                    : new HashMap<String, Object>();
                            // success or failed
                            // if status is 1 it means success,other is failed,
                            // set different prompt
                            if (status.equals("1")) {

                                String isMobileCertify = bodyMap
                                        .containsKey("mobileCertify") ? (String) bodyMap
                                        .get("mobileCertify") : "";
                                String needbindStr = bodyMap
                                        .containsKey("needbind") ? (String) bodyMap
                                        .get("needbind") : "";
                                // The mobileCertify flag is saved ("" when absent) before the
                                // branches below read it.
                                SpUtils.putValue(context, "is_mobile_certify",isMobileCertify);
                                // 需要手机验证
                                if (isMobileCertify != null && isMobileCertify.equals("1")) {

                                    String mobile = bodyMap
                                            .containsKey("mobile") ? (String) bodyMap
                                            .get("mobile") : "";
                                    String check_code = bodyMap
                                            .containsKey("checkcode") ? (String) bodyMap
                                            .get("checkcode") : "";

                                    Intent intent = new Intent();
                                    intent.setClass(AlterPasswordActivity.this,
                                            CheckCodeActivity.class);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("mobile", mobile);
                                    bundle.putString("checkType",
                                            CheckCodeActivity.CheckType.mobileCheck.getValue());
                                    bundle.putString("checkcode", check_code);

                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    // Finishing here keeps the back button from returning to this
                                    // screen.
                                    finish();

                                } else if (needbindStr != null
                                        && needbindStr.equals("1")) {

                                    String mobile = bodyMap
                                            .containsKey("mobile") ? (String) bodyMap
                                            .get("mobile") : "";
                                    String check_code = bodyMap
                                            .containsKey("checkcode") ? (String) bodyMap
                                            .get("checkcode") : "";

                                    Intent intent = new Intent();
                                    intent.setClass(AlterPasswordActivity.this,
                                            CheckCodeActivity.class);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("mobile", mobile);
                                    bundle.putString("checkType",
                                            CheckCodeActivity.CheckType.bindDevice.getValue());
                                    bundle.putString("checkcode", check_code);

                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();

                                } else {

                                    // With neither flag set, the caller receives RESULT_OK with an
                                    // empty intent.
                                    Intent intent = new Intent();
                                    AlterPasswordActivity.this.setResult(Activity.RESULT_OK,
                                            intent);


                                    finish();
                                }
                            } else if (status.equals("0")) {
                                // A status of "0" shows the server's msg, or the default
                                // login-failure text; any other status does nothing visible.
                                String msg = bodyMap.containsKey("msg") ? (String) bodyMap
                                        .get("msg")
                                        : context
                                                .getResources()
                                                .getString(
                                                        R.string.user_login_tip_login_fail);
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                                        .show();
                            }

                        }
                    });

        } else if (TextUtils.isEmpty(user) && TextUtils.isEmpty(pw)) {
            // The tip shown depends on whether the user name, the password or both are empty.
            Toast.makeText(
                    context,
                    context.getResources().getString(
                            R.string.user_login_tip_no_user_name_pass_word),
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(user)) {
            Toast.makeText(
                    context,
                    context.getResources().getString(
                            R.string.user_login_tip_no_user_name),
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pw)) {
            Toast.makeText(
                    context,
                    context.getResources().getString(
                            R.string.user_login_tip_no_pass_word),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 执行修改密码的异步类，解析json
     */
    private class PasswordChangeTask extends
            AsyncTask<HashMap<String, String>, Void, String> {

        /**
         * Kept for the re-login that follows a successful change.
         */
        String newPassword;

        public PasswordChangeTask(String nPass) {
            newPassword = nPass;
        }

        @Override
        protected String doInBackground(HashMap<String, String>... params) {

            // Runs on a background thread; the returned string is treated as the reply body.
            return requestPasswordChange(params);
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the main thread, where handleResponse shows toasts and may start login.
            handleResponse(result);

        }

        // 发起修改密碼请求
        protected String requestPasswordChange(HashMap<String, String>[] params) {

            String actionURL = "https://www.property-portal.example/Api/User/doEditPassword";
            // Only the first map passed to execute is used.
            HashMap<String, String> map = params[0];
            // The form map is signed together with the endpoint, and the resulting string becomes
            // the task's result.
            String jsonStr = SignatureUtils.signWithParams(actionURL, map);
            return jsonStr;
        }

        // 處理響應數據
        protected void handleResponse(String result) {

            JSONObject jsonObject;
            String msgText = "";
            try {

                // The dialog is dismissed before parsing, so it closes even when the parse below
                // throws.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Any result that is not a JSON object throws here. The catch below shows a
                // failure message.
                jsonObject = new JSONObject(result);
                // A missing or null status is treated as "0", which counts as failure.
                String statusText = jsonObject.isNull("status") ? "0"
                        : jsonObject.getString("status");
                if (statusText.equals("1")) {
                    // login shows its own dialog, stored in the same static field.
                    login(newPassword);
                    MobclickAgent.onEvent(context, "AlterPassword",
                            "alter_success");
                } else {
                    MobclickAgent.onEvent(context, "AlterPassword",
                            "alter_failure");
                }

                // A non-empty data.msg is shown whether the change succeeded or failed.
                JSONObject dataObject = jsonObject.isNull("data") ? null
                        : jsonObject.getJSONObject("data");

                if (dataObject != null) {
                    msgText = dataObject.isNull("msg") ? "" : dataObject
                            .getString("msg");
                    if (!TextUtils.isEmpty(msgText)) {
                        CustomToast.createToast(context, msgText).show();
                    }
                }

            } catch (Exception e) {
                // Covers a null or non-JSON reply and a data field that is not an object; if
                // parsing fails, neither analytics outcome event is sent.
                CustomToast.createToast(context, "修改密碼失敗，請稍後再試！").show();
            }

        }
    }


}

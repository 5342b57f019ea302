package com.lanvavio.android.hk591new.ui.login.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.CheckCodeActivity;
import com.lanvavio.android.hk591new.filter.LoginManager;
import com.lanvavio.android.hk591new.ui.UserForgetActivity;
import com.lanvavio.android.hk591new.ui.VerificationActivity;

import org.json.JSONObject;

/**
 * The password panel of the login screen: logs in with the mobile and password through
 * LoginManager. An account whose device must be bound first goes to VerificationActivity (request
 * 200); when that returns "success" the activity calls onCaptchaVerified and the login is sent
 * again. An account whose mobile still needs certifying goes on to CheckCodeActivity.
 */
public class VerifyPresenter {
    static final int REQUEST_VERIFY = 200;

    private final Activity activity;
    private final EditText mobileEdit;
    private final EditText passwordEdit;
    private ProgressDialog dialog;
    private boolean released;

    public VerifyPresenter(Activity activity) {
        this.activity = activity;
        mobileEdit = activity.findViewById(R.id.user_phone_login_mobile);
        passwordEdit = activity.findViewById(R.id.user_phone_login_password);
        activity.findViewById(R.id.user_phone_login_submit).setOnClickListener(v -> login());
        activity.findViewById(R.id.user_phone_login_forget).setOnClickListener(
                v -> activity.startActivity(new Intent(activity, UserForgetActivity.class)));
    }

    /** The mobile was verified on VerificationActivity: the same login is sent again. */
    public void onCaptchaVerified() {
        login();
    }

    private void login() {
        final String mobile = mobileEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(password)) {
            toast(activity.getString(R.string.user_login_tip_no_user_name_pass_word));
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            toast(activity.getString(R.string.user_login_tip_no_user_name));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            toast(activity.getString(R.string.user_login_tip_no_pass_word));
            return;
        }
        dialog = ProgressDialog.show(activity, "", activity.getString(R.string.user_login_text_login_loading), true);
        LoginManager.getInstance(activity).login(mobile, password, result -> {
            if (released) return;
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            JSONObject root = SmsLoginPresenter.parse(result);
            JSONObject data = root.optJSONObject("data");
            if (!"1".equals(root.optString("status")) || data == null) {
                String msg = data == null ? "" : data.optString("msg");
                toast(TextUtils.isEmpty(msg) ? activity.getString(R.string.user_login_tip_login_fail) : msg);
            } else if ("1".equals(data.optString("needbind"))) {
                Intent intent = new Intent(activity, VerificationActivity.class);
                intent.putExtra("tel", mobile);
                activity.startActivityForResult(intent, REQUEST_VERIFY);
            } else if ("1".equals(data.optString("mobileCertify"))) {
                Bundle bundle = new Bundle();
                bundle.putString("mobile", data.optString("mobile"));
                bundle.putString("checkcode", data.optString("checkcode"));
                bundle.putString("checkType", CheckCodeActivity.CheckType.mobileCheck.getValue());
                activity.startActivity(new Intent(activity, CheckCodeActivity.class).putExtras(bundle));
                activity.finish();
            } else {
                toast(activity.getString(R.string.user_login_tip_login_success));
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        });
    }

    private void toast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public void release() {
        released = true;
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}

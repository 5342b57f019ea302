/*
 * Binds to the activity's SMS login views at construction and drives two POST requests: sendCode
 * asks for a code and starts a 60 second resend countdown on success, and login stores the
 * session, finishes the screen, or hands a new number on to registration. Failures show data.msg
 * when the server gives one and a local string otherwise. The owner must call destroy when the
 * screen ends, after which pending answers are dropped.
 */
package com.lanvavio.android.hk591new.ui.login.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.ui.login.UserAddInfoLoginActivity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The SMS panel of the login screen: sends a code to the mobile typed in, then logs in with it. A
 * mobile with no account goes on to UserAddInfoLoginActivity with the number and the code, which
 * registers it.
 */
public class SmsLoginPresenter {
    /**
     * Both endpoints carry ApiUrls.commonParams in the query, while mobile and the code go in the
     * params map given to post.
     */
    static final String SEND_CODE_URL = "https://www.property-portal.example/Api/User/sendLoginCode?" + ApiUrls.commonParams;
    static final String CODE_LOGIN_URL = "https://www.property-portal.example/Api/User/doCodeLogin?" + ApiUrls.commonParams;

    private final Activity activity;
    private final EditText mobileEdit;
    private final EditText codeEdit;
    private final Button sendButton;
    /**
     * Kept so destroy can cancel a running countdown; a new one is made for each successful send.
     */
    private CountDownTimer timer;
    private ProgressDialog dialog;
    /**
     * Set only by destroy; both answer handlers return early on it, so an answer arriving after
     * the screen is gone touches no view.
     */
    private boolean destroyed;

    /**
     * The views are looked up at once, so the activity's layout with these ids must already be
     * set; a missing send or submit view makes the constructor throw.
     */
    public SmsLoginPresenter(Activity activity) {
        this.activity = activity;
        mobileEdit = activity.findViewById(R.id.user_sms_login_mobile);
        codeEdit = activity.findViewById(R.id.user_sms_login_code);
        sendButton = activity.findViewById(R.id.user_sms_login_send);
        sendButton.setOnClickListener(v -> sendCode());
        activity.findViewById(R.id.user_sms_login_submit).setOnClickListener(v -> login());
    }

    private void sendCode() {
        String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            toast(activity.getString(R.string.user_forget_tip_error_empty));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        // Disabled before sending to block a second request; it comes back on a failed answer here
        // or when the countdown ends.
        sendButton.setEnabled(false);
        HttpRequestManager.getInstance().post(SEND_CODE_URL, params, result -> {
            if (destroyed) return;
            JSONObject root = parse(result);
            if ("1".equals(root.optString("status"))) {
                toast(message(root, R.string.user_forget_tip_success));
                startCountdown();
            } else {
                sendButton.setEnabled(true);
                toast(message(root, R.string.user_forget_tip_fail));
            }
        });
    }

    private void startCountdown() {
        sendButton.setBackgroundResource(R.drawable.corner_border_user_sms_p);
        // 60,000 ms in steps of 1,000 ms: the label counts down about once a second until onFinish
        // restores the resend text and the normal background.
        timer = new CountDownTimer(60_000, 1_000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks land a few milliseconds past each second, so 15 ms is added before
                // dividing: 58,995 ms left gives (58,995 + 15) / 1000 = 59, where plain division
                // would show 58.
                sendButton.setText(String.format(activity.getString(R.string.user_code_text_time_sms), "" + (millisUntilFinished + 15) / 1000));
            }

            @Override
            public void onFinish() {
                sendButton.setEnabled(true);
                sendButton.setText(R.string.user_code_text_re_sms);
                sendButton.setBackgroundResource(R.drawable.corner_border_user_sms_n);
            }
        }.start();
    }

    private void login() {
        final String mobile = mobileEdit.getText().toString().trim();
        final String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            toast(activity.getString(R.string.user_forget_tip_error_empty));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            toast(activity.getString(R.string.user_code_tip_error_empty_code));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verifycode", code);
        dialog = ProgressDialog.show(activity, "", activity.getString(R.string.user_login_text_login_loading), true);
        HttpRequestManager.getInstance().post(CODE_LOGIN_URL, params, result -> {
            if (destroyed) return;
            // Closed first, so every branch below, success or not, leaves no dialog behind.
            dismissDialog();
            JSONObject root = parse(result);
            JSONObject data = root.optJSONObject("data");
            // A status other than "1", or a "1" with no data object, counts as a failed login.
            if (!"1".equals(root.optString("status")) || data == null) {
                toast(message(root, R.string.user_login_tip_login_fail));
            } else if ("0".equals(data.optString("is_register"))) {
                // A new number: the next screen sets the password and role and registers it.
                Intent intent = new Intent(activity, UserAddInfoLoginActivity.class);
                // The typed mobile and code are passed on and this screen finishes, so back does
                // not return to the SMS form.
                intent.putExtra("mobile", mobile);
                intent.putExtra("verify_code", code);
                activity.startActivity(intent);
                activity.finish();
            } else {
                // An existing account: the session is stored application-wide before RESULT_OK
                // tells the calling screen that login succeeded.
                BaseApplication.getInstance().setUserInfo(toUserInfo(mobile, data));
                toast(activity.getString(R.string.user_login_tip_login_success));
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        });
    }

    /** The session fields of a login answer, as the password login stores them. */
    static UserInfo2 toUserInfo(String mobile, JSONObject data) {
        // userName is the typed mobile, while userMobile comes from the answer's own mobile field;
        // optString gives "" for any key the answer lacks.
        UserInfo2 info = new UserInfo2();
        info.setUserName(mobile);
        info.setUserId(data.optString("user_id"));
        info.setAccessToken(data.optString("access_token"));
        info.setExpireTime(data.optString("expire_time"));
        info.setRealName(data.optString("real_name"));
        info.setLinkMan(data.optString("link_man"));
        info.setUserCoin(data.optString("user_coin"));
        info.setUserMobile(data.optString("mobile"));
        info.setUserTel(data.optString("phone"));
        info.setUserAvatar(data.optString("user_avatar"));
        info.setSex(data.optString("sex"));
        info.setRole(data.optString("role"));
        info.setEmail(data.optString("email"));
        info.setWhatsapp(data.optString("whatsapp"));
        info.setUserChatPw(data.optString("chat_pw"));
        info.setIsChatReg(data.optString("chat_reg"));
        info.setJpushTag(data.optString("jpush_tag"));
        info.setIsAgentInfo(data.optString("is_agentInfo"));
        info.setRoleUsername(data.optString("role_username"));
        return info;
    }

    /**
     * Never returns null: any exception from an empty, null or malformed answer yields an empty
     * object, whose status reads as "" so callers take their failure branch.
     */
    static JSONObject parse(String result) {
        try {
            return new JSONObject(result);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Uses data.msg when it is non-empty, otherwise the given string resource; an answer with no
     * data object always falls back.
     */
    private String message(JSONObject root, int fallback) {
        JSONObject data = root.optJSONObject("data");
        String msg = data == null ? "" : data.optString("msg");
        return TextUtils.isEmpty(msg) ? activity.getString(fallback) : msg;
    }

    private void toast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The field is cleared after dismissing, so a second call, such as destroy after the answer,
     * does nothing.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }

    /**
     * Marks the presenter dead first, then stops the countdown and closes any dialog; a request
     * already sent still returns but is ignored.
     */
    public void destroy() {
        destroyed = true;
        if (timer != null) timer.cancel();
        dismissDialog();
    }
}

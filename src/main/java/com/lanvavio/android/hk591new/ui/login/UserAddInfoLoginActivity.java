/*
 * Runs the last registration step for a mobile number and verification code that arrive in the
 * launching Intent's extras. The user picks one of three role tabs, enters a password twice and
 * ticks the agreement box. selectTab keeps the highlighted tab and the userRole sent on submit in
 * step. submitRegistration checks the input locally, then sends everything through ApiClient2 to
 * the registration endpoint. On status "1" it stores the returned profile in prefs and the
 * application-wide user object, logs in through LoginManager, may open a web page, marks
 * registration finished and closes.
 */
package com.lanvavio.android.hk591new.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.network.ApiClient2;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.network.callback.RequestCallback;
import com.lanvavio.android.hk591new.filter.LoginManager;
import com.lanvavio.android.hk591new.ui.BrowserActivity;
import com.valtavik.fast.utils.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ToastUtils;
import com.valtavik.fast.utils.prefs.CacheManager;
import com.valtavik.fast.utils.prefs.Prefs;

import java.util.HashMap;

import org.json.JSONObject;

public class UserAddInfoLoginActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private TextView submitButton;

    /**
     * The default "3" matches the role selectTab(1) sets in init, so the field and the highlighted
     * tab agree before any tap.
     */
    private String userRole = "3";
    private ApiClient2 presenter;
    /**
     * A new dialog is created on each submit that starts a request; onResult dismisses it and
     * clears this field.
     */
    private ProgressDialog loadingDialog;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private CheckBox agreeCheckBox;
    /**
     * mobile and verifyCode are read once in init and sent unchanged as "mobile" and "verifycode".
     * The field mobile is also the account used for the login after success.
     */
    private String mobile = "";
    private String verifyCode = "";
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_register_info);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // The previous screen must supply the extras keys "mobile" and "verify_code"; this screen
        // has no way to enter them.
        mobile = JsonUtils.getBundleString(intent.getExtras(), "mobile");
        verifyCode = JsonUtils.getBundleString(intent.getExtras(), "verify_code");
        findViewById(R.id.mineviewtop_goback_btn).setOnClickListener(this);
        submitButton = findViewById(R.id.user_register_info_submit);
        submitButton.setOnClickListener(this);
        agreeCheckBox = findViewById(R.id.register_menu_ckbox_1);
        passwordEdit = findViewById(R.id.password_edit);
        confirmPasswordEdit = findViewById(R.id.confirm_password_edit);
        firstTab = findViewById(R.id.user_register_info_tab_1);
        secondTab = findViewById(R.id.user_register_info_tab_2);
        thirdTab = findViewById(R.id.user_register_info_tab_3);
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        TextView textView = findViewById(R.id.terms_txt);
        // The movement method is needed so taps on the ClickableSpans in the agreement text reach
        // their onClick handlers.
        textView.setText(buildAgreementText());
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The second tab is the default selection, giving role "3".
        selectTab(1);
        // The client is created last, and both submitRegistration and onDestroy use it.
        presenter = new ApiClient2();
    }

    // Highlights the chosen tab and sets the user_role value sent on submit
    private void selectTab(int index) {
        // All three tabs are reset to the unselected colour and background first, so only the tab
        // chosen below stays highlighted. Index mapping: 0 sends role "2", 1 sends "3" and 2 sends
        // "1". An index outside 0–2 leaves every tab unhighlighted and keeps the previous role.
        firstTab.setTextColor(Color.parseColor("#333333"));
        secondTab.setTextColor(Color.parseColor("#333333"));
        thirdTab.setTextColor(Color.parseColor("#333333"));
        firstTab.setBackgroundResource(R.drawable.bg_baicorner);
        secondTab.setBackgroundResource(R.drawable.bg_baicorner);
        thirdTab.setBackgroundResource(R.drawable.bg_baicorner);
        switch (index) {
            case 0:
                userRole = "2";
                firstTab.setTextColor(Color.parseColor("#FF8000"));
                firstTab.setBackgroundResource(R.drawable.bg_whitoraiecorner);
                break;
            case 1:
                userRole = "3";
                secondTab.setTextColor(Color.parseColor("#FF8000"));
                secondTab.setBackgroundResource(R.drawable.bg_whitoraiecorner);
                break;
            case 2:
                userRole = "1";
                thirdTab.setTextColor(Color.parseColor("#FF8000"));
                thirdTab.setBackgroundResource(R.drawable.bg_whitoraiecorner);
                break;
        }
    }

    /**
     * Each clickable range also gets a colour span over the same start and end (end exclusive).
     * The offsets are character positions in this fixed sentence, so changing the sentence means
     * recounting all eight pairs.
     */
    private SpannableString buildAgreementText() {
        SpannableString spannableString = new SpannableString("我已仔細閱讀並明瞭「隱私權聲明」、「服務條款」、「免責聲明」、「XYZ版權保護政策」等所載內容及其意義，茲同意該等條款規定，並願遵守網站現今、嗣後規範的各種規則");
        spannableString.setSpan(new PrivacyPolicySpan(), 10, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ServiceAgreementSpan(), 18, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new DisclaimerSpan(), 25, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new CopyrightPolicySpan(), 32, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#3072F6")), 10, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#3072F6")), 18, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#3072F6")), 25, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#3072F6")), 32, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Opens a page bundled in the app's assets in BrowserActivity, titled from a string resource,
     * and passes "isHideToolBar" as "1". It uses the activity's context field.
     */
    private class PrivacyPolicySpan extends ClickableSpan {
        @Override
        public void onClick(@NonNull View view) {
            Intent intent = new Intent();
            intent.setClass(UserAddInfoLoginActivity.this.context, BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", "file:///android_asset/html/privacy.html");
            bundle.putString("title", UserAddInfoLoginActivity.this.context.getResources().getString(R.string.register_info_menu_txt_1));
            bundle.putString("isHideToolBar", "1");
            intent.putExtras(bundle);
            UserAddInfoLoginActivity.this.context.startActivity(intent);
        }
    }

    /**
     * Works like PrivacyPolicySpan but opens a different bundled asset page and uses a different
     * title resource.
     */
    private class ServiceAgreementSpan extends ClickableSpan {
        @Override
        public void onClick(@NonNull View view) {
            Intent intent = new Intent();
            intent.setClass(UserAddInfoLoginActivity.this.context, BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", "file:///android_asset/html/service.html");
            bundle.putString("title", UserAddInfoLoginActivity.this.context.getResources().getString(R.string.register_info_menu_txt_2));
            bundle.putString("isHideToolBar", "1");
            intent.putExtras(bundle);
            UserAddInfoLoginActivity.this.context.startActivity(intent);
        }
    }

    /**
     * Opens a remote help page with a fixed title instead of a bundled asset; the extras keys are
     * the same as the other spans'.
     */
    private class DisclaimerSpan extends ClickableSpan {
        @Override
        public void onClick(@NonNull View view) {
            Intent intent = new Intent();
            intent.setClass(UserAddInfoLoginActivity.this.context, BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://help.xyz.example/index.php?action=artikel&cat=31&id=156&artlang=tw");
            bundle.putString("title", "免責聲明");
            bundle.putString("isHideToolBar", "1");
            intent.putExtras(bundle);
            UserAddInfoLoginActivity.this.context.startActivity(intent);
        }
    }

    /**
     * Same pattern as DisclaimerSpan, with its own remote page and fixed title.
     */
    private class CopyrightPolicySpan extends ClickableSpan {
        @Override
        public void onClick(@NonNull View view) {
            Intent intent = new Intent();
            intent.setClass(UserAddInfoLoginActivity.this.context, BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://help.xyz.example/index.php?action=artikel&cat=32&id=184&artlang=tw");
            bundle.putString("title", "XYZ版權保護政策");
            bundle.putString("isHideToolBar", "1");
            intent.putExtras(bundle);
            UserAddInfoLoginActivity.this.context.startActivity(intent);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Both the down and up events of the back key are consumed. Only the first down event
        // (repeat count 0) closes the screen, so holding the key does not call goBack again.
        // Returning true keeps the default back handling from ever running.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                    && keyEvent.getRepeatCount() == 0) {
                goBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    public void goBack() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Maps each tab view to the index selectTab expects: tab 1 to 0, tab 2 to 1, tab 3 to 2.
        switch (view.getId()) {
            case R.id.mineviewtop_goback_btn:
                goBack();
                break;
            case R.id.user_register_info_submit:
                submitRegistration();
                break;
            case R.id.user_register_info_tab_1:
                selectTab(0);
                break;
            case R.id.user_register_info_tab_2:
                selectTab(1);
                break;
            case R.id.user_register_info_tab_3:
                selectTab(2);
                break;
        }
    }

    private void submitRegistration() {
        // The checks run in a fixed order: connectivity, empty password, empty confirmation,
        // mismatch, then the agreement box. The first failure shows its toast and returns before
        // any request. For example, "abc" and "abd" pass both empty checks and stop at the
        // mismatch toast.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.show(getResources().getString(R.string.click_network_error_tip));
            return;
        }
        String agree;
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getResources().getString(R.string.error_tip_1));
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.show(getResources().getString(R.string.error_tip_2));
            return;
        }
        if (!password.equals(confirmPassword)) {
            ToastUtils.show(getResources().getString(R.string.error_tip_3));
            return;
        }
        // The checkbox state becomes the "agree" value. Only "1" gets past the next check, so a
        // request always carries "1".
        if (agreeCheckBox.isChecked()) {
            agree = "1";
        } else {
            agree = "0";
        }
        if (agree.equals("0")) {
            ToastUtils.show(getResources().getString(R.string.register_info_menu_txt_3));
            return;
        }
        // While a request is running, further taps are ignored without any message. This stops a
        // second registration from being sent.
        if (!presenter.isRunning()) {
            loadingDialog = ProgressDialog.show(this, "", getResources().getString(R.string.login_well_tip), true);
            // A cancelable dialog can be dismissed by the user. This code does not tie that to
            // cancelling the request, which keeps running.
            loadingDialog.setCancelable(true);
            presenter.execute(new RequestCallback() {
                @Override
                public HashMap<String, String> loadInBackground() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("agree", agree);
                    params.put("user_role", userRole + "");
                    params.put("mobile", mobile + "");
                    params.put("verifycode", verifyCode + "");
                    params.put("user_pwd", password + "");
                    params.put("verify_code_login_tag", "1");
                    HashMap<String, String> result = new HashMap<>();
                    result.put("result", HttpRequestManager.getInstance().request(ApiUrls.REGISTER_INFO_URL, params));
                    return result;
                }

                @Override
                public void onResult(HashMap<String, String> result) {
                    // The dialog is touched only while the activity is not finishing, so a late
                    // response does not dismiss it on a closing window.
                    if (!isFinishing()) {
                        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    String resultStr = JsonUtils.getMapString(result, "result");
                    // An empty response does nothing except close the dialog, with no toast.
                    if (!TextUtils.isEmpty(resultStr)) {
                        JSONObject node = JsonUtils.parseJson(resultStr);
                        String status = JsonUtils.getJsonString(node, "status");
                        JSONObject dataNode = JsonUtils.getJsonObject(node, "data");
                        // Only status "1" counts as success; any other value shows the server's
                        // "msg" from "data", or the register_error string when that is empty.
                        if (status.equals("1")) {
                            String userId = JsonUtils.getJsonString(dataNode, "user_id");
                            String verifyToken = JsonUtils.getJsonString(dataNode, "verify_token");
                            String accessToken = JsonUtils.getJsonString(dataNode, "access_token");
                            String expireTime = JsonUtils.getJsonString(dataNode, "expire_time");
                            String realName = JsonUtils.getJsonString(dataNode, "real_name");
                            String linkMan = JsonUtils.getJsonString(dataNode, "link_man");
                            String userCoin = JsonUtils.getJsonString(dataNode, "user_coin");
                            // This local mobile, from the server, shadows the field. It goes to
                            // prefs and setMobile, while the account and the login below use the
                            // field, which holds the number passed in.
                            String mobile = JsonUtils.getJsonString(dataNode, "mobile");
                            String phone = JsonUtils.getJsonString(dataNode, "phone");
                            String userAvatar = JsonUtils.getJsonString(dataNode, "user_avatar");
                            String sex = JsonUtils.getJsonString(dataNode, "sex");
                            String role = JsonUtils.getJsonString(dataNode, "role");
                            String email = JsonUtils.getJsonString(dataNode, "email");
                            String whatsapp = JsonUtils.getJsonString(dataNode, "whatsapp");
                            String chatPw = JsonUtils.getJsonString(dataNode, "chat_pw");
                            String chatReg = JsonUtils.getJsonString(dataNode, "chat_reg");
                            String roleUsername = JsonUtils.getJsonString(dataNode, "role_username");
                            String agentNum = JsonUtils.getJsonString(dataNode, "agent_num");
                            String companyName = JsonUtils.getJsonString(dataNode, "company_name");
                            String companyNum = JsonUtils.getJsonString(dataNode, "company_num");
                            String companyAddress = JsonUtils.getJsonString(dataNode, "company_address");
                            // Company and contact details go to the "hk591new" prefs file,
                            // separate from the UserInfo2 object built next.
                            Prefs lpref = CacheManager.getPrefs("hk591new");
                            lpref.putString("agent_num", agentNum);
                            lpref.putString("company_name", companyName);
                            lpref.putString("company_num", companyNum);
                            lpref.putString("company_address", companyAddress);
                            lpref.putString("user_linkman", linkMan);
                            lpref.putString("user_mobile ", mobile);
                            UserInfo2 mUserBean = new UserInfo2();
                            mUserBean.setAccount(UserAddInfoLoginActivity.this.mobile);
                            mUserBean.setPassword(password);
                            mUserBean.setVerifyToken(verifyToken);
                            mUserBean.setUserId(userId);
                            mUserBean.setAccessToken(accessToken);
                            mUserBean.setExpireTime(expireTime);
                            mUserBean.setRealName(realName);
                            mUserBean.setLinkMan(linkMan);
                            mUserBean.setUserCoin(userCoin);
                            mUserBean.setMobile(mobile);
                            mUserBean.setPhone(phone);
                            mUserBean.setUserAvatar(userAvatar);
                            mUserBean.setSex(sex);
                            mUserBean.setUserAvatar(userAvatar);
                            mUserBean.setRole(role);
                            mUserBean.setEmail(email);
                            mUserBean.setWhatsapp(whatsapp);
                            mUserBean.setChatPw(chatPw);
                            mUserBean.setChatReg(chatReg);
                            mUserBean.setRoleUsername(roleUsername);
                            // The user object is installed application-wide before
                            // LoginManager.login is called with the entered mobile and password.
                            BaseApplication.getInstance().setUserInfo(mUserBean);
                            LoginManager.getInstance(context).login(UserAddInfoLoginActivity.this.mobile, password, null);
                            // When the server sets "is_jump_web" to "1", BrowserActivity opens
                            // web_url with web_title. This intent sets no "isHideToolBar" extra,
                            // unlike the agreement links.
                            if (JsonUtils.getJsonString(dataNode, "is_jump_web").equals("1")) {
                                String url = JsonUtils.getJsonString(dataNode, "web_url");
                                String title = JsonUtils.getJsonString(dataNode, "web_title");
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url);
                                bundle.putString("title", title);
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(context, BrowserActivity.class);
                                startActivity(intent);
                            }
                            // The screen finishes first, then "register_finish" is set to true in
                            // the "user_register" prefs, and a toast reports success.
                            finish();
                            CacheManager.getPrefs("user_register").putBoolean("register_finish", true);
                            ToastUtils.show("註冊成功，正在登入~~");
                        } else {
                            String errorStr = JsonUtils.getJsonString(dataNode, "msg");
                            ToastUtils.show(TextUtils.isEmpty(errorStr) ? context.getResources().getString(R.string.register_error) : errorStr);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where init never ran. cancel is called on any request
        // still in flight when the screen is destroyed.
        if (presenter != null) {
            presenter.cancel();
        }
    }
}

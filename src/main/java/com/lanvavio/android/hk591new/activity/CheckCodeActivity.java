/*
 * Verifies a phone number with an SMS code. The mobile number, a server check code and a check
 * type arrive as intent extras, and the number is shown on screen. The typed code is posted
 * together with the check code to the mobile-check endpoint. On status "1" it rebuilds the
 * application's user info from the response, stores agent and contact fields in the hk591new
 * prefs, calls auto-login and opens MainActivity. A resend button, locked by a 120-second
 * ResendCountdown, asks for a new SMS and replaces the stored check code with the one returned.
 */
package com.lanvavio.android.hk591new.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.filter.LoginManager;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.ui.UserLoginActivity;
import com.lanvavio.android.hk591new.ui.UserServiceActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.android.baselib.util.SpUtils;

import java.util.HashMap;

/**
 * 验证码校验
 */
public class CheckCodeActivity extends BaseAppCompatActivity {

    /**
     * Server-issued code sent back as "checkcode" when verifying. It is set from the extras and
     * replaced after every successful resend, so the verify request always uses the latest one.
     */
    private String checkCode;
    /**
     * Number shown in tv_mobile and sent as "mobile" in both the verify and resend requests.
     */
    private String mobile;
    /**
     * Raw check type string sent as "class" in both requests. It is compared only against
     * CheckType.bindDevice's value, to decide whether the bind note is shown.
     */
    private String checkType;

    /**
     * Created in setupViews and started at once, then restarted after each successful resend.
     */
    private ResendCountdown resendTimer;

    private Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_code);

        //
        // 获取参数
        //
        Intent intent = getIntent();
        // With no extras at all, the three fields stay null; a missing key yields "" instead. The
        // next button rejects both cases for the check code and mobile before any request is sent.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            checkCode = bundle.containsKey("checkcode") ? bundle.getString("checkcode") : "";
            mobile = bundle.containsKey("mobile") ? bundle.getString("mobile") : "";
            checkType = bundle.containsKey("checkType") ? bundle.getString("checkType") : "";
        }

        // setupViews reads mobile and checkType, so it must run after the extras are read.
        setupViews();

        //
        // setup toolbar
        //
        setupToolbar();
    }

    private void setupViews() {
        TextView textView = (TextView) findViewById(R.id.tv_mobile);
        textView.setText(mobile);

        TextView tvBindNote = (TextView) findViewById(R.id.tv_bind_note);
        // The null check comes first, so a missing check type simply hides the note.
        if (checkType != null && checkType.equals(CheckType.bindDevice.getValue())) {
            tvBindNote.setVisibility(View.VISIBLE);
        } else {
            tvBindNote.setVisibility(View.GONE);
        }

        final EditText etCode = (EditText) findViewById(R.id.et_code);

        //
        // 下一步
        //
        nextButton = (Button) findViewById(R.id.bt_next);

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: network, check code, mobile, then typed code. The
                // first failure shows its toast and stops without sending anything.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.sys_network_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkCode == null || checkCode.equals("")) {
                    Toast.makeText(context, R.string.user_code_tip_error_illegal_check_code,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mobile == null || mobile.equals("")) {
                    Toast.makeText(context, R.string.user_code_tip_error_illegal_mobile,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only an empty string is rejected; whitespace-only input is sent as typed.
                String verifyCode = etCode.getText().toString();
                if (verifyCode == null || verifyCode.equals("")) {
                    Toast.makeText(context, R.string.user_code_tip_error_empty_code,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Besides the number, type, server check code and typed code, the request carries
                // the current session's access token, the client version and the id from
                // DeviceIdUtils.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
                params.put("device", "android");
                params.put("version", AppInfo.getInstance().getVersion());
                // 相关参数赋值
                params.put("mobile", mobile);
                params.put("class", checkType);
                params.put("checkcode", checkCode);
                params.put("verifycode", verifyCode);
                params.put("appId", DeviceIdUtils.getSoleId(context));

                // The dialog is cancelable, so the user can dismiss it while the request is
                // pending. The callback still runs and dismisses it only if it is still showing.
                progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.sys_is_loading), true);
                progressDialog.setCancelable(true);
                HttpRequestManager.getInstance().post(ApiUrls.doCheckMobileUrl, params, new ResponseCallback() {
                    @Override
                    public void onResult(String jsonContent) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // An empty response ends silently with no toast, leaving the user on this
                        // screen to try again.
                        if (TextUtils.isEmpty(jsonContent)) {
                            return;
                        }

                        HashMap<String, Object> map = JsonParser.parse(jsonContent);
                        if (map == null || map.equals("null") || map.equals("")) {
                            Toast.makeText(context, "操作失敗", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Only status "1" and "0" are handled, and any other status value gives no
                        // feedback. A response without a status shows the generic failure toast.
                        if (map.containsKey("status")) {
                            String status = (String) map.get("status");

                            HashMap<String, Object> dataMap;
                            // A missing "data" object becomes an empty map, so the msg and field
                            // lookups below fall back to their defaults.
                            if (map.containsKey("data")) {
                                dataMap = (HashMap<String, Object>) map.get("data");
                            } else {
                                dataMap = new HashMap<String, Object>();
                            }

                            if (status.equals("1")) {
                                // On success, "0" is written to is_mobile_certify through SpUtils
                                // before anything else.
                                SpUtils.putValue(context, "is_mobile_certify", "0");
                                String msg;
                                if (dataMap.containsKey("msg")) {
                                    msg = (String) dataMap.get("msg");
                                } else {
                                    msg = "操作成功";
                                }
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                                UserInfo2 uInfo = BaseApplication.getInstance().getUserInfo();
                                String userName = uInfo.getUserName();
                                String passWord = uInfo.getPassWord();

                                // A fresh UserInfo2 replaces the old one. Only the user name and
                                // password are carried over; every other field comes from the
                                // response.
                                UserInfo2 userInfo = new UserInfo2();
                                userInfo.setUserName(userName);
                                userInfo.setPassWord(passWord);

                                String userId = "";
                                if (dataMap.containsKey("user_id")) {
                                    userId = (String) dataMap.get("user_id");
                                }
                                String accessToken = "";
                                if (dataMap.containsKey("access_token")) {
                                    accessToken = (String) dataMap.get("access_token");
                                }

                                // Missing fields default to "", except expire_time and user_coin,
                                // which default to "0". For example, a data map holding only
                                // user_id and access_token yields expireTime "0", userCoin "0" and
                                // empty names and contacts.
                                String expireTime = "0";
                                if (dataMap.containsKey("expire_time")) {
                                    expireTime = (String) dataMap.get("expire_time");
                                }
                                String realName = "";
                                if (dataMap.containsKey("real_name")) {
                                    realName = (String) dataMap.get("real_name");
                                }
                                String linkMan = "";
                                if (dataMap.containsKey("link_man")) {
                                    linkMan = (String) dataMap.get("link_man");
                                }
                                String userCoin = "0";
                                if (dataMap.containsKey("user_coin")) {
                                    userCoin = (String) dataMap.get("user_coin");
                                }
                                String userMobile = "";
                                if (dataMap.containsKey("mobile")) {
                                    userMobile = (String) dataMap.get("mobile");
                                }

                                String userTel = "";
                                if (dataMap.containsKey("phone")) {
                                    userTel = (String) dataMap.get("phone");
                                }

                                String userAvatar = "";
                                if (dataMap.containsKey("user_avatar")) {
                                    userAvatar = (String) dataMap.get("user_avatar");
                                }

                                String sex = "";
                                if (dataMap.containsKey("sex")) {
                                    sex = (String) dataMap.get("sex");
                                }

                                String role = "";
                                if (dataMap.containsKey("role")) {
                                    role = (String) dataMap.get("role");
                                }
                                String email = "";
                                if (dataMap.containsKey("email")) {
                                    email = (String) dataMap.get("email");
                                }
                                String whatsapp = "";
                                if (dataMap.containsKey("whatsapp")) {
                                    whatsapp = (String) dataMap.get("whatsapp");
                                }
                                String chatPw = "";
                                if (dataMap.containsKey("chat_pw")) {
                                    chatPw = (String) dataMap.get("chat_pw");
                                }
                                String chatReg = "";
                                if (dataMap.containsKey("chat_reg")) {
                                    chatReg = (String) dataMap.get("chat_reg");
                                }

                                // 經紀人信息
                                String agent_num = "";
                                if (dataMap.containsKey("agent_num")) {
                                    agent_num = (String) dataMap.get("agent_num");
                                }
                                String company_name = "";
                                if (dataMap.containsKey("company_name")) {
                                    company_name = (String) dataMap.get("company_name");
                                }
                                String company_num = "";
                                if (dataMap.containsKey("company_num")) {
                                    company_num = (String) dataMap.get("company_num");
                                }

                                String company_address = "";
                                if (dataMap.containsKey("company_address")) {
                                    company_address = (String) dataMap.get("company_address");
                                }
                                // Agent and company details, the link man and the mobile are
                                // written to the hk591new prefs file as well as into the user
                                // info. commit writes them before the screen closes.
                                SharedPrefs prefs = new SharedPrefs(context, "hk591new");
                                prefs.putString("agent_num", agent_num);
                                prefs.putString("company_name", company_name);
                                prefs.putString("company_num", company_num);
                                prefs.putString("company_address", company_address);

                                prefs.putString("user_linkman", linkMan);
                                prefs.putString("user_mobile ", userMobile);
                                prefs.commit();

                                userInfo.setUserId(userId);
                                userInfo.setAccessToken(accessToken);
                                userInfo.setExpireTime(expireTime);
                                userInfo.setRealName(realName);
                                userInfo.setLinkMan(linkMan);
                                userInfo.setUserCoin(userCoin);
                                userInfo.setUserMobile(userMobile);
                                userInfo.setUserTel(userTel);
                                userInfo.setUserAvatar(userAvatar);
                                userInfo.setSex(sex);
                                userInfo.setUserAvatar(userAvatar);
                                userInfo.setRole(role);
                                userInfo.setEmail(email);

                                userInfo.setWhatsapp(whatsapp);
                                userInfo.setUserChatPw(chatPw);
                                userInfo.setIsChatReg(chatReg);

                                // The application's user info is replaced before autoLogin is
                                // called and before MainActivity starts.
                                BaseApplication.getInstance().setUserInfo(userInfo);


                                // The auto-login result is ignored; opening MainActivity does not
                                // wait for it.
                                LoginManager.getInstance(context).autoLogin(new LoginManager.LoginCallback() {
                                    @Override
                                    public void onResult(String jsonStr) {

                                    }
                                });

                                // This screen finishes before MainActivity starts, so it is not
                                // left on the back stack behind the main screen.
                                CheckCodeActivity.this.finish();
                                Intent intent = new Intent();
                                intent.setClass(CheckCodeActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else if (status.equals("0")) {
                                String msg;
                                if (dataMap.containsKey("msg")) {
                                    msg = (String) dataMap.get("msg");
                                } else {
                                    msg = "操作失敗";
                                }
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "操作失敗", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        //
        // 無法接收短信
        //
        TextView tvNoSms = (TextView) findViewById(R.id.tv_no_sms);
        // Opens UserServiceActivity when no SMS arrives; this screen stays on the back stack
        // underneath it.
        tvNoSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(CheckCodeActivity.this, UserServiceActivity.class);
                startActivity(intent);
            }
        });

        //
        // 重新發送
        //
        final Button btReSend = (Button) findViewById(R.id.bt_re_send);

        final String strReSend = context.getResources().getString(R.string.user_code_text_re_sms);
        // Runs for 120 seconds with one-second ticks. Because it starts immediately, the resend
        // button is disabled as soon as the screen opens.
        resendTimer = new ResendCountdown(btReSend, strReSend, 120, 1);
        // onFinish inside ResendCountdown already restores the idle text; this listener sets the
        // same string resource again.
        resendTimer.setOnFinishListener(new OnCountdownFinishListener() {
            @Override
            public void onFinished() {
                btReSend.setText(R.string.user_code_text_re_sms);
            }
        });
        resendTimer.start();
        // 点击监听
        btReSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend request sends the same session fields plus resend=1, but neither the
                // check code nor the typed code.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
                params.put("device", "android");
                params.put("version", AppInfo.getInstance().getVersion());
                // 相关参数赋值
                params.put("mobile", mobile);
                params.put("class", checkType);
                params.put("resend", "1");

                progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.sys_is_loading), true);
                progressDialog.setCancelable(true);
                // The response is handled like verification: an empty body is ignored, missing
                // data becomes an empty map, and status "1" or "0" shows msg or a default text.
                HttpRequestManager.getInstance().post(ApiUrls.sendSmsCheckMobileUrl, params, new ResponseCallback() {
                    @Override
                    public void onResult(String jsonContent) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (TextUtils.isEmpty(jsonContent)) {
                            return;
                        }

                        HashMap<String, Object> map = JsonParser.parse(jsonContent);
                        if (map == null || map.equals("null") || map.equals("")) {
                            Toast.makeText(context, "發送失敗", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (map.containsKey("status")) {
                            String status = (String) map.get("status");

                            HashMap<String, Object> dataMap;
                            if (map.containsKey("data")) {
                                dataMap = (HashMap<String, Object>) map.get("data");
                            } else {
                                dataMap = new HashMap<String, Object>();
                            }

                            if (status.equals("1")) {
                                String msg;
                                if (dataMap.containsKey("msg")) {
                                    msg = (String) dataMap.get("msg");
                                } else {
                                    msg = "發送成功";
                                }
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                                String cCode = "";
                                if (dataMap.containsKey("checkcode")) {
                                    cCode = (String) dataMap.get("checkcode");
                                }

                                // The returned checkcode replaces the stored one and the countdown
                                // restarts. If the response lacks checkcode, the field becomes ""
                                // and the next verify attempt stops at the illegal check code
                                // toast.
                                checkCode = cCode;

                                // 重新發送按钮计时器
                                resendTimer.start();
                            } else if (status.equals("0")) {
                                String msg;
                                if (dataMap.containsKey("msg")) {
                                    msg = (String) dataMap.get("msg");
                                } else {
                                    msg = "發送失敗";
                                }
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "發送失敗", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Both the toolbar arrow and the back key open UserLoginActivity and finish this screen,
     * rather than returning to whatever opened it.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
        // Centres the custom title inside the toolbar; the default title is hidden above so only
        // this one shows.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mTitle.setLayoutParams(layoutParams);
        mTitle.setText("驗證");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CheckCodeActivity.this, UserLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 重發計時器
     */
    public class ResendCountdown {
        /**
         * Disabled while counting down, and shows the remaining seconds on each tick.
         */
        private Button button;
        /**
         * Built once in the constructor and reused by every start() call.
         */
        private CountDownTimer timer;
        private OnCountdownFinishListener finishListener;

        public ResendCountdown(Button button, final String idleText, int total, int iv) {
            this.button = button;
            // The tick interval is iv seconds minus 10 ms. With total 120 and iv 1, the timer runs
            // 120000 ms with a tick about every 990 ms.
            this.timer = new CountDownTimer(total * 1000, iv * 1000 - 10) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Adding 15 ms before the integer division keeps a slightly early tick on the
                    // expected whole second. For example, 119990 remaining becomes 120005 and
                    // shows 120, where 119990 / 1000 alone would show 119.
                    millisUntilFinished += 15;
                    // Whole seconds are passed as a string argument into the
                    // user_code_text_time_sms format.
                    String temp = String.format(context.getResources().getString(R.string.user_code_text_time_sms), "" + (millisUntilFinished / 1000));
                    button.setText(temp);
                }

                @Override
                public void onFinish() {
                    // Re-enables the button and restores idleText before notifying the listener.
                    button.setEnabled(true);
                    button.setText(idleText);

                    if (finishListener != null) {
                        finishListener.onFinished();
                    }
                }
            };
        }

        public void start() {
            // The button is disabled before the timer starts, so resend cannot be clicked again
            // until onFinish runs.
            button.setEnabled(false);
            timer.start();
        }

        /**
         * Only one listener is kept; a later call replaces it, and null turns the callback off.
         */
        public void setOnFinishListener(OnCountdownFinishListener listener) {
            this.finishListener = listener;
        }

    }

    /**
     * 倒计时结束监听
     */
    public interface OnCountdownFinishListener {
        /**
         * Called from ResendCountdown's onFinish after the button is re-enabled.
         */
        public void onFinished();
    }

    /**
     * The values "reg" and "bind" are the strings callers pass as checkType; only bindDevice is
     * compared in this class.
     */
    public enum CheckType {
        mobileCheck("reg"),
        bindDevice("bind");

        private String value;

        private CheckType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 事件處理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event is consumed here, both down and up, so the default back handling
        // never runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the first down event navigates. Repeats from a held key and the up event are
            // swallowed without acting.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                Intent intent = new Intent();
                intent.setClass(this, UserLoginActivity.class);
                startActivity(intent);
                finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}

/*
 * Gives the account tests their way to drive and read the stub server under stubs/server. read
 * fetches a path from the fixed test host and parses the reply as JSON, and every other helper
 * builds on it or on the app's screens. register and signIn call the server directly, while
 * sendSms and logIn go through real screens built by Robolectric, so the app's own session
 * handling runs. Tests call newMobile before register so each run gets an unused account, then
 * logIn or signIn to fill BaseApplication's user info, which later screens share.
 */
package com.lanvavio.android.hk591new.account;

import static com.lanvavio.android.hk591new.Waiting.waitFor;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.ui.UserLoginActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What the account tests read from the server stand-in (stubs/server). */
final class StubServer {
    private StubServer() {
    }

    /**
     * Taps the screen's send button and returns the SMS code the stand-in sent to mobile, once the
     * screen shows that it was sent: the button counts down, disabled. (Its toast may not show:
     * the app drops a toast that follows another within a second.)
     */
    static String sendSms(Activity screen, int sendButton, String mobile) {
        TextView button = screen.findViewById(sendButton);
        String before = button.getText().toString();
        button.performClick();
        // Waiting for the button to be both disabled and relabelled shows the countdown has
        // started, so the code is read only after the screen shows the send took effect.
        waitFor(() -> !button.isEnabled() && !before.contentEquals(button.getText()));
        // optString does not throw when the field is absent, so a missing code shows up as a later
        // assertion failure instead of an exception here.
        return read("/stub/sms?mobile=" + mobile).optString("code");
    }

    static String captcha(String appId) {
        return read("/stub/captcha?app_id=" + appId).optString("code");
    }

    /** A mobile number no account holds yet. */
    static String newMobile() {
        // Puts 6 before seven digits taken from the microsecond clock modulo 10,000,000. For
        // example, nanoTime 123,456,789,000 gives 123,456,789 µs, modulo 10^7 gives 3,456,789, and
        // the result is 63456789. %07d pads small values, so 42 becomes 60000042. Two calls in the
        // same microsecond give the same number.
        return "6" + String.format("%07d", (System.nanoTime() / 1000) % 10_000_000);
    }

    /** Registers mobile with the password through the stand-in's SMS code registration; gives the mobile. */
    static String register(String mobile, String password) {
        // The send-code call must come first so the server holds an SMS code for this mobile; its
        // reply is ignored.
        read("/Api/User/sendLoginCode?mobile=" + mobile);
        String code = read("/stub/sms?mobile=" + mobile).optString("code");
        // The values go into the query unencoded, so mobile and password must be characters that
        // are already valid in a URL.
        read("/Api/User/registerInfo?agree=1&user_role=1&mobile=" + mobile + "&user_pwd=" + password + "&verifycode=" + code);
        return mobile;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Logs in on the password login screen, as a user does, so that the app keeps the session and
     * the cookie its answer sets; returns the session's access token.
     */
    static String logIn(String mobile, String password) {
        // setup runs create, start and resume, so the login screen's views exist before the fields
        // are filled.
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(a, R.id.et_user_name, mobile);
        type(a, R.id.et_pass_word, password);
        a.findViewById(R.id.btn_user_login).performClick();
        // The screen finishing marks the login reply as handled; only then is the token read from
        // the user info the app stored.
        waitFor(a::isFinishing);
        return BaseApplication.getInstance().getUserInfo().getAccessToken();
    }

    /** Signs in through the stand-in's doLogin and stores the session as the app does. */
    static void signIn(String user, String password) {
        // optJSONObject gives null when the reply has no data object, and the setters below would
        // then throw NullPointerException, so signIn needs a successful login.
        JSONObject data = read("/Api/User/doLogin?user_username=" + user + "&user_pwd=" + password).optJSONObject("data");
        UserInfo2 info = new UserInfo2();
        info.setUserName(user);
        info.setPassWord(password);
        info.setUserId(data.optString("user_id"));
        info.setAccessToken(data.optString("access_token"));
        info.setUserMobile(data.optString("mobile"));
        info.setRole(data.optString("role"));
        // No screen is involved: only the app-wide user info is replaced, and later screens read
        // the session from it.
        BaseApplication.getInstance().setUserInfo(info);
    }

    static JSONObject read(String path) {
        // Any failure, such as a refused connection or a body that is not JSON, is rethrown as an
        // AssertionError that names the start script.
        try (InputStream in = new URL("http://www.property-portal.example" + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError("server stand-in not running (stubs/server/run.sh start)", e);
        }
    }
}

/*
 * Keeps the process-wide singleton, the signed-in user and the analytics tracker. onCreate sets
 * the singleton, loads the user from the file written by setUserInfo, then starts chat. The user
 * is changed through setUserInfo, which updates memory and rewrites the file, and through
 * clearUserInfo, which resets memory and deletes the file. The server logout clears the user only
 * after a success status.
 */
package com.lanvavio.android.hk591new.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.rong.RongCloudManager;
import com.lanvavio.android.hk591new.util.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * The app's application class (named in the manifest): holds the signed-in user, which is kept
 * across starts in a serialized file in the app's files directory, and registers and connects chat
 * (RongCloudManager.init) on creation. The user is read through
 * getUserInfo() only: getUser() and getUserId() are ContextWrapper's own (UserHandle, int).
 */
public class BaseApplication extends com.lanvavio.android.baselib.base.BaseApplication {

    /**
     * File name inside getFilesDir() that holds the serialized user.
     */
    private static final String USER_FILE = "user_info";

    /**
     * Set at the start of onCreate, so it stays null until the application is created.
     */
    private static BaseApplication instance;

    private UserInfo2 userInfo;

    private Tracker tracker;

    /** Values the screens share while the app runs (such as the open posting steps), not kept. */
    public final HashMap<String, Object> sessionValues = new HashMap<String, Object>();

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Needs onCreate to have run; before that instance is null.
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static Context o() {
        return getAppContext();
    }

    /**
     * The language code the server takes ("cn", "hk" or "en") for the device's locale; used
     * until the user picks one on the language screen.
     */
    public static String getLanguage() {
        // en_US gives "en", zh_CN "cn", and zh_TW or any other locale "hk".
        Locale locale = Locale.getDefault();
        if ("en".equals(locale.getLanguage())) {
            return "en";
        }
        if ("zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry())) {
            return "cn";
        }
        return "hk";
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so code run by the base class can already reach getInstance.
        instance = this;
        super.onCreate();
        // Loaded before chat starts, so RongCloudManager.init sees the saved user.
        userInfo = readUserInfo();
        RongCloudManager.init(this);
    }

    /**
     * The app's Google Analytics tracker, made on first use from res/xml/global_tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    /**
     * Never null: a signed-out user is an empty UserInfo2, whose getters give "" or "-1".
     */
    public UserInfo2 getUserInfo() {
        // Kept null only when null was passed in and writing failed; it is replaced here.
        if (userInfo == null) {
            userInfo = new UserInfo2();
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo2 userInfo) {
        this.userInfo = userInfo;
        // Memory first, then the file; a null user ends in clearUserInfo, which puts an empty user
        // back in memory.
        writeUserInfo(userInfo);
    }

    public void saveUserInfo(UserInfo2 userInfo) {
        setUserInfo(userInfo);
    }

    public void clearUserInfo() {
        userInfo = new UserInfo2();
        // The file is deleted, so the next start also begins signed out.
        new File(getFilesDir(), USER_FILE).delete();
    }

    public void logout() {
        clearUserInfo();
    }

    /**
     * Signs the user out on the server; a successful answer clears the local user. The callback
     * gets the server's answer ("" when the request failed).
     */
    public void logout(ResponseCallback callback) {
        // The token goes into the query as it is.
        String url = ApiUrls.logoutUrl + "&access_token=" + getUserInfo().getAccessToken();
        HttpRequestManager.getInstance().get(url, result -> {
            // Only status "1" clears the local user; any other answer or a failed request keeps
            // the user signed in.
            if ("1".equals(JsonUtils.getString(JsonUtils.toJsonObject(result), "status"))) {
                clearUserInfo();
            }
            // Called whatever the answer, so callback must not be null.
            callback.onResult(result);
        });
    }

    public boolean isLoggedIn() {
        // Signed in means the stored access token is not empty.
        return !TextUtils.isEmpty(getUserInfo().getAccessToken());
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    /**
     * Starts the launcher screen in a new task, as after a fresh start.
     */
    public void restartApp() {
        // The launch intent can be null, and then nothing starts.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            // NEW_TASK lets it start from the application context; CLEAR_TASK removes the screens
            // already open.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    private UserInfo2 readUserInfo() {
        File file = new File(getFilesDir(), USER_FILE);
        // No file, as on a first start or after clearUserInfo, means an empty user.
        if (!file.exists()) {
            return new UserInfo2();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (UserInfo2) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return new UserInfo2();
        }
    }

    private void writeUserInfo(UserInfo2 info) {
        if (info == null) {
            clearUserInfo();
            return;
        }
        // Each write replaces the whole file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getFilesDir(), USER_FILE)))) {
            out.writeObject(info);
        } catch (Exception e) {
            // If writing fails the user in memory is new but the file holds the last one written,
            // which is what the next start loads.
            e.printStackTrace();
        }
    }
}

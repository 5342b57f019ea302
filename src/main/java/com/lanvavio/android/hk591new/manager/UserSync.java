/*
 * Fetches the account profile on a pool thread. Back on the main thread, it may rewrite the stored
 * user name and then hands control to LoginManager.autoLogin, whose result goes to the caller's
 * callback. The name is stored before autoLogin is called, so the re-login already runs with the
 * new mobile.
 */
package com.lanvavio.android.hk591new.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.filter.LoginManager;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;

/**
 * Refreshes the stored user after an account change by logging in again with the stored account
 * (LoginManager.autoLogin), which rewrites the session from the server's answer. A session signed
 * in by its mobile (an SMS account's user name is its mobile) first takes the mobile that the
 * account's profile holds now, so that it signs in again by the new number.
 */
public class UserSync {
    /**
     * Receives the result string that autoLogin hands back. A null callback is allowed and is
     * skipped.
     */
    public interface Callback {
        void onComplete(String result);
    }

    /**
     * Built by the first getInstance call and then kept for the whole process; later calls ignore
     * the context they pass.
     */
    private static UserSync instance;
    private final Context context;

    private UserSync(Context context) {
        // The singleton keeps the application context, not the one passed in, so it never holds on
        // to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads arriving first at the same moment cannot build two
     * instances.
     */
    public static synchronized UserSync getInstance(Context context) {
        if (instance == null) {
            instance = new UserSync(context);
        }
        return instance;
    }

    public void sync(final Callback callback) {
        // Each sync starts a new task on the thread pool executor, so several syncs can run at
        // once instead of waiting behind other AsyncTasks on the serial executor.
        new ProfileTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class ProfileTask extends AsyncTask<Void, Void, String> {
        private final Callback callback;

        ProfileTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The token is appended with '&', so accountManageUrl must already end in a query
            // string.
            String url = ApiUrls.accountManageUrl + "&access_token="
                    + BaseApplication.getInstance().getUserInfo().getAccessToken();
            String json = SignatureUtils.sign(url);
            return JsonUtils.getString(JsonUtils.getJsonObject(JsonUtils.toJsonObject(json), "data"), "mobile");
        }

        @Override
        protected void onPostExecute(String mobile) {
            UserInfo2 user = BaseApplication.getInstance().getUserInfo();
            // Only a session whose user name equals its stored mobile is renamed, and an empty
            // profile mobile changes nothing. For example, with name "91234567", stored mobile
            // "91234567" and profile mobile "98765432", the name becomes "98765432".
            if (!TextUtils.isEmpty(mobile) && user.getUserName().equals(user.getMobile())) {
                user.setUserName(mobile);
                // Stored back before autoLogin so the login that follows uses the new name.
                BaseApplication.getInstance().setUserInfo(user);
            }
            // autoLogin runs whether or not the name changed.
            LoginManager.getInstance(context).autoLogin(result -> {
                if (callback != null) {
                    callback.onComplete(result);
                }
            });
        }
    }
}

/*
 * Sets up the Rong IM SDK and keeps the app connected to it. init registers the user-info
 * provider, the receive listener, both custom message types and their item providers, swaps in the
 * app's extension module, and then calls connect. connect uses the token cached under rc_token.
 * When none is cached, it runs a background TokenTask that asks for a token with the stored user
 * id and the device id, caches it and connects. A rejected token starts another TokenTask. After a
 * connection succeeds, the Rong user id and default profile values go into the same cache.
 */
package com.lanvavio.android.hk591new.rong;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

import org.json.JSONObject;

public class RongCloudManager {

    private static RongCloudManager instance = null;
    private CacheStore cacheStore = null;
    private SharedPrefs preferences = null;

    public static void init(Context context) {
        try {
            // Below API level 15 all setup, the connection included, is skipped; any exception
            // during setup is printed and init returns normally.
            if (Build.VERSION.SDK_INT >= 15) {
                RongIM.init(context);
                RongIM.setUserInfoProvider(new SealUserInfoProvider(), true);
                RongIM.getInstance().setOnReceiveMessageListener(new SealOnReceiveMessageListener());
                RongIM.registerMessageType(RongCloudMessage.class);
                RongIM.registerMessageType(ContactsMessage.class);
                RongIM.registerMessageTemplate(new RongCloudMessageProvider());
                RongIM.registerMessageTemplate(new ContactsMessageProvider());
                replaceExtensionModule();
                RongCloudManager.getInstance().connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 用自定义扩展模块替换默认扩展模块
    private static void replaceExtensionModule() {
        // Only the first DefaultExtensionModule found is replaced; if the list is null or holds
        // none, SealExtensionModule is not registered.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new SealExtensionModule());
            }
        }
    }

    /**
     * Both stores use the application context; cacheStore holds the chat token and profile values,
     * and preferences supplies user_id.
     */
    private RongCloudManager() {
        cacheStore = new CacheStore("hk_591_chat", BaseApplication.getInstance());
        preferences = new SharedPrefs(BaseApplication.getInstance(), "hk591new");
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static RongCloudManager getInstance() {
        if (instance == null) {
            instance = new RongCloudManager();
        }
        return instance;
    }

    public void connect() {
        if (cacheStore != null) {
            String token = cacheStore.getString("rc_token");
            // "-1" is sent as the user id when preferences are missing or hold no user_id.
            String userId = "-1";
            if (preferences != null) {
                userId = preferences.getString("user_id", "-1");
            }
            if (TextUtils.isEmpty(token)) {
                // executeOnExecutor with the thread pool exists only from API 11; older devices
                // fall back to execute().
                if (Build.VERSION.SDK_INT >= 11) {
                    new TokenTask("0", userId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new TokenTask("0", userId).execute();
                }
            } else {
                connectWithToken(token, userId);
            }
        }
    }

    /**
     * Unlike connect, this always requests a new token, even when one is cached; the cached token
     * is replaced only once a response yields a new one.
     */
    public void requestToken() {
        String userId = "-1";
        if (preferences != null) {
            userId = preferences.getString("user_id", "-1");
        }
        if (Build.VERSION.SDK_INT >= 11) {
            new TokenTask("0", userId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new TokenTask("0", userId).execute();
        }
    }

    private class TokenTask extends AsyncTask<String, Integer, String> {

        /**
         * past is passed to the token request unchanged: "0" for normal requests and "1" after the
         * SDK rejects a token.
         */
        String past;
        String userId;

        public TokenTask(String past, String userId) {
            this.past = past;
            this.userId = userId;
        }

        @Override
        protected String doInBackground(String... strings) {
            return fetchToken(strings);
        }

        @Override
        protected void onPostExecute(String token) {
            handleTokenResponse(token);
        }

        protected String fetchToken(String... strings) {
            String token = "";
            String imei = DeviceIdUtils.getSoleId(BaseApplication.getInstance());
            // The request carries the user id, the device id from DeviceIdUtils and past as query
            // parameters; handleTokenResponse treats the string that SignatureUtils.sign returns
            // as the server's JSON response.
            String source = "https://www.rental-site.example/api/rongCloud/getToken?user_id=" + userId + "&appImei=" + imei + "&past=" + past;
            token = SignatureUtils.sign(source);
            return token;
        }

        protected void handleTokenResponse(String token) {
            try {
                // The response must have status "1" and a data field that is itself JSON
                // containing token. Any other status, an empty token or a parse error leaves the
                // cache unchanged and makes no connection, because exceptions are swallowed.
                if (!TextUtils.isEmpty(token)){
                    JSONObject json = JsonUtils.toJsonObject(token);
                    String status = JsonUtils.getString(json, "status");
                    if (status.equals("1")) {
                        String data = JsonUtils.getString(json, "data");
                        JSONObject jsonData = JsonUtils.toJsonObject(data);
                        token = JsonUtils.getString(jsonData, "token");
                        if (!TextUtils.isEmpty(token)) {
                            if (cacheStore != null) {
                                // The token is cached before connecting so the next connect() call
                                // reuses it instead of fetching again.
                                cacheStore.setString("rc_token", token);
                            }
                            connectWithToken(token, userId);
                        }
                    }
                }
            } catch (Exception e) {

            }

        }
    }

    private void connectWithToken(String token, final String userIdArg) {
        try {
            if (Build.VERSION.SDK_INT >= 15) {
                // Exceptions thrown while starting the connection are swallowed; the callback
                // below handles success and token rejection.
                RongIM.connect(token, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onSuccess(String t) {
                        // t is the Rong user id reported for this connection and is cached as
                        // rc_userId when not empty.
                        String userId = t;
                        saveUserInfo(userId);
                    }

                    private void saveUserInfo(String userId) {
                        if (cacheStore != null) {
                            if (!TextUtils.isEmpty(userId)) {
                                cacheStore.setString("rc_userId", userId);
                            }
                            String userName = cacheStore.getString("rc_userName");
                            String userPortrait = cacheStore.getString("rc_userPortrait");
                            // Defaults are written only when both name and portrait are empty, so
                            // values already stored are kept; user types "2", "3" and "4" get a
                            // different default portrait from everyone else.
                            if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userPortrait)) {
                                cacheStore.setString("rc_userName", "");
                                String userType ="";
                                if (BaseApplication.getInstance().getUserInfo()!=null) {
                                    userType = BaseApplication.getInstance().getUserInfo().getUserType();
                                }
                                String rc_userPortrait = "http://statics.rental-site.example/user/images/default_user_portrait.png";
                                if (!TextUtils.isEmpty(userType)) {
                                    if (userType.equals("2") || userType.equals("3") || userType.equals("4")) {
                                        rc_userPortrait = "http://statics.rental-site.example/user/images/default_mine_portrait.png";
                                    }
                                }
                                cacheStore.setString("rc_userPortrait", rc_userPortrait);
                            }
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }

                    @Override
                    public void onTokenIncorrect() {
                        // A rejected token starts a new request with past "1" for the same user
                        // id; the new token overwrites rc_token when it arrives.
                        if (Build.VERSION.SDK_INT >= 11) {
                            new TokenTask("1", userIdArg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new TokenTask("1", userIdArg).execute();
                        }
                    }
                });
            }
        }catch (Exception e){

        }
    }




}

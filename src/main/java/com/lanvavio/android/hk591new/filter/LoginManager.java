/*
 * Handles member login and favourite syncing. A login request is built from device details and
 * credentials, sent off the main thread by an AsyncTask, and a successful reply is stored as a
 * UserInfo2 plus extra shared preferences before the raw JSON goes to the caller's callback.
 * Auto-login sends the saved username and password through the same path. Favourite sync sends
 * locally added and deleted favourites from HouseRecordDao, with per-type counts and the stored
 * access token, and can apply the server's add and delete lists back to the cache under a shared
 * lock. One shared instance holds the Context and DAO that all of these use.
 */
package com.lanvavio.android.hk591new.filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.EncodeUtils;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.baselib.util.XmlConfigParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.cache.HouseRecordDao;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.ui.BrowserActivity;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/*
    提供登入、自動登入及收藏同步功能
    創建和更新帳號的行為會由此類包辦。
*/
public class LoginManager {

    /**
     * Reads the two link ranges from the raw config XML, each stored as "start,end", and puts a
     * clickable span and a blue colour span over each range of the privacy string. For example
     * "3,7" covers characters 3 to 6, because setSpan treats the end index as exclusive. Each
     * value must hold a comma and two integers that fit inside R.string.privacy, or split,
     * parseInt or setSpan throws. The same two span objects are reused on every call.
     */
    public SpannableString createPrivacySpan() {
        // set click ablble span of service and privacy
        HashMap<String, Object> hashMap = XmlConfigParser.parse(context.getResources().openRawResource(R.raw.config));
        String service = XmlConfigParser.getValue(hashMap, "click_text", "service");
        String privacy = XmlConfigParser.getValue(hashMap, "click_text", "privacy");

        // Index 0 is the start and index 1 the end; any text after a second comma is ignored.
        String[] temp = service.split(",");
        String[] temp2 = privacy.split(",");
        int start = Integer.parseInt(temp[0]);
        int end = Integer.parseInt(temp[1]);
        int start2= Integer.parseInt(temp2[0]);
        int end2 = Integer.parseInt(temp2[1]);

        String text = context.getResources().getString(R.string.privacy);
        SpannableString spannableString = new SpannableString(text);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing when text is inserted at their
        // edges; clicks only reach a ClickableSpan if the TextView showing it has a movement
        // method such as LinkMovementMethod.
        spannableString.setSpan(serviceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacySpan, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int textColor = Color.BLUE;
        // The colour spans cover the same ranges as the clickable spans, so the blue text marks
        // exactly what responds to taps.
        spannableString.setSpan(new ForegroundColorSpan(textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(textColor), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    // ClickableSpan  隱私權政策 span
    ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.setClass(context, BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", "file:///android_asset/html/privacy.html");
            bundle.putString("title", context.getResources().getString(R.string.privacy_header_title));
            bundle.putString("isHideToolBar", "1");
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    };

    // ClickableSpan 服務條款 span
    ClickableSpan serviceSpan = new ClickableSpan() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            intent.setClass(context, BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", "file:///android_asset/html/service.html");
            bundle.putString("title", context.getResources().getString(R.string.service_header_title));
            bundle.putString("isHideToolBar", "1");
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    };

    /**
     * Receives the raw response string, or an empty string when no request was sent or the
     * response was empty; callers parse the JSON themselves.
     */
    public interface LoginCallback {
        void onResult(String url);
    }

    /**
     * Favourite store shared by both the sync upload step and the step that applies the server
     * reply.
     */
    private HouseRecordDao cache;
    private Context context;

    /**
     * Single shared instance; it keeps the Context from the first getInstance call for as long as
     * it lives.
     */
    private static LoginManager instance;
    /**
     * Zero-length array used only as the monitor that serializes cache writes across FavSyncTask
     * runs, including runs started from different instances of the task.
     */
    private static final byte[] lock = new byte[0];

    /**
     * Creates the instance on the first call; later calls return it and ignore the context they
     * pass.
     */
    public static LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
        }
        return instance;
    }

    private LoginManager(Context context) {
        this.context = context;
        this.cache = HouseRecordDao.getInstance(this.context);
    }

    // 建立並執行登入作業
    public void login(String userName, String passWord, LoginCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device", "android");
        params.put("sdk", Build.VERSION.SDK);
        params.put("login_type", "android");
        params.put("version", "" + AppInfo.getInstance().getVersion());
        params.put("appId", "" + DeviceIdUtils.getSoleId(BaseApplication.getInstance()));
        params.put("userAgent", "" + EncodeUtils.encode(String.valueOf(AppInfo.getInstance().getUserAgent().replace("/", "@")).getBytes()));
        params.put("user_username", "" + userName);
        params.put("user_pwd", "" + passWord);
        postLogin(params, callback);
    }

    /**
     * Reads the saved credentials from the application's current UserInfo2 and sends the same
     * fields as login only when both are non-empty. Otherwise it reports "" to the callback at
     * once, on the calling thread, with no network call.
     */
    public void autoLogin(LoginCallback callback) {
        UserInfo2 info = BaseApplication.getInstance().getUserInfo();
        String userName = info.getUserName();
        String passWord = info.getPassWord();
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("device", "android");
            params.put("sdk", Build.VERSION.SDK);
            params.put("login_type", "android");
            params.put("version", "" + AppInfo.getInstance().getVersion());
            params.put("appId", "" + DeviceIdUtils.getSoleId(BaseApplication.getInstance()));
            params.put("userAgent", "" + EncodeUtils.encode(String.valueOf(AppInfo.getInstance().getUserAgent().replace("/", "@")).getBytes()));
            params.put("user_username", "" + userName);
            params.put("user_pwd", "" + passWord);
            postLogin(params, callback);
        } else {
            if (callback != null) {
                callback.onResult("");  // empty result
            }
        }
    }

    // 送出
    private void postLogin(HashMap<String, String> params, LoginCallback callback) {
        // executeOnExecutor exists from API 11; using the thread pool there lets login run
        // alongside other AsyncTasks instead of waiting on the serial executor, while older
        // devices fall back to execute().
        if (Build.VERSION.SDK_INT >= 11) {
            new LoginTask(params, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoginTask(params, callback).execute();
        }
    }

    // 取得登入結果、確認結果部分
    private class LoginTask extends AsyncTask<HashMap<String, String>, Void, String> {
        private HashMap<String, String> params;
        private LoginCallback callback;

        /**
         * Set when the task is built, so the first timing below measures how long it waited before
         * its background work began.
         */
        private long startTime;

        public LoginTask(HashMap<String, String> params, LoginCallback callback) {
            this.startTime = System.currentTimeMillis();
            this.params = params;
            this.callback = callback;
        }

        // 網路在 Background 上執行
        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            // Two timings are reported: the queue delay since construction, then the duration of
            // the signed request call alone.
            long time = System.currentTimeMillis();
            AnalyticsTracker.trackTiming("會員登錄頁", "客戶端異步執行耗時", time - startTime);

            // The string returned by SignatureUtils.signWithParams for the login URL is treated as
            // the response body and passed on to onPostExecute.
            String result = SignatureUtils.signWithParams(ApiUrls.loginUrl, this.params);

            AnalyticsTracker.trackTiming("會員登錄頁", "接口數據加載耗時", System.currentTimeMillis() - time);
            return result;
        }

        // 找到登入的重要資料
        @Override
        protected void onPostExecute(String jsonString) {
            // An empty response is passed to the callback unchanged, and stored user info is left
            // as it is.
            if (TextUtils.isEmpty(jsonString)) {
                // empty result
                if (callback != null) {
                    callback.onResult(jsonString);
                }
                return;
            }
            // 解析取出狀態為登入成功，處理 UserInfo 登入
            JSONObject json = JsonUtils.toJsonObject(jsonString);
            String status = JsonUtils.getString(json, "status");
            // Only status "1" counts as success. In that branch, mobileCertify "1" leaves stored
            // user info untouched, needbind "1" clears it, and any other case saves a new
            // UserInfo2. Any other status clears the stored login. Every non-empty response still
            // ends at the callback below.
            if (status.equals("1")) {
                JSONObject data = JsonUtils.getJsonObject(json, "data");

                String mobileCertify = JsonUtils.getString(data, "mobileCertify");
                String needBind = JsonUtils.getString(data, "needbind");
                // 判斷是否還需要 Bind
                if (!mobileCertify.equals("1")) {
                    if (needBind.equals("1")) {  // 是否 需要 mobile 驗證
                        BaseApplication.getInstance().clearUserInfo();  // clear data
                    } else {
                        // 真正處理登入程序
                        UserInfo2 userInfo = new UserInfo2();

                        // 登入成功，將這次登入的帳號密碼跟偏好綁定起來
                        String userName = params.containsKey("user_username") ? params.get("user_username") : "";
                        String passWord = params.containsKey("user_pwd") ? params.get("user_pwd") : "";
                        userInfo.setUserName(userName);
                        userInfo.setPassWord(passWord);

                        String user_id = JsonUtils.getString(data, "user_id");
                        String access_token = JsonUtils.getString(data, "access_token");
                        String expire_time = JsonUtils.getString(data, "expire_time");
                        String real_name = JsonUtils.getString(data, "real_name");
                        String link_man = JsonUtils.getString(data, "link_man");
                        String user_coin = JsonUtils.getString(data, "user_coin");
                        String mobile = JsonUtils.getString(data, "mobile");//user_mobile
                        String phone = JsonUtils.getString(data, "phone");  // user_tel
                        String user_avatar = JsonUtils.getString(data, "user_avatar");
                        String sex = JsonUtils.getString(data, "sex");
                        String role = JsonUtils.getString(data, "role");
                        String emali = JsonUtils.getString(data, "email");
                        String whatsapp = JsonUtils.getString(data, "whatsapp");
                        String chat_pw = JsonUtils.getString(data, "chat_pw");
                        String chat_reg = JsonUtils.getString(data, "chat_reg");
                        String jpush_tag = JsonUtils.getString(data,"jpush_tag");//jpush_tag
                        String is_agentInfo = JsonUtils.getString(data,"is_agentInfo");//is_agentInfo
                        String role_username = JsonUtils.getString(data,"role_username");
                        String agent_num = JsonUtils.getString(data,"agent_num");//經紀人編號
                        String company_name = JsonUtils.getString(data,"company_name");//公司名稱
                        String company_num = JsonUtils.getString(data,"company_num");
                        String company_address = JsonUtils.getString(data,"company_address");//公司地址

                        // Agent, company and contact fields go into the "hk591new" preferences
                        // rather than UserInfo2; commit writes them before the new user info is
                        // published.
                        SharedPrefs sharedPrefs = new SharedPrefs(context, "hk591new");
                        sharedPrefs.putString("agent_num", agent_num);
                        sharedPrefs.putString("company_name", company_name);
                        sharedPrefs.putString("company_num", company_num);
                        sharedPrefs.putString("company_address", company_address);
                        sharedPrefs.putString("user_linkman", link_man);
                        sharedPrefs.putString("user_mobile ", mobile);

                        // salePush is a nested object inside data, and its isQual and link values
                        // are stored under their own keys.
                        JSONObject salePushObj = JsonUtils.getJsonObject(data, "salePush");
                        String isQual = JsonUtils.getString(salePushObj, "isQual");
                        String link = JsonUtils.getString(salePushObj, "link");
                        sharedPrefs.putString("is_qual", isQual);
                        sharedPrefs.putString("link", link);
                        sharedPrefs.putString("ml_staff", JsonUtils.getString(data, "ml_staff"));
                        sharedPrefs.commit();


                        userInfo.setUserId(user_id);
                        userInfo.setAccessToken(access_token);
                        userInfo.setExpireTime(expire_time);
                        // expire_time is compared with the current Unix time in seconds; an
                        // earlier value is replaced with now plus the fixed offset. A value that
                        // does not parse keeps the server string, because the exception is
                        // swallowed.
                        try {
                            if (!TextUtils.isEmpty(expire_time)) {
                                long expire = Long.parseLong(expire_time);
                                long now = System.currentTimeMillis() / 1000;
                                if (expire < now) {
                                    userInfo.setExpireTime(String.valueOf(now + 7200000));// 已過期時改寫過期時間
                                }
                            }
                        } catch (Exception e) {
                        }
                        userInfo.setRealName(real_name);// 這個是姓名
                        userInfo.setLinkMan(link_man);//這個是聯絡人
                        userInfo.setUserCoin(user_coin);
                        userInfo.setUserMobile(mobile);
                        userInfo.setUserTel(phone);
                        userInfo.setUserAvatar(user_avatar);
                        userInfo.setSex(sex);
                        userInfo.setUserAvatar(user_avatar);
                        userInfo.setRole(role);
                        userInfo.setEmail(emali);
                        userInfo.setWhatsapp(whatsapp);
                        userInfo.setUserChatPw(chat_pw);
                        userInfo.setIsChatReg(chat_reg);
                        userInfo.setJpushTag(jpush_tag);
                        userInfo.setIsAgentInfo(is_agentInfo);
                        userInfo.setRoleUsername(role_username);
                        // Setting the user info on the application last means other code only sees
                        // a fully filled UserInfo2.
                        BaseApplication.getInstance().setUserInfo(userInfo);
                    }
                }
            } else {
                // 登入失敗清除原有登入資料
                BaseApplication.getInstance().clearUserInfo();
            }
            if (callback != null) {
                callback.onResult(jsonString);
            }
        }
    }

    // 執行同步獨立呼叫
    public void syncFavorites(boolean apiSync, LoginCallback callback) {
        new FavSyncTask(apiSync, callback).execute();
    }

    /**
     * Uploads local favourite changes; fetchRemote decides whether the server's reply is also
     * written back to the cache.
     */
    private class FavSyncTask extends AsyncTask<String, Void, String> {
        boolean fetchRemote = false;
        LoginCallback callback = null;

        public FavSyncTask(boolean fetchRemote, LoginCallback callback) {
            this.fetchRemote = fetchRemote;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            return syncInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onSyncResult(result);
        }

        /**
         * Builds the upload strings, sends them, and when fetchRemote is set applies the reply.
         * The raw response is returned either way.
         */
        protected String syncInBackground(String... args) {

            //-- sync with remote server --
            String addFav = "";
            String delFav = "";
        /*
        String addFav = "packageCode1-addTime1,packageCode2-addTime2,packageCode3-....."";
        String delFav = "packageCode1-delTime1,packageCode2-delTime2,packageCode3-....."";
        */
            String countFav = null;
            String simpleDate = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(simpleDate, Locale.TAIWAN);
            String addFavIdStr = null;
            String delFavIdStr = null;

            // The returned map carries the rows to upload under "listHouse", each row a string map
            // with isDel, favId, houseCode and addTime.
            HashMap<String, Object> hashMap = cache.getFavoriteMaps("1,2");
            if (hashMap != null && !hashMap.equals("")) {
                // 執行同步
                List<Map<String, String>> listHouse = (List<Map<String, String>>) hashMap.get("listHouse");
                int number = listHouse.size();
                if (number > 0) {
                    // All four arrays are sized to the full row count, so at each index only the
                    // add pair or the delete pair gets filled and the other slot stays null.
                    String[] addFavList = new String[number];
                    String[] delFavList = new String[number];
                    String[] addFavIdList = new String[number];
                    String[] delFavIdList = new String[number];
                    // Each row becomes "houseCode-seconds", with addTime parsed as "yyyy-MM-dd
                    // HH:mm:ss" and turned into Unix seconds. For example house H1 added at
                    // 1000000 ms is sent as "H1-1000". isDel "1" routes the row to the delete
                    // lists and any other value to the add lists.
                    for (int i = 0; i < number; i++) {
                        String isDel = listHouse.get(i).get("isDel");// isDel = 0 (add List)  isDel=1 (del List)
                        String favoriteId = listHouse.get(i).get("favId");
                        String houseCode = listHouse.get(i).get("houseCode");
                        String addTime = listHouse.get(i).get("addTime");
                        Date date = null;
                        try {
                            date = sdf.parse(addTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String addTimeUnix = houseCode + "-" + (date.getTime() / 1000);  // 1458543574000/1000=1458543574
                        if (isDel.equals("1")) {// delList
                            delFavList[i] = addTimeUnix;
                            delFavIdList[i] = "'" + favoriteId + "'";  //'3304'
                        } else {// addList
                            addFavList[i] = addTimeUnix;
                            addFavIdList[i] = "'" + favoriteId + "'";  //'3304'
                        }
                    }
                    // 合併字符串
                    addFav = CommonUtils.join(addFavList, ",");
                    delFav = CommonUtils.join(delFavList, ",");
                    addFavIdStr = CommonUtils.join(addFavIdList, ",");
                    delFavIdStr = CommonUtils.join(delFavIdList, ",");
                }
            }

            // 計算各類型的收藏屋數量
            countFav = cache.countFavorites(LookupTables.typeEnglishNames.get("rent")) + "-" +
                    cache.countFavorites(LookupTables.typeEnglishNames.get("sale")) + "-" +
                    cache.countFavorites(LookupTables.typeEnglishNames.get("ding")) + "-" +
                    cache.countFavorites(LookupTables.typeEnglishNames.get("housing"));

            long timestamp = System.currentTimeMillis() / 1000;
            String timestampStr = timestamp + "";
            // 這邊呼叫網路需要認証
            HashMap<String, String> params = CommonUtils.parseUrlParams(ApiUrls.syncFavoriteUrl, ApiUrls.syncFavoriteUrl);

            params.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
            params.put("addFavStr", addFav);
            params.put("delFavStr", delFav);
            params.put("countFav", countFav);
            params.put("timestamp", timestampStr);

            // The same timestamp string is later written as the is_sync value, which ties local
            // rows to this sync.
            String result = SignatureUtils.signWithParams(ApiUrls.syncFavoriteUrl, params);

            // Without fetchRemote the cache is not touched and only the response goes back to the
            // caller.
            if (fetchRemote) {
                HashMap<String, Object> jsonMapdata = JsonParser.parse(result);
                if (jsonMapdata != null && !jsonMapdata.equals("null") && !jsonMapdata.equals("")) {
                    // Only status "1" applies changes. A missing addHouse or delHouse list is
                    // replaced by an empty list, so the loops below simply do nothing for it.
                    if (jsonMapdata.containsKey("status") && ((String) jsonMapdata.get("status")).equals("1")) {// status=1
                        HashMap<String, List<Map<String, String>>> jsonData = (HashMap<String, List<Map<String, String>>>) jsonMapdata.get("data");//data
                        List<Map<String, String>> addHouse;
                        List<Map<String, String>> delHouse;

                        if (jsonData.containsKey("addHouse")) {
                            addHouse = (List<Map<String, String>>) jsonData.get("addHouse");
                        } else {
                            addHouse = new ArrayList<>();
                        }

                        if (jsonData.containsKey("delHouse")) {
                            delHouse = (List<Map<String, String>>) jsonData.get("delHouse");
                        } else {
                            delHouse = new ArrayList<>();
                        }

                        // Order inside the lock: mark the uploaded additions as synced, delete the
                        // uploaded removals, then add the server's houses and remove the houses it
                        // lists for deletion.
                        synchronized (lock) {
                            // 更新收藏網頁資料庫, 更新標致
                            cache.updateFavorites(addFavIdStr, new String[]{"is_sync"}, new String[]{timestampStr});
                            // 刪除收藏房屋
                            cache.deleteFavorites(delFavIdStr);

                            // 新增儲存收藏結果
                            for (int i = 0; i < addHouse.size(); i++) {
                                HashMap<String, String> map = (HashMap<String, String>) addHouse.get(i);
                                House house = new House();

                                String houseid = map.get("houseid");                             //收藏編號
                                String title = map.get("title");                                 // 收藏屋名稱
                                String price = map.get("price");                                 // 收藏屋售價
                                String area = map.get("area");                                   // 收藏屋坪數名稱
                                String address = map.get("address");                             // 收藏屋地址
                                String coverSrc = map.get("cover_src");                          // 收藏屋封面網址
                                house.setHouseCode(houseid);
                                house.setTitle(title);
                                house.setPrice(price);
                                house.setArea(area);
                                house.setAddress(address);
                                house.setCoverSrc(coverSrc);
                                cache.addFavorite(house, timestampStr);
                            }

                            // 刪除服务器斷回來的收藏
                            for (int i = 0; i < delHouse.size(); i++) {
                                HashMap<String, String> map = (HashMap<String, String>) delHouse.get(i);
                                House house = new House();

                                String houseid = map.get("houseid");                             //收藏編號
                                String title = map.get("title");                                 // 收藏屋名稱
                                String price = map.get("price");                                 // 收藏屋售價
                                String area = map.get("area");                                   // 收藏屋坪數名稱
                                String address = map.get("address");                             // 收藏屋地址
                                String coverSrc = map.get("cover_src");                          // 收藏屋封面網址
                                house.setHouseCode(houseid);
                                house.setTitle(title);
                                house.setPrice(price);
                                house.setArea(area);
                                house.setAddress(address);
                                house.setCoverSrc(coverSrc);
                                cache.removeFavorite(house, timestampStr);
                            }
                        }
                    }
                }
            }
            // Returns the raw response even when fetchRemote was false or the status was not "1".
            return result;
        }

        /**
         * Runs on the main thread after the background work and hands the raw response to the
         * callback given to syncFavorites.
         */
        protected void onSyncResult(String result) {
            callback.onResult(result);
        }
    }
}

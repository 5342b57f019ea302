/*
 * Turns an incoming push payload, given as a string map, into a posted system notification and
 * reports each accepted push to a statistics endpoint. handlePush is the entry point. Unless the
 * push is forced, it drops a push whose body repeats the last one within 12 hours, using a
 * CacheStore. It then starts a BigPictureTask, which fetches the optional picture on a worker
 * thread and passes the map and bitmap to showNotification on the main thread. It also starts a
 * background upload of the receipt statistics. showNotification maps "class_name" and "page" to a
 * target activity, a channel id and extras, then wraps that target in a broadcast to
 * NotificationClickReceiver.
 */
package com.lanvavio.android.hk591new.service.fcm.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.PriceActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.cache.NewsStore;
import com.lanvavio.android.hk591new.network.HttpHelper;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.ui.BrowserActivity;
import com.lanvavio.android.hk591new.ui.CommonBrowserActivity;
import com.lanvavio.android.hk591new.ui.EstateNewsActivity;
import com.lanvavio.android.hk591new.ui.HouseJPushListActivity;
import com.lanvavio.android.hk591new.ui.SplashActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;
import com.lanvavio.android.hk591new.ui.subscribe.MySubscriptionActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-push state of its own. Dedupe data lives in CacheStore, and page side effects go to
 * SharedPrefs and NewsStore.
 */
public class PushNotifier {

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static PushNotifier instance;

    private PushNotifier() {
    }

    public static PushNotifier getInstance() {
        if (instance == null) {
            instance = new PushNotifier();
        }
        return instance;
    }

    /**
     * Reads each payload key with containsKey, falling back to an empty string, so absent keys
     * never reach the string comparisons below as null. A null map returns at once, with no
     * notification and no statistics.
     */
    public void handlePush(Context context, Map<String, String> map) {
        if (map == null) return;
        String summaryText;
        if (map.containsKey("body")) {
            summaryText = (String) map.get("body");
        } else {
            summaryText = "";
        }
        String isConstraint = "";
        if (map.containsKey("constraint_push")) {
            isConstraint = (String) map.get("constraint_push");
        }
        // Only pushes whose "constraint_push" is exactly "1" skip the dedupe. Such forced pushes
        // also leave the stored time unchanged.
        if (!isConstraint.equals("1")) {
            CacheStore cacheStore = new CacheStore("FcmPushCache", context);
            String lastBody = cacheStore.getString("last_body");
            long lastSendTime = cacheStore.getLong("last_body_push_time");
            // The body is saved before the comparison, so "last_body" always holds the latest
            // received body, even for dropped pushes. The time is refreshed only for accepted
            // ones. Example: body A arrives at 0h and is accepted, so the time is 0h. A again at
            // 3h is dropped. A at 13h is accepted because 13h minus 0h is not under 12h.
            cacheStore.setString("last_body", summaryText);
            // 判断当前时间与上一次推送时间的间隔小于12小时，并且收到的推送的内容与上一次收到的相同，则拒绝
            if (System.currentTimeMillis() - lastSendTime < 12 * 60 * 60 * 1000L
                    && lastBody.equals(summaryText)) {
                return;
            }
            // Only reached for accepted pushes, so a dropped repeat does not extend the 12-hour
            // window.
            cacheStore.setLong("last_body_push_time", System.currentTimeMillis());
        }
        // From API 11 a plain execute() runs AsyncTasks one at a time. Using THREAD_POOL_EXECUTOR
        // lets this download run alongside other tasks.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            new BigPictureTask(context, map).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new BigPictureTask(context, map).execute();
        }
        String type = "";
        if (map.containsKey("type")) {
            type = (String) map.get("type");
        }
        String item_id = "";
        if (map.containsKey("item_id")) {
            item_id = (String) map.get("item_id");
        }
        // When the payload carries no token, the device's current Firebase instance-ID token is
        // reported instead.
        String fcm_token = "";
        if (map.containsKey("fcm_token")) {
            fcm_token = (String) map.get("fcm_token");
        } else {
            fcm_token = FirebaseInstanceId.getInstance().getToken();
        }
        String push_type = "";
        if (map.containsKey("push_type")) {
            push_type = (String) map.get("push_type");
        }
        String record_id = "";
        if (map.containsKey("record_id")) {
            record_id = (String) map.get("record_id");
        }
        // Statistics are sent as soon as the push is accepted. They do not wait for the image
        // download or for the notification to be posted.
        sendStatistics(type, item_id, fcm_token, push_type, record_id);
    }

    /**
     * Fetches the picture off the main thread, then builds the notification on the main thread. It
     * keeps the payload map and context for the whole task, and the URL comes from the map rather
     * than from execute() arguments.
     */
    private class BigPictureTask extends AsyncTask<String,Void,Bitmap> {

        private Map<String, String> extras;
        private Context context;

        public BigPictureTask(Context context, Map<String, String> extras) {
            this.extras = extras;
            this.context = context;
        }

        @Override
        protected Bitmap doInBackground(String... uri) {
            // Runs on a worker thread, so the network fetch inside ImageLoader does not block the
            // UI.
            return downloadBitmap(uri);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onBitmapLoaded(bitmap);
        }

        /**
         * With no "big_picture_url" key, an empty URL is still passed to fetchBitmap. Whatever it
         * returns, including null, goes on to showNotification.
         */
        protected Bitmap downloadBitmap(String[] uri) {
            String big_picture_url = "";
            if (extras.containsKey("big_picture_url")) {
                big_picture_url = extras.get("big_picture_url");
            }
            return ImageLoader.getInstance().fetchBitmap(big_picture_url);
        }

        /**
         * Runs on the main thread. A null bitmap is allowed: the builders below then fall back to
         * text-only styles or hide the image views.
         */
        protected void onBitmapLoaded(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            showNotification(context, extras, bitmap);
        }
    }

    /**
     * Reads every display and routing field from the map, with a default for each. It decodes
     * "json_extras", chooses the target activity and channel, wraps the target in a broadcast
     * PendingIntent, builds one of three notification layouts and posts it.
     */
    private void showNotification(Context context, final Map<String, String> extras, Bitmap bitmap) {
        String type = "";
        if (extras.containsKey("type")) {
            type = (String) extras.get("type");
        }
        String item_id = "";
        if (extras.containsKey("item_id")) {
            item_id = (String) extras.get("item_id");
        }
        String fcm_token = "";
        if (extras.containsKey("fcm_token")) {
            fcm_token = (String) extras.get("fcm_token");
        } else {
            fcm_token += FirebaseInstanceId.getInstance().getToken();
        }
        String push_type = "";
        if (extras.containsKey("push_type")) {
            push_type = (String) extras.get("push_type");
        }
        String record_id = "";
        if (extras.containsKey("record_id")) {
            record_id = (String) extras.get("record_id");
        }
        // The title falls back to the app_name string resource when the payload has no "title".
        String title = context.getResources().getString(R.string.app_name);
        if (extras.containsKey("title")) {
            title = (String) extras.get("title");
        }
        String summaryText = "";
        if (extras.containsKey("body")) {
            summaryText = (String) extras.get("body");
        }
        String introduction = "";
        if (extras.containsKey("introduction")) {
            introduction = (String) extras.get("introduction");
        }
        // The "summary_text" key is read into text. It is used only as the inbox summary line in
        // style "2"; "body" supplies the main content text.
        String text = "";
        if (extras.containsKey("summary_text")) {
            text = (String) extras.get("summary_text");
        }
        String page = "";
        if (extras.containsKey("page")) {
            page = (String) extras.get("page");
        }
        String class_name = "";
        if (extras.containsKey("class_name")) {
            class_name = (String) extras.get("class_name");
        }
        String notice_style = "";
        if (extras.containsKey("notice_style")) {
            notice_style = (String) extras.get("notice_style");
        }
        String json_extras = "";
        if (extras.containsKey("json_extras")) {
            json_extras = (String) extras.get("json_extras");
        }
        Notification notification = null;

        // 对json_extras转换为Bundle数据
        Bundle bundle = new Bundle();
        // "json_extras" is expected to be a JSON array of objects with "key" and "value". Each
        // entry with a non-empty key becomes a string extra, and a later duplicate key overwrites
        // an earlier one. Example: [{"key":"url","value":"x"},{"key":"","value":"y"}] yields only
        // url=x.
        JSONArray json_extras_array = JsonUtils.toJsonArray(json_extras);
        // A null or empty array, such as from an absent "json_extras", leaves the Bundle empty.
        // Later defaults may still fill it.
        if (json_extras_array != null && json_extras_array.length() > 0) {
            for (int i = 0; i < json_extras_array.length(); i++) {
                JSONObject json_extras_obj = JsonUtils.getJsonObjectAt(json_extras_array, i);
                if (json_extras_obj != null) {
                    String key = JsonUtils.getString(json_extras_obj, "key");
                    String value = JsonUtils.getString(json_extras_obj, "value");
                    if (!TextUtils.isEmpty(key)) {
                        bundle.putString(key, value);
                    }
                }
            }
        }

        // Stays "other" unless the page switch below picks "recommend", "subscription" or "news".
        String channelId = "other";

        Intent in = new Intent();
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP removes
        // activities above an existing instance of the target.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.setAction(Intent.ACTION_VIEW);
        // An explicit class_name decides the target activity. In this branch, page only sets the
        // channel and, for "10", fills browser extras.
        if (!TextUtils.isEmpty(class_name)) {
            try {
                // Any class name that cannot be loaded falls back to SplashActivity instead of
                // failing the notification.
                in.setClass(context, Class.forName(class_name));
            } catch (Exception e) {
                in.setClass(context, SplashActivity.class);
            }
            // Pages "5" and "6" map to the recommend channel, "7" to subscription and "9" to news.
            // Page "10" fills default extras; any other page keeps "other" and adds nothing.
            switch (page) {
                case "5":
                    channelId = "recommend";
                    break;
                case "6":
                    channelId = "recommend";
                    break;
                case "7":
                    channelId = "subscription";
                    break;
                case "9":
                    channelId = "news";
                    break;
                case "10":
                    // Defaults are written only for keys the payload left out, so values from
                    // json_extras take precedence.
                    if (!bundle.containsKey("url")) {
                        bundle.putString("url", ApiUrls.bayAreaListUrl);
                    }
                    if (!bundle.containsKey("java_script_interface_name")) {
                        bundle.putString("java_script_interface_name", "webkit");
                    }
                    // 未传该字段时默认为1
                    if (!bundle.containsKey("app_mode")) {
                        bundle.putInt("mode", 1);
                    } else {
                        // The string "app_mode" becomes the int "mode". "0", "1" and "2" map to
                        // the same numbers; an empty or any other value gives 1. Example: "3"
                        // becomes mode 1.
                        String mode = bundle.getString("app_mode");
                        if (!TextUtils.isEmpty(mode)) {
                            if (mode.equals("0")) {
                                bundle.putInt("mode", 0);
                            } else if (mode.equals("1")) {
                                bundle.putInt("mode", 1);
                            } else if (mode.equals("2")) {
                                bundle.putInt("mode", 2);
                            } else {
                                bundle.putInt("mode", 1);
                            }
                        } else {
                            bundle.putInt("mode", 1);
                        }
                    }
                    // "show_head" becomes the boolean "is_show_head": true only for exactly "1",
                    // otherwise false. The original string key stays in the Bundle next to the
                    // derived one.
                    if (!bundle.containsKey("show_head")) {
                        bundle.putBoolean("is_show_head", false);
                    } else {
                        String is_show_head = bundle.getString("show_head");
                        if (!TextUtils.isEmpty(is_show_head) && is_show_head.equals("1")){
                            bundle.putBoolean("is_show_head", true);
                        } else {
                            bundle.putBoolean("is_show_head", false);
                        }
                    }
                    // Follows the same "1"-means-true rule as show_head, writing
                    // "is_app_adapter_liu_hai_screen".
                    if (!bundle.containsKey("app_adapter_liu_hai_screen")) {
                        bundle.putBoolean("is_app_adapter_liu_hai_screen", false);
                    } else {
                        String is_app_adapter_liu_hai_screen = bundle.getString("app_adapter_liu_hai_screen");
                        if (!TextUtils.isEmpty(is_app_adapter_liu_hai_screen) && is_app_adapter_liu_hai_screen.equals("1")){
                            bundle.putBoolean("is_app_adapter_liu_hai_screen", true);
                        } else {
                            bundle.putBoolean("is_app_adapter_liu_hai_screen", false);
                        }
                    }
                    break;
            }
        } else {
            // Without class_name, page picks the activity. An unrecognised page lands on
            // SplashActivity through the default case.
            switch (page) {
                // Pages "1", "3" and "4" all open BrowserActivity. They differ only in the extras
                // json_extras supplied.
                case "1":
                    // 处理html页面
                    in.setClass(context, BrowserActivity.class);
                    break;
                case "2":
                    in.setClass(context, MainActivity.class);
                    // The tab preference is written now, while the notification is built, not when
                    // it is tapped.
                    SharedPrefs sharedPrefs = new SharedPrefs(context, "hk591new");
                    sharedPrefs.putString("main_current_tab", "iHouse");
                    sharedPrefs.commit();
                    break;
                case "3":
                    in.setClass(context, BrowserActivity.class);
                    break;
                case "4":
                    in.setClass(context, BrowserActivity.class);
                    break;
                case "5":
                    // 详情页
                    channelId = "recommend";
                    // The DetailStateStore flag is read at build time to choose between the list
                    // and single detail screens.
                    in.setClass(context, DetailStateStore.getInstance(context).isJumpDetailList() ? HouseDetailListActivity.class : HouseDetailActivity.class);
                    break;
                case "6":
                    channelId = "recommend";
                    in.setClass(context, HouseJPushListActivity.class);
                    break;
                case "7":
                    // 订阅
                    channelId = "subscription";
                    in.setClass(context, MySubscriptionActivity.class);
                    bundle.putBoolean("is_go_home", true);
                    break;
                case "8":
                    in.setClass(context, PriceActivity.class);
                    break;
                case "9":
                    // Page "9" stores the news item and the "has news push" markers while the
                    // notification is built, before any tap. The fields come from json_extras, and
                    // absent ones are saved as empty strings.
                    in.setClass(context, EstateNewsActivity.class);
                    String url = "";
                    if (bundle.containsKey("url")) {
                        url = bundle.getString("url");
                    }
                    String newId = "";
                    if (bundle.containsKey("news_id")) {
                        newId = bundle.getString("news_id");
                    }
                    String newTitle = "";
                    if (bundle.containsKey("news_title")) {
                        newTitle = bundle.getString("news_title");
                    }
                    String coverImg = "";
                    if (bundle.containsKey("cover_img")) {
                        coverImg = bundle.getString("cover_img");
                    }
                    String newIntroduction = "";
                    if (bundle.containsKey("introduction")) {
                        newIntroduction = bundle.getString("introduction");
                    }
                    // This timestamp goes to NewsStore. The "time_news_push" preference reads the
                    // clock again, so the two can differ by a few milliseconds.
                    String time = "" + System.currentTimeMillis();
                    SharedPrefs newSharedPrefs = new SharedPrefs(context, "hk591new");
                    newSharedPrefs.putString("is_has_news_push", "1");
                    newSharedPrefs.commit();
                    newSharedPrefs.putString("time_news_push", "" + System.currentTimeMillis());
                    newSharedPrefs.commit();
                    newSharedPrefs.putString("push_news_title", "" + newTitle);
                    newSharedPrefs.commit();
                    new NewsStore(context).saveNews(newId, newTitle, coverImg, url, time, newIntroduction);
                    channelId = "news";
                    break;
                case "10":
                    // Same extras defaults as the class_name branch for page "10", with
                    // CommonBrowserActivity as the target.
                    in.setClass(context, CommonBrowserActivity.class);
                    if (!bundle.containsKey("url")) {
                        bundle.putString("url", ApiUrls.bayAreaListUrl);
                    }
                    if (!bundle.containsKey("java_script_interface_name")) {
                        bundle.putString("java_script_interface_name", "webkit");
                    }
                    // 未传该字段时默认为1
                    if (!bundle.containsKey("app_mode")) {
                        bundle.putInt("mode", 1);
                    } else {
                        String mode = bundle.getString("app_mode");
                        if (!TextUtils.isEmpty(mode)) {
                            if (mode.equals("0")) {
                                bundle.putInt("mode", 0);
                            } else if (mode.equals("1")) {
                                bundle.putInt("mode", 1);
                            } else if (mode.equals("2")) {
                                bundle.putInt("mode", 2);
                            } else {
                                bundle.putInt("mode", 1);
                            }
                        } else {
                            bundle.putInt("mode", 1);
                        }
                    }
                    if (!bundle.containsKey("show_head")) {
                        bundle.putBoolean("is_show_head", false);
                    } else {
                        String is_show_head = bundle.getString("show_head");
                        if (!TextUtils.isEmpty(is_show_head) && is_show_head.equals("1")){
                            bundle.putBoolean("is_show_head", true);
                        } else {
                            bundle.putBoolean("is_show_head", false);
                        }
                    }
                    if (!bundle.containsKey("app_adapter_liu_hai_screen")) {
                        bundle.putBoolean("is_app_adapter_liu_hai_screen", false);
                    } else {
                        String is_app_adapter_liu_hai_screen = bundle.getString("app_adapter_liu_hai_screen");
                        if (!TextUtils.isEmpty(is_app_adapter_liu_hai_screen) && is_app_adapter_liu_hai_screen.equals("1")){
                            bundle.putBoolean("is_app_adapter_liu_hai_screen", true);
                        } else {
                            bundle.putBoolean("is_app_adapter_liu_hai_screen", false);
                        }
                    }
                    break;
                default:
                    in.setClass(context, SplashActivity.class);
                    break;
            }
        }
        // The decoded extras plus any defaults added above are attached to the target intent.
        in.putExtras(bundle);

        // A tap goes to NotificationClickReceiver rather than straight to the activity. It
        // receives the statistic fields, page, class_name, and the target intent nested under
        // "jumpIntent".
        Intent intent = new Intent(context, NotificationClickReceiver.class);
        intent.setAction("android.intent.action.fcm.NOTICE_CLICK");
        intent.putExtra("type", type);
        intent.putExtra("item_id", item_id);
        intent.putExtra("fcm_token", fcm_token);
        intent.putExtra("push_type", push_type);
        intent.putExtra("record_id", record_id);
        intent.putExtra("page", page);
        intent.putExtra("class_name", class_name);
        intent.putExtra("jumpIntent", in);
        final int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // The request code is random in 0–999. A broadcast PendingIntent with the same code and an
        // equal intent is reused, and FLAG_UPDATE_CURRENT then replaces its extras with these.
        PendingIntent forwardIntent = PendingIntent.getBroadcast(context, new Random().nextInt(1000), intent, flag);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing or unrecognised notice_style uses the standard builder. "1" uses a custom
        // RemoteViews layout and "2" uses an inbox style.
        if (!notice_style.equals("1") && !notice_style.equals("2")) {
            NotificationCompat.Style android7Style;
            // Without a bitmap the expanded view shows the full body text. With one, it shows the
            // picture, and the body becomes the summary line under it.
            if (bitmap == null) {
                 android7Style = new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(summaryText);
            } else {
                android7Style = new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                        .setBigContentTitle(title)
                        .setSummaryText(summaryText);
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);

            mBuilder.setContentTitle("" + title);
            mBuilder.setContentText("" + summaryText);
            mBuilder.setStyle(android7Style);
            mBuilder.setAutoCancel(true);
            // Uses the device's default notification sound.
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(soundUri);
            mBuilder.setContentIntent(forwardIntent);
            // Value 1 equals NotificationCompat.PRIORITY_HIGH.
            mBuilder.setPriority(1);
            mBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification);
            // In this branch the large icon is always the launcher icon; any downloaded picture
            // appears only in the expanded style.
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            // The accent colour is opaque orange (red 255, green 128, blue 0), the same value used
            // by the other builders below.
            mBuilder.setColor(Color.argb(255, 255, 128, 0));
            notification = mBuilder.build();
        } else if (notice_style.equals("1")) {
            // 方式一：自定义布局
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.item_news_notification);
            // formatTime reads the clock again inside. If no millisecond has passed, it returns a
            // plain "HH:mm"; otherwise it takes the within-a-day branch and adds the morning or
            // afternoon prefix.
            String now_time_format = formatTime(System.currentTimeMillis());
            remoteViews.setTextViewText(R.id.tv_notice_time, now_time_format);
            remoteViews.setTextViewText(R.id.tv_notice_title, title);
            remoteViews.setViewVisibility(R.id.tv_notice_title, View.VISIBLE);
            if (!TextUtils.isEmpty(summaryText)) {
                remoteViews.setTextViewText(R.id.tv_notice_body, summaryText);
                remoteViews.setViewVisibility(R.id.tv_notice_body, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.tv_notice_body, View.GONE);
            }
            // An empty introduction hides all three content views. A multi-line one uses the two
            // split views. A single line uses the single view and hides the split ones.
            if (TextUtils.isEmpty(introduction)) {
                remoteViews.setViewVisibility(R.id.tv_notice_content, View.GONE);
                remoteViews.setViewVisibility(R.id.tv_notice_content_one, View.GONE);
                remoteViews.setViewVisibility(R.id.tv_notice_content_two, View.GONE);
            } else if (introduction.contains("\n")) {
                remoteViews.setViewVisibility(R.id.tv_notice_content, View.GONE);
                // Only the first two lines are shown. Example: "a\nb\nc" puts "a" and "b" in the
                // two views and drops "c". For "a\n", split returns only "a", so content_two's
                // visibility is left as the layout sets it.
                String[] contents = introduction.split("\n");
                if (contents != null) {
                    for (int i = 0; i < contents.length; i++) {
                        if (i == 0) {
                            remoteViews.setTextViewText(R.id.tv_notice_content_one, "" + contents[i]);
                            remoteViews.setViewVisibility(R.id.tv_notice_content_one, View.VISIBLE);
                        } else if (i == 1) {
                            remoteViews.setTextViewText(R.id.tv_notice_content_two, "" + contents[i]);
                            remoteViews.setViewVisibility(R.id.tv_notice_content_two, View.VISIBLE);
                        }
                    }
                }
            } else {
                remoteViews.setTextViewText(R.id.tv_notice_content, introduction);
                remoteViews.setViewVisibility(R.id.tv_notice_content, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.tv_notice_content_one, View.GONE);
                remoteViews.setViewVisibility(R.id.tv_notice_content_two, View.GONE);
            }
            // Both photos are hidden first; then at most one is shown. The small one appears when
            // there is no introduction text, the big one when there is.
            remoteViews.setViewVisibility(R.id.iv_notice_photo_big, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_notice_photo_small, View.GONE);
            if (bitmap != null) {
                if (TextUtils.isEmpty(introduction)) {
                    remoteViews.setViewVisibility(R.id.iv_notice_photo_small, View.VISIBLE);
                    remoteViews.setImageViewBitmap(R.id.iv_notice_photo_small, bitmap);
                } else {
                    remoteViews.setViewVisibility(R.id.iv_notice_photo_big, View.VISIBLE);
                    remoteViews.setImageViewBitmap(R.id.iv_notice_photo_big, bitmap);
                }
            }
            // From JELLY_BEAN (API 16) the collapsed view is the standard title and text, and the
            // custom layout becomes the expanded view. Older releases use the custom layout as the
            // only content view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
                mBuilder.setAutoCancel(true);
                mBuilder.setTicker(context.getString(R.string.app_name));
                mBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification);
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                mBuilder.setColor(Color.argb(255, 255, 128, 0));
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(summaryText);
                mBuilder.setContentIntent(forwardIntent);
                notification = mBuilder.build();
                // Assigned after build() so it replaces the expanded layout the builder produced.
                notification.bigContentView = remoteViews;
            } else {
                notification = new Notification();
                notification.icon = R.drawable.ic_launcher;
                notification.tickerText = "" + summaryText;
                notification.when = System.currentTimeMillis();
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.contentView = remoteViews;
                notification.contentIntent = forwardIntent;
            }
        } else if (notice_style.equals("2")) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(summaryText);
            mBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification);
            // The large icon here is the downloaded bitmap itself. When it is null, no large icon
            // is set.
            mBuilder.setLargeIcon(bitmap);
            mBuilder.setColor(Color.argb(255, 255, 128, 0));
            NotificationCompat.InboxStyle iOS9Style = new NotificationCompat.InboxStyle();
            // 设置标题
            iOS9Style.setBigContentTitle(title);
            // 设置消息内容
            if (TextUtils.isEmpty(introduction)) {
            } else if (introduction.contains("\n")) {
                // Each non-empty line becomes one inbox row. Example: "a\n\nb" gives the rows "a"
                // and "b". An empty introduction adds no rows.
                String[] contents = introduction.split("\n");
                if (contents != null) {
                    for (int i = 0; i < contents.length; i++) {
                        String content = contents[i];
                        if (TextUtils.isEmpty(content)) {
                        } else {
                            iOS9Style.addLine(content);
                        }
                    }
                }
            } else {
                iOS9Style.addLine(introduction);
            }
            // 添加摘要
            iOS9Style.setSummaryText("" + text);
            mBuilder.setStyle(iOS9Style);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(forwardIntent);
            // -1 is NotificationCompat.DEFAULT_ALL, which turns on the default sound, vibration
            // and lights.
            mBuilder.setDefaults(-1);
            notification = mBuilder.build();
        }
        // The id is random in 0–999. Posting with an id this app already shows replaces that
        // notification instead of adding a new one.
        manager.notify(new Random().nextInt(1000), notification);
    }

    /**
     * Uploads one receipt record on a new thread per push, so the network calls and sleeps never
     * block the caller. "statistics_type" is fixed at "1", and "time" is the device clock at
     * upload.
     */
    private void sendStatistics(final String type, final String item_id
            , final String fcm_token, final String push_type, final String record_id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;//上传是否成功标识
                //请求参数键值对
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "" + type);
                params.put("push_type", "" + push_type);
                params.put("record_id", "" + record_id);
                params.put("item_id", "" + item_id);
                params.put("fcm_token", "" + fcm_token);
                params.put("statistics_type", "1");
                params.put("time", "" + System.currentTimeMillis());
                // 最多尝试3次，失败后间隔5秒重试
                for (int i = 0; i < 3; i++) {
                    // After a success, i is set to 3 to end the loop. A failed attempt, including
                    // the third, is followed by a 5-second sleep. Example: fail, then succeed,
                    // means two requests about 5 seconds apart.
                    if (!isSuccess) {
                        isSuccess = postFcmPushCount(params);
                        if (isSuccess) {
                            i = 3;
                        } else {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                // An interrupt is only logged; the loop goes on to the next
                                // attempt.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Makes a blocking HTTP POST, so it must run off the main thread, as sendStatistics does. It
     * returns true only when the response's "status" field is exactly "1". An empty response or
     * any other status gives false.
     */
    private boolean postFcmPushCount(Map<String,String> params) {
        boolean isPushSuccess = false;
        String result = HttpHelper.post("https://www.property-portal.example/api/fcmPush/fcmPushCount", params);
        if (!TextUtils.isEmpty(result)) {
            // 解析
            JSONObject jsonObject = JsonUtils.toJsonObject(result);
            String status = JsonUtils.getString(jsonObject, "status");
            if (!TextUtils.isEmpty(status) && status.equals("1")) {
                isPushSuccess = true;
            }
        }
        return isPushSuccess;
    }

    /**
     * Builds the time label for the custom layout. Over 48 hours ago gives "MM-dd hh:mm", which
     * uses the 12-hour hour field. Between 24 and 48 hours gives "昨天 HH:mm". Within 24 hours gives
     * "上午" or "下午" plus "HH:mm". A time not in the past, or any exception, gives the current
     * "HH:mm". Example: 14:05 today, three hours ago, gives "下午 14:05".
     */
    private String formatTime(long time) {
        try {
            long nowTime = System.currentTimeMillis();
            if (nowTime > time) {
                long intervalMill = nowTime - time;
                if (intervalMill > 172800000) {// 大于两天
                    return new SimpleDateFormat("MM-dd hh:mm").format(new Date(time));
                } else if (intervalMill > 86400000) {// 大于一天小于两天
                    return "昨天 " + new SimpleDateFormat("HH:mm").format(new Date(time));
                } else {// 一天之内
                    String nowTimeFormat = new SimpleDateFormat("HH:mm").format(new Date(time));
                    Calendar ca = Calendar.getInstance();
                    ca.setTimeInMillis(time);
                    // AM_PM is read in the default time zone, where 0 means before noon.
                    if (ca.get(Calendar.AM_PM) == 0) {
                        return "上午 " + nowTimeFormat;
                    } else {
                        return "下午 " + nowTimeFormat;
                    }
                }
            } else {
                return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));
            }
        } catch (Exception e) {
            return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));
        }
    }

}

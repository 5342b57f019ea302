/*
 * Plays up to four listing videos in a WebView and offers agent contact buttons for IM chat,
 * WhatsApp, and phone or e-mail. init reads everything from the launch Intent's extras, builds the
 * thumbnail strip and loads the first video through updateVideoPlayer. Page script calls
 * doNextPlayer on the bridge, which posts message 100. The handler from registerMessageHandler
 * then advances currentIndex cyclically and loads the next URL, after buildWebUrl has appended
 * tracking parameters. Each contact tap raises a session counter that reportBrowseDuration sends
 * in onStop, and onRestart resets those counters and startTime for the next session.
 */
package com.lanvavio.android.hk591new.ui.details;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.EventTracker2;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.WebTracker;
import android.webkit.URLUtil;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.rong.ChatActivity;
import com.lanvavio.android.hk591new.ui.statistics.EstateTracker;
import com.lanvavio.android.hk591new.ui.stats.SaleStats;
import com.lanvavio.android.hk591new.ui.details.action.DetailReporter;
import com.airbnb.lottie.LottieAnimationView;
import com.valtavik.fast.listener.message.MessageListener;
import com.valtavik.fast.utils.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ScreenUtils;
import com.valtavik.fast.view.CircleShakeView;

import java.util.HashMap;
import java.util.List;

public class VideoWebActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private WebView webView;
    /**
     * Selected slot, 0 to 3, matching the four thumbnail layouts. It can point past the end of
     * itemList; the indicator then still moves, but no video is loaded.
     */
    private int currentIndex = 0;
    private LottieAnimationView indicator0, indicator1, indicator2, indicator3;
    private ImageView avatarView;
    private TextView agentNameText, phoneText;
    private LinearLayout imLayout;
    private RelativeLayout whatsAppLayout;
    /**
     * Contact and listing values copied from the extras in init. A whatsApp or hideMobile value of
     * "1" switches the matching button behaviour.
     */
    private String hideMobile = "", whatsApp = "", whatsAppUrl = "", mobile = "", email = "", imName = "", userId = "", postId = "";
    /**
     * Each map describes one video by its "thumb" and "video" keys. The field stays null unless
     * the extras carry "list", and both init and updateVideoPlayer call size() on it, so the
     * launcher must supply it.
     */
    private List<HashMap<String, String>> itemList;
    private CircleShakeView shakeView;
    private House house = null;
    /**
     * jsInterfaceName is the name under which VideoJsBridge is exposed to page script. It is read
     * with "webkit" as the default.
     */
    private String houseType="", jsInterfaceName = "";
    /**
     * Start of the current viewing session in milliseconds; reportBrowseDuration measures from
     * here.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Per-session tap counts, sent by reportBrowseDuration and zeroed in onRestart.
     */
    private int imClickCount = 0, phoneClickCount = 0, whatsAppClickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request is rejected.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On 5.0 and later the content is laid out behind a transparent status bar. init
        // compensates by sizing the v_title_bar spacer to the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_new_video_web);
        init();
        // Registered after init, so the first video has already been requested before the advance
        // handler exists.
        registerMessageHandler();
    }

    private void init() {

        View statusbar = (View) findViewById(R.id.v_title_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusbar.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusbar);
        } else {
            statusbar.setVisibility(View.GONE);
        }

        findViewById(R.id.iv_close).setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();

        jsInterfaceName = JsonUtils.getStringOrDefault(bundle,"java_script_interface_name","webkit");

        // Starting slot from the caller. It is not range-checked here; updateVideoPlayer ignores
        // values outside the list.
        currentIndex = JsonUtils.getInt(bundle,"position");
        if (bundle != null && bundle.containsKey("list")) {
            itemList = (List<HashMap<String, String>>) bundle.getSerializable("list");
        }
        if (bundle != null && bundle.containsKey("house")) {
            house = (House) bundle.getSerializable("house");
            // houseType only ever becomes non-empty here, so wherever houseType is "2", house is
            // non-null.
            houseType = house.getHouseType();
            postId = house.getPostId();
        }
        webView = findViewById(R.id.wv_video2);
        configureWebView();

        RelativeLayout l1 = findViewById(R.id.rl_video1);
        RelativeLayout l2 = findViewById(R.id.rl_video2);
        RelativeLayout l3 = findViewById(R.id.rl_video3);
        RelativeLayout l4 = findViewById(R.id.rl_video4);
        l1.setOnClickListener(this);
        l2.setOnClickListener(this);
        l3.setOnClickListener(this);
        l4.setOnClickListener(this);

        ImageView v1 = findViewById(R.id.iv_video1);
        ImageView v2 = findViewById(R.id.iv_video2);
        ImageView v3 = findViewById(R.id.iv_video3);
        ImageView v4 = findViewById(R.id.iv_video4);

        indicator0 = findViewById(R.id.lav_playing1);
        indicator1 = findViewById(R.id.lav_playing2);
        indicator2 = findViewById(R.id.lav_playing3);
        indicator3 = findViewById(R.id.lav_playing4);

        // Reveals one thumbnail slot per list entry. Entries beyond the fourth match no case and
        // are skipped.
        for (int i = 0; i < itemList.size(); i++) {
            String thumb = JsonUtils.getString(itemList.get(i),"thumb");
            switch (i) {
                case 0:
                    l1.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadUrlWithPlaceholder(thumb, v1, R.drawable.no_picture);
                    break;
                case 1:
                    l2.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadUrlWithPlaceholder(thumb, v2, R.drawable.no_picture);
                    break;
                case 2:
                    l3.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadUrlWithPlaceholder(thumb, v3, R.drawable.no_picture);
                    break;
                case 3:
                    l4.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadUrlWithPlaceholder(thumb, v4, R.drawable.no_picture);
                    break;
            }
        }

        // Shows the indicator for the starting slot and loads its video.
        updateVideoPlayer();

        avatarView = findViewById(R.id.iv_avatar);
        agentNameText = findViewById(R.id.tv_agent_name);
        imLayout = findViewById(R.id.ll_huarongyu);
        whatsAppLayout = findViewById(R.id.rl_whatsapp);
        shakeView = findViewById(R.id.shash_view);
        phoneText = findViewById(R.id.tv_call_phone);
        phoneText.setOnClickListener(this);

        String avatar = JsonUtils.getString(bundle,"avatar");
        String agentName = JsonUtils.getString(bundle,"agent_name");
        String im = JsonUtils.getString(bundle,"im");
        whatsApp = JsonUtils.getString(bundle,"whatsapp");
        hideMobile = JsonUtils.getString(bundle,"hide_mobile");
        whatsAppUrl = JsonUtils.getString(bundle,"whats_app_url");
        mobile = JsonUtils.getString(bundle,"mobile");
        email = JsonUtils.getString(bundle,"email");
        imName = JsonUtils.getString(bundle,"im_name");
        userId = JsonUtils.getString(bundle,"user_id");
        // Replaces the postId taken from house above, so the "post_id" extra wins.
        postId = JsonUtils.getString(bundle,"post_id");
        // Interval for the WhatsApp reminder shake; zero or negative falls back to 20000 below.
        long delayTime = JsonUtils.getLong(bundle,"whats_app_remind_time");

        if (!TextUtils.isEmpty(avatar)) {
            avatarView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadUrlCircle(avatar, avatarView, 1, Color.parseColor("#f5f5f5"));
        } else {
            avatarView.setVisibility(View.GONE);
        }

        agentNameText.setText(agentName + "");

        if (im.equals("1")) {
            imLayout.setOnClickListener(this);
            imLayout.setVisibility(View.VISIBLE);
        } else {
            imLayout.setVisibility(View.GONE);
        }

        if (whatsApp.equals("1")) {
            whatsAppLayout.setOnClickListener(this);
            whatsAppLayout.setVisibility(View.VISIBLE);
        } else {
            whatsAppLayout.setVisibility(View.GONE);
        }

        // A hidden mobile turns the phone button into an e-mail button and also hides WhatsApp,
        // even when its flag is "1". This is why the flag must be checked after the WhatsApp block
        // and before the shake check.
        if (hideMobile.equals("1")) {
            phoneText.setText("E-mail");
            whatsAppLayout.setVisibility(View.GONE);
        } else {
            phoneText.setText("電話咨詢");
        }

        // The shake reminder only accompanies a visible WhatsApp button. The radii are halved
        // because the dimensions are diameters.
        if (whatsAppLayout.getVisibility() == View.VISIBLE) {
            shakeView.setVisibility(View.VISIBLE);
            if (delayTime > 0) {
                shakeView.setDelayTime(delayTime);
            } else {
                shakeView.setDelayTime(20000);
            }
            shakeView.setShakeDistance(getResources().getDimension(R.dimen.shake_distance));
            shakeView.setInsideColor(0xffFF0000);
            shakeView.setOuterColor(0xffffffff);
            shakeView.setInsideRadius(getResources().getDimension(R.dimen.inside_circle_size) / 2);
            shakeView.setOuterRadius(getResources().getDimension(R.dimen.outer_views_size) / 2);
            shakeView.startShake();
        } else {
            shakeView.setVisibility(View.GONE);
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Used on a WhatsApp tap and in onDestroy, so the reminder stops for good once the user has
     * acted.
     */
    private void stopShakeAnimation() {
        if (shakeView != null) {
            shakeView.stopShake();
            shakeView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("JavascriptInterface")
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setTextZoom(100);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        if (NetworkUtils.isConnected()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        try {
            // Drops interface names that some older WebView builds register by default. Any
            // failure here is ignored.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
        }

        // With an empty name no bridge is added, doNextPlayer can never fire, and videos never
        // advance on their own.
        if (!TextUtils.isEmpty(jsInterfaceName)) {
            webView.addJavascriptInterface(new VideoJsBridge(),jsInterfaceName);
        }

    }

    private class VideoJsBridge{
        @JavascriptInterface
        public void doNextPlayer() {
            sendEmptyMessage(100);
        }
    }

    /**
     * Returns false and shows the install prompt when the WhatsApp package is missing.
     */
    private boolean isWhatsAppInstalled() {
        NavigationHelper navigationHelper = NavigationHelper.INSTANCE;
        if (!navigationHelper.isAppInstalled(this, "com.whatsapp")) {
            navigationHelper.promptWhatsAppInstall(this, "");
            return false;
        }
        return true;
    }

    /**
     * The mobile is passed only when it is not hidden, and the WhatsApp URL only when that channel
     * is enabled, mirroring the buttons shown in init.
     */
    private void openChatActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("target_uid", userId);
        bundle.putString("target_name", imName);
        bundle.putString("post_id", postId);
        bundle.putString("house_type", houseType);
        bundle.putBoolean("show_commonly_words", true);
        bundle.putBoolean("is_automatic_greeting", true);
        bundle.putString("summary_type", "0");
        if (!hideMobile.equals("1")) {
            bundle.putString("mobile", mobile);
        }
        if (whatsApp.equals("1")) {
            bundle.putString("whatsAppUrl", whatsAppUrl);
        }

        Intent intent = new Intent();
        intent.setClass(this, ChatActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void loadVideoUrl(String url) {
        if (webView != null) {
            String newUrl = buildWebUrl(url);
            // Cookies are synced for the final URL, including its added parameters, before
            // loading.
            WebTracker.getInstance().syncCookiesToWebView(webView, newUrl);
            try {
                webView.loadUrl(newUrl);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Changes only strings that start with "http" and pass URLUtil.isValidUrl. Each parameter is
     * added only if its name appears nowhere in the URL; this is a substring test, so "version"
     * anywhere suppresses it. For example, a URL with no query becomes
     * url?device=android&idcode=…, while url?id=5 becomes url?id=5&device=android&idcode=….
     */
    private String buildWebUrl(String url) {
        String newUrl = url;
        if (!TextUtils.isEmpty(newUrl) && newUrl.startsWith("http") && URLUtil.isValidUrl(newUrl)) {
            StringBuffer buffer = new StringBuffer();
            if (!newUrl.contains("device")) {
                buffer.append("&device=android");
            }
            if (!newUrl.contains("idcode")) {
                buffer.append("&idcode=" + DeviceIdUtils.getSoleId(BaseApplication.getInstance()));
            }
            if (!newUrl.contains("version")) {
                buffer.append("&version=" + AppInfo.getInstance().getVersionName());
            }
            if (!newUrl.contains("status_bar_height") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Status bar height is sent in dp so the page can pad its own header.
                buffer.append("&status_bar_height=" + ScreenUtils.pxToDp(ScreenUtils.getStatusBarHeight()));
            }
            if (!TextUtils.isEmpty(buffer.toString())) {
                if (newUrl.contains("?")) {
                    // The buffer always starts with "&", so indexOf returns 0 and substring(1)
                    // drops it. This avoids producing "?&" or "&&".
                    if (newUrl.endsWith("?") || newUrl.endsWith("&")) {
                        String b = buffer.toString();
                        try {
                            b = b.substring(b.indexOf("&") + 1);
                        } catch (Exception e) {
                        }
                        newUrl = newUrl + b;
                    } else {
                        newUrl = newUrl + buffer.toString();
                    }
                } else {
                    String b = buffer.toString();
                    try {
                        b = b.substring(b.indexOf("&") + 1);
                    } catch (Exception e) {
                    }
                    newUrl = newUrl + "?" + b;
                }
            }
        }
        return newUrl;
    }

    /**
     * With hideMobile "1" it opens an e-mail chooser; otherwise it dials the mobile. Nothing
     * happens when the mobile is empty. Each report call runs even when starting the intent fails,
     * because the catch swallows the error.
     */
    private void contactByPhoneOrEmail() {
        if (!TextUtils.isEmpty(hideMobile) && hideMobile.equals("1")) {
            try {
                Uri emailUri = Uri.parse("mailto:" + email);
                String[] tos = new String[]{email};
                Intent intent = new Intent(Intent.ACTION_SENDTO, emailUri);
                // The same address is both the mailto recipient and the CC entry.
                intent.putExtra(Intent.EXTRA_CC, tos);
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "選擇發送郵件"));
            } catch (Exception e) {
            }
            DetailReporter.reportAction(house, "6");
        } else if (mobile != null && !mobile.equals("")) {
            try {
                String replace = mobile.replace("-", "");
                int lenth = replace.length();
                // drop the extension marker before dialing
                String noExtension = replace.replace("轉", "");
                int replacelenth = noExtension.length();
                String tel = noExtension;
                // Truncation applies only when an extension marker was removed. For example,
                // "2345-6789轉123" becomes "23456789轉123" (12 characters) and then "23456789123"
                // (11 characters); since the length changed and 11 > 10, the number dialled is
                // "2345678912".
                if (lenth != replacelenth && replacelenth > 10) {
                    tel = noExtension.substring(0, 10);
                }
                String url = "tel:" + tel;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
            }
            DetailReporter.reportAction(house, "1");
        }
    }

    private void openWhatsApp() {
        try {
            // The shake stops before the install check, so the reminder ends even when WhatsApp is
            // missing.
            stopShakeAnimation();
            boolean isInstall = isWhatsAppInstalled();
            if (!isInstall) {
                return;
            }
            if (!TextUtils.isEmpty(whatsAppUrl)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(whatsAppUrl));
                startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Message 100 comes from the JavaScript bridge. The index wraps from 3 to 0 whatever the list
     * size. With two videos, for example, the index passes through 2 and 3, loading nothing,
     * before returning to 0.
     */
    private void registerMessageHandler() {
        setMessageListener(new MessageListener() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    currentIndex++;
                    if (currentIndex > 3) {
                        currentIndex = 0;
                    }
                    updateVideoPlayer();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopShakeAnimation();
    }

    /**
     * Times are in whole seconds. A start of 1000000 ms and a stop at 1095500 ms give fromTime
     * "1000" and duration "95". Nothing is sent without a postId.
     */
    private void reportBrowseDuration() {
        if (!TextUtils.isEmpty(postId)) {
            String fromTime = startTime / 1000 + "";
            String type = houseType;
            String duration = (System.currentTimeMillis() - startTime) / 1000 + "";
            EventTracker2.report(fromTime, type, "4", postId, duration, imClickCount + "", phoneClickCount + "", whatsAppClickCount + "");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen, such as the chat, starts a fresh session, because onStop
        // has already reported the previous one.
        startTime = System.currentTimeMillis();
        imClickCount = 0;
        phoneClickCount = 0;
        whatsAppClickCount = 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        reportBrowseDuration();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is always consumed. Only the first ACTION_DOWN closes the screen, so key repeats
        // and the ACTION_UP do nothing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                closeActivity();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void trackSaleConversion(String desc) {
        // Only for houseType "2"; the label combines the action description with the user's
        // SaleStats group name.
        if (!TextUtils.isEmpty(houseType) && houseType.equals("2")) {
            EventTracker.trackEvent(this, "售屋詳情頁點擊轉化", "sale_detail_convert", desc + "_" + SaleStats.INSTANCE.getGroupName() + "組用戶");
        }
    }

    /**
     * Hides all four indicators, then shows the one for currentIndex. Its video loads only if the
     * index is inside itemList and the entry has a non-empty "video" URL.
     */
    private void updateVideoPlayer() {
        indicator0.setVisibility(View.GONE);
        indicator1.setVisibility(View.GONE);
        indicator2.setVisibility(View.GONE);
        indicator3.setVisibility(View.GONE);
        switch (currentIndex) {
            case 0:
                indicator0.setVisibility(View.VISIBLE);
                break;
            case 1:
                indicator1.setVisibility(View.VISIBLE);
                break;
            case 2:
                indicator2.setVisibility(View.VISIBLE);
                break;
            case 3:
                indicator3.setVisibility(View.VISIBLE);
                break;
        }
        if (currentIndex >=0 && currentIndex < itemList.size()) {
            String videoUrl = JsonUtils.getString(itemList.get(currentIndex),"video");
            if (!TextUtils.isEmpty(videoUrl)) {
                loadVideoUrl(videoUrl);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Thumbnail taps set the slot directly; the contact buttons track the tap, count it and
        // then act.
        switch (v.getId()) {
            case R.id.iv_close:
                closeActivity();
                break;
            case R.id.rl_video1:
                currentIndex = 0;
                updateVideoPlayer();
                break;
            case R.id.rl_video2:
                currentIndex = 1;
                updateVideoPlayer();
                break;
            case R.id.rl_video3:
                currentIndex = 2;
                updateVideoPlayer();
                break;
            case R.id.rl_video4:
                currentIndex = 3;
                updateVideoPlayer();
                break;
            case R.id.ll_huarongyu:
                if (!TextUtils.isEmpty(houseType) && houseType.equals("2")) {
                    // The single 1 in these calls marks the channel: third position for IM, first
                    // for WhatsApp, second for phone.
                    EstateTracker.instance.track(houseType, house.getPostId(), 0, 0, 1, 0);
                }
                trackSaleConversion("詳情頁IM聯絡");
                imClickCount++;
                openChatActivity();
                DetailReporter.reportAction(house, "7");
//                房源联络
                EventTracker.sendEvent(mActivity, "屋苑聯絡", "estate_contact", "即時通訊點擊");
                break;
            case R.id.rl_whatsapp:
                if (!TextUtils.isEmpty(houseType) && houseType.equals("2")) {
                    EstateTracker.instance.track(houseType, house.getPostId(), 1, 0, 0, 0);
                }
                trackSaleConversion("詳情頁whatsapp");
                whatsAppClickCount++;
                openWhatsApp();
                DetailReporter.reportAction(house, "2");
//                房源联络
                EventTracker.sendEvent(mActivity, "屋苑聯絡", "estate_contact", "WhatsApp點擊");
                break;
            case R.id.tv_call_phone:
                if (!TextUtils.isEmpty(houseType) && houseType.equals("2")) {
                    EstateTracker.instance.track(houseType, house.getPostId(), 0, 1, 0, 0);
                }
                trackSaleConversion("詳情頁電話聯絡");
                phoneClickCount++;
                contactByPhoneOrEmail();
//                房源联络
                EventTracker.sendEvent(mActivity, "屋苑聯絡", "estate_contact", "電話咨詢點擊");
                break;

        }
    }
}

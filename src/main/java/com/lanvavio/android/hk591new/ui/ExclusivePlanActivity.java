/*
 * Shows a web page named by the launching intent's url and title extras. Before loading, it adds
 * query parameters for device, id code and version, plus the login token for the site's own host,
 * or loads an offline asset when there is no network. setupWebView must run before the load in
 * onCreate because it assigns the webView field that the load, the toolbar button and the back key
 * all use. Its WebViewClient intercepts navigations: share and dial links go to other apps, and
 * house detail, posting and plan-payment links open native screens. Other http(s) links reload
 * inside the view with cookies synced, and JavaScript alert, confirm and prompt calls appear as
 * native dialogs.
 */
package com.lanvavio.android.hk591new.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.features.manage.ui.UserHouseActivity;
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.WebTracker;
import com.lanvavio.android.hk591new.util.AppConfig;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ThreadUtils;
import com.valtavik.fast.utils.ToastUtils;
import com.valtavik.fast.utils.prefs.CacheManager;
import com.valtavik.fast.utils.prefs.Prefs;

import java.util.HashMap;
import java.util.Locale;

public class ExclusivePlanActivity extends BaseAppCompatActivity {
    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Title extra. When it is null or empty, the toolbar shows a placeholder until the page
     * reports its own title.
     */
    public String title;
    /**
     * URL extra. It is switched to the debug host when debug mode is on, and appendCommonParams
     * extends it before loading.
     */
    public String url;

    /**
     * handleShareTarget shows dialogs, so it always runs on the main thread and is posted there
     * when called from any other thread.
     */
    private void dispatchShareTarget(final String target, final String message) {
        if (ThreadUtils.isMainThread()) {
            handleShareTarget(target, message);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleShareTarget(target, message);
                }
            });
        }
    }

    /**
     * The two app names open their install prompts, and any other target shows message in a dialog
     * whose button only dismisses it. Callers here pass either a name with an empty message or an
     * empty name with a message, so the outer test passes for both.
     */
    private void handleShareTarget(String target, String message) {
        if (!TextUtils.isEmpty(target) || !TextUtils.isEmpty(message)) {
            if (target.equals("WhatsApp")) {
                NavigationHelper.promptWhatsAppInstall(this, "");
            } else if (target.equals("FaceBook")) {
                NavigationHelper.promptFacebookInstall(this);
            } else {
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(2131755776, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                }).show();
            }
        }
    }

    // 追加设备、版本和登录凭证等公共参数
    private String appendCommonParams(String link) {
        // Each parameter is added only when its name does not already occur anywhere in the link,
        // using a plain substring test. access_token is added only for the site's host. Every
        // piece starts with '&'.
        StringBuffer params = new StringBuffer();
        if (!link.contains("device")) {
            params.append("&device=android");
        }
        if (!link.contains("idcode")) {
            params.append("&idcode=" + DeviceIdUtils.getSoleId(this.context));
        }
        if (!link.contains("version")) {
            params.append("&version=" + AppInfo.getInstance().getVersionName());
        }
        if (!link.contains("access_token") && isSiteHost(link)) {
            params.append("&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken());
        }
        // A link that already has a query gets the pieces appended as they are. Otherwise a '?'
        // joins them, and the leading '&' stays. Example: a link without '?' where only device is
        // missing becomes link + "?&device=android".
        if (!TextUtils.isEmpty(params.toString())) {
            if (link.contains("?")) {
                link = link + params.toString();
            } else {
                String query;
                String paramString = params.toString();
                try {
                    query = paramString.substring(paramString.indexOf("&"));
                } catch (Exception e) {
                    query = paramString;
                }
                link = link + "?" + query;
            }
        }
        return link;
    }

    /**
     * True only for the site's own host or a subdomain of it. The host is lowercased with
     * Locale.ROOT so the device locale cannot change the letters. A link that fails to parse or
     * has no host gives false, so no token is appended.
     */
    private boolean isSiteHost(String link) {
        try {
            String host = Uri.parse(link).getHost();
            if (host == null) {
                return false;
            }
            host = host.toLowerCase(Locale.ROOT);
            return host.equals("listing.example") || host.endsWith(".listing.example");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Steps back through WebView history first. Only when no history is left does it close the
     * screen and then call NavigationHelper.afterFinish.
     */
    private void goBackOrFinish() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            finish();
            NavigationHelper.afterFinish(this);
        }
    }

    /**
     * Installs the toolbar as the action bar with no built-in title. A separate TextView shows the
     * title extra, or a placeholder until onReceivedTitle supplies the page's title. The
     * navigation button behaves like the back key.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(2131296907);
        toolbar.setNavigationIcon(2131231202);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView textView = (TextView) findViewById(2131298579);
        textView.setLayoutParams(new Toolbar.LayoutParams(-2, -2, 17));
        if (this.title == null || this.title.equals("")) {
            textView.setText("......");
        } else {
            textView.setText(this.title);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackOrFinish();
            }
        });
    }

    /**
     * Shows the loading overlay and spinner until onProgressChanged hides them. Turns on
     * JavaScript and DOM and database storage, turns file access off, and installs the navigation
     * and JavaScript-dialog handlers.
     */
    @SuppressLint({"JavascriptInterface"})
    private void setupWebView() {
        this.loadingLayout = (LinearLayout) findViewById(2131296397);
        this.loadingLayout.setBackgroundColor(Color.TRANSPARENT);
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.progressBar = (ProgressBar) findViewById(2131296399);
        this.progressBar.setVisibility(View.VISIBLE);
        this.webView = (WebView) findViewById(2131299621);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAllowFileAccess(false);
        this.webView.getSettings().setAppCacheEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Fixes text zoom at 100% so the system font scale does not resize the page's text.
        this.webView.getSettings().setTextZoom(100);
        // The two file-URL access setters exist only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= 16) {
            this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
            this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                // Each finished page's URL is passed to WebTracker's cookie sync.
                WebTracker.getInstance().syncCookiesFromWebView(pageUrl);
            }

            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                super.onPageStarted(view, pageUrl, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                String houseId;
                String orderId;
                String orderMoney;
                String userPoints;
                String payMoney;
                String postType;
                String type;
                String postId;
                super.shouldOverrideUrlLoading(view, link);
                HashMap hashMap = new HashMap();
                String emptyValue = "";
                // 解析付款链接路径中的键值对参数
                if (link != null && link.contains("home/member/planpay/")) {
                    // The text after the prefix is read as alternating key and value segments.
                    // Example: a planpay link followed by oid/88/money/300 stores oid→88 and
                    // money→300. With an odd number of segments the last key is dropped, and with
                    // two or fewer nothing is stored.
                    String pathParams = link.substring(link.indexOf("/home/member/planpay/") + 21);
                    if (!(pathParams == null || pathParams.equals(""))) {
                        String[] parts = pathParams.split("/");
                        if (parts != null && parts.length > 2) {
                            for (int i = 0; i <= parts.length - 2; i += 2) {
                                hashMap.put(parts[i], parts[i + 1]);
                            }
                        }
                    }
                }
                // A Play Store details link is only recognized here. Further down it returns true
                // before anything else, so nothing opens for it.
                boolean isPlayStoreLink = link != null && link.contains("play.google.com/store/apps/details") && link.substring(link.indexOf("id=") + 3) != null;
                boolean isPaySuccess = link != null && link.contains("home/points/paysuccess");
                boolean isPlanPay = link != null && link.contains("home/member/planpay/");
                boolean isPlanPayPage = link != null && link.contains("home/member/planpay/");
                boolean isPostRent = link != null && link.contains("/home/house/postrent");
                boolean isPostSale = link != null && link.contains("/home/house/postsale");
                if (link != null) {
                    link.contains("home/member/newplan?type=1");
                }
                if (link != null) {
                    link.contains("home/member/newplan?type=2");
                }
                // A detail link's id is the text after '-detail-' up to '.html', prefixed with R
                // for rent or S for sale. Example: a link ending in rent-detail-12345.html gives
                // houseId R12345.
                boolean isHouseDetail = link != null ? link.contains("listing.example/rent-detail-") || link.contains("listing.example/sale-detail-") : false;
                if (isHouseDetail) {
                    houseId = link.substring(link.indexOf("-detail-") + 8);
                } else {
                    houseId = emptyValue;
                }
                if (!(houseId == null || houseId.equals(""))) {
                    String[] detailParts = houseId.split(".html");
                    if (detailParts != null && detailParts.length > 0) {
                        String detailId = detailParts[0].replace(".html", "");
                        if (link.contains("listing.example/rent-detail-")) {
                            houseId = "R" + detailId;
                        } else {
                            houseId = "S" + detailId;
                        }
                    } else {
                        houseId = emptyValue;
                    }
                }
                // A WhatsApp send link goes to the installed app as a VIEW intent. If the app is
                // missing, an install prompt appears; if launching fails, an error dialog appears.
                // The link is consumed in every case.
                if (link.contains("whatsapp://send?")) {
                    try {
                        if (NavigationHelper.isAppInstalled(context, "com.whatsapp")) {
                            Intent whatsAppIntent = new Intent();
                            whatsAppIntent.setAction("android.intent.action.VIEW");
                            whatsAppIntent.setData(Uri.parse(link));
                            startActivity(whatsAppIntent);
                        } else {
                            dispatchShareTarget("WhatsApp", emptyValue);
                        }
                    } catch (Exception e) {
                        dispatchShareTarget(emptyValue, "啟動WhatsApp失敗，請檢查您的手機是否開啟了該應用程式");
                    }
                    return true;
                }
                // The text after 'u=' is sent directly to the Facebook app's share component. A
                // missing app or a failed launch still consumes the link. An empty shared text
                // falls through to the checks further down.
                if (link.contains("https://www.facebook.com/sharer/sharer.php?u=")) {
                    try {
                        if (!NavigationHelper.isAppInstalled(context, "com.facebook.katana")) {
                            dispatchShareTarget("FaceBook", emptyValue);
                            return true;
                        }
                        String sharedText = link.substring(link.indexOf("https://www.facebook.com/sharer/sharer.php?u=") + 45);
                        if (!TextUtils.isEmpty(sharedText)) {
                            Intent shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setComponent(new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"));
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.SUBJECT", "分享資訊");
                            shareIntent.putExtra("android.intent.extra.TEXT", sharedText);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(shareIntent);
                            return true;
                        }
                    } catch (Exception e) {
                        dispatchShareTarget(emptyValue, "啟動Facebook失敗，請檢查您的手機是否開啟了該應用程式");
                        return true;
                    }
                } else if (link.startsWith("tel:")) {
                    try {
                        if (link.contains("?")) {
                            link = link.substring(0, link.indexOf("?"));
                        }
                        Intent dialIntent = new Intent("android.intent.action.VIEW", Uri.parse(link));
                        startActivity(dialIntent);
                    } catch (Exception e) {
                        dispatchShareTarget(emptyValue, "撥打電話失敗，請稍後再試");
                    }
                    return true;
                }
                // Parameters are added before the remaining tests, so the in-page reload and the
                // post-result check see the extended URL. The flags above were computed from the
                // raw link.
                String fullUrl = appendCommonParams(link);
                if (isPlayStoreLink) {
                    return true;
                }
                if (isHouseDetail) {
                    Intent detailIntent = new Intent();
                    // DetailStateStore decides whether the list-style detail screen or the single
                    // detail screen opens. Both receive houseId and type rc_chat.
                    detailIntent.setClass(context, DetailStateStore.getInstance(context).isJumpDetailList() ? HouseDetailListActivity.class : HouseDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "rc_chat");
                    bundle.putString("houseId", houseId);
                    detailIntent.putExtras(bundle);
                    startActivity(detailIntent);
                    return true;
                } else if (isPostRent) {
                    Intent postRentIntent = new Intent();
                    postRentIntent.setClass(context, HousePostKindActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("postTypeId", "1");
                    postRentIntent.putExtras(bundle);
                    startActivity(postRentIntent);
                    return true;
                } else if (isPostSale) {
                    Intent postSaleIntent = new Intent();
                    postSaleIntent.setClass(context, HousePostKindActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("postTypeId", "2");
                    postSaleIntent.putExtras(bundle);
                    startActivity(postSaleIntent);
                    return true;
                } else if (isPaySuccess) {
                    ToastUtils.show("購買成功");
                    finish();
                } else {
                    if (isPlanPay || isPlanPayPage) {
                        // The payment-channel setting controls the native payment screen: '1' and
                        // '2' go on to it, and any other value returns false so the WebView loads
                        // the payment page itself.
                        String payType = AppConfig.getInstance().getPayChannel();
                        if (payType.equals("1")) {
                            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                        } else if (!payType.equals("2")) {
                            return false;
                        }
                        // Missing keys take defaults: empty for oid and type, '0' for money,
                        // user_points, pay_money, post_type and post_id. They are forwarded with
                        // user_points under the user_money key and browse_from fixed at 2.
                        if (hashMap.containsKey("oid")) {
                            orderId = (String) hashMap.get("oid");
                        } else {
                            orderId = "";
                        }
                        if (hashMap.containsKey("money")) {
                            orderMoney = (String) hashMap.get("money");
                        } else {
                            orderMoney = "0";
                        }
                        if (hashMap.containsKey("user_points")) {
                            userPoints = (String) hashMap.get("user_points");
                        } else {
                            userPoints = "0";
                        }
                        if (hashMap.containsKey("pay_money")) {
                            payMoney = (String) hashMap.get("pay_money");
                        } else {
                            payMoney = "0";
                        }
                        if (hashMap.containsKey("post_type")) {
                            postType = (String) hashMap.get("post_type");
                        } else {
                            postType = "0";
                        }
                        if (hashMap.containsKey("type")) {
                            type = (String) hashMap.get("type");
                        } else {
                            type = emptyValue;
                        }
                        if (hashMap.containsKey("post_id")) {
                            postId = (String) hashMap.get("post_id");
                        } else {
                            postId = "0";
                        }
                        Intent payIntent = new Intent();
                        payIntent.setClass(context, UserPayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("oid", orderId);
                        bundle.putString("order_money", orderMoney);
                        bundle.putString("user_money", userPoints);
                        bundle.putString("pay_money", payMoney);
                        bundle.putString("post_type", postType);
                        bundle.putString("type", type);
                        bundle.putString("post_id", postId);
                        bundle.putString("browse_from", "2");
                        payIntent.putExtras(bundle);
                        startActivity(payIntent);
                        return true;
                    } else if (fullUrl.startsWith("http:") || fullUrl.startsWith("https:")) {
                        WebTracker.getInstance().syncCookiesToWebView(ExclusivePlanActivity.this.webView, fullUrl);
                        view.loadUrl(fullUrl);
                        if (fullUrl.contains("/home/house/postresult/type/")) {
                            Intent houseIntent = new Intent();
                            houseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            Bundle bundle = new Bundle();
                            houseIntent.setClass(context, UserHouseActivity.class);
                            bundle.putString("position", "1");
                            houseIntent.putExtras(bundle);
                            startActivity(houseIntent);
                            finish();
                        }
                        return true;
                    }
                }
                // Anything not handled above is left to the WebView.
                return false;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String pageUrl, String message, final JsResult jsResult) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("对话框").setMessage(message).setPositiveButton("确定", null);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + keyEvent);
                        return true;
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
                jsResult.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String pageUrl, String message, final JsResult jsResult) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("对话框").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        jsResult.confirm();
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        jsResult.cancel();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        jsResult.cancel();
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        Log.v("onJsConfirm", "keyCode==" + keyCode + "event=" + keyEvent);
                        return true;
                    }
                });
                builder.create().show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String pageUrl, String message, String defaultValue, final JsPromptResult jsPromptResult) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("对话框").setMessage(message);
                final EditText editText = new EditText(view.getContext());
                editText.setSingleLine();
                editText.setText(defaultValue);
                builder.setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        jsPromptResult.confirm(editText.getText().toString());
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        jsPromptResult.cancel();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        jsPromptResult.cancel();
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        return true;
                    }
                });
                builder.create().show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress >= 70 && ExclusivePlanActivity.this.loadingLayout != null && ExclusivePlanActivity.this.progressBar != null) {
                    ExclusivePlanActivity.this.loadingLayout.setVisibility(View.GONE);
                    ExclusivePlanActivity.this.progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                TextView textView = (TextView) ExclusivePlanActivity.this.findViewById(2131298579);
                if ((ExclusivePlanActivity.this.title == null || ExclusivePlanActivity.this.title.equals("")) && pageTitle != null && !pageTitle.equals("")) {
                    textView.setText(pageTitle);
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() != 4) {
            return super.dispatchKeyEvent(keyEvent);
        }
        if (keyEvent.getAction() == 0 && keyEvent.getRepeatCount() == 0) {
            goBackOrFinish();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492932);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Keys that are absent become empty strings.
            this.url = extras.containsKey("url") ? extras.getString("url") : "";
            this.title = extras.containsKey("title") ? extras.getString("title") : "";
            Prefs debugPrefs = CacheManager.get("591hk_cache_debug");
            // When the debug cache flag is set, the site's host is replaced by its debug host,
            // unless the URL already points there.
            if (debugPrefs != null && debugPrefs.getBoolean("is_open_debug_model") && !this.url.contains(".debug.listing.example")) {
                this.url = this.url.replace(".listing.example", ".debug.listing.example");
            }
        }
        setupWebView();
        setupToolbar();
        boolean isWebUrl = this.url.indexOf("http://") != -1 || this.url.indexOf("https://") != -1;
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();
        // 无网络时显示离线页面
        if (isWebUrl && !isNetworkAvailable) {
            this.webView.loadUrl("file:///android_asset/webapp/offline.html");
            return;
        }
        // The cookie sync receives the same extended URL that is then loaded.
        this.url = appendCommonParams(this.url);
        WebTracker.getInstance().syncCookiesToWebView(this.webView, this.url);
        this.webView.loadUrl(this.url);
    }
}

/*
 * Shows a property's main page and an optional unit page in one WebView, switched by two header
 * tabs, using URLs passed in the launching Intent. onCreate reads the extras, calls initViews to
 * build the views and clients, then picks the first URL to load. The WebViewClient intercepts each
 * navigation: it appends device and login query parameters to links on the app's own host and
 * sends recognised paths to native screens instead of loading them. tabMode is shared by the tab
 * clicks, the URL router and share(), so the share text follows the visible tab. Browsing time is
 * measured from browseStartMillis and posted, with values the page collects, by reportBrowseStats.
 */
package com.lanvavio.android.hk591new.activity.newhouse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.CalculateActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.ui.HousePostKindActivity;
import com.lanvavio.android.hk591new.ui.UserPayActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.ui.newhouse.list.view.NewHouseListActivity;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.AppUtils;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.WebTracker;
import com.lanvavio.android.hk591new.widget2.EvaluationDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BrowserActivity extends BaseActivity {
    /**
     * webView for detail or unit
     */
    private WebView webView;
    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    private ImageButton closeButton;

    /**
     * head tab host
     */
    private TextView mainTab;
    private TextView mainLine;
    private TextView unitTab;
    private TextView unitLine;
    private RelativeLayout mainLayout;
    private RelativeLayout unitLayout;
    private TextView maxDiscountText;

    /**
     * parameters from preActivity
     */
    private String url;
    private String unitUrl;
    private String title;
    /**
     * 1 selects the main tab and 2 the unit tab; updateTabs hides everything first, so any other
     * value leaves both tabs hidden.
     */
    private int tabMode;
    /**
     * Defaults to an empty string so reportBrowseStats posts an empty post_id rather than null
     * when the Intent carries no house id.
     */
    private String houseId = "";
    private String maxDiscount;
    private String shareMainText;
    private String shareUnitText;
    /**
     * Set to "1" once share() opens the chooser, and reset to "0" only when a report gets a
     * response, so a share is counted in the next report sent.
     */
    private String shareFlag = "0";
    private Context context;
    private CacheStore cacheStore;
    /**
     * 記錄時間
     */
    private long browseStartMillis = 0;
    /**
     * Time of a pause inside the app; 0 means there is no pending pause for onResume to subtract.
     */
    private long pauseMillis = 0;
    /**
     * True when onPause has already reported stats because another app came to the front, so
     * onResume starts a fresh period instead of subtracting the pause.
     */
    private boolean pausedForTracking = false;
    /**
     * Collects values from the page bridge and the dial action; reportBrowseStats adds its fixed
     * fields on top, and the map is cleared only after a response arrives.
     */
    private Map<String, String> trackingParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_browser2);

        context = BrowserActivity.this;
        cacheStore = new CacheStore("591hk_cache_debug", BaseApplication.getInstance());

        // A missing key falls back to an empty string; with no extras at all, type stays empty,
        // which selects the final fallback branch below.
        Bundle bundle = getIntent().getExtras();
        String type = "";
        if (bundle != null) {
            url = bundle.containsKey("url") ? bundle.getString("url") : "";
            unitUrl = bundle.containsKey("url2") ? bundle.getString("url2") : "";
            title = bundle.containsKey("title") ? bundle.getString("title") : "";
            type = bundle.containsKey("type") ? bundle.getString("type") : "";
            houseId = bundle.containsKey("house_id") ? bundle.getString("house_id") : "";
            maxDiscount = bundle.containsKey("max_discount") ? bundle.getString("max_discount") : "";

            shareMainText = bundle.containsKey("sharetxt1") ? bundle.getString("sharetxt1") : "";
            shareUnitText = bundle.containsKey("sharetxt2") ? bundle.getString("sharetxt2") : "";
        }

        // Must run before any load, because it assigns webView and installs its clients; it also
        // sets an initial tabMode from whether unitUrl is empty.
        initViews();

        // valid is true when url contains an http or https scheme anywhere; with no network such a
        // page is replaced by the bundled offline page and the method returns early, skipping the
        // timing start at its end.
        boolean valid = url.indexOf("http://") != -1 || url.indexOf("https://") != -1;
        if (valid && !NetworkUtils.isNetworkAvailable(context)) {
            webView.loadUrl("file:///android_asset/webapp/offline.html");
            return;
        } else {
            // With the debug switch on, the host suffix is rewritten to its debug form; the
            // contains check keeps an already rewritten URL from gaining a second debug segment.
            // Only url is rewritten, not unitUrl.
            if (cacheStore != null && cacheStore.getBoolean("is_open_debug_model") && !url.contains(".debug.homes.example")) {
                // 如果當前開啟了debug模式
                url = url.replace(".homes.example", ".debug.homes.example");
            }

            // open detail page
            if (type.equals("detail")) {
                WebTracker.getInstance().syncCookiesToWebView(webView, url);
                webView.loadUrl(url);
                tabMode = 1;
                updateTabs(tabMode);
            } else if (type.equals("unit")) {
                WebTracker.getInstance().syncCookiesToWebView(webView, unitUrl);
                webView.loadUrl(unitUrl);
                tabMode = 2;
                updateTabs(tabMode);
            } else {
                // Any other type prefers unitUrl when it is present. tabMode keeps the value
                // initViews set (2 when unitUrl is non-empty, otherwise 1), so the highlighted tab
                // matches the page loaded.
                if (unitUrl != null && unitUrl.length() > 0) {
                    WebTracker.getInstance().syncCookiesToWebView(webView, unitUrl);
                    webView.loadUrl(unitUrl);
                } else {
                    WebTracker.getInstance().syncCookiesToWebView(webView, url);
                    webView.loadUrl(url);
                }
            }
        }
        // Browsing time is counted from the moment the first load was requested.
        browseStartMillis = System.currentTimeMillis();
    }

    /**
     * Opens the system chooser with plain text, using shareUnitText when the unit tab is active
     * (tabMode 2) and shareMainText otherwise. shareFlag is set only if startActivity returns
     * normally; any exception is swallowed and leaves the flag unchanged.
     */
    private void share() {
        try {
            String title = context.getResources().getString(R.string.more_text_share_to);
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.more_text_share_subject));
            String shareText = shareMainText;
            if (tabMode == 2) {
                shareText = shareUnitText;
            }
            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, title));
            shareFlag = "1";
        } catch (Exception e) {
        }
    }

    /**
     * Resets all four views to hidden with their default gravity, then reveals them by mode. Mode
     * 1 shows the main tab, and shows the unit tab and main underline only when unitUrl is
     * non-empty; otherwise the main tab is centred alone. Mode 2 shows both tabs with the unit
     * underline. Example: tabMode 1 with unitUrl "" leaves only mainLayout visible, centred.
     */
    private void updateTabs(int tabMode) {
        mainLayout.setVisibility(View.GONE);
        mainLine.setVisibility(View.GONE);
        unitLine.setVisibility(View.GONE);
        unitLayout.setVisibility(View.GONE);
        mainLayout.setGravity(Gravity.RIGHT);
        unitLayout.setGravity(Gravity.LEFT);
        if (tabMode == 1) {
            mainLayout.setVisibility(View.VISIBLE);
            if (unitUrl != null && unitUrl.length() > 0) {
                mainLine.setVisibility(View.VISIBLE);
                unitLayout.setVisibility(View.VISIBLE);
            } else {
                mainLayout.setGravity(Gravity.CENTER);
            }
            unitLine.setVisibility(View.GONE);
        } else if (tabMode == 2) {
            mainLayout.setVisibility(View.VISIBLE);
            unitLayout.setVisibility(View.VISIBLE);
            mainLine.setVisibility(View.GONE);
            unitLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the views, wires the header buttons and tabs, then configures the WebView and its
     * two clients; webView is assigned only here.
     */
    @SuppressLint("JavascriptInterface")
    private void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
        // The loading overlay starts visible over a transparent background until onProgressChanged
        // reaches 100.
        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.body_progress_bar);
        closeButton = (ImageButton) findViewById(R.id.ib_close);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Steps back through WebView history first and closes the screen only when no history
        // remains, the same rule onKeyDown applies to the hardware back key.
        findViewById(R.id.head_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });


        findViewById(R.id.head_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        mainTab = (TextView) findViewById(R.id.tv_main);
        mainLine = (TextView) findViewById(R.id.tv_main_line);
        unitTab = (TextView) findViewById(R.id.tv_unit);
        unitLine = (TextView) findViewById(R.id.tv_unit_line);
        mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
        unitLayout = (RelativeLayout) findViewById(R.id.rl_unit);
        maxDiscountText = (TextView) findViewById(R.id.tv_max_discount);
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
        // The discount label is filled only when a value was passed; otherwise it keeps its layout
        // text.
        if (maxDiscount != null && maxDiscount.length() > 0) {
            maxDiscountText.setText("最高優惠" + maxDiscount);
        }

        // Initial tab is the unit tab when a unit URL exists, else the main tab; onCreate may
        // override this by type.
        if (unitUrl != null && unitUrl.length() > 0) {
            tabMode = 2;
            updateTabs(tabMode);
        } else {
            tabMode = 1;
            updateTabs(tabMode);
        }

        // Tab clicks move the highlight even when offline, but reload the page only when a network
        // is available. The listeners read the webView field at click time, after it has been
        // assigned below.
        mainTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabMode = 1;
                updateTabs(tabMode);
                if (NetworkUtils.isNetworkAvailable(context)) {
                    WebTracker.getInstance().syncCookiesToWebView(webView, url);
                    webView.loadUrl(url);
                }
            }
        });

        unitTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabMode = 2;
                updateTabs(tabMode);
                // The unit tab also requires unitUrl to be non-null before loading.
                if (unitUrl != null && NetworkUtils.isNetworkAvailable(context)) {
                    WebTracker.getInstance().syncCookiesToWebView(webView, unitUrl);
                    webView.loadUrl(unitUrl);
                }
            }
        });

        webView = (WebView) findViewById(R.id.wv_webView);
        // Enables JavaScript, DOM storage, database storage and app cache, and lets scripts open
        // windows on their own.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Drops the search box bridge name that older WebView versions registered, so the page
        // sees only the bridge added next.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // Page scripts call NewHouseJavaInterface.onBehaviorCollection(name, value) to add
        // tracking values for the next report.
        webView.addJavascriptInterface(new BehaviorBridge(), "NewHouseJavaInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);

                // 注入参数
                if (!TextUtils.isEmpty(url) && !url.startsWith("tel:") && isAppHost(url)) {
                    url = appendParams(url);
                }

                // Path segments after the planpay prefix, up to '?', are read as alternating
                // key/value pairs. Example: "/home/member/planpay/oid/12/money/30?x=1" gives
                // "oid/12/money/30", mapped to oid=12 and money=30. Fewer than three segments
                // leave the map empty, and an odd trailing segment is ignored.
                Map<String, String> paramsMap = new HashMap<String, String>();
                if (url != null) {
                    if (url.contains("home/member/planpay/")) {
                        int start = url.indexOf("/home/member/planpay/");
                        String param = url.substring(start + 21).split("\\?")[0];
                        if (param != null && !param.equals("")) {
                            String[] params = param.split("/");
                            if (params != null && params.length > 2) {
                                for (int i = 0; i <= params.length - 2; i = i + 2) {
                                    paramsMap.put(params[i], params[i + 1]);
                                }
                            }
                        }
                    }
                }

                // Store app-details links are flagged and later swallowed by returning true, so
                // they are never opened inside the WebView.
                boolean isPlayStore = false;
                if (url != null) {
                    if (url.contains("play.google.com/store/apps/details")) {
                        int start = url.indexOf("id=");
                        String param = url.substring(start + 3);
                        if (param != null) {
                            isPlayStore = true;
                        }
                    }
                }

                boolean isPaySuccess = url != null && url.contains("home/points/paysuccess");
                boolean isPlanPay = url != null && url.contains("home/member/planpay/");
                boolean isPlanPayMonth = url != null && url.contains("home/member/planpay/");
                boolean isPostRent = url != null && url.contains("/home/house/postrent");
                boolean isPostSale = url != null && url.contains("/home/house/postsale");
                boolean isRefreshApp = url != null && url.contains("home/member/newplan?type=1");
                boolean isVisitRecord = url != null && url.contains("home/member/newplan?type=2");
                boolean isValuation = url != null && url.contains("home/dealData/housingValuation");
                // Both the normal and the debug list host open the native new-house list.
                boolean isNewHouseList = (url != null && url.contains("newproperty.homes.example/lists.html"))
                        || (url != null && url.contains("newproperty.debug.homes.example/lists.html"));
                // Rent and sale detail pages on the app host go to a native detail screen;
                // excluding them from isDetail keeps them from being loaded in the WebView.
                boolean isLoadUrl = url != null && (url.contains("homes.example/rent-detail-") || url.contains("homes.example/sale-detail-"));
                boolean isPhoneNum = url != null && url.startsWith("tel:");
                // Any other URL containing "detail" switches to the main tab and lets the WebView
                // load it; a URL containing "newhouseunit" does the same for the unit tab.
                boolean isDetail = url != null && url.contains("detail") && !isLoadUrl && !isPlayStore;
                boolean isUnit = url != null && url.contains("newhouseunit");
                String detailHouseId = "";
                // Takes the text between "-detail-" and ".html" and prefixes it with R for rent or
                // S for sale. Example: "/rent-detail-123.html?device=android" gives
                // "123.html?device=android", split to "123", then "R123". The split pattern is a
                // regex, so its '.' matches any character.
                if (isLoadUrl) {
                    int start = url.indexOf("-detail-");
                    String param = url.substring(start + 8);
                    if (param != null && !param.equals("")) {
                        String[] params = param.split(".html");
                        if (params != null && params.length > 0) {
                            param = params[0].replace(".html", "");
                            detailHouseId = url.contains("homes.example/rent-detail-") ? "R" + param : "S" + param;
                        }
                    }
                }

                if (isPhoneNum) {
                    dialPhone(url);
                    return true;
                } else if (isDetail) {
                    tabMode = 1;
                    updateTabs(tabMode);
                    return false;
                } else if (isUnit) {
                    tabMode = 2;
                    updateTabs(tabMode);
                    return false;
                } else if (isPlayStore) {
                    return true;
                } else if (isNewHouseList) {
                    Intent intent = new Intent();
                    intent.setClass(BrowserActivity.this, NewHouseListActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return true;
                } else if (isValuation) {
                    // 跳转到房价估值
                    Intent intent = new Intent();
                    intent.setClass(BrowserActivity.this, CalculateActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return true;
                } else if (isLoadUrl) {
                    Intent intent = new Intent();
                    // A flag in DetailStateStore chooses between the list screen and the single
                    // detail screen; both receive type "rc_chat" and the parsed houseId.
                    if (DetailStateStore.getInstance(context).isJumpDetailList()) {
                        intent.setClass(context, HouseDetailListActivity.class);
                    } else {
                        intent.setClass(context, HouseDetailActivity.class);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("type", "rc_chat");
                    bundle.putString("houseId", detailHouseId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return true;
                } else if (isPostRent) {
                    //跳转发布出租页面
                    Intent intent = new Intent();
                    intent.setClass(BrowserActivity.this, HousePostKindActivity.class);
                    Bundle bundle = new Bundle();
                    // postTypeId "1" opens posting for rent; the next branch passes "2" for sale.
                    bundle.putString("postTypeId", "1");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return true;
                } else if (isPostSale) {
                    //跳转发布出售页面
                    Intent intent = new Intent();
                    intent.setClass(BrowserActivity.this, HousePostKindActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("postTypeId", "2");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return true;
                } else if (isPaySuccess) {
                    //完成支付
                    Toast.makeText(context, "購買成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (isPlanPay || isPlanPayMonth) {
                    // Missing keys default to "" for oid and type and to "0" for amounts and ids;
                    // the screen closes after the payment screen starts.
                    String oid = paramsMap.containsKey("oid") ? paramsMap.get("oid") : "";
                    String order_money = paramsMap.containsKey("money") ? paramsMap.get("money") : "0";
                    String user_money = paramsMap.containsKey("user_points") ? paramsMap.get("user_points") : "0";
                    String pay_money = paramsMap.containsKey("pay_money") ? paramsMap.get("pay_money") : "0";
                    String post_type = paramsMap.containsKey("post_type") ? paramsMap.get("post_type") : "0";
                    String type = paramsMap.containsKey("type") ? paramsMap.get("type") : "";
                    String post_id = paramsMap.containsKey("post_id") ? paramsMap.get("post_id") : "0";
                    //跳转到充值页
                    Intent intent = new Intent();
                    intent.setClass(BrowserActivity.this, UserPayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("oid", oid);
                    bundle.putString("order_money", order_money);
                    bundle.putString("user_money", user_money);
                    bundle.putString("pay_money", pay_money);
                    bundle.putString("post_type", post_type);
                    bundle.putString("type", type);
                    bundle.putString("post_id", post_id);

                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    return true;
                } else {
                    // Other http(s) URLs are loaded explicitly and true is returned, so the
                    // WebView opens the rewritten URL with appended parameters rather than the
                    // original one. Other schemes reach return false.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        WebTracker.getInstance().syncCookiesToWebView(webView, url);
                        view.loadUrl(url);
                        // A post result page additionally runs the rating dialog check after the
                        // load starts.
                        if (url.contains("/home/house/postresult/type/")) {
                            //发帖成功弹出评分弹窗
                            EvaluationDialog dialog = new EvaluationDialog(BrowserActivity.this);
                            dialog.setup(BrowserActivity.this);
                            dialog.checkPublishPrompt();
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The close button is hidden again whenever a finished page leaves no back
                // history.
                if (!webView.canGoBack()) {
                    closeButton.setVisibility(View.GONE);
                }

                // After each page finishes, cookies for that URL are handed back to WebTracker.
                WebTracker.getInstance().syncCookiesFromWebView(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The overlay is hidden once progress reaches 100 and is never shown again for
                // later loads.
                if (newProgress >= 100) {
                    if (loadingLayout != null && progressBar != null) {
                        loadingLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                TextView textTitle = (TextView) findViewById(R.id.toolbar_title);
                // The page title replaces the header text only when no title extra was passed.
                if ((BrowserActivity.this.title == null || BrowserActivity.this.title.equals("")) && title != null && !title.equals("")) {
                    textTitle.setText(title);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, final JsResult result) {
                // Shows the page's alert in a native dialog and calls result.confirm() right after
                // showing it, so the page script continues without waiting for the tap. The key
                // listener consumes every key and the dialog is not cancelable, so only the OK
                // button dismisses it.
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                b.setTitle("对话框").setMessage(message)
                        .setPositiveButton("确定", null);
                // 屏蔽keycode等于84之类的按键
                b.setOnKeyListener(new AlertDialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        return true;
                    }
                });
                // 禁止响应按back键的事件
                b.setCancelable(false);
                AlertDialog alert = b.create();
                alert.show();
                result.confirm();
                return true;

            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                // The page's confirm() gets true only from OK; Cancel or a cancel of the dialog
                // gives false, so each dialog settles the JsResult once. The key listener consumes
                // every key.
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                b.setTitle("对话框").setMessage(message)
                        .setPositiveButton("确定", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        }).setNeutralButton("取消", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        result.cancel();
                    }
                });
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
                b.create().show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url,
                                      String message, String defaultValue, final JsPromptResult result) {
                // Returns the single-line field's text, pre-filled with defaultValue, on OK, and
                // cancels otherwise, giving the page's prompt() null.
                AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
                b.setTitle("对话框").setMessage(message);
                // 设置输入框
                final EditText et = new EditText(view.getContext());
                et.setSingleLine();
                et.setText(defaultValue);
                b.setView(et)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm(et.getText().toString());
                            }
                        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        result.cancel();
                    }
                });
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                b.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
                b.create().show();
                return true;

            }
        });
    }

    /**
     * Adds the fixed fields on top of any bridge or dial values, overwriting page values with the
     * same names. browse_time is whole seconds: a start of 10,000 ms and a current time of 75,500
     * ms give "65". The map is cleared only on response, so a second call before then posts the
     * same values again with new timing.
     */
    private void reportBrowseStats() {
        if (trackingParams != null) {
            trackingParams.put("access_token", BaseApplication.getInstance().getUserInfo().getAccessToken());
            trackingParams.put("browse_time", (System.currentTimeMillis() - browseStartMillis) / 1000 + "");
            trackingParams.put("idcode", DeviceIdUtils.getSoleId(this));
            trackingParams.put("post_id", houseId);
            trackingParams.put("share", shareFlag);
            trackingParams.put("type", "3");
            trackingParams.put("device", "android");
            HttpRequestManager.getInstance().post(ApiUrls.addBehaviorUrl, trackingParams, new ResponseCallback() {
                @Override
                public void onResult(String response) {
                    shareFlag = "0";
                    trackingParams.clear();
                }
            });
        }
    }

    /**
     * True for the exact host or any subdomain, compared in lower case; URLs without a host, such
     * as tel: links, return false. A host that only ends with the domain text, without the leading
     * dot, does not match.
     */
    private boolean isAppHost(String _url) {
        String host = Uri.parse(_url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("homes.example") || host.endsWith(".homes.example");
    }

    private String appendParams(String _url) {
        StringBuffer buffer = new StringBuffer();
        if (!_url.contains("device")) {
            buffer.append("&device=android");
        }

        if (!_url.contains("idcode")) {
            buffer.append("&idcode=" + DeviceIdUtils.getSoleId(context));
        }

        if (!_url.contains("version")) {
            buffer.append("&version=" + AppInfo.getInstance().getVersionName());
        }

        if (!_url.contains("access_token")) {
            buffer.append("&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken());
        }

        if (!TextUtils.isEmpty(buffer.toString())) {
            if (_url.contains("?")) {
                _url = _url + buffer.toString();
            } else {
                String _url_ = buffer.toString();
                try {
                    // A non-empty buffer always starts with '&', so indexOf returns 0 and exactly
                    // that one character is dropped.
                    _url_ = _url_.substring(_url_.indexOf("&") + 1, _url_.length());
                } catch (Exception e) {
                }
                _url = _url + "?" + _url_;
            }
        }

        return _url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause to another app the stats were already posted, so timing restarts. After a
        // pause inside the app, the pause length is added to the start so it is excluded. Example:
        // start 1,000 ms, pause at 5,000, resume at 8,000 gives a start of 4,000; at 10,000
        // browse_time is 6 s, which is 4 s before the pause plus 2 s after.
        if (pausedForTracking) {
            // Stats were already reported on pause, start a new browsing period.
            pausedForTracking = false;
            browseStartMillis = System.currentTimeMillis();
        } else if (pauseMillis > 0) {
            // Exclude the time spent paused from the browsing time.
            long pausedDuration = System.currentTimeMillis() - pauseMillis;
            browseStartMillis += pausedDuration;
            pauseMillis = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When another app is in front the period is reported at once; otherwise only the pause
        // time is stored for onResume to subtract.
        if (AppUtils.INSTANCE.isOtherAppOnTop(this)) {
            // Report now and restart timing on resume.
            pausedForTracking = true;
            reportBrowseStats();
        } else {
            pauseMillis = System.currentTimeMillis();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The final report covers the time since the last period started.
        reportBrowseStats();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key walks WebView history before the default handling closes the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Strips dashes and "轉" from the tel: URI, then opens the dialer without placing the call.
     * Example: "tel:1234-5678" becomes "tel:12345678". It also records phone=1 for the next
     * report.
     */
    private void dialPhone(String phoneNumber) {
        if (phoneNumber != null && !phoneNumber.equals("")) {
            phoneNumber = phoneNumber.replace("-", "").replace("轉", "");
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber)));
            if (trackingParams != null) {
                trackingParams.put("phone", "1");
            }
        }
    }

    /**
     * Exposed to page scripts under the name given to addJavascriptInterface; only the annotated
     * method can be called. WebView invokes it on its own JavaScript thread, not the main thread.
     * Empty names or values are ignored, a null map is recreated, and a repeated name overwrites
     * the earlier value.
     */
    class BehaviorBridge {
        public BehaviorBridge() {
        }

        @JavascriptInterface
        public void onBehaviorCollection(String name, String value) {
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                if (trackingParams == null) {
                    trackingParams = new HashMap<>();
                }
                trackingParams.put(name, value);
            }
        }
    }
}

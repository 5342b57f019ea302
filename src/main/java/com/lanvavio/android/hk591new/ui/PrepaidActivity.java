/*
 * Hosts a WebView that shows the signed-in user's prepaid plan records, with two tabs that reload
 * the list for the rent or sale type, and turns certain in-page navigations into native screens.
 * onCreate reads the start URL and title from the intent and switches the host to the debug host
 * when a cached flag is set. It then builds the views and toolbar and loads either a bundled
 * offline page or the URL with device, id, version and token parameters added. Cookies go into the
 * WebView through the shared WebTracker before each load this class starts, and are read back when
 * a page finishes. JavaScript alert, confirm and prompt calls appear as native dialogs.
 */
package com.lanvavio.android.hk591new.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.WebTracker;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.widget2.EvaluationDialog;

import java.util.HashMap;
import java.util.Locale;

/**
 * The fields are filled in a fixed order: onCreate sets url and title first, initViews creates web
 * and the tab views, and initToolbar reads title and uses web and prepaidListTab from its click
 * listener. Moving initToolbar above initViews, or the bundle parsing below either call, would
 * leave those fields unset or empty when they are read.
 */
public class PrepaidActivity extends BaseAppCompatActivity {
    /**
     * Title passed in the intent. When it is null or empty, the toolbar shows "......" until the
     * page reports its own title; when it is set, the page title never replaces it.
     */
    public String title;
    public WebView web;
    private LinearLayout mLinPageLoading;
    private ProgressBar mProgressBar;
    private TextView rightText;
    /**
     * Link read from the "link" preference in initToolbar. The right toolbar text loads it after
     * adding the token and device parameters.
     */
    private String linkUrl = "";

    private LinearLayout prepaidListTab;
    private TextView rentTextView;
    private TextView saleTextView;
    /**
     * Selected tab: "1" is rent and "2" is sale. It starts at "1", so the rent tab is coloured as
     * selected when the views are built.
     */
    private String tabType = "1";
    /**
     * URL of the current page. onCreate sets it and each tab click replaces it. It starts as an
     * empty string, so the contains and indexOf checks in onCreate still work when no extras are
     * passed.
     */
    public String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prepaid);

        // Without extras, url stays empty. That fails the http check below, so the else branch
        // loads the empty string with the common parameters added.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.containsKey("url") ? bundle.getString("url") : "";
            title = bundle.containsKey("title") ? bundle.getString("title") : "";

            // The debug flag comes from a separate cache store. When it is on, every occurrence of
            // the production host suffix becomes the debug one. The contains check stops a URL
            // that already points at the debug host from being rewritten a second time.
            CacheStore cacheStore = new CacheStore("591hk_cache_debug", this);
            boolean isDebugModel = cacheStore.getBoolean("is_open_debug_model");
            if (isDebugModel && !url.contains(".debug.591.com.hk")) {
                url = url.replace(".591.com.hk", ".debug.591.com.hk");
            }
        }

        initViews();

        initToolbar();

        boolean hasUrl = false;
        // The offline page is chosen only for http or https URLs with no network. A URL with any
        // other scheme takes the normal branch even when offline.
        if (url.indexOf("http://") != -1 || url.indexOf("https://") != -1) {
            hasUrl = true;
        }
        boolean isConnect = NetworkUtils.isNetworkAvailable(context);
        if (hasUrl && !isConnect) {
            String loadUrl = "";
            loadUrl = "file:///android_asset/webapp/offline.html";
            web.loadUrl(loadUrl);
        } else {
            // Parameters are added before the cookie sync so that the same final URL is used for
            // both the sync and the load.
            url = appendCommonParams(url);
            WebTracker.getInstance().syncCookiesToWebView(web, url);
            web.loadUrl(url);
        }

    }

    @SuppressLint("JavascriptInterface")
    private void initViews() {
        // The loading overlay and spinner start visible. onProgressChanged hides them once the
        // page reaches the progress threshold. Setting the background to 0x00000000 gives it zero
        // alpha, so the page shows through the overlay.
        mLinPageLoading = (LinearLayout) findViewById(R.id.body_loading_layout);
        mLinPageLoading.setBackgroundColor(0x00000000);
        mLinPageLoading.setVisibility(View.VISIBLE);
        mProgressBar = (ProgressBar) findViewById(R.id.body_progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);

        // The tab bar is kept in a field so that the right toolbar text can hide it when it opens
        // the linked page.
        prepaidListTab = (LinearLayout) findViewById(R.id.ll_user_prepaid);

        LinearLayout rentTab = (LinearLayout) findViewById(R.id.ll_user_prepaid_rent);
        /*檢視租樓預付記錄*/
        rentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, so the list is not
                // reloaded. Otherwise the state changes first and the two labels swap colours.
                if (tabType != null && tabType.equals("1")) {
                    return;
                } else {
                    tabType = "1";
                }
                rentTextView.setTextColor(0xfffe6200);
                saleTextView.setTextColor(0xff6d6c6c);

                // The tab URL is built here with the version, access token and type, and is not
                // passed through appendCommonParams. So it carries no idcode, and the device and
                // token appear once each.
                url = "https://www.591.com.hk/home/member/newplan?device=android&version=" + AppInfo.getInstance().getVersionName() + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken() +
                        "&type=1";
                WebTracker.getInstance().syncCookiesToWebView(web, url);
                web.loadUrl(url);
            }
        });

        LinearLayout saleTab = (LinearLayout) findViewById(R.id.ll_user_prepaid_sale);

        /*檢視出售預付記錄*/
        saleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabType != null && tabType.equals("2")) {
                    return;
                } else {
                    tabType = "2";
                }
                rentTextView.setTextColor(0xff6d6c6c);
                saleTextView.setTextColor(0xfffe6200);

                url = "https://www.591.com.hk/home/member/newplan?device=android&version=" + AppInfo.getInstance().getVersionName() + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken() +
                        "&type=2";
                WebTracker.getInstance().syncCookiesToWebView(web, url);
                web.loadUrl(url);
            }
        });


        // The listeners above read rentTextView and saleTextView only when a tab is tapped, so
        // assigning them here, after the listeners are registered, is enough. Each label is the
        // first child of its tab layout.
        rentTextView = (TextView) rentTab.getChildAt(0);
        saleTextView = (TextView) saleTab.getChildAt(0);
        // Sets the starting colours from tabType. The selected tab gets the first colour value and
        // the other tab the second, the same pair the click handlers use.
        if (tabType != null && tabType.equals("2")) {
            rentTextView.setTextColor(0xff6d6c6c);
            saleTextView.setTextColor(0xfffe6200);
        } else {
            rentTextView.setTextColor(0xfffe6200);
            saleTextView.setTextColor(0xff6d6c6c);
        }


        web = (WebView) findViewById(R.id.wv_webView);

        /*初始化webView*/
        WebSettings webSettings = web.getSettings();
        // JavaScript, DOM storage, the database and the app cache are switched on for the hosted
        // pages. An object named "demo" is exposed to scripts; its class declares no methods of
        // its own.
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        //提供給js的接口物件,最後一個引數為在web頁面使用的別名
        web.addJavascriptInterface(new JsBridge(), "demo");

        // The client decides, for each navigation, whether to open a native screen, reload in
        // place or let the WebView handle the URL. Returning true stops the WebView from loading
        // the URL itself.
        web.setWebViewClient(new WebViewClient() {//新增客戶端支援

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The planpay path segments after the prefix are read as alternating key and value
                // pairs. For example, ".../home/member/planpay/oid/12/money/50" gives
                // "oid/12/money/50", which splits into four parts and yields oid=12 and money=50.
                super.shouldOverrideUrlLoading(view, url);
                HashMap<String, String> param = new HashMap<String, String>();
                if (url != null && url.contains("home/member/planpay/")) {
                    String queryParam = url.substring(url.indexOf("/home/member/planpay/") + 21);
                    if (queryParam != null && !queryParam.equals("")) {
                        String[] queryParamA = queryParam.split("/");
                        if (queryParamA != null && queryParamA.length > 2) {
                            // The loop runs only when there are more than two segments, so a
                            // single pair such as "oid/12" is not read. With an odd count the last
                            // key, which has no value, is dropped; for five segments ii takes 0
                            // and 2.
                            for (int ii = 0; ii <= queryParamA.length - 2; ii += 2) {
                                String key = queryParamA[ii];
                                String value = queryParamA[ii + 1];
                                param.put(key, value);
                            }
                        }
                    }
                }
                boolean isPlayStoreUrl = false;
                // Any URL for an app store details page is caught, and the store branch below
                // returns true without opening anything.
                if (url != null && url.contains("play.google.com/store/apps/details")) {//是否進入應用市場
                    String appId = url.substring(url.indexOf("id=") + 3);
                    if (appId != null) {
                        isPlayStoreUrl = true;
                    }
                }
                boolean isPaySuccess = false;//刊登/續期成功
                if (url != null && url.contains("home/points/paysuccess")) {
                    isPaySuccess = true;
                }
                boolean isPlanPay = false;//免費刊登中產生付款訂單
                if (url != null && url.contains("home/member/planpay/")) {
                    isPlanPay = true;
                }
                boolean isPlanPay2 = false;//免費刊登中產生付款訂單
                if (url != null && url.contains("home/member/planpay/")) {
                    isPlanPay2 = true;
                }
                boolean isRentPostUrl = false;
                if (url != null && url.contains("/home/house/postrent")) {
                    isRentPostUrl = true;
                }
                boolean isSalePostUrl = false;
                if (url != null && url.contains("/home/house/postsale")) {
                    isSalePostUrl = true;
                }

                boolean isRentDetailUrl = false;
                // Rent and sale detail pages both open the native detail screen. The number
                // between "-detail-" and ".html" becomes the house id with an R or S prefix, so
                // ".../rent-detail-123.html" gives "R123".
                if (url != null && (url.contains("591.com.hk/rent-detail-") || url.contains("591.com.hk/sale-detail-"))) {
                    isRentDetailUrl = true;
                }
                String id = "";
                if (isRentDetailUrl) {//詳情
                    String queryParam = url.substring(url.indexOf("-detail-") + 8);
                    if (queryParam != null && !queryParam.equals("")) {
                        String[] queryParamA = queryParam.split(".html");
                        if (queryParamA != null && queryParamA.length > 0) {
                            String qV = queryParamA[0].replace(".html", "");
                            if (url.contains("591.com.hk/rent-detail-")) {
                                id = "R" + qV;
                            } else {
                                id = "S" + qV;
                            }

                        }
                    }
                }

                // Computed for every URL but used only in the final branch, where the page is
                // reloaded in place.
                String newUrl = appendCommonParams(url);

                // The branches are tested in this order, so a URL matching several patterns takes
                // the first: store, detail, rent post, sale post, pay success, then plan pay.
                if (isPlayStoreUrl) {//應用市場
                    return true;
                } else if (isRentDetailUrl) {//套用詳情
                    Intent detailIntent = new Intent();
                    //判斷是否打開詳情列表
                    Class<?> cls = HouseDetailActivity.class;
                    DetailStateStore detailStateStore = DetailStateStore.getInstance(context);
                    // The DetailStateStore setting decides whether the list-style detail screen
                    // opens instead of the single-house screen. Both receive the same extras.
                    if (detailStateStore.isJumpDetailList()){
                        cls = HouseDetailListActivity.class;
                    }

                    detailIntent.setClass(context, cls);
                    final Bundle detail_bundle = new Bundle();
                    // The detail screen is given type "rc_chat" and the house id built above. When
                    // parsing found nothing, the id is an empty string.
                    detail_bundle.putString("type", "rc_chat");
                    detail_bundle.putString("houseId", id);
                    detailIntent.putExtras(detail_bundle);
                    startActivity(detailIntent);

                    return true;
                } else if (isRentPostUrl) {//租房刊登
                    // The rent and sale posting pages open the native posting-type screen.
                    // postTypeId is "1" for rent and "2" for sale, the same codes as the tabs.
                    Intent postIntent = new Intent();
                    postIntent.setClass(PrepaidActivity.this, HousePostKindActivity.class);
                    final Bundle postBundle = new Bundle();
                    postBundle.putString("postTypeId","1");
                    postIntent.putExtras(postBundle);
                    startActivity(postIntent);
                    return true;
                } else if (isSalePostUrl) {//售房刊登
                    Intent postIntent = new Intent();
                    postIntent.setClass(PrepaidActivity.this, HousePostKindActivity.class);
                    final Bundle postBundle = new Bundle();
                    postBundle.putString("postTypeId","2");
                    postIntent.putExtras(postBundle);
                    startActivity(postIntent);
                    return true;
                } else if (isPaySuccess) {//刊登/續期成功
                    // After a successful purchase the activity shows a short toast and closes
                    // itself. This branch returns false from the final statement of the method.
                    Toast.makeText(context, "購買成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (isPlanPay || isPlanPay2) {
                    String oid = "";
                    String order_money = "";
                    String user_money = "";
                    String pay_money = "";
                    String post_type = "";
                    String type = "";
                    String post_id = "";
                    if (param.containsKey("oid")) {
                        oid = param.get("oid");
                    }
                    if (param.containsKey("money")) {
                        order_money = param.get("money");
                    } else {
                        order_money = "0";
                    }
                    if (param.containsKey("user_points")) {
                        user_money = param.get("user_points");
                    } else {
                        user_money = "0";
                    }
                    if (param.containsKey("pay_money")) {
                        pay_money = param.get("pay_money");
                    } else {
                        pay_money = "0";
                    }
                    if (param.containsKey("post_type")) {
                        post_type = param.get("post_type");
                    } else {
                        post_type = "0";
                    }
                    if (param.containsKey("type")) {
                        type = param.get("type");
                    } else {
                        type = "";
                    }
                    if (param.containsKey("post_id")) {
                        post_id = param.get("post_id");
                    } else {
                        post_id = "0";
                    }
                    // All values go to UserPayActivity as strings, with no conversion to numbers.
                    Intent intent = new Intent();
                    intent.setClass(PrepaidActivity.this, UserPayActivity.class);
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

                    // The activity closes after starting the payment screen, so going back from
                    // payment does not return to this list.
                    finish();
                    return true;
                } else {
                    //刊登成功界面跳转到評價
                    if (newUrl.startsWith("http:") || newUrl.startsWith("https:")) {
                        // Any other http or https navigation is reloaded here with the common
                        // parameters added and cookies synced first, instead of letting the
                        // WebView follow the bare URL.
                        WebTracker.getInstance().syncCookiesToWebView(web, newUrl);
                        view.loadUrl(newUrl);
                        // On the post result page the evaluation dialog is set up and asked to
                        // check whether to show its publish prompt, while the page loads
                        // underneath.
                        if (newUrl.contains("/home/house/postresult/type/")) {//去评价
                            //驗證是否上架等提示
                            EvaluationDialog evaluationDialog = new EvaluationDialog(PrepaidActivity.this);
                            evaluationDialog.setup(PrepaidActivity.this);
                            evaluationDialog.checkPublishPrompt();
                        }
                        return true;
                    }
                    // URLs with other schemes return false, so the WebView handles them itself.
                    return false;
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
                // Cookies the page set or changed are copied back into the shared tracker after
                // each load, so the next native or web request can use them.
                WebTracker.getInstance().syncCookiesFromWebView(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
        });
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The overlay is hidden once progress reaches 70, before the page has fully
                // loaded. The null check guards against a callback arriving before initViews has
                // assigned the views.
                if (newProgress >= 70) {
                    if (mLinPageLoading != null && mProgressBar != null) {
                        mLinPageLoading.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
                // The page title is shown only when no title came from the intent and the page
                // title is not empty.
                if ((PrepaidActivity.this.title == null || PrepaidActivity.this.title.equals("")) && title != null && !title.equals("")) {
                    mTitle.setText(title);
                }
            }

            /*視窗**********************************************************************************************/
            //當在頁面用 alert("bbb"); 時會出現的東西是下面的函式，我們利用AlertDialog來顯示js訊息，當然這裡你可以自定義一個View來充當問顯示
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The alert is confirmed right after the dialog is shown, so the script carries on
                // without waiting for the user. Returning true stops the WebView from showing its
                // own alert.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(view.getContext());
                alertBuilder.setTitle("对话框").setMessage(message).setPositiveButton("确定", null);
                // The key listener returns true for every key, Back included, and the dialog
                // cannot be cancelled, so only its button closes it.
                alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                        return true;
                    }
                });
                // 禁用響應按鈕
                alertBuilder.setCancelable(false);
                // The button has no listener; tapping it only dismisses the dialog, because the
                // result was already confirmed on the next line.
                alertBuilder.create().show();
                result.confirm();
                return true;
            }

            //同上
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // The script waits until this dialog resolves the result: OK confirms it, while
                // Cancel or a cancel of the dialog cancels it.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("对话框").setMessage(message).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setNeutralButton("取消", new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                //屏蔽keycode等於84之類的按鈕,
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    // Every key press is consumed, so the Back key does not dismiss this dialog
                    // and does not reach the cancel listener through a key.
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        Log.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
                        return true;
                    }
                });
                builder.create().show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String
                    defaultValue, final JsPromptResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("对话框").setMessage(message);
                // A single-line field starts with the script's default value. OK returns its
                // current text to the script.
                final EditText input = new EditText(view.getContext());
                input.setSingleLine();
                input.setText(defaultValue);
                builder.setView(input)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // The field's text is read when OK is tapped, not when the dialog
                                // is built, so whatever the user typed is returned.
                                result.confirm(input.getText().toString());
                            }

                        }).setNeutralButton("取消", new

                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                // Like the confirm dialog, every key is swallowed here, so only the two buttons
                // resolve the prompt.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        Log.v("onJsPrompt", "keyCode==" + keyCode + "event=" + event);
                        return true;
                    }
                });
                builder.create().show();
                return true;
            }

        });
    }

    private void initToolbar() {
        Toolbar id_toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        id_toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        setSupportActionBar(id_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
        // The title view is centred in the toolbar. The built-in title is turned off just above,
        // so this view is the only title shown.
        mTitle.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (title != null && !title.equals("")) {
            mTitle.setText(title);
        } else {
            mTitle.setText("......");
        }
        // The right text is aligned to the end of the toolbar. It opens the qualification link
        // kept in linkUrl.
        rightText = (TextView) findViewById(R.id.toolbar_text_right);
        Toolbar.LayoutParams close_text_layout = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT);
        rightText.setLayoutParams(close_text_layout);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no stored link the tap does nothing. Otherwise the tab bar is hidden,
                // because the linked page is not one of the two plan lists.
                if (!TextUtils.isEmpty(linkUrl)) {
                    prepaidListTab.setVisibility(View.GONE);
                    // The separator depends on whether the link already has a query. For example,
                    // "a?x=1" gains "&access_token=..." and "a" gains "?access_token=...".
                    if (linkUrl.contains("?")) {
                        linkUrl += "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken() + "&device=android";
                    } else {
                        linkUrl += "?access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken() + "&device=android";
                    }
                    web.loadUrl(linkUrl);
                }
            }
        });

        // Both values come from the "hk591new" preferences and default to an empty string. The
        // right text stays hidden unless is_qual is exactly "1".
        SharedPrefs preferences = new SharedPrefs(this, "hk591new");
        String is_qual = preferences.getString("is_qual", "");
        linkUrl = preferences.getString("link", "");

        if (is_qual.equals("1")) {
            rightText.setVisibility(View.VISIBLE);
        } else {
            rightText.setVisibility(View.GONE);
        }

        // The navigation arrow and the home menu item both close the activity.
        id_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is handled here too, because the action bar was set to show the up
        // button.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /* JS回調Java接口*/
    final class JsBridge {

    }

    /**
     * Adds device, idcode, version and, for the site's own hosts only, the access token, skipping
     * each one already present. Each check is a plain substring test on the whole URL, so the word
     * appearing anywhere, even in the path, skips that parameter.
     */
    private String appendCommonParams(String url) {
        StringBuffer params = new StringBuffer();
        if (!url.contains("device")) {
            params.append("&device=android");
        }
        if (!url.contains("idcode")) {
            params.append("&idcode=" + DeviceIdUtils.getSoleId(context));
        }
        if (!url.contains("version")) {
            params.append("&version=" + AppInfo.getInstance().getVersionName());
        }
        // The token is added only when isSiteHost accepts the URL, so pages on other hosts do not
        // receive it.
        if (!url.contains("access_token") && isSiteHost(url)) {
            params.append("&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken());
        }

        // When nothing was collected the URL is returned unchanged. Otherwise the collected text
        // is appended after an existing query, or after a new "?" when there is none.
        if (!TextUtils.isEmpty(params.toString())) {
            if (url.contains("?")) {
                url = url + params.toString();
            } else {
                String p = params.toString();
                try {
                    p = p.substring(p.indexOf("&"), p.length());
                } catch (Exception e) {

                }
                url = url + "?" + p;
            }
        }

        return url;
    }

    /**
     * Returns true only for the site's bare domain or a subdomain of it. A null URL, or one Uri
     * cannot get a host from, returns false.
     */
    private static boolean isSiteHost(String url) {
        if (url == null) {
            return false;
        }
        // Uri.parse gives a null host for relative or scheme-less strings, and those are treated
        // as foreign.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // The host is lowercased with a fixed locale so the comparison does not depend on the
        // device language. The leading dot in the suffix check means a host that only ends in the
        // same letters, with no dot before them, is rejected.
        host = host.toLowerCase(Locale.US);
        return host.equals("591.com.hk") || host.endsWith(".591.com.hk");
    }
}

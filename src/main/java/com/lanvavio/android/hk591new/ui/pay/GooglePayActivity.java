/*
 * Runs an in-app purchase screen for buying points. On create it builds the views, loads the
 * user's point balance (auto-logging in first if needed) and connects the billing helper. Once
 * connected, it fetches the product list from the server and asks the billing helper for store
 * details of those SKUs. A tap on pay creates a server order and launches the store purchase flow.
 * Completed purchases go back to the server for verification before they are consumed and the
 * balance reloads. The loading overlay closes only after both the balance path and the product
 * path have set their done flags.
 */
package com.lanvavio.android.hk591new.ui.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.filter.LoginManager;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.lanvavio.android.hk591new.model.ProductInfo;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.net.callback.ResponseCallback;
import com.lanvavio.android.hk591new.ui.BrowserActivity;
import com.lanvavio.android.hk591new.ui.login.UserVerifyLoginActivity;
import com.lanvavio.android.hk591new.ui.pay.adapter.ProductAdapter;
import com.lanvavio.android.hk591new.ui.pay.dialog.ErrorDialogHelper;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.utils.ResumeChecker;
import com.lanvavio.android.hk591new.ui.main.home.widget.FixedGridView;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.prefs.CacheManager;
import com.valtavik.fast.utils.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.valtavik.fast.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen activity that handles both its back button and its pay button through the single onClick
 * below, switching on the view id.
 */
public class GooglePayActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private LinearLayout      loadingLayout;
    private ProductAdapter    productAdapter;
    private FixedGridView     productGrid;
    private LinearLayout      productListLayout;
    private BillingHelper     billingHelper;
    private TextView          moneyView;
    private TextView          payButton;
    private TextView          noticeView;
    /**
     * Store details of the product the user last tapped in the grid; null until a product with
     * store details is chosen, and pay refuses to start while it is null.
     */
    private SkuDetails        selectedSku       = null;
    /**
     * Set to true only after the server has accepted a purchase; it is returned to the caller as
     * the is_pay extra when the screen closes.
     */
    private boolean           paid              = false;
    /**
     * Guards against creating two orders at once: cleared when a pay tap starts an order request
     * and set again when that request's callback runs.
     */
    private boolean           payEnabled        = true;
    /**
     * balanceLoaded and productsLoaded are the two halves of the loading gate: each completion
     * path sets its own flag and hides the overlay only if the other flag is already set, so the
     * overlay stays until both finish in either order.
     */
    private boolean           balanceLoaded     = false;
    private boolean           productsLoaded    = false;
    private ErrorDialogHelper errorDialogHelper;

    /**
     * Asks the server to create an order for the chosen SKU, then hands the returned order id to
     * the billing helper to open the store purchase flow.
     */
    private void createOrderAndPay(final SkuDetails sku) {
        HashMap params = new HashMap<>();
        params.put("product_id", "" + sku.getSku());
        HttpRequestManager.getInstance().post(ApiUrls.URL_CREATE_ORDER, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // An empty response skips all handling but still falls through to re-enable the
                // pay button below.
                if (!TextUtils.isEmpty(response)) {
                    JSONObject obj = JsonUtils.parseObject(response);
                    String message = JsonUtils.getString(obj, "message");
                    String status = JsonUtils.getString(obj, "status");
                    // Status "1" means the order was created; the order id sits two levels deep,
                    // under data.data.order_id.
                    if (status.equals("1")) {
                        JSONObject data = JsonUtils.getObject(obj, "data");
                        data = JsonUtils.getObject(data, "data");
                        String orderId = JsonUtils.getString(data, "order_id");
                        // The purchase is launched only when an order id came back, so a success
                        // status with no id leaves the user on the screen with no message.
                        if (!TextUtils.isEmpty(orderId) && GooglePayActivity.this.billingHelper != null && sku != null) {
                            GooglePayActivity.this.billingHelper.launchPurchase(sku, orderId);
                            // Remembers the SKU of the purchase just launched in the app's
                            // "hk591new" cache under the key google_pay_sku.
                            CacheManager.getInstance("hk591new").put("google_pay_sku", sku.getSku());
                            EventTracker.logEvent(GooglePayActivity.this.context, "事件点击", "event_click", "創建訂單並發起內購");
                        }
                    } else {
                        // Status "10" is treated as an expired login and offers a re-login dialog;
                        // any other failure status just shows the server's message.
                        if (status.equals("10")) {
                            GooglePayActivity.this.showLoginExpiredDialog();
                        } else {
                            ToastUtils.show(message);
                        }
                    }
                }
                // Runs for every response, empty or not, so a failed or empty order request lets
                // the user tap pay again.
                GooglePayActivity.this.payEnabled = true;
            }
        });
    }

    /**
     * Processes one purchase from the billing library. An unacknowledged purchase is verified with
     * a blocking server call, so this must not run on the main thread. Only after the server
     * accepts it is the purchase consumed and the balance reloaded. A purchase that is already
     * acknowledged is consumed at once without asking the server.
     */
    private void handlePurchase(Purchase purchase) {
        // State 1 is the billing library's PURCHASED state; pending or unknown purchases are left
        // alone.
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                HashMap params = new HashMap<>();
                params.put("original_json", "" + purchase.getOriginalJson());
                // postSync blocks until the server answers, which is why onPurchasesUpdated calls
                // this method from a new thread.
                String response = HttpRequestManager.getInstance().postSync(ApiUrls.URL_VERIFY_PURCHASE, params);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject obj = JsonUtils.parseObject(response);
                    String status = JsonUtils.getString(obj, "status");
                    // On a failed verification the purchase is not consumed, so it stays owned and
                    // a later purchase query can surface it again.
                    if (status.equals("1")) {
                        GooglePayActivity.this.paid = true;
                        // Consuming lets the same SKU be bought again; paid is set first so the
                        // result sent back on close reflects the credited purchase.
                        GooglePayActivity.this.billingHelper.consumePurchase(purchase.getPurchaseToken());
                        GooglePayActivity.this.loadPointsBalance();
                        EventTracker.logEvent(GooglePayActivity.this.context, "事件点击", "event_click", "入賬成功並發起消耗");
                    } else {
                        EventTracker.logEvent(GooglePayActivity.this.context, "事件点击", "event_click", "入賬失敗未發起消耗");
                    }
                } else {
                    EventTracker.logEvent(GooglePayActivity.this.context, "事件点击", "event_click", "請求失敗未發起消耗");
                }
            } else {
                GooglePayActivity.this.billingHelper.consumePurchase(purchase.getPurchaseToken());
                EventTracker.logEvent(GooglePayActivity.this.context, "事件点击", "event_click", "已經入賬並發起消耗");
            }
        } else {
            purchase.getPurchaseState();
        }
    }

    /**
     * Fetches the point products from the server and turns each entry into a ProductInfo. It then
     * asks the billing helper for store details of all their SKUs. The grid is filled later, in
     * onSkuDetailsLoaded.
     */
    private void loadProducts() {
        HttpRequestManager.getInstance().get(ApiUrls.URL_POINT_PRODUCTS, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                List<String> productIds = new ArrayList<>();
                List<ProductInfo> infoList = new ArrayList<>();
                if (!TextUtils.isEmpty(response)) {
                    JSONObject obj = JsonUtils.parseObject(response);
                    String status = JsonUtils.getString(obj, "status");
                    if (status.equals("1")) {
                        JSONObject data = JsonUtils.getObject(obj, "data");
                        data = JsonUtils.getObject(data, "data");
                        // The product response carries its notice text at data.data.text and the
                        // product array at data.data.data.
                        String text = JsonUtils.getString(data, "text");
                        if (GooglePayActivity.this.noticeView != null && !TextUtils.isEmpty(text)) {
                            GooglePayActivity.this.noticeView.setText(text);
                        }
                        JSONArray array = JsonUtils.getArray(data, "data");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = JsonUtils.getObjectAt(array, i);
                                // Each entry's sku, price label, price unit and pay_money are
                                // copied into a ProductInfo; entries with an empty sku are
                                // dropped, so productIds and infoList stay the same length and in
                                // server order.
                                String id = JsonUtils.getString(item, "sku");
                                String label = JsonUtils.getString(item, "price");
                                String unit = JsonUtils.getString(item, "price_unit");
                                String price = JsonUtils.getString(item, "pay_money");
                                if (!TextUtils.isEmpty(id)) {
                                    productIds.add(id);
                                    ProductInfo info = new ProductInfo();
                                    info.setSku(id);
                                    info.setPrice(label);
                                    info.setPriceUnit(unit);
                                    info.setPayMoney(price);
                                    infoList.add(info);
                                }
                            }
                        }
                    }
                }
                // With no SKUs there is nothing to query, so the product half of the loading gate
                // is closed here, and the list is shown as unavailable with code 1000 logged.
                if (productIds.size() > 0) {
                    GooglePayActivity.this.billingHelper.querySkuDetails(productIds, infoList, "inapp");
                } else {
                    GooglePayActivity.this.productsLoaded = true;
                    if (GooglePayActivity.this.loadingLayout != null && GooglePayActivity.this.balanceLoaded) {
                        GooglePayActivity.this.loadingLayout.setVisibility(8);
                    }
                    GooglePayActivity.this.updateProductState(false, 1000);
                }
            }
        });
    }

    /**
     * Fetches the point balance and shows it as the amount followed by the points suffix. It also
     * closes the balance half of the loading gate.
     */
    private void loadPointsBalance() {
        HttpRequestManager.getInstance().get(ApiUrls.URL_POINT_BALANCE, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // The flag is set before any parsing, so a failed or empty balance response still
                // lets the overlay close.
                GooglePayActivity.this.balanceLoaded = true;
                if (GooglePayActivity.this.loadingLayout != null && GooglePayActivity.this.productsLoaded) {
                    GooglePayActivity.this.loadingLayout.setVisibility(8);
                }
                if (!TextUtils.isEmpty(response)) {
                    JSONObject obj = JsonUtils.parseObject(response);
                    String status = JsonUtils.getString(obj, "status");
                    if (status.equals("1")) {
                        JSONObject data = JsonUtils.getObject(obj, "data");
                        data = JsonUtils.getObject(data, "data");
                        String money = JsonUtils.getString(data, "money");
                        // The money text is left unchanged when the server sends no amount.
                        if (GooglePayActivity.this.moneyView != null && !TextUtils.isEmpty(money)) {
                            GooglePayActivity.this.moneyView.setText(money + "點");
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the fee notice shown under the product grid. Its last five characters, the trailing
     * help words and full stop, become a blue clickable link that opens the help page.
     */
    private SpannableString buildFeeNoticeText() {
        String message = new StringBuffer()
                .append("繳費說明：\n")
                .append("1.Google內購買點數每筆將收取15%手續費，已包含在支 付金額中。\n")
                .append("2.支付完成後，點數將會及時入賬。\n")
                .append("3.受繳費方式的【稅率及外匯匯率變化】影響，實際支付 價格可能會出現上調，為避免造成困擾，請閣下在支付時 留意系統顯示的實際價格。\n")
                .append("4.更多繳費幫助與服務，請查看" + "繳費幫助。")
                .toString();
        SpannableString spannableString = new SpannableString(message);
        // Both spans cover the range length-5 to length, so the final sentence's link text must
        // stay exactly five characters or the link will cover the wrong text.
        spannableString.setSpan(new HelpLinkSpan(), message.length() - 5, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#3072F6")), message.length() - 5, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Closes the screen and always reports RESULT_OK; the caller tells a purchase from a plain
     * exit only by the is_pay extra.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_pay", this.paid);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
        NavigationHelper.afterFinish(this);
    }

    /**
     * Creates the billing helper with a listener for every billing event, then starts its
     * connection. Products are loaded only after setup succeeds, because they need the helper to
     * query store details.
     */
    private void initBilling() {
        this.billingHelper = new BillingHelper(this, new BillingListener() {
            @Override
            public void onSetupFinished(boolean connected, BillingResult result) {
                // Response code 0 is the billing library's OK; on success the products are fetched
                // and earlier purchases are queried, so unconsumed ones get handled.
                if (connected && result.getResponseCode() == 0) {
                    GooglePayActivity.this.loadProducts();
                    if (GooglePayActivity.this.billingHelper != null) {
                        GooglePayActivity.this.billingHelper.queryPurchases("inapp");
                    }
                } else {
                    GooglePayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GooglePayActivity.this.productsLoaded = true;
                            if (GooglePayActivity.this.loadingLayout != null && GooglePayActivity.this.balanceLoaded) {
                                GooglePayActivity.this.loadingLayout.setVisibility(8);
                            }
                            // -100 is logged when setup failed without a result object, so a
                            // missing result can be told apart from a real response code.
                            int code = -100;
                            if (result != null) {
                                code = result.getResponseCode();
                            }
                            GooglePayActivity.this.updateProductState(false, code);
                        }
                    });
                }
            }

            @Override
            public void onConsumed(BillingResult result, String token) {
                EventTracker.sendEvent(GooglePayActivity.this.context, "事件点击", "event_click", "支付成功");
            }

            // A past purchase the server has not credited goes through the full
            // verify-then-consume path in handlePurchase.
            @Override
            public void onHistoryPurchaseFailed(Purchase purchase) {
                EventTracker.logEvent(GooglePayActivity.this.context, "事件点击", "event_click", "查詢歷史入賬失敗");
                GooglePayActivity.this.handlePurchase(purchase);
            }

            // A past purchase reported as already credited only needs consuming so it can be
            // bought again.
            @Override
            public void onHistoryPurchaseSucceeded(Purchase purchase) {
                EventTracker.logEvent(GooglePayActivity.this.context, "事件点击", "event_click", "查詢歷史入賬成功");
                if (GooglePayActivity.this.billingHelper != null) {
                    GooglePayActivity.this.billingHelper.consumePurchase(purchase.getPurchaseToken());
                }
            }

            @Override
            public void onPurchasesUpdated(final BillingResult result, final List<Purchase> purchases) {
                // Codes follow the billing library: 0 OK, 1 user cancelled, 6 general error, 7
                // item already owned. Code 6 gets no message, only the log entry below.
                if (result.getResponseCode() == 0) {
                    if (purchases != null && purchases.size() > 0) {
                        // A worker thread is needed because handlePurchase makes a blocking server
                        // call; purchases are handled one after another in list order.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < purchases.size(); i++) {
                                    Purchase purchase = purchases.get(i);
                                    GooglePayActivity.this.handlePurchase(purchase);
                                }
                            }
                        }).start();
                    }
                } else if (result.getResponseCode() == 1) {
                    ToastUtils.show("已取消繳費支付");
                } else if (result.getResponseCode() != 6) {
                    // An already-owned item means an earlier purchase was never consumed, so
                    // purchases are queried again to verify and consume it.
                    if (result.getResponseCode() == 7) {
                        if (GooglePayActivity.this.billingHelper != null) {
                            GooglePayActivity.this.billingHelper.queryPurchases("inapp");
                        }
                    } else {
                        GooglePayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The error dialog is skipped while the activity is finishing,
                                // since it would need a live window.
                                if (!GooglePayActivity.this.isFinishing() && GooglePayActivity.this.errorDialogHelper != null) {
                                    GooglePayActivity.this.errorDialogHelper.setErrorCode(result.getResponseCode());
                                    GooglePayActivity.this.errorDialogHelper.show();
                                }
                            }
                        });
                    }
                }
                // Every update is logged with its response code appended, for example 1 for a
                // cancel.
                EventTracker.logEvent(GooglePayActivity.this.context, "事件点击", "event_click", "商品購買更新" + result.getResponseCode());
            }

            // Matches store details to the server products and fills the grid. The outer loop
            // walks the server list, so display order follows the server. Products without
            // matching store details are dropped. For example, if the server lists A, B, C and the
            // store returns details for A and C, the grid shows A then C.
            @Override
            public void onSkuDetailsLoaded(final BillingResult billingResult, final List<SkuDetails> skuDetails, final List<ProductInfo> infoList) {
                // Switches to the main thread because this callback updates views.
                GooglePayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GooglePayActivity.this.productsLoaded = true;
                        if (GooglePayActivity.this.loadingLayout != null && GooglePayActivity.this.balanceLoaded) {
                            GooglePayActivity.this.loadingLayout.setVisibility(8);
                        }
                        if (billingResult.getResponseCode() == 0 && skuDetails != null && infoList != null) {
                            List<ProductInfo> list = new ArrayList<>();
                            for (ProductInfo info : infoList) {
                                for (SkuDetails skuDetail : skuDetails) {
                                    // A product is added once for each store detail with the same
                                    // SKU, so duplicate details would add the product twice.
                                    if (skuDetail != null && info != null && skuDetail.getSku().equals(info.getSku())) {
                                        info.setSkuDetails(skuDetail);
                                        list.add(info);
                                    }
                                }
                            }
                            if (GooglePayActivity.this.productAdapter != null) {
                                GooglePayActivity.this.productAdapter.setData(list);
                            }
                            // An OK result with every product filtered out still enables the grid
                            // and pay button, and shows an empty grid.
                            GooglePayActivity.this.updateProductState(true, billingResult.getResponseCode());
                        } else {
                            GooglePayActivity.this.updateProductState(false, billingResult.getResponseCode());
                        }
                    }
                });
            }
        });
        // The connection is started only after the listener is in place, so the setup result is
        // never missed.
        this.billingHelper.startConnection(null);
    }

    /**
     * Binds every view used by the callbacks and shows the loading overlay. It must run before
     * loading starts, because updateProductState uses the product views without null checks.
     */
    private void initViews() {
        // Without a network connection this only shows a message; loading still goes ahead and
        // will fail through the normal paths.
        if (!NetworkUtils.isConnected()) {
            String networkError = getResources().getString(R.string.net_work_un_available);
            ToastUtils.show(networkError);
        }
        View viewFill = findViewById(R.id.fl_title);
        // The title filler is shown and sized to the status bar height only on API 21 and up,
        // where onCreate draws the layout under a transparent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            viewFill.setVisibility(View.VISIBLE);
            WindowUtils.INSTANCE.applyStatusBarHeight(this, viewFill);
        } else {
            viewFill.setVisibility(View.GONE);
        }
        this.errorDialogHelper = new ErrorDialogHelper(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        this.loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.productListLayout = (LinearLayout) findViewById(R.id.sl_product);
        this.moneyView = (TextView) findViewById(R.id.point_amount);
        this.payButton = (TextView) findViewById(R.id.btn_pay);
        this.payButton.setOnClickListener(this);
        this.noticeView = (TextView) findViewById(R.id.fee_notice);
        this.productGrid = (FixedGridView) findViewById(R.id.product_grid);
        this.productAdapter = new ProductAdapter();
        this.productAdapter.setOnItemClickListener(new HouseTypeSelectListener<ProductInfo>() {
            @Override
            public void onSelect(View view, ProductInfo bean, int position) {
                // Tapping a product both selects it and puts its price text on the pay button.
                if (bean != null) {
                    GooglePayActivity.this.selectedSku = bean.getSkuDetails();
                    GooglePayActivity.this.payButton.setText("確認支付" + bean.getPriceText());
                }
                // The selection can still be null when the tapped item had no store details or the
                // item itself was null.
                if (GooglePayActivity.this.selectedSku == null) {
                    ToastUtils.show("選擇的點數不可用！");
                }
            }
        });
        this.productGrid.setAdapter(this.productAdapter);
        TextView feeNotice = (TextView) findViewById(R.id.fee_notice2);
        feeNotice.setText(buildFeeNoticeText());
        feeNotice.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the login screen with request code 100, which onActivityResult matches to reload the
     * balance after a successful login.
     */
    private void gotoLogin() {
        Intent intent = new Intent();
        intent.setClass(this, UserVerifyLoginActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    /**
     * Loads the balance straight away if the user is logged in, otherwise tries an automatic login
     * first.
     */
    private void checkLoginAndLoadBalance() {
        if (!BaseApplication.getInstance().isLogin()) {
            LoginManager.getInstance(this.context).autoLogin(new LoginManager.LoginCallback() {
                @Override
                public void onResult(String result) {
                    boolean isLogin = false;
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject obj = JsonUtils.parseObject(result);
                        String status = JsonUtils.getString(obj, "status");
                        // The auto-login counts as successful only when its response status is
                        // "1".
                        isLogin = status.equals("1");
                    }
                    if (isLogin) {
                        GooglePayActivity.this.loadPointsBalance();
                    } else {
                        // When auto-login fails the balance is never fetched, so its half of the
                        // loading gate is closed here to keep the overlay from staying up.
                        GooglePayActivity.this.balanceLoaded = true;
                        if (GooglePayActivity.this.loadingLayout != null && GooglePayActivity.this.productsLoaded) {
                            GooglePayActivity.this.loadingLayout.setVisibility(8);
                        }
                    }
                }
            });
        } else {
            loadPointsBalance();
        }
    }

    /**
     * Switches between the product grid with an enabled pay button and the unavailable layout with
     * a disabled button; only the failure branch logs, with the code appended to the event label.
     */
    private void updateProductState(boolean canBuy, int code) {
        if (canBuy) {
            this.productListLayout.setVisibility(View.GONE);
            this.productGrid.setVisibility(View.VISIBLE);
            this.payButton.setEnabled(true);
            this.payButton.setBackgroundResource(R.drawable.drawable_blue_small_shape);
        } else {
            this.productListLayout.setVisibility(View.VISIBLE);
            this.productGrid.setVisibility(View.GONE);
            this.payButton.setEnabled(false);
            this.payButton.setBackgroundResource(R.drawable.drawable_blue_deep_small_shape);
            EventTracker.logEvent(this.context, "商品列表", "product_list", "查詢商品失敗" + code);
        }
    }

    /**
     * Asks the user to log in again before paying. The buttons are recoloured after show() because
     * a dialog's buttons exist only once it has been shown.
     */
    private void showLoginExpiredDialog() {
        AlertDialog messageDlg = new AlertDialog.Builder(this)
                .setMessage("要完成支付，閣下需要重新登錄")
                .setTitle("登錄失效")
                .setPositiveButton("去登錄", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        GooglePayActivity.this.gotoLogin();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
        messageDlg.show();
        Button negBtn = messageDlg.getButton(DialogInterface.BUTTON_NEGATIVE);
        negBtn.setTextColor(Color.BLACK);
        Button posBtn = messageDlg.getButton(DialogInterface.BUTTON_POSITIVE);
        posBtn.setTextColor(Color.BLACK);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back event is consumed here. Only the first key-down closes the screen, so key-up
        // and repeat events do not call finishWithResult twice.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                finishWithResult();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 comes from gotoLogin, so after a successful login the balance is
        // reloaded.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadPointsBalance();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishWithResult();
                break;
            case R.id.btn_pay:
                EventTracker.sendEvent(this, "事件点击", "event_click", "點擊確認支付按鈕的次數");
                // While an order request is in flight, further pay taps are counted by the
                // tracking event but otherwise ignored.
                if (this.payEnabled) {
                    if (!NetworkUtils.isConnected()) {
                        String networkError = getResources().getString(R.string.net_work_un_available);
                        ToastUtils.show(networkError);
                        return;
                    }
                    // The login check is repeated at tap time, since the session may have been
                    // lost since the screen opened.
                    if (!BaseApplication.getInstance().isLogin()) {
                        showLoginExpiredDialog();
                        return;
                    }
                    SkuDetails details = this.selectedSku;
                    if (details != null) {
                        // The button is disabled before the request starts, so a quick second tap
                        // cannot create a second order.
                        this.payEnabled = false;
                        createOrderAndPay(details);
                    } else {
                        ToastUtils.show("請選擇繳費點數");
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which is why it comes here.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_google_pay);
        // On API 23 and up this replaces the earlier flags: it keeps the full-screen layout, drops
        // LAYOUT_STABLE and adds dark status bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Order matters: views first, because both loading paths touch them; then balance and
        // billing, which run in parallel and meet at the loading gate.
        initViews();
        checkLoginAndLoadBalance();
        initBilling();
        EventTracker.sendEvent(this, "事件点击", "event_click", "進入的次數");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventTracker.sendEvent(this, "事件点击", "event_click", "離開的次數");
        // The billing helper is released so its connection does not outlive the screen.
        if (this.billingHelper != null) {
            this.billingHelper.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ResumeChecker.Companion.check(this);
    }

    /**
     * Link span for the fee notice; it opens the payment help page in the in-app browser.
     */
    private class HelpLinkSpan extends ClickableSpan {
        @Override
        public void onClick(@NonNull View widget) {
            // The page address carries the app version name and the current user's access token as
            // query parameters.
            String url = "https://help.example/category/29/%E4%BB%98%E6%AC%BE%E6%95%99%E5%AD%B8.html?device=android&version="
                    + AppInfo.getInstance().getVersionName() + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken();
            Intent intent = new Intent();
            intent.setClass(GooglePayActivity.this.context, BrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title", "如何繳費");
            intent.putExtras(bundle);
            GooglePayActivity.this.context.startActivity(intent);
        }
    }
}

/*
 * Wraps a Play Billing client for the points purchase screen and passes every outcome to a single
 * BillingListener. The client is built with this object as its purchase listener, so purchase
 * results reach onPurchasesUpdated and are forwarded unchanged. Callers start with startConnection
 * and wait for a successful setup, for example through its Runnable. Only then should they look up
 * details, launch a purchase, consume or query purchases. release ends the connection when the
 * screen goes.
 */
package com.lanvavio.android.hk591new.ui.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanvavio.android.hk591new.model.ProductInfo;

import java.util.List;

/**
 * Google Play billing for the points screen: connects, looks up the products, launches a purchase
 * for a server order, consumes purchases and reports each outcome to a BillingListener.
 */
public class BillingHelper implements PurchasesUpdatedListener {
    private final Activity activity;
    private final BillingListener listener;
    private BillingClient client;

    public BillingHelper(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The billing library's builder needs enablePendingPurchases. Pending purchases then come
        // back with a state other than PURCHASED, which queryPurchases skips.
        this.client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    /** onConnected, when given, runs after a successful setup. */
    public void startConnection(final Runnable onConnected) {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Only an OK response code counts as connected. The listener hears every outcome,
                // and onConnected runs after it and only on success.
                boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                listener.onSetupFinished(ok, result);
                if (ok && onConnected != null) {
                    onConnected.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is reported as a failed setup with a null result, so listeners must
                // check for null before they read it.
                listener.onSetupFinished(false, null);
            }
        });
    }

    public void querySkuDetails(List<String> skus, final List<ProductInfo> infoList, String type) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
        client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                // infoList is handed back as it was given, so the listener can pair the store's
                // details with the server's products.
                listener.onSkuDetailsLoaded(result, list, infoList);
            }
        });
    }

    /** The order id goes with the purchase (as the obfuscated account id) for the server to match. */
    public void launchPurchase(SkuDetails sku, String orderId) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(sku).setObfuscatedAccountId(orderId).build();
        BillingResult result = client.launchBillingFlow(activity, params);
        // A launch that fails at once is reported through onPurchasesUpdated with null purchases.
        // This is the same path the flow's own results take, so the listener handles both in one
        // place.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            listener.onPurchasesUpdated(result, null);
        }
    }

    public void consumePurchase(String token) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        client.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                listener.onConsumed(result, purchaseToken);
            }
        });
    }

    /**
     * Owned purchases of the type: those the server has acknowledged were credited and only need
     * consuming; the others still need the server's check.
     */
    public void queryPurchases(String type) {
        client.queryPurchasesAsync(type, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                // A failed query or a null list reports nothing to the listener.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                    return;
                }
                for (Purchase purchase : purchases) {
                    // Purchases in any other state, such as pending ones, are skipped.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    // Acknowledgement divides them: an acknowledged purchase only needs consuming,
                    // and an unacknowledged one goes to the failed callback for the server's
                    // check.
                    if (purchase.isAcknowledged()) {
                        listener.onHistoryPurchaseSucceeded(purchase);
                    } else {
                        listener.onHistoryPurchaseFailed(purchase);
                    }
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        listener.onPurchasesUpdated(result, purchases);
    }

    public void release() {
        // Ends the connection on the client built in the constructor.
        if (client != null) {
            client.endConnection();
        }
    }
}

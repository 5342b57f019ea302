/*
 * Callbacks through which BillingHelper reports setup, product lookup, purchase, consume and
 * owned-purchase outcomes to the screen that created it.
 */
package com.lanvavio.android.hk591new.ui.pay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanvavio.android.hk591new.model.ProductInfo;

import java.util.List;

/**
 * What BillingHelper reports back to the purchase screen. The billing library calls back on the
 * main thread.
 */
public interface BillingListener {
    /** connected is true only for an OK setup; result is null when the service disconnected. */
    void onSetupFinished(boolean connected, BillingResult result);

    /**
     * token is the purchase token the consume was asked for, as the billing library passes it on.
     */
    void onConsumed(BillingResult result, String token);

    /** An owned purchase that the server has not acknowledged yet. */
    void onHistoryPurchaseFailed(Purchase purchase);

    /** An owned purchase that the server has already credited and acknowledged. */
    void onHistoryPurchaseSucceeded(Purchase purchase);

    /**
     * BillingHelper also calls this with null purchases when a launch fails before the flow opens,
     * so purchases can be null.
     */
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);

    /** The store's details for the skus asked about, with the server's products they were asked for. */
    void onSkuDetailsLoaded(BillingResult result, List<SkuDetails> skuDetails, List<ProductInfo> infoList);
}

// Stand-in for the billing library's connection to Google Play (the class that
// BillingClient.newBuilder(...).build() creates): Play isn't on this machine, so this one answers
// from com.android.vending.billing.PlayStoreStandIn. Compiled over the library's own class of this
// name; the rest of the library (BillingResult, Purchase, SkuDetails, the params) is the real one.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.PlayStoreStandIn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class BillingClientImpl extends BillingClient {
    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;

    BillingClientImpl(String version, boolean pendingPurchases, Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private BillingResult notReady() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected to the store");
    }

    @Override
    public int getConnectionState() {
        return state;
    }

    @Override
    public boolean isReady() {
        return state == CONNECTED;
    }

    @Override
    public void startConnection(final BillingClientStateListener stateListener) {
        // Connects at once and always reports OK, whereas the library first binds to the Play
        // Store's billing service and can report a failure.
        state = CONNECTED;
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    @Override
    public void endConnection() {
        state = CLOSED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature is answered FEATURE_NOT_SUPPORTED once connected, whereas the library
        // answers per feature.
        return isReady() ? result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "") : notReady();
    }

    /** The store's listing of each sku asked about: its id and type; prices are the portal's. */
    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final BillingResult r = isReady() ? result(BillingResponseCode.OK, "") : notReady();
        final List<SkuDetails> details = new ArrayList<>();
        if (isReady() && params.getSkusList() != null) {
            for (String sku : params.getSkusList()) {
                try {
                    details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType())
                            .put("title", sku).put("price", "").put("price_amount_micros", 0)
                            .put("price_currency_code", "HKD").toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onSkuDetailsResponse(r, details);
            }
        });
    }

    /** Ends at once: unpaid (USER_CANCELED, nothing bought) unless a test had the store pay. */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return notReady();
        }
        // zzj() and zzf() are the library's own accessors for the chosen SkuDetails and the
        // obfuscated account id.
        List<SkuDetails> skus = params.zzj();
        String json = PlayStoreStandIn.purchase(context.getPackageName(), skus.get(0).getSku(), params.zzf());
        final BillingResult r;
        final List<Purchase> purchases = new ArrayList<>();
        if (json == null) {
            r = result(BillingResponseCode.USER_CANCELED, "No payment");
        } else {
            r = result(BillingResponseCode.OK, "");
            purchases.add(toPurchase(json));
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(r, purchases.isEmpty() ? null : purchases);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    private static Purchase toPurchase(String json) {
        try {
            return new Purchase(json, "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Purchase> owned() {
        List<Purchase> list = new ArrayList<>();
        for (String json : PlayStoreStandIn.ownedPurchases()) {
            list.add(toPurchase(json));
        }
        return list;
    }

    @Override
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener l) {
        final BillingResult r = isReady() ? result(BillingResponseCode.OK, "") : notReady();
        final List<Purchase> list = isReady() ? owned() : new ArrayList<Purchase>();
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onQueryPurchasesResponse(r, list);
            }
        });
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(isReady() ? result(BillingResponseCode.OK, "") : notReady(), isReady() ? owned() : null);
    }

    @Override
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        final BillingResult r = !isReady() ? notReady() : PlayStoreStandIn.consume(params.getPurchaseToken())
                ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Not owned");
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onConsumeResponse(r, params.getPurchaseToken());
            }
        });
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        // Never acknowledges: the answer is FEATURE_NOT_SUPPORTED while connected, where the
        // library would acknowledge the purchase.
        final BillingResult r = isReady() ? result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "") : notReady();
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onAcknowledgePurchaseResponse(r);
            }
        });
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener l) {
        final BillingResult r = isReady() ? result(BillingResponseCode.OK, "") : notReady();
        main.post(new Runnable() {
            @Override
            public void run() {
                // History is always empty here, whereas the library returns the account's past
                // purchases.
                l.onPurchaseHistoryResponse(r, new ArrayList<PurchaseHistoryRecord>());
            }
        });
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener l) {
        // Answers FEATURE_NOT_SUPPORTED at once without showing a screen, whereas the library
        // shows Play's price change dialog.
        l.onPriceChangeConfirmationResult(result(BillingResponseCode.FEATURE_NOT_SUPPORTED, ""));
    }
}

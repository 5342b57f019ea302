// Stand-in for the Google Play Store app's billing service, which isn't on this machine: it holds
// what the store would, the products asked about and the purchases not yet consumed. It answers
// unpaid: a purchase flow ends without a payment unless a test has called payNextPurchase().
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStoreStandIn {
    private static boolean payNext = false;
    private static int orderCount = 0;
    /** Original JSON of each purchase made and not yet consumed. */
    private static final List<String> owned = new ArrayList<>();

    private PlayStoreStandIn() {
    }

    /** For tests only: the next purchase flow is paid, as if the buyer had confirmed in Play. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /** For tests: forgets the purchases and any pending payment. */
    public static synchronized void reset() {
        payNext = false;
        owned.clear();
    }

    /**
     * A purchase flow for sku: null when nothing was paid (the default), else the purchase JSON,
     * which stays owned until consumed.
     */
    public static synchronized String purchase(String packageName, String sku, String accountId) {
        if (!payNext) {
            return null;
        }
        payNext = false;
        orderCount++;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.0000-0000-0000-" + String.format("%05d", orderCount))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", "token-" + orderCount + "-" + Long.toHexString(System.nanoTime()))
                    .put("quantity", 1)
                    .put("acknowledged", false);
            if (accountId != null) {
                json.put("obfuscatedAccountId", accountId);
            }
            owned.add(json.toString());
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized List<String> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    /** True when the token belonged to an owned purchase, which is now gone. */
    public static synchronized boolean consume(String token) {
        for (String json : owned) {
            if (json.contains("\"purchaseToken\":\"" + token + "\"")) {
                owned.remove(json);
                return true;
            }
        }
        return false;
    }
}

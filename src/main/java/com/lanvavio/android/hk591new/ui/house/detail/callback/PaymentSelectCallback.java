/*
 * A single callback passes the chosen plan's id and the ids of every chosen discount.
 */
package com.lanvavio.android.hk591new.ui.house.detail.callback;

import java.util.List;

/** The payment plan and discounts chosen in PaymentDialog. */
public interface PaymentSelectCallback {

    void onSelected(String payId, List<String> discountIds);
}

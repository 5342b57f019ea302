/*
 * A single callback hands over the four price rows at once as InfoItem objects, so a receiver can
 * refresh them together.
 */
package com.lanvavio.android.hk591new.ui.house.detail.callback;

import com.lanvavio.android.hk591new.ui.house.detail.data.InfoItem;

/**
 * The price of a new home under the chosen payment plan and discounts: the main discount, the extra
 * discount, the final price and the free gift. recalculate is true when the page is already laid out.
 */
public interface DiscountCallback {

    void onDiscountLoaded(InfoItem discount, InfoItem extraDiscount, InfoItem finalPrice, InfoItem freeSend,
            boolean recalculate);
}

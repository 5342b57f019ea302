/*
 * Immutable holder of a single bar's listing count; the band's bounds are not stored here.
 */
package com.lanvavio.android.hk591new.ui.filter.price.model;

/**
 * One bar of the sale price popup's histogram: a price band and how many listings fall in it.
 */
public class PriceItem {
    private final int count;

    public PriceItem(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}

/*
 * Immutable pair fixed at construction; OnFilterSelectListener.onPriceSelected carries a list of
 * these, so more than one range can be chosen together.
 */
package com.lanvavio.android.hk591new.ui.houselist.filter.model;

/**
 * One price range of the sale list's price filter: its label and the range sent as price
 * ("min_max", in ten thousands).
 */
public class PriceOption {
    private final String name;
    private final String value;

    public PriceOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

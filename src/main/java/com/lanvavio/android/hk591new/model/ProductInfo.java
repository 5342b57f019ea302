/*
 * Holds a product as the server lists it, plus the billing library's SkuDetails for the same sku
 * once that is set. The two are matched by the sku string.
 */
package com.lanvavio.android.hk591new.model;

import com.android.billingclient.api.SkuDetails;

/**
 * A points product as the server lists it (sku, points label and unit, money to pay), with the
 * store's details once Google Play knows the sku.
 */
public class ProductInfo {
    private String sku;
    /**
     * The points label, not a money amount; the money to pay is payMoney.
     */
    private String price;
    private String priceUnit;
    private String payMoney;
    /**
     * Stays null until setSkuDetails is called, so getSkuDetails returns null before that.
     */
    private SkuDetails skuDetails;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /** The money to pay, as the pay button shows it. */
    public String getPriceText() {
        // A null payMoney becomes an empty string, so the button shows blank text instead of
        // "null".
        return payMoney == null ? "" : payMoney;
    }
}

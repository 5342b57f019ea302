/*
 * A plain getter and setter holder for one record row. All fields are strings and start as null
 * until set.
 */
package com.lanvavio.android.hk591new.model;

/**
 * One row of the consumer and payment records: type is the listing channel code, payType and
 * category pick the payment icon.
 */
public class RecordItem {
    private String type;
    private String title;
    private String subtitle;
    private String amount;
    private String price;
    private String remark;
    /**
     * payType and category are read together to choose the icon, so both need to be set for a row
     * that shows one.
     */
    private String payType;
    private String category;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}

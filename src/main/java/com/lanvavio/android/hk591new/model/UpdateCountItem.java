/*
 * A plain holder whose string fields all start as null. amount carries the price as text and
 * increase the gain as text.
 */
package com.lanvavio.android.hk591new.model;

/** One purchasable package of extra refreshes: its name and label, price, details and gain. */
public class UpdateCountItem {
    private String name;
    private String label;
    private String amount;
    private String detail;
    private String increase;
    private String remark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getIncrease() {
        return increase;
    }

    public void setIncrease(String increase) {
        this.increase = increase;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

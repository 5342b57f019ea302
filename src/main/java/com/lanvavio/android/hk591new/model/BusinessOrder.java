/*
 * Fills OrderItem's three row fields (name, amount, date) through renamed setters and keeps the
 * order's other reply values in its own fields, all starting as empty strings. Of its own fields,
 * only estateId can be read back here.
 */
package com.lanvavio.android.hk591new.model;

/**
 * A business order as the order reply gives it (also an estate of the orders' estate filter). Its
 * row shows the title, the points it consumed and its post time.
 */
public class BusinessOrder extends OrderItem {
    private String estateId = "";
    private String estateName = "";
    private String areaAddress = "";
    private String userFrom = "";
    private String orderId = "";
    private String statusText = "";

    public String getEstateId() {
        return estateId;
    }

    public void setEstateId(String estateId) {
        this.estateId = estateId;
    }

    public void setEstateName(String estateName) {
        this.estateName = estateName;
    }

    public void setAreaAddress(String areaAddress) {
        this.areaAddress = areaAddress;
    }

    /**
     * Points go into amount and come back through getAmount.
     */
    public void setConsumePoint(String consumePoint) {
        this.amount = consumePoint;
    }

    public void setUserFrom(String userFrom) {
        this.userFrom = userFrom;
    }

    public void setPostTime(String postTime) {
        // The post time goes into date and comes back through getDate.
        this.date = postTime;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /**
     * getTitle and setTitle work on the inherited name field, so getName and getTitle always
     * return the same text.
     */
    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }
}

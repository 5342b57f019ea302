/*
 * Base for order rows: subclasses fill the protected fields, which start as empty strings, and the
 * base only reads them.
 */
package com.lanvavio.android.hk591new.model;

/**
 * One row of the business orders: what it is for, the points it cost and when it came.
 */
public class OrderItem {
    protected String name = "";
    protected String amount = "";
    protected String date = "";

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }
}

/*
 * Holds one label's text, fixed at construction and read back unchanged.
 */
package com.lanvavio.android.hk591new.ui.newhouse.ad.model;

/**
 * 新盤廣告的一個標籤；有標籤的廣告以動畫代替靜態圖。
 */
public class NewHouseAdLabel {
    private final String text;

    public NewHouseAdLabel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

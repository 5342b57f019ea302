/*
 * Builds two fixed price-range lists of HouseEntry objects: seven ranges under "practical_price"
 * and six under "price". Each list starts with a no-limit entry coded "0". Subtitle carries the
 * code, title the label, and url the key passed in by the constructor, so every entry in a list
 * shares its key. The getters return the lists built once here.
 */
package com.lanvavio.android.hk591new.activity.newhouse.data;

import com.lanvavio.android.hk591new.model.entity.HouseEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 價格篩選選項。
 */
public class PriceFilterOptions {
    private List<HouseEntry> priceOptions;
    private List<HouseEntry> practicalPriceOptions;

    /**
     * The two lists are independent, so their build order does not affect the result.
     */
    public PriceFilterOptions() {
        initPracticalPriceOptions("practical_price");
        initPriceOptions("price");
    }

    /**
     * Codes run "0" to "6" and equal the list index; labels are in 元.
     */
    private void initPracticalPriceOptions(String url) {
        practicalPriceOptions = new ArrayList<>();
        HouseEntry all = new HouseEntry();
        all.setSubtitle("0");
        all.setUrl(url);
        all.setTitle("不限");
        practicalPriceOptions.add(all);

        HouseEntry priceLow = new HouseEntry();
        priceLow.setSubtitle("1");
        priceLow.setUrl(url);
        priceLow.setTitle("10000元以下");
        practicalPriceOptions.add(priceLow);

        HouseEntry priceHigh = new HouseEntry();
        priceHigh.setSubtitle("2");
        priceHigh.setUrl(url);
        priceHigh.setTitle("10000-20000元");
        practicalPriceOptions.add(priceHigh);

        HouseEntry unit = new HouseEntry();
        unit.setSubtitle("3");
        unit.setUrl(url);
        unit.setTitle("20000-30000元");
        practicalPriceOptions.add(unit);

        HouseEntry f4 = new HouseEntry();
        f4.setSubtitle("4");
        f4.setUrl(url);
        f4.setTitle("30000-40000元");
        practicalPriceOptions.add(f4);

        HouseEntry f5 = new HouseEntry();
        f5.setSubtitle("5");
        f5.setUrl(url);
        f5.setTitle("40000-50000元");
        practicalPriceOptions.add(f5);

        HouseEntry f6 = new HouseEntry();
        f6.setSubtitle("6");
        f6.setUrl(url);
        f6.setTitle("50000元以上");
        practicalPriceOptions.add(f6);
    }

    /**
     * Codes run "0" to "5" and equal the list index; labels are in 萬元, units of ten thousand.
     */
    private void initPriceOptions(String url) {
        priceOptions = new ArrayList<>();
        HouseEntry all = new HouseEntry();
        all.setSubtitle("0");
        all.setUrl(url);
        all.setTitle("不限");
        priceOptions.add(all);

        HouseEntry priceLow = new HouseEntry();
        priceLow.setSubtitle("1");
        priceLow.setUrl(url);
        priceLow.setTitle("500萬元以下");
        priceOptions.add(priceLow);

        HouseEntry priceHigh = new HouseEntry();
        priceHigh.setSubtitle("2");
        priceHigh.setUrl(url);
        priceHigh.setTitle("500-1000萬元");
        priceOptions.add(priceHigh);

        HouseEntry unit = new HouseEntry();
        unit.setSubtitle("3");
        unit.setUrl(url);
        unit.setTitle("1000-2000萬元");
        priceOptions.add(unit);

        HouseEntry f4 = new HouseEntry();
        f4.setSubtitle("4");
        f4.setUrl(url);
        f4.setTitle("2000-5000萬元");
        priceOptions.add(f4);

        HouseEntry f5 = new HouseEntry();
        f5.setSubtitle("5");
        f5.setUrl(url);
        f5.setTitle("5000萬元以上");
        priceOptions.add(f5);
    }

    public List<HouseEntry> getPracticalPriceOptions() {
        return practicalPriceOptions;
    }

    public List<HouseEntry> getPriceOptions() {
        return priceOptions;
    }
}

/*
 * Builds four fixed option lists for floor ranges, unit letters, sort orders and sale status. Each
 * entry is a HouseRecord whose subtitle holds the code, title holds the label, url holds its
 * group's key, and count holds its index within the list. The constructor fills all four lists in
 * sequence. The getters expose the floor and status lists as the same instances built here, so
 * selection changes made by callers persist in this object.
 */
package com.lanvavio.android.hk591new.activity.newhouse.data;

import com.lanvavio.android.hk591new.model.entity.HouseRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 篩選選項。
 */
public class FilterOptions {
    /**
     * Each key is stored in url on every entry of its group, so a single entry tells which filter
     * it belongs to.
     */
    private final String floorKey = "floor";
    private List<HouseRecord> floorOptions;
    private final String unitKey = "unit";
    private List<HouseRecord> unitOptions;
    private final String orderKey = "order_type";
    private List<HouseRecord> orderOptions;
    private final String statusKey = "status";
    private List<HouseRecord> statusOptions;

    public FilterOptions() {
        initFloorOptions();
        initUnitOptions();
        initOrderOptions();
        initStatusOptions();
    }

    /**
     * Floors are listed highest first, so codes descend from "5" to "1" while count ascends from 0
     * to 4; count follows list position, not code.
     */
    private void initFloorOptions() {
        floorOptions = new ArrayList<>();

        HouseRecord option5 = new HouseRecord();
        option5.setSubtitle("5");
        option5.setTitle("30/F以上");
        option5.setUrl(floorKey);
        option5.setCount(0);
        option5.setSelected(false);
        floorOptions.add(option5);

        HouseRecord option4 = new HouseRecord();
        option4.setSubtitle("4");
        option4.setTitle("20/F～30/F");
        option4.setUrl(floorKey);
        option4.setCount(1);
        option4.setSelected(false);
        floorOptions.add(option4);

        HouseRecord option3 = new HouseRecord();
        option3.setSubtitle("3");
        option3.setTitle("10/F～20/F");
        option3.setUrl(floorKey);
        option3.setCount(2);
        option3.setSelected(false);
        floorOptions.add(option3);

        HouseRecord option2 = new HouseRecord();
        option2.setSubtitle("2");
        option2.setTitle("1/F～10/F");
        option2.setUrl(floorKey);
        option2.setCount(3);
        option2.setSelected(false);
        floorOptions.add(option2);

        HouseRecord option1 = new HouseRecord();
        option1.setSubtitle("1");
        option1.setTitle("地下層");
        option1.setUrl(floorKey);
        option1.setCount(4);
        option1.setSelected(false);
        floorOptions.add(option1);
    }

    /**
     * The unit code is the letter's 1-based position (A is "1", F is "6"), while count is 0-based.
     */
    private void initUnitOptions() {
        unitOptions = new ArrayList<>();
        HouseRecord optionA = new HouseRecord();
        optionA.setSubtitle("1");
        optionA.setTitle("A");
        optionA.setUrl(unitKey);
        optionA.setCount(0);
        optionA.setSelected(false);
        unitOptions.add(optionA);

        HouseRecord optionB = new HouseRecord();
        optionB.setSubtitle("2");
        optionB.setTitle("B");
        optionB.setUrl(unitKey);
        optionB.setCount(1);
        optionB.setSelected(false);
        unitOptions.add(optionB);

        HouseRecord optionC = new HouseRecord();
        optionC.setSubtitle("3");
        optionC.setTitle("C");
        optionC.setUrl(unitKey);
        optionC.setCount(2);
        optionC.setSelected(false);
        unitOptions.add(optionC);

        HouseRecord optionD = new HouseRecord();
        optionD.setSubtitle("4");
        optionD.setTitle("D");
        optionD.setUrl(unitKey);
        optionD.setCount(3);
        optionD.setSelected(false);
        unitOptions.add(optionD);

        HouseRecord optionE = new HouseRecord();
        optionE.setSubtitle("5");
        optionE.setTitle("E");
        optionE.setUrl(unitKey);
        optionE.setCount(4);
        optionE.setSelected(false);
        unitOptions.add(optionE);

        HouseRecord optionF = new HouseRecord();
        optionF.setSubtitle("6");
        optionF.setTitle("F");
        optionF.setUrl(unitKey);
        optionF.setCount(5);
        optionF.setSelected(false);
        unitOptions.add(optionF);
    }

    /**
     * Per the inline comments, the first digit picks the field (1 floor, 2 price, 3 area, 4
     * per-foot price) and the second the direction (1 low to high, 2 high to low). The list runs
     * three ascending, three descending, then the per-foot pair, with count 0 to 7.
     */
    private void initOrderOptions() {
        orderOptions = new ArrayList<>();
        HouseRecord floorLow = new HouseRecord();
        floorLow.setSubtitle("11"); // 樓層：由低到高
        floorLow.setTitle("樓層由低到高");
        floorLow.setUrl(orderKey);
        floorLow.setCount(0);
        floorLow.setSelected(false);
        orderOptions.add(floorLow);

        HouseRecord priceLow = new HouseRecord();
        priceLow.setSubtitle("21"); // 售價：由低到高
        priceLow.setTitle("售價由低到高");
        priceLow.setUrl(orderKey);
        priceLow.setCount(1);
        priceLow.setSelected(false);
        orderOptions.add(priceLow);

        HouseRecord areaLow = new HouseRecord();
        areaLow.setSubtitle("31"); // 面積：由低到高
        areaLow.setTitle("面積由低到高");
        areaLow.setUrl(orderKey);
        areaLow.setCount(2);
        areaLow.setSelected(false);
        orderOptions.add(areaLow);

        HouseRecord floorHigh = new HouseRecord();
        floorHigh.setSubtitle("12"); // 樓層：由高到低
        floorHigh.setTitle("樓層由高到低");
        floorHigh.setUrl(orderKey);
        floorHigh.setCount(3);
        floorHigh.setSelected(false);
        orderOptions.add(floorHigh);

        HouseRecord priceHigh = new HouseRecord();
        priceHigh.setSubtitle("22"); // 售價：由高到低
        priceHigh.setTitle("售價由高到低");
        priceHigh.setUrl(orderKey);
        priceHigh.setCount(4);
        priceHigh.setSelected(false);
        orderOptions.add(priceHigh);

        HouseRecord areaHigh = new HouseRecord();
        areaHigh.setSubtitle("32"); // 面積：由高到低
        areaHigh.setTitle("面積由高到低");
        areaHigh.setUrl(orderKey);
        areaHigh.setCount(5);
        areaHigh.setSelected(false);
        orderOptions.add(areaHigh);

        HouseRecord unitLow = new HouseRecord();
        unitLow.setSubtitle("41"); // 呎價：由低到高
        unitLow.setTitle("呎價由低到高");
        unitLow.setUrl(orderKey);
        unitLow.setCount(6);
        unitLow.setSelected(false);
        orderOptions.add(unitLow);

        HouseRecord unitHigh = new HouseRecord();
        unitHigh.setSubtitle("42"); // 呎價：由高到低
        unitHigh.setTitle("呎價由高到低");
        unitHigh.setUrl(orderKey);
        unitHigh.setCount(7);
        unitHigh.setSelected(false);
        orderOptions.add(unitHigh);
    }

    /**
     * The on-sale entry (code "2") is the only one in this class built as selected. Codes run 2,
     * 3, 1, which is not list order.
     */
    private void initStatusOptions() {
        statusOptions = new ArrayList<>();
        HouseRecord hot = new HouseRecord();
        hot.setSubtitle("2");
        hot.setTitle("在售");
        hot.setUrl(statusKey);
        hot.setCount(0);
        hot.setSelected(true);
        statusOptions.add(hot);

        HouseRecord milestone = new HouseRecord();
        milestone.setSubtitle("3");
        milestone.setTitle("已售");
        milestone.setUrl(statusKey);
        milestone.setCount(1);
        milestone.setSelected(false);
        statusOptions.add(milestone);

        HouseRecord district = new HouseRecord();
        district.setSubtitle("1");
        district.setTitle("待售");
        district.setUrl(statusKey);
        district.setCount(2);
        district.setSelected(false);
        statusOptions.add(district);
    }

    /**
     * Returns the internal list, so toggling selection on its entries changes the state held here.
     */
    public List<HouseRecord> getFloorOptions() {
        return floorOptions;
    }

    public List<HouseRecord> getStatusOptions() {
        return statusOptions;
    }
}

/*
 * A plain holder with no checks: a new item has type 0 and no house until the setters run, so a
 * null house is possible.
 */
package com.lanvavio.android.hk591new.entity;

import com.lanvavio.android.hk591new.model.House;

/**
 * One entry of a house list: its type (2 is a house card) and the house it shows.
 */
public class HouseListItem {

    private int type;
    private House house;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public House getHouse() {
        return house;
    }

    public void setHouse(House house) {
        this.house = house;
    }
}

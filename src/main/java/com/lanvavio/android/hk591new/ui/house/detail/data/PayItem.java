/*
 * fromJson reads the plan's id and name and fills discounts in server order. getDiscounts hands
 * out the stored list itself, so a caller's change to it changes this item.
 */
package com.lanvavio.android.hk591new.ui.house.detail.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A payment plan of a new home and the discounts that can be taken with it (each an id and a name,
 * kept as {"id", "name"} maps so that the list passes between pages as it is).
 */
public class PayItem implements Serializable {
    private String id = "";
    private String name = "";
    /**
     * Each entry has two elements: index 0 is the id and index 1 is the name.
     */
    private ArrayList<String[]> discounts = new ArrayList<>();

    public static PayItem fromJson(JSONObject obj) {
        PayItem item = new PayItem();
        item.id = obj.optString("id", "");
        item.name = obj.optString("name", "");
        JSONArray array = obj.optJSONArray("discounts");
        // A missing discounts array leaves the list empty; every element must be an object.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject d = array.optJSONObject(i);
            item.discounts.add(new String[]{d.optString("id", ""), d.optString("name", "")});
        }
        return item;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The discounts as {id, name} pairs. */
    public List<String[]> getDiscounts() {
        return discounts;
    }
}

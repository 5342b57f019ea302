/*
 * Turns a JSON response string into a list of HouseGroup areas, each holding its HouseItem
 * districts, and keeps the result for getDistricts. parseDistricts replaces the held list only
 * when the root "status" is "1". It then walks data.area, mapping id, name and house_num to title,
 * subtitle and url at both levels, with every group and item unselected. Parsing is synchronized,
 * while getDistricts returns the live list without locking.
 */
package com.lanvavio.android.hk591new.activity.newhouse.data;

import android.text.TextUtils;

import com.lanvavio.android.hk591new.model.entity.HouseGroup;
import com.lanvavio.android.hk591new.model.entity.HouseItem;
import com.lanvavio.android.hk591new.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地區列表內容解析器。
 */
public class DistrictListParser {
    private List<HouseGroup> districts = new ArrayList<>();

    /**
     * 解析地區內容。
     */
    public synchronized void parseDistricts(String response) {
        // 解析內容。
        if (TextUtils.isEmpty(response))
            return;
        // A null or empty response returns before this point and keeps the previously parsed
        // districts.
        JSONObject root = JsonUtils.toJsonObject(response);
        String status = JsonUtils.getString(root, "status");
        // Any other status also leaves the previous list untouched.
        if (status.equals("1")) {
            // The list is cleared in place, so a list reference already obtained from getDistricts
            // sees the new contents.
            if (districts == null) {
                districts = new ArrayList<>();
            } else {
                districts.clear();
            }
            JSONObject dataObj = JsonUtils.getJsonObject(root, "data");
            JSONArray jsonArr = JsonUtils.getJsonArray(dataObj, "area");
            // An empty or missing area array leaves the list empty after the clear above.
            if (jsonArr != null && jsonArr.length() > 0) {
                for (int i = 0; i < jsonArr.length(); i++) {
                    HouseGroup group = new HouseGroup();
                    JSONObject entryObj = JsonUtils.getJsonObjectAt(jsonArr, i);
                    group.setTitle(JsonUtils.getString(entryObj, "id"));
                    group.setSubtitle(JsonUtils.getString(entryObj, "name"));
                    group.setUrl(JsonUtils.getString(entryObj, "house_num"));

                    JSONArray districtArr = JsonUtils.getJsonArray(entryObj, "district");
                    List<HouseItem> items = new ArrayList<>();
                    // An area without a district array still gets an empty item list rather than
                    // null.
                    if (districtArr != null) {
                        for (int j=0; j<districtArr.length(); j++) {
                            JSONObject districtObj = JsonUtils.getJsonObjectAt(districtArr, j);
                            HouseItem item = new HouseItem();
                            item.setTitle(JsonUtils.getString(districtObj, "id"));
                            item.setSubtitle(JsonUtils.getString(districtObj, "name"));
                            item.setUrl(JsonUtils.getString(districtObj, "house_num"));
                            item.setSelected(false);
                            items.add(item);
                        }
                    }
                    group.setItems(items);
                    group.setSelected(false);
                    if (districts != null) {
                        districts.add(group);
                    }
                }
            }
        }
    }

    public List<HouseGroup> getDistricts() {
        return districts;
    }
}

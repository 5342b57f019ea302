/*
 * Copies every field of one JSON entry into final fields in the constructor, so an item never
 * changes after it is read; the getters just return those fields. getItemType lets the list
 * adapter pick the new-home row layout.
 */
package com.lanvavio.android.hk591new.ui.newhouse.list.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A new-home development in a home list (row type 1, beside the listings' type 0), read from one
 * entry of the list reply.
 */
public class NewHouseItem implements MultiItemEntity {

    private final String id;
    private final String coverImage;
    private final String labelName;
    private final String labelType;
    private final String title;
    private final String room;
    private final String area;
    private final String price;
    private final String priceUnit;
    private final String tagText;
    private final String timeText;
    private final String[] localTags;
    private final boolean updatedToday;
    private final boolean premium;
    private final String headerLevel;

    /**
     * json must be non-null. optString gives an empty string for a missing key, so no text field
     * is ever null.
     */
    public NewHouseItem(JSONObject json) {
        id = json.optString("id");
        coverImage = json.optString("cover_img");
        labelName = json.optString("label_name");
        labelType = json.optString("label_type");
        title = json.optString("title");
        room = json.optString("room");
        area = json.optString("area");
        price = json.optString("price");
        priceUnit = json.optString("price_unit");
        tagText = json.optString("tag_text");
        timeText = json.optString("time_text");
        // A missing or non-array "local_tags" gives an empty array rather than null, so callers
        // can loop over it without checks.
        JSONArray tags = json.optJSONArray("local_tags");
        localTags = new String[tags == null ? 0 : tags.length()];
        for (int i = 0; i < localTags.length; i++) {
            // optString turns entries that are not strings into their text.
            localTags[i] = tags.optString(i);
        }
        // Only the exact text "1" sets a flag; "0", a missing key or any other value reads as
        // false. A numeric 1 in the JSON also counts, since optString turns it into "1".
        updatedToday = "1".equals(json.optString("is_today_update"));
        premium = "1".equals(json.optString("is_premium"));
        headerLevel = json.optString("header_level");
    }

    @Override
    public int getItemType() {
        return 1;
    }

    public String id() {
        return id;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getLabelType() {
        return labelType;
    }

    public String getTitle() {
        return title;
    }

    public String getRoom() {
        return room;
    }

    public String getArea() {
        return area;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public String getTagText() {
        return tagText;
    }

    public String getTimeText() {
        return timeText;
    }

    public String[] getLocalTags() {
        return localTags;
    }

    public boolean isUpdatedToday() {
        return updatedToday;
    }

    public boolean isPremium() {
        return premium;
    }

    public String getHeaderLevel() {
        return headerLevel;
    }
}

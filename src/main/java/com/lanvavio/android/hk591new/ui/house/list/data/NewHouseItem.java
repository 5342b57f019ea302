/*
 * Holds one entry of the new-development list as strings copied from a JSON object. fromJson reads
 * each field by its JSON key through JsonUtils, turns the "features" array into a String array and
 * the two badge keys into booleans. The getters return the stored values unchanged. loadMore is
 * never read from the JSON; only setSubscribeFlag sets it, so whoever builds the trailing
 * subscribe row must call it after construction.
 */
package com.lanvavio.android.hk591new.ui.house.list.data;

import com.lanvavio.android.hk591new.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新盤列表中的一個樓盤。loadMore 為 "1" 的項目不是樓盤，而是列表末尾的訂閱提示行。
 */
public class NewHouseItem {
    /**
     * These empty defaults remain only on an item made with new and never filled; fromJson
     * overwrites every field except loadMore with whatever JsonUtils.getString returns.
     */
    private String id = "";
    private String title = "";
    private String cover = "";
    private String tag = "";
    private String tagType = "";
    private String area = "";
    private String estate = "";
    private String price = "";
    private String priceUnit = "";
    private String subtitle = "";
    private String extra = "";
    private String status = "";
    private String[] features = new String[0];
    private boolean badgeAnimation;
    private boolean badgeImage;
    /**
     * Stays empty for every item built by fromJson, since no JSON key feeds it.
     */
    private String loadMore = "";

    /**
     * 由新盤列表回應的一項建立。
     */
    public static NewHouseItem fromJson(JSONObject obj) {
        NewHouseItem item = new NewHouseItem();
        item.id = JsonUtils.getString(obj, "id");
        item.title = JsonUtils.getString(obj, "title");
        item.cover = JsonUtils.getString(obj, "cover");
        item.tag = JsonUtils.getString(obj, "tag");
        item.tagType = JsonUtils.getString(obj, "tag_type");
        item.area = JsonUtils.getString(obj, "area");
        item.estate = JsonUtils.getString(obj, "estate");
        item.price = JsonUtils.getString(obj, "price");
        item.priceUnit = JsonUtils.getString(obj, "price_unit");
        item.subtitle = JsonUtils.getString(obj, "subtitle");
        item.extra = JsonUtils.getString(obj, "extra");
        item.status = JsonUtils.getString(obj, "status");
        JSONArray featureArr = JsonUtils.getJsonArray(obj, "features");
        // A missing "features" array gives a zero-length array, never null, so callers can loop
        // over getFeatures() without a check.
        item.features = new String[featureArr == null ? 0 : featureArr.length()];
        for (int i = 0; i < item.features.length; i++) {
            item.features[i] = JsonUtils.getStringAt(featureArr, i);
        }
        // True only when the value read is exactly the string "1"; an empty, missing or any other
        // value gives false.
        item.badgeAnimation = "1".equals(JsonUtils.getString(obj, "badge_animation"));
        item.badgeImage = "1".equals(JsonUtils.getString(obj, "badge_image"));
        return item;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getTag() {
        return tag;
    }

    public String getTagType() {
        return tagType;
    }

    public String getArea() {
        return area;
    }

    public String getEstate() {
        return estate;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getExtra() {
        return extra;
    }

    /** 銷售狀態提示；空時不顯示狀態圖。 */
    public String getStatus() {
        return status;
    }

    /**
     * Returns the item's own array, so writes into it change this item.
     */
    public String[] getFeatures() {
        return features;
    }

    public boolean hasBadgeAnimation() {
        return badgeAnimation;
    }

    public boolean hasBadgeImage() {
        return badgeImage;
    }

    public String getLoadMore() {
        return loadMore;
    }

    /** 標記為訂閱提示行（loadMore）。 */
    public void setSubscribeFlag(String flag) {
        // Any string is stored as given; this setter does no check on it.
        this.loadMore = flag;
    }
}

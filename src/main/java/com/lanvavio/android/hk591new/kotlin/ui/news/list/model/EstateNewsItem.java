/*
 * Turns one entry of a news-list response into string fields in fromJson, renaming server keys as
 * it goes: posttime becomes subtitle, browsenum becomes summary and cover_img becomes imageUrl.
 * EstateNewsDetail builds its related list with the same method. After parsing, only id, title,
 * subtitle, summary and imageUrl have setters; the other fields keep what fromJson read.
 */
package com.lanvavio.android.hk591new.kotlin.ui.news.list.model;

import com.lanvavio.android.hk591new.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 新聞列表的一項。type 決定版式與點擊去向：1、2、3 新聞，4 廣告橫額，7 新盤列表（圖片），8 新盤詳情（標語）。
 * 新盤新聞列表只用 id、標題、封面、發佈時間（subtitle）與瀏覽數（summary）。
 */
public class EstateNewsItem {
    private String id = "";
    /**
     * These initial values hold only for an item not made by fromJson, which overwrites every
     * field.
     */
    private String type = "1";
    private String title = "";
    private String subtitle = "";
    private String summary = "";
    private String price = "";
    private String imageUrl = "";
    private String adImageUrl = "";
    private String pictureTitle = "";
    /**
     * Not final: fromJson replaces both lists with new ones, and the getters return those same
     * lists.
     */
    private List<String> pictureUrls = new ArrayList<>();
    private List<String> slogans = new ArrayList<>();
    private String sloganImageUrl = "";
    private String url = "";
    private String label = "";
    private String houseId = "";
    private String detailUrl = "";
    private String cateId = "";

    /**
     * 由新聞列表回應的一項建立；沒有 type 的項目當作普通新聞。
     */
    public static EstateNewsItem fromJson(JSONObject obj) {
        EstateNewsItem item = new EstateNewsItem();
        item.id = JsonUtils.getString(obj, "id");
        String type = JsonUtils.getString(obj, "type");
        item.type = type.isEmpty() ? "1" : type;
        item.title = JsonUtils.getString(obj, "title");
        item.subtitle = JsonUtils.getString(obj, "posttime");
        item.summary = JsonUtils.getString(obj, "browsenum");
        item.price = JsonUtils.getString(obj, "price");
        item.imageUrl = JsonUtils.getString(obj, "cover_img");
        item.adImageUrl = JsonUtils.getString(obj, "ad_img");
        item.pictureTitle = JsonUtils.getString(obj, "picture_title");
        item.pictureUrls = strings(JsonUtils.getJsonArray(obj, "pictures"));
        item.slogans = strings(JsonUtils.getJsonArray(obj, "slogans"));
        item.sloganImageUrl = JsonUtils.getString(obj, "slogan_img");
        item.url = JsonUtils.getString(obj, "url");
        item.label = JsonUtils.getString(obj, "label");
        item.houseId = JsonUtils.getString(obj, "house_id");
        item.detailUrl = JsonUtils.getString(obj, "detail_url");
        item.cateId = JsonUtils.getString(obj, "cate_id");
        return item;
    }

    /**
     * Reads each element as a string, in array order. A null array gives an empty list, never
     * null.
     */
    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(JsonUtils.getStringAt(array, i));
        }
        return list;
    }

    public String getId() {
        return id;
    }

    /**
     * Also changes what getNewsId returns, as both read id.
     */
    public void setId(String id) {
        this.id = id;
    }

    /** 新聞 id（id）。 */
    public String getNewsId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /** 發佈時間，顯示為副標題。 */
    public void setPostTime(String postTime) {
        this.subtitle = postTime;
    }

    public String getSummary() {
        return summary;
    }

    /** 瀏覽數，顯示為摘要行。 */
    public void setBrowseNum(String browseNum) {
        this.summary = browseNum;
    }

    public String getPrice() {
        return price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** 封面圖（imageUrl）。 */
    public void setCoverImg(String coverImg) {
        this.imageUrl = coverImg;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public String getPictureTitle() {
        return pictureTitle;
    }

    /**
     * Returns the list itself, so a change made through it alters this item.
     */
    public List<String> getPictureUrls() {
        return pictureUrls;
    }

    /**
     * Returns the list itself, as getPictureUrls does.
     */
    public List<String> getSlogans() {
        return slogans;
    }

    public String getSloganImageUrl() {
        return sloganImageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    public String getHouseId() {
        return houseId;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getCateId() {
        return cateId;
    }
}

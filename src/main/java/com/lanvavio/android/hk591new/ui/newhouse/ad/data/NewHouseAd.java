/*
 * Built only through fromJson, which copies each field as a string and both arrays into lists.
 * There are no setters, so an ad keeps what its JSON held. A missing features or labels array
 * leaves that list empty rather than null.
 */
package com.lanvavio.android.hk591new.ui.newhouse.ad.data;

import com.lanvavio.android.hk591new.ui.newhouse.ad.model.NewHouseAdLabel;
import com.lanvavio.android.hk591new.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 新盤一覽／示範單位列表中的一個新盤廣告。styleType 選擇版式：0 大圖、1 動畫、2 精簡。
 */
public class NewHouseAd {
    private String id;
    /**
     * Kept as the server's string, not parsed into a number.
     */
    private String styleType;
    private String title;
    private String region;
    private String district;
    private String statusLabel;
    private String statusDetail;
    /**
     * Price and its unit are stored apart, as sent, with no formatting here.
     */
    private String price;
    private String priceUnit;
    private String imageUrl;
    /**
     * A string as sent; nothing here counts the photos.
     */
    private String photoCount;
    /**
     * Filled once by fromJson and returned as is by getFeatures, so a caller that edits the
     * returned list changes the ad.
     */
    private final List<String> features = new ArrayList<>();
    private final List<NewHouseAdLabel> labels = new ArrayList<>();

    /**
     * 由列表的一項 JSON 建立。
     */
    public static NewHouseAd fromJson(JSONObject obj) {
        NewHouseAd ad = new NewHouseAd();
        ad.id = JsonUtils.getString(obj, "id");
        ad.styleType = JsonUtils.getString(obj, "style_type");
        ad.title = JsonUtils.getString(obj, "title");
        ad.region = JsonUtils.getString(obj, "region");
        ad.district = JsonUtils.getString(obj, "district");
        ad.statusLabel = JsonUtils.getString(obj, "status_label");
        ad.statusDetail = JsonUtils.getString(obj, "status_detail");
        ad.price = JsonUtils.getString(obj, "price");
        ad.priceUnit = JsonUtils.getString(obj, "price_unit");
        ad.imageUrl = JsonUtils.getString(obj, "image");
        ad.photoCount = JsonUtils.getString(obj, "photo_count");
        JSONArray featureArr = JsonUtils.getJsonArray(obj, "features");
        // The null check sits in the loop condition, so a missing array runs no rounds.
        for (int i = 0; featureArr != null && i < featureArr.length(); i++) {
            ad.features.add(JsonUtils.getStringAt(featureArr, i));
        }
        JSONArray labelArr = JsonUtils.getJsonArray(obj, "labels");
        for (int i = 0; labelArr != null && i < labelArr.length(); i++) {
            // Each label is only its string, wrapped in NewHouseAdLabel in array order.
            ad.labels.add(new NewHouseAdLabel(JsonUtils.getStringAt(labelArr, i)));
        }
        return ad;
    }

    public String getId() {
        return id;
    }

    public String getStyleType() {
        return styleType;
    }

    public String getTitle() {
        return title;
    }

    public String getRegion() {
        return region;
    }

    public String getDistrict() {
        return district;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public String getStatusDetail() {
        return statusDetail;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPhotoCount() {
        return photoCount;
    }

    public List<String> getFeatures() {
        return features;
    }

    public List<NewHouseAdLabel> getLabels() {
        return labels;
    }
}

/*
 * Mutable holder for one card's text, images, tags and agent contact fields, filled through
 * setters. Because equals and hashCode use only postId and houseType, lists and sets of these
 * treat a refreshed copy of a listing as the same item even when its price or photos changed.
 */
package com.lanvavio.android.hk591new.ui.listing.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One listing card of the recommended listings list. Two items are the same listing when their
 * post id and house type match.
 */
public class ListingItem {

    /**
     * All String fields start as "" so an item filled from a partial answer has no nulls, but the
     * setters store whatever they get, null included.
     */
    private String postId = "";
    private String houseType = "";
    private String crossArea = "";
    private String title = "";
    private String price = "";
    private String area = "";
    private String district = "";
    private String size = "";
    private String tag = "";
    private String photoCount = "";
    /**
     * Both start as empty lists; setImages and setTags store the passed list itself, so a caller
     * that later changes its list changes this item too.
     */
    private List<String> images = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    private String avatar = "";
    private String agentName = "";
    private String mobile = "";
    private String hidePhone = "";
    private String whatsApp = "";
    private String whatsAppUrl = "";
    private String address = "";
    private String addressDetail = "";

    public String getPostId() { return postId; }
    public void setPostId(String postId) { this.postId = postId; }
    public String getHouseType() { return houseType; }
    public void setHouseType(String houseType) { this.houseType = houseType; }
    public String getCrossArea() { return crossArea; }
    public void setCrossArea(String crossArea) { this.crossArea = crossArea; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public String getPhotoCount() { return photoCount; }
    public void setPhotoCount(String photoCount) { this.photoCount = photoCount; }
    public List<String> getImages() { return images; }
    public void setImages(List<String> images) { this.images = images; }
    public List<String> getTags() { return tags; }
    public void setTags(List<String> tags) { this.tags = tags; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getAgentName() { return agentName; }
    public void setAgentName(String agentName) { this.agentName = agentName; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getHidePhone() { return hidePhone; }
    public void setHidePhone(String hidePhone) { this.hidePhone = hidePhone; }
    public String getWhatsApp() { return whatsApp; }
    public void setWhatsApp(String whatsApp) { this.whatsApp = whatsApp; }
    public String getWhatsAppUrl() { return whatsAppUrl; }
    public void setWhatsAppUrl(String whatsAppUrl) { this.whatsAppUrl = whatsAppUrl; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getAddressDetail() { return addressDetail; }
    public void setAddressDetail(String addressDetail) { this.addressDetail = addressDetail; }

    /**
     * Only postId and houseType count, compared with Objects.equals so null equals null: postId
     * "88" with houseType "1" and with "2" are different items, while two "88"/"1" items with
     * other titles are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ListingItem)) return false;
        ListingItem other = (ListingItem) o;
        return Objects.equals(postId, other.postId) && Objects.equals(houseType, other.houseType);
    }

    /**
     * Hashes the same two fields so equal items share a hash; both have setters, so changing
     * either while the item is a HashSet member or HashMap key leaves it under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(postId, houseType);
    }
}

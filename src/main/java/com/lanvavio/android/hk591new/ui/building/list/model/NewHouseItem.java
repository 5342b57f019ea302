/*
 * A plain holder, filled field by field through setters and read back through getters. It does no
 * parsing, checking or formatting, so every value, prices and areas included, stays the string it
 * was given. checked starts false in a new item and changes only through setChecked.
 */
package com.lanvavio.android.hk591new.ui.building.list.model;

/**
 * One new home of a list (the new homes' favourites): the fields the list rows show, and whether
 * the row is checked.
 */
public class NewHouseItem {
    /**
     * The id is a String, so ids must be compared with equals, not with ==.
     */
    private String id;
    private String name;
    private String area;
    /**
     * The unit is kept apart from area, and totalUnit apart from totalPrice. Nothing here joins
     * them, so a row has to show each pair itself.
     */
    private String areaUnit;
    private String totalPrice;
    private String totalUnit;
    private String coverImg;
    private String areaName;
    private String districtName;
    private String address;
    private String saleStatus;
    private String saleStatusValue;
    /**
     * getTags and setTags pass the array itself, not a copy, so changes made through either show
     * in this item. It is null until setTags is called.
     */
    private String[] tags;
    private String flag;
    private String number;
    /**
     * vr and video start false and stay so unless their setters are called.
     */
    private boolean vr;
    private boolean video;
    /**
     * The getters and setters do nothing else, so any count of checked items has to be worked out
     * by walking the items.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAreaUnit() {
        return areaUnit;
    }

    public void setAreaUnit(String areaUnit) {
        this.areaUnit = areaUnit;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getTotalUnit() {
        return totalUnit;
    }

    public void setTotalUnit(String totalUnit) {
        this.totalUnit = totalUnit;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSaleStatus() {
        return saleStatus;
    }

    public void setSaleStatus(String saleStatus) {
        this.saleStatus = saleStatus;
    }

    public String getSaleStatusValue() {
        return saleStatusValue;
    }

    public void setSaleStatusValue(String saleStatusValue) {
        this.saleStatusValue = saleStatusValue;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isVr() {
        return vr;
    }

    public void setVr(boolean vr) {
        this.vr = vr;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

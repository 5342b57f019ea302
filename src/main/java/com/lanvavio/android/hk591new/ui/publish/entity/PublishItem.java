/*
 * Plain holder for one listing's display fields, all kept as the strings given, plus an integer
 * status and a selected flag for ticking. Nothing is computed or checked here.
 */
package com.lanvavio.android.hk591new.ui.publish.entity;

/** One of the user's listings offered for quick publishing, with whether it is ticked. */
public class PublishItem {
    private String title;
    private String region;
    private String houseType;
    private String floor;
    private String price;
    private String propertyNo;
    private String area;
    private int status;
    /**
     * Defaults to false, so a newly built item starts unticked.
     */
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getHouseType() {
        return houseType;
    }

    public void setHouseType(String houseType) {
        this.houseType = houseType;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPropertyNo() {
        return propertyNo;
    }

    public void setPropertyNo(String propertyNo) {
        this.propertyNo = propertyNo;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

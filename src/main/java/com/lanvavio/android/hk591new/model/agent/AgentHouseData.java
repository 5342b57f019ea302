/*
 * An estate holder whose list binding reads some fields under other getter names: getAgentPhone
 * returns name, getAgentAvatar returns address and getHouses returns details. details starts as an
 * empty list, but setDetails accepts any list, including null.
 */
package com.lanvavio.android.hk591new.model.agent;

import java.util.ArrayList;
import java.util.List;

/**
 * 單位列表中的一個樓盤：名稱、地址、連結與其在售單位。
 */
public class AgentHouseData {
    private String id;
    private String name;
    private String link;
    private String unitLink;
    private String address;
    private String maxReturnRate;
    private String shareText;
    /**
     * Starts empty, so getHouses returns a non-null list unless setDetails was given null.
     */
    private List<HouseDetail> details = new ArrayList<>();
    private int totalCount;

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

    /** 樓盤名稱（name），列表的標題行。 */
    public String getAgentPhone() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** 樓盤地址（address），列表的第二行。 */
    public String getAgentAvatar() {
        return address;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUnitLink() {
        return unitLink;
    }

    public void setUnitLink(String unitLink) {
        this.unitLink = unitLink;
    }

    public String getMaxReturnRate() {
        return maxReturnRate;
    }

    public void setMaxReturnRate(String maxReturnRate) {
        this.maxReturnRate = maxReturnRate;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setDetails(List<HouseDetail> details) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show through
        // getHouses.
        this.details = details;
    }

    /** 在售單位（details）。 */
    public List<HouseDetail> getHouses() {
        return details;
    }

    /** 列表綁定時記下的位置。 */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}

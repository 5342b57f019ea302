/*
 * Fills a Serializable holder in one pass of fromJson and exposes it through getters only. Plain
 * keys go through optString with an empty default, and each labelled row goes through
 * InfoItem.fromJson, which turns a missing object into an empty item. Repeated blocks go through
 * loops that add nothing when their array is missing. Media, blocks and floor plans are kept as
 * maps from text keys to lists of typed items, so readers must cast the list values. The getters
 * hand out the internal lists, maps and array themselves, so a caller's edits change this detail.
 */
package com.lanvavio.android.hk591new.ui.house.detail.data;

import com.lanvavio.android.hk591new.ui.house.list.data.NewHouseItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A new home's detail as the server sends it ("data" of the detail answer): names, status and tags;
 * price, area and layout rows; address; VR tours, videos and picture groups for the banner; payment
 * plans with the current discounts; blocks (seats) with their units on sale and floor plans by type;
 * the summary rows; district prices and the deal chart's series; recommended homes; and the agent
 * to contact. Missing values read as empty (lists as empty lists).
 */
public class NewHouseDetail implements Serializable {
    /**
     * Every text field starts as an empty string, so a detail built from a null object still
     * returns text from each getter.
     */
    private String name = "";
    private String subtitle = "";
    private String saleStatus = "";
    private String saleStatusValue = "";
    private String priceTitle = "";
    private String priceValue = "";
    private String priceUnit = "";
    private String recentViewCount = "";
    private String popularity = "";
    private String patternViewCount = "";
    private String favoriteStatus = "";
    private String uiStyle = "";
    private String companyName = "";
    private String agentNum = "";
    private String agencyName = "";
    private String agentId = "";
    private String avatar = "";
    private String agencyMobile = "";
    private String shareContent = "";
    private String whatsAppUrl = "";
    private String whatsAppMobile = "";
    private String identityTag = "";
    private String contacts = "";
    private String imFlag = "";
    private String targetUid = "";
    private String targetName = "";
    private String mapImage = "";
    private String districtName = "";
    private String districtMinPrice = "";
    private String districtMaxPrice = "";
    private String averagePrice = "";
    private String averagePriceName = "";
    /**
     * Each row starts as an empty InfoItem, and fromJson replaces it with InfoItem.fromJson of its
     * key, which is also an empty item when the key is missing, so these getters never return
     * null.
     */
    private InfoItem saleableArea = new InfoItem();
    private InfoItem unitCount = new InfoItem();
    private InfoItem priceRange = new InfoItem();
    private InfoItem completionDate = new InfoItem();
    private InfoItem layoutInfo = new InfoItem();
    private InfoItem discount = new InfoItem();
    private InfoItem extraDiscount = new InfoItem();
    private InfoItem finalPrice = new InfoItem();
    private InfoItem freeSend = new InfoItem();
    private InfoItem developer = new InfoItem();
    private InfoItem propertyManagement = new InfoItem();
    private InfoItem salesAgent = new InfoItem();
    private InfoItem totalUnits = new InfoItem();
    private InfoItem totalBlocks = new InfoItem();
    private InfoItem floors = new InfoItem();
    private InfoItem landLease = new InfoItem();
    private InfoItem occupationDate = new InfoItem();
    private InfoItem handoverDate = new InfoItem();
    private InfoItem facilities = new InfoItem();
    private InfoItem parking = new InfoItem();
    private InfoItem schoolNet = new InfoItem();
    private InfoItem finishing = new InfoItem();
    private InfoItem transport = new InfoItem();
    private InfoItem surroundings = new InfoItem();
    private InfoItem regulations = new InfoItem();
    private InfoItem features = new InfoItem();
    private InfoItem remark = new InfoItem();
    /**
     * Stays a zero-length array, not null, when the server sends no tags array.
     */
    private String[] tags = new String[0];
    /**
     * Replaced by AddressInfo.fromJson, which gives an all-empty address for a missing object.
     */
    private AddressInfo address = new AddressInfo();
    private WebSiteInfo website = new WebSiteInfo();
    /**
     * Empty unless a vr object is present; it then holds "name" with the section title and "vr"
     * with a List of VrItem.
     */
    private HashMap<String, Object> vrData = new HashMap<>();
    /**
     * Same layout as vrData, with "name" and "video" holding a List of VideoItem.
     */
    private HashMap<String, Object> videoData = new HashMap<>();
    /**
     * One map per image group, in server order, with "name" for the title and "img" for a List of
     * PhotoItem.
     */
    private List<HashMap<String, Object>> imageGroups = new ArrayList<>();
    private List<PayItem> payList = new ArrayList<>();
    /**
     * One map per block: "seat_id" and "seat_name" as text and "unit_list" as a List of UnitItem.
     */
    private List<HashMap<String, Object>> seatList = new ArrayList<>();
    /**
     * One map per floor plan type: "type", "number" as text, and "pattern_list" as a List of
     * PatternUnit.
     */
    private List<HashMap<String, Object>> patternList = new ArrayList<>();
    /**
     * Labels of the chart's x-axis; the two price series are read separately, so their lengths
     * need not match this list.
     */
    private List<String> months = new ArrayList<>();
    private List<Float> buildingPrices = new ArrayList<>();
    private List<Float> areaPrices = new ArrayList<>();
    /**
     * Y-axis bounds, 0 when the chart or the key is missing.
     */
    private float chartMin;
    private float chartMax;
    private List<DealRecord> deals = new ArrayList<>();
    private List<NewHouseItem> sameAreaHouses = new ArrayList<>();
    private List<NewHouseItem> samePriceHouses = new ArrayList<>();

    /**
     * A null object returns a detail holding every default, never null.
     */
    public static NewHouseDetail fromJson(JSONObject obj) {
        NewHouseDetail d = new NewHouseDetail();
        if (obj == null) {
            return d;
        }
        // optString with an empty fallback gives "" for a missing key and turns a number into
        // text, so a price_value of 680 becomes "680".
        d.name = obj.optString("name", "");
        d.subtitle = obj.optString("subtitle", "");
        d.saleStatus = obj.optString("sale_status", "");
        d.saleStatusValue = obj.optString("sale_status_value", "");
        d.priceTitle = obj.optString("price_title", "");
        d.priceValue = obj.optString("price_value", "");
        d.priceUnit = obj.optString("price_unit", "");
        d.recentViewCount = obj.optString("recent_view_count", "");
        d.popularity = obj.optString("popularity", "");
        d.patternViewCount = obj.optString("pattern_view_count", "");
        d.favoriteStatus = obj.optString("favorite_status", "");
        d.uiStyle = obj.optString("ui_style", "");
        d.companyName = obj.optString("company_name", "");
        d.agentNum = obj.optString("agent_num", "");
        d.agencyName = obj.optString("agency_name", "");
        d.agentId = obj.optString("agent_id", "");
        d.avatar = obj.optString("avatar", "");
        d.agencyMobile = obj.optString("agency_mobile", "");
        d.shareContent = obj.optString("share_content", "");
        d.whatsAppUrl = obj.optString("whatsapp_url", "");
        d.whatsAppMobile = obj.optString("whatsapp_mobile", "");
        d.identityTag = obj.optString("identity_tag", "");
        d.contacts = obj.optString("contacts", "");
        d.imFlag = obj.optString("im_flag", "");
        d.targetUid = obj.optString("target_uid", "");
        d.targetName = obj.optString("target_name", "");
        d.mapImage = obj.optString("map_image", "");
        d.districtName = obj.optString("district_name", "");
        d.districtMinPrice = obj.optString("district_min_price", "");
        d.districtMaxPrice = obj.optString("district_max_price", "");
        d.averagePrice = obj.optString("average_price", "");
        d.averagePriceName = obj.optString("average_price_name", "");
        // optJSONObject gives null for a missing or non-object key, and InfoItem.fromJson turns
        // that null into an empty item.
        d.saleableArea = InfoItem.fromJson(obj.optJSONObject("saleable_area"));
        d.unitCount = InfoItem.fromJson(obj.optJSONObject("unit_count"));
        d.priceRange = InfoItem.fromJson(obj.optJSONObject("price_range"));
        d.completionDate = InfoItem.fromJson(obj.optJSONObject("completion_date"));
        d.layoutInfo = InfoItem.fromJson(obj.optJSONObject("layout_info"));
        d.discount = InfoItem.fromJson(obj.optJSONObject("discount"));
        d.extraDiscount = InfoItem.fromJson(obj.optJSONObject("extra_discount"));
        d.finalPrice = InfoItem.fromJson(obj.optJSONObject("final_price"));
        d.freeSend = InfoItem.fromJson(obj.optJSONObject("free_send"));
        d.developer = InfoItem.fromJson(obj.optJSONObject("developer"));
        d.propertyManagement = InfoItem.fromJson(obj.optJSONObject("property_management"));
        d.salesAgent = InfoItem.fromJson(obj.optJSONObject("sales_agent"));
        d.totalUnits = InfoItem.fromJson(obj.optJSONObject("total_units"));
        d.totalBlocks = InfoItem.fromJson(obj.optJSONObject("total_blocks"));
        d.floors = InfoItem.fromJson(obj.optJSONObject("floors"));
        d.landLease = InfoItem.fromJson(obj.optJSONObject("land_lease"));
        d.occupationDate = InfoItem.fromJson(obj.optJSONObject("occupation_date"));
        d.handoverDate = InfoItem.fromJson(obj.optJSONObject("handover_date"));
        d.facilities = InfoItem.fromJson(obj.optJSONObject("facilities"));
        d.parking = InfoItem.fromJson(obj.optJSONObject("parking"));
        d.schoolNet = InfoItem.fromJson(obj.optJSONObject("school_net"));
        d.finishing = InfoItem.fromJson(obj.optJSONObject("finishing"));
        d.transport = InfoItem.fromJson(obj.optJSONObject("transport"));
        d.surroundings = InfoItem.fromJson(obj.optJSONObject("surroundings"));
        d.regulations = InfoItem.fromJson(obj.optJSONObject("regulations"));
        d.features = InfoItem.fromJson(obj.optJSONObject("features"));
        d.remark = InfoItem.fromJson(obj.optJSONObject("remark"));
        // Tags keep the array's order and length, each entry read as text; without the array the
        // zero-length default stays.
        JSONArray tagArray = obj.optJSONArray("tags");
        if (tagArray != null) {
            d.tags = new String[tagArray.length()];
            for (int i = 0; i < tagArray.length(); i++) {
                d.tags[i] = tagArray.optString(i, "");
            }
        }
        d.address = AddressInfo.fromJson(obj.optJSONObject("address"));
        d.website = WebSiteInfo.fromJson(obj.optJSONObject("website"));
        // VR and video follow one pattern: both keys are written only when the object exists, so
        // an empty map means the section was absent, and a missing list still gives an empty item
        // list under its key.
        JSONObject vr = obj.optJSONObject("vr");
        if (vr != null) {
            List<VrItem> items = new ArrayList<>();
            JSONArray array = vr.optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                items.add(VrItem.fromJson(array.optJSONObject(i)));
            }
            d.vrData.put("name", vr.optString("name", ""));
            d.vrData.put("vr", items);
        }
        JSONObject video = obj.optJSONObject("video");
        if (video != null) {
            List<VideoItem> items = new ArrayList<>();
            JSONArray array = video.optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                items.add(VideoItem.fromJson(array.optJSONObject(i)));
            }
            d.videoData.put("name", video.optString("name", ""));
            d.videoData.put("video", items);
        }
        // Each element of images must be an object, because group is used below without a null
        // check.
        JSONArray groups = obj.optJSONArray("images");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            List<PhotoItem> photos = new ArrayList<>();
            // A group without an img array still adds a map, with an empty photo list.
            JSONArray array = group.optJSONArray("img");
            for (int j = 0; array != null && j < array.length(); j++) {
                photos.add(PhotoItem.fromJson(array.optJSONObject(j)));
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("name", group.optString("name", ""));
            map.put("img", photos);
            d.imageGroups.add(map);
        }
        // Payment plans keep the server's order, each element going to PayItem.fromJson.
        JSONArray pays = obj.optJSONArray("pay_list");
        for (int i = 0; pays != null && i < pays.length(); i++) {
            d.payList.add(PayItem.fromJson(pays.optJSONObject(i)));
        }
        // Each element of seat_list must be an object, since seat is used without a null check; a
        // block without unit_list gets an empty list.
        JSONArray seats = obj.optJSONArray("seat_list");
        for (int i = 0; seats != null && i < seats.length(); i++) {
            JSONObject seat = seats.optJSONObject(i);
            List<UnitItem> units = new ArrayList<>();
            JSONArray array = seat.optJSONArray("unit_list");
            for (int j = 0; array != null && j < array.length(); j++) {
                units.add(UnitItem.fromJson(array.optJSONObject(j)));
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("seat_id", seat.optString("seat_id", ""));
            map.put("seat_name", seat.optString("seat_name", ""));
            map.put("unit_list", units);
            d.seatList.add(map);
        }
        // Each element of pattern_list must be an object, since pattern is used without a null
        // check.
        JSONArray patterns = obj.optJSONArray("pattern_list");
        for (int i = 0; patterns != null && i < patterns.length(); i++) {
            JSONObject pattern = patterns.optJSONObject(i);
            List<PatternUnit> units = new ArrayList<>();
            JSONArray array = pattern.optJSONArray("list");
            for (int j = 0; array != null && j < array.length(); j++) {
                units.add(PatternUnit.fromJson(array.optJSONObject(j)));
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("type", pattern.optString("type", ""));
            // number defaults to "0", not empty as the other text keys do, so a missing count
            // still reads as zero.
            map.put("number", pattern.optString("number", "0"));
            map.put("pattern_list", units);
            d.patternList.add(map);
        }
        // Without a chart object, months and both series stay empty and chartMin and chartMax stay
        // 0.
        JSONObject chart = obj.optJSONObject("chart");
        if (chart != null) {
            JSONArray m = chart.optJSONArray("months");
            for (int i = 0; m != null && i < m.length(); i++) {
                d.months.add(m.optString(i, ""));
            }
            // The building and area series are read independently, so either may be shorter than
            // months.
            readFloats(chart.optJSONArray("building"), d.buildingPrices);
            readFloats(chart.optJSONArray("area"), d.areaPrices);
            // optDouble falls back to 0 for a missing or non-numeric value, and the cast to float
            // can lose precision: 16777217 is kept as 16777216.
            d.chartMin = (float) chart.optDouble("min", 0);
            d.chartMax = (float) chart.optDouble("max", 0);
        }
        // Each element goes to DealRecord.fromJson, which has no null check, so every element of
        // deals must be an object.
        JSONArray dealArray = obj.optJSONArray("deals");
        for (int i = 0; dealArray != null && i < dealArray.length(); i++) {
            d.deals.add(DealRecord.fromJson(dealArray.optJSONObject(i)));
        }
        // Both lists of recommended homes go through readHouses in the server's order.
        readHouses(obj.optJSONArray("same_area"), d.sameAreaHouses);
        readHouses(obj.optJSONArray("same_price"), d.samePriceHouses);
        return d;
    }

    /**
     * Appends to into, adding one float per position with 0 for a missing or non-numeric entry, so
     * ["1.5", null, 3] gives 1.5, 0 and 3.
     */
    private static void readFloats(JSONArray array, List<Float> into) {
        for (int i = 0; array != null && i < array.length(); i++) {
            into.add((float) array.optDouble(i, 0));
        }
    }

    /**
     * Appends one NewHouseItem per element in order; a missing array adds nothing.
     */
    private static void readHouses(JSONArray array, List<NewHouseItem> into) {
        for (int i = 0; array != null && i < array.length(); i++) {
            into.add(NewHouseItem.fromJson(array.optJSONObject(i)));
        }
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSaleStatus() {
        return saleStatus;
    }

    public String getSaleStatusValue() {
        return saleStatusValue;
    }

    public String getPriceTitle() {
        return priceTitle;
    }

    public String getPriceValue() {
        return priceValue;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public String getRecentViewCount() {
        return recentViewCount;
    }

    public String getPopularity() {
        return popularity;
    }

    public String getPatternViewCount() {
        return patternViewCount;
    }

    public String getFavoriteStatus() {
        return favoriteStatus;
    }

    public String getUiStyle() {
        return uiStyle;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getAgentNum() {
        return agentNum;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAgencyMobile() {
        return agencyMobile;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getWhatsAppUrl() {
        return whatsAppUrl;
    }

    public String getWhatsAppMobile() {
        return whatsAppMobile;
    }

    public String getIdentityTag() {
        return identityTag;
    }

    public String getContacts() {
        return contacts;
    }

    public String getImFlag() {
        return imFlag;
    }

    public String getTargetUid() {
        return targetUid;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getMapImage() {
        return mapImage;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getDistrictMinPrice() {
        return districtMinPrice;
    }

    public String getDistrictMaxPrice() {
        return districtMaxPrice;
    }

    public String getAveragePrice() {
        return averagePrice;
    }

    public String getAveragePriceName() {
        return averagePriceName;
    }

    public InfoItem getSaleableArea() {
        return saleableArea;
    }

    public InfoItem getUnitCount() {
        return unitCount;
    }

    public InfoItem getPriceRange() {
        return priceRange;
    }

    public InfoItem getCompletionDate() {
        return completionDate;
    }

    public InfoItem getLayoutInfo() {
        return layoutInfo;
    }

    public InfoItem getDiscount() {
        return discount;
    }

    public InfoItem getExtraDiscount() {
        return extraDiscount;
    }

    public InfoItem getFinalPrice() {
        return finalPrice;
    }

    public InfoItem getFreeSend() {
        return freeSend;
    }

    public InfoItem getDeveloper() {
        return developer;
    }

    public InfoItem getPropertyManagement() {
        return propertyManagement;
    }

    public InfoItem getSalesAgent() {
        return salesAgent;
    }

    public InfoItem getTotalUnits() {
        return totalUnits;
    }

    public InfoItem getTotalBlocks() {
        return totalBlocks;
    }

    public InfoItem getFloors() {
        return floors;
    }

    public InfoItem getLandLease() {
        return landLease;
    }

    public InfoItem getOccupationDate() {
        return occupationDate;
    }

    public InfoItem getHandoverDate() {
        return handoverDate;
    }

    public InfoItem getFacilities() {
        return facilities;
    }

    public InfoItem getParking() {
        return parking;
    }

    public InfoItem getSchoolNet() {
        return schoolNet;
    }

    public InfoItem getFinishing() {
        return finishing;
    }

    public InfoItem getTransport() {
        return transport;
    }

    public InfoItem getSurroundings() {
        return surroundings;
    }

    public InfoItem getRegulations() {
        return regulations;
    }

    public InfoItem getFeatures() {
        return features;
    }

    public InfoItem getRemark() {
        return remark;
    }

    /**
     * Returns the internal array, so changing an element changes this detail's tags.
     */
    public String[] getTags() {
        return tags;
    }

    public AddressInfo getAddress() {
        return address;
    }

    public WebSiteInfo getWebsite() {
        return website;
    }

    /**
     * Values are Object: "name" holds a String and "vr" a List of VrItem, so readers must cast;
     * the map is empty when there was no vr object.
     */
    public HashMap<String, Object> getVrData() {
        return vrData;
    }

    public HashMap<String, Object> getVideoData() {
        return videoData;
    }

    /**
     * Each map's "img" value is a List of PhotoItem and must be cast when read.
     */
    public List<HashMap<String, Object>> getImageGroups() {
        return imageGroups;
    }

    public List<PayItem> getPayList() {
        return payList;
    }

    /**
     * Each map's "unit_list" value is a List of UnitItem and must be cast when read.
     */
    public List<HashMap<String, Object>> getSeatList() {
        return seatList;
    }

    /**
     * Each map's "pattern_list" value is a List of PatternUnit, and "number" is text, not an int.
     */
    public List<HashMap<String, Object>> getPatternList() {
        return patternList;
    }

    /**
     * Paired by index with getBuildingPrices and getAreaPrices, which may be shorter.
     */
    public List<String> getMonths() {
        return months;
    }

    public List<Float> getBuildingPrices() {
        return buildingPrices;
    }

    public List<Float> getAreaPrices() {
        return areaPrices;
    }

    /**
     * 0 when the server sent no chart or no min key, as does getChartMax for max.
     */
    public float getChartMin() {
        return chartMin;
    }

    public float getChartMax() {
        return chartMax;
    }

    public List<DealRecord> getDeals() {
        return deals;
    }

    /**
     * Empty, not null, when the server sends no same_area array.
     */
    public List<NewHouseItem> getSameAreaHouses() {
        return sameAreaHouses;
    }

    public List<NewHouseItem> getSamePriceHouses() {
        return samePriceHouses;
    }
}

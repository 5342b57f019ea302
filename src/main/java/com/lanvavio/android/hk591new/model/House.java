/*
 * Carries one property listing as strings, plus booleans for list state such as starred, selected,
 * checked and section header. fromMap fills only the core fields; everything else arrives through
 * setters. Several methods alias one field: coverSrc backs four image getters, setIsVip feeds
 * isMvip, and houseCode backs getId, getHouseId and getHouseCode. getRegionCode, getPostId and the
 * getType fallback are recomputed from houseCode on each call, so changing the id through any
 * alias changes them all.
 */
package com.lanvavio.android.hk591new.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lanvavio.android.hk591new.api.LookupTables;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Listing model, usually built from a server key/value map via fromMap. Getters differ on unset
 * fields: some return null, some return "", and those built as "" + field return the text "null".
 * In the home lists a listing is row type 0 (a new-home development, NewHouseItem, is type 1).
 */
public class House implements Serializable, MultiItemEntity {
	/**
	 * Stream id checked on deserialization; instances serialized under another value fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String houseCode;
	private String title;
	private String kind;
	private String price;
	/**
	 * Initialised to "" so a House made with new House() has a blank price unit rather than null.
	 */
	private String priceUnit = "";
	private String area;
	private String areaUnit;
	private String totalPrice;
	private String totalUnit;
	private String unitPrice;
	private String priceTag;
	private String saleTag;
	private String areaTag;
	private String address;
	private String ownerId;
	private String isMvip;
	private String coverSrc;
	/**
	 * These list-state flags start false and fromMap never sets them, so a House rebuilt from a
	 * map comes back unstarred and unselected.
	 */
	private boolean starred = false;
	private boolean hasVideo = false;
	private boolean hasPhoto = false;
	private boolean selected = false;
	private String attr1;
	private String attr2;
	private String attr3;
	private String attr4;
	private String attr5;
	private String payType;
	private String tagArr1;
	private String tagArr2;
	private String tagArr3;
	private String lat;
	private String lng;
	private String rcUid;
	private String rcName;
	private String minPrice;
	private String maxPrice;
	private String detailUrl;
	private String remark;
	/**
	 * Starts as "" and getExtraInfo returns the field raw, so it is null only after
	 * setExtraInfo(null).
	 */
	private String extraInfo = "";
	private boolean visible = false;
	private String wareUserId;
	private String floorInfo;
	private String orientation;
	private String type;
	private String isOpen;
	private String userId;
	private String prevId;
	private String nextId;
	private String observation360;
	private String video;
	private String browseFrom;
	private String agentFlag;
	private String fromPush;
	private String agentName;
	private String agentNum;
	private String mobile;
	private String hall;
	private String room;
	private String estateName;
	private String overseasExtension;
	private String addressDetail;
	private String subAddress;
	private String subtitle;
	private String description;
	private String detailPrimary;
	private String detailSecondary;
	private String projectPrice;
	private String badgeFlag;
	private String badgeIcon;
	private String badgeText;
	private String categoryName;
	private String typeName;
	private String district;
	private String region;
	private String location;
	private String town;
	private String originalPrice;
	private String hotFlag;
	private String featureFlag;
	private String titleIconFlag;
	private String timeText;
	private String postTime;
	private String currentTime;
	private String feature1;
	private String feature2;
	private String feature3;
	private String firstMark;
	private String secondMark;
	private String tagFlag;
	private String tagInfo;
	private String priceValue;
	private String firstTag;
	private String secondTag;
	private String thirdTag;
	private String roomCount;
	private String updateTime;
	private String uploadType;
	private String deadline;
	private String todayUpdate;
	private String vipGrade;
	private String headline;
	/** No list sends a count for the quick-publish rows, which show it: empty until one is set. */
	private String count = "";
	private String status;
	/**
	 * Stored as given, not copied. Serializing a House needs this list's class to be Serializable,
	 * as ArrayList is; otherwise writeObject throws NotSerializableException.
	 */
	private List<String> tags;
	private boolean recommended = false;
	private boolean checked = false;
	private boolean sectionHeader = false;

	/**
	 * Absent keys for houseid, title, price, area, address and cover_src leave those fields null.
	 * The other keys get defaults: "" for the unit, total-price, tag and detailUrl keys, "0" for
	 * is_mvip and "-1" for ownerid. A key present with a null value passes null through, since
	 * containsKey is true for it.
	 */
	public static House fromMap(HashMap<String, String> map) {
		House h = new House();

		// houseid fills houseCode, the field that getRegionCode and getPostId split apart.
		h.setHouseCode(map.get("houseid"));
		h.setTitle(map.get("title"));
		h.setPrice(map.get("price"));
		h.setPriceUnit((map.containsKey("price_unit")) ? map.get("price_unit") : "");
		h.setArea(map.get("area"));
		h.setAreaUnit((map.containsKey("area_unit")) ? map.get("area_unit") : "");
		h.setTotalPrice((map.containsKey("total_price")) ? map.get("total_price") : "");
		h.setTotalUnit((map.containsKey("total_unit")) ? map.get("total_unit") : "");
		// max_discount and unit_link go to the sale tag and area tag, whose getters return "" for
		// null.
		h.setSaleTag((map.containsKey("max_discount")) ? map.get("max_discount") : "");
		h.setAreaTag((map.containsKey("unit_link")) ? map.get("unit_link") : "");
		h.setAddress(map.get("address"));
		h.setIsMvip((map.containsKey("is_mvip")) ? map.get("is_mvip") : "0");
		h.setOwnerId((map.containsKey("ownerid")) ? map.get("ownerid") : "-1");
		h.setDetailUrl((map.containsKey("detailUrl")) ? map.get("detailUrl") : "");
		h.setCoverSrc(map.get("cover_src"));
		return h;
	}

	/**
	 * Raw getter: minPrice and maxPrice are not set by fromMap and stay null until their setters
	 * run.
	 */
	public String getMinPrice() {
		return minPrice;
	}
	
	public void setMinPrice(final String minPrice){
		this.minPrice = minPrice;
	}
	
	public String getMaxPrice() {
		return maxPrice;
	}
	
	public void setMaxPrice(final String maxPrice){
		this.maxPrice = maxPrice;
	}	

	public String getUnitPrice() {
		// fromMap never sets unitPrice, so on a fromMap-built House this returns "null" until
		// setUnitPrice is called.
		return "" + unitPrice;
	}

	public void setUnitPrice(final String unitPrice) {
		this.unitPrice = unitPrice;
	}
	
	public void setHouseCode(String houseCode) {
		this.houseCode = houseCode;
	}

	public String getHouseCode() {
		// Raw value: null when fromMap got no "houseid"; getId and getHouseId return the same
		// field.
		return this.houseCode;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getKind() {
		return this.kind;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return this.price;
	}

	public String getPriceUnit() {
		// priceUnit starts as "", so this yields "null" only after setPriceUnit(null), or after
		// fromMap saw a "price_unit" key mapped to null.
		return "" + this.priceUnit;
	}

	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getArea() {
		// fromMap copies area with map.get and no default, so a map without "area" yields the text
		// "null" here.
		return "" + this.area;
	}

	public void setAreaUnit(String areaUnit) {
		this.areaUnit = areaUnit;
	}

	public String getAreaUnit() {
		// fromMap stores "" for a missing "area_unit", so this yields "", while a House built
		// without fromMap yields "null".
		return "" + this.areaUnit;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getTotalPrice() {
		// fromMap stores "" for a missing total_price, so this yields "" then. It yields "null"
		// only when the key maps to null or the House was built without fromMap.
		return "" + this.totalPrice;
	}

	public void setTotalUnit(String totalUnit) {
		this.totalUnit = totalUnit;
	}

	public String getTotalUnit() {
		return "" + this.totalUnit;
	}

	public void setPriceTag(String priceTag) {
		this.priceTag = priceTag;
	}

	public String getPriceTag() {
		return (this.priceTag != null) ? this.priceTag : "";
	}

	public void setSaleTag(String saleTag) {
		this.saleTag = saleTag;
	}

	public String getSaleTag() {
		return (this.saleTag != null) ? this.saleTag : "";
	}

	public void setAreaTag(String areaTag) {
		this.areaTag = areaTag;
	}

	public String getAreaTag() {
		return (this.areaTag != null) ? this.areaTag : "";
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		// Raw address, null when the map lacked "address".
		return this.address;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setIsMvip(String isMvip) {
		this.isMvip = isMvip;
	}

	public String getIsMvip() {
		// Normalizes to "0" or "1": only the exact string "1" gives "1", so "true", " 1" and null
		// all read as "0".
		return (this.isMvip == null || !this.isMvip.equals("1")) ? "0" : "1";
	}

	public void setCoverSrc(String coverSrc) {
		this.coverSrc = coverSrc;
	}

	public String getCoverSrc() {
		return this.coverSrc;
	}

	public boolean isStarred() {
		return starred;
	}

	public void setStarred(final boolean starred) {
		this.starred = starred;
	}

	public boolean isHasVideo() {
		return hasVideo;
	}

	public void setHasVideo(final boolean hasVideo) {
		this.hasVideo = hasVideo;
	}

	public boolean isHasPhoto() {
		return hasPhoto;
	}

	public void setHasPhoto(final boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	public String getRegionCode() {
		// Takes the first character of houseCode: "R123" gives "R", and a null or empty code gives
		// "". This is a plain substring, so a lower-case "r" stays lower-case.
		return (this.houseCode != null && this.houseCode.length() > 0) ? this.houseCode.substring(0, 1) : "";
	}

	public String getRegionName() {
		// Looks up the letter from getRegionCode in LookupTables.typeLetterCodes. An empty code,
		// or a letter without an entry, gives "" rather than null.
		final String name = LookupTables.typeLetterCodes.get(this.getRegionCode());
		return (name == null) ? "" : name;
	}

	public String getHouseCodeSuffix() {
		// Returns everything after the first character: "R123" gives "123", and a one-letter code
		// "R" gives "". The first character is dropped whatever it is, so a code without a type
		// letter loses its first digit: "123" gives "23".
		return (this.houseCode != null && this.houseCode.length() > 0) ? this.houseCode.substring(1, this.houseCode.length()) : "";
	}

	public void setAttr1(String attr1) {
		this.attr1 = attr1;
	}

	public String getAttr1() {
		return this.attr1;
	}

	public void setAttr2(String attr2) {
		this.attr2 = attr2;
	}

	public String getAttr2() {
		return this.attr2;
	}

	public void setAttr3(String attr3) {
		this.attr3 = attr3;
	}

	public String getAttr3() {
		return this.attr3;
	}

	public void setAttr4(String attr4) {
		this.attr4 = attr4;
	}

	public String getAttr4() {
		return this.attr4;
	}

	public void setAttr5(String attr5) {
		this.attr5 = attr5;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayType() {
		// null and "" both read as "default", so the result is never empty; any other text,
		// including whitespace, is returned unchanged.
		return (this.payType == null || this.payType.equals("")) ? "default" : this.payType;
	}

	public void setTagArr1(String tagArr1) {
		this.tagArr1 = tagArr1;
	}

	public String getTagArr1() {
		return this.tagArr1;
	}

	public void setTagArr2(String tagArr2) {
		this.tagArr2 = tagArr2;
	}

	public String getTagArr2() {
		return this.tagArr2;
	}

	public void setTagArr3(String tagArr3) {
		this.tagArr3 = tagArr3;
	}

	public String getTagArr3() {
		return this.tagArr3;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setRcUid(String rcUid) {
		this.rcUid = rcUid;
	}

	public String getRcUid() {
		return this.rcUid;
	}

	public void setRcName(String rcName) {
		this.rcName = rcName;
	}
	
	public void setWareUserId(String wareUserId) {
		this.wareUserId = wareUserId;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		// null reads as ""; fromMap never fills remark.
		return (this.remark == null) ? "" : this.remark;
	}

	public boolean isSelected() {
		return selected;
	}
	
	public void setFloorInfo(String floorInfo) {
		this.floorInfo = floorInfo;
	}
	
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(final String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	/**
	 * The house id is the type letter followed by the post id ("R123" is rent post 123, "S123" sale
	 * post 123); it is the same value as houseCode.
	 */
	public String getHouseId() {
		return houseCode;
	}

	public void setHouseId(String houseId) {
		// Writes houseCode, so it also replaces what getId, getHouseCode and getPostId return.
		this.houseCode = houseId;
	}

	public String getId() {
		return houseCode;
	}

	public void setId(String id) {
		// Same field as setHouseId and setHouseCode; whichever of the three runs last wins.
		this.houseCode = id;
	}

	/**
	 * The post id is the house id without its type letter: "R123" gives "123".
	 */
	public String getPostId() {
		return getHouseCodeSuffix();
	}

	/**
	 * The type set for this house ("1" rent, "2" sale); when none was set it follows the letter of
	 * the house id, as getRegionName does.
	 */
	public String getType() {
		// An empty type takes the fallback too, so setType("") acts the same as never setting it.
		return (type == null || type.length() == 0) ? getRegionName() : type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHouseType() {
		// getHouseType and getTypeCode are plain aliases of getType, fallback included.
		return getType();
	}

	public String getTypeCode() {
		return getType();
	}

	public void setIsVip(String isVip) {
		// Routes through setIsMvip, so getIsMvip still reports only "0" or "1".
		setIsMvip(isVip);
	}

	public String getPhotoUrl() {
		// All four image getters return coverSrc raw, so each is null when fromMap got no
		// cover_src.
		return coverSrc;
	}

	public String getCoverUrl() {
		return coverSrc;
	}

	public String getCoverImage() {
		return coverSrc;
	}

	public String getImageUrl() {
		return coverSrc;
	}

	public String getName() {
		// Returns the estate name, not the title; it is null until setEstateName runs, since
		// fromMap does not set it.
		return estateName;
	}

	public void setTag1(String tag) {
		// Writes tagArr1, which getTagArr1 reads; this is a different field from the one
		// getFirstTag reads.
		setTagArr1(tag);
	}

	public void setTag2(String tag) {
		setTagArr2(tag);
	}

	public void setTag3(String tag) {
		setTagArr3(tag);
	}

	/**
	 * "1" when the listing is an overseas (bay area) one, whose detail is a web page.
	 */
	public String getIsBayArea() {
		return overseasExtension;
	}

	public void setOpen(String isOpen) {
		this.isOpen = isOpen;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPrevId(String prevId) {
		this.prevId = prevId;
	}

	public void setNextId(String nextId) {
		this.nextId = nextId;
	}

	public void setObservation360(String observation360) {
		this.observation360 = observation360;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public void setBrowseFrom(String browseFrom) {
		this.browseFrom = browseFrom;
	}

	public void setAgentFlag(String agentFlag) {
		this.agentFlag = agentFlag;
	}

	public void setFromPush(String fromPush) {
		this.fromPush = fromPush;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public void setAgentNum(String agentNum) {
		this.agentNum = agentNum;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setHall(String hall) {
		this.hall = hall;
	}

	/** The usable area is the area the lists show (getArea). */
	public void setUseArea(String useArea) {
		this.area = useArea;
	}

	/** The interval (rooms, as "3房2廳") is the headline a list row shows (getHeadline). */
	public void setInterval(String interval) {
		this.headline = interval;
	}

	public String getRoom() {
		// room is its own field; setInterval fills headline, not this.
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public void setEstateName(String estateName) {
		this.estateName = estateName;
	}

	public void setOverseasExtension(String overseasExtension) {
		// Stored raw and returned as is by getIsBayArea, with no normalization, unlike getIsMvip.
		this.overseasExtension = overseasExtension;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public String getSubAddress() {
		return subAddress;
	}

	public void setSubAddress(String subAddress) {
		this.subAddress = subAddress;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDetailPrimary() {
		return detailPrimary;
	}

	public void setDetailPrimary(String detailPrimary) {
		this.detailPrimary = detailPrimary;
	}

	public String getDetailSecondary() {
		return detailSecondary;
	}

	public void setDetailSecondary(String detailSecondary) {
		this.detailSecondary = detailSecondary;
	}

	public String getProjectPrice() {
		return projectPrice;
	}

	public String getBadgeFlag() {
		return badgeFlag;
	}

	public String getBadgeIcon() {
		return badgeIcon;
	}

	public void setBadgeIcon(String badgeIcon) {
		this.badgeIcon = badgeIcon;
	}

	public String getBadgeText() {
		return badgeText;
	}

	public void setBadgeText(String badgeText) {
		this.badgeText = badgeText;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getDistrict() {
		return district;
	}

	public String getRegion() {
		return region;
	}

	public String getLocation() {
		return location;
	}

	public String getTown() {
		return town;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public String getHotFlag() {
		return hotFlag;
	}

	public String getFeatureFlag() {
		return featureFlag;
	}

	public String getTitleIconFlag() {
		return titleIconFlag;
	}

	public String getTimeText() {
		return timeText;
	}

	public String getPostTime() {
		return postTime;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public String getFeature1() {
		return feature1;
	}

	public String getFeature2() {
		return feature2;
	}

	public String getFeature3() {
		return feature3;
	}

	public String getFirstMark() {
		return firstMark;
	}

	public String getSecondMark() {
		return secondMark;
	}

	public String getTagFlag() {
		return tagFlag;
	}

	public void setTagFlag(String tagFlag) {
		this.tagFlag = tagFlag;
	}

	public String getTagInfo() {
		return tagInfo;
	}

	public String getPriceValue() {
		return priceValue;
	}

	public String getFirstTag() {
		return firstTag;
	}

	public String getSecondTag() {
		return secondTag;
	}

	public String getThirdTag() {
		return thirdTag;
	}

	public String getRoomCount() {
		return roomCount;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getUploadType() {
		return uploadType;
	}

	public String getDeadline() {
		return deadline;
	}

	public String getTodayUpdate() {
		return todayUpdate;
	}

	public String getVipGrade() {
		return vipGrade;
	}

	public String getHeadline() {
		return headline;
	}

	public String getCount() {
		return count;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Returns the list held, not a copy, so changes through it alter this House; it is null until
	 * setTags runs.
	 */
	public List<String> getTags() {
		return tags;
	}

	public boolean isRecommended() {
		return recommended;
	}

	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * getItemType ignores this flag and still returns 0.
	 */
	public boolean isSectionHeader() {
		return sectionHeader;
	}

	public void setSectionHeader(boolean sectionHeader) {
		this.sectionHeader = sectionHeader;
	}

	@Override
	public String toString() {
		// Prints raw fields, so nulls show as "null" and isMvip appears as stored rather than
		// normalized; fields such as type, estateName and tags are left out.
		return "House [houseCode=" + houseCode + ", title=" + title + ", kind=" + kind + ", price=" + price + ", price_unit=" + priceUnit + ", area=" + area + ", address=" + address + ", ownerid=" + ownerId + ", isMvip=" + isMvip + ", photoSrc=" + coverSrc + ", attr1=" + attr1 + ", attr2=" + attr2 + ", attr3=" + attr3 + ", attr4=" + attr4 + ", attr5=" + attr5 + ", payType=" + payType + ", tagArr1=" + tagArr1 + ", tagArr2=" + tagArr2 + ", tagArr3=" + tagArr3 + ", lat=" + lat + ", lng=" + lng + ", rc_uid=" + rcUid + ", rc_name=" + rcName + ", ware_user_id=" + wareUserId + ", detail_url=" + detailUrl + "]";
	}

	@Override
	public int getItemType() {
		return 0;
	}
}

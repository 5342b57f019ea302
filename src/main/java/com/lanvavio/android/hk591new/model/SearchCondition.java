/*
 * Serializable set of search filters: price and area bounds, room type, floor and sort order, all
 * kept as strings. Getters return the fields raw, so an unset filter is null rather than "". No
 * code here checks that a bound parses as a number or that the minimum is not above the maximum.
 */
package com.lanvavio.android.hk591new.model;

import java.io.Serializable;

public class SearchCondition implements Serializable {
	private static final long serialVersionUID = 7419988396994476195L;

	private String minPrice;
	private String maxPrice;
	private String areaMin;
	private String areaMax;
	private String roomType;
	private String floor;
	private String sortOrder;

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}

	public String getMaxPrice() {
		return this.maxPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public String getMinPrice() {
		// Reads null until setMinPrice runs, while a "" set by a caller stays "", so callers must
		// treat both as no bound.
		return this.minPrice;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	public String getRoomType() {
		return this.roomType;
	}

	public void setAreaMin(String areaMin) {
		this.areaMin = areaMin;
	}

	public String getAreaMin() {
		return this.areaMin;
	}

	public void setAreaMax(String areaMax) {
		this.areaMax = areaMax;
	}

	public String getAreaMax() {
		return this.areaMax;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getFloor() {
		return this.floor;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getSortOrder() {
		return this.sortOrder;
	}
}

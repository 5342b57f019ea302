package com.lanvavio.android.hk591new.model;

import java.io.Serializable;

/**
 * Pairs a House with display strings. String getters return "" for an unset field, but getHouse
 * returns whatever was set, including null.
 */
public class HouseRecord implements Serializable {
	/**
	 * Changing this value stops previously serialized records from being read back. Because the
	 * record embeds a House, House must stay Serializable.
	 */
	private static final long serialVersionUID = -2960000826426592030L;

	private House house;
	private String kind;
	private String title;
	private String price;
	private String area;
	private String remark;
	
	public void setHouse(House house) {
		this.house = house;
	}
	
	public House getHouse() {
		return this.house;
	}
	
	public void setKind(String kind) {
		this.kind = kind;
	}
	
	public String getKind() {
		return (this.kind == null) ? "" : this.kind;
	}	
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return (this.title == null) ? "" : this.title;
	}	
	
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getPrice() {
		return (this.price == null) ? "" : this.price;
	}	
	
	public void setArea(String area) {
		this.area = area;
	}
	
	public String getArea() {
		return (this.area == null) ? "" : this.area;
	}	
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getRemark() {
		return (this.remark == null) ? "" : this.remark;
	}	
}

/*
 * Serializable row for one ad slot: a House plus its own kind, title, price, area and remark
 * strings, the slot id, its ad type and its refresh state. Every String getter turns null into "",
 * so a slot with nothing set still yields empty text; getHouse alone can return null.
 */
package com.lanvavio.android.hk591new.model;

import java.io.Serializable;

public class HouseRecord implements Serializable {
	private static final long serialVersionUID = -2960000826426592030L;

	private House house;
	private String kind;
	private String title;
	private String price;
	private String area;
	private String remark;
	private String id;
	private String adType;
	private String refreshState;
	
	public void setHouse(House house) {
		this.house = house;
	}
	
	public House getHouse() {
		// Null until setHouse runs. The record's own title, price and area are separate fields and
		// do not follow the House.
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

	/** The ad slot's id (an agent's showcase). */
	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return (this.id == null) ? "" : this.id;
	}

	/** "2" for a slot that shows a listing, any other value for a blank slot. */
	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getAdType() {
		// An unset type becomes "", which is not "2", so an unset type counts as a blank slot.
		return (this.adType == null) ? "" : this.adType;
	}

	/** "1" once the slot's listing was refreshed and can't be again yet. */
	public void setRefreshState(String refreshState) {
		this.refreshState = refreshState;
	}

	public String getRefreshState() {
		return (this.refreshState == null) ? "" : this.refreshState;
	}
}

/*
 * Serializable order record that ties a House to a person's name and phone, plus a date, status,
 * payment method, amount and remark. name, phone, date and status read "" when unset. getAmount
 * and getRemark build their result by concatenation and so return the text "null" when unset.
 */
package com.lanvavio.android.hk591new.model;

import java.io.Serializable;

public class HouseOrder implements Serializable {
	/**
	 * Each class is checked against its own id, so sharing this value with ContactInfo,
	 * HouseRecord and ShareInfo has no effect.
	 */
	private static final long serialVersionUID = -2960000826426592030L;

	private House house;
	private String name;
	private String phone;
	private String date;
	private String status;
	private String payMethod;
	private String amount;
	private String remark;
	
	public void setHouse(House house) {
		this.house = house;
	}
	
	public House getHouse() {
		return this.house;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return (this.name == null) ? "" : this.name;
	}	
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getPhone() {
		return (this.phone == null) ? "" : this.phone;
	}	
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getDate() {
		return (this.date == null) ? "" : this.date;
	}	
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getStatus() {
		return (this.status == null) ? "" : this.status;
	}	
	
	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}
	
	public String getAmount() {
		return "" + amount;
	}	
	
	public void setAmount(String amount){
		this.amount = amount;
	}
	
	public String getRemark() {
		return "" + remark;
	}	
	
	public void setRemark(String remark) {
		this.remark = remark;
	}		
}

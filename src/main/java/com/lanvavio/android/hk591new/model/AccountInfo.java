/*
 * Holds one account's profile fields as strings and builds them from a server key/value map in
 * fromMap. The map keys are snake_case, such as "agent_num" and "company_name", and each key feeds
 * one setter; any absent key becomes "". Most getters turn null into "". getAgentNum returns the
 * field as set, and getAvatar returns the text "null" for a null avatar, so callers meet different
 * empty forms depending on the field.
 */
package com.lanvavio.android.hk591new.model;

import java.io.Serializable;
import java.util.HashMap;

public class AccountInfo implements Serializable {
	/**
	 * Stream id checked on deserialization; instances serialized under another value fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 8593004250362897288L;
	
	private String role;
	private String agentNum;
	private String realName;
	private String sex;
	private String mobile;
	private String phone;
	private String email;
	private String companyName;
	private String companyNum;
	private String address;
	private String companyId;
	private String userRealName;
	private String avatar;

	public AccountInfo() {
		
	}
	
	public void setRole(String role) {
		this.role = role;
	}
	
	public String getRole() {
		// A null role reads as "", and an empty role is returned as "" too, so this getter never
		// returns null.
		return (this.role != null && !this.role.equals("")) ? this.role : "";
	}	
	
	public void setAgentNum(String agentNum) {
		this.agentNum = agentNum;
	}

	public String getAgentNum() {
		// Unlike the other getters this returns the raw field, so it is null until set. fromMap
		// sets "" when "agent_num" is absent, but a key mapped to null still leaves null.
		return agentNum;
	}
	
	public String getRealName() {
		return (this.realName != null && !this.realName.equals("")) ? this.realName : "";
	}	
	
	public void setRealName(String realName) {
		this.realName = realName;
	}
	
	public String getSex() {
		return (this.sex != null && !this.sex.equals("")) ? this.sex : "";
	}	
	
	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public String getMobile() {
		return (this.mobile != null && !this.mobile.equals("")) ? this.mobile : "";
	}	
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public String getPhone() {
		return (this.phone != null && !this.phone.equals("")) ? this.phone : "";
	}	
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getEmail() {
		return (this.email != null && !this.email.equals("")) ? this.email : "";
	}	
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getCompanyName() {
		return (this.companyName != null && !this.companyName.equals("")) ? this.companyName : "";
	}	
	
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	
	public String getCompanyNum() {
		return (this.companyNum != null && !this.companyNum.equals("")) ? this.companyNum : "";
	}	
	
	public void setCompanyNum(String companyNum) {
		this.companyNum = companyNum;
	}
	
	public String getAddress() {
		return (this.address != null && !this.address.equals("")) ? this.address : "";
	}	
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getCompanyId() {
		return (this.companyId != null && !this.companyId.equals("")) ? this.companyId : "";
	}	
	
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	
	public String getUserRealName() {
		return (this.userRealName != null && !this.userRealName.equals("")) ? this.userRealName : "";
	}	
	
	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}
	
	public String getAvatar() {
		// String concatenation turns a null avatar into the four-letter text "null", not "", so a
		// null check by callers will not catch it. fromMap passes null here when "avatar" is
		// present with a null value.
		return this.avatar + "";
	}
	
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	/**
	 * Each value is cast to String, so a key holding any other type, such as a number or a nested
	 * map, throws ClassCastException. containsKey only guards against absent keys: a key that is
	 * present with a null value passes null to its setter.
	 */
	public static AccountInfo fromMap(HashMap<String, Object> map) {
		final String role = (map.containsKey("role")) ? (String)map.get("role") : "";
		final String realName = (map.containsKey("realname")) ? (String)map.get("realname") : "";
		final String sex = (map.containsKey("sex")) ? (String)map.get("sex") : "";
		final String mobile = (map.containsKey("mobile")) ? (String)map.get("mobile") : "";
		final String phone = (map.containsKey("phone")) ? (String)map.get("phone") : "";
		final String email = (map.containsKey("email")) ? (String)map.get("email") : "";
		final String agentNum = (map.containsKey("agent_num")) ? (String)map.get("agent_num") : "";
		final String companyName = (map.containsKey("company_name")) ? (String)map.get("company_name") : "";
		final String companyNum = (map.containsKey("company_num")) ? (String)map.get("company_num") : "";
		final String companyId = (map.containsKey("company_id")) ? (String)map.get("company_id") : "";
		final String address = (map.containsKey("address")) ? (String)map.get("address") : "";
		final String userRealName = (map.containsKey("user_realname")) ? (String)map.get("user_realname") : "";
		final String avatar = (map.containsKey("avatar")) ? (String)map.get("avatar") : "";
		
		final AccountInfo a = new AccountInfo();
		a.setRole(role);
		a.setRealName(realName);
		a.setSex(sex);
		a.setMobile(mobile);
		a.setPhone(phone);
		a.setEmail(email);
		a.setAgentNum(agentNum);
		a.setCompanyName(companyName);
		a.setCompanyNum(companyNum);
		a.setCompanyId(companyId);
		a.setAddress(address);
		a.setUserRealName(userRealName);
		a.setAvatar(avatar);
		return a;
	}
}

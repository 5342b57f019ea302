/*
 * Serializable holder for a contact's name, phone, email and note. Each getter returns "" for a
 * field never set or set to null, so string methods on the result do not throw; the setters store
 * whatever they receive, with no trimming or format check.
 */
package com.lanvavio.android.hk591new.model;

import java.io.Serializable;

public class ContactInfo implements Serializable {
	private static final long serialVersionUID = -2960000826426592030L;
	
	private String name;
	private String phone;
	private String email;
	private String note;
	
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
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getEmail() {
		return (this.email == null) ? "" : this.email;
	}	
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public String getNote() {
		return (this.note == null) ? "" : this.note;
	}

}

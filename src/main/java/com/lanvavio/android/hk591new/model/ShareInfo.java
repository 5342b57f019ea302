/*
 * Serializable bundle of share content: title, description, link URL, image URL and a tag. Each
 * getter gives "" for null, so callers can pass the values straight into string APIs; the setters
 * store input as given, with no URL check.
 */
package com.lanvavio.android.hk591new.model;

import java.io.Serializable;

public class ShareInfo implements Serializable {
	/**
	 * Ids are checked per class, so sharing this value with HouseOrder and others does not matter.
	 */
	private static final long serialVersionUID = -2960000826426592030L;

	private String title;
	private String desc;
	private String linkUrl;
	private String imageUrl;
	private String shareTag;
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return (this.title == null) ? "" : this.title;
	}	
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public String getDesc() {
		return (this.desc == null) ? "" : this.desc;
	}	
	
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	
	public String getLinkUrl() {
		return (this.linkUrl == null) ? "" : this.linkUrl;
	}	
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getImageUrl() {
		return (this.imageUrl == null) ? "" : this.imageUrl;
	}	
	
	public void setShareTag(String shareTag) {
		this.shareTag = shareTag;
	}
	
	public String getShareTag() {
		return (this.shareTag == null) ? "" : this.shareTag;
	}
}

/*
 * Serializable holder for a banner's title, subtitle, detail text and cover image URL. Every
 * getter turns null into "", so callers get text rather than null, but an empty string set by a
 * caller is passed through as is.
 */
package com.lanvavio.android.hk591new.model;

import java.io.Serializable;

public class BannerInfo implements Serializable {

	private static final long serialVersionUID = -6355939480646448953L;

	private String title;

	private String subtitle;

	private String detail;

	private String coverUrl;

	public void setTitle(String title){
		this.title = title;
	}
	
	public String getTitle(){
		return (this.title != null) ? this.title : "";
	}		

	public void setSubtitle(String subtitle){
		this.subtitle = subtitle;
	}
	
	public String getSubtitle(){
		return (this.subtitle != null) ? this.subtitle : "";
	}		

	public void setDetail(String detail){
		this.detail = detail;
	}
	
	public String getDetail(){
		return (this.detail != null) ? this.detail : "";
	}		

	public void setCoverUrl(String coverUrl){
		this.coverUrl = coverUrl;
	}
	
	public String getCoverUrl(){
		return (this.coverUrl != null) ? this.coverUrl : "";
	}
	
}

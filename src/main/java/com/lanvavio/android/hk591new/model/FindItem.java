/*
 * Mutable row model that pairs an icon id, title and description with a selection flag, an int
 * sort key and an optional House. It is not Serializable and holds the House by reference, so
 * changing that House through getHouse changes it for any other holder of the same object.
 */
package com.lanvavio.android.hk591new.model;

public class FindItem {
    private int iconId;
    private String title;
    private String describe;
    private boolean selected;
	private House house;
	private int sort;
    
    public int getIconId() {
        return iconId;
    }
    
    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getDescribe() {
        return describe;
    }
    
    public void setDescribe(String describe) {
        this.describe = describe;
    }
    
    public boolean isSelected() {
        return selected;
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
	public House getHouse() {
		return house;
	}
	
	public void setHouse(House house) {
		this.house = house;
	}
	
	public int getSort() {
		return sort;
	}
	
	public void setSort(int sort) {
		this.sort = sort;
	}
	
    @Override
    public String toString() {
        // Prints only iconId, title and describe; house, sort and selected are left out.
        return "Find [iconId=" + iconId + ", title=" + title + ", describe=" + describe + "]";
    }

}

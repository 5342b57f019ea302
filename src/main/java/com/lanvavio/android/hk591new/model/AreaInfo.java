/*
 * Plain mutable holder for an area's id, name, code, district, street, region and postcode, all
 * kept as strings. Unlike most models here it is not Serializable, and its getters return null for
 * any field never set, so callers must null-check before display or comparison.
 */
package com.lanvavio.android.hk591new.model;

public class AreaInfo {
	private String id;
	private String name;
	private String code;
	private String district;
	private String street;
	private String region;
	private String postcode;
	
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Kept as a string, so a numeric code keeps any leading zeros and compares as text.
     */
    public String getCode() {
        return code;
    }
    
    public void setCode(String code) {
        this.code = code;
    }
    
    public String getDistrict() {
        return district;
    }
    
    public void setDistrict(String district) {
        this.district = district;
    }
    
    public String getStreet() {
        return street;
    }
    
    public void setStreet(String street) {
        this.street = street;
    }
    
    public String getRegion() {
        return region;
    }
    
    public void setRegion(String region) {
        this.region = region;
    }
    
    public String getPostcode() {
        return postcode;
    }
    
    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }
}

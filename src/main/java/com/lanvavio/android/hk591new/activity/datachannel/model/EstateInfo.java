/*
 * Holds basic estate fields filled from a string map or by parsing a JSON object string. toString
 * writes them back out as JSON-style text. toString uses the same seven keys that the JSON
 * constructor reads, while the map constructor reads the same keys from a HashMap. The no-argument
 * constructor leaves every field null so setters can fill it later.
 */
package com.lanvavio.android.hk591new.activity.datachannel.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EstateInfo implements Serializable {
    private static final long serialVersionUID = -2960000826426592030L;
    private String id;
    private String type;
    private String name;
    private String nameEng;
    private String address;
    private String area;
    private String district;


    /**
     * Absent map keys store null here. The JSON constructor stores empty strings in that case.
     */
    public EstateInfo(HashMap<String, String> input) {
        setId(input.get("id"));
        setType(input.get("type"));
        setName(input.get("name"));
        setNameEng(input.get("name_eng"));
        setAddress(input.get("address"));
        setArea(input.get("area"));
        setDistrict(input.get("district"));
    }

    /**
     * optString returns an empty string for an absent key. If the text is not a valid JSON object,
     * the exception is printed and every field stays null; the object is still constructed.
     */
    public EstateInfo(String input){
        try {
            JSONObject jsonObject = new JSONObject(input);

            String ids = jsonObject.optString("id");
            String types = jsonObject.optString("type");
            String names = jsonObject.optString("name");
            String names_eng = jsonObject.optString("name_eng");
            String addresss = jsonObject.optString("address");
            String areas = jsonObject.optString("area");
            String districts = jsonObject.optString("district");

            setId(ids);
            setType(types);
            setName(names);
            setNameEng(names_eng);
            setAddress(addresss);
            setArea(areas);
            setDistrict(districts);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public EstateInfo() {

    }

    @Override
    public String toString() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.format(date);

        // Built by plain concatenation, each value inside quotes. A null field appears as the
        // quoted text null.
        String json = "{";
        json = json + "\"id\":" + "\"" + getId() + "\"";
        json = json + ", \"type\":" + "\"" + getType() + "\"";
        json = json + ", \"name\":" + "\"" + getName() + "\"";
        json = json + ", \"name_eng\":" + "\"" + getNameEng() + "\"";
        json = json + ", \"address\":" + "\"" + getAddress() + "\"";
        json = json + ", \"area\":" + "\"" + getArea() + "\"";
        json = json + ", \"district\":" + "\"" + getDistrict() + "\"";
        json = json + "}";

        return json;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEng() {
        return nameEng;
    }

    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }


}

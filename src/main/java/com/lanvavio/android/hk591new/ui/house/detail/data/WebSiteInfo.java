/*
 * fromJson accepts null and then returns an object with all five fields set to "", so the row can
 * be built without a check. The address and the phone each take their first part from the bare key
 * and their second part from the matching _text key.
 */
package com.lanvavio.android.hk591new.ui.house.detail.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The sales web site row of a new home's summary: its title, the site address and the sales phone,
 * each in a linked first part and a plain second part.
 */
public class WebSiteInfo implements Serializable {
    private String name = "";
    private String addressPart1 = "";
    private String addressPart2 = "";
    private String phonePart1 = "";
    private String phonePart2 = "";

    public static WebSiteInfo fromJson(JSONObject obj) {
        WebSiteInfo info = new WebSiteInfo();
        if (obj != null) {
            info.name = obj.optString("name", "");
            // For example, {"url":"u","url_text":"t"} gives addressPart1 "u" and addressPart2 "t";
            // the name key fills name.
            info.addressPart1 = obj.optString("url", "");
            info.addressPart2 = obj.optString("url_text", "");
            info.phonePart1 = obj.optString("phone", "");
            info.phonePart2 = obj.optString("phone_text", "");
        }
        return info;
    }

    public String getName() {
        return name;
    }

    public String getAddressPart1() {
        return addressPart1;
    }

    public String getAddressPart2() {
        return addressPart2;
    }

    public String getPhonePart1() {
        return phonePart1;
    }

    public String getPhonePart2() {
        return phonePart2;
    }
}

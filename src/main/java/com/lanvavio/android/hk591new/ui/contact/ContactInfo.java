/*
 * Holds one contact's fields as strings plus a selected flag used only by the list screen, and is
 * Serializable so it can travel inside an Intent Bundle. Each server-named accessor pair reads or
 * writes the same field as its plainer counterpart, so both naming schemes always see one shared
 * value.
 */
package com.lanvavio.android.hk591new.ui.contact;

import android.text.TextUtils;

import java.io.Serializable;

public class ContactInfo implements Serializable {
    private String name;
    private String sex;
    private String tel;
    private String email;
    private String whatsAppState;
    private String hideTelState;
    private String contactId;
    /**
     * Toggled by ContactAdapter's check handling; it is not part of toString.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getTel() {
        return tel;
    }

    public String getEmail() {
        return email;
    }

    public String getWhatsAppState() {
        return whatsAppState;
    }

    public String getHideTelState() {
        return hideTelState;
    }

    /**
     * Missing ids are normalised: null, empty or the literal text "null" all come back as "", so
     * callers can test with TextUtils.isEmpty. Example: an id set to "null" reads as empty.
     */
    public String getContactId() {
        if (!TextUtils.isEmpty(contactId) && !contactId.equals("null")) {
            return contactId;
        }
        return "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setWhatsAppState(String whatsAppState) {
        this.whatsAppState = whatsAppState;
    }

    public void setHideTelState(String hideTelState) {
        this.hideTelState = hideTelState;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // Callers also name these fields by the server's words: mobile, whatsapp, hide_mobile, id.
    public String getMobile() {
        return tel;
    }

    public void setMobile(String mobile) {
        this.tel = mobile;
    }

    public String getWhatsapp() {
        return whatsAppState;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsAppState = whatsapp;
    }

    public String getHideMobile() {
        return hideTelState;
    }

    public void setHideMobile(String hideMobile) {
        this.hideTelState = hideMobile;
    }

    /**
     * Goes through getContactId, so the same "null" filtering applies, while setId stores the raw
     * value unchanged.
     */
    public String getId() {
        return getContactId();
    }

    public void setId(String id) {
        this.contactId = id;
    }

    @Override
    public String toString() {
        // Prints the raw contactId field, so an unset id shows as null here even though
        // getContactId returns an empty string.
        return "Contact{" +
                "name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", tel='" + tel + '\'' +
                ", e_mail='" + email + '\'' +
                ", whatAppState='" + whatsAppState + '\'' +
                ", hideTelState='" + hideTelState + '\'' +
                ", contactId='" + contactId + '\'' +
                '}';
    }
}

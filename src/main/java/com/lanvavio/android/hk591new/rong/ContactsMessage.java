/*
 * Defines a custom RongIM message content that carries a contact's name, WhatsApp URL and mobile
 * number. encode and the byte-array constructor turn it into UTF-8 JSON and back, using the keys
 * name, whatsAppUrl and mobile. writeToParcel and the Parcel constructor, reached through CREATOR,
 * pass the same three fields in a fixed order. getContentSummary builds a greeting text that
 * includes the name.
 */
package com.lanvavio.android.hk591new.rong;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:contactsMessage", flag = 3)
public class ContactsMessage  extends MessageContent {

    private String name;
    private String whatsAppUrl;
    private String mobile;


    @Override
    public byte[] encode() {
        // JSONObject.put with a null value removes the key, so null fields are left out of the
        // payload. On decode, has() is then false and the field stays null.
        JSONObject jsonPayload = new JSONObject();
        try {
            jsonPayload.put("name", this.name);
            jsonPayload.put("whatsAppUrl", this.whatsAppUrl);
            jsonPayload.put("mobile", this.mobile);
        } catch (JSONException e) {
        }

        try {
            return jsonPayload.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match the reads in the Parcel constructor: name, then whatsAppUrl, then
        // mobile.
        ParcelUtils.writeToParcel(parcel, this.name);
        ParcelUtils.writeToParcel(parcel, this.whatsAppUrl);
        ParcelUtils.writeToParcel(parcel, this.mobile);
    }

    public static final Parcelable.Creator<ContactsMessage> CREATOR = new Parcelable.Creator<ContactsMessage>() {
        @Override
        public ContactsMessage createFromParcel(Parcel source) {
            return new ContactsMessage(source);
        }

        @Override
        public ContactsMessage[] newArray(int size) {
            return new ContactsMessage[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getWhatsAppUrl() {
        return whatsAppUrl;
    }

    public String getMobile() {
        return mobile;
    }


    public ContactsMessage(String name, String whatsAppUrl, String mobile) {
        this.name = name;
        this.whatsAppUrl = whatsAppUrl;
        this.mobile = mobile;
    }


    public ContactsMessage(Parcel in){
        this.name = ParcelUtils.readFromParcel(in);
        this.whatsAppUrl = ParcelUtils.readFromParcel(in);
        this.mobile   = ParcelUtils.readFromParcel(in);

    }

    /**
     * Bad JSON is caught, which leaves every field null; a missing key leaves only that field
     * null.
     */
    public ContactsMessage(byte[] data) {
        String jsonStr = "";

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("name")) {
                this.name = jsonObj.optString("name");
            }
            if(jsonObj.has("whatsAppUrl")){
                this.whatsAppUrl = jsonObj.optString("whatsAppUrl");
            }
            if(jsonObj.has("mobile")){
                this.mobile = jsonObj.optString("mobile");
            }
        } catch (JSONException e) {
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContentSummary() {
        // The name is placed in the first sentence, and the two contact lines follow it on new
        // lines.
        return "您好，我是" + this.name + "，關於這套房子的任何問題，我都可以為閣下解答。\n" +
                "點擊whatsapp聯繫\n" +
                "點擊打電話聯繫";
    }
}

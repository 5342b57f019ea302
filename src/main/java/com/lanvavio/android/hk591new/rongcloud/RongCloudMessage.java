/*
 * Carries a house listing as chat message content: an id, title, address, price, price unit, icon,
 * link and note. It has three forms that must agree: the field constructor for outgoing messages,
 * JSON bytes from encode read back by the byte[] constructor, and a Parcel written by
 * writeToParcel and read back through CREATOR. Unlike HouseMessage, it has a price_unit field and
 * no share text or status flags, yet it is registered under the same tag value. All fields are
 * fixed after construction, and several getters use other names, such as getArea for address and
 * getHouseCode for houseId.
 */
package com.lanvavio.android.hk591new.rongcloud;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "house:message", flag = 3)
public class RongCloudMessage extends MessageContent {
	private String title;
	private String address;
	private String price;
	private String price_unit;
	private String icon;
	private String linkUrl;
	private String note;
	private String houseId;

	/**
	 * address is filled from the area argument and icon from imagePath. Any argument may be null,
	 * and encode leaves null fields out of the JSON.
	 */
	public RongCloudMessage(String houseId, String title, String area, String price,
                            String price_unit, String imagePath, String linkUrl, String note) {
		super();
		this.houseId = houseId;
		this.title = title;
		this.address = area;
		this.price = price;
		this.price_unit = price_unit;
		this.icon = imagePath;
		this.linkUrl = linkUrl;
		this.note = note;
	}

	/**
	 * Reads eight strings in the order writeToParcel writes them; price_unit is fifth, between
	 * price and icon, on both sides.
	 */
	public RongCloudMessage(Parcel input) {
		this.houseId = ParcelUtils.readFromParcel(input);
		this.title = ParcelUtils.readFromParcel(input);
		this.address = ParcelUtils.readFromParcel(input);
		this.price = ParcelUtils.readFromParcel(input);
		this.price_unit = ParcelUtils.readFromParcel(input);
		this.icon = ParcelUtils.readFromParcel(input);
		this.linkUrl = ParcelUtils.readFromParcel(input);
		this.note = ParcelUtils.readFromParcel(input);
	}

	public static final Creator<RongCloudMessage> CREATOR = new Creator<RongCloudMessage>() {

		@Override
		public RongCloudMessage[] newArray(int size) {
			return new RongCloudMessage[size];
		}

		@Override
		public RongCloudMessage createFromParcel(Parcel source) {
			return new RongCloudMessage(source);
		}
	};

	/**
	 * Sets only fields whose keys are present. For example, {"houseId":"9","price":100} sets
	 * houseId to "9" and, through optString's text conversion, price to "100", leaving the other
	 * six null. A JSONException is swallowed, and every field not yet set stays null.
	 */
	public RongCloudMessage(byte[] data) {
		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj.has("houseId"))
				houseId = jsonObj.optString("houseId");

			if (jsonObj.has("title"))
				title = jsonObj.optString("title");

			if (jsonObj.has("address"))
				address = jsonObj.optString("address");

			if (jsonObj.has("price"))
				price = jsonObj.optString("price");

			if (jsonObj.has("price_unit"))
				price_unit = jsonObj.optString("price_unit");

			if (jsonObj.has("icon"))
				icon = jsonObj.optString("icon");

			if (jsonObj.has("linkUrl"))
				linkUrl = jsonObj.optString("linkUrl");

			if (jsonObj.has("note"))
				note = jsonObj.optString("note");
		} catch (JSONException e) {
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the eight keys the byte[] constructor reads, and a null field drops its key. The
	 * method returns null only when UTF-8 encoding is unavailable.
	 */
	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {

			jsonObj.put("houseId", houseId);
			jsonObj.put("title", title);
			jsonObj.put("address", address);
			jsonObj.put("price", price);
			jsonObj.put("price_unit", price_unit);
			jsonObj.put("icon", icon);
			jsonObj.put("linkUrl", linkUrl);
			jsonObj.put("note", note);
		} catch (Exception e) {
		}
		try {
			return jsonObj.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Order must match the Parcel constructor; flags is ignored.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, houseId);
		ParcelUtils.writeToParcel(dest, title);
		ParcelUtils.writeToParcel(dest, address);
		ParcelUtils.writeToParcel(dest, price);
		ParcelUtils.writeToParcel(dest, price_unit);
		ParcelUtils.writeToParcel(dest, icon);
		ParcelUtils.writeToParcel(dest, linkUrl);
		ParcelUtils.writeToParcel(dest, note);
	}

	/**
	 * Returns houseId, which has no setter.
	 */
	public String getHouseCode() {
		return houseId;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns address, named after the constructor's area argument.
	 */
	public String getArea() {
		return address;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceUnit() {
		return price_unit;
	}

	/**
	 * Returns icon, named after the constructor's imagePath argument.
	 */
	public String getImagePath() {
		return icon;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getNote() {
		return note;
	}

}

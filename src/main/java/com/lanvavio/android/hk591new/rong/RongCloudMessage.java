/*
 * Carries a house listing through Rong IM as custom message content made of eight string fields.
 * encode writes them as a UTF-8 JSON object for sending, and the byte[] constructor reads that
 * JSON back. writeToParcel, the Parcel constructor and CREATOR move the same fields between
 * Android components.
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

@MessageTag(value = "house:message", flag = 3)
public class RongCloudMessage extends MessageContent {
	private String houseId;
	private String title;
	private String address;
	private String price;
	private String price_unit;
	private String icon;
	private String linkUrl;
	private String note;

	public RongCloudMessage(String houseId, String title,
							String address, String price, String price_unit,
							String icon, String linkUrl, String note) {
		this.houseId = houseId;
		this.title = title;
		this.address = address;
		this.price = price;
		this.price_unit = price_unit;
		this.icon = icon;
		this.linkUrl = linkUrl;
		this.note = note;
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; reordering one side without
	 * the other shifts every value into the wrong field.
	 */
	public RongCloudMessage(Parcel in) {
		houseId = ParcelUtils.readFromParcel(in);
		title = ParcelUtils.readFromParcel(in);
		address = ParcelUtils.readFromParcel(in);
		price = ParcelUtils.readFromParcel(in);
		price_unit = ParcelUtils.readFromParcel(in);
		icon = ParcelUtils.readFromParcel(in);
		linkUrl = ParcelUtils.readFromParcel(in);
		note = ParcelUtils.readFromParcel(in);
	}

	public RongCloudMessage(byte[] data) {
		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		// Keys missing from the JSON leave their fields null, and invalid JSON leaves all of them
		// null instead of throwing.
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("houseId"))
				houseId = jsonObject.optString("houseId");
			if (jsonObject.has("title"))
				title = jsonObject.optString("title");
			if (jsonObject.has("address"))
				address = jsonObject.optString("address");
			if (jsonObject.has("price"))
				price = jsonObject.optString("price");
			if (jsonObject.has("price_unit"))
				price_unit = jsonObject.optString("price_unit");
			if (jsonObject.has("icon"))
				icon = jsonObject.optString("icon");
			if (jsonObject.has("linkUrl"))
				linkUrl = jsonObject.optString("linkUrl");
			if (jsonObject.has("note"))
				note = jsonObject.optString("note");
		} catch (JSONException e) {
		}
	}

	@Override
	public byte[] encode() {
		JSONObject jsonObject = new JSONObject();

		try {
			// JSONObject.put with a null value removes the key, so null fields are left out and
			// come back as null when decoded.
			jsonObject.put("houseId", houseId);
			jsonObject.put("title", title);
			jsonObject.put("address", address);
			jsonObject.put("price", price);
			jsonObject.put("price_unit", price_unit);
			jsonObject.put("icon", icon);
			jsonObject.put("linkUrl", linkUrl);
			jsonObject.put("note", note);
		} catch (Exception e) {
		}

		try {
			return jsonObject.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Reached only when the UTF-8 conversion throws, in which case the message has no encoded
		// bytes.
		return null;
	}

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

	public static final Creator<RongCloudMessage> CREATOR = new Creator<RongCloudMessage>() {
		@Override
		public RongCloudMessage createFromParcel(Parcel source) {
			return new RongCloudMessage(source);
		}

		@Override
		public RongCloudMessage[] newArray(int size) {
			return new RongCloudMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Getter names differ from the fields: getHouseCode returns houseId, getArea returns address
	 * and getImagePath returns icon.
	 */
	public String getHouseCode() {
		return houseId;
	}

	public String getTitle() {
		return title;
	}

	public String getArea() {
		return address;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceUnit() {
		return price_unit;
	}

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

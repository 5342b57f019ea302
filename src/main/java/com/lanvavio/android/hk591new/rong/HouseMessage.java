/*
 * Carries a house listing as chat message content: an id, title, address, price, icon, share text,
 * link, note and two string status flags. It has three matching forms: the field constructor for a
 * new message, JSON bytes written by encode and read back by the byte[] constructor, and a Parcel
 * written by writeToParcel and read back through CREATOR and the Parcel constructor. The JSON keys
 * and the Parcel field order must stay in step between each writer and its reader. Only houseId,
 * is_refresh and state have setters; all other fields are fixed once the object is built.
 */
package com.lanvavio.android.hk591new.rong;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "house:message", flag = 3)
public class HouseMessage extends MessageContent {
	private String title;
	private String address;
	private String price;
	private String icon;
	private String shareContent;
	private String linkUrl;
	private String note;
	private String is_refresh;


	private String state;
	private String houseId;

	/**
	 * Builds an outgoing message with is_refresh and state both "0" and note left null, so encode
	 * leaves the note key out unless it is set some other way.
	 */
	public HouseMessage(String houseId, String title, String area, String price, String imagePath,
                        String text, String linkUrl ) {
		super();
		this.houseId = houseId;
		this.title = title;
		this.address = area;
		this.price = price;
		this.icon = imagePath;
		this.shareContent = text;
		this.linkUrl = linkUrl;
		this.is_refresh = "0";
		this.state = "0";
	}

	/**
	 * Reads the ten strings in exactly the order writeToParcel writes them; reordering one side
	 * without the other shifts every later value into the wrong field.
	 */
	public HouseMessage(Parcel input) {
		this.houseId = ParcelUtils.readFromParcel(input);
		this.title = ParcelUtils.readFromParcel(input);
		this.address = ParcelUtils.readFromParcel(input);
		this.price = ParcelUtils.readFromParcel(input);
		this.icon = ParcelUtils.readFromParcel(input);
		this.shareContent = ParcelUtils.readFromParcel(input);
		this.linkUrl = ParcelUtils.readFromParcel(input);
		this.note = ParcelUtils.readFromParcel(input);
		this.is_refresh = ParcelUtils.readFromParcel(input);
		this.state = ParcelUtils.readFromParcel(input);

	}

	public static final Creator<HouseMessage> CREATOR = new Creator<HouseMessage>() {

		@Override
		public HouseMessage[] newArray(int size) {
			return new HouseMessage[size];
		}

		@Override
		public HouseMessage createFromParcel(Parcel source) {
			return new HouseMessage(source);
		}
	};

	/**
	 * Fills only fields whose keys appear in the payload, so a missing key leaves that field null.
	 * optString turns non-string values into text, so {"price":120} gives price "120". If parsing
	 * throws JSONException it is swallowed, and every field not yet set stays null.
	 */
	public HouseMessage(byte[] data) {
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

			if (jsonObj.has("icon"))
				icon = jsonObj.optString("icon");

			if (jsonObj.has("shareContent"))
				shareContent = jsonObj.optString("shareContent");

			if (jsonObj.has("linkUrl"))
				linkUrl = jsonObj.optString("linkUrl");

			if (jsonObj.has("note"))
				note = jsonObj.optString("note");

			if (jsonObj.has("is_refresh"))
				is_refresh = jsonObj.optString("is_refresh");

			if (jsonObj.has("state"))
				state = jsonObj.optString("state");


		} catch (JSONException e) {
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all ten fields under the keys the byte[] constructor reads. A null field drops out,
	 * because put with a null value removes the key. The method returns null only when UTF-8
	 * encoding is unavailable.
	 */
	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {

			jsonObj.put("houseId", houseId);
			jsonObj.put("title", title);
			jsonObj.put("address", address);
			jsonObj.put("price", price);
			jsonObj.put("icon", icon);
			jsonObj.put("shareContent", shareContent);
			jsonObj.put("linkUrl", linkUrl);
			jsonObj.put("note", note);
			jsonObj.put("is_refresh", is_refresh);
			jsonObj.put("state", state);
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
	 * Field order must match the Parcel constructor; flags is not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, houseId);
		ParcelUtils.writeToParcel(dest, title);
		ParcelUtils.writeToParcel(dest, address);
		ParcelUtils.writeToParcel(dest, price);
		ParcelUtils.writeToParcel(dest, icon);
		ParcelUtils.writeToParcel(dest, shareContent);
		ParcelUtils.writeToParcel(dest, linkUrl);
		ParcelUtils.writeToParcel(dest, note);
		ParcelUtils.writeToParcel(dest, is_refresh);
		ParcelUtils.writeToParcel(dest, state);
	}

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}

	public String getPrice() {
		return price;
	}

	public String getIcon() {
		return icon;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getNote() {
		return note;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getIs_refresh() {
		return is_refresh;
	}

	public String getState() {
		return state;
	}

	/**
	 * These setters change what the next encode or parcel write sends.
	 */
	public void setIs_refresh(String is_refresh) {
		this.is_refresh = is_refresh;
	}
	public void setState(String state) {
		this.state = state;
	}

	public String getHouseId() {
		return houseId;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public String getPriceUnit() {
		return houseId;
	}

	/**
	 * Lists every field except note.
	 */
	@Override
	public String toString() {
		return "HouseMessage [title=" + title + ", address=" + address
				+ ", price=" + price + ", icon=" + icon + ", shareContent="
				+ shareContent + ", linkUrl=" + linkUrl + ", is_refresh="
				+ is_refresh + ", state=" + state + ", houseId=" + houseId
				+ "]";
	}

}

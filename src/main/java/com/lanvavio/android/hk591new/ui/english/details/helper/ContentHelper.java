/*
 * Fills the English detail page from the raw detail response and the already parsed House.
 * renderContent takes the title, area and address from the House. It takes the price, unit and
 * coordinates from the response's "data" object and its "browse_record_data". The address becomes
 * a map link only when coordinates exist, while the more-information row is always wired. The
 * contact for that screen is read from RecordHelper at tap time, so RecordHelper.bindDetail only
 * has to run before the tap, not before renderContent.
 */
package com.lanvavio.android.hk591new.ui.english.details.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.english.details.EnglishHouseDetailMoreInfoActivity;
import com.lanvavio.android.hk591new.ui.english.details.EnglishMapAndRimActivity;
import com.lanvavio.android.hk591new.ui.english.details.listener.BannerClickListener;
import com.valtavik.fast.utils.JsonUtils;

import org.json.JSONObject;

/**
 * The English detail page's facts: title, price with its unit, area and address (which opens the
 * map around the listing), and the "more information" row that opens the listing's further facts
 * with its contact.
 */
public class ContentHelper {

    /**
     * The host whose views are looked up, so renderContent must run after its layout is set.
     */
    private final Activity activity;
    private RecordHelper recordHelper;
    private BannerClickListener listener;

    public ContentHelper(Activity activity) {
        this.activity = activity;
    }

    /** The page, told of a tap on the map. */
    public void setListener(BannerClickListener listener) {
        this.listener = listener;
    }

    /** Where the contact shown on the more-information screen comes from. */
    public void setRecordHelper(RecordHelper recordHelper) {
        this.recordHelper = recordHelper;
    }

    /**
     * data is the full response text; house supplies the fields that are already parsed.
     */
    public void renderContent(String data, final House house) {
        JSONObject info = JsonUtils.getJSONObject(JsonUtils.parseObject(data), "data");
        JSONObject record = JsonUtils.getJSONObject(info, "browse_record_data");
        ((TextView) activity.findViewById(R.id.tv_en_title)).setText(house.getTitle());
        // The record's bare price and its unit (houseInfo's sale price carries its unit already).
        ((TextView) activity.findViewById(R.id.tv_en_price)).setText(JsonUtils.getString(record, "price") + " " + JsonUtils.getString(record, "unit"));
        ((TextView) activity.findViewById(R.id.tv_en_area)).setText(house.getArea());
        ((TextView) activity.findViewById(R.id.tv_en_address)).setText(house.getAddress());
        // Both coordinates must be non-empty. If either is missing, the address stays a plain
        // label and no map is offered.
        final String lat = JsonUtils.getString(info, "lat");
        final String lng = JsonUtils.getString(info, "lng");
        if (!lat.isEmpty() && !lng.isEmpty()) {
            activity.findViewById(R.id.tv_en_address).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("str_latitude", lat);
                    b.putString("str_longitude", lng);
                    b.putString("post_id", house.getPostId());
                    b.putString("type", house.getType());
                    // The map opens first and the page is told afterwards. Example: lat "22.3" and
                    // lng "114.1" travel as str_latitude and str_longitude, together with the post
                    // id and type.
                    activity.startActivity(new Intent(activity, EnglishMapAndRimActivity.class).putExtras(b));
                    if (listener != null) {
                        listener.onMapClick();
                    }
                }
            });
        }
        activity.findViewById(R.id.tv_en_more_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreInfo(house);
            }
        });
    }

    /**
     * Always sends the id, title and type. The four contact extras are added only when a
     * RecordHelper is set, and they come from whatever agent it holds at that moment.
     */
    private void openMoreInfo(House house) {
        Bundle b = new Bundle();
        b.putString("house_id", house.getHouseId());
        b.putString("title", house.getTitle());
        b.putString("type", house.getType());
        if (recordHelper != null) {
            JSONObject agent = recordHelper.getAgent();
            b.putString("avatar", JsonUtils.getString(agent, "avatar"));
            b.putString("agent_name", JsonUtils.getString(agent, "show_name_txt"));
            b.putString("mobile", JsonUtils.getString(agent, "mobile"));
            b.putString("whats_app_url", JsonUtils.getString(agent, "whatsappUrl"));
        }
        activity.startActivity(new Intent(activity, EnglishHouseDetailMoreInfoActivity.class).putExtras(b));
    }
}

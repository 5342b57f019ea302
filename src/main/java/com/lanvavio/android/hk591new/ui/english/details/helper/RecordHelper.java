/*
 * Binds the first entry of the response's agentList to the contact bar and serves as the click
 * listener for its three buttons. bindDetail must run before any tap, because onClick builds each
 * intent from the stored agent at tap time. Each tap tells the listener first and then starts the
 * matching app. After release, taps do nothing.
 */
package com.lanvavio.android.hk591new.ui.english.details.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.english.details.listener.BannerClickListener;
import com.valtavik.fast.utils.JsonUtils;

import org.json.JSONObject;

/**
 * The English detail page's contact bar: the listing's first contact with call, WhatsApp and
 * e-mail buttons, each tap told to the page before the phone, WhatsApp or mail app opens.
 */
public class RecordHelper implements View.OnClickListener {

    private Activity activity;
    private BannerClickListener listener;
    private JSONObject agent;

    public RecordHelper(Activity activity) {
        this.activity = activity;
    }

    public void setListener(BannerClickListener listener) {
        this.listener = listener;
    }

    public void bindDetail(String data, House house) {
        JSONObject info = JsonUtils.getJSONObject(JsonUtils.parseObject(data), "data");
        // Only the first contact is shown; later entries in the list are not read.
        agent = JsonUtils.getJSONObject(JsonUtils.getJsonArray(info, "agentList"), 0);
        ((TextView) activity.findViewById(R.id.tv_en_agent_name)).setText(JsonUtils.getString(agent, "show_name_txt"));
        bindButton(R.id.btn_en_call, "mobile");
        bindButton(R.id.btn_en_whatsapp, "whatsappUrl");
        bindButton(R.id.btn_en_email, "email");
    }

    /** The contact shown, or null before the detail is bound. */
    public JSONObject getAgent() {
        return agent;
    }

    private void bindButton(int id, String key) {
        View button = activity.findViewById(id);
        // A button whose value is empty is hidden, but it still gets the listener.
        button.setVisibility(TextUtils.isEmpty(JsonUtils.getString(agent, key)) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (activity == null) {
            return;
        }
        // Any id other than call or WhatsApp is treated as e-mail, since only these three buttons
        // are bound to this listener.
        Intent intent;
        if (v.getId() == R.id.btn_en_call) {
            if (listener != null) listener.onPhoneClick();
            // Example: mobile "12345678" becomes "tel:12345678", which opens the dialer without
            // placing the call.
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + JsonUtils.getString(agent, "mobile")));
        } else if (v.getId() == R.id.btn_en_whatsapp) {
            if (listener != null) listener.onWhatsappClick();
            // The whatsappUrl value is used whole as the Uri.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(JsonUtils.getString(agent, "whatsappUrl")));
        } else {
            if (listener != null) listener.onEmailClick();
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + JsonUtils.getString(agent, "email")));
        }
        // The listener is told before this launch, so a launch that fails still leaves the action
        // reported to the page.
        activity.startActivity(intent);
    }

    /** The page is gone: no further taps reach it. */
    public void release() {
        // Clearing the activity also drops this object's hold on the page.
        activity = null;
        listener = null;
    }
}

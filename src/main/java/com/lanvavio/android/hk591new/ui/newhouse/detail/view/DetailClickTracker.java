/*
 * Reads the contact bundle once into final fields and binds the bar's views, found under the given
 * root or in the activity. It then serves as the one click listener for all three buttons. onClick
 * maps the tapped view's id to a position and runs the matching action: open the detail page, open
 * the dialer, or open WhatsApp (or offer to install it). It then posts a contact click for calls
 * and WhatsApp, and only after that tells the listener. The listener can be set at any time after
 * construction; taps before that still act and report, but nobody is told.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.util.helper.NavigationHelper;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;

import java.util.HashMap;

/**
 * The contact bar of a new home's secondary pages (news, album): the agency's name, a button back
 * to the new home's detail, a call button and a WhatsApp button, bound from the contact bundle the
 * detail page hands on (detail_id, agent_id, agency_name, agency_mobile, whats_app_mobile,
 * whats_app_url). Calls and WhatsApp taps are reported as contact clicks (type 1 and 2). Each tap
 * is told to the action listener by position: 0 the detail, 1 a call, 2 WhatsApp.
 */
public class DetailClickTracker implements View.OnClickListener {
    private final Activity activity;
    private final String detailId;
    private final String agentId;
    private final String agencyMobile;
    private final String whatsAppMobile;
    private final String whatsAppUrl;
    private HouseTypeSelectListener listener;

    /** root holds the bar's views; null looks them up in the activity's own content. */
    public DetailClickTracker(Activity activity, Bundle contactBundle, View root) {
        this.activity = activity;
        detailId = JsonUtils.getBundleString(contactBundle, "detail_id");
        agentId = JsonUtils.getBundleString(contactBundle, "agent_id");
        agencyMobile = JsonUtils.getBundleString(contactBundle, "agency_mobile");
        whatsAppMobile = JsonUtils.getBundleString(contactBundle, "whats_app_mobile");
        whatsAppUrl = JsonUtils.getBundleString(contactBundle, "whats_app_url");
        // Each view is optional: a layout that lacks one of the ids just skips that view, so the
        // same tracker serves bars with fewer buttons.
        TextView agencyNameText = find(root, R.id.agency_name_text);
        if (agencyNameText != null) {
            agencyNameText.setText(JsonUtils.getBundleString(contactBundle, "agency_name"));
        }
        View detailButton = find(root, R.id.detail_button);
        if (detailButton != null) {
            detailButton.setOnClickListener(this);
        }
        View callButton = find(root, R.id.call_button);
        if (callButton != null) {
            // A page opened without the agency's number shows no call button.
            callButton.setVisibility(isBlank(agencyMobile) ? View.GONE : View.VISIBLE);
            // The listener is attached even when the button is hidden; a GONE view takes no taps,
            // so it cannot fire.
            callButton.setOnClickListener(this);
        }
        View whatsAppButton = find(root, R.id.btn_whatsapp);
        if (whatsAppButton != null) {
            // Visibility is keyed on the WhatsApp number, not the URL, so a missing page link does
            // not hide the button.
            whatsAppButton.setVisibility(isBlank(whatsAppMobile) ? View.GONE : View.VISIBLE);
            whatsAppButton.setOnClickListener(this);
        }
    }

    public void setOnActionListener(HouseTypeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // An id that belongs to none of the three buttons returns early, so the listener only
        // hears about real actions.
        int id = view.getId();
        int position;
        if (id == R.id.detail_button) {
            position = 0;
            openDetail();
        } else if (id == R.id.call_button) {
            position = 1;
            dial();
            // The report is sent even if the dialer failed to open, because dial() swallows its
            // own errors.
            reportContact("1");
        } else if (id == R.id.btn_whatsapp) {
            position = 2;
            openWhatsApp();
            reportContact("2");
        } else {
            return;
        }
        if (listener != null) {
            // The listener gets the detail id, not the contact data, together with the position
            // chosen above.
            listener.onSelect(view, detailId, position);
        }
    }

    private void openDetail() {
        // Only the id goes into the extras, under the key "id".
        Intent intent = new Intent(activity, NewHouseDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", detailId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private void dial() {
        try {
            // "轉" (extension) becomes a comma, the dialers' pause; spaces and hyphens are dropped.
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + agencyMobile.replace(" ", "").replace("-", "").replace("轉", ",")));
            // For example, "2345-6789 轉 12" loses its spaces and hyphen and becomes
            // "tel:23456789,12". ACTION_DIAL only fills in the dialer, so the user still places
            // the call. Any failure, such as no app taking the intent, is dropped silently.
            activity.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    private void openWhatsApp() {
        // The install check picks between opening the chat in WhatsApp and offering its store
        // page; the two branches never both run.
        if (NavigationHelper.isAppInstalled(activity, "com.whatsapp")) {
            try {
                // The phone number goes in as given, while the page link is percent-encoded with
                // Uri.encode, so an & or ? inside it cannot break the query. setPackage stops
                // other apps that handle https links from taking the intent.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://api.whatsapp.com/send?phone=" + whatsAppMobile + "&text=" + Uri.encode(whatsAppUrl)));
                intent.setPackage("com.whatsapp");
                activity.startActivity(intent);
            } catch (Exception ignored) {
            }
        } else {
            // Asks before sending the user to the store; the negative button has no listener and
            // only closes the dialog.
            new AlertDialog.Builder(activity)
                    .setTitle("安裝 WhatsApp")
                    .setMessage("使用地此功能需安裝WhatsApp")
                    .setPositiveButton("立即安裝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            try {
                                // A market: link needs a store app; without one the exception is
                                // swallowed and nothing more happens after the dialog closes.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                            } catch (Exception ignored) {
                            }
                        }
                    })
                    .setNegativeButton("以後安裝", null)
                    .show();
        }
    }

    private void reportContact(String type) {
        HashMap<String, String> params = new HashMap<>();
        // "" + detailId turns a null into the text "null" rather than failing.
        params.put("id", "" + detailId);
        params.put("agent_id", "" + agentId);
        params.put("type", type);
        // Fire and forget: there is no callback, so a failed report is neither retried nor shown.
        HttpRequestManager.getInstance().post(ApiUrls.CONTACT_CLICK_URL, params, null);
    }

    private <T extends View> T find(View root, int id) {
        // The cast is unchecked and the type comes from the variable being assigned, so a
        // mismatched id and view type fails only at that assignment.
        return root != null ? (T) root.findViewById(id) : (T) activity.findViewById(id);
    }

    private static boolean isBlank(String value) {
        // The detail page hands on missing values as the text "null".
        return TextUtils.isEmpty(value) || "null".equals(value);
    }
}

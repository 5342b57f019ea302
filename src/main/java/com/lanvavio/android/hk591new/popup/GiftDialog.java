/*
 * The caller fills in the four strings through the setters and then calls showDialog().
 * showDialog() builds a new AlertDialog from the current values each time, so setters called after
 * showing only change the next dialog. Both page buttons go through open(), which starts
 * BrowserActivity with the chosen URL.
 */
package com.lanvavio.android.hk591new.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.BrowserActivity;

/**
 * Tells the user of a gift of points: the message, a button (labelled by the action text) to the
 * gift's page and, when there is one, a button to the bidding page.
 */
public class GiftDialog {

    private final Activity activity;
    /**
     * All four strings start empty, and TextUtils.isEmpty treats null the same way, so a button
     * whose URL was never set (or was set to null) is left out of the dialog.
     */
    private String linkUrl = "";
    private String messageText = "";
    private String action = "";
    private String biddingUrl = "";

    public GiftDialog(Activity activity) {
        this.activity = activity;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setBiddingUrl(String biddingUrl) {
        this.biddingUrl = biddingUrl;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(messageText)
                .setNegativeButton(R.string.gift_close, null);
        if (!TextUtils.isEmpty(linkUrl)) {
            // Without action text, the button falls back to the gift_open string resource.
            String label = TextUtils.isEmpty(action) ? activity.getString(R.string.gift_open) : action;
            builder.setPositiveButton(label, (dialog, which) -> open(linkUrl));
        }
        if (!TextUtils.isEmpty(biddingUrl)) {
            builder.setNeutralButton(R.string.gift_bidding, (dialog, which) -> open(biddingUrl));
        }
        builder.show();
    }

    private void open(String url) {
        Bundle extras = new Bundle();
        extras.putString("url", url);
        // An empty title makes BrowserActivity show the page's own title once the page reports it.
        extras.putString("title", "");
        activity.startActivity(new Intent(activity, BrowserActivity.class).putExtras(extras));
    }
}

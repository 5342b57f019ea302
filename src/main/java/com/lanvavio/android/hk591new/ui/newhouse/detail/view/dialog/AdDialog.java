/*
 * Builds its whole view in code as a white vertical column of picture, title and button, which
 * setData fills before the dialog is shown. The button's click reads jumpUrl and the title at tap
 * time, so the latest setData wins.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.ui.BrowserActivity;
import com.lanvavio.android.hk591new.util.ImageLoader;

/**
 * The ad that a new home's page pops up: a picture, a title and a button that opens the ad's page in
 * the app's browser (the button reads "OK" and only closes when the ad has no page).
 */
public class AdDialog extends Dialog {
    private final ImageView imageView;
    private final TextView titleText;
    private final Button jumpButton;
    /**
     * Empty until setData runs; an empty or null value makes the button only close the dialog.
     */
    private String jumpUrl = "";

    public AdDialog(final Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the picture takes full width, and
        // adjustViewBounds keeps its height in proportion.
        root.addView(imageView, new LinearLayout.LayoutParams(-1, -2));
        titleText = new TextView(context);
        titleText.setTextColor(0xFF333333);
        titleText.setPadding(24, 24, 24, 24);
        root.addView(titleText);
        jumpButton = new Button(context);
        root.addView(jumpButton);
        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first in both cases, so it is gone when the browser
                // opens.
                dismiss();
                if (!TextUtils.isEmpty(jumpUrl)) {
                    Intent intent = new Intent(context, BrowserActivity.class);
                    intent.putExtra("url", jumpUrl);
                    // The title is read from the shown text, so a hidden (empty) title passes an
                    // empty string.
                    intent.putExtra("title", titleText.getText().toString());
                    context.startActivity(intent);
                }
            }
        });
        setContentView(root);
    }

    public void setData(String image, String title, String jumpUrl, String buttonText) {
        this.jumpUrl = jumpUrl;
        ImageLoader.getInstance().loadUrlWithDefault(image, imageView);
        titleText.setText(title);
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // Before setData the button has no text at all; afterwards an empty label falls back to
        // "OK".
        jumpButton.setText(TextUtils.isEmpty(buttonText) ? "OK" : buttonText);
    }
}

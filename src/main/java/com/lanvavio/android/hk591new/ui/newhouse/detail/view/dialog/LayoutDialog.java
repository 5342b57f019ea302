/*
 * Shows one block of text in a white scrolling view; setContent replaces the text and can be
 * called before or after show.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

/** The whole text of a new home's layouts (rooms), which its page cuts short. */
public class LayoutDialog extends Dialog {
    private final TextView contentText;

    public LayoutDialog(Context context) {
        super(context);
        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(0xFFFFFFFF);
        contentText = new TextView(context);
        contentText.setTextColor(0xFF333333);
        contentText.setPadding(32, 32, 32, 32);
        scroll.addView(contentText);
        setContentView(scroll);
    }

    public void setContent(String content) {
        // Replaces the whole text at once; nothing is appended.
        contentText.setText(content);
    }
}

/*
 * Single-method callback that a view calls with itself, the link address (which may be null) and
 * the link title.
 */
package com.lanvavio.android.hk591new.widget.htmltextview;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * HtmlTextView 中文字連結（a 標籤）的點擊：連結地址與連結文字。
 */
public interface OnATagClickListener {
    void onATagClick(View view, @Nullable String tagUrl, String title);
}

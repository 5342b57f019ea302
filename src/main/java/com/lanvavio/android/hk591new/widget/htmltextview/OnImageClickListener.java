/*
 * Single-method callback for a tap on an image, passing the tapped view, three strings and a flag
 * that says which of the strings apply.
 */
package com.lanvavio.android.hk591new.widget.htmltextview;

import android.view.View;

/**
 * HtmlTextView 中圖片的點擊。isImage 為 true 時是單獨的圖片（imageUrl 為圖片地址）；
 * 為 false 時圖片外有連結，tagUrl 與 title 是該連結的地址與 title。
 */
public interface OnImageClickListener {
    void onImageClick(View view, String imageUrl, String tagUrl, String title, boolean isImage);
}

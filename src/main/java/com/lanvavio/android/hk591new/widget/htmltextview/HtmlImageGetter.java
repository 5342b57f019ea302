/*
 * Html.fromHtml calls getDrawable for each image and wraps the result in an ImageSpan. The
 * drawable is therefore returned at once and changed later: a LevelListDrawable whose level 0 is
 * the placeholder, and whose level 1 is the scaled image, added when Glide delivers it.
 */
package com.lanvavio.android.hk591new.widget.htmltextview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 為 HtmlTextView 的正文載入圖片：先放一個灰色佔位，圖片到達後按正文寬度縮放並重新排版。
 */
public class HtmlImageGetter implements Html.ImageGetter {
    private static final int PLACEHOLDER_HEIGHT = 200;

    private final TextView textView;

    public HtmlImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LevelListDrawable holder = new LevelListDrawable();
        Drawable placeholder = new ColorDrawable(Color.parseColor("#EEEEEE"));
        // Before layout the width is 0; keeping it at least 1 leaves the placeholder's bounds
        // non-empty.
        int width = Math.max(textView.getWidth(), 1);
        placeholder.setBounds(0, 0, width, PLACEHOLDER_HEIGHT);
        holder.addLevel(0, 0, placeholder);
        holder.setBounds(0, 0, width, PLACEHOLDER_HEIGHT);
        Glide.with(textView.getContext()).load(source).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // Scaled to the width inside the padding, keeping the ratio: a 400 x 300 image in
                // text 800 px wide becomes 800 x 600. Smaller images are enlarged too.
                int viewWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                int w = resource.getIntrinsicWidth();
                int h = resource.getIntrinsicHeight();
                // Before layout, or for a drawable without an intrinsic width, the image keeps its
                // own size.
                if (viewWidth > 0 && w > 0) {
                    h = h * viewWidth / w;
                    w = viewWidth;
                }
                resource.setBounds(0, 0, Math.max(w, 1), Math.max(h, 1));
                holder.addLevel(1, 1, resource);
                holder.setBounds(0, 0, Math.max(w, 1), Math.max(h, 1));
                holder.setLevel(1);
                // Setting the same text again makes the TextView lay out anew, so the span's line
                // takes the image's new bounds.
                textView.setText(textView.getText());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        return holder;
    }
}

/*
 * Parses the HTML with the given image getter, then rewrites the spans in two passes. Each image
 * becomes a ClickableSpan for the image listener, taking over any link around it. Each link left
 * over becomes a ClickableSpan for the link listener, with its text as the title. The listeners
 * are read when a span is tapped, so they may be set before or after setHtml.
 */
package com.lanvavio.android.hk591new.widget.htmltextview;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 顯示 HTML 正文的 TextView：圖片由 ImageGetter 載入，點擊圖片與文字連結交給各自的監聽器。
 */
public class HtmlTextView extends AppCompatTextView {
    private OnImageClickListener imageClickListener;
    private OnATagClickListener aTagClickListener;

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnClickImageListener(OnImageClickListener listener) {
        this.imageClickListener = listener;
    }

    public void setOnClickATagListener(OnATagClickListener listener) {
        this.aTagClickListener = listener;
    }

    /**
     * 顯示 html；圖片與連結變成可點擊。html 為空時清空內容。
     */
    public void setHtml(String html, Html.ImageGetter imageGetter) {
        // Null or empty input clears the text; the previous movement method stays.
        if (TextUtils.isEmpty(html)) {
            setText("");
            return;
        }
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
        } else {
            // This older overload parses the same way as FROM_HTML_MODE_LEGACY.
            spanned = Html.fromHtml(html, imageGetter, null);
        }
        // A mutable copy, so that spans can be removed and added.
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (final ImageSpan image : text.getSpans(0, text.length(), ImageSpan.class)) {
            int start = text.getSpanStart(image);
            int end = text.getSpanEnd(image);
            // Finds links overlapping the image's range, as with an image inside an a tag. The
            // first link's URL goes to the listener, and isImage is true only when there is no
            // link.
            URLSpan[] links = text.getSpans(start, end, URLSpan.class);
            final String tagUrl = links.length > 0 ? links[0].getURL() : "";
            final boolean isImage = links.length == 0;
            // Removed so the second pass doesn't also make the image a link. A link that covers
            // text around the image is removed whole, so that text is no longer tappable.
            for (URLSpan link : links) {
                text.removeSpan(link);
            }
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (imageClickListener != null) {
                        imageClickListener.onImageClick(widget, image.getSource(), tagUrl, "", isImage);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Runs after the image pass, so only links without an image are left.
        for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            // The link's visible text, read before its span is replaced.
            final String title = text.subSequence(start, end).toString();
            text.removeSpan(link);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (aTagClickListener != null) {
                        aTagClickListener.onATagClick(widget, link.getURL(), title);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is what sends taps on ClickableSpans to their onClick.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(text);
    }
}

package com.lanvavio.android.hk591new.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * Coloured text for the search lists and hints.
 */
public class TextHighlighter {

    private TextHighlighter() {
    }

    /**
     * text with every occurrence of keyword (case-sensitive) in colour ("#RRGGBB"); text as it is
     * when the keyword is empty or absent.
     */
    public static CharSequence highlight(String text, String keyword, String color) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return span;
        }
        int colorValue = Color.parseColor(color);
        int from = text.indexOf(keyword);
        while (from >= 0) {
            span.setSpan(new ForegroundColorSpan(colorValue), from, from + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = text.indexOf(keyword, from + keyword.length());
        }
        return span;
    }

    /**
     * text with the characters from start (inclusive) to end (exclusive) in color; the range is
     * cut to the text.
     */
    public static CharSequence highlight(String text, int color, int start, int end) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        int s = Math.max(0, Math.min(start, text.length()));
        int e = Math.max(s, Math.min(end, text.length()));
        if (e > s) {
            span.setSpan(new ForegroundColorSpan(color), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * The texts one after another, each in the colour of the same index ("#RRGGBB").
     */
    public static CharSequence buildColoredText(String[] texts, String[] colors) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < texts.length; i++) {
            String part = texts[i] == null ? "" : texts[i];
            int start = builder.length();
            builder.append(part);
            if (i < colors.length && !part.isEmpty()) {
                builder.setSpan(new ForegroundColorSpan(Color.parseColor(colors[i])), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}

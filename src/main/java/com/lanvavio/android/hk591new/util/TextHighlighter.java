package com.lanvavio.android.hk591new.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * Coloured text for search results and labels: a keyword picked out in a colour, a range of a
 * text coloured, or several parts joined with a colour each.
 */
public class TextHighlighter {

    /** Every occurrence of keyword in text, in the colour given as "#RRGGBB". */
    public static CharSequence highlight(String text, String keyword, String color) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableString result = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return result;
        }
        int colorValue = Color.parseColor(color);
        int start = text.indexOf(keyword);
        while (start >= 0) {
            int end = start + keyword.length();
            result.setSpan(new ForegroundColorSpan(colorValue), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(keyword, end);
        }
        return result;
    }

    /** The characters from start to end (exclusive) of text in the colour; a range outside the text is cut to it. */
    public static CharSequence highlight(String text, int color, int start, int end) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableString result = new SpannableString(text);
        int from = Math.max(0, start);
        int to = Math.min(text.length(), end);
        if (from < to) {
            result.setSpan(new ForegroundColorSpan(color), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /** The texts joined in order, each in the colour at the same index ("#RRGGBB"). */
    public static CharSequence buildColoredText(String[] texts, String[] colors) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < texts.length; i++) {
            String part = texts[i] == null ? "" : texts[i];
            int start = builder.length();
            builder.append(part);
            if (colors != null && i < colors.length && !TextUtils.isEmpty(colors[i]) && part.length() > 0) {
                builder.setSpan(new ForegroundColorSpan(Color.parseColor(colors[i])), start, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}

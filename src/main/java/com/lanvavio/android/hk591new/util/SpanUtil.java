package com.lanvavio.android.hk591new.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/** Text with one part in another colour. */
public class SpanUtil {

    private SpanUtil() {
    }

    /** text with the characters from start (inclusive) to end (exclusive) drawn in color. */
    public static SpannableStringBuilder highlight(String text, int color, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}

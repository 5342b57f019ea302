/*
 * A TextView that, whenever text is set, copies non-empty text into a SpannableStringBuilder,
 * strips existing drawable spans and puts an ImageSpan over each code point the EmojiManager map
 * links to a drawable. Each constructor re-sets the current text so text set during construction
 * gets the same treatment.
 */
package com.lanvavio.android.hk591new.kotlin.ui.im.emoji

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.widget.TextView

@SuppressLint("AppCompatCustomView")
class EmoJiTextView : TextView {

    constructor(context: Context) : super(context) {
        refreshEmoji()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        refreshEmoji()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
            context,
            attrs,
            defStyle
    ) {
        refreshEmoji()
    }

    private fun refreshEmoji() {
        setText(text)
    }

    // Replaces emoji code points with image spans taken from the emoji resource map
    private fun applyEmojiSpans(context: Context, spannable: Spannable) {
        val length = spannable.length
        // Spans copied from the incoming text are cleared first, so setting already-spanned text
        // again doesn't stack images.
        val images = spannable.getSpans(0, length, DynamicDrawableSpan::class.java)
        images.forEach {
            spannable.removeSpan(it)
        }

        var i = 0
        while (i < length) {
            // A surrogate pair reads as one code point; U+1F600 spans two chars, so the span and
            // the step both cover 2.
            val codePoint = Character.codePointAt(spannable, i)
            val codePointCount = Character.charCount(codePoint)
            // Code points up to 0xff skip the lookup and get 0, so they never become images.
            val icon =
                if (codePoint > 0xff) EmojiManager.getInstance().getEmojiMap()[codePoint] else 0

            if (icon > 0) {
                spannable.setSpan(
                    ImageSpan(context, icon),
                    i,
                    i + codePointCount,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            i += codePointCount
        }
    }

    override fun setText(text: CharSequence, type: BufferType) {
        var cs = text

        // Empty text goes to super unchanged.
        if (!TextUtils.isEmpty(cs)) {
            val spannable = SpannableStringBuilder(cs)
            val context = getContext()
            applyEmojiSpans(context, spannable)
            cs = spannable
        }

        super.setText(cs, type)
    }

}

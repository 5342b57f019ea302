/*
 * Shrinks each line's height to the area the glyphs actually draw in, instead of the font's full
 * ascent-to-descent box. Every text given to setText is wrapped in a SpannableStringBuilder that
 * carries one LineHeightSpan over the whole text. The glyph bounds are measured once, with the
 * current paint, when the text is set. During layout the span's chooseHeight then rewrites each
 * line's metrics from those bounds.
 */
package com.lanvavio.android.hk591new.kotlin.view

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.LineHeightSpan
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 去除系统字体上下留白的 TextView，行高收缩到文字实际绘制的范围
 */
class ExcludeFontPaddingTextView : AppCompatTextView {

    constructor (context: Context) : super(context) {
        includeFontPadding = false
    }

    constructor (context: Context, attrs: AttributeSet?) : super(context, attrs) {
        includeFontPadding = false
    }

    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        includeFontPadding = false
    }

    /**
     * Returns null for null input. The bounds in r cover the whole text measured as a single run
     * with the paint as it is now, so a later text size change takes effect only on the next
     * setText.
     */
    private fun buildTrimmedText(sequence: CharSequence?): SpannableStringBuilder? {
        if (sequence == null) return null
        val r = Rect()
        paint.getTextBounds(sequence.toString(), 0, sequence.length, r)
        val ss = SpannableStringBuilder(sequence)
        ss.setSpan(object : LineHeightSpan {
            override fun chooseHeight(
                text: CharSequence,
                start: Int,
                end: Int,
                spanstartv: Int,
                lineHeight: Int,
                fm: Paint.FontMetricsInt
            ) {
                // chooseHeight edits fm in place, and the layout uses those edited metrics for the
                // line, so every line covered by the span gets the same trimming.
                val orgHeight = fm.descent - fm.ascent
                val fontHeight = max(textSize.toInt(), r.bottom - r.top)
                val topDistance = abs(fm.ascent - r.top)
                val bottomDistance = fm.descent - r.bottom
                val minDistance = min(topDistance, bottomDistance)
                // Example: ascent -28, descent 8, textSize 30 and bounds top -22, bottom 2 give
                // orgHeight 36, fontHeight 30, distances 6 and 6, and newFontHeight 3. Since 3 <
                // 6, the line becomes ascent -25, descent 5.
                val newFontHeight = (orgHeight - fontHeight) / 2
                // 上下留白足够时均匀收缩，否则贴齐文字边界较近的一侧
                if (newFontHeight < minDistance) {
                    fm.ascent += newFontHeight
                    fm.descent -= newFontHeight
                } else {
                    // When an even trim would cut into the glyphs, the line is pinned to the
                    // nearer glyph edge and given exactly fontHeight.
                    if (topDistance < bottomDistance) {
                        fm.ascent = r.top
                        fm.descent = fontHeight + r.top
                    } else {
                        fm.descent = r.bottom
                        fm.ascent = r.bottom - fontHeight
                    }
                }
            }
        }, 0, sequence.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ss
    }

    /**
     * All CharSequence setText overloads pass through here, so text set from code and from the
     * layout both get the span.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(buildTrimmedText(text), type)
    }
}

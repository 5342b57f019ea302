/*
 * Null or empty text gives false. Text starting with an emoji's second char gives true, and a
 * plain letter gives false.
 */
package com.lanvavio.android.hk591new.kotlin.ui.im.emoji

/**
 * The emoji panel's delete key: whether the text from one before the cursor begins inside an
 * emoji (the second half of the two chars an emoji takes).
 */
object EmojiUtils {
    @JvmStatic
    fun isEmoji(text: String?): Boolean =
        !text.isNullOrEmpty() && Character.isLowSurrogate(text[0])
}

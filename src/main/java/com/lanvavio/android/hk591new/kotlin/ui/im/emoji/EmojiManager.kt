/*
 * Builds the emoji list once, in a lazily made shared instance, and derives two views of it.
 * emojiMap turns a code point into a picture, and page slices the list into panel pages. Each page
 * getter calls page with a fixed index, so the order of the list decides which page an emoji lands
 * on.
 */
package com.lanvavio.android.hk591new.kotlin.ui.im.emoji

import android.util.SparseIntArray
import com.lanvavio.android.hk591new.R

/**
 * The chat's emoji: seven panel pages of six keys and the delete key each, and the map from an
 * emoji's code point to its picture (0 for a code point that is not one of them).
 */
class EmojiManager private constructor() {

    /**
     * Exactly 42 entries, six for each of the seven page getters. Page 6 reads entries 36 to 41,
     * so a shorter list makes that getter throw. Entries past the 42nd appear on no page, though
     * they stay in the map. Inserting one entry shifts every later emoji one place.
     */
    private val emojis = listOf(
            EmojiItem("U+1F600", 0x1F600, R.drawable.emoji_1f600),
            EmojiItem("U+1F601", 0x1F601, R.drawable.emoji_1f601),
            EmojiItem("U+1F602", 0x1F602, R.drawable.emoji_1f602),
            EmojiItem("U+1F603", 0x1F603, R.drawable.emoji_1f603),
            EmojiItem("U+1F604", 0x1F604, R.drawable.emoji_1f604),
            EmojiItem("U+1F605", 0x1F605, R.drawable.emoji_1f605),
            EmojiItem("U+1F606", 0x1F606, R.drawable.emoji_1f606),
            EmojiItem("U+1F609", 0x1F609, R.drawable.emoji_1f609),
            EmojiItem("U+1F60A", 0x1F60A, R.drawable.emoji_1f60a),
            EmojiItem("U+1F60B", 0x1F60B, R.drawable.emoji_1f60b),
            EmojiItem("U+1F60D", 0x1F60D, R.drawable.emoji_1f60d),
            EmojiItem("U+1F60E", 0x1F60E, R.drawable.emoji_1f60e),
            EmojiItem("U+1F610", 0x1F610, R.drawable.emoji_1f610),
            EmojiItem("U+1F612", 0x1F612, R.drawable.emoji_1f612),
            EmojiItem("U+1F613", 0x1F613, R.drawable.emoji_1f613),
            EmojiItem("U+1F614", 0x1F614, R.drawable.emoji_1f614),
            EmojiItem("U+1F616", 0x1F616, R.drawable.emoji_1f616),
            EmojiItem("U+1F618", 0x1F618, R.drawable.emoji_1f618),
            EmojiItem("U+1F61A", 0x1F61A, R.drawable.emoji_1f61a),
            EmojiItem("U+1F61C", 0x1F61C, R.drawable.emoji_1f61c),
            EmojiItem("U+1F61D", 0x1F61D, R.drawable.emoji_1f61d),
            EmojiItem("U+1F61E", 0x1F61E, R.drawable.emoji_1f61e),
            EmojiItem("U+1F620", 0x1F620, R.drawable.emoji_1f620),
            EmojiItem("U+1F621", 0x1F621, R.drawable.emoji_1f621),
            EmojiItem("U+1F622", 0x1F622, R.drawable.emoji_1f622),
            EmojiItem("U+1F623", 0x1F623, R.drawable.emoji_1f623),
            EmojiItem("U+1F624", 0x1F624, R.drawable.emoji_1f624),
            EmojiItem("U+1F625", 0x1F625, R.drawable.emoji_1f625),
            EmojiItem("U+1F628", 0x1F628, R.drawable.emoji_1f628),
            EmojiItem("U+1F629", 0x1F629, R.drawable.emoji_1f629),
            EmojiItem("U+1F62A", 0x1F62A, R.drawable.emoji_1f62a),
            EmojiItem("U+1F62B", 0x1F62B, R.drawable.emoji_1f62b),
            EmojiItem("U+1F62D", 0x1F62D, R.drawable.emoji_1f62d),
            EmojiItem("U+1F630", 0x1F630, R.drawable.emoji_1f630),
            EmojiItem("U+1F631", 0x1F631, R.drawable.emoji_1f631),
            EmojiItem("U+1F632", 0x1F632, R.drawable.emoji_1f632),
            EmojiItem("U+1F633", 0x1F633, R.drawable.emoji_1f633),
            EmojiItem("U+1F635", 0x1F635, R.drawable.emoji_1f635),
            EmojiItem("U+1F637", 0x1F637, R.drawable.emoji_1f637),
            EmojiItem("U+1F44D", 0x1F44D, R.drawable.emoji_1f44d),
            EmojiItem("U+1F44F", 0x1F44F, R.drawable.emoji_1f44f),
            EmojiItem("U+1F64F", 0x1F64F, R.drawable.emoji_1f64f)
    )

    /**
     * Built from emojis only, so the delete key's code 0 is never a key here. Every code point
     * lies above 0xFFFF, so in a String each takes two chars, which EmojiUtils relies on.
     */
    private val emojiMap = SparseIntArray().apply {
        emojis.forEach { put(it.code, it.icon) }
    }

    fun getEmojiMap(): SparseIntArray = emojiMap

    /**
     * Returns a new list of seven: six emojis, then a new delete key. E.g. page(2) takes indexes
     * 12 to 17, which are 1F610 through 1F618.
     */
    private fun page(index: Int): List<EmojiItem> =
        emojis.subList(index * PAGE_SIZE, (index + 1) * PAGE_SIZE) + EmojiItem("DEL", 0, R.drawable.emoji_delete)

    fun getFirstPageEmojis() = page(0)
    fun getSecondPageEmojis() = page(1)
    fun getThirdPageEmojis() = page(2)
    fun getFourthPageEmojis() = page(3)
    fun getFifthPageEmojis() = page(4)
    fun getSixthPageEmojis() = page(5)
    fun getSeventhPageEmojis() = page(6)

    companion object {
        private const val PAGE_SIZE = 6
        // by lazy uses a synchronized initializer by default, so concurrent first calls still
        // build one instance.
        private val sharedInstance by lazy { EmojiManager() }

        @JvmStatic
        fun getInstance(): EmojiManager = sharedInstance
    }
}

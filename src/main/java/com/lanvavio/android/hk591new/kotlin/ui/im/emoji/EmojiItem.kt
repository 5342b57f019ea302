package com.lanvavio.android.hk591new.kotlin.ui.im.emoji

/**
 * One key of the chat's emoji panel: its name ("DEL" for the delete key), the code point it types
 * and the picture that stands for it.
 */
class EmojiItem(val name: String, val code: Int, val icon: Int)

/*
 * Single-method listener that receives one chosen option item, never null.
 */
package com.lanvavio.android.hk591new.callback

import com.lanvavio.android.hk591new.model.OptionItem

interface OptionItemCallback {
    fun onOptionItem(item: OptionItem)
}

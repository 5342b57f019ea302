/*
 * Single-method listener that receives a non-null search filter object.
 */
package com.lanvavio.android.hk591new.callback

import com.lanvavio.android.hk591new.model.SearchFilter

interface SearchFilterCallback {
    fun onSearchFilter(filter: SearchFilter)
}

package com.lanvavio.android.hk591new.ui.main.home.hot

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A model built without house, saleCount or records gets an empty list and zeros; target defaults
 * to 2.
 */
@Parcelize
data class HotSaleModel(
    val status: String,
    val code: Int,
    val message: String,
    val timestamp: String,
    val house: List<House> = listOf(),
    val saleCount: Int = 0,
    val records: Int =0,
    val target: Int = 2
) : Parcelable

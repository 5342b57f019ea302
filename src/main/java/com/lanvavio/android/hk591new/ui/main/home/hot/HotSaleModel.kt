/*
 * Holds a status, code, message, timestamp, a House list and three counts, and lets them pass
 * through a Parcel.
 */
package com.lanvavio.android.hk591new.ui.main.home.hot

import android.os.Parcel
import android.os.Parcelable

data class HotSaleModel(
    val status: String,
    val code: Int,
    val message: String,
    val timestamp: String,
    val house: List<House> = listOf(),
    val saleCount: Int = 0,
    val records: Int =0,
    val target: Int = 2
) : Parcelable {

    override fun describeContents() = 0

    /**
     * createFromParcel reads in exactly this order, so any added or reordered field must change
     * both methods.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status); out.writeInt(code); out.writeString(message); out.writeString(timestamp)
        out.writeTypedList(house); out.writeInt(saleCount); out.writeInt(records); out.writeInt(target)
    }

    companion object CREATOR : Parcelable.Creator<HotSaleModel> {
        /**
         * Each !! throws if a slot held null; writeToParcel cannot produce that, because every
         * String property is non-null. The house list is rebuilt with House.CREATOR.
         */
        override fun createFromParcel(p: Parcel) = HotSaleModel(p.readString()!!, p.readInt(), p.readString()!!,
            p.readString()!!, p.createTypedArrayList(House.CREATOR)!!, p.readInt(), p.readInt(), p.readInt())

        override fun newArray(size: Int) = arrayOfNulls<HotSaleModel>(size)
    }
}

/*
 * Holds one listing entry: id, type, display text, media links and area. It is made Parcelable by
 * hand so it can be written inside HotSaleModel's typed list. writeToParcel and CREATOR must agree
 * field by field in order and type. equals and hashCode compare all twelve fields, which
 * HotSaleHouseDiffCallback relies on to skip rebinding unchanged rows.
 */
package com.lanvavio.android.hk591new.ui.main.home.hot

import android.os.Parcel
import android.os.Parcelable

data class House(
    val id: Int,
    val type: Int,
    val region: String,
    val title: String,
    val coverImg: String,
    val price: String,
    val priceUnit: String,
    val area: Int,
    val areaUnit: String,
    val observation: String,
    val video: String,
    val interval: String
):Parcelable {

    override fun describeContents() = 0

    /**
     * Order is two ints, five strings, the area int, then four strings; any change here must be
     * mirrored in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id); out.writeInt(type); out.writeString(region); out.writeString(title)
        out.writeString(coverImg); out.writeString(price); out.writeString(priceUnit); out.writeInt(area)
        out.writeString(areaUnit); out.writeString(observation); out.writeString(video); out.writeString(interval)
    }

    /** Reads the fields in the order writeToParcel wrote them. */
    companion object CREATOR : Parcelable.Creator<House> {
        /**
         * Each readString()!! throws NullPointerException on a null slot, which writeToParcel
         * never writes, since every String property is non-null.
         */
        override fun createFromParcel(p: Parcel) = House(p.readInt(), p.readInt(), p.readString()!!, p.readString()!!,
            p.readString()!!, p.readString()!!, p.readString()!!, p.readInt(), p.readString()!!, p.readString()!!,
            p.readString()!!, p.readString()!!)

        /**
         * Lets the framework allocate House arrays when unparcelling.
         */
        override fun newArray(size: Int) = arrayOfNulls<House>(size)
    }

    /**
     * Comparing javaClass makes null and non-House arguments return false before the cast; after
     * that, every field must match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as House

        if (id != other.id) return false
        if (type != other.type) return false
        if (region != other.region) return false
        if (title != other.title) return false
        if (coverImg != other.coverImg) return false
        if (price != other.price) return false
        if (priceUnit != other.priceUnit) return false
        if (area != other.area) return false
        if (areaUnit != other.areaUnit) return false
        if (observation != other.observation) return false
        if (video != other.video) return false
        if (interval != other.interval) return false

        return true
    }

    /**
     * Mixes all twelve fields in declaration order with multiplier 31, so equal Houses hash
     * equally; Int fields enter directly. Example: id 1 and type 2 give 31*1+2 = 33 before region
     * is mixed in; overflow just wraps.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + type
        result = 31 * result + region.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + coverImg.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + priceUnit.hashCode()
        result = 31 * result + area
        result = 31 * result + areaUnit.hashCode()
        result = 31 * result + observation.hashCode()
        result = 31 * result + video.hashCode()
        result = 31 * result + interval.hashCode()
        return result
    }
}

/*
 * Single-method listener that receives one listing result, which may be null.
 */
package com.lanvavio.android.hk591new.callback

import com.lanvavio.android.hk591new.model.ListingData

interface ListingCallback {
    fun onListing(listing: ListingData?)
}

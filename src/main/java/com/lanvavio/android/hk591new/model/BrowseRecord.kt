/*
 * A plain mutable holder. Every field starts as an empty string but also accepts null, so readers
 * must handle both.
 */
package com.lanvavio.android.hk591new.model

/**
 * One viewed listing of the browse history (a row of browse_record_table): the house, its card's
 * texts and up to three tags, and when it was viewed.
 */
class BrowseRecord {

    var houseId: String? = ""
    var houseType: String? = ""
    var title: String? = ""
    var type: String? = ""
    var price: String? = ""
    var priceUnit: String? = ""
    var address: String? = ""
    var area: String? = ""
    var ruler: String? = ""
    var imageUrl: String? = ""
    /**
     * A tag that is never set stays an empty string rather than null.
     */
    var tag1: String? = ""
    var tag2: String? = ""
    var tag3: String? = ""
    var time: String? = ""
}

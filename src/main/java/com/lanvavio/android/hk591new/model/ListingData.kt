/*
 * Mutable holder of one listing's text fields; every field starts as an empty string but is
 * nullable, so readers must handle null.
 */
package com.lanvavio.android.hk591new.model

class ListingData {

    var title: String? = ""
    var price: String? = ""
    var address: String? = ""
    var area: String? = ""
    var phone: String? = ""
    var contact: String? = ""
    var floor: String? = ""
    var type: String? = ""
    var date: String? = ""
    var detail: String? = ""
    var note: String? = ""
    var label: String? = ""
    var remark: String? = ""
    var url: String? = ""
    var image: String? = ""
    var description: String? = ""
}

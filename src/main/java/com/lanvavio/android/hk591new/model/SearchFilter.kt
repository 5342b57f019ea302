/*
 * Mutable search criteria; all four fields are non-null strings.
 */
package com.lanvavio.android.hk591new.model

class SearchFilter {
    var keyword: String = ""
    var city: String = ""
    var district: String = ""
    var sort: String = ""
}

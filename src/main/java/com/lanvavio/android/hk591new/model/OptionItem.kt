/*
 * Mutable holder of option fields, all nullable and starting as null.
 */
package com.lanvavio.android.hk591new.model

class OptionItem {
    var code: String? = null
    var name: String? = null
    var label: String? = null
    var value: String? = null
    var unit: String? = null
    var note: String? = null
}

/*
 * A mutable holder for one web-linked message. All fields start as empty strings but accept null.
 */
package com.lanvavio.android.hk591new.model

/**
 * A message center entry whose link opens a web page: the page's url and title, and how the page
 * screen shows it (mode, head shown "1", notch kept clear "1", script bridge name, analytics
 * category).
 */
class MessageItem {
    var url: String? = ""
    var pageTitle: String? = ""
    var strMode: String? = ""
    /**
     * Both flags are strings, so they are compared as text, not as booleans.
     */
    var showHead: String? = ""
    var liuHaiScreen: String? = ""
    var jsInterfaceName: String? = ""
    var gaFirstLevelName: String? = ""
}

/*
 * Listener that receives a success flag together with three message strings.
 */
package com.lanvavio.android.hk591new.callback

interface ResultCallback {
    fun onResult(success: Boolean, message1: String, message2: String, message3: String)
}

/*
 * Shared stateless dialog button listener whose click handler takes no action.
 */
package com.lanvavio.android.hk591new.ui

import android.content.DialogInterface

object NoOpDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Do nothing
    }
}

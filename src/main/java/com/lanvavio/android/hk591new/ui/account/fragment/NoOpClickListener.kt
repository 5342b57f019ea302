/*
 * A dialog button listener that does nothing, used where pressing the button should only close the
 * dialog.
 */
package com.lanvavio.android.hk591new.ui.account.fragment

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
    }

}

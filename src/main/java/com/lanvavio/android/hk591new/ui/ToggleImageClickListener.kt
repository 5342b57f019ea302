/*
 * Flips an icon between the notify_open and notify_close drawables on each click; the next state
 * is "on" only when the clicked view's tag is "off", and the result is stored in imageView's tag.
 */
package com.lanvavio.android.hk591new.ui

import android.view.View
import android.widget.ImageView

import com.lanvavio.android.hk591new.R

class ToggleImageClickListener(private val imageView: ImageView) : View.OnClickListener {

    override fun onClick(view: View) {
        val state = if (view.tag != null && view.tag as String == "off") "on" else "off"
        if (state == "on") {
            imageView.setImageResource(R.drawable.notify_open)
        } else {
            imageView.setImageResource(R.drawable.notify_close)
        }
        imageView.tag = state
    }
}

/*
 * Switches a text link between a highlighted look and a grey look on each click. The clicked
 * view's tag decides: "off" turns it on, while any other tag or no tag turns it off, and the new
 * state is written to textView's tag.
 */
package com.lanvavio.android.hk591new.ui

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.lanvavio.android.hk591new.R

class ToggleTextClickListener(private val textView: TextView) : View.OnClickListener {

    override fun onClick(view: View) {
        val state = if (view.tag != null && view.tag as String == "off") "on" else "off"
        if (state == "on") {
            textView.setBackgroundResource(R.drawable.bg_post_link_p)
            textView.setTextColor(Color.parseColor("#f77518"))
        } else {
            textView.setBackgroundResource(R.drawable.bg_post_link_n)
            textView.setTextColor(Color.parseColor("#999999"))
        }
        textView.tag = state
    }
}

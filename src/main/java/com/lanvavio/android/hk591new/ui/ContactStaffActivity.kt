/*
 * Shows a contact screen whose back icon closes it and whose contact button opens the phone dialer
 * with a fixed number prefilled, through the DIAL action, which does not place the call itself.
 */
package com.lanvavio.android.hk591new.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity

class ContactStaffActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_staff)
        findViewById<ImageView>(R.id.iv_head_left).setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_contact).setOnClickListener { startActivity(Intent("android.intent.action.DIAL", Uri.parse("tel:12345678"))) }
    }
}

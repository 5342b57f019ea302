/*
 * Sends the Intent passed in the "receiver_intent" extra as a broadcast, when one is present, and
 * then finishes at once, so its layout is shown only briefly.
 */
package com.lanvavio.android.hk591new.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanvavio.android.hk591new.R

class TransparentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transparent)
        val intent = intent
        val targetIntent = intent?.getParcelableExtra<Intent>("receiver_intent")
        targetIntent?.let {
            sendBroadcast(it)
        }
        finish() //立即销毁自己
    }
}

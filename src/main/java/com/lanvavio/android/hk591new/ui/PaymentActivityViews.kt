/*
 * Every property calls findViewById on each read and caches nothing. The layout must therefore be
 * set before the first read, and code that reads a property often repeats the lookup each time.
 */
package com.lanvavio.android.hk591new.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvavio.android.hk591new.R

// The views of fast_activity_payment_layout that PaymentActivity names directly, looked up by id.
internal val PaymentActivity.tvOrderMoney: TextView get() = findViewById(R.id.tvOrderMoney)
internal val PaymentActivity.tvPayMoney: TextView get() = findViewById(R.id.tvPayMoney)
internal val PaymentActivity.ivLeft: ImageView get() = findViewById(R.id.ivLeft)
/**
 * Each payment way (Visa, PayPal, 711, Bank, FpsNumber) has a LinearLayout row and an ImageView,
 * looked up the same way.
 */
internal val PaymentActivity.llPayVisa: LinearLayout get() = findViewById(R.id.llPayVisa)
internal val PaymentActivity.llPayPal: LinearLayout get() = findViewById(R.id.llPayPal)
internal val PaymentActivity.llPay711: LinearLayout get() = findViewById(R.id.llPay711)
internal val PaymentActivity.llPayBank: LinearLayout get() = findViewById(R.id.llPayBank)
internal val PaymentActivity.llFpsNumber: LinearLayout get() = findViewById(R.id.llFpsNumber)
/**
 * Typed as View, so the layout may use any view class for this id.
 */
internal val PaymentActivity.btnUserPay: View get() = findViewById(R.id.btnUserPay)
internal val PaymentActivity.ivPayVisa: ImageView get() = findViewById(R.id.ivPayVisa)
internal val PaymentActivity.ivPayPal: ImageView get() = findViewById(R.id.ivPayPal)
internal val PaymentActivity.ivPay711: ImageView get() = findViewById(R.id.ivPay711)
internal val PaymentActivity.ivPayBank: ImageView get() = findViewById(R.id.ivPayBank)
internal val PaymentActivity.ivFpsNumber: ImageView get() = findViewById(R.id.ivFpsNumber)

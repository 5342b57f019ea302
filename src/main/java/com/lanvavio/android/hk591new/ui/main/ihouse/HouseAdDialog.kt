/*
 * Shows a full-width, top-aligned advertising dialog built from a string map, but only after its
 * picture has loaded and only when enough days have passed since it was last shown. bindAd must
 * run first: it stores the map, the host activity and a CacheStore, inflates the layout and wires
 * the close, back-key and picture handlers. The image callback then calls showIfDue, which checks
 * and updates the stored last_time before showing. Showing, closing and clicking each send an
 * analytics event, split by whether the user is logged in.
 */
package com.lanvavio.android.hk591new.ui.main.ihouse

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView

import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.base.BaseApplication
import com.lanvavio.android.hk591new.callback.BitmapCallback
import com.lanvavio.android.hk591new.ui.BrowserActivity
import com.lanvavio.android.hk591new.util.AnalyticsTracker
import com.lanvavio.android.hk591new.util.CacheStore
import com.lanvavio.android.hk591new.util.ImageLoader

class HouseAdDialog(context: Context) : Dialog(context, R.style.custom_dialog) {

    /**
     * Ad values read by key: pic_url, day, jump_url and title; null until bindAd runs, and the
     * methods that read it assume it has.
     */
    private var params: Map<String, String>? = null
    private var activity: Activity? = null
    /**
     * Holds the last_time timestamp that spaces out showings; showIfDue dereferences it with !!,
     * so bindAd must have set it.
     */
    private var prefs : CacheStore? = null

    fun bindAd(context: Activity, map: Map<String, String>) {
        params = map
        activity = context
        prefs =  CacheStore("IHouseDialog", context)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.layout_dialog_i_house,null  )
        val outMetrics = DisplayMetrics()
        context.windowManager.defaultDisplay.getMetrics(outMetrics)
        val dialogWindow = window!!
        // This local params is the window's layout attributes and shadows the map field for the
        // rest of bindAd.
        val params = dialogWindow.attributes
        params.x = 0
        params.y = 0
        params.width = outMetrics.widthPixels
        params.gravity = Gravity.TOP
        dialogWindow.attributes = params
        onWindowAttributesChanged(params)
        setContentView(v)
        // Not cancelable, so the back key does not close the dialog by itself; the key listener
        // below dismisses it instead, while a touch outside still cancels it.
        setCancelable(false)
        setCanceledOnTouchOutside(true)
        setOnDismissListener{
            dismissAndTrack()
        }
        // Fires for both key-down and key-up of the back key; the isShowing check in
        // dismissAndTrack keeps this to one dismiss and one close event. Returning false leaves
        // the event unconsumed.
        setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissAndTrack()
            }
            false
        })

        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            dismissAndTrack()
        }

        findViewById<ImageView>(R.id.iv_picture).setOnClickListener {
            onAdClicked()
        }

        // A missing pic_url gives an empty link; if no bitmap comes back, the dialog is never
        // shown.
        val link = if (map.containsKey("pic_url")) map["pic_url"] else ""
        ImageLoader.getInstance().loadBitmap(link, object : BitmapCallback {
            override fun onBitmapLoaded(bitmap: Bitmap?) {
                if (bitmap != null) {
                    findViewById<ImageView>(R.id.iv_picture).setImageBitmap(bitmap)
                    showIfDue()
                }
            }
        })
    }

    internal object EmptyShowListener : DialogInterface.OnShowListener {
        override fun onShow(dialog: DialogInterface?) {}
    }

    // Shows the ad at most once every "day" days (at least one day).
    private fun showIfDue() {
        params?.let {
            if (it.containsKey("day")) {
                // A missing value counts as 0 and a non-numeric one as 1; both end up at the
                // minimum of 1 day below.
                var day = 0
                try {
                    day = it["day"]?.toInt() ?: 0
                }catch (e: Exception){
                    day = 1
                }
                if (day < 1)
                    day = 1
                // For example day = 3 gives 3 × 86,400,000 = 259,200,000 ms; with no stored
                // last_time the difference is the whole current epoch time, which far exceeds
                // that, so the first showing goes ahead.
                val timeInterval = day * 86400000L
                val lastTime = prefs!!.getLong("last_time", 0L)
                val currentTimeMillis = System.currentTimeMillis()
                val differTime = currentTimeMillis - lastTime

                if (differTime > timeInterval) {
                    // The timestamp is written before the finishing and isShowing checks, so a
                    // showing skipped there still starts a new interval.
                    prefs!!.setLong("last_time", System.currentTimeMillis())
                    if (!activity!!.isFinishing && !this@HouseAdDialog.isShowing) {
                        this@HouseAdDialog.show()
                        val outMetrics = DisplayMetrics()
                        activity!!.windowManager.defaultDisplay.getMetrics(outMetrics)
                        // Window attributes are applied again after show, then setLayout stretches
                        // the window to match the parent in both directions.
                        val dialogWindow = this@HouseAdDialog.window!!
                        val params = dialogWindow.attributes
                        params.x = 0
                        params.y = 0
                        params.width = outMetrics.widthPixels
                        params.gravity = Gravity.TOP
                        dialogWindow.attributes = params
                        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                        this@HouseAdDialog.setOnShowListener(EmptyShowListener)
                        val baseApplication = BaseApplication.getInstance()
                        if (baseApplication.isLoggedIn) {
                            AnalyticsTracker.trackMyLoggedIn("廣告彈窗", "顯示彈窗")
                        } else {
                            AnalyticsTracker.trackMyGuest("廣告彈窗", "顯示彈窗")
                        }
                    }
                }
            }
        }

    }

    /**
     * Dismisses and records a close event only while the dialog is showing; calls made when it is
     * already hidden do nothing.
     */
    private fun dismissAndTrack(){
        if (this@HouseAdDialog.isShowing) {
            this@HouseAdDialog.dismiss()

            val baseApplication = BaseApplication.getInstance()
            if (baseApplication.isLoggedIn) {
                AnalyticsTracker.trackMyLoggedIn("廣告彈窗", "關閉彈窗")
            } else {
                AnalyticsTracker.trackMyGuest("廣告彈窗", "關閉彈窗")
            }
        }
    }

    private fun onAdClicked() {
        // A missing key gives an empty string, which BrowserActivity receives as url or title.
        val link = if (params!!.containsKey("jump_url")) params?.get("jump_url") else ""
        val title = if (params!!.containsKey("title")) params?.get("title") else ""

        val intent = Intent()
        intent.setClass(activity, BrowserActivity::class.java)
        val bundle = Bundle()
        bundle.putString("url", "$link")
        bundle.putString("title", "$title")
        intent.putExtras(bundle)
        activity!!.startActivity(intent)

        // Dismisses directly rather than through dismissAndTrack, so this path sends no close
        // event of its own.
        if (this@HouseAdDialog.isShowing) {
            this@HouseAdDialog.dismiss()
        }

        val baseApplication = BaseApplication.getInstance()
        if (baseApplication.isLoggedIn) {
            AnalyticsTracker.trackMyLoggedIn("廣告彈窗", "點擊廣告")
        } else {
            AnalyticsTracker.trackMyGuest("廣告彈窗", "點擊廣告")
        }
    }
}

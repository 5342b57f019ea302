/*
 * Shows the estate search screen that the estate list opens. Its only action is the cancel button,
 * which finishes it and returns to the screen beneath. onCreate applies the same transparent
 * edge-to-edge status bar as the list screen before inflating the layout. init then shows or hides
 * the status-bar placeholder and wires cancel.
 */
package com.lanvavio.android.hk591new.ui.estate.search

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity
import com.lanvavio.android.hk591new.util.WindowUtils

class EstateSearchActivity : BaseAppCompatActivity() {

    private fun onCancelClick(view: View) {
        // Unlike the list screen's exit, cancel only calls finish, with no
        // NavigationHelper.afterFinish step.
        finish()
    }

    private fun init() {
        /*頂部狀態欄*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vStatusBar.visibility = View.VISIBLE
            WindowUtils.applyStatusBarHeight(this, vStatusBar)
        } else {
            vStatusBar.visibility = View.GONE
        }
        tvCancel?.setOnClickListener { onCancelClick(it) }
    }

    //=====================生命周期===============
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE) //无标题 這句話需要寫在 setContentView() 之前
        /*狀態欄*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = this.getWindow()
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(Color.TRANSPARENT)
        }
        // Must come before init, which reads vStatusBar and tvCancel from this layout.
        setContentView(R.layout.activity_estate_search)
        init()
    }
}

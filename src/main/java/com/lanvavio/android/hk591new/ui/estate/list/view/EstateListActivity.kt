/*
 * Shows an estate list screen whose search bar only opens EstateSearchActivity and never takes
 * typed input. onCreate sets up a transparent, edge-to-edge status bar before inflating the
 * layout. init then wires the click handlers, creates the EstateListPresenter and attaches this
 * activity as its view. The back key and the search click both check that one presenter: anything
 * it has open is closed first, and back leaves the page only when nothing is open. The
 * EstateListView callbacks at the end have empty bodies.
 */
package com.lanvavio.android.hk591new.ui.estate.list.view

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity
import com.lanvavio.android.hk591new.util.helper.NavigationHelper
import com.lanvavio.android.hk591new.util.WindowUtils
import com.lanvavio.android.hk591new.ui.estate.search.EstateSearchActivity
import com.lanvavio.android.hk591new.ui.house.filter.EstateListPresenter
import com.lanvavio.android.hk591new.ui.house.filter.view.EstateListView
import com.lanvavio.android.hk591new.ui.house.filter.model.EstateFilter
import com.lanvavio.android.hk591new.ui.house.filter.model.EstateItem
import com.lanvavio.android.hk591new.ui.house.filter.model.SearchCondition

class EstateListActivity : BaseAppCompatActivity(), View.OnClickListener, EstateListView {

    /**
     * Single exit path shared by the back arrow and the back key, so both leave the page the same
     * way.
     */
    private fun exitPage() {
        finish()
        NavigationHelper.afterFinish(this)
    }

    private fun onBackClick(view: View) {
        exitPage()
    }

    // 打開搜索界面
    private fun openSearch() {
        val intent = Intent()
        intent.setClass(this, EstateSearchActivity::class.java)
        startActivity(intent)
    }

    private fun init() {
        /*頂部狀態欄*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop the window is laid out under the status bar (see onCreate), so the
            // placeholder view is shown to keep content below it; older versions hide it instead.
            vStatusBar.visibility = View.VISIBLE
            WindowUtils.applyStatusBarHeight(mActivity, vStatusBar)
        } else {
            vStatusBar.visibility = View.GONE
        }
        ivLeft?.setOnClickListener { onBackClick(it) }
        rlSearch?.setOnClickListener(this)
        // A tap on the text field is routed through onClick like a tap on the bar around it; with
        // inputType TYPE_NULL below, no keyboard appears, so the tap only leads to the search
        // screen.
        etSearch?.setOnClickListener(this)
        etSearch?.inputType = InputType.TYPE_NULL //關閉輸入法

        /*初始化界面*/
        presenter = EstateListPresenter(this)
        presenter?.attachView(this)
    }

    //=====================响应事件===============
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // BACK is handled here rather than in onBackPressed; only the first ACTION_DOWN
        // (repeatCount 0) acts, so holding the key does not close something and then exit in one
        // press.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                if (presenter != null) {
                    // When the presenter reports something open, this press only closes it, and a
                    // second press exits.
                    if (presenter!!.isOpen()) {
                        presenter?.close()
                        return true
                    }
                }
                exitPage()
            }
            // Returning true for every BACK event, including ACTION_UP and repeats, keeps the
            // default handling from also finishing the activity.
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.rlSearch,
                R.id.etSearch -> {
                    // Whatever the presenter has open is dismissed before the search screen is
                    // pushed over this one.
                    presenter?.close()
                    openSearch()
                }
            }
        }
    }

    //=====================生命周期===============
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE) //无标题 這句話需要寫在 setContentView() 之前
        /*狀態欄*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = this.getWindow()
            // Clearing the translucent flag, drawing system bar backgrounds and using a
            // transparent colour lets the stable fullscreen layout show through the status bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(Color.TRANSPARENT)
        }
        // Must run before init, which reads views such as vStatusBar and etSearch from this
        // layout.
        setContentView(R.layout.activity_estate_list)
        init()
    }

    /**
     * Runs on every resume, including the return from the search screen, so the keyboard stays
     * hidden each time.
     */
    override fun onResume() {
        super.onResume()
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        ) //始終隱藏軟鍵盤
    }

    //=====================View===============
    override fun onItemSelected(position: Int, condition: SearchCondition?) {
    }

    override fun onItemChanged(position: Int, condition: SearchCondition?, deleted: Boolean) {
    }

    override fun onItemUpdated(position: Int, condition: SearchCondition?) {
    }

    override fun onListLoaded(filter: EstateFilter?, items: List<EstateItem?>?) {
    }

    /**
     * Null until init runs; every use goes through a safe call or a null check, so a back press
     * before init simply exits.
     */
    private var presenter: EstateListPresenter? = null
}

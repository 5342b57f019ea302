/*
 * Same pattern for EstateSearchActivity's two views: each read is a fresh findViewById and is
 * valid only after the layout is set.
 */
package com.lanvavio.android.hk591new.ui.estate.search

import android.view.View
import android.widget.TextView
import com.lanvavio.android.hk591new.R

// The views of activity_estate_search that EstateSearchActivity names directly, looked up by id.
internal val EstateSearchActivity.vStatusBar: View get() = findViewById(R.id.vStatusBar)
internal val EstateSearchActivity.tvCancel: TextView get() = findViewById(R.id.tvCancel)

/*
 * Extension properties that give EstateListActivity its four layout views by id. Each read calls
 * findViewById again, so nothing is cached and the properties can only be read after
 * setContentView.
 */
package com.lanvavio.android.hk591new.ui.estate.list.view

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lanvavio.android.hk591new.R

// The views of activity_estate_list that EstateListActivity names directly, looked up by id.
internal val EstateListActivity.vStatusBar: View get() = findViewById(R.id.vStatusBar)
internal val EstateListActivity.ivLeft: ImageView get() = findViewById(R.id.ivLeft)
internal val EstateListActivity.rlSearch: RelativeLayout get() = findViewById(R.id.rlSearch)
internal val EstateListActivity.etSearch: EditText get() = findViewById(R.id.etSearch)

/*
 * Extension properties that give EstateNewsListActivity its header and pager views. Nothing is
 * cached: every read calls findViewById again and walks the view tree, so a view used many times
 * is better read once into a local.
 */
package com.lanvavio.android.hk591new.kotlin.ui.news.list.view

import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.widget.SlideViewPager

// The views of activity_estate_news_list that EstateNewsListActivity names directly, looked up by id.
internal val EstateNewsListActivity.vStatusBar: View get() = findViewById(R.id.vStatusBar)
/**
 * Reading any of these before the activity's content view holds these ids finds no view, and the
 * non-null declared type then makes the read throw.
 */
internal val EstateNewsListActivity.ivLeft: ImageView get() = findViewById(R.id.ivLeft)
internal val EstateNewsListActivity.rlSearch: RelativeLayout get() = findViewById(R.id.rlSearch)
internal val EstateNewsListActivity.etSearch: EditText get() = findViewById(R.id.etSearch)
internal val EstateNewsListActivity.horizontalScrollView: HorizontalScrollView get() = findViewById(R.id.horizontalScrollView)
internal val EstateNewsListActivity.llHeadTagContent: LinearLayout get() = findViewById(R.id.llHeadTagContent)
internal val EstateNewsListActivity.viewPager: SlideViewPager get() = findViewById(R.id.viewPager)

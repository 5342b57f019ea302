/*
 * Each property calls findViewById on every read and caches nothing. Its type is non-null, so the
 * view must be in the layout the activity has set.
 */
package com.lanvavio.android.hk591new.ui

import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.lanvavio.android.hk591new.R

// The views of activity_news_list and today_news_activity that EstateNewsListActivity and
// TodayNewsListActivity name directly, looked up by id.
internal val EstateNewsListActivity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
internal val TodayNewsListActivity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
internal val TodayNewsListActivity.progress_bar: ProgressBar get() = findViewById(R.id.progress_bar)

package com.lanvavio.android.hk591new.ui

import androidx.recyclerview.widget.RecyclerView
import com.lanvavio.android.hk591new.R

// The views of activity_news_list that EstateNewsListActivity names directly, looked up by id.
internal val EstateNewsListActivity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)

/*
 * Extension properties on BrowseRecordActivity that look each view up again on every read, with no
 * caching. They work only after activity_browse_record has been set as the content view, and each
 * access searches the view tree anew.
 */
package com.lanvavio.android.hk591new.ui

import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.lanvavio.android.hk591new.R

// The views of activity_browse_record that BrowseRecordActivity names directly, looked up by id.
internal val BrowseRecordActivity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
internal val BrowseRecordActivity.llNoBrowseRecord: LinearLayout get() = findViewById(R.id.llNoBrowseRecord)
internal val BrowseRecordActivity.ivBack: ImageView get() = findViewById(R.id.ivBack)
internal val BrowseRecordActivity.btnClear: Button get() = findViewById(R.id.btnClear)

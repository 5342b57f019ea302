/*
 * Single-method callback that receives the whole FilterTag label list in one call.
 */
package com.lanvavio.android.hk591new.ui.houselist.filter.listener;

import com.lanvavio.android.hk591new.ui.filter.common.model.FilterTag;

import java.util.List;

/**
 * Told when the filter data gives the sale list its quick filter labels.
 */
public interface TagChangeListener {
    void onTagsChanged(List<FilterTag> tags);
}

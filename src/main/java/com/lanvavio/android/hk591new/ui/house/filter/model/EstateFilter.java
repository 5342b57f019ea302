package com.lanvavio.android.hk591new.ui.house.filter.model;

/**
 * 屋苑列表目前的篩選。
 */
public class EstateFilter {
}

package com.lanvavio.android.hk591new.ui.house.filter.model;

/**
 * 屋苑列表的一個篩選條件。
 */
public class SearchCondition {
}

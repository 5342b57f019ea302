package com.lanvavio.android.hk591new.ui.house.filter.model;

/**
 * 屋苑列表中的一個屋苑。
 */
public class EstateItem {
}

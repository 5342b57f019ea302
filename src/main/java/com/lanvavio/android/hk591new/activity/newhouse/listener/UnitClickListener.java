/*
 * Implemented by the unit list's host, with one method for a tap on a whole unit and one for a tap
 * on a detail entry.
 */
package com.lanvavio.android.hk591new.activity.newhouse.listener;

import com.lanvavio.android.hk591new.model.newhouse.NewHouseUnit;
import com.lanvavio.android.hk591new.model.newhouse.UnitDetail;

/**
 * 樓盤單位列表的點擊回調：點選單位或單位詳情。
 */
public interface UnitClickListener {
    void onUnitClick(NewHouseUnit unit);

    void onDetailClick(UnitDetail detail);
}

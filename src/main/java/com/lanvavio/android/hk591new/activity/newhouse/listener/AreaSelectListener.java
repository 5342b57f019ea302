/*
 * Two callbacks for picking a HouseGroup and then a HouseItem inside it; AreaView implements both.
 */
package com.lanvavio.android.hk591new.activity.newhouse.listener;

import com.lanvavio.android.hk591new.model.entity.HouseGroup;
import com.lanvavio.android.hk591new.model.entity.HouseItem;

public interface AreaSelectListener {
    void onAreaSelected(HouseGroup item, int position);
    void onDistrictSelected(HouseItem item, int position);
}

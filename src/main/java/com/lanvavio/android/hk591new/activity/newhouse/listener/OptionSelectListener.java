/*
 * Two callbacks: one passes an AgentHouseData filter choice, the other a HouseDetail sort choice.
 */
package com.lanvavio.android.hk591new.activity.newhouse.listener;

import com.lanvavio.android.hk591new.model.agent.AgentHouseData;
import com.lanvavio.android.hk591new.model.agent.HouseDetail;

public interface OptionSelectListener {
    void onFilterSelected(AgentHouseData house);
    void onSortSelected(HouseDetail position);
}

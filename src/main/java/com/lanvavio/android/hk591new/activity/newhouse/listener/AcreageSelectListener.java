/*
 * Callback that AcreageView implements to receive a chosen UserSession option and its position.
 */
package com.lanvavio.android.hk591new.activity.newhouse.listener;

import com.lanvavio.android.hk591new.model.entity.UserSession;

public interface AcreageSelectListener {
    void onAcreageSelected(UserSession item, int position);
}

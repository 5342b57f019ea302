/*
 * The repository answers a request with onSuccess and its parsed points, or with onFailure; grade
 * and total arrive as text, "" and "0" when the answer has no data object.
 */
package com.lanvavio.android.hk591new.ui.housemap.newhouse.callback;

import com.lanvavio.android.hk591new.ui.housemap.newhouse.model.NewHouseMap;

import java.util.List;

/**
 * The answer of a new-home map request: the points, the grade they are grouped at and how many
 * new homes the bounds hold; or a failure (no answer, or not status "1").
 */
public interface NewHouseMapCallback {
    void onSuccess(List<NewHouseMap> newHouseMaps, String grade, String total);

    void onFailure();
}

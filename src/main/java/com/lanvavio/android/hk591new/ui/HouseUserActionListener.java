/*
 * One callback carries the tapped view and the row's position, so a single listener can tell which
 * control of which row was tapped.
 */
package com.lanvavio.android.hk591new.ui;

import android.view.View;

/**
 * A view inside a list row or grid cell was tapped (a button, a photo, its delete mark): the
 * view and the row's position. The screen that shows the list takes it.
 */
public interface HouseUserActionListener {

    void onItemAction(View view, int position);
}

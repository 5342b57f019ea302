/*
 * PopupWindow built from an activity context, adding nothing beyond the platform class.
 */
package com.lanvavio.android.hk591new.widget2;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * 篩選條下拉的彈出窗口，內容與大小由篩選條設定。
 */
public class FilterPopupWindow extends PopupWindow {
    public FilterPopupWindow(Activity activity) {
        super(activity);
    }
}

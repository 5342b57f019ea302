package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

/**
 * A Toolbar whose menu items (showAsAction withText) show their titles beside the icons that the
 * screen sets, as a Toolbar does on a wide screen, so that a user can tell the items apart on a
 * phone too. The listing detail's head (layout_detail_head) and the English detail use it.
 */
public class WordToolbar extends Toolbar {

    public WordToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ActionMenuView) {
                ActionMenuView menuView = (ActionMenuView) getChildAt(i);
                for (int j = 0; j < menuView.getChildCount(); j++) {
                    View item = menuView.getChildAt(j);
                    if (item instanceof ActionMenuItemView) {
                        ((ActionMenuItemView) item).setExpandedFormat(true);
                    }
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

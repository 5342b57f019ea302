/*
 * Adjusts Toolbar's own measuring, layout and drawing. Before each measure, it switches every
 * action menu item to its expanded format. After layout, it centres the navigation_word view on
 * the up button, and its drawing order puts that view last. Without a navigation_word child, only
 * the expanded menu items differ from a plain Toolbar.
 */
package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.lanvavio.android.hk591new.R;

/**
 * A Toolbar whose menu items (showAsAction withText) show their titles beside the icons that the
 * screen sets, as a Toolbar does on a wide screen, so that a user can tell the items apart on a
 * phone too. The listing detail's head (layout_detail_head) and the English detail use it. A child
 * with the id navigation_word is the up button's word: it lies over the up button, drawn after it,
 * and touches pass to the button (each toolbar layout that holds one).
 */
public class WordToolbar extends Toolbar {

    private View word;

    public WordToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed for getChildDrawingOrder to be called at all.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById searches all descendants; if the view found isn't a direct child, the
        // drawing order stays natural.
        word = findViewById(R.id.navigation_word);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set before super measures, so each item is measured with its title as well as its icon;
        // switching again on every measure also covers items added after a menu change.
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
        // The word takes its own size, whatever room the toolbar's other children left it.
        if (word != null) {
            word.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; word != null && i < getChildCount(); i++) {
            View up = getChildAt(i);
            // The up button is the ImageButton showing the same Drawable instance as the
            // navigation icon; any other ImageButton child is passed over.
            if (up instanceof ImageButton && getNavigationIcon() != null
                    && ((ImageButton) up).getDrawable() == getNavigationIcon()) {
                // Centres the word on the button: a 56 px button and a 40 px word give an offset
                // of (56 - 40) / 2 = 8 px, and a wider word overhangs both sides.
                int left = up.getLeft() + (up.getWidth() - word.getMeasuredWidth()) / 2;
                int top = up.getTop() + (up.getHeight() - word.getMeasuredHeight()) / 2;
                // Runs after super.onLayout, so it overrides wherever Toolbar placed the word.
                word.layout(left, top, left + word.getMeasuredWidth(), top + word.getMeasuredHeight());
            }
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Maps drawing positions so the word is drawn last while the others keep their order: with
        // 4 children and the word at index 1, positions 0 to 3 draw children 0, 2, 3 and 1.
        int index = word == null ? -1 : indexOfChild(word);
        if (index < 0) return drawingPosition;
        if (drawingPosition == childCount - 1) return index;
        return drawingPosition < index ? drawingPosition : drawingPosition + 1;
    }
}

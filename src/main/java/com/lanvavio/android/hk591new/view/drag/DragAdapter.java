package com.lanvavio.android.hk591new.view.drag;

/**
 * The adapter a DragGridView reorders: it hides the cell being dragged, moves an item from one
 * position to another and removes one.
 */
public interface DragAdapter {

    void setHiddenPosition(int position);

    void reorder(int from, int to);

    void removeItem(int position);
}

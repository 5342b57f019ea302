/*
 * The calls a drag grid makes on its adapter: hiding a position while its image floats, reordering
 * while hovering, and removing.
 */
package com.lanvavio.android.hk591new.view.drag;

/**
 * What a DragGridView's adapter does while an item is dragged: hide the cell that the dragged
 * image stands for (-1 shows all), move an item to the cell it is dragged over, and remove one.
 */
public interface DragAdapter {

    void setHiddenPosition(int position);

    void reorder(int from, int to);

    void removeItem(int position);
}

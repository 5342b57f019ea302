/*
 * A single callback, made after the grid's adapters changed order or lost an item.
 */
package com.lanvavio.android.hk591new.view.drag;

/**
 * Told when the photos of a drag grid were reordered or removed, so the screen can redraw what
 * it shows from the adapters' new order.
 */
public interface DragListener {

    void reloadAlbums();
}

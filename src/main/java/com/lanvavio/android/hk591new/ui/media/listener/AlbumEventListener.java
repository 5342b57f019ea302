/*
 * The grid calls it, and the screen answers each tick with the new count through the CountListener
 * passed along.
 */
package com.lanvavio.android.hk591new.ui.media.listener;

import com.lanvavio.android.hk591new.ui.publish.entity.Album;

/**
 * Told by an album grid that its camera cell was tapped, or that a medium was ticked or unticked
 * (its isSelected says which); the count listener takes the new number chosen.
 */
public interface AlbumEventListener {

    void onCameraClick();

    void onAlbumSelected(Album album, CountListener listener);
}

/*
 * Applies single-choice rules to the video grid: ticking a video unticks every other one, and
 * tapping a video acts as a tick tap.
 */
package com.lanvavio.android.hk591new.ui.publish.fragment;

import android.os.Bundle;

import com.lanvavio.android.hk591new.ui.publish.entity.Album;

/**
 * The album picker's videos: one video at most is chosen; ticking another unticks the first.
 */
public class AlbumVideoFragment extends AlbumGridFragment {

    public static AlbumVideoFragment newInstance(int requestType) {
        AlbumVideoFragment fragment = new AlbumVideoFragment();
        Bundle args = new Bundle();
        // Stored in the fragment arguments under "request_type", so it survives fragment
        // recreation.
        args.putInt("request_type", requestType);
        fragment.setArguments(args);
        return fragment;
    }

    /** Takes this video's tick from the strip of chosen media. */
    public void selectAlbum(Album album) {
        refresh(album);
    }

    /**
     * Nothing to mark: the ticks come from the selected flags the Album objects already carry.
     */
    @Override
    protected void markChosen() {
    }

    @Override
    protected void toggle(Album album) {
        // The new state is read before clearing, so a tap on the ticked video unticks it and
        // leaves none chosen.
        boolean select = !album.isSelected();
        for (Album item : albums) {
            item.setSelected(false);
        }
        album.setSelected(select);
        notifyChosen(album);
    }

    /** A video is ticked by a tap on it too. */
    @Override
    protected void open(Album album) {
        toggle(album);
    }

    @Override
    protected String cameraLabel() {
        return "拍攝";
    }
}

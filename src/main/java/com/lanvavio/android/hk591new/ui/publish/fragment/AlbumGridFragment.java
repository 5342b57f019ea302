/*
 * Keeps the media to show in albums and draws them in a three-column grid. The first cell is a
 * camera entry, and each later cell maps to albums.get(position - 1). Subclasses supply the
 * selection rules through markChosen, toggle and open, and the camera cell's text through
 * cameraLabel; selectedCount is fed from outside through onCountChanged. A tick tap runs the
 * subclass toggle, which then calls notifyChosen to redraw and report the medium to the
 * AlbumEventListener; refresh copies a tick state in from elsewhere.
 */
package com.lanvavio.android.hk591new.ui.publish.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.media.listener.AlbumEventListener;
import com.lanvavio.android.hk591new.ui.media.listener.CountListener;
import com.lanvavio.android.hk591new.ui.publish.entity.Album;
import com.lanvavio.android.hk591new.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The album picker's grid of one kind of media: the camera cell first, then the media, each with
 * its tick. A tap on the tick goes to toggle(), on the medium to open(); the subclasses decide how
 * many may be chosen and what opening shows.
 */
abstract class AlbumGridFragment extends Fragment implements CountListener {

    /**
     * Holds the same Album objects the caller passed, so setting their selected flag here also
     * changes them for any other holder of those objects.
     */
    protected final List<Album> albums = new ArrayList<>();
    protected AlbumEventListener listener;
    /**
     * The count of chosen media as the owner last reported it; subclasses compare it against their
     * limits.
     */
    protected int selectedCount = 0;
    private final GridAdapter adapter = new GridAdapter();

    public void setListener(AlbumEventListener listener) {
        this.listener = listener;
    }

    /** Shows these media, ticking the ones chosen before. */
    public void showAlbums(List<Album> data) {
        // The list is replaced, not merged; null data leaves the grid with only the camera cell.
        albums.clear();
        if (data != null) {
            albums.addAll(data);
        }
        // Ticks are set before notifying, so the first drawing already shows them.
        markChosen();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCountChanged(int count) {
        selectedCount = count;
    }

    protected void refreshGrid() {
        adapter.notifyDataSetChanged();
    }

    /** Ticks the grid's media that are chosen now. */
    protected abstract void markChosen();

    /** A tap on a medium's tick. */
    protected abstract void toggle(Album album);

    /** A tap on a medium itself. */
    protected abstract void open(Album album);

    protected abstract String cameraLabel();

    /** Takes a medium's tick from the same medium elsewhere (the strip of chosen media). */
    protected void refresh(Album album) {
        for (Album item : albums) {
            // Matches by path or uri, so a different Album object for the same file still gets the
            // tick.
            if (item.isSameMedia(album)) {
                item.setSelected(album.isSelected());
            }
        }
        adapter.notifyDataSetChanged();
    }

    protected void notifyChosen(Album album) {
        // Redraws before calling the listener, so the tick already shows while the listener
        // reacts.
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onAlbumSelected(album, this);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView grid = (RecyclerView) inflater.inflate(R.layout.fragment_album_grid, container, false);
        // Three cells per row, e.g. 7 media plus the camera cell fill three rows.
        grid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        grid.setAdapter(adapter);
        return grid;
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // One extra item for the camera cell, so an empty album still shows it.
            return albums.size() + 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_media, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView thumb = holder.itemView.findViewById(R.id.media_thumb);
            TextView label = holder.itemView.findViewById(R.id.media_label);
            ImageView check = holder.itemView.findViewById(R.id.media_check);
            if (position == 0) {
                thumb.setImageResource(R.drawable.publish_album_add);
                label.setText(cameraLabel());
                // Hidden here and shown again for media, because recycled views keep their last
                // setting.
                check.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onCameraClick();
                    }
                });
                return;
            }
            // Shifted by one because position 0 is the camera cell.
            final Album album = albums.get(position - 1);
            // The thumbnail load size is derived from the app's display density.
            int size = (int) BaseApplication.getInstance().getResources().getDisplayMetrics().density * 100;
            ImageLoader.getInstance().load(album.getUri(), album.getPath(), album.getType(), thumb, size, R.drawable.publish_placeholder);
            // Videos show minutes and seconds: 125000 ms gives 125000 / 60000 = 2 and 125000 /
            // 1000 % 60 = 5, so "2:05". Images and zero-length videos get an empty label, so a
            // recycled cell shows none.
            label.setText("video".equals(album.getType()) && album.getDuration() > 0
                    ? String.format("%d:%02d", album.getDuration() / 60000, album.getDuration() / 1000 % 60) : "");
            check.setVisibility(View.VISIBLE);
            check.setImageResource(album.isSelected() ? R.drawable.icon_img_select1 : R.drawable.icon_img_select);
            // Listeners are set on every bind because the holder may have shown another medium
            // before.
            check.setOnClickListener(v -> toggle(album));
            holder.itemView.setOnClickListener(v -> open(album));
        }
    }
}

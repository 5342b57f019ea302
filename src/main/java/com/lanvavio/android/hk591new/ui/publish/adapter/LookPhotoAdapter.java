/*
 * Feeds the photo viewer's list with one page per Album, loading each through ImageLoader at the
 * screen's width with a placeholder. The list given to the constructor is kept as is, so later
 * changes to it show only after the adapter is notified.
 */
package com.lanvavio.android.hk591new.ui.publish.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.publish.entity.Album;
import com.lanvavio.android.hk591new.util.ImageLoader;

import java.util.List;

/**
 * The photo viewer's pages: one album photo each, full size.
 */
public class LookPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Album> albums;

    public LookPhotoAdapter(List<Album> albums) {
        this.albums = albums;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no pages instead of failing.
        return albums == null ? 0 : albums.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_look_photo, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Album album = albums.get(position);
        // The layout's root must be an ImageView, because the holder's item view is cast directly
        // with no child lookup.
        ImageView image = (ImageView) holder.itemView;
        // The load size is the screen width in pixels, e.g. 1080 on a screen 1080 pixels wide.
        int size = holder.itemView.getResources().getDisplayMetrics().widthPixels;
        ImageLoader.getInstance().load(album.getUri(), album.getPath(), album.getType(), image, size, R.drawable.publish_placeholder);
    }
}

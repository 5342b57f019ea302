/*
 * Feeds a RecyclerView with album folders. setItems copies a caller's list into the adapter's own
 * list. Each bound row shows the folder name with its album count and a cover thumbnail taken from
 * the folder's first album. A tap on a row's container passes the folder and its position to the
 * listener set through setOnItemClickListener. The click handler reads that field when the tap
 * happens, so rows bound before a listener is set still reach the new one.
 */
package com.lanvavio.android.hk591new.ui.publish.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.ui.publish.entity.Album;
import com.lanvavio.android.hk591new.ui.publish.entity.AlbumFolder;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.List;

public class AlbumPopupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned list: setItems replaces its contents, not the reference, and the field is never
     * reassigned, so it is never null.
     */
    private List<AlbumFolder> items = new ArrayList<>();
    private HouseTypeSelectListener<AlbumFolder> clickListener;

    public void setItems(List<AlbumFolder> items) {

        // A null argument is ignored and keeps the current rows; an empty list clears them and
        // still refreshes the view.
        if (items != null) {

            this.items.clear();
            if (items.size() > 0) {
                this.items.addAll(items);
            }

            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(HouseTypeSelectListener<AlbumFolder> listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder != null && holder instanceof AlbumViewHolder) {

            // A position past the end returns without binding anything.
            if (items == null || items.size() <= position) {
                return;
            }

            final AlbumFolder item = items.get(position);
            if (item != null) {

                AlbumViewHolder viewHolder = (AlbumViewHolder) holder;

                List<Album> albumList = item.getAlbums();
                // A folder with no albums gets an empty title and no thumbnail load.
                if (albumList != null && albumList.size() > 0) {
                    // For example, a folder named Camera holding 12 albums gets the title "Camera
                    // (12)".
                    viewHolder.titleText.setText(item.getName() + " (" + albumList.size() + ")");
                    // The first album entry serves as the folder's cover
                    final Album album = albumList.get(0);
                    if (album != null) {
                        // Only the types "video" and "image" start a load, and any other type
                        // string skips it; getType must not return null, since equals is called on
                        // it.
                        if (album.getType().equals("video")) {
                            ImageLoader.getInstance().loadImage(album.getPath(), "video", viewHolder.thumbnail, (int) BaseApplication.getInstance().getResources().getDimension(2131170563), 2131231177);
                        } else if (album.getType().equals("image")) {
                            ImageLoader.getInstance().loadImage(album.getPath(), "image", viewHolder.thumbnail, (int) BaseApplication.getInstance().getResources().getDimension(2131170563), 2131231177);
                        }
                    }
                } else {
                    viewHolder.titleText.setText("");
                }

                // The handler is attached again on each bind, replacing the previous one, so a
                // recycled row reports its current folder and position.
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (clickListener != null) {
                            clickListener.onSelect(v, item, position);
                        }
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(2131493211, viewGroup, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply the row positions.
        return i;
    }

    private class AlbumViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public ImageView thumbnail;
        public TextView titleText;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.image_view);
            titleText = (TextView) itemView.findViewById(R.id.text_title);
            container = (RelativeLayout) itemView.findViewById(R.id.relative_container);
        }
    }
}

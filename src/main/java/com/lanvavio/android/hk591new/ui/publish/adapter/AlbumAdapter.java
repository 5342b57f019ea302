/*
 * Grid adapter for one photo group of the posting form; it also serves the drag grid as its
 * DragAdapter. Grid positions are one ahead of album indexes because position 0 is the add tile,
 * so every method that takes a position subtracts 1 first. refreshCover runs after each change to
 * the album list, keeping coverPath on an image that is still in the group. getUploadFiles
 * compresses local images and records each one's compressed path in uploadPaths.
 * getCoverUploadPath reads that map, so it gives the compressed path only after getUploadFiles has
 * run.
 */
package com.lanvavio.android.hk591new.ui.publish.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.publish.entity.Album;
import com.lanvavio.android.hk591new.util.FileUtils;
import com.lanvavio.android.hk591new.view.drag.DragAdapter;
import com.lanvavio.android.hk591new.view.drag.DragListener;
import com.lanvavio.customview.view.progress.RoundProgress;
import com.valtavik.fast.listener.OnItemSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import top.zibin.luban.Luban;

/**
 * One photo group of the posting form in a drag grid: position 0 is the add tile, the albums
 * follow. The cover is the chosen image, else the first image. The main group (request code
 * 1000) also shows its video's upload progress. Local images are compressed into the compressed
 * directory for upload; the cover is sent under its compressed path.
 */
public class AlbumAdapter extends BaseAdapter implements DragAdapter {

    private final Context context;
    private final List<Album> albums = new ArrayList<>();
    /**
     * Maps a photo's device path to the path that is sent. Only getUploadFiles fills it.
     */
    private final HashMap<String, String> uploadPaths = new HashMap<>();
    /**
     * 1000 marks the main group, the only one whose video cell shows upload progress.
     */
    private int requestCode = 0;
    /**
     * The grid position drawn invisible; -1 leaves every cell visible.
     */
    private int hiddenPosition = -1;
    /**
     * Empty means there is no cover; refreshCover fills it from the group's images.
     */
    private String coverPath = "";
    private int videoProgress = -1;
    private int videoMax = -1;
    private DragListener dragListener;
    private OnItemSelectListener<Album> deleteListener;

    public AlbumAdapter(Context context) {
        this.context = context;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setOnDeleteListener(OnItemSelectListener<Album> deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setAlbums(List<Album> data) {
        albums.clear();
        if (data != null) {
            albums.addAll(data);
        }
        refreshCover();
        notifyDataSetChanged();
    }

    public List<Album> getAlbums() {
        // Callers get a copy, so changing it does not change the grid.
        return new ArrayList<>(albums);
    }

    /** The album at a grid position; null for the add tile. */
    public Album getAlbum(int position) {
        int index = position - 1;
        // For example, with 3 albums, positions 1 to 3 map to indexes 0 to 2, while positions 0
        // and 4 give null.
        return index >= 0 && index < albums.size() ? albums.get(index) : null;
    }

    public void setCoverPath(String path) {
        coverPath = path == null ? "" : path;
        notifyDataSetChanged();
    }

    public String getCoverPath() {
        return coverPath;
    }

    /** Keeps the chosen cover while its image is in the group, else takes the first image. */
    public void refreshCover() {
        for (Album album : albums) {
            // The match is by path, so a chosen cover survives reorders and reloads as long as an
            // image with that path stays in the group.
            if ("image".equals(album.getType()) && coverPath.equals(album.getPath())) {
                return;
            }
        }
        // Otherwise the first image with a non-empty path becomes the cover, or there is none if
        // the group has no such image.
        coverPath = "";
        for (Album album : albums) {
            if ("image".equals(album.getType()) && !TextUtils.isEmpty(album.getPath())) {
                coverPath = album.getPath();
                return;
            }
        }
    }

    /** The cover as the server gets it: the compressed file's path for a new photo. */
    public String getCoverUploadPath() {
        String path = uploadPaths.get(coverPath);
        // Falls back to coverPath itself when no compressed path is recorded, for example for a
        // server photo or before getUploadFiles has run.
        return path != null ? path : coverPath;
    }

    /**
     * The group's new (local) photos, compressed, keyed by their paths on the device in the
     * group's order, which the upload keeps (the server matches them to its paths). Photos
     * already on the server ("http") are not sent again.
     */
    public HashMap<String, File> getUploadFiles() {
        // A LinkedHashMap returns entries in the albums' order, whatever the declared type.
        HashMap<String, File> files = new LinkedHashMap<>();
        // The loop walks a copy of albums.
        for (Album album : new ArrayList<>(albums)) {
            String path = album.getPath();
            if (!"image".equals(album.getType()) || TextUtils.isEmpty(path) || path.startsWith("http")) {
                continue;
            }
            File file = new File(path);
            try {
                // Compression writes into the compressed directory. If it throws, file stays the
                // original, so the photo is still listed.
                file = Luban.with(context).load(file).t(FileUtils.getCompressedDir().getAbsolutePath()).get(path);
            } catch (Exception e) {
                // The photo goes as it is.
            }
            // Recorded so getCoverUploadPath can turn the cover's device path into the path that
            // was sent.
            uploadPaths.put(path, file.getAbsolutePath());
            files.put(path, file);
        }
        return files;
    }

    /** The video's upload progress; -1 hides it. */
    public void setVideoProgress(int progress, int max) {
        videoProgress = progress;
        videoMax = max;
        notifyDataSetChanged();
    }

    @Override
    public void setHiddenPosition(int position) {
        hiddenPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void reorder(int from, int to) {
        int a = from - 1;
        int b = to - 1;
        // Both grid positions become album indexes. Moves involving the add tile, out of range, or
        // onto the same place are ignored.
        if (a < 0 || b < 0 || a >= albums.size() || b >= albums.size() || a == b) {
            return;
        }
        // Remove, then insert at b, moves the album. For example, moving from position 1 to 3 over
        // [A,B,C] takes A from index 0 and inserts it at index 2, giving [B,C,A].
        albums.add(b, albums.remove(a));
        notifyDataSetChanged();
        if (dragListener != null) {
            dragListener.reloadAlbums();
        }
    }

    @Override
    public void removeItem(int position) {
        int index = position - 1;
        if (index >= 0 && index < albums.size()) {
            albums.remove(index);
            // The cover is worked out again in case the removed album was the cover.
            refreshCover();
            notifyDataSetChanged();
            if (dragListener != null) {
                dragListener.reloadAlbums();
            }
        }
    }

    @Override
    public int getCount() {
        // One more than the albums, for the add tile at position 0.
        return albums.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_publish_album_grid, parent, false);
        }
        ImageView thumb = convertView.findViewById(R.id.album_thumb);
        TextView tag = convertView.findViewById(R.id.album_tag);
        ImageView delete = convertView.findViewById(R.id.album_delete);
        RoundProgress progress = convertView.findViewById(R.id.album_progress);
        // Visibility is set on every bind because a recycled view may be the one that was hidden.
        convertView.setVisibility(position == hiddenPosition ? View.INVISIBLE : View.VISIBLE);
        // Progress starts hidden, and only a main-group video cell turns it on below.
        progress.setVisibility(View.GONE);
        final Album album = getAlbum(position);
        if (album == null) {
            thumb.setImageResource(R.drawable.publish_album_add);
            tag.setText("+");
            tag.setVisibility(View.VISIBLE);
            ((View) delete.getParent()).setVisibility(View.GONE);
            return convertView;
        }
        // Every album cell shows the placeholder drawable; no image is loaded from the album's
        // path here.
        thumb.setImageResource(R.drawable.publish_placeholder);
        if ("video".equals(album.getType())) {
            tag.setText("影片");
            tag.setVisibility(View.VISIBLE);
            // Needs the main group and a value set through setVideoProgress; for example, (30,
            // 100) shows 30 of 100, while a progress of -1 or a max of 0 leaves it hidden.
            if (requestCode == 1000 && videoProgress >= 0 && videoMax > 0) {
                progress.setMaxProgress(videoMax);
                progress.setProgress(videoProgress);
                progress.setVisibility(View.VISIBLE);
            }
        } else if (coverPath.equals(album.getPath())) {
            tag.setText("封面");
            tag.setVisibility(View.VISIBLE);
        } else {
            tag.setVisibility(View.GONE);
        }
        ((View) delete.getParent()).setVisibility(View.VISIBLE);
        // Set again on every bind, so a recycled cell deletes its current album and position.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onItemSelect(v, album, position);
                }
            }
        });
        return convertView;
    }
}

/*
 * Groups a folder's name and path with the list of media it contains. The list is stored by
 * reference and stays null until set.
 */
package com.lanvavio.android.hk591new.ui.publish.entity;

import java.util.List;

/** A folder of the media store (or the "recent" pseudo-folder) with the media it holds. */
public class AlbumFolder {
    private String name;
    private String path;
    private List<Album> albums;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }
}

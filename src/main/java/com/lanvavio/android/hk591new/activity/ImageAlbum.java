/*
 * Plain holder for one album: the display name, the running image count and the image list that
 * ImageAlbumLoader fills for each media bucket.
 */
package com.lanvavio.android.hk591new.activity;

import java.util.List;

/**
 * 图集（相册）
 */
public class ImageAlbum {
    /**
     * 每个图集包含的图片数量
     */
    public int count = 0;
    /**
     * 图集名称
     */
    public String name;
    /**
     * 图片集中的图片数据表
     */
    public List<ImageItem> images;

    public String toString() {
        return "ImageAlbum [count=" + count + ", albumName=" + name + ", imageList=" + images + "]";
    }


}

/*
 * Serializable record of one MediaStore image: its ID, its thumbnail and full paths, and a
 * selected flag that ImageGridAdapter rewrites on each bind.
 */
package com.lanvavio.android.hk591new.activity;

import java.io.Serializable;

/**
 * 图片
 */
public class ImageItem implements Serializable{

	/**
	 * Fixed, so serialized items stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -2424253871990818517L;
	/**
	 * 图片ID
	 */
	public String imageId;
	/**
	 * 图片缩略图路径
	 */
	public String thumbnailPath;
	/**
	 * 图片路径
	 */
	public String imagePath;
	/**
	 * 图片是否选中
	 */
	public boolean selected = false;

	@Override
	public String toString() {
		return "ImageItem [imageId=" + imageId + ", thumbnailPath=" + thumbnailPath + ", imagePath=" + imagePath
				+ ", isSelected=" + selected + "]";
	}
	
}

/*
 * Queries the device's MediaStore for image thumbnails and full images, and groups the images into
 * albums keyed by bucket ID. One shared instance must be given a Context through init before
 * getAlbums runs, because loading goes through the stored ContentResolver. getAlbums clears the
 * caches and calls loadAlbums. That method first maps each image ID to its thumbnail path, then
 * walks the image rows, creating one ImageAlbum per bucket and one ImageItem per image. The loaded
 * flag lets later calls with userVisible false reuse the cached albums.
 */
package com.lanvavio.android.hk591new.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 图片集加载器
 *
 */
public class ImageAlbumLoader {
	
	/**
	 * Created on first use by getInstance, which does no locking.
	 */
	private static ImageAlbumLoader instance;
	
	// Android MediaStore自动为原图生成的小图／Thumbnails
	private HashMap<String, String> thumbnailPaths = new HashMap<String, String>();
	// 保存图片集
	private HashMap<String, ImageAlbum> albumMap = new HashMap<String, ImageAlbum>();
	private List<HashMap<String, String>> imageRows = new ArrayList<HashMap<String, String>>();

	private ContentResolver resolver;
	private Context context;
	
	private boolean loaded = false;

	private ImageAlbumLoader() {
	}
	
	/**
	 * Returns the one shared loader and creates it on the first call, so every caller sees the
	 * same cached albums.
	 */
	public static ImageAlbumLoader getInstance(){
		if (instance == null) {
			instance = new ImageAlbumLoader();
		}
		return instance;
	}

	/**
	 * Only the first Context is kept and later calls are ignored, so the resolver stays bound to
	 * that first Context.
	 */
	public void init(Context context) {
		if (this.context == null) {
			this.context = context;
			resolver = context.getContentResolver();
		}
	}
	
	/**
	 * 获取图片集表    刷新相册要在用户可见时.
	 * 
	 * @param userVisible  在用户可见时 => true,表示要刷新
	 * @return 返回图片集表
	 */
	public List<ImageAlbum> getAlbums(boolean userVisible){
		//清除缓存
		if(userVisible || (!userVisible && !loaded)){
			// A reload happens when userVisible is true or nothing has been loaded yet. The maps
			// are emptied first so that a refresh does not add the same images twice to existing
			// albums.
			thumbnailPaths.clear();
			albumMap.clear();
			imageRows.clear();
			this.loadAlbums();
		}
		
		// The result is a new list over the cached albums in HashMap order, so album order is not
		// fixed between calls.
		List<ImageAlbum> albumList = new ArrayList<ImageAlbum>();
		for(Iterator<Map.Entry<String, ImageAlbum>> it = albumMap.entrySet().iterator(); it.hasNext();){
		     Map.Entry<String, ImageAlbum> entry = it.next();
		     albumList.add(entry.getValue());
		}
		return albumList;
	}

	/**
	 * 遍历所有原图，并按图片集分类
	 */
	private void loadAlbums() {

		// 获取并保存所有的缩略图路径
		String[] columns = new String[] { Thumbnails._ID, Thumbnails.IMAGE_ID, Thumbnails.DATA };
		// 1:获取外存所有图片 -- 查询缩略图
		Cursor thumbnailCursor = resolver.query(Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
		//2:获取内存所有图片 -- 查询缩略图
		if(thumbnailCursor == null) {
			// Falls back to internal-storage thumbnails only when the external query returns null,
			// not when it returns no rows.
			thumbnailCursor = resolver.query(Thumbnails.INTERNAL_CONTENT_URI, columns, null, null, null);
		}
		if(thumbnailCursor!=null && thumbnailCursor.moveToFirst()) {
			int idIndex = thumbnailCursor.getColumnIndex(Thumbnails._ID);
			int imageIdIndex = thumbnailCursor.getColumnIndex(Thumbnails.IMAGE_ID);
			int pathIndex = thumbnailCursor.getColumnIndex(Thumbnails.DATA);
			do {
				int id = thumbnailCursor.getInt(idIndex);
				int imageId = thumbnailCursor.getInt(imageIdIndex);
				String path = thumbnailCursor.getString(pathIndex);
				// Keyed by the image ID as a string so it can be looked up with the image cursor's
				// _ID string; for example, IMAGE_ID 42 is stored under "42".
				thumbnailPaths.put(imageId + "", path);
			} while (thumbnailCursor.moveToNext());
			if (thumbnailCursor != null) {
				thumbnailCursor.close();
			}
		}
		
		String[] projectionPhotos = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.PICASA_ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		
		// 3:获取外存所有图片 -- 查询原图
		Cursor imageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionPhotos, null, null,
				MediaStore.Images.Media.DATE_TAKEN + " DESC");
		// 4:不带排序条件重新查询外存原图
		if(imageCursor == null){
			// If the query sorted by DATE_TAKEN returns null, the same query runs unsorted, and
			// image order inside an album then follows the provider's default.
			imageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionPhotos, null, null, null);
		}
		if (imageCursor!=null && imageCursor.moveToFirst()) {
			int photoIDIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			int photoPathIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int photoNameIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
			int photoTitleIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
			int photoSizeIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
			int bucketDisplayNameIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int bucketIdIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
			int picasaIdIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);
			int count = imageCursor.getCount();
			do {
				String id = imageCursor.getString(photoIDIndex);
				String name = imageCursor.getString(photoNameIndex);
				String path = imageCursor.getString(photoPathIndex);
				String title = imageCursor.getString(photoTitleIndex);
				String size = imageCursor.getString(photoSizeIndex);
				String bucketName = imageCursor.getString(bucketDisplayNameIndex);
				String bucketId = imageCursor.getString(bucketIdIndex);
				String picasaId = imageCursor.getString(picasaIdIndex);

				//图片集表（分组信息）-- 每次通过循环赋值，对应id
				ImageAlbum album = albumMap.get(bucketId);
				// The first image of a bucket creates its album and takes the bucket display name
				// from that row; later rows with the same bucket ID only append.
				if (album == null) {
					album = new ImageAlbum();
					albumMap.put(bucketId, album);
					album.images = new ArrayList<ImageItem>();
					//相册名称
					album.name = bucketName;
				}
				//每组图片集中的图片数量
				album.count ++;
				ImageItem imageItem = new ImageItem();
				imageItem.imageId = id;
				// Null when MediaStore has no thumbnail row for this image.
				imageItem.thumbnailPath = thumbnailPaths.get(id);
				imageItem.imagePath = path;
				album.images.add(imageItem);

			} while (imageCursor.moveToNext());
			
			if (imageCursor != null) {
				imageCursor.close();
			}
		}
		
		
		for(Iterator<Map.Entry<String, ImageAlbum>> it = albumMap.entrySet().iterator(); it.hasNext();){
		     Map.Entry<String, ImageAlbum> entry = it.next();
		     ImageAlbum imageAlbum = entry.getValue();
		     
		     for(int i=0;i<imageAlbum.images.size();i++){
		    	ImageItem imageItem = imageAlbum.images.get(i);
		     }
		}
		// Set even when both queries return null, so an empty result also counts as loaded until
		// the next userVisible call.
		loaded = true;
	}

}

/*
 * List adapter that shows one row per ImageAlbum, with the album name, its image count and a cover
 * picture. Rows reuse recycled views through a holder kept in the view's tag. The cover is the
 * album's first image, loaded through ImageLoader with a placeholder.
 */
package com.lanvavio.android.hk591new.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.util.ImageLoader;

import java.util.List;

/**
 * 图片集表
 */
public class ImageBucketAdapter extends BaseAdapter {

	private List<ImageAlbum> albums;
	private Activity activity;

	public ImageBucketAdapter(Activity activity, List<ImageAlbum> list) {
		this.albums = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return albums != null ? albums.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageBucketHolder holder = null;
		// A new row is inflated only when no recycled view is passed in; otherwise the holder
		// stored in its tag gives the child views without another findViewById.
		if (convertView == null) {
			holder = new ImageBucketHolder();
			convertView = View.inflate(activity, R.layout.item_image_bucket, null);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.countText = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ImageBucketHolder) convertView.getTag();
		}

		final ImageAlbum album = albums.get(position);
		holder.countText.setText(album.count+"");
		holder.nameText.setText(album.name);

		// The first image is the cover; when the loader's DATE_TAKEN descending query succeeded,
		// that is the most recently taken one.
		if (album.images != null && album.images.size() > 0) {
			String path = album.images.get(0).imagePath;
			holder.thumbnail.setTag(holder.thumbnail.getId(), path);
			ImageLoader.getInstance().loadUrlWithPlaceholder(path, holder.thumbnail, R.drawable.loading_holder);
		} else {
			// Albums with no images show a fixed placeholder instead of loading anything.
			holder.thumbnail.setImageResource(R.drawable.no_photo_80x60);
		}

		return convertView;
	}

	/**
	 * 缓存易于后面的查找操作
	 */
	class ImageBucketHolder {
		private ImageView thumbnail;
		private TextView nameText;
		private TextView countText;
	}
}

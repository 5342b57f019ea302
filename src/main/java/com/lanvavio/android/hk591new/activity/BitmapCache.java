/*
 * Shows bitmaps in ImageViews through a soft-reference memory cache keyed by url, or by filename
 * when url is empty. displayImage answers from the cache at once; otherwise it blanks the view and
 * decodes on a new thread. That thread caches the result, or a default bitmap, and posts delivery
 * back through handler. decodeSampledFile reads only the image bounds first, then decodes at a
 * power-of-two sample size.
 */
package com.lanvavio.android.hk591new.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapCache extends Activity {
	
	public final String className = this.getClass().getSimpleName();
	public interface OnBitmapLoadedListener{
		void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... extras);
	}
	
	/**
	 * Values are soft references, so an entry can yield null once its bitmap is reclaimed, and
	 * displayImage then treats it as a miss. Loader threads write here, so every access holds this
	 * map's monitor.
	 */
	private HashMap<String, SoftReference<Bitmap>> memoryCache=new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Created along with the object, so posted runnables run on the thread that built it.
	 */
	public Handler handler = new Handler();
	
	public void cacheBitmap(String key, Bitmap bitmap){
		if (!TextUtils.isEmpty(key) && bitmap != null) {
			synchronized (memoryCache) {
				memoryCache.put(key, new SoftReference<Bitmap>(bitmap));
			}
		}
	}
	public void displayImage(final ImageView imageView, final String url, final String filename, final OnBitmapLoadedListener listener){
		if (TextUtils.isEmpty(url) && TextUtils.isEmpty(filename)) {
			return;
		}
		final boolean isUrlNotEmpty = !TextUtils.isEmpty(url);
		final String key = isUrlNotEmpty ? url : filename;
		
		Bitmap cached;
		synchronized (memoryCache) {
			cached = memoryCache.containsKey(key) ? memoryCache.get(key).get() : null;
		}
		if (cached != null) {
			if (listener != null) {
				// On a cache hit the listener is called and the view is set as well; on the
				// background path only the listener gets the bitmap.
				listener.onImageLoaded(imageView, cached, filename);
			}
			imageView.setImageBitmap(cached);
		}else{
			imageView.setImageBitmap(null);
			new Thread(){
				Bitmap bitmap;
				
				@Override
				public void run() {
					try{
						if (isUrlNotEmpty) {
								bitmap = BitmapFactory.decodeFile(url);
								if(bitmap == null){
									bitmap = decodeSampledFile(filename);
								}
						}else{
							bitmap = decodeSampledFile(filename);
						}
					}catch (Exception e){
					}
					// A null result or any exception from decoding falls back to the default
					// bitmap, which is then cached under the key.
					if (bitmap == null) {
						bitmap = AlbumActivity.defaultBitmap;
					}
					cacheBitmap(key, bitmap);
					if (listener != null) {
						Runnable run=new Runnable() {
						      public void run() {
						    	  listener.onImageLoaded(imageView, bitmap, filename);
						      };
						};
						handler.post(run);
					} else {
						handler.post(new Runnable() {
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				}
			}.start();			
		}
	}
	
	public Bitmap decodeSampledFile(String filename) throws IOException{
		BufferedInputStream is = new BufferedInputStream(new FileInputStream(new File(filename)));
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opt);
		is.close();
		// Find the power-of-two sample size that fits both sides within 256px
		int i = 0;
		while (true) {
			// Example: 1000x600 gives 1000 and 600 at i=0, 500 and 300 at i=1, and 250 and 150 at
			// i=2, so inSampleSize becomes 4.
			if (((opt.outWidth >> i <= 256) && (opt.outHeight >> i <= 256))) {
				break;
			}
			i += 1;
		}
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(filename)));
		opt.inSampleSize = (int) Math.pow(2.0D, i);
		opt.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(bis, null, opt);
		bis.close();
		return bitmap;
	}	
}

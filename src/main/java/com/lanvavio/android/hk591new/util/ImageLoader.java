/*
 * Wraps Glide for the app's image views. A single instance, created lazily, exposes cache control,
 * request pausing and a set of load helpers that differ in source (URL, file, Uri, resource),
 * placeholder, sizing and shape. Every load starts from request objects got with the application
 * object, not with a view or Activity. Most helpers return silently when the view or source is
 * null, empty or a non-positive resource id. On devices below API 21, several URL helpers rewrite
 * https to http before loading.
 */
package com.lanvavio.android.hk591new.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lanvavio.android.hk591new.GlideApp;
import com.lanvavio.android.hk591new.GlideRequestBuilder;
import com.lanvavio.android.hk591new.GlideRequests;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.callback.BitmapCallback;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public class ImageLoader {
    /**
     * Created on the first getInstance call and reused afterwards; the class keeps no other field.
     */
    private static ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private ImageLoader() {
    }

    /**
     * Glide requires clearMemory to run on the main thread, so call this from there.
     */
    public void clearMemoryCache() {
        GlideApp.getRequestManager(BaseApplication.getInstance()).clearMemory();
    }

    /**
     * Holds back the loads that have not started, while a list is flung; resume lets them run.
     */
    public void pause() {
        // Pausing and resuming act on the request manager got with the application object, not on
        // one screen's requests.
        GlideApp.getGlideRequests(BaseApplication.getInstance()).pauseRequests();
    }

    public void resume() {
        GlideApp.getGlideRequests(BaseApplication.getInstance()).resumeRequests();
    }

    public void clearDiskCache() {
        // Glide forbids clearing the disk cache on the main thread, so the clear runs on a new
        // thread and this returns before it finishes.
        new Thread(() -> GlideApp.getRequestManager(BaseApplication.getInstance()).clearDiskCache()).start();
    }

    /**
     * 加载指定占位图
     *
     * @param url         图片路径
     * @param imageView   图片
     * @param defDrawable 占位图
     */
    public void loadUrlWithPlaceholder(String url, ImageView imageView, int defDrawable) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (Build.VERSION.SDK_INT < 21) {
            url = url.replace("https://", "http://");
        }
        // DiskCacheStrategy.ALL keeps both the fetched data and the decoded, transformed result on
        // disk, so a repeat load of the same URL and size can skip the network.
        GlideApp.getGlideRequests(BaseApplication.getInstance())
                .load(url)
                .placeholder(defDrawable)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * A bundled picture.
     */
    public void displayImage(int resourceId, ImageView imageView) {
        // Resource ids are positive, so 0 or a negative id counts as no image and nothing is
        // loaded.
        if (imageView == null || resourceId <= 0) {
            return;
        }
        GlideApp.getGlideRequests(BaseApplication.getInstance())
                .load(Integer.valueOf(resourceId))
                .into(imageView);
    }

    /**
     * Loads url at the given width (a list cover), with the placeholder while it loads.
     */
    public void displayImage(String url, ImageView imageView, int width, int defDrawable) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // override with one value sets width and height alike: width 300 loads into a 300x300 box,
        // while 0 or less keeps the original size through SIZE_ORIGINAL.
        GlideApp.getGlideRequests(BaseApplication.getInstance())
                .load(url)
                .placeholder(defDrawable)
                .override(width > 0 ? width : Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Loads url cropped to the view with rounded corners of the given radius in pixels.
     */
    public void loadRoundedImage(String url, ImageView imageView, int corner, int defDrawable) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped edges;
        // Math.max keeps the radius at least 1 because RoundedCorners rejects 0, e.g. corner 0
        // becomes 1 pixel.
        GlideApp.getGlideRequests(BaseApplication.getInstance())
                .load(url)
                .placeholder(defDrawable)
                .transform(new CenterCrop(), new RoundedCorners(Math.max(corner, 1)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * A bundled picture with rounded corners of the given radius in pixels.
     */
    public void loadRoundedImage(int resourceId, ImageView imageView, int corner) {
        if (imageView == null || resourceId <= 0) {
            return;
        }
        // There is no CenterCrop here, so the corners are rounded on the resource at its own
        // aspect ratio; the radius is clamped to at least 1 as above.
        GlideApp.getGlideRequests(BaseApplication.getInstance())
                .load(Integer.valueOf(resourceId))
                .transform(new RoundedCorners(Math.max(corner, 1)))
                .into(imageView);
    }

    /**
     * 加载文件
     *
     * @param file        文件
     * @param imageView   图片
     * @param defDrawable 占位图
     */
    public void loadFile(File file, ImageView imageView, int defDrawable) {
        if (imageView == null || file == null) {
            return;
        }
        // Unlike the URL helpers, there is no https rewrite; the file is handed to Glide as it is.
        GlideApp.getGlideRequests(BaseApplication.getInstance())
                .load(file)
                .placeholder(defDrawable)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * 加载本地资源图片，显示为圆形
     *
     * @param resourceId  本地图片
     * @param imageView   图片
     * @param borderWidth 边框宽度
     * @param borderColor 边框颜色
     */
    public void loadResourceCircle(int resourceId, ImageView imageView, int borderWidth, int borderColor) {
        if (imageView == null || resourceId <= 0) {
            return;
        }
        // A new CircleTransformation is built for each call, so the ring width and colour come
        // straight from the arguments.
        GlideApp.getGlideRequests(BaseApplication.getInstance())
                .load(Integer.valueOf(resourceId))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CircleTransformation(borderWidth, borderColor))
                .into(imageView);
    }

    /**
     * 加载指定url到指定imageView 使用默认noPhoto图片
     *
     * @param url       图片url
     * @param imageView 图片
     */
    public void loadUrlWithDefault(String url, ImageView imageView) {
        if (imageView == null || TextUtils.isEmpty(url)) return;
        if (Build.VERSION.SDK_INT < 21) {// SDK_INT是代表android版本
            url = url.replace("https://", "http://");
        }
        // The placeholder is fixed to no_photo_80x60; callers that need another one use
        // loadUrlWithPlaceholder.
        GlideApp.getGlideRequests(BaseApplication.getInstance())
                .load(url)
                .placeholder(R.drawable.no_photo_80x60)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * 加载指定URL到指定的imageview中，转成圆型图片
     *
     * @param url         图片url
     * @param imageView   图片
     * @param borderWidth 边框宽度
     * @param borderColor 边框颜色
     */
    public void loadUrlCircle(String url, ImageView imageView, int borderWidth, int borderColor) {
        if (imageView == null || TextUtils.isEmpty(url)) return;
        if (Build.VERSION.SDK_INT < 21) {// SDK_INT是代表android版本
            url = url.replace("https://", "http://");
        }
        // No placeholder is set, so the view keeps whatever it showed until the circle-cropped
        // image arrives.
        GlideApp.getGlideRequests(BaseApplication.getInstance())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CircleTransformation(borderWidth, borderColor))
                .into(imageView);
    }

    /**
     * 加载指定Uri到指定图片，转成圆形
     *
     * @param uri         资源Uri
     * @param imageView   图片
     * @param borderWidth 边框宽度
     * @param borderColor 边框颜色
     */
    public void loadUriCircle(Uri uri, ImageView imageView, int borderWidth, int borderColor) {
        if (imageView == null || uri == null) return;
        // A Uri is loaded as it is, without the API-level https rewrite the URL helpers apply.
        GlideApp.getGlideRequests(BaseApplication.getInstance())
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CircleTransformation(borderWidth, borderColor))
                .into(imageView);
    }

    /**
     * 加载指定URL到指定的imageview中，如果没有url使用指定的图片，，地址无效则使用noPhoto图片
     *
     * @param url       图片url
     * @param imageView 图片
     */
    public void loadUrlOrDefault(String url, ImageView imageView) {
        if (imageView == null) return;
        // A null or empty URL sets no_photo_default directly and skips Glide; a URL that fails to
        // load leaves the no_photo_80x60 placeholder in the view.
        if (!TextUtils.isEmpty(url)) {
            if (Build.VERSION.SDK_INT < 21) {// SDK_INT是代表android版本
                url = url.replace("https://", "http://");
            }
            GlideApp.getGlideRequests(BaseApplication.getInstance())
                    .load(url)
                    .placeholder(R.drawable.no_photo_80x60)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.no_photo_default);
        }
    }


    /**
     * 加载一个Bitmap，并通过callback回调
     *
     * @param url 图片url
     */
    public void loadBitmap(String url, final BitmapCallback callback) {
        // Without a callback nothing is loaded; otherwise the callback receives the bitmap, or
        // null for an empty URL or a failed load.
        if (callback == null) return;
        if (!TextUtils.isEmpty(url)) {
            if (Build.VERSION.SDK_INT < 21) {// SDK_INT是代表android版本
                url = url.replace("https://", "http://");
            }
            GlideApp.getGlideRequests(BaseApplication.getInstance())
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            // SimpleTarget results come back on the main thread, so the callback
                            // may update views directly.
                            callback.onBitmapLoaded(bitmap);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            callback.onBitmapLoaded(null);
                        }
                    });
        } else {
            callback.onBitmapLoaded(null);
        }
    }

    /**
     * 同步加载一个bitmap
     *
     * @param url 图片url
     */
    public Bitmap fetchBitmap(String url) {
        // get blocks until the bitmap is decoded, and Glide throws when it is called on the main
        // thread; that and any other exception, including a failed load or an interrupt, yield
        // null.
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                if (Build.VERSION.SDK_INT < 21) {// SDK_INT是代表android版本
                    url = url.replace("https://", "http://");
                }
                // Integer.MIN_VALUE is the value of Target.SIZE_ORIGINAL, so the bitmap comes back
                // at its full size.
                bitmap = GlideApp.getGlideRequests(BaseApplication.getInstance())
                        .asBitmap()
                        .load(url)
                        .dontAnimate()
                        .submit(Integer.MIN_VALUE, Integer.MIN_VALUE) // 指定加载尺寸
                        .get();
            }
        } catch (Exception e) {
            return null;
        }
        return bitmap;
    }

    /**
     * A picked photo or video (its first frame) from its Uri, or its path when it has none,
     * scaled to the given size; the placeholder shows meanwhile and on failure.
     */
    public void load(Uri uri, String path, String type, ImageView imageView, int size, int placeholder) {
        // Needs the view plus either a Uri or a non-empty path; this guard also ensures path is
        // non-null when uri is null on the next line.
        if (imageView == null || (uri == null && TextUtils.isEmpty(path))) {
            return;
        }
        GlideRequests requests = GlideApp.getGlideRequests(BaseApplication.getInstance());
        // A Uri wins; otherwise a path beginning with "http" (which also covers https) is loaded
        // as a URL, and anything else, e.g. "/sdcard/DCIM/a.jpg", is loaded as a File.
        GlideRequestBuilder<Drawable> request = uri != null ? requests.load(uri)
                : path.startsWith("http") ? requests.load(path) : requests.load(new File(path));
        // override(size, size) with centerCrop fills a size-by-size square; the placeholder also
        // serves as the error image, so a broken item still shows it.
        request.override(size, size)
                .centerCrop()
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }

    /**
     * A photo or video by its path; see load.
     */
    public void loadImage(String path, String type, ImageView imageView, int size, int placeholder) {
        // Passing null as the Uri makes load pick between URL and File from the path's prefix.
        load(null, path, type, imageView, size, placeholder);
    }

    /**
     * An image URL scaled to the given size, with a placeholder.
     */
    public void loadUrl(String url, ImageView imageView, int size, int placeholder) {
        // The "http" prefix of a URL makes load use the string loader; an empty URL returns there
        // without touching the view.
        load(null, url, "image", imageView, size, placeholder);
    }

    /**
     * A drawable resource scaled to the given size.
     */
    public void loadResource(int resourceId, ImageView imageView, int size) {
        // Same resource-id guard as displayImage; the image is requested at size by size, with no
        // placeholder or crop.
        if (imageView == null || resourceId <= 0) {
            return;
        }
        GlideApp.getGlideRequests(BaseApplication.getInstance())
                .load(resourceId)
                .override(size, size)
                .into(imageView);
    }
}

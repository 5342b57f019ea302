/*
 * Narrows Glide's RequestBuilder so that chained calls keep the GlideRequestBuilder type. Each
 * override calls the library method and casts the result back. The one-letter b and c methods are
 * overloads that forward to load, apply, loadResource or copy, and they return the wider
 * RequestBuilder type. In this code, builders are created through the package-private constructor,
 * which GlideRequests.as calls. Every cast relies on the superclass returning this builder or a
 * clone of it.
 */
package com.lanvavio.android.hk591new;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable
{
  @CheckResult
  @NonNull
  public RequestBuilder b(@Nullable Uri uri)
  {
    // The overload is chosen by the argument's static type. A bare b(null) matches several
    // unrelated nullable overloads, so it does not compile without a cast.
    return load(uri);
  }

  @CheckResult
  @NonNull
  public RequestBuilder b(@NonNull RequestOptions options)
  {
    return apply(options);
  }

  @CheckResult
  @NonNull
  public RequestBuilder b(@Nullable File file)
  {
    return load(file);
  }

  @CheckResult
  @NonNull
  public RequestBuilder b(@DrawableRes @Nullable @RawRes Integer resourceId)
  {
    // An Integer goes to loadResource, which passes it to super.load(Integer), the resource-id
    // form.
    return loadResource(resourceId);
  }

  @CheckResult
  @NonNull
  public RequestBuilder b(@Nullable Object model)
  {
    // An argument whose static type is Object takes this path even if at runtime it is a String or
    // a Uri, because Java picks overloads at compile time.
    return load(model);
  }

  @CheckResult
  @NonNull
  public RequestBuilder b(@Nullable String string)
  {
    return load(string);
  }

  @CheckResult
  public RequestBuilder c()
  {
    return copy();
  }

  @Override
  @CheckResult
  public GlideRequestBuilder<TranscodeType> clone() {
    // This goes through copy so that both names share the single super.clone() call and its cast.
    return copy();
  }

  GlideRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context)
  {
    // The constructor is package-private, so in this code builders come from GlideRequests.as and
    // not from callers elsewhere.
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * The argument is passed to diskCacheStrategy. The builder holds its own options, so the
   * result is this builder, or its copy once auto-clone is on.
   */
  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> priority(@NonNull DiskCacheStrategy priority)
  {
    return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(priority);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> placeholder(@DrawableRes int id)
  {
    return (GlideRequestBuilder<TranscodeType>) super.placeholder(id);
  }

  /**
   * This turns off the load's animation, in the same way as above.
   */
  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> dontAnimate()
  {
    return (GlideRequestBuilder<TranscodeType>) super.dontAnimate();
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation)
  {
    return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> apply(@NonNull RequestOptions options)
  {
    // A raw cast checks only the class at runtime, so the TranscodeType argument is not verified
    // here.
    return (GlideRequestBuilder)super.apply(options);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> load(@Nullable Object model)
  {
    return (GlideRequestBuilder)super.load(model);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> load(@Nullable String string)
  {
    return (GlideRequestBuilder)super.load(string);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> load(@Nullable Uri uri)
  {
    return (GlideRequestBuilder)super.load(uri);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> load(@Nullable File file)
  {
    return (GlideRequestBuilder)super.load(file);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId)
  {
    return (GlideRequestBuilder)super.load(resourceId);
  }

  /**
   * The cast throws if super.clone() returns anything but a GlideRequestBuilder.
   */
  @CheckResult
  public GlideRequestBuilder<TranscodeType> copy()
  {
    return (GlideRequestBuilder)super.clone();
  }
}

package com.lanvavio.android.hk591new;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.e.g;
import com.bumptech.glide.e_2;
import com.bumptech.glide.j;
import com.bumptech.glide.k;
import com.bumptech.glide.load.engine.i;
import com.bumptech.glide.load.l;

import java.io.File;

/**
 * The short-named overrides forward to the typed load, apply and copy methods. Those call super
 * and cast back to GlideRequestBuilder, so chains keep this type. They must call super, never the
 * override, or the calls recurse.
 */
public class GlideRequestBuilder<TranscodeType> extends j<TranscodeType> implements Cloneable
{
  @Override
  @CheckResult
  @NonNull
  public j b(@Nullable Uri uri)
  {
    return load(uri);
  }

  @Override
  @CheckResult
  @NonNull
  public j b(@NonNull g options)
  {
    return apply(options);
  }

  @Override
  @CheckResult
  @NonNull
  public j b(@Nullable File file)
  {
    return load(file);
  }

  @Override
  @CheckResult
  @NonNull
  public j b(@DrawableRes @Nullable @RawRes Integer resourceId)
  {
    return loadResource(resourceId);
  }

  @Override
  @CheckResult
  @NonNull
  public j b(@Nullable Object model)
  {
    return load(model);
  }

  @Override
  @CheckResult
  @NonNull
  public j b(@Nullable String string)
  {
    return load(string);
  }

  @Override
  @CheckResult
  public j c()
  {
    return copy();
  }

  /**
   * Like copy(), cloning goes through super.c() and never reaches Object.clone.
   */
  @Override
  @CheckResult
  public Object clone()
      throws CloneNotSupportedException {
    return copy();
  }

  /**
   * This is package-private; GlideRequests.as creates instances.
   */
  GlideRequestBuilder(@NonNull e_2 glide, @NonNull k requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context)
  {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * The argument is passed to diskCacheStrategy. If d() is already GlideRequestOptions, it is
   * extended directly. Otherwise b is first wrapped in a new GlideRequestOptions. Either way, b is
   * reassigned and this same builder is returned.
   */
  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> priority(@NonNull i priority)
  {
    if(this.d() instanceof GlideRequestOptions){
      b = ((GlideRequestOptions)this.d()).diskCacheStrategy(priority);
    }else{
      b =new GlideRequestOptions().applyOptions(b).diskCacheStrategy(priority);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> placeholder(@DrawableRes int id)
  {
    if(this.d() instanceof GlideRequestOptions){
      b = ((GlideRequestOptions)this.d()).placeholder(id);
    }else{
      b = new GlideRequestOptions().applyOptions(b).placeholder(id);
    }
    return this;
  }

  /**
   * This applies centerInside to the options, in the same way as above.
   */
  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> dontAnimate()
  {
    if(this.d() instanceof GlideRequestOptions){
      b = ((GlideRequestOptions)this.d()).centerInside();
    }else{
      b = new GlideRequestOptions().applyOptions(b).centerInside();
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> transform(@NonNull l<Bitmap> transformation)
  {
    if(this.d() instanceof GlideRequestOptions){
      b = ((GlideRequestOptions)this.d()).transform(transformation);
    }else{
      b = new GlideRequestOptions().applyOptions(b).transform(transformation);
    }
    return this;
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> apply(@NonNull g options)
  {
    return (GlideRequestBuilder)super.b(options);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> load(@Nullable Object model)
  {
    return (GlideRequestBuilder)super.b(model);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> load(@Nullable String string)
  {
    return (GlideRequestBuilder)super.b(string);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> load(@Nullable Uri uri)
  {
    return (GlideRequestBuilder)super.b(uri);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> load(@Nullable File file)
  {
    return (GlideRequestBuilder)super.b(file);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<TranscodeType> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId)
  {
    return (GlideRequestBuilder)super.b(resourceId);
  }

  /**
   * The cast throws if super.c() returns anything but a GlideRequestBuilder.
   */
  @CheckResult
  public GlideRequestBuilder<TranscodeType> copy()
  {
    return (GlideRequestBuilder)super.c();
  }
}

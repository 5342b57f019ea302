package com.lanvavio.android.hk591new;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.b.h;
import com.bumptech.glide.b.m;
import com.bumptech.glide.e.g;
import com.bumptech.glide.e_2;
import com.bumptech.glide.j;
import com.bumptech.glide.k;

import java.io.File;

/**
 * The short-named overrides forward to the typed as, load and asX methods. These cast the super
 * results to GlideRequestBuilder, and any other type throws ClassCastException.
 */
public class GlideRequests extends k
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
  public j b(@Nullable File file)
  {
    return load(file);
  }

  @Override
  @CheckResult
  @NonNull
  public j b(@NonNull Class resourceClass)
  {
    return as(resourceClass);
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
  public j b(@Nullable String string)
  {
    return load(string);
  }

  @Override
  @CheckResult
  @NonNull
  public j c()
  {
    return asDrawable();
  }

  @Override
  @CheckResult
  @NonNull
  public j d()
  {
    return asBitmap();
  }

  public GlideRequests(@NonNull e_2 glide, @NonNull h treeNode, @NonNull m transitionOptions, @NonNull Context context)
  {
    super(glide, treeNode, transitionOptions, context);
  }

  @CheckResult
  @NonNull
  public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass)
  {
    // Passes fields a and b and this manager straight to the builder, so every as(...) call yields
    // a GlideRequestBuilder.
    return new GlideRequestBuilder<>(a, this, resourceClass, b);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<Bitmap> asBitmap()
  {
    return (GlideRequestBuilder)super.d();
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> asDrawable()
  {
    return (GlideRequestBuilder)super.c();
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> load(@Nullable String string)
  {
    return (GlideRequestBuilder)super.b(string);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> load(@Nullable Uri uri)
  {
    return (GlideRequestBuilder)super.b(uri);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> load(@Nullable File file)
  {
    return (GlideRequestBuilder)super.b(file);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId)
  {
    return (GlideRequestBuilder)super.b(resourceId);
  }

  /**
   * An options object that is not already GlideRequestOptions is copied into a new one before
   * reaching the base. This keeps later casts to GlideRequestOptions valid.
   */
  @Override
  protected void a(@NonNull g options)
  {
    if ((options instanceof GlideRequestOptions))
      super.a(options);
    else
      super.a(new GlideRequestOptions().applyOptions(options));
  }
}

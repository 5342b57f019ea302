/*
 * A RequestManager subclass that hands back the app's own Glide types. as() builds a
 * GlideRequestBuilder directly. The asBitmap, asDrawable and load overrides cast what the
 * superclass returns, and the one-letter b, c and d methods forward to those methods.
 * setRequestOptions converts any options passed in to GlideRequestOptions before storing them,
 * which keeps that type consistent for every request this manager builds.
 */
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequests extends RequestManager
{
  @CheckResult
  @NonNull
  public RequestBuilder b(@Nullable Uri uri)
  {
    return load(uri);
  }

  @CheckResult
  @NonNull
  public RequestBuilder b(@Nullable File file)
  {
    return load(file);
  }

  @CheckResult
  @NonNull
  public RequestBuilder b(@NonNull Class resourceClass)
  {
    // A raw Class reaches the generic as(), so the builder's type argument is not checked.
    return as(resourceClass);
  }

  @CheckResult
  @NonNull
  public RequestBuilder b(@DrawableRes @Nullable @RawRes Integer resourceId)
  {
    return loadResource(resourceId);
  }

  @CheckResult
  @NonNull
  public RequestBuilder b(@Nullable String string)
  {
    return load(string);
  }

  @CheckResult
  @NonNull
  public RequestBuilder c()
  {
    return asDrawable();
  }

  @CheckResult
  @NonNull
  public RequestBuilder d()
  {
    return asBitmap();
  }

  public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle treeNode, @NonNull RequestManagerTreeNode transitionOptions, @NonNull Context context)
  {
    // treeNode carries the Lifecycle and transitionOptions carries the RequestManagerTreeNode, and
    // both are passed in that order to the superclass.
    super(glide, treeNode, transitionOptions, context);
  }

  @CheckResult
  @NonNull
  public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass)
  {
    // Passes fields glide and context and this manager straight to the builder, so every as(...) call yields
    // a GlideRequestBuilder.
    return new GlideRequestBuilder<>(glide, this, resourceClass, context);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<Bitmap> asBitmap()
  {
    // This cast holds as long as super.asBitmap() builds its request through the overridden as().
    return (GlideRequestBuilder)super.asBitmap();
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> asDrawable()
  {
    return (GlideRequestBuilder)super.asDrawable();
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> load(@Nullable String string)
  {
    // The result is a Drawable builder. To load the same source as a Bitmap, call asBitmap() and
    // then load.
    return (GlideRequestBuilder)super.load(string);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> load(@Nullable Uri uri)
  {
    return (GlideRequestBuilder)super.load(uri);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> load(@Nullable File file)
  {
    return (GlideRequestBuilder)super.load(file);
  }

  @CheckResult
  @NonNull
  public GlideRequestBuilder<Drawable> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId)
  {
    return (GlideRequestBuilder)super.load(resourceId);
  }

  @Override
  protected void setRequestOptions(@NonNull RequestOptions options)
  {
    // Example: a plain RequestOptions with centerCrop set is stored as a new GlideRequestOptions
    // that carries centerCrop. In both branches the stored options are a GlideRequestOptions, so
    // later casts of them succeed.
    if ((options instanceof GlideRequestOptions))
      super.setRequestOptions(options);
    else
      super.setRequestOptions(new GlideRequestOptions().applyOptions(options));
  }
}

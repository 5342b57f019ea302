/*
 * Narrows Glide's RequestOptions so that option chains keep the GlideRequestOptions type. Each
 * final method calls one superclass option method and casts the result. Several of them use a
 * different name from the method they call: sizeOverride calls override, withOption calls
 * signature, setResourceClass calls decode and applyOptions calls apply. The one-letter methods
 * forward to those final methods and return the wider RequestOptions type.
 * GlideRequests.setRequestOptions converts any options it is given into this type before storing
 * them.
 */
package com.lanvavio.android.hk591new;

import android.graphics.Bitmap;
import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @CheckResult
    @NonNull
    public RequestOptions b(@FloatRange(from=0.0D, to=1.0D) float f) {
        // The FloatRange annotation only drives lint checks, and this method adds no range check
        // of its own.
        return sizeMultiplier(f);
    }

    @CheckResult
    @NonNull
    public RequestOptions b(@DrawableRes int i) {
        return placeholder(i);
    }

    @CheckResult
    @NonNull
    public RequestOptions b(int i, int i2) {
        // Two ints select this overload instead of b(int), and they reach override through
        // sizeOverride in the same order, width first and then height.
        return sizeOverride(i, i2);
    }

    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull RequestOptions gVar) {
        // Merges the settings of gVar into this object through applyOptions, which calls
        // super.apply.
        return applyOptions(gVar);
    }

    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull Priority n) {
        return priority(n);
    }

    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull DownsampleStrategy f) {
        return downsample(f);
    }

    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull DiskCacheStrategy n) {
        return diskCacheStrategy(n);
    }

    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull Key g) {
        return withOption(g);
    }

    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull Option h, @NonNull Object t) {
        // Because h is a raw Option, the call to the generic setOption compiles without checking
        // that t matches the option's value type.
        return setOption(h, t);
    }

    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull Transformation l) {
        // A raw Transformation is passed to transform(Transformation<Bitmap>), so the Bitmap type
        // argument is not checked at compile time.
        return transform(l);
    }

    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull Class cls) {
        // This reaches decode through setResourceClass, which sets the resource class the options
        // decode to.
        return setResourceClass(cls);
    }

    @CheckResult
    @NonNull
    public RequestOptions c(boolean z) {
        return dontTransition(z);
    }

    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        return copy();
    }

    @CheckResult
    @NonNull
    public RequestOptions d(boolean z) {
        return skipMemoryCache(z);
    }

    @NonNull
    public RequestOptions h() {
        // h and i, like lock and autoClone, have no @CheckResult.
        return lock();
    }

    @NonNull
    public RequestOptions i() {
        return autoClone();
    }

    @CheckResult
    @NonNull
    public RequestOptions j() {
        return circleCrop();
    }

    @CheckResult
    @NonNull
    public RequestOptions k() {
        return centerInside();
    }

    @CheckResult
    @NonNull
    public RequestOptions l() {
        return fitCenter();
    }

    @CheckResult
    @NonNull
    public RequestOptions m() {
        return centerCrop();
    }

    @CheckResult
    public RequestOptions n() {
        return copy();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions sizeMultiplier(@FloatRange(from=0.0D, to=1.0D) float f) {
        return (GlideRequestOptions) super.sizeMultiplier(f);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions skipMemoryCache(boolean z) {
        return (GlideRequestOptions) super.skipMemoryCache(z);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy n) {
        return (GlideRequestOptions) super.diskCacheStrategy(n);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions priority(@NonNull Priority n) {
        return (GlideRequestOptions) super.priority(n);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholder(@DrawableRes int i) {
        return (GlideRequestOptions) super.placeholder(i);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions dontTransition(boolean z) {
        return (GlideRequestOptions) super.useAnimationPool(z);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions sizeOverride(int i, int i2) {
        return (GlideRequestOptions) super.override(i, i2);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions withOption(@NonNull Key g) {
        return (GlideRequestOptions) super.signature(g);
    }

    /**
     * copy goes through super.clone(). The n() override above must keep routing here, not call itself.
     */
    @CheckResult
    public final GlideRequestOptions copy() {
        return (GlideRequestOptions) super.clone();
    }

    @CheckResult
    @NonNull
    public final <T> GlideRequestOptions setOption(@NonNull Option<T> h, @NonNull T t) {
        // The type parameter T ties the value to the option's type for typed callers. Only
        // b(Option, Object) reaches this method through a raw call.
        return (GlideRequestOptions) super.set(h, t);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions setResourceClass(@NonNull Class<?> cls) {
        return (GlideRequestOptions) super.decode(cls);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions downsample(@NonNull DownsampleStrategy f) {
        return (GlideRequestOptions) super.downsample(f);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions transform(@NonNull Transformation<Bitmap> l) {
        return (GlideRequestOptions) super.transform(l);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions applyOptions(@NonNull RequestOptions gVar) {
        return (GlideRequestOptions) super.apply(gVar);
    }

    @NonNull
    public final GlideRequestOptions autoClone() {
        // With auto-clone on, each later option call in Glide works on a copy. Callers must
        // therefore keep using the returned object and not assume this one was changed.
        return (GlideRequestOptions) super.autoClone();
    }

    @NonNull
    public final GlideRequestOptions lock() {
        // Glide throws IllegalStateException when a locked options object is changed without
        // auto-clone, so lock should come after all option calls.
        return (GlideRequestOptions) super.lock();
    }
}

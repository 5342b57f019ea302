package com.lanvavio.android.hk591new;

import android.graphics.Bitmap;
import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.e.g;
import com.bumptech.glide.i;
import com.bumptech.glide.load.c.a.j;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.l;

/**
 * Each short-named override forwards to the matching named final method. That method calls the
 * super implementation and casts the result, so chained calls keep the GlideRequestOptions type.
 * The cast throws ClassCastException if the base returns any other type.
 */
public final class GlideRequestOptions extends g implements Cloneable {
    @Override
    @CheckResult
    @NonNull
    public g b(@FloatRange(from=0.0D, to=1.0D) float f) {
        return sizeMultiplier(f);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(@DrawableRes int i) {
        return placeholder(i);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(int i, int i2) {
        return sizeOverride(i, i2);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(@NonNull g gVar) {
        return applyOptions(gVar);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(@NonNull i n) {
        return priority(n);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(@NonNull j f) {
        return downsample(f);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(@NonNull com.bumptech.glide.load.engine.i n) {
        return diskCacheStrategy(n);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(@NonNull com.bumptech.glide.load.g g) {
        return withOption(g);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(@NonNull h h, @NonNull Object t) {
        return setOption(h, t);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(@NonNull l l) {
        return transform(l);
    }

    @Override
    @CheckResult
    @NonNull
    public g b(@NonNull Class cls) {
        return setResourceClass(cls);
    }

    @Override
    @CheckResult
    @NonNull
    public g c(boolean z) {
        return dontTransition(z);
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    @CheckResult
    @NonNull
    public g d(boolean z) {
        return skipMemoryCache(z);
    }

    @Override
    @NonNull
    public g h() {
        // lock and autoClone lack @CheckResult, so callers may ignore their result.
        return lock();
    }

    @Override
    @NonNull
    public g i() {
        return autoClone();
    }

    @Override
    @CheckResult
    @NonNull
    public g j() {
        return circleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public g k() {
        return centerInside();
    }

    @Override
    @CheckResult
    @NonNull
    public g l() {
        return fitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public g m() {
        return centerCrop();
    }

    @Override
    @CheckResult
    public g n() {
        return copy();
    }

    /**
     * Named methods must call super, never the override on this. The override forwards back here,
     * which would recurse until the stack overflows.
     */
    @CheckResult
    @NonNull
    public final GlideRequestOptions sizeMultiplier(@FloatRange(from=0.0D, to=1.0D) float f) {
        return (GlideRequestOptions) super.b(f);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions skipMemoryCache(boolean z) {
        return (GlideRequestOptions) super.d(z);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.i n) {
        return (GlideRequestOptions) super.b(n);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions priority(@NonNull i n) {
        return (GlideRequestOptions) super.b(n);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholder(@DrawableRes int i) {
        return (GlideRequestOptions) super.b(i);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions dontTransition(boolean z) {
        return (GlideRequestOptions) super.c(z);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions sizeOverride(int i, int i2) {
        return (GlideRequestOptions) super.b(i, i2);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions withOption(@NonNull com.bumptech.glide.load.g g) {
        return (GlideRequestOptions) super.b(g);
    }

    /**
     * copy goes through super.n(). The n() override above must keep routing here, not call itself.
     */
    @CheckResult
    public final GlideRequestOptions copy() {
        return (GlideRequestOptions) super.n();
    }

    @CheckResult
    @NonNull
    public final <T> GlideRequestOptions setOption(@NonNull h<T> h, @NonNull T t) {
        return (GlideRequestOptions) super.b(h, t);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions setResourceClass(@NonNull Class<?> cls) {
        return (GlideRequestOptions) super.b(cls);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions downsample(@NonNull j f) {
        return (GlideRequestOptions) super.b(f);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.m();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.l();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.k();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.j();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions transform(@NonNull l<Bitmap> l) {
        return (GlideRequestOptions) super.b(l);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions applyOptions(@NonNull g gVar) {
        return (GlideRequestOptions) super.b(gVar);
    }

    @NonNull
    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.i();
    }

    @NonNull
    public final GlideRequestOptions lock() {
        return (GlideRequestOptions) super.h();
    }
}

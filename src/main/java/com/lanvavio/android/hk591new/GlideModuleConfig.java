/*
 * An AppGlideModule subclass that overrides nothing and so keeps Glide's default settings.
 */
package com.lanvavio.android.hk591new;

public final class GlideModuleConfig extends com.bumptech.glide.module.AppGlideModule {
}

/*
 * Connects Glide to the app's GlideModuleConfig. One instance of that module is made at
 * construction and kept. Glide's option, component and manifest hooks are passed straight on to
 * it, so changes to Glide's setup belong in GlideModuleConfig rather than here.
 */
package com.bumptech.glide;

import android.content.Context;
import androidx.annotation.NonNull;

import com.lanvavio.android.hk591new.GlideModuleConfig;
import com.lanvavio.android.hk591new.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide's annotation processor writes for the app's GlideModuleConfig: Glide looks it
 * up by this name, applies the app module and builds every request manager as a GlideRequests,
 * which GlideApp.getGlideRequests casts to.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final GlideModuleConfig appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new GlideModuleConfig();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @NonNull
  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    // An empty set means no library module is left out of Glide's setup.
    return Collections.emptySet();
  }

  @NonNull
  @Override
  com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // GlideRequests::new fits the factory's parameters, so every request manager Glide makes is a
    // GlideRequests and the cast in GlideApp holds.
    return GlideRequests::new;
  }
}

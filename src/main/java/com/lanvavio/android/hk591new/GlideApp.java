/*
 * Static shortcuts that return the shared Glide instance and a context's request manager cast to
 * GlideRequests. The cast throws for any other manager type.
 */
package com.lanvavio.android.hk591new;

import android.content.Context;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

public final class GlideApp {
  @NonNull
  public static Glide getRequestManager(@NonNull Context context) {
    return Glide.get(context);
  }

  @NonNull
  public static GlideRequests getGlideRequests(@NonNull Context context) {
    return (GlideRequests)Glide.with(context);
  }
}

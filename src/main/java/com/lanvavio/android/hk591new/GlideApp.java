package com.lanvavio.android.hk591new;

import android.content.Context;
import androidx.annotation.NonNull;

import com.bumptech.glide.e_2;

public final class GlideApp {
  @NonNull
  public static e_2 getRequestManager(@NonNull Context context) {
    return e_2.a(context);
  }

  /**
   * The cast requires the returned request manager to be a GlideRequests.
   */
  @NonNull
  public static GlideRequests getGlideRequests(@NonNull Context context) {
    return (GlideRequests)e_2.b(context);
  }
}
